/*
 * Builds and runs the Swing main window for encrypting or decrypting a file: the user picks a
 * file, starts the job, and can cancel it or view its report. The constructor creates the shared
 * Schalter and Arbeitsmodi settings, passes them with the command-line arguments to
 * de.pridatix.xkm.Main.initXKM, and exits with the exception's code if that fails; otherwise it
 * builds the window. All widgets are created lazily by getters and placed at fixed pixel bounds.
 * actionStarted writes the chosen path into Schalter, switches the controls to busy, and hands the
 * work to an XKMGUIThread. guiWaehrendIdle and guiWaehrendBusy switch the controls between the two
 * states, and guiWaehrendIdle also puts back the source path that actionStarted saved.
 */
package de.pridatix.xkm.gui;

import de.pridatix.pdfviewer.Main;
import de.pridatix.xkm.Schalter;
import de.pridatix.xkm.XKMException;
import de.pridatix.xkm.arbeitsmodus.Arbeitsmodi;
import de.pridatix.xkm.protokoll.Protokoll;
import de.pridatix.xkm.utils.Tool;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * XKM GUI-Hauptdialog.
 * <p/>
 * Kann ver-/entschluesseln, hat Menue, Status-Anzeige usw.
 */

public class XKMGUI extends JFrame {
    // Startverzeichnis fuer die Dateiauswahl
    public String  m_sMainInputDir;
    /**
     * Replaced by a new thread on each successful actionStarted, so actionCanceled always
     * interrupts the most recently started run; it stays null until the first start.
     */
    XKMGUIThread m_Verarbeitungsthread;
    /**
     * One settings instance created in the constructor and passed to Arbeitsmodi, the options
     * dialog, every Protokoll and every processing thread, so they all share the same object.
     */
    private final Schalter m_Schalter;
    private final Arbeitsmodi m_Arbeitsmodi;
    /**
     * Each component field starts as null and is built on the first call of its getter, and later
     * calls return that same instance; that is why the code goes through getX() instead of reading
     * the fields directly.
     */
    private JPanel              jContentPane   = null;
    private JMenuBar            jJMenuBar      = null;

    private JMenu               jMenuDatei     = null;
    private JMenu               jMenuEdit      = null;
    private JMenu               jMenuHelp      = null;
    private JMenu               jMenuAnsicht   = null;
    
    private JPanel              jPanel         = null;
    private JMenuItem           jMenuItemExit  = null;
    private JMenuItem           jMenuItemSelect     = null;
    private JMenuItem           jMenuItemStarten    = null;
    private JMenuItem           jMenuItemAbbrechen  = null;
    private JMenuItem           jMenuItemHilfe      = null;
    private JMenuItem           jMenuItemInfo       = null;
    private JMenuItem           jMenuItemLizenzvereinbarung = null;
    private JMenuItem           jMenuItemOptionen   = null;
    private JMenuItem           jMenuItemProtokoll  = null;

    private JPanel              jPanelSelect   = null;
    /**
     * Public and holds the path that is typed or chosen; actionStarted reads it as the source file
     * for the run.
     */
    public  JTextField          jTextField     = null;
    private JButton             jButtonSelect  = null;

    private JPanel              jPanelStatus   = null;
    private JLabel              jLabelStatus   = null;
    private JLabel              jLabelInfo     = null;
    /**
     * Public value labels beside the captions; actionSelected and actionStarted reset them, and
     * code outside this class can write to them.
     */
    public  JLabel              jLabelStatus2  = null;
    public  JLabel              jLabelInfo2    = null;

    private JPanel              jPanelAktion   = null;
    /**
     * Public; enabled by a chosen or typed file or by a source file given at startup, and disabled
     * by guiWaehrendBusy.
     */
    public  JButton             jButtonStarten = null;
    private JButton             jButtonAbbrechen = null;
    private JLabel              jLabelModus    = null;
    public  JLabel              jLabelModus2   = null;
    /**
     * Assigned in the constructor and used by the anonymous listeners and the inner chooser as the
     * parent for dialogs and viewers.
     */
    private final XKMGUI thisFrame;  // fuer Bezug von innen
    
    /**
     * Written by actionStarted just before the text field overwrites the source path;
     * actionStarted's error branch and guiWaehrendIdle read it back to restore that path.
     */
    String      sQuellPfadSave; // Save für Inputpfad

