/*
 * Checks that Protokoll.create writes a report only once a format is set in the Schalter. With no
 * format nothing is written, TXT writes plain text to exactly the given path, and PDF writes to
 * that path with ".pdf" appended, read back with PDFBox. Both reports must contain the return code
 * and the stored exception text.
 */
package de.pridatix.xkm.protokoll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.pridatix.xkm.Schalter;
import de.pridatix.xkm.arbeitsmodus.Arbeitsmodi;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProtokollTest {
    @Rule
    public TemporaryFolder ordner = new TemporaryFolder();

    @Test
    public void protokollNachFormat() throws Exception {
        Schalter schalter = new Schalter();
        Arbeitsmodi arbeitsmodi = new Arbeitsmodi( schalter);
        schalter.setArbeitsmodi( arbeitsmodi);
        schalter.setProtokollDatei( new File( ordner.getRoot(), "bericht").getPath());
        Protokoll protokoll = new Protokoll( schalter, arbeitsmodi);
        // The text contains "ü", so the checks below also show that the TXT report is written in a
        // form that reads back correctly as UTF-8.
        protokoll.setException( "Schlüsseldatei ungültig");

        protokoll.create( 1, "Lauf");   // ohne Format
        // The temporary folder must still be empty, so no report file of any kind was created.
        assertEquals( 0, ordner.getRoot().list().length);

        schalter.setProtokollFormat( "TXT");
        protokoll.create( 1, "Lauf");
        // The TXT report has no extension added; it is read as UTF-8 so the umlaut in the message
        // compares equal.
        String sText = new String( Files.readAllBytes( new File( ordner.getRoot(), "bericht").toPath()), StandardCharsets.UTF_8);
        assertTrue( sText.contains( "Returncode: 1"));
        assertTrue( sText.contains( "Schlüsseldatei ungültig"));

        schalter.setProtokollFormat( "PDF");
        protokoll.create( 1, "Lauf");
        // The PDF goes to the same base name plus ".pdf"; try-with-resources closes the loaded
        // document after its text is extracted.
        try( PDDocument dokument = Loader.loadPDF( new File( ordner.getRoot(), "bericht.pdf"))) {
            sText = new PDFTextStripper().getText( dokument);
        }
        assertTrue( sText.contains( "Returncode: 1"));
        // The extracted text is passed as the assertion message, so a failure shows what the PDF
        // actually held.
        assertTrue( sText, sText.contains( "Schlüsseldatei ungültig"));
    }
}
