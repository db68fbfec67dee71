package de.pridatix.xkm;

import de.pridatix.xkm.arbeitsmodus.Arbeitsmodi;

import javax.swing.JFrame;

/**
 * Start des Kryptomoduls: liest die Optionen der Kommandozeile in die Schalter.
 */
public class Main {
    // Hauptfenster im GUI-Betrieb, fuer spaetere Bezuege
    public static JFrame parentFrame;

    /**
     * Liest alle Optionen; die erste fehlerhafte endet nach dem Lesen der uebrigen in XKMException 2,
     * so dass ein Protokoll mit -f/-p auch dann geschrieben wird.
     */
    public static void initXKM( String[] args, Schalter schalter, Arbeitsmodi arbeitsmodi, boolean bGui) throws XKMException {
        XKMException fehler = null;
        for( int i = 0; i < args.length; i++) {
            try {
                i = leseOption( args, i, schalter);
            } catch( XKMException e) {
                if( fehler == null)
                    fehler = e;
            }
        }
        if( fehler != null)
            throw fehler;
    }

    // Liest die Option an Stelle i, gibt die Stelle ihres letzten Arguments zurueck
    private static int leseOption( String[] args, int i, Schalter schalter) throws XKMException {
        switch( args[ i]) {
            case "-n": schalter.setKonfigDialogB( false); return i;
            case "-s": schalter.setServerModus( true); return i;
            case "-m":
                try {
                    schalter.setModus( Integer.parseInt( wert( args, i)));
                } catch( NumberFormatException e) {
                    throw new XKMException( 2, "Option '-m': '" + args[ i + 1] + "' ist keine Modusnummer");
                }
                break;
            case "-q": schalter.setQuellpfad( wert( args, i)); break;
            case "-v": schalter.setVerschluesseltpfad( wert( args, i)); break;
            case "-z": schalter.setZertifikat( wert( args, i)); break;
            case "-k": schalter.setSchluesseldatei( wert( args, i)); break;
            case "-w": schalter.setPasswort( wert( args, i)); break;
            case "-p": schalter.setProtokollDatei( wert( args, i)); break;
            case "-f":
                String sFormat = wert( args, i).toUpperCase();
                if( !sFormat.equals( "TXT") && !sFormat.equals( "PDF"))
                    throw new XKMException( 2, "Option '-f': Protokollformat '" + args[ i + 1] + "' unbekannt (TXT oder PDF)");
                schalter.setProtokollFormat( sFormat);
                break;
            default:
                throw new XKMException( 2, "Unbekannte Option '" + args[ i] + "'");
        }
        return i + 1;
    }

    private static String wert( String[] args, int i) throws XKMException {
        if( i + 1 >= args.length)
            throw new XKMException( 2, "Option '" + args[ i] + "' ohne Wert");
        return args[ i + 1];
    }
}
