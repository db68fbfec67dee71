/*
 * Holds the settings of one run as plain fields, filled from command-line options or from the
 * options dialog and read by the crypto, logging and GUI code. Only the mode setter checks its
 * value: it asks the mode table for its size, so setArbeitsmodi must be called before setModus, or
 * that call fails with a NullPointerException. The other setters accept any value, null included.
 */
package de.pridatix.xkm;

import de.pridatix.xkm.arbeitsmodus.Arbeitsmodi;

/**
 * Die Einstellungen des Kryptomoduls, von der Kommandozeile oder aus dem Optionen-Dialog.
 */
public class Schalter {
    /**
     * Index into the mode table; stays 0, the first mode, when no mode is set.
     */
    private int         m_nModus             = 0;
    /**
     * Both paths default to the current working directory.
     */
    private String      m_sQuelle            = ".";
    private String      m_sVerschluesseltpfad = ".";
    private String      m_sZertifikat        = null;
    private String      m_sSchluesseldatei   = null;
    private String      m_sPasswort          = null;
    private String      m_sProtokollDatei    = "XKM-Protokoll";
    /**
     * Any non-null value other than PDF, compared ignoring case, is written by Protokoll as plain
     * text.
     */
    private String      m_sProtokollFormat   = null;   // null: kein Protokoll
    private boolean     m_bKonfigDialog      = true;
    private boolean     m_bServerModus       = false;
    private Arbeitsmodi m_Arbeitsmodi;                 // zum Pruefen der Modusnummer

    public void setArbeitsmodi( Arbeitsmodi arbeitsmodi) { m_Arbeitsmodi = arbeitsmodi; }

    public int getModus() { return m_nModus; }

    /**
     * Valid numbers run from 0 to getAnzahl() minus 1; with eight modes, 8 or -1 throws code 2 and
     * the previous mode stays in place.
     */
    public void setModus( int nModus) throws XKMException {
        // Nur Modi, die Arbeitsmodi kennt
        if( nModus < 0 || nModus >= m_Arbeitsmodi.getAnzahl())
            throw new XKMException( 2, "Option '-m': Arbeitsmodus " + nModus + " unbekannt (0 bis " + ( m_Arbeitsmodi.getAnzahl() - 1) + ")");
        m_nModus = nModus;
    }

    public String getQuelle() { return m_sQuelle; }
    public void setQuellpfad( String sQuelle) { m_sQuelle = sQuelle; }

    public String getVerschluesseltpfad() { return m_sVerschluesseltpfad; }
    public void setVerschluesseltpfad( String sPfad) { m_sVerschluesseltpfad = sPfad; }

    public String getZertifikat() { return m_sZertifikat; }
    public void setZertifikat( String sZertifikat) { m_sZertifikat = sZertifikat; }

    public String getSchluesseldatei() { return m_sSchluesseldatei; }
    public void setSchluesseldatei( String sDatei) { m_sSchluesseldatei = sDatei; }

    public String getPasswort() { return m_sPasswort; }
    public void setPasswort( String sPasswort) { m_sPasswort = sPasswort; }

    public String getProtokollDatei() { return m_sProtokollDatei; }
    public void setProtokollDatei( String sDatei) { m_sProtokollDatei = sDatei; }

    public String getProtokollFormat() { return m_sProtokollFormat; }
    public void setProtokollFormat( String sFormat) { m_sProtokollFormat = sFormat; }

    public boolean getKonfigDialogB() { return m_bKonfigDialog; }
    public void setKonfigDialogB( boolean bKonfigDialog) { m_bKonfigDialog = bKonfigDialog; }

    public boolean getServerModus() { return m_bServerModus; }
    public void setServerModus( boolean bServerModus) { m_bServerModus = bServerModus; }
}
