/*
 * Writes a short report of one run, with a fixed header line, date, mode, source, return code,
 * text and optionally the stored error, to the log file as UTF-8 text or as a one-page PDF. The
 * format is read from Schalter on each call to create, and a null format skips writing entirely.
 * setException must be called before create for the error line to appear. Write failures are
 * printed to standard error instead of being thrown.
 */
package de.pridatix.xkm.protokoll;

import de.pridatix.xkm.Schalter;
import de.pridatix.xkm.arbeitsmodus.Arbeitsmodi;
import de.pridatix.xkm.utils.Tool;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

/**
 * Protokoll eines Laufs, als TXT oder PDF, je nach Protokollformat der Schalter.
 */
public class Protokoll {
    private final Schalter    m_Schalter;
    private final Arbeitsmodi m_Arbeitsmodi;
    /**
     * Once set, it stays set; nothing in this class clears it.
     */
    private String            m_sException = null;

    public Protokoll( Schalter schalter, Arbeitsmodi arbeitsmodi) {
        m_Schalter = schalter;
        m_Arbeitsmodi = arbeitsmodi;
    }

    public void setException( String sException) {
        m_sException = sException;
    }

    // Protokoll schreiben; ohne Protokollformat nichts
    public void create( int nRetCode, String sText) {
        String sFormat = m_Schalter.getProtokollFormat();
        if( sFormat == null)
            return;
        List<String> zeilen = new ArrayList<String>();
        zeilen.add( "KBV-Kryptomodul XKM 1.29");
        // Time of writing in day.month.year form with a 24-hour clock.
        zeilen.add( "Datum: " + new SimpleDateFormat( "dd.MM.yyyy HH:mm:ss").format( new Date()));
        zeilen.add( "Modus: " + m_Arbeitsmodi.getModusName());
        zeilen.add( "Quelle: " + m_Schalter.getQuelle());
        zeilen.add( "Returncode: " + nRetCode);
        zeilen.add( "Text: " + sText);
        if( m_sException != null)
            zeilen.add( "Fehler: " + m_sException);
        try {
            // Any format other than PDF, compared ignoring case, is written as text.
            if( sFormat.equalsIgnoreCase( "PDF"))
                schreibePdf( zeilen);
            else
                Files.write( Paths.get( m_Schalter.getProtokollDatei()), zeilen, StandardCharsets.UTF_8);
        } catch( Exception e) {
            // Catching Exception keeps a failed log from changing the run's result.
            System.err.println( "Protokoll konnte nicht geschrieben werden: " + e.getMessage());
        }
    }

    // Eine Seite, Helvetica; der Name endet auf .pdf, wie XKM-Bericht ihn sucht
    private void schreibePdf( List<String> zeilen) throws Exception {
        String sDatei = m_Schalter.getProtokollDatei();
        // XKM-Protokoll becomes XKM-Protokoll.pdf, while the text format uses the name exactly as
        // given.
        if( !Tool.endsWithIgnoreCase( sDatei, ".pdf"))
            sDatei = sDatei + ".pdf";
        try( PDDocument dokument = new PDDocument()) {
            PDPage seite = new PDPage( PDRectangle.A4);
            dokument.addPage( seite);
            try( PDPageContentStream inhalt = new PDPageContentStream( dokument, seite)) {
                inhalt.beginText();
                // Characters the standard Helvetica cannot encode make showText throw, and create
                // then reports that on standard error.
                inhalt.setFont( new PDType1Font( Standard14Fonts.FontName.HELVETICA), 11);
                inhalt.setLeading( 16);
                // Text starts 50 points from the left and 780 from the bottom of the
                // 842-point-high A4 page; with 16-point leading the lines run downward, with no
                // wrapping and no second page.
                inhalt.newLineAtOffset( 50, 780);
                for( String sZeile : zeilen) {
                    inhalt.showText( sZeile);
                    inhalt.newLine();
                }
                inhalt.endText();
            }
            // An existing file of this name is overwritten.
            dokument.save( new File( sDatei));
        }
    }
}
