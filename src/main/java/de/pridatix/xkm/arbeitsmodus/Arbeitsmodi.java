/*
 * Maps a mode number to a display name, a group and a file-selection suffix through three parallel
 * arrays indexed by the same number, so their entries must stay aligned and equal in length. Most
 * queries read the current mode from the shared Schalter on each call, so they follow later
 * setModus changes without being rebuilt.
 */
package de.pridatix.xkm.arbeitsmodus;

import de.pridatix.xkm.Schalter;

/**
 * Tabelle der Arbeitsmodi; Auskunft gilt fuer den Modus, den Schalter haelt.
 */
public class Arbeitsmodi {
    private static final String[] NAMEN = {
        "Abrechnung verschlüsseln",
        "Abrechnung entschlüsseln",
        "DMP verschlüsseln",
        "DMP entschlüsseln",
        "QS verschlüsseln",
        "QS entschlüsseln",
        "Abrechnung (ADT-Datei) verschlüsseln",
        "Abrechnung (CON-Datei) verschlüsseln" };
    /**
     * Modes 6 and 7 share the group of mode 0, so memberOf treats all three alike.
     */
    private static final String[] GRUPPEN = {
        "Abrechnungs_Verschluesselung",
        "Abrechnungs_Entschluesselung",
        "DMP_Verschluesselung",
        "DMP_Entschluesselung",
        "QS_Verschluesselung",
        "QS_Entschluesselung",
        "Abrechnungs_Verschluesselung",
        "Abrechnungs_Verschluesselung" };
    // Endung fuer die Dateiauswahl, null: kein Filter
    private static final String[] ENDUNGEN = { null, "XKM", null, "XKM", null, "XKM", "adt", "con" };

    private final Schalter m_Schalter;

    public Arbeitsmodi( Schalter schalter) {
        m_Schalter = schalter;
    }

    /**
     * The count comes from NAMEN alone; Schalter.setModus uses it as the upper bound.
     */
    public int getAnzahl() {
        return NAMEN.length;
    }

    public String getModusName() {
        return getModusName( m_Schalter.getModus());
    }

    public String getModusName( int nModus) {
        return NAMEN[ nModus];
    }

    /**
     * Decided by the group suffix: modes 0, 2, 4, 6 and 7 encrypt.
     */
    public boolean istCryptModus() {
        return GRUPPEN[ m_Schalter.getModus()].endsWith( "_Verschluesselung");
    }

    /**
     * Every mode that does not encrypt counts as decrypting; there is no third kind.
     */
    public boolean istDecryptModus() {
        return !istCryptModus();
    }

    public boolean memberOf( String sGruppe) {
        return GRUPPEN[ m_Schalter.getModus()].equals( sGruppe);
    }

    public String getSuffix() {
        return ENDUNGEN[ m_Schalter.getModus()];
    }

    /**
     * The same for every mode.
     */
    public String getStartpaketSuffix() {
        return "XKM.001";
    }
}
