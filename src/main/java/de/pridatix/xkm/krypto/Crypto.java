/*
 * Encrypts a file into a CMS EnvelopedData stream for one recipient certificate, and decrypts such
 * a stream with a private key from a PKCS#12 file, using the provider named BC. Both directions
 * stream through kopieren, which checks the thread's interrupt flag once per buffer, and both
 * delete the target file if they do not finish. Errors become XKMException code 1 and an interrupt
 * code 4. initBouncyCastle has to run first, because both directions request their algorithms from
 * provider BC.
 */
package de.pridatix.xkm.krypto;

import de.pridatix.xkm.Schalter;
import de.pridatix.xkm.XKMException;
import de.pridatix.xkm.utils.Tool;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Vector;

import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataParser;
import org.bouncycastle.cms.CMSEnvelopedDataStreamGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Ver- und Entschluesselung als CMS EnvelopedData (AES-256-CBC, RSA-Schluesseltransport).
 */
public class Crypto {

    // BouncyCastle-Provider einmalig anmelden
    public static void initBouncyCastle() {
        // Checking first keeps repeated calls from registering a second instance.
        if( Security.getProvider( BouncyCastleProvider.PROVIDER_NAME) == null)
            Security.addProvider( new BouncyCastleProvider());
    }

    /**
     * Verschluesselt die Datei fuer das Zertifikat der Schalter nach Verschluesselt-Pfad/NAME.XKM.
     */
    public static File verschluesseln( File quelle, Schalter schalter) throws XKMException {
        // The certificate is loaded before the target is opened, so a missing or bad certificate
        // leaves no empty output behind.
        X509Certificate zertifikat = ladeZertifikat( schalter.getZertifikat());
        // For example, source a/abc.txt with path out gives out/abc.txt.XKM; an existing file of
        // that name is overwritten.
        File ziel = new File( schalter.getVerschluesseltpfad(), quelle.getName() + ".XKM");
        // Set only after the CMS stream is closed, so any failure or interrupt before that deletes
        // the partial target in finally.
        boolean bFertig = false;
        try( InputStream in = new FileInputStream( quelle);
             OutputStream out = new BufferedOutputStream( new FileOutputStream( ziel))) {
            CMSEnvelopedDataStreamGenerator generator = new CMSEnvelopedDataStreamGenerator();
            generator.addRecipientInfoGenerator( new JceKeyTransRecipientInfoGenerator( zertifikat).setProvider( "BC"));
            // The inner try closes the CMS stream before bFertig is set; closing writes the last
            // encrypted block and the end of the structure, so the output is complete only after
            // it.
            try( OutputStream cms = generator.open( out, new JceCMSContentEncryptorBuilder( CMSAlgorithm.AES256_CBC).setProvider( "BC").build())) {
                kopieren( in, cms);
            }
            bFertig = true;
        } catch( IOException | GeneralSecurityException | CMSException e) {
            // Only I/O and crypto errors become code 1; an XKMException from kopieren, code 4,
            // passes through unchanged, and finally still deletes the target.
            throw new XKMException( 1, "Fehler beim Verschlüsseln von '" + quelle.getName() + "': " + e.getMessage());
        } finally {
            if( !bFertig)
                ziel.delete();  // keine halbe Ausgabe liegen lassen
        }
        return ziel;
    }

    /**
     * Entschluesselt NAME.XKM oder das Startpaket NAME.XKM.001 (samt Folgepaketen) nach NAME daneben.
     */
    public static File entschluesseln( File quelle, Schalter schalter) throws XKMException {
        String sName = quelle.getName();
        // Length of the suffix to strip: abc.XKM gives 4, abc.XKM.001 gives 8, anything else 0. A
        // name ending in .XKM.001 does not end in .XKM, so the first test cannot catch it.
        int nEndung = Tool.endsWithIgnoreCase( sName, ".XKM") ? 4 : Tool.endsWithIgnoreCase( sName, ".XKM.001") ? 8 : 0;
        if( nEndung == 0)
            throw new XKMException( 1, "Die Datei '" + sName + "' endet weder auf .XKM noch auf .XKM.001");
        // The key is loaded before the target is created, as the certificate is in verschluesseln.
        KeyStore.PrivateKeyEntry schluessel = ladeSchluessel( schalter.getSchluesseldatei(), schalter.getPasswort());
        // The target lies beside the source with the suffix cut: dir/abc.txt.XKM.001 becomes
        // dir/abc.txt. Going through the absolute file gives even a bare file name its directory.
        File ziel = new File( quelle.getAbsoluteFile().getParentFile(), sName.substring( 0, sName.length() - nEndung));
        boolean bFertig = false;
        try( InputStream in = oeffnePakete( quelle);
             OutputStream out = new BufferedOutputStream( new FileOutputStream( ziel))) {
            CMSEnvelopedDataParser parser = new CMSEnvelopedDataParser( new BufferedInputStream( in));
            // The recipient entry is matched against the certificate stored with the private key;
            // the lookup yields null when the file holds no entry for it.
            RecipientInformation empfaenger = parser.getRecipientInfos().get( new JceKeyTransRecipientId( (X509Certificate) schluessel.getCertificate()));
            // Not matched by the catch below, so this message reaches the caller as is, and
            // finally still removes the empty target.
            if( empfaenger == null)
                throw new XKMException( 1, "Die Datei '" + sName + "' ist nicht für diesen Schlüssel verschlüsselt");
            // The plaintext is streamed to the target, so the file is never held whole in memory;
            // decryption errors surface here as CMSException or IOException and become code 1.
            kopieren( empfaenger.getContentStream( new JceKeyTransEnvelopedRecipient( schluessel.getPrivateKey()).setProvider( "BC")).getContentStream(), out);
            bFertig = true;
        } catch( IOException | CMSException e) {
            throw new XKMException( 1, "Fehler beim Entschlüsseln von '" + sName + "': " + e.getMessage());
        } finally {
            if( !bFertig)
                ziel.delete();
        }
        return ziel;
    }

