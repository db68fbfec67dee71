/*
 * Checks that Main.initXKM fills a Schalter from command-line options, and that each bad option
 * raises XKMException with code 2 and a message naming it. The helper lies links a new Arbeitsmodi
 * and the Schalter both ways before parsing, then returns the same Schalter so assertions can read
 * the parsed values. The last case shows that parsing goes on past a bad option, so later options
 * still take effect.
 */
package de.pridatix.xkm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.pridatix.xkm.arbeitsmodus.Arbeitsmodi;

import org.junit.Test;

public class MainTest {

    // Liest die Optionen in den uebergebenen Schalter, wie XKMGUI ihn verbindet
    private static Schalter lies( Schalter schalter, String... args) throws XKMException {
        // The Arbeitsmodi is built on the Schalter and then set back into it, so both links exist
        // before initXKM reads the arguments.
        Arbeitsmodi arbeitsmodi = new Arbeitsmodi( schalter);
        schalter.setArbeitsmodi( arbeitsmodi);
        Main.initXKM( args, schalter, arbeitsmodi, true);
        return schalter;
    }

    @Test
    public void optionenFuellenSchalter() throws XKMException {
        // The two flags without values, -n and -s, are expected to leave the config dialog
        // switched off and server mode switched on.
        Schalter schalter = lies( new Schalter(), "-m", "3", "-q", "daten.txt", "-v", "aus", "-z", "empf.pem", "-k", "ich.p12",
                                  "-w", "geheim", "-p", "bericht", "-f", "pdf", "-n", "-s");
        assertEquals( 3, schalter.getModus());
        assertEquals( "daten.txt", schalter.getQuelle());
        assertEquals( "aus", schalter.getVerschluesseltpfad());
        assertEquals( "empf.pem", schalter.getZertifikat());
        assertEquals( "ich.p12", schalter.getSchluesseldatei());
        assertEquals( "geheim", schalter.getPasswort());
        assertEquals( "bericht", schalter.getProtokollDatei());
        // The format was given as "pdf", so the test expects it stored in upper case.
        assertEquals( "PDF", schalter.getProtokollFormat());
        assertFalse( schalter.getKonfigDialogB());
        assertTrue( schalter.getServerModus());
    }

    @Test
    public void falscheOptionenGebenCode2() throws XKMException {
        // Each case is rejected: an unknown option, -q without its value, mode 8, a non-numeric
        // mode and an unsupported format; each must give code 2 and mention its first argument.
        String[][] faelle = { { "-x"}, { "-q"}, { "-m", "8"}, { "-m", "eins"}, { "-f", "DOC"} };
        for( String[] args : faelle) {
            try {
                lies( new Schalter(), args);
                fail( args[ 0]);
            } catch( XKMException e) {
                assertEquals( 2, e.getCode());
                // The message is passed as the assertion text, so a failure shows what was
                // actually reported.
                assertTrue( e.getMessage(), e.getMessage().contains( args[ 0]));
            }
        }
        // Optionen hinter der fehlerhaften werden noch gelesen, damit das Protokoll geschrieben wird
        Schalter schalter = new Schalter();
        try {
            lies( schalter, "-x", "-f", "TXT");
            fail();
        } catch( XKMException e) {
            assertTrue( e.getMessage().contains( "-x"));
        }
        // The -f after the bad -x was still applied even though initXKM threw.
        assertEquals( "TXT", schalter.getProtokollFormat());
    }
}
