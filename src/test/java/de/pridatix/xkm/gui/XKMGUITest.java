/*
 * Drives XKMGUI through its fields and methods instead of real clicks. It checks the file-name
 * test for follow-up packages, a full encrypt-then-decrypt run through two windows, option changes
 * through XKMGUIOptionen with OK and Cancel, and that an invalid file leaves the source folder
 * unchanged. Private fields are read by reflection through feld. The helper starten joins the
 * processing thread and then flushes the Swing event queue, so status labels are final before they
 * are checked.
 */
package de.pridatix.xkm.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.pridatix.xkm.Schalter;
import de.pridatix.xkm.arbeitsmodus.Arbeitsmodi;
import de.pridatix.xkm.krypto.CryptoTest;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Random;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XKMGUITest {
    @Rule
    public TemporaryFolder ordner = new TemporaryFolder();

    @Test
    public void folgepaketErkennen() {
        // Only ".002" counts as a follow-up package here; ".001", the non-numeric "0a2" and
        // ".XKM.2" are all expected to be refused.
        assertTrue( XKMGUI.istFolgePaket( "daten.xkm.002"));
        assertFalse( XKMGUI.istFolgePaket( "daten.xkm.001"));
        assertFalse( XKMGUI.istFolgePaket( "daten.xkm.0a2"));
        assertFalse( XKMGUI.istFolgePaket( ".XKM.2"));
    }

    // Starten wie der Knopf und warten, bis der Thread und seine Anzeige fertig sind
    private static void starten( XKMGUI gui, File datei) throws Exception {
        // The path goes into the text field first because actionStarted reads it from there, as
        // the start button would.
        gui.jTextField.setText( datei.getPath());
        gui.actionStarted();
        gui.m_Verarbeitungsthread.join();
        // An empty task run with invokeAndWait returns only after every earlier queued event has
        // run, including label updates the finished thread posted to the event thread.
        SwingUtilities.invokeAndWait( new Runnable() {
            public void run() {
            }
        });
    }

    @Test
    public void verschluesselnUndEntschluesselnImFenster() throws Exception {
        File quelle = ordner.newFolder( "quelle");
        File aus = ordner.newFolder( "aus");
        File datei = new File( quelle, "daten.txt");
        byte[] inhalt = new byte[ 200000];
        new Random( 1).nextBytes( inhalt);
        Files.write( datei.toPath(), inhalt);
        File zertifikat = ordner.newFile( "empf.der");
        File schluessel = ordner.newFile( "empf.p12");
        // The shared helper writes a DER certificate and a PKCS#12 file protected by "geheim", the
        // same password passed with -w below.
        CryptoTest.erzeugeSchluessel( zertifikat, schluessel, "geheim");

        // Mode 0 encrypts with the certificate into the -v folder; the test expects the output
        // name to be the input name plus ".XKM".
        XKMGUI gui = new XKMGUI( new String[] { "-m", "0", "-z", zertifikat.getPath(), "-v", aus.getPath()});
        starten( gui, datei);
        assertEquals( "Erfolgreich beendet", gui.jLabelStatus2.getText());
        File xkm = new File( aus, "daten.txt.XKM");
        assertTrue( xkm.isFile());
        gui.dispose();

        // Mode 1 decrypts with the key file and password; no -v is given, yet the plain file is
        // expected back in the folder of the .XKM file.
        gui = new XKMGUI( new String[] { "-m", "1", "-k", schluessel.getPath(), "-w", "geheim"});
        starten( gui, xkm);
        assertEquals( "Erfolgreich beendet", gui.jLabelStatus2.getText());
        assertArrayEquals( inhalt, Files.readAllBytes( new File( aus, "daten.txt").toPath()));
        gui.dispose();
    }

    /**
     * Looks a field up by its exact declared name, so renaming m_Schalter or m_Arbeitsmodi in
     * XKMGUI makes this throw NoSuchFieldException.
     */
    private static Object feld( XKMGUI gui, String sName) throws Exception {
        Field feld = XKMGUI.class.getDeclaredField( sName);
        // Needed because the fields are not accessible from this package-level test otherwise.
        feld.setAccessible( true);
        return feld.get( gui);
    }

    @Test
    public void optionenSchreibenSchalter() throws Exception {
        String sQuelle = ordner.newFolder( "quelle").getPath();
        String sAus = ordner.newFolder( "aus").getPath();
        XKMGUI gui = new XKMGUI( new String[] { "-q", sQuelle, "-v", sAus});
        Schalter schalter = (Schalter) feld( gui, "m_Schalter");
        Arbeitsmodi arbeitsmodi = (Arbeitsmodi) feld( gui, "m_Arbeitsmodi");
        // The input directory starts as the -q folder; after OK below it is expected to switch to
        // the -v folder.
        assertEquals( sQuelle, gui.m_sMainInputDir);

        XKMGUIOptionen optionen = new XKMGUIOptionen( gui, schalter, arbeitsmodi);
        // Index 1 of the mode box is expected to show up as mode 1 and the label "Abrechnung
        // entschlüsseln".
        optionen.jComboBoxModus.setSelectedIndex( 1);
        optionen.jComboBoxFormat.setSelectedItem( "PDF");
        optionen.jButtonOK.doClick();
        assertEquals( 1, schalter.getModus());
        assertEquals( "PDF", schalter.getProtokollFormat());
        assertEquals( "Abrechnung entschlüsseln", gui.jLabelModus2.getText());
        assertEquals( sAus, gui.m_sMainInputDir);

        // A fresh dialog on the same Schalter; Cancel must discard its choices, so mode 1 and PDF
        // from the OK run stay.
        optionen = new XKMGUIOptionen( gui, schalter, arbeitsmodi);
        optionen.jComboBoxModus.setSelectedIndex( 2);
        optionen.jComboBoxFormat.setSelectedItem( "TXT");
        optionen.jButtonAbbrechen.doClick();
        assertEquals( 1, schalter.getModus());
        assertEquals( "PDF", schalter.getProtokollFormat());
        gui.dispose();
    }

    @Test
    public void ungueltigeDateiLaesstQuelle() throws Exception {
        String sQuelle = ordner.newFolder( "quelle").getPath();
        XKMGUI gui = new XKMGUI( new String[] { "-q", sQuelle});
        // Die Meldung schliessen, sobald sie erscheint
        Timer timer = new Timer( 100, new ActionListener() {
            public void actionPerformed( ActionEvent e) {
                for( Window fenster : Window.getWindows())
                    if( fenster instanceof JDialog && fenster.isShowing())
                        fenster.dispose();
            }
        });
        timer.start();
        gui.jTextField.setText( new File( sQuelle, "gibtsnicht.txt").getPath());
        // The file does not exist, so the run is expected to end with a message that the timer
        // closes.
        gui.actionStarted();
        timer.stop();
        // The -q folder must survive the failed start rather than being replaced by the folder of
        // the missing file.
        assertEquals( sQuelle, ((Schalter) feld( gui, "m_Schalter")).getQuelle());
        gui.dispose();
    }
}
