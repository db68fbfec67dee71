/*
 * Builds a modal, fixed-size info dialog showing a product line, the running Java version and the
 * version of the registered BC security provider, with an OK button that disposes it. All parts
 * are placed with absolute bounds on null layouts, and the dialog is centred on the screen rather
 * than on its parent.
 */
package de.pridatix.xkm.gui;

import de.pridatix.xkm.utils.Tool;

import java.awt.Font;
import java.security.Security;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Info-Dialog: Name, Java- und BouncyCastle-Version.
 */
public class XKMGUIAbout extends JDialog {

    public XKMGUIAbout( JFrame parent) {
        super( parent, "Info", true);
        JPanel jPanelInfo = new JPanel();
        jPanelInfo.setLayout( null);
        jPanelInfo.setBounds( 12, 12, 290, 110);
        jPanelInfo.setBorder( new TitledBorder( new EtchedBorder(), "Info", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font( "Dialog", Font.BOLD, 11)));
        jPanelInfo.add( label( "KBV-Kryptomodul XKM 1.29", Font.BOLD, 25));
        jPanelInfo.add( label( "Java-Version: " + System.getProperty( "java.version"), Font.PLAIN, 52));
        // Security.getProvider returns null when no provider named BC is registered, so the
        // BouncyCastle provider must be added before this dialog is built, as
        // Crypto.initBouncyCastle does.
        jPanelInfo.add( label( "BouncyCastle-Version: " + Security.getProvider( "BC").getVersionStr(), Font.PLAIN, 76));

        JButton jButtonOK = new JButton( "OK");
        jButtonOK.setBounds( 118, 134, 78, 26);
        jButtonOK.addActionListener( new java.awt.event.ActionListener() {
            public void actionPerformed( java.awt.event.ActionEvent e) {
                dispose();
            }
        });

        JPanel jContentPane = new JPanel();
        jContentPane.setLayout( null);
        jContentPane.add( jPanelInfo, null);
        jContentPane.add( jButtonOK, null);
        setContentPane( jContentPane);
        setSize( 320, 205);
        setResizable( false);
        // Centring reads the current size, so it must come after setSize.
        Tool.centerFrame( this);
    }

    /**
     * Each label sits at x 15 and the given y, 260 wide and 16 high, which fits inside the
     * 290-wide info panel.
     */
    private JLabel label( String sText, int nStil, int nY) {
        JLabel jLabel = new JLabel( sText);
        jLabel.setFont( new Font( "Dialog", nStil, 12));
        jLabel.setBounds( 15, nY, 260, 16);
        return jLabel;
    }
}
