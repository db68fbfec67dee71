/*
 * Modal dialog that shows the current Schalter values in editable fields and, on OK, writes them
 * all back and updates the main window's mode label and input directory; Abbrechen disposes the
 * dialog, so no edit reaches Schalter. The constructor fills the fields from Schalter and the mode
 * table, lays them out one row each with zeile, and actionOK reads them again. The dialog works on
 * the Schalter and Arbeitsmodi passed in, so the caller sees the new values as soon as OK has run.
 */
package de.pridatix.xkm.gui;

import de.pridatix.xkm.Schalter;
import de.pridatix.xkm.XKMException;
import de.pridatix.xkm.arbeitsmodus.Arbeitsmodi;
import de.pridatix.xkm.utils.Tool;

import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Optionen-Dialog: die Einstellungen der Kommandozeile (ausser -s und -n) im laufenden Programm aendern.
 */
public class XKMGUIOptionen extends JDialog {
    /**
     * The first format entry stands for a null log format; actionOK maps it back to null, so this
     * text must differ from TXT and PDF.
     */
    private static final String KEIN_PROTOKOLL = "kein Protokoll";

    private final XKMGUI      m_Gui;
    private final Schalter    m_Schalter;
    private final Arbeitsmodi m_Arbeitsmodi;

    /**
     * The fields have package access; actionOK reads them directly.
     */
    JComboBox<String>         jComboBoxModus  = new JComboBox<String>();
    JTextField                jTextFieldQuelle = new JTextField();
    JTextField                jTextFieldVerschluesselt = new JTextField();
    JTextField                jTextFieldZertifikat = new JTextField();
    JTextField                jTextFieldSchluessel = new JTextField();
    JPasswordField            jPasswordField  = new JPasswordField();
    JComboBox<String>         jComboBoxFormat = new JComboBox<String>( new String[] { KEIN_PROTOKOLL, "TXT", "PDF" });
    JTextField                jTextFieldProtokoll = new JTextField();
    JButton                   jButtonOK       = new JButton( "OK");
    JButton                   jButtonAbbrechen = new JButton( "Abbrechen");

