/*
 * Drives the report command from the drawer and checks its three outcomes. After an analysis, a
 * PDF is written into the project folder and a view intent is started through the app's provider.
 * Before any analysis the command is refused with a toast and no file appears. If a directory sits
 * where the file should go, a failure toast appears and nothing is started. The tests that export
 * poll with short sleeps and idle calls because the result arrives later. report() gives the one
 * path that every test checks.
 */
package np.com.softwel.swtruss2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import app.beam.load.ProjectStorage;
import app.beam.load.RollerSupport;
import java.io.File;
import java.nio.file.Files;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportTest extends UiTestBase {

    /**
     * The project folder string is joined to the structure name with no separator added. A
     * structure named T1 therefore maps to the folder followed by "T1_Report.pdf".
     */
    private File report() {
        return new File(ProjectStorage.INSTANCE.getProjectFolder() + model().getStructureName() + "_Report.pdf");
    }

    @Test
    public void reportAfterAnalysisWritesAPdfWithTheTables() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        handTruss("0", new RollerSupport(1, 90));
        menu(R.id.action_analyze);
        drawer(R.id.nav_report);
        Intent view = null;
        // The loop waits at most 600 × 100 ms, about a minute, and stops at the first started
        // activity. If none starts, view stays null and the next line throws.
        for (int i = 0; i < 600 && view == null; i++) {
            Thread.sleep(100);
            idle();
            view = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The data URI carries the app's provider authority, so the viewer is handed a content URI
        // rather than a bare file path.
        assertEquals("np.com.softwel.swtruss2d.provider", view.getData().getAuthority());
        byte[] bytes = Files.readAllBytes(report().toPath());
        // ISO-8859-1 maps each byte to one character, so the first four bytes can be compared with
        // the PDF header text.
        assertEquals("%PDF", new String(bytes, 0, 4, "ISO-8859-1"));
        // Try-with-resources closes the parsed document even when an assertion fails.
        try (PDDocument pdf = PDDocument.load(bytes)) {
            String text = new PDFTextStripper().getText(pdf);
            // node 1 at x = 4 m, member 1 carrying -12.5 kN, the pin's 7.5 kN reaction
            assertTrue(text, text.contains("4.000"));
            assertTrue(text, text.contains("12.500"));
            assertTrue(text, text.contains("7.500"));
        }
    }

    @Test
    public void reportBeforeAnalysisIsRefused() {
        drawer(R.id.nav_report);
        assertEquals(activity.getString(R.string.structure_not_analyzed), ShadowToast.getTextOfLatestToast());
        // The refusal happens before anything is written.
        assertFalse(report().exists());
    }

    @Test
    public void reportThatCannotBeWrittenIsNotShownAsExported() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        handTruss("0", new RollerSupport(1, 90));
        menu(R.id.action_analyze);
        // a folder where the report file should go makes the write fail
        assertTrue(report().mkdirs());
        drawer(R.id.nav_report);
        // String.valueOf turns a missing toast into "null", so startsWith never meets null. The
        // loop ends at the first toast beginning with "Report", whether it signals success or
        // failure.
        for (int i = 0; i < 600 && !String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Report"); i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals("Report Export Failed!", ShadowToast.getTextOfLatestToast());
        // A failed export must not open a viewer.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
