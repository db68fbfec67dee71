/*
 * Runs one encryption or decryption of the source path on a background thread, choosing the
 * direction from the current mode, and writes a log entry for the outcome. The status and info
 * texts are then handed to the event dispatch thread, which updates the main window's labels and
 * calls guiWaehrendIdle. Both success and XKMException, including a user cancel, reach that final
 * update.
 */
package de.pridatix.xkm.gui;

import de.pridatix.xkm.Schalter;
import de.pridatix.xkm.XKMException;
import de.pridatix.xkm.arbeitsmodus.Arbeitsmodi;
import de.pridatix.xkm.krypto.Crypto;
import de.pridatix.xkm.protokoll.Protokoll;

import java.io.File;

import javax.swing.SwingUtilities;

/**
 * Verarbeitungsthread: ver-/entschluesselt die Quelle im aktuellen Modus und meldet das Ergebnis.
 */
public class XKMGUIThread extends Thread {
    private final XKMGUI      m_Gui;
    private final Schalter    m_Schalter;
    private final Arbeitsmodi m_Arbeitsmodi;
    private final Protokoll   m_Protokoll;

    public XKMGUIThread( XKMGUI gui, Schalter schalter, Arbeitsmodi arbeitsmodi, Protokoll protokoll) {
        m_Gui = gui;
        m_Schalter = schalter;
        m_Arbeitsmodi = arbeitsmodi;
        m_Protokoll = protokoll;
    }

    public void run() {
        String sStatus;
        String sInfo;
        // The source path is read once at the start, so later option changes do not affect a
        // running job.
        File quelle = new File( m_Schalter.getQuelle());
        try {
            File ziel;
            if( m_Arbeitsmodi.istCryptModus())
                ziel = Crypto.verschluesseln( quelle, m_Schalter);
            else
                ziel = Crypto.entschluesseln( quelle, m_Schalter);
            sStatus = "Erfolgreich beendet";
            sInfo = ziel.getName();
            m_Protokoll.create( 0, "Datei '" + quelle + "' verarbeitet, Ergebnis '" + ziel + "'");
        } catch( XKMException e) {
            int nRetCode = e.getCode();
            // Code 4 comes from an interrupt during copying and is shown as a cancel; any other
            // code, such as 1, shows "Fehler (Returncode 1)".
            sStatus = ( nRetCode == 4) ? "Abgebrochen" : "Fehler (Returncode " + nRetCode + ")";
            sInfo = e.getMessage();
            // Stored before create, so the log gets its Fehler line.
            m_Protokoll.setException( e.getMessage());
            m_Protokoll.create( nRetCode, "Kryptomodul mit Returncode " + nRetCode + " beendet");
        }
        // Final copies are needed because the anonymous Runnable can only capture effectively
        // final locals, and both values are assigned in two branches.
        final String sStatusAnzeige = sStatus;
        final String sInfoAnzeige = sInfo;
        // Ergebnis anzeigen und Oberflaeche freigeben, im Swing-Thread
        SwingUtilities.invokeLater( new Runnable() {
            public void run() {
                m_Gui.jLabelStatus2.setText( sStatusAnzeige);
                m_Gui.jLabelInfo2.setText( sInfoAnzeige);
                m_Gui.guiWaehrendIdle();
            }
        });
    }
}
