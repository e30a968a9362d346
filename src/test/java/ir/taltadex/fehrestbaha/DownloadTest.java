/*
 * Follows downloads started from the screens: a PDF chapter, a table's intro PDF, a whole
 * category, and the failures when offline, when the file is gone from the server and when the
 * server is stopped. Each test taps, calls confirm(), then lets runServices drive DownloadService
 * until the file exists and idle() holds, or until the dl_error toast shows. Results are checked
 * against served() bytes, the state DownloadDatabase stores and
 * DatabaseHelper.getDownloadState("706").
 */
package ir.taltadex.fehrestbaha;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import adapter.DatabaseHelper;
import com.artifex.mupdfdemo.MuPDFActivity;
import pellaRix.DownloadDatabase;
import pellaRix.DownloadService;
import pellaRix.dbDownloadItem;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DownloadTest extends ServerTest {

    @Test
    public void aPdfChapterIsDownloadedThenOpened() throws Exception {
        Activity chapters = BrowseTest.chaptersOf95(startApp());
        BrowseTest.row(BrowseTest.list(chapters), 2).findViewById(R.id.fehrest_list_text).performClick();
        confirm();
        runServices(() -> downloaded("koliyat.pdf").exists() && idle());

        // A finished download matches the served bytes byte for byte, leaves no .tmp behind, shows
        // a toast naming the chapter and is stored with state "3".
        assertArrayEquals(served("koliyat.pdf"), Files.readAllBytes(downloaded("koliyat.pdf").toPath()));
        assertTrue(!new File(downloaded("koliyat.pdf") + ".tmp").exists());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("کلیات"));
        assertEquals(3, new DatabaseHelper(chapters).getDownloadState("706").getCount());
        assertEquals("3", new DownloadDatabase(chapters).getAll().get(0).db_type);

        // After the download, the same row opens the viewer on the downloaded path instead of the
        // dialog.
        Activity viewer = BrowseTest.open(chapters, 2);
        assertTrue(viewer instanceof MuPDFActivity);
        assertEquals(downloaded("koliyat.pdf").getPath(), viewer.getIntent().getStringExtra("asset_pdf"));
    }

    @Test
    public void aChaptersIntroPdfIsDownloaded() throws Exception {
        Activity table = BrowseTest.open(BrowseTest.chaptersOf95(startApp()), 0);
        // The table screen's intro button asks to download the intro PDF; once the file is there,
        // the same button opens MuPDFActivity.
        click(table, R.id.show_pdf_show_text_btn_show_text_simple);
        confirm();
        runServices(() -> downloaded("moghadameh.pdf").exists() && idle());
        assertArrayEquals(served("moghadameh.pdf"), Files.readAllBytes(downloaded("moghadameh.pdf").toPath()));

        click(table, R.id.show_pdf_show_text_btn_show_text_simple);
        assertEquals(MuPDFActivity.class, next(table).getClass());
    }

    @Test
    public void aWholeCategoryIsQueuedFromItsDownloadIcon() throws Exception {
        Activity dashboard = startApp();
        click(dashboard, R.id.button_1_btn_four_shabakeei_botton_dashboard);
        Activity categories = BrowseTest.open(BrowseTest.open(next(dashboard), 0), 0);
        BrowseTest.row(BrowseTest.list(categories), 0).findViewById(R.id.download_for_package).performClick();
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text)).getText().toString();
        // The dialog reports 4 chapters and 0 downloaded; confirming queues three files.
        assertTrue(message, message.contains(" 4 ") && message.contains("\n0 "));
        confirm();
        assertEquals(3, DownloadService.mDownloadHandler.GetWaitingSize());
        runServices(() -> downloaded("karbord.pdf").exists() && idle());
        for (String name : new String[]{"koliyat.pdf", "karbord.pdf", "moghadameh.pdf"}) {
            assertArrayEquals(name, served(name), Files.readAllBytes(downloaded(name).toPath()));
        }
        // After all three files arrive, getDownloadState for 706 returns no rows.
        assertEquals(0, new DatabaseHelper(categories).getDownloadState("706").getCount());

        // The dialog now counts the three files as downloaded.
        BrowseTest.row(BrowseTest.list(categories), 0).findViewById(R.id.download_for_package).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) again.findViewById(R.id.dialog_text)).getText().toString().contains("\n3 "));
    }

    @Test
    public void offlineNothingIsQueued() throws Exception {
        Activity chapters = BrowseTest.chaptersOf95(startApp());
        ConnectivityManager cm = (ConnectivityManager) chapters.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, confirming shows the not_connection dialog, records no service start and stores
        // nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        BrowseTest.row(BrowseTest.list(chapters), 2).findViewById(R.id.fehrest_list_text).performClick();
        confirm();
        assertEquals(chapters.getString(R.string.not_connection),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.update_description)).getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(0, new DownloadDatabase(chapters).getAll().size());
    }

    @Test
    public void aFileMissingOnTheServerFailsAndIsMarked() throws Exception {
        // With the file deleted from the served folder, the request fails: the error toast shows,
        // the item is stored with state "4", the queue goes idle and no file is left.
        new File(serverRoot.getRoot(), HOST_FOLDER + "koliyat.pdf").delete();
        Activity chapters = BrowseTest.chaptersOf95(startApp());
        BrowseTest.row(BrowseTest.list(chapters), 2).findViewById(R.id.fehrest_list_text).performClick();
        confirm();
        runServices(() -> chapters.getString(R.string.dl_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(chapters.getString(R.string.dl_error), ShadowToast.getTextOfLatestToast());
        dbDownloadItem item = new DownloadDatabase(chapters).getAll().get(0);
        assertEquals("4", item.db_type);
        assertTrue(idle());
        assertTrue(!downloaded("koliyat.pdf").exists());
    }

    @Test
    public void aDownloadWhoseServerCannotBeReachedFailsAndIsMarked() throws Exception {
        // A stopped server ends the same way as a missing file: the item is stored with state "4".
        server.stop();
        Activity chapters = BrowseTest.chaptersOf95(startApp());
        BrowseTest.row(BrowseTest.list(chapters), 2).findViewById(R.id.fehrest_list_text).performClick();
        confirm();
        runServices(() -> chapters.getString(R.string.dl_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("4", new DownloadDatabase(chapters).getAll().get(0).db_type);
    }
}