    /**
     * Calling the getters here creates every menu and menu item, so afterwards their fields are
     * filled; a Throwable is caught and dropped, which leaves the bar holding only the entries
     * added before the failure.
     */
    private JMenuBar getJJMenuBar() {
        // Menueleiste
        if (jJMenuBar == null) {
            try {
                jJMenuBar = new JMenuBar();
                jJMenuBar.add(getJMenuDatei());
                jJMenuBar.add(getJMenuEdit());
                jJMenuBar.add(getJMenuAnsicht());
                jJMenuBar.add(getJMenuHelp());
                // Items are added after the menus are on the bar; each repeated getJMenuEdit()
                // call returns the same menu, so items accumulate in one place.
                getJMenuDatei().add(getJMenuItemExit());
                getJMenuEdit().add(getJMenuItemSelect());
                getJMenuEdit().addSeparator();
                getJMenuEdit().add(getJMenuItemStarten());
                getJMenuEdit().add(getJMenuItemAbbrechen());
                getJMenuEdit().addSeparator();
                getJMenuEdit().add(getJMenuItemOptionen());
                getJMenuAnsicht().add(getJMenuItemProtokoll());
                getJMenuHelp().add(getJMenuItemHilfe());
                getJMenuHelp().add(getJMenuItemInfo());
                getJMenuHelp().add(getJMenuItemLizenzvereinbarung());
           } catch (java.lang.Throwable e) {
            }
        }
        return jJMenuBar;
    }

    /**
     * This method initializes filemenu	
     * 	
     * @return javax.swing.JMenu	
     */
    private JMenu getJMenuDatei() {
        if (jMenuDatei == null) {
            try {
                jMenuDatei = new JMenu();
                jMenuDatei.setText("Datei");
                jMenuDatei.setMnemonic('D');
           } catch (java.lang.Throwable e) {
            }
        }
        return jMenuDatei;
    }

    /**
     * This method initializes editmenu	
     * 	
     * @return javax.swing.JMenu	
     */
    private JMenu getJMenuEdit() {
        if (jMenuEdit == null) {
            try {
                jMenuEdit = new JMenu();
                jMenuEdit.setText("Bearbeitung");
                jMenuEdit.setMnemonic('B');
            } catch (java.lang.Throwable e) {
            }
        }
        return jMenuEdit;
    }

    /**
     * This method initializes helpmenu	
     * 	
     * @return javax.swing.JMenu	
     */
    private JMenu getJMenuHelp() {
        if (jMenuHelp == null) {
            try {
                jMenuHelp = new JMenu();
                jMenuHelp.setText("Hilfe");
                jMenuHelp.setMnemonic('H');
            } catch (java.lang.Throwable e) {
            }
        }
        return jMenuHelp;
    }

