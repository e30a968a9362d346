/*
 * Exercises the download parts below the screens directly: the queue of DownloadHandlerClass, the
 * ordering and lookups of DownloadDatabase, and DownloadRequest's resume and failure reports. Each
 * test starts the app first and then uses G.context and G.DIR_PDF. The queue and database tests
 * share item(), which builds an item for a chapter of category 706, and the request test reads the
 * listener's reports through the static last.
 */
package ir.taltadex.fehrestbaha;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import adapter.DatabaseHelper;
import pellaRix.DownloadDatabase;
import pellaRix.DownloadHandlerClass;
import pellaRix.DownloadRequest;
import pellaRix.dbDownloadItem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DownloadRulesTest extends ServerTest {

    /**
     * img carries the item's id, and the tests look an item up by the bare chapter name, for
     * example getItem("koliyat").
     */
    static dbDownloadItem item(String id, String name) {
        dbDownloadItem item = new dbDownloadItem();
        item.img = id;
        item.item_type = "0";
        item.name = "۹۵/ابنیه/عملیات خاکی/" + name;
        item.url = "http://fehrest.example/direct/95/khaki/" + name + ".pdf";
        return item;
    }

    @Test
    public void theQueueMovesItemsThroughWaitingCurrentPausedAndFinished() throws Exception {
        startApp();
        DownloadHandlerClass queue = new DownloadHandlerClass(G.context);
        DownloadDatabase db = new DownloadDatabase(G.context);
        // Adding the same id twice keeps one entry: three adds leave two waiting, and none is
        // current yet.
        queue.addToDownload(item("10532", "koliyat"));
        queue.addToDownload(item("10532", "koliyat"));
        queue.addToDownload(item("10533", "karbord"));
        assertEquals(2, queue.GetWaitingSize());
        assertFalse(queue.DownloadExist());

        // GetNextDownloading takes the head of the waiting list and makes it the current download.
        assertEquals("10532", queue.GetNextDownloading().img);
        assertTrue(queue.DownloadExist());
        // Pausing the current item clears it and stores state "2"; waiting drops to 1 while the
        // total stays 2.
        queue.AddToPaused(queue.GetNowDownloading());
        assertNull(queue.GetNowDownloading());
        assertEquals(1, queue.GetWaitingSize());
        assertEquals(2, queue.GetAllSize());
        assertEquals("2", db.getItem("koliyat").db_type);

        // A paused item added back goes to the end. GetWaiting gives a path, so the regex strips
        // the folder and .pdf to compare the bare names.
        queue.AddToWaiting(db.getItem("koliyat"));
        assertEquals(Arrays.asList("karbord", "koliyat"), Arrays.asList(
                queue.GetWaiting(0).replaceAll(".*/|\\.pdf", ""), queue.GetWaiting(1).replaceAll(".*/|\\.pdf", "")));
        assertEquals("10533", queue.GetNextDownloading().img);
        // FinishDownload stores state "3" for the current item, after which koliyat is the next to
        // run.
        queue.FinishDownload();
        assertEquals("3", db.getItem("karbord").db_type);
        assertEquals(3, new DatabaseHelper(G.context).getDownloadState("706").getCount());
        assertEquals("10532", queue.GetNextDownloading().img);
    }

    @Test
    public void theManagerListOrdersUnfinishedByStateThenFinishedNewestFirst() throws Exception {
        startApp();
        DownloadDatabase db = new DownloadDatabase(G.context);
        // States here are 1, 2 and 4 for unfinished items and 3 for finished ones. The expected
        // order is file1 (1), file0 (2), file3 (4), then the finished ones newest first: file4,
        // then file2.
        String[] types = {"2", "1", "3", "4", "3"};
        for (int i = 0; i < types.length; i++) {
            dbDownloadItem item = item(String.valueOf(10530 + i), "file" + i);
            item.db_type = types[i];
            db.insertDownload(item);
        }
        // Both finished rows are rewritten; the pause of over a second gives file4 a later stamp
        // than file2 even if stamps are kept only to the second.
        db.UpdateRecord("3", db.getItem("file2").DB_ID);
        // Rewriting a row dates it now, so file4 becomes the newest finished one.
        Thread.sleep(1100);
        db.UpdateRecord(db.getItem("file4"), String.valueOf(db.getItem("file4").DB_ID));
        List<String> order = new ArrayList<>();
        for (dbDownloadItem item : db.getAll()) {
            // Each entry is the state followed by the last character of the name, for example "43"
            // for file3 in state 4.
            order.add(item.db_type + item.name.substring(item.name.length() - 1));
        }
        assertEquals(Arrays.asList("11", "20", "43", "34", "32"), order);

        // The search by name finds file3, and deleting by its id 10533 removes it from name
        // lookups.
        assertEquals(1, db.getFindsItemsAll("file3").size());
        assertTrue(db.ItemDelete(10533));
        assertNull(db.getItem("file3"));
        assertNull(db.getItem(""));
    }

    /**
     * The listener's last report as percent, size and total; download() resets it to null so that
     * waitFor sees only the new request's report.
     */
    static int[] last;

    static DownloadRequest download(String name, File target) {
        last = null;
        return new DownloadRequest().downloadPath("http://fehrest.example/direct/95/khaki/" + name)
                .filepath(target.getPath()).listener((percent, size, total) -> last = new int[]{percent, size, total}).download();
    }

    @Test
    public void aDownloadResumesFromItsTmpFileAndFailsOnAMissingFile() throws Exception {
        startApp();
        File target = new File(G.DIR_PDF, "koliyat.pdf");
        target.getParentFile().mkdirs();
        byte[] whole = served("koliyat.pdf");
        // The first 10000 bytes are written as the .tmp file; the download continues from there,
        // and when it ends the .tmp holds the whole file, the total equals its length and the
        // server has seen one request.
        Files.write(new File(target + ".tmp").toPath(), Arrays.copyOf(whole, 10000));
        download("koliyat.pdf", target);
        waitFor(() -> last != null && last[1] == last[2]);
        assertEquals(whole.length, last[2]);
        assertArrayEquals(whole, Files.readAllBytes(new File(target + ".tmp").toPath()));
        assertTrue(server.requests().size() == 1);

        // A file the server lacks is reported as -1 for all three values.
        download("missing.pdf", new File(G.DIR_PDF, "missing.pdf"));
        waitFor(() -> last != null);
        assertArrayEquals(new int[]{-1, -1, -1}, last);

        // A file already in place is reported done without asking the server.
        Files.copy(new File(target + ".tmp").toPath(), target.toPath());
        // With the target already present, the report is 100 for all three values and the request
        // count stays at 2: one from the first download and one from the missing file.
        download("koliyat.pdf", target);
        waitFor(() -> last != null);
        assertArrayEquals(new int[]{100, 100, 100}, last);
        assertEquals(2, server.requests().size());
    }
}
