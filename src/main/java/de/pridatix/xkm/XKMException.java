package de.pridatix.xkm;

/**
 * Fehler des Kryptomoduls mit Returncode.
 * <p/>
 * 1 Fehler beim Ver-/Entschluesseln (Datei, Schluessel, Zertifikat, Passwort),
 * 2 falsche Optionen, 3 Servermodus im GUI-Betrieb, 4 Abbruch durch den Benutzer.
 */
public class XKMException extends Exception {
    private final int m_nCode;

    public XKMException( int nCode, String sMessage) {
        super( sMessage);
        m_nCode = nCode;
    }

    public int getCode() {
        return m_nCode;
    }
}