    public XKMGUIOptionen( XKMGUI gui, Schalter schalter, Arbeitsmodi arbeitsmodi) {
        super( gui, "Optionen", true);
        m_Gui = gui;
        m_Schalter = schalter;
        m_Arbeitsmodi = arbeitsmodi;

        // Felder aus den Schaltern fuellen
        for( int i = 0; i < m_Arbeitsmodi.getAnzahl(); i++)
            jComboBoxModus.addItem( m_Arbeitsmodi.getModusName( i));
        // The combo is filled in table order, so the mode number serves directly as its index.
        jComboBoxModus.setSelectedIndex( m_Schalter.getModus());
        jTextFieldQuelle.setText( m_Schalter.getQuelle());
        jTextFieldVerschluesselt.setText( m_Schalter.getVerschluesseltpfad());
        // Certificate, key file and password may be null; setText(null) shows an empty field.
        jTextFieldZertifikat.setText( m_Schalter.getZertifikat());
        jTextFieldSchluessel.setText( m_Schalter.getSchluesseldatei());
        jPasswordField.setText( m_Schalter.getPasswort());
        // A null format selects the no-log entry; TXT and PDF select themselves.
        jComboBoxFormat.setSelectedItem( m_Schalter.getProtokollFormat() == null ? KEIN_PROTOKOLL : m_Schalter.getProtokollFormat());
        jTextFieldProtokoll.setText( m_Schalter.getProtokollDatei());

        JPanel jPanelOptionen = new JPanel();
        jPanelOptionen.setLayout( null);
        jPanelOptionen.setBounds( 12, 12, 410, 250);
        jPanelOptionen.setBorder( new TitledBorder( new EtchedBorder(), "Einstellungen", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font( "Dialog", Font.BOLD, 11)));
        // Rows are numbered from 0; zeile derives each row's height position from this number.
        zeile( jPanelOptionen, 0, "Modus:", jComboBoxModus);
        zeile( jPanelOptionen, 1, "Quelle:", jTextFieldQuelle);
        zeile( jPanelOptionen, 2, "Verschlüsselt-Pfad:", jTextFieldVerschluesselt);
        zeile( jPanelOptionen, 3, "Zertifikat:", jTextFieldZertifikat);
        zeile( jPanelOptionen, 4, "Schlüsseldatei:", jTextFieldSchluessel);
        zeile( jPanelOptionen, 5, "Passwort:", jPasswordField);
        zeile( jPanelOptionen, 6, "Protokollformat:", jComboBoxFormat);
        zeile( jPanelOptionen, 7, "Protokolldatei:", jTextFieldProtokoll);

        // The buttons sit below the settings panel, whose bounds end at y 262.
        jButtonOK.setBounds( 120, 274, 78, 26);
        jButtonOK.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed( java.awt.event.ActionEvent e) {
                actionOK();
            }
        });
        jButtonAbbrechen.setBounds( 214, 274, 110, 26);
        jButtonAbbrechen.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed( java.awt.event.ActionEvent e) {
                dispose();
            }
        });

        JPanel jContentPane = new JPanel();
        jContentPane.setLayout( null);
        jContentPane.add( jPanelOptionen, null);
        jContentPane.add( jButtonOK, null);
        jContentPane.add( jButtonAbbrechen, null);
        setContentPane( jContentPane);
        setSize( 442, 345);
        setResizable( false);
        Tool.centerFrame( this);
    }

    // Beschriftung und Feld in Zeile nZeile
    private void zeile( JPanel jPanel, int nZeile, String sText, JComponent feld) {
        JLabel jLabel = new JLabel( sText);
        jLabel.setFont( new Font( "Dialog", Font.PLAIN, 12));
        // Rows are 27 pixels apart, starting at 24: row 7, the log file, lands at y 213, inside
        // the 250-high panel.
        jLabel.setBounds( 15, 24 + nZeile * 27, 120, 20);
        // Fields start at x 140, just right of the 120-wide label, and end at 395 of the 410-wide
        // panel.
        feld.setBounds( 140, 24 + nZeile * 27, 255, 20);
        jPanel.add( jLabel, null);
        jPanel.add( feld, null);
    }

    // Werte in die Schalter zurueckschreiben und das Hauptfenster nachziehen
    void actionOK() {
        // The mode goes first because it is the only step that can fail; on an error nothing else
        // is written and the dialog stays open.
        try {
            m_Schalter.setModus( jComboBoxModus.getSelectedIndex());
        } catch( XKMException e) {
            JOptionPane.showMessageDialog( this, e.getMessage(), "Optionen", JOptionPane.ERROR_MESSAGE);
            return;
        }
        m_Schalter.setQuellpfad( jTextFieldQuelle.getText());
        m_Schalter.setVerschluesseltpfad( jTextFieldVerschluesselt.getText());
        m_Schalter.setZertifikat( jTextFieldZertifikat.getText());
        m_Schalter.setSchluesseldatei( jTextFieldSchluessel.getText());
        // An empty password field becomes an empty string, which ladeSchluessel treats the same as
        // null.
        m_Schalter.setPasswort( new String( jPasswordField.getPassword()));
        String sFormat = (String) jComboBoxFormat.getSelectedItem();
        // The placeholder is mapped back to null, so Protokoll.create writes no log.
        m_Schalter.setProtokollFormat( sFormat.equals( KEIN_PROTOKOLL) ? null : sFormat);
        m_Schalter.setProtokollDatei( jTextFieldProtokoll.getText());

        // getModusName without an argument reads the mode just stored, so this must follow
        // setModus.
        m_Gui.jLabelModus2.setText( m_Arbeitsmodi.getModusName());
        // Encrypt modes take their input from the source path, decrypt modes from the
        // encrypted-files path; istCryptModus also reads the freshly stored mode.
        m_Gui.m_sMainInputDir = ( m_Arbeitsmodi.istCryptModus()) ? m_Schalter.getQuelle() : m_Schalter.getVerschluesseltpfad();
        dispose();
    }
}