    /**
     * This method initializes jPanel with border	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getJPanel() {
        if (jPanel == null) {
            try {
                jPanel = new JPanel();
                // Null layout: the three child panels are placed only by their own setBounds
                // calls, and the 330x300 area must fit inside the 337x351 frame together with the
                // menu bar.
                jPanel.setLayout(null);
                jPanel.setBorder(new EtchedBorder());
                jPanel.setBounds(0, 0, 330, 300);
                jPanel.add(getJPanelSelect(), null);
                jPanel.add(getJPanelStatus(), null);
                jPanel.add(getJPanelAktion(), null);
            } catch (java.lang.Throwable e) {
            }
        }
        return jPanel;
    }

    /**
     * This method initializes jMenuItemExit	
     * 	
     * @return javax.swing.JMenuItem	
     */
    private JMenuItem getJMenuItemExit() {
        if (jMenuItemExit == null) {
            try {
                jMenuItemExit = new JMenuItem();
                jMenuItemExit.setText("Beenden");
                jMenuItemExit.setMnemonic('B');
                jMenuItemExit.setToolTipText("Beendet das KBV-Prüfmodul");
                jMenuItemExit.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        // Ends the JVM at once with status 0, whether or not a processing thread
                        // is still running.
                        System.exit(0);
                    }
                });
            } catch (java.lang.Throwable e) {
            }
        }
        return jMenuItemExit;
    }

    /**
     * This method initializes jMenuItemSelect	
     * 	
     * @return javax.swing.JMenuItem	
     */
    private JMenuItem getJMenuItemSelect() {
        if (jMenuItemSelect == null) {
            try {
                jMenuItemSelect = new JMenuItem();
                jMenuItemSelect.setText("Datei selektieren...");
                jMenuItemSelect.setMnemonic('D');
                jMenuItemSelect.setToolTipText("Auswählen einer Datei");
                jMenuItemSelect.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        // Shares actionSelected with the "..." button, so both paths give the same
                        // file-selection behaviour.
                        actionSelected();
                    }
                });
            } catch (java.lang.Throwable e) {
            }
        }
        return jMenuItemSelect;
    }

    /**
     * This method initializes jMenuItemStarten	
     * 	
     * @return javax.swing.JMenuItem	
     */
    public JMenuItem getJMenuItemStarten() {
        if (jMenuItemStarten == null) {
            try {
                jMenuItemStarten = new JMenuItem();
                jMenuItemStarten.setText("Starten");
                jMenuItemStarten.setMnemonic('S');
                jMenuItemStarten.setToolTipText("Starten der Ver-/Entschlüsselung");
                // Starts disabled and is only enabled by actionSelected, by initialize when the
                // startup source is a file, or by guiWaehrendIdle; keyboard input enables only the
                // button.
                jMenuItemStarten.setEnabled(false);
                jMenuItemStarten.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        actionStarted();
                    }
                });
            } catch (java.lang.Throwable e) {
            }
        }
        return jMenuItemStarten;
    }

    /**
     * This method initializes jMenuItemAbbrechen	
     * 	
     * @return javax.swing.JMenuItem	
     */
    private JMenuItem getJMenuItemAbbrechen() {
        if (jMenuItemAbbrechen == null) {
            try {
                jMenuItemAbbrechen = new JMenuItem();
                jMenuItemAbbrechen.setText("Abbrechen");
                jMenuItemAbbrechen.setMnemonic('A');
                jMenuItemAbbrechen.setToolTipText("Bricht die laufende Ver-/Entschlüsselung ab");
                // Disabled until guiWaehrendBusy enables it; actionCanceled and guiWaehrendIdle
                // disable it again.
                jMenuItemAbbrechen.setEnabled(false);
                jMenuItemAbbrechen.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        actionCanceled();
                    }
                });
            } catch (java.lang.Throwable e) {
            }
        }
        return jMenuItemAbbrechen;
    }

    /**
     * This method initializes jMenuItemHilfe	
     * 	
     * @return javax.swing.JMenuItem	
     */
    private JMenuItem getJMenuItemHilfe() {
        if (jMenuItemHilfe == null) {
            try {
                jMenuItemHilfe = new JMenuItem();
                jMenuItemHilfe.setText("Hilfe");
                jMenuItemHilfe.setMnemonic('H');
                jMenuItemHilfe.setToolTipText("Zeigt die Hilfe");
                jMenuItemHilfe.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        // A new viewer is constructed on every click, with this frame passed
                        // along.
                        new Main("Doku/KBV_ITA_AHEX_Handbuch_Kryptomodul.pdf", thisFrame);
                    }
                });
            } catch (java.lang.Throwable e) {
            }
        }
        return jMenuItemHilfe;
    }

    /**
     * This method initializes jMenuItemInfo	
     * 	
     * @return javax.swing.JMenuItem	
     */
    private JMenuItem getJMenuItemInfo() {
        if (jMenuItemInfo == null) {
            try {
                jMenuItemInfo = new JMenuItem();
                jMenuItemInfo.setText("Info");
                jMenuItemInfo.setMnemonic('I');
                jMenuItemInfo.setToolTipText("Info über das KBV Verschlüsselungsmodul");
                jMenuItemInfo.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        // Info-Fenster aufmachen
                        new XKMGUIAbout(thisFrame).setVisible(true);
                    }
                });
            } catch (java.lang.Throwable e) {
            }
        }
        return jMenuItemInfo;
    }

    /**
     * This method initializes jMenuItemLizenzvereinbarung	
     * 	
     * @return javax.swing.JMenuItem	
     */
    private JMenuItem getJMenuItemLizenzvereinbarung() {
        if (jMenuItemLizenzvereinbarung == null) {
            try {
                jMenuItemLizenzvereinbarung = new JMenuItem();
                jMenuItemLizenzvereinbarung.setText("Lizenzvereinbarung");
                jMenuItemLizenzvereinbarung.setMnemonic('L');
                jMenuItemLizenzvereinbarung.setToolTipText("Lizenzvereinbarung der KBV");
                jMenuItemLizenzvereinbarung.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        new Main("Doku/Lizenzvereinbarung.pdf", thisFrame);
                    }
                });
            } catch (java.lang.Throwable e) {
            }
        }
        return jMenuItemLizenzvereinbarung;
    }

    /**
     * This method initializes jPanelSelect	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getJPanelSelect() {
        if (jPanelSelect == null) {
            try {
                jPanelSelect = new JPanel();
                jPanelSelect.setLayout(null);
                jPanelSelect.setBorder(new TitledBorder(new EtchedBorder(), "Datei selektieren", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 11)));
                jPanelSelect.add(getJButtonSelect(), null);
                jPanelSelect.setBounds(12, 16, 307, 60);
                jPanelSelect.add(getJTextField(), null);
            } catch (java.lang.Throwable e) {
            }
        }
        return jPanelSelect;
    }

    /**
     * This method initializes jPanelStatus	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getJPanelStatus() {
        if (jPanelStatus == null) {
            try {
                // Captions go in the left column at x=15 and value labels in the right column at
                // x=85, with rows at y of roughly 23, 50 and 77, so each caption lines up with its
                // value.
                jLabelModus = new JLabel();
                jLabelModus.setFont(new Font("Dialog", Font.PLAIN, 12));
                jLabelModus.setBounds(15, 23, 58, 16);
                jLabelModus.setText("Modus:");
                jLabelStatus = new JLabel();
                jLabelStatus.setFont(new Font("Dialog", Font.PLAIN, 12));
                jLabelStatus.setBounds(15, 50, 58, 16);
                jLabelStatus.setText("Status:");
                jLabelInfo = new JLabel();
                jLabelInfo.setFont(new Font("Dialog", Font.PLAIN, 12));
                jLabelInfo.setBounds(15, 77, 58, 16);
                jLabelInfo.setText("Info:");
                jLabelModus2 = new JLabel();
                jLabelModus2.setFont(new Font("Dialog", Font.PLAIN, 12));
                jLabelModus2.setBounds(85, 24, 204, 16);
                jLabelModus2.setText("");
                jLabelStatus2 = new JLabel();
                jLabelStatus2.setFont(new Font("Dialog", Font.PLAIN, 12));
                jLabelStatus2.setBounds(85, 51, 204, 16);
                // "-" is a placeholder until actionSelected or actionStarted writes a real status.
                jLabelStatus2.setText("-");
                jLabelInfo2 = new JLabel();
                jLabelInfo2.setFont(new Font("Dialog", Font.PLAIN, 12));
                jLabelInfo2.setBounds(85, 78, 204, 15);
                jLabelInfo2.setText("-");
                jPanelStatus = new JPanel();
                jPanelStatus.setLayout(null);
                jPanelStatus.setBounds(12, 94, 307, 109);
                jPanelStatus.setBorder(new TitledBorder(new EtchedBorder(), "Status ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Status", Font.BOLD, 11)));
                jPanelStatus.add(jLabelStatus, null);
                jPanelStatus.add(jLabelInfo, null);
                jPanelStatus.add(jLabelInfo2, null);
                jPanelStatus.add(jLabelModus, null);
                jPanelStatus.add(jLabelModus2, null);
                jPanelStatus.add(jLabelStatus2, null);
            } catch (java.lang.Throwable e) {
            }
        }
        return jPanelStatus;
    }

    /**
     * This method initializes jPanelAktion	
     * 	
     * @return javax.swing.JPanel	
     */
    private JPanel getJPanelAktion() {
        if (jPanelAktion == null) {
            try {
                jPanelAktion = new JPanel();
                jPanelAktion.setLayout(null);
                // All three inner panels are 307 wide and stacked at y=16, 94 and 221 inside
                // jPanel.
                jPanelAktion.setBounds(13, 221, 307, 61);
                jPanelAktion.setBorder(new TitledBorder(new EtchedBorder(), "Aktion", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 11)));
                jPanelAktion.add(getJButtonStarten(), null);
                jPanelAktion.add(getJButtonAbbrechen(), null);
            } catch (java.lang.Throwable e) {
            }
        }
        return jPanelAktion;
    }

    /**
     * This method initializes jTextField	
     * 	
     * @return javax.swing.JTextField	
     */
    private JTextField getJTextField() {
        if (jTextField == null) {
            try {
                jTextField = new JTextField();
                jTextField.setBounds(16, 27, 235, 20);
                jTextField.addKeyListener(new KeyAdapter() {
                    public void keyTyped(KeyEvent e) {
                        // Any typed character enables the Start button without checking the text;
                        // validating the path is left to actionStarted, which shows an error for
                        // anything that is not a regular file.
                        jButtonStarten.setEnabled(true);
                    }
                });
            } catch (java.lang.Throwable e) {
            }
        }
        return jTextField;
    }

    /**
     * This method initializes jButtonSelect	
     * 	
     * @return javax.swing.JButton	
     */
    private JButton getJButtonSelect() {
        if (jButtonSelect == null) {
            try {
                jButtonSelect = new JButton();
                // Sits directly right of the text field, which spans x 16 to 251.
                jButtonSelect.setBounds(256, 26, 34, 21);
                jButtonSelect.setText("...");
                jButtonSelect.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        actionSelected();
                    }
                });
            } catch (java.lang.Throwable e) {
            }
        }
        return jButtonSelect;
    }

    /**
     * This method initializes jButtonStarten	
     * 	
     * @return javax.swing.JButton	
     */
    private JButton getJButtonStarten() {
        if (jButtonStarten == null) {
            try {
                jButtonStarten = new JButton();
                // Starts disabled so no run can begin before a file is chosen or typed.
                jButtonStarten.setEnabled(false);
                jButtonStarten.setText("Starten");
                jButtonStarten.setBounds(55, 22, 78, 26);
                jButtonStarten.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        actionStarted();
                    }
                });
            } catch (java.lang.Throwable e) {
                e.printStackTrace();
            }
        }
        return jButtonStarten;
    }

    /**
     * This method initializes jButtonAbbrechen	
     *
     * @return javax.swing.JButton	
     */
    public JButton getJButtonAbbrechen() {
        if (jButtonAbbrechen == null) {
            try {
                jButtonAbbrechen = new JButton();
                jButtonAbbrechen.setEnabled(true);
                // The caption doubles as state: guiWaehrendBusy sets "Abbrechen" and
                // guiWaehrendIdle sets "Beenden", and the listener below reads it back.
                jButtonAbbrechen.setText("Beenden");
                jButtonAbbrechen.setBounds(159, 22, 96, 26);
                jButtonAbbrechen.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        // Cancels only while the caption reads "abbrechen" in any case; otherwise
                        // it exits. Changing the captions set in guiWaehrendBusy without changing
                        // this comparison would turn the cancel button into an exit button.
                        if( jButtonAbbrechen.getText().equalsIgnoreCase("abbrechen")){
                            actionCanceled();
                        }
                        else{ 
                            System.exit(0);
                        }
                    }
                });
            } catch (java.lang.Throwable e) {
            }
        }
        return jButtonAbbrechen;
    }

    /**
     * This method initializes jMenuItemOptionen	
     * 	
     * @return javax.swing.JMenuItem	
     */
    public JMenuItem getJMenuItemOptionen() {
        if (jMenuItemOptionen == null) {
            try {
                jMenuItemOptionen = new JMenuItem();
                // The enabled state comes from the configuration flag; guiWaehrendIdle applies the
                // same flag again after each run, and guiWaehrendBusy disables the item while a
                // run is active.
                jMenuItemOptionen.setEnabled(m_Schalter.getKonfigDialogB());
                jMenuItemOptionen.setText("Optionen..."); //$NON-NLS-1$
                jMenuItemOptionen.setMnemonic('O');
                jMenuItemOptionen.setToolTipText("Einstellungen des XKM setzen"); //$NON-NLS-1$
                jMenuItemOptionen.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        // The options dialog receives the shared Schalter and Arbeitsmodi
                        // instances and this frame.
                        new XKMGUIOptionen( thisFrame, m_Schalter, m_Arbeitsmodi).setVisible(true);
                    }
                });
            } catch (java.lang.Throwable e) {
            }
        }
        return jMenuItemOptionen;
    }

    /**
     * This method initializes jMenuAnsicht	
     * 	
     * @return javax.swing.JMenu	
     */
    private JMenu getJMenuAnsicht() {
        if (jMenuAnsicht == null) {
            try {
                jMenuAnsicht = new JMenu();
                jMenuAnsicht.setText("Ansicht"); //$NON-NLS-1$
                jMenuAnsicht.setMnemonic('A');
                jMenuAnsicht.addMenuListener(new javax.swing.event.MenuListener() {
                    public void menuSelected(javax.swing.event.MenuEvent e) {
                        // This check runs each time the menu opens and can only disable the report
                        // item; it is enabled again only by guiWaehrendIdle after a run with PDF
                        // format.
                        if( m_Schalter.getProtokollFormat() == null 
                            || !m_Schalter.getProtokollFormat().equalsIgnoreCase("PDF") ) { //$NON-NLS-1$
                            // Wir haben kein PDF-Protokoll also können wir's auch nicht anzeigen
                            getJMenuItemProtokoll().setEnabled( false );
                        }
                    }
                    public void menuDeselected(javax.swing.event.MenuEvent e) {
                    }
                    public void menuCanceled(javax.swing.event.MenuEvent e) {
                    }
                });
            } catch (java.lang.Throwable e) {
            }
        }
        return jMenuAnsicht;
    }

    /**
     * This method initializes jMenuItemProtokoll	
     * 	
     * @return javax.swing.JMenuItem	
     */
    public JMenuItem getJMenuItemProtokoll() {
        if (jMenuItemProtokoll == null) {
            try {
                jMenuItemProtokoll = new JMenuItem();
                jMenuItemProtokoll.setText("XKM-Bericht"); //$NON-NLS-1$
                jMenuItemProtokoll.setSize(new Dimension(93, 21));
                jMenuItemProtokoll.setMnemonic('B');
                jMenuItemProtokoll.setToolTipText("Protokoll zur letzten Aktion anzeigen"); //$NON-NLS-1$
                // Stays disabled until a run finishes while the protocol format is PDF.
                jMenuItemProtokoll.setEnabled(false);
                jMenuItemProtokoll.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        // The format is checked again at click time, because it may have changed
                        // through the options dialog since the item was enabled.
                        if( m_Schalter.getProtokollFormat() != null && m_Schalter.getProtokollFormat().equalsIgnoreCase("PDF") ) { //$NON-NLS-1$
                            // Protokoll anzeigen, dazu Protokollnamen holen und gegebenenfalls ".pdf" anhängen

                            String sProtokollname = m_Schalter.getProtokollDatei();
                            // Adds the extension when Tool.endsWithIgnoreCase does not report it;
                            // for example, "bericht" becomes "bericht.pdf".
                            if( !Tool.endsWithIgnoreCase(sProtokollname, ".pdf") ) { //$NON-NLS-1$
                                sProtokollname = sProtokollname + ".pdf"; //$NON-NLS-1$
                            }
                            // A missing report file gives an error dialog with only an OK button,
                            // and its result is ignored; the viewer is opened only when the file
                            // exists.
                            if( !new File(sProtokollname).exists() ) {
                                JOptionPane.showConfirmDialog(  thisFrame, 
                                                                "Aktuelles Protokoll in PDF-Format nicht vorhanden",
                                                                "Kryptomodul",
                                                                JOptionPane.DEFAULT_OPTION,
                                                                JOptionPane.ERROR_MESSAGE);
                            }
                            else {
                                new Main( sProtokollname, thisFrame);
                            }
                        }
                        else {
                            // PDF-Protokollierung ist nicht aktiv
                            JOptionPane.showConfirmDialog(  thisFrame, 
                                                            "PDF-Protokollierung nicht aktiv",
                                                            "Kryptomodul",
                                                            JOptionPane.DEFAULT_OPTION,
                                                            JOptionPane.ERROR_MESSAGE);
                        }
                    }
                });
            } catch (java.lang.Throwable e) {
            }
        }
        return jMenuItemProtokoll;
    }

    public static void main(String[] args) {
        // All setup and the call to setVisible happen inside the constructor, so main only has to
        // construct the frame.
        new XKMGUI(args);
    }
    
    public XKMGUI( String[] args) {
        // Args auswerten und initialisieren
        
        m_Schalter = new Schalter();
        // Arbeitsmodi and Schalter refer to each other, so both links are set before anything else
        // uses them.
        m_Arbeitsmodi = new Arbeitsmodi( m_Schalter);
        m_Schalter.setArbeitsmodi( m_Arbeitsmodi);
        
        // The protocol is created before initialization so that an initialization failure can
        // still be recorded and written.
        Protokoll protokoll = new Protokoll( m_Schalter, m_Arbeitsmodi);
        
        try {
            // If this call or the server-mode check throws XKMException, the catch block below
            // ends the process before any window is built.
            de.pridatix.xkm.Main.initXKM( args, m_Schalter, m_Arbeitsmodi, true );

            // Ein Servermodus (-s) macht keinen Sinn
            if( m_Schalter.getServerModus() )
                throw new XKMException( 3, "Servermodus ('-s') und GUI-Betrieb schliessen sich aus");
            
            // The crypto provider is set up only after the arguments have been accepted.
            de.pridatix.xkm.krypto.Crypto.initBouncyCastle(); // Provider vorbereiten

        } catch(XKMException e) {
            // The exception's code becomes both the protocol return code and the process exit
            // status; for example, the server-mode check gives 3.
            int nRetCode = e.getCode();
            // Fehlermeldungen ausgeben, Returncode setzen und beenden
            System.err.println( e.getMessage());
            protokoll.setException( e.getMessage());
            // Protokoll um Returncode und Exception ergänzen und schreiben
            protokoll.create( nRetCode, "Kryptomodul mit Returncode " + nRetCode + " beendet");
            System.exit( nRetCode);
        }
        
        // Set before initialize, so every listener created there already sees a non-null parent
        // frame.
        thisFrame = this; // fuer Bezug von innen
        // Stored in a static field of de.pridatix.xkm.Main.
        de.pridatix.xkm.Main.parentFrame = this; // fuer spätere Bezuege
        initialize();
        // In encryption mode the chooser opens in the source path; in any other mode it opens in
        // the encrypted-files path.
        m_sMainInputDir = (m_Arbeitsmodi.istCryptModus()) ? m_Schalter.getQuelle() : m_Schalter.getVerschluesseltpfad();
        setVisible(true);
    }
    /**
     * This method initializes this
     * 
     * @return void
     */
    private void initialize() {
        // Building the menu bar creates every menu item, and the later enable calls in this method
        // rely on that.
        this.setJMenuBar(getJJMenuBar());
        // The size is set before Tool.centerFrame is called, so centering works with the final
        // 337x351 size.
        this.setSize(337, 351);
        Tool.setLookAndFeel(this);
        Tool.centerFrame( this );
        // Building the content pane creates jLabelModus2 and jTextField through the panel getters;
        // both are used below, so this line must come first.
        this.setContentPane(getJContentPane());
        this.setTitle("KBV-Kryptomodul XKM 1.29");
        this.setResizable(false);
        // Closing the window ends the JVM, just like the exit menu item.
        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // Modus setzen und Eingabedatei vielleicht auch
        jLabelModus2.setText(m_Arbeitsmodi.getModusName());
        File inputFile = new File( m_Schalter.getQuelle());
        // Only a regular file pre-fills the field and enables starting; a directory or a missing
        // path leaves the field empty and Start disabled.
        if( inputFile.isFile() ) {
            // eine Datei (und keinen Pfad) uebergeben
            jTextField.setText( m_Schalter.getQuelle());
            getJButtonStarten().setEnabled( true);
            getJMenuItemStarten().setEnabled( true);
        }
    }

    /**
     * This method initializes jContentPane
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        if (jContentPane == null) {
            jContentPane = new JPanel();
            jContentPane.setLayout(null);
            // Unlike the other getters, this one has no try block, so an exception while building
            // the panels would propagate out of initialize.
            jContentPane.add(getJPanel(), null);
        }
        return jContentPane;
    }
    
    /**
     * Overrides approveSelection to ask for confirmation first; returning without calling super
     * keeps the chooser open so the user can pick another file.
     */
    private class MyFileChooser extends JFileChooser
    {
        public MyFileChooser( String baseDir)
        {
            // A null directory makes JFileChooser start in the user's default directory.
            super( baseDir);
        }
        public void approveSelection()
        {
        	// The follow-package warning applies only in decryption mode.
        	if( m_Arbeitsmodi.istDecryptModus() ) {
        		// Pruefen, ob vielleicht eine Folge-Datei verarbeitet werden soll,
        		// und gegebenenfalls eine Warnung ausgeben
        		if( istFolgePaket( getSelectedFile().toString())) {
                    int nWahl=JOptionPane.showConfirmDialog(
                            this, 
                            "Es handelt sich bei dieser Datei wahrscheinlich um ein\nFolgepaket, welches nicht einzeln verarbeitet werden kann.\nWollen Sie die Datei trotzdem im gewählten Modus bearbeiten?",
                            "Warnung, Folgepaket!", 
                            JOptionPane.OK_CANCEL_OPTION);
                    // With OK_CANCEL_OPTION, OK returns 0, which equals YES_OPTION, so only OK
                    // continues; Cancel or closing the dialog keeps the chooser open.
                    if( nWahl != JOptionPane.YES_OPTION)
                        return;
        		}
        	}
            // Con-Dateien haben einen eigenen Modus, anhand der Endung warnen
            if( m_Arbeitsmodi.memberOf( "Abrechnungs_Verschluesselung") //$NON-NLS-1$
                    && Tool.endsWithIgnoreCase( getSelectedFile().toString(), ".con") //$NON-NLS-1$
                    && !m_Arbeitsmodi.getModusName().equals( m_Arbeitsmodi.getModusName( 7)) ) {
                int nWahl=JOptionPane.showConfirmDialog(
                        this, 
                        "Für Dateien mit Endung '-con' existiert ein eigener Modus!\nWollen Sie die Datei trotzdem im gewählten Modus bearbeiten?",
                        "Warnung! Falscher Modus für 'Con'-Datei?", 
                        JOptionPane.OK_CANCEL_OPTION);
                if( nWahl != JOptionPane.YES_OPTION)
                    return;
            }
            // Completing the approval is what makes showOpenDialog return APPROVE_OPTION to
            // actionSelected.
            super.approveSelection();
        }
    }

    // Knopf "..."-Datei auswählen im Erfassungsbereich
    void actionSelected() {
        MyFileChooser fc;

        // A new chooser is created for each selection and starts in m_sMainInputDir.
        fc = new MyFileChooser(m_sMainInputDir);
        // A filter is installed only when the mode has a suffix; otherwise the chooser's default
        // filter is kept.
        if(m_Arbeitsmodi.getSuffix() != null)
            fc.setFileFilter( new javax.swing.filechooser.FileFilter() {
                // Eine Datei akzeptieren, wenn sie auf die Endung passt.
                public boolean accept(File f) {
                    // Directories are always accepted so the user can still navigate through
                    // folders.
                    if( f.isDirectory())
                        return( true);
                    if( m_Arbeitsmodi.istDecryptModus() ) {
                            // In decryption mode the start-package suffix is accepted as well,
                            // compared in lower case.
                            if( f.getName().toLowerCase().endsWith(m_Arbeitsmodi.getStartpaketSuffix().toLowerCase()) )
                                    return( true);	// Startpaket passt auch
                    }
                    // Any file that passed neither earlier test is judged here by the mode's
                    // suffix.
                    return( Tool.endsWithIgnoreCase( f.getName().toLowerCase(), m_Arbeitsmodi.getSuffix()));
                }
    
                // Description fuer Filter menschenlesbar
                public String getDescription() {
                        // The label names the accepted suffix, plus the start-package suffix in
                        // decryption mode.
                        if( m_Arbeitsmodi.istCryptModus() )
                            return( "Verschlüsselbare Dateien   (." + m_Arbeitsmodi.getSuffix() + ")");
                        else
                            return( "Entschlüsselbare Dateien   (." + m_Arbeitsmodi.getSuffix() + " | ." + m_Arbeitsmodi.getStartpaketSuffix() + ")");
                    }
            });

        // showOpenDialog is modal, so the code below runs only after the chooser closes.
        int returnVal = fc.showOpenDialog(this);

        // If the user cancels, the text field, labels and Start controls keep their previous
        // state.
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            // The absolute path is stored so the later isFile check in actionStarted does not
            // depend on a relative name.
            jTextField.setText( file.getAbsolutePath());
            jLabelStatus2.setText( "Noch nicht gelaufen");
            jLabelInfo2.setText( "-");
            // Both Start controls are enabled here, unlike the key listener, which enables only
            // the button.
            getJMenuItemStarten().setEnabled( true);
            jButtonStarten.setEnabled(true);
        }
    }

    void actionStarted() {
        // Knopp gedrueckt fuer ausfuehren
        sQuellPfadSave = m_Schalter.getQuelle(); // Inputpfad retten
        
        // The processing thread receives the same Schalter, so the text-field path becomes its
        // source; the previous value was saved one line earlier.
        m_Schalter.setQuellpfad(jTextField.getText());
        File file = new File( m_Schalter.getQuelle());
        // isFile is false for an empty field, a directory or a path that does not exist, and each
        // of these cases shows the message below.
        if( !file.isFile()) {
            // Datei nicht gefunden!
            JOptionPane.showMessageDialog( this, 
                                            "Die Datei ist ungültig.\nBitte geben Sie eine gültige Datei ein!",
                                            "Kryptomodul",
                                            JOptionPane.INFORMATION_MESSAGE);
            // This early return happens before guiWaehrendBusy, so the controls stay usable.
            // guiWaehrendIdle is not reached here, so the saved path is put back right away.
            m_Schalter.setQuellpfad(sQuellPfadSave); // Inputpfad restaurieren
            return;
        }
        // The controls are locked before the thread starts, so a second run cannot be started
        // while this one is being set up.
        guiWaehrendBusy();
        jLabelInfo2.setText( "-");
        jLabelStatus2.setText( "In Bearbeitung ...");

        // Each run gets its own Protokoll, created with the shared settings.
        m_Verarbeitungsthread = new XKMGUIThread( this, m_Schalter, m_Arbeitsmodi, new Protokoll( m_Schalter, m_Arbeitsmodi));
        // actionStarted returns at once, and the window stays responsive while the thread works;
        // guiWaehrendIdle is what restores the idle controls and the saved path.
        m_Verarbeitungsthread.start();

    }

    void actionCanceled() {
        // Knopp gedrueckt fuer abbrechen, als Thread-Interrupt
        m_Verarbeitungsthread.interrupt();  
        // Only the menu item is disabled here; the button keeps its "Abbrechen" caption until
        // guiWaehrendIdle runs.
        getJMenuItemAbbrechen().setEnabled(false);
    }
    
    /**
     * The mirror image of guiWaehrendBusy; it also sets the source path in Schalter back to the
     * value saved by actionStarted.
     */
    public void guiWaehrendIdle()
    {
        // Oberflaeche in Idle-Zustand versetzen
        if( m_Schalter.getProtokollFormat() != null && m_Schalter.getProtokollFormat().equalsIgnoreCase( "PDF")) {
            // z.Zt. NUR bei PDF-Protokollierung anzeigbar
            getJMenuItemProtokoll().setEnabled( true);
        }
        getJButtonStarten().setEnabled(true);
        // Resetting the caption to "Beenden" makes the button exit again instead of cancel.
        getJButtonAbbrechen().setText("Beenden");
        getJMenuItemStarten().setEnabled( true);
        getJMenuItemAbbrechen().setEnabled( false);
        getJMenuItemSelect().setEnabled( true);
        // Options follow the configuration flag again instead of being enabled unconditionally.
        getJMenuItemOptionen().setEnabled( m_Schalter.getKonfigDialogB());
        getJButtonSelect().setEnabled(true);
        getJTextField().setEnabled( true);
        m_Schalter.setQuellpfad(sQuellPfadSave); // Inputpfad restaurieren
    }
 
    public void guiWaehrendBusy()
    {
        // Oberflaeche in Busy-Zustand versetzen
        getJMenuItemProtokoll().setEnabled( false);
        // While busy, every input that could start a run or change its source is disabled, and the
        // button caption switches it to cancel.
        getJButtonStarten().setEnabled(false);
        getJButtonAbbrechen().setText("Abbrechen");
        getJMenuItemStarten().setEnabled( false);
        getJMenuItemAbbrechen().setEnabled( true);
        getJMenuItemSelect().setEnabled( false);
        getJMenuItemOptionen().setEnabled( false);
        getJButtonSelect().setEnabled(false);
        getJTextField().setEnabled( false);
    }
    
    /**
     * Public and static, and used by MyFileChooser to warn in decryption mode. It returns true for
     * names ending in ".XKM." plus three digits, except the start package ".XKM.001".
     */
    public static boolean istFolgePaket( String sFilename)
    {
        // Converting to upper case makes the suffix checks ignore case; for example,
        // "daten.xkm.002" becomes "DATEN.XKM.002".
        sFilename = sFilename.toUpperCase();    // Groß-/Kleinschreibung ignorieren
        // The start package is excluded first, so "DATEN.XKM.001" returns false even though it
        // matches the general pattern.
        if( sFilename.endsWith(".XKM.001") ) // Spezialfall Startpaket
            return( false);
        // Ensures at least eight characters exist, the length of ".XKM.nnn", before the right-hand
        // part is taken.
        if( sFilename.length() < 8 )
            return( false);

        // With Tool.right yielding the last eight characters, "DATEN.XKM.002" gives ".XKM.002",
        // which starts with ".XKM.".
        String sRight = Tool.right(sFilename, 8);
        if( sRight.startsWith(".XKM.") == false )
            return( false);
        sRight = Tool.right(sRight, 3);

        // Each of the three final characters must be a digit; ".XKM.002" passes, while ".XKM.0A2"
        // fails at the second one.
        if( Character.isDigit(sRight.charAt(0)) == false )
            return( false);
        if( Character.isDigit(sRight.charAt(1)) == false )
            return( false);
        if( Character.isDigit(sRight.charAt(2)) == false )
            return( false);
        return( true);
    }
}
