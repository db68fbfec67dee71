package de.pridatix.xkm.utils;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Kleine Hilfen fuer Oberflaeche und Zeichenketten.
 */
public class Tool {

    // Look and Feel des Systems setzen und auf das Fenster anwenden
    public static void setLookAndFeel( JFrame frame) {
        try {
            UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName());
            SwingUtilities.updateComponentTreeUI( frame);
        } catch( Exception e) {
            // dann bleibt das Standard-Look-and-Feel
        }
    }

    // Fenster auf dem Bildschirm zentrieren
    public static void centerFrame( Window fenster) {
        Dimension bildschirm = Toolkit.getDefaultToolkit().getScreenSize();
        fenster.setLocation( ( bildschirm.width - fenster.getWidth()) / 2, ( bildschirm.height - fenster.getHeight()) / 2);
    }

    public static boolean endsWithIgnoreCase( String s, String sEndung) {
        return s.regionMatches( true, s.length() - sEndung.length(), sEndung, 0, sEndung.length());
    }

    // Die letzten n Zeichen
    public static String right( String s, int n) {
        return s.substring( Math.max( 0, s.length() - n));
    }
}
