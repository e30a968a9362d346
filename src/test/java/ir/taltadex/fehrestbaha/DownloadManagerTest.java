/*
 * Tests the download manager screen over the queue of category 706's three PDFs. queueCategory
 * walks from the dashboard to the category list and confirms its download icon. openManager opens
 * the manager from that same dashboard, so queueCategory (or a test that sets dashboard) must run
 * first. runServices then lets DownloadService work until a condition holds, and the rows are read
 * through item(), which idles the looper and lays out the RecyclerView so that a holder exists at
 * the position. Results on disk are checked through downloaded().
 */
package ir.taltadex.fehrestbaha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import adapter.DatabaseHelper;
import com.artifex.mupdfdemo.MuPDFActivity;
import pellaRix.DownloadService;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DownloadManagerTest extends ServerTest {

    /**
     * Set by queueCategory or by the test itself; openManager depends on it and fails if it is
     * still null.
     */
    Activity dashboard;

    /** Queues the three PDFs of category 706 from its download icon; nothing has run yet. */
    void queueCategory() throws Exception {
        dashboard = startApp();
        click(dashboard, R.id.button_1_btn_four_shabakeei_botton_dashboard);
        Activity categories = BrowseTest.open(BrowseTest.open(next(dashboard), 0), 0);
        BrowseTest.row(BrowseTest.list(categories), 0).findViewById(R.id.download_for_package).performClick();
        // After confirm() the three files are only queued: no service runs until a test calls
        // runServices.
        confirm();
    }

    Activity openManager() throws Exception {
        click(dashboard, R.id.download_manager_btn_four_shabakeei_botton_dashboard);
        return next(dashboard);
    }

    /**
     * findViewHolderForAdapterPosition returns a holder only for rows that have been laid out, so
     * the list is measured to 1080 by 4000 first; a row that did not fit would give null here.
     */
    static View item(Activity manager, int position) {
        RecyclerView list = manager.findViewById(R.id.listView1);
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int count(Activity manager) {
        return ((RecyclerView) manager.findViewById(R.id.listView1)).getAdapter().getItemCount();
    }

    /**
     * Reads the row's status text, which the tests compare with string resources such as in_quee,
     * dl_finish or pused.
     */
    static String state(Activity manager, int position) {
        return ((TextView) item(manager, position).findViewById(R.id.dl_percent)).getText().toString();
    }

    /**
     * Reads the label of the row's single action button, which changes with the state: cancel,
     * pause, continue, show or try again.
     */
    static String button(Activity manager, int position) {
        return ((TextView) item(manager, position).findViewById(R.id.dl_stop)).getText().toString();
    }

    /**
     * Idling after the click lets the work the button posts to the main looper finish before the
     * next check.
     */
    static void press(Activity manager, int position) {
        item(manager, position).findViewById(R.id.dl_stop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theListShowsEachState() throws Exception {
        queueCategory();
        // The services run only until moghadameh.pdf exists. At that point row 0 is still queued
        // and row 2 is finished, because the list puts finished rows after unfinished ones.
        runServices(() -> downloaded("moghadameh.pdf").exists());
        Activity manager = openManager();
        assertEquals(3, count(manager));
        assertEquals(manager.getString(R.string.in_quee), state(manager, 0));
        assertEquals(manager.getString(R.string.enseraf), button(manager, 0));
        assertEquals(manager.getString(R.string.dl_finish), state(manager, 2));
        assertEquals(manager.getString(R.string.show), button(manager, 2));

        // The next one runs: its row shows its progress and a pause button.
        runServices(() -> DownloadService.mDownloadHandler.GetNowDownloading() != null);
        ((RecyclerView) manager.findViewById(R.id.listView1)).getAdapter().notifyDataSetChanged();
        // Once the adapter is told to refresh, the running row shows its seek bar and the pause
        // label.
        assertEquals(View.VISIBLE, item(manager, 0).findViewById(R.id.dl_sekbar).getVisibility());
        assertEquals(manager.getString(R.string.puse), button(manager, 0));

        // Removing the finished file turns that row, in a newly opened manager, into
        // file_not_exist with try_again, so the row follows the file on disk and not only the
        // stored state.
        assertTrue(downloaded("moghadameh.pdf").delete());
        Activity again = openManager();
        assertEquals(again.getString(R.string.file_not_exist), state(again, 2));
        assertEquals(again.getString(R.string.try_again), button(again, 2));
    }

    @Test
    public void aQueuedItemIsPausedAndContinued() throws Exception {
        queueCategory();
        Activity manager = openManager();
        // A paused item moves behind the waiting ones.
        press(manager, 0);
        // Pausing queued row 0 moves it to position 2 as paused with a continue button and cuts
        // the waiting count from 3 to 2; pressing it again queues it and restores 3.
        assertEquals(manager.getString(R.string.pused), state(manager, 2));
        assertEquals(manager.getString(R.string.continues), button(manager, 2));
        assertEquals(2, DownloadService.mDownloadHandler.GetWaitingSize());
        press(manager, 2);
        assertEquals(manager.getString(R.string.in_quee), state(manager, 2));
        assertEquals(3, DownloadService.mDownloadHandler.GetWaitingSize());

        // idle() is part of the condition so the loop ends only after the last of the three has
        // finished, not just when its file appears.
        runServices(() -> downloaded("moghadameh.pdf").exists() && downloaded("koliyat.pdf").exists()
                && downloaded("karbord.pdf").exists() && idle());
        Activity after = openManager();
        for (int i = 0; i < 3; i++) {
            assertEquals(after.getString(R.string.dl_finish), state(after, i));
        }
    }

    @Test
    public void showOpensADownloadedFile() throws Exception {
        queueCategory();
        runServices(() -> downloaded("karbord.pdf").exists() && idle());
        Activity manager = openManager();
        // With every item finished, row 0's button is show: it starts MuPDFActivity with the path
        // of a file that exists.
        press(manager, 0);
        Activity viewer = next(manager);
        assertTrue(viewer instanceof MuPDFActivity);
        assertTrue(new File(viewer.getIntent().getStringExtra("asset_pdf")).isFile());
    }

    @Test
    public void aFailedItemIsTriedAgain() throws Exception {
        // The chapter's file is moved out of the served folder so that its download fails; it is
        // moved back before the retry.
        File served = new File(serverRoot.getRoot(), HOST_FOLDER + "koliyat.pdf");
        File away = new File(serverRoot.getRoot(), "koliyat.pdf");
        assertTrue(served.renameTo(away));
        dashboard = startApp();
        Activity chapters = BrowseTest.chaptersOf95(dashboard);
        // Row 2 of the chapters screen is the koliyat chapter, so only that one file is queued.
        BrowseTest.row(BrowseTest.list(chapters), 2).findViewById(R.id.fehrest_list_text).performClick();
        confirm();
        // The loop ends when the dl_error toast appears, which is when the failure has been
        // handled.
        runServices(() -> chapters.getString(R.string.dl_error).equals(ShadowToast.getTextOfLatestToast()));

        Activity manager = openManager();
        // The failed item shows no_downloading and offers try_again; pressing it puts the item
        // back in the queue.
        assertEquals(manager.getString(R.string.no_downloading), state(manager, 0));
        assertEquals(manager.getString(R.string.try_again), button(manager, 0));
        assertTrue(away.renameTo(served));
        press(manager, 0);
        assertEquals(manager.getString(R.string.in_quee), state(manager, 0));
        runServices(() -> downloaded("koliyat.pdf").exists() && idle());
        // The retried file has the same length as the served one, so the retry did not append to a
        // partial copy.
        assertEquals(new File(served.getPath()).length(), downloaded("koliyat.pdf").length());
    }

    @Test
    public void searchByNameButNotWhileADownloadRuns() throws Exception {
        queueCategory();
        Activity manager = openManager();
        // Search shows the search bar; typing the chapter name narrows the list to one row, and
        // close restores all three.
        click(manager, R.id.search);
        assertEquals(View.VISIBLE, manager.findViewById(R.id.serch_root).getVisibility());
        ((EditText) manager.findViewById(R.id.serch_edittext)).setText("کلیات");
        assertEquals(1, count(manager));
        assertTrue(((TextView) item(manager, 0).findViewById(R.id.item_title)).getText().toString().endsWith("کلیات"));
        click(manager, R.id.close);
        assertEquals(3, count(manager));

        // Once an item is downloading, the search button is refused with the unable_download_state
        // toast.
        runServices(() -> DownloadService.mDownloadHandler.GetNowDownloading() != null);
        click(manager, R.id.search);
        assertEquals(manager.getString(R.string.unable_download_state), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectedItemsAreDeletedWithTheirFiles() throws Exception {
        queueCategory();
        runServices(() -> downloaded("karbord.pdf").exists() && idle());
        Activity manager = openManager();
        // A choice left when edit mode was closed is not deleted later.
        click(manager, R.id.delete);
        // Row 1 is ticked and edit mode is closed, then reopened; only row 0 is ticked afterwards
        // and the counter reads 1 item.
        item(manager, 1).findViewById(R.id.checkbox_for_edit).performClick();
        click(manager, R.id.items_delete_close);
        click(manager, R.id.delete);
        assertEquals(View.VISIBLE, manager.findViewById(R.id.edit_root).getVisibility());
        item(manager, 0).findViewById(R.id.checkbox_for_edit).performClick();
        assertEquals("1 " + manager.getString(R.string.item),
                ((TextView) manager.findViewById(R.id.number_editing)).getText().toString());
        // Deleting the selection removes the row and its file, leaving two rows and two files, and
        // getDownloadState for 706 then returns one row.
        click(manager, R.id.items_delete);
        confirm();
        assertEquals(2, count(manager));
        assertEquals(2, new File(G.DIR_PDF).list().length);
        assertEquals(1, new DatabaseHelper(manager).getDownloadState("706").getCount());

        manager = openManager();
        click(manager, R.id.delete);
        // Select-all ticks every row, so deleting empties both the list and G.DIR_PDF, and
        // getDownloadState for 706 returns three rows.
        manager.<android.widget.CheckBox>findViewById(R.id.checkbox_for_edit_all).setChecked(true);
        click(manager, R.id.items_delete);
        confirm();
        assertEquals(0, count(manager));
        assertEquals(0, new File(G.DIR_PDF).list().length);
        assertEquals(3, new DatabaseHelper(manager).getDownloadState("706").getCount());
    }
}