    // Startpaket NAME.XKM.001: die Folgepakete .002, .003 ... haengen in Reihenfolge an, solange es sie gibt
    private static InputStream oeffnePakete( File quelle) throws IOException {
        // Vector supplies the Enumeration that SequenceInputStream takes.
        Vector<InputStream> pakete = new Vector<InputStream>();
        pakete.add( new FileInputStream( quelle));
        if( Tool.endsWithIgnoreCase( quelle.getName(), ".XKM.001")) {
            // Cutting the last three characters keeps the trailing dot: dir/abc.XKM.001 becomes
            // dir/abc.XKM., to which 002, 003 and so on are appended.
            String sBasis = quelle.getPath().substring( 0, quelle.getPath().length() - 3);
            File folge;
            // The search stops at the first missing number: with .001, .002 and .004 present, only
            // .001 and .002 are read. Three-digit formatting turns 10 into 010.
            for( int n = 2; ( folge = new File( sBasis + String.format( "%03d", n))).isFile(); n++)
                pakete.add( new FileInputStream( folge));
        }
        // Closing the sequence closes each part stream it still holds.
        return new SequenceInputStream( pakete.elements());
    }

    // Kopieren mit Puffer; ein Interrupt des Threads bricht ab
    private static void kopieren( InputStream in, OutputStream out) throws IOException, XKMException {
        // A 64 KiB buffer; since the interrupt is checked once per read, a cancel takes effect
        // within one buffer.
        byte[] puffer = new byte[ 65536];
        int n;
        while( ( n = in.read( puffer)) != -1) {
            // isInterrupted leaves the flag set, unlike Thread.interrupted.
            if( Thread.currentThread().isInterrupted())
                throw new XKMException( 4, "Abbruch durch den Benutzer");
            out.write( puffer, 0, n);
        }
    }

    private static X509Certificate ladeZertifikat( String sDatei) throws XKMException {
        try( InputStream in = oeffne( sDatei, "Zertifikat")) {
            // Only the first certificate in the file is read.
            return (X509Certificate) CertificateFactory.getInstance( "X.509").generateCertificate( in);
        } catch( IOException | GeneralSecurityException e) {
            throw new XKMException( 1, "Zertifikat '" + sDatei + "' ungültig: " + e.getMessage());
        }
    }

    // Privater Schluessel und Zertifikat aus der PKCS#12-Datei
    private static KeyStore.PrivateKeyEntry ladeSchluessel( String sDatei, String sPasswort) throws XKMException {
        // A null password becomes an empty array, used both to open the store and to unlock the
        // entry.
        char[] passwort = ( sPasswort == null) ? new char[ 0] : sPasswort.toCharArray();
        try( InputStream in = oeffne( sDatei, "Schlüsseldatei")) {
            KeyStore speicher = KeyStore.getInstance( "PKCS12");
            speicher.load( in, passwort);
            // The first key entry found is returned; any further keys in the file are ignored.
            for( String sAlias : Collections.list( speicher.aliases())) {
                if( speicher.isKeyEntry( sAlias))
                    return (KeyStore.PrivateKeyEntry) speicher.getEntry( sAlias, new KeyStore.PasswordProtection( passwort));
            }
            // Thrown inside the try but not matched by its catch, so this message reaches the
            // caller unchanged.
            throw new XKMException( 1, "Die Schlüsseldatei '" + sDatei + "' enthält keinen privaten Schlüssel");
        } catch( IOException | GeneralSecurityException e) {
            throw new XKMException( 1, "Schlüsseldatei '" + sDatei + "' oder Passwort ungültig: " + e.getMessage());
        }
    }

    private static InputStream oeffne( String sDatei, String sWas) throws XKMException {
        // A null path gives a message naming the missing item, such as "Zertifikat nicht
        // angegeben".
        if( sDatei == null)
            throw new XKMException( 1, sWas + " nicht angegeben");
        try {
            return new FileInputStream( sDatei);
        } catch( FileNotFoundException e) {
            throw new XKMException( 1, sWas + " '" + sDatei + "' nicht lesbar");
        }
    }
}
