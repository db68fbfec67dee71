/*
 * Renders every page of a PDF file with PDFBox, stacks the page images top to bottom in a
 * scrollable, non-modal dialog owned by the given frame, and shows it; all the work happens in the
 * constructor. If loading or rendering fails, an error box appears and no dialog is created.
 */
package de.pridatix.pdfviewer;

import java.io.File;
import java.io.IOException;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * PDF-Anzeige: alle Seiten untereinander in einem Fenster ueber dem Hauptfenster.
 */
public class Main {

    public Main( String sDatei, JFrame parent) {
        File datei = new File( sDatei);
        JPanel jPanelSeiten = new JPanel();
        jPanelSeiten.setLayout( new BoxLayout( jPanelSeiten, BoxLayout.Y_AXIS));
        // The document is closed when this block ends, but each page is already a finished image
        // by then, so the labels stay usable.
        try( PDDocument dokument = Loader.loadPDF( datei)) {
            PDFRenderer renderer = new PDFRenderer( dokument);
            // Scale 1.2 renders each page at 1.2 times its natural size in pixels.
            for( int i = 0; i < dokument.getNumberOfPages(); i++)
                jPanelSeiten.add( new JLabel( new ImageIcon( renderer.renderImage( i, 1.2f))));
        } catch( IOException e) {
            JOptionPane.showMessageDialog( parent,
                                           "Die Datei '" + sDatei + "' kann nicht angezeigt werden:\n" + e.getMessage(),
                                           "PDF-Anzeige",
                                           JOptionPane.ERROR_MESSAGE);
            // Returning here drops the partly filled panel, so a broken file never opens an empty
            // dialog.
            return;
        }
        JDialog jDialog = new JDialog( parent, datei.getName(), false);
        JScrollPane jScrollPane = new JScrollPane( jPanelSeiten);
        // A step of 16 pixels lets the mouse wheel and arrow keys move through the tall page
        // column at a usable speed.
        jScrollPane.getVerticalScrollBar().setUnitIncrement( 16);
        jDialog.setContentPane( jScrollPane);
        jDialog.setSize( 760, 800);
        jDialog.setLocationRelativeTo( parent);
        jDialog.setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE);
        jDialog.setVisible( true);
    }
}
