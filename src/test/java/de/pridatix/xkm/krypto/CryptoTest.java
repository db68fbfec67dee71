/*
 * Runs Crypto.verschluesseln and Crypto.entschluesseln against real RSA key material created once
 * for the whole class. It covers decrypting from numbered split packages, error code 1 for a wrong
 * password or a foreign key, and error code 4 with no output left behind when the thread is
 * interrupted. All tests share one class-level temporary folder, so each makes its own output
 * folder and uses distinct source names. erzeugeSchluessel is public and static because XKMGUITest
 * reuses it.
 */
package de.pridatix.xkm.krypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import de.pridatix.xkm.Schalter;
import de.pridatix.xkm.XKMException;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CryptoTest {
    @ClassRule
    public static TemporaryFolder ordner = new TemporaryFolder();
    /**
     * Set once in schluessel; the recipient certificate is always s_Zertifikat, while
     * s_FremderSchluessel belongs to a second pair with password "anders".
     */
    private static File s_Zertifikat, s_Schluessel, s_FremderSchluessel;

    /** Schluesselpaar mit selbst signiertem Zertifikat (DER) und PKCS#12-Datei */
    public static void erzeugeSchluessel( File zertifikatDatei, File p12Datei, String sPasswort) throws Exception {
        // A 2048-bit RSA pair; the certificate is self-signed because issuer and subject are the
        // same name and its own private key signs it.
        KeyPairGenerator generator = KeyPairGenerator.getInstance( "RSA");
        generator.initialize( 2048);
        KeyPair paar = generator.generateKeyPair();
        X500Name name = new X500Name( "CN=XKM Test");
        // The serial comes from System.nanoTime so the two certificates made in one run differ,
        // and validity runs from now for 86400000 ms, which is 24 hours.
        X509Certificate zertifikat = new JcaX509CertificateConverter().getCertificate(
            new JcaX509v3CertificateBuilder( name, BigInteger.valueOf( System.nanoTime()), new Date(),
                                             new Date( System.currentTimeMillis() + 86400000L), name, paar.getPublic())
                .build( new JcaContentSignerBuilder( "SHA256withRSA").build( paar.getPrivate())));
        Files.write( zertifikatDatei.toPath(), zertifikat.getEncoded());
        KeyStore speicher = KeyStore.getInstance( "PKCS12");
        // Loading with nulls creates an empty keystore; setKeyEntry would fail on a store that was
        // never loaded.
        speicher.load( null, null);
        // The same password protects the key entry and, on store, the whole file, so one password
        // opens both.
        speicher.setKeyEntry( "xkm", paar.getPrivate(), sPasswort.toCharArray(), new Certificate[] { zertifikat });
        try( FileOutputStream out = new FileOutputStream( p12Datei)) {
            speicher.store( out, sPasswort.toCharArray());
        }
    }

    @BeforeClass
    public static void schluessel() throws Exception {
        Crypto.initBouncyCastle();
        s_Zertifikat = ordner.newFile( "empf.der");
        s_Schluessel = ordner.newFile( "empf.p12");
        s_FremderSchluessel = ordner.newFile( "fremd.p12");
        erzeugeSchluessel( s_Zertifikat, s_Schluessel, "geheim");
        // Only the foreign PKCS#12 file is kept; its certificate file is written but never read.
        erzeugeSchluessel( ordner.newFile( "fremd.der"), s_FremderSchluessel, "anders");
    }

    /**
     * Every Schalter encrypts to s_Zertifikat; only the key file, password and output folder vary.
     */
    private static Schalter schalter( File schluessel, String sPasswort, File aus) {
        Schalter schalter = new Schalter();
        schalter.setZertifikat( s_Zertifikat.getPath());
        schalter.setSchluesseldatei( schluessel.getPath());
        schalter.setPasswort( sPasswort);
        schalter.setVerschluesseltpfad( aus.getPath());
        return schalter;
    }

    /**
     * The length is the seed, so equal lengths give equal bytes; zufall(100) returns identical
     * data in both tests that use it.
     */
    private static byte[] zufall( int nLaenge) {
        byte[] daten = new byte[ nLaenge];
        new Random( nLaenge).nextBytes( daten);
        return daten;
    }

    @Test
    public void startpaketMitFolgepaketen() throws Exception {
        File aus = ordner.newFolder();
        File quelle = ordner.newFile( "pakete.bin");
        byte[] inhalt = zufall( 5000);
        Files.write( quelle.toPath(), inhalt);
        byte[] xkm = Files.readAllBytes( Crypto.verschluesseln( quelle, schalter( s_Schluessel, "geheim", aus)).toPath());
        // wie split -b 1000 -d -a 3 --numeric-suffixes=1
        File pakete = ordner.newFolder();
        // Cuts the encrypted bytes into 1000-byte pieces numbered from 001; for example 5300 bytes
        // would give six files, .001 to .006, the last holding 300 bytes.
        for( int n = 0; n * 1000 < xkm.length; n++)
            Files.write( new File( pakete, String.format( "pakete.bin.xkm.%03d", n + 1)).toPath(),
                         Arrays.copyOfRange( xkm, n * 1000, Math.min( xkm.length, n * 1000 + 1000)));
        // Only the first package is passed; decryption is expected to pick up the following ones
        // itself and write pakete.bin into the package folder, not into aus.
        File ziel = Crypto.entschluesseln( new File( pakete, "pakete.bin.xkm.001"), schalter( s_Schluessel, "geheim", aus));
        assertEquals( new File( pakete, "pakete.bin"), ziel);
        assertArrayEquals( inhalt, Files.readAllBytes( ziel.toPath()));
    }

    @Test
    public void falschesPasswortUndFremderSchluesselGebenCode1() throws Exception {
        File aus = ordner.newFolder();
        File quelle = ordner.newFile( "code1.txt");
        Files.write( quelle.toPath(), zufall( 100));
        File xkm = Crypto.verschluesseln( quelle, schalter( s_Schluessel, "geheim", aus));
        // A wrong password for the right key, and a foreign key with its own correct password;
        // both must fail with code 1 and leave no plain file.
        Schalter[] falsch = { schalter( s_Schluessel, "falsch", aus), schalter( s_FremderSchluessel, "anders", aus) };
        for( Schalter schalter : falsch) {
            try {
                Crypto.entschluesseln( xkm, schalter);
                fail();
            } catch( XKMException e) {
                assertEquals( 1, e.getCode());
            }
            assertFalse( new File( aus, "code1.txt").exists());
        }
    }

    @Test
    public void abbruchLaesstKeineAusgabe() throws Exception {
        File aus = ordner.newFolder();
        File quelle = ordner.newFile( "abbruch.txt");
        Files.write( quelle.toPath(), zufall( 100));
        Schalter schalter = schalter( s_Schluessel, "geheim", aus);
        File xkm = Crypto.verschluesseln( quelle, schalter);
        // erst entschluesseln, dann verschluesseln, jeweils mit gesetztem Interrupt
        for( int i = 0; i < 2; i++) {
            // The interrupt flag is set before the call, so the run is expected to stop with code
            // 4: decryption when i is 0, re-encryption of the same source when i is 1.
            Thread.currentThread().interrupt();
            try {
                if( i == 0)
                    Crypto.entschluesseln( xkm, schalter);
                else
                    Crypto.verschluesseln( quelle, schalter);
                fail();
            } catch( XKMException e) {
                assertEquals( 4, e.getCode());
            } finally {
                // Clears the flag whatever happened, so it cannot leak into the next iteration or
                // into other tests run on this thread.
                Thread.interrupted();
            }
        }
        // The test expects neither the decrypted file nor the earlier .XKM file to remain, so the
        // interrupted re-encryption to the same target leaves nothing at that path.
        assertFalse( new File( aus, "abbruch.txt").exists());
        assertFalse( xkm.exists());
    }
}
