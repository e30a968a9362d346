/*
 * Drives the price-list browser from the dashboard's first button down through its levels (years,
 * classes, categories, chapters) and checks each level's rows and titles, what a table chapter and
 * a PDF chapter open, the category download dialog, and the length rule of the level search. The
 * helpers list, text and open build a row of the current level's list and act on it. A tap only
 * records the start of the next screen, and next() then creates that activity, so each step
 * depends on the previous screen's tap having requested one.
 */
package ir.taltadex.fehrestbaha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BrowseTest extends AppTest {

    /**
     * Every level screen uses the same list id, so this one lookup finds the rows on years,
     * classes, categories and chapters alike.
     */
    static ListView list(Activity screen) {
        return screen.findViewById(R.id.list_show_list_show_lists_simple);
    }

    /**
     * row() measures and lays out the list first and then asks the adapter for a fresh view at the
     * position, so the text comes from a newly built row, not one already on screen.
     */
    static String text(Activity screen, int position) {
        return ((TextView) row(list(screen), position).findViewById(R.id.fehrest_list_text)).getText().toString();
    }

    /** Taps the row's text, as a user picks an item of a level. */
    static <T extends Activity> T open(Activity screen, int position) throws Exception {
        // The click goes to the row's text view, which is what starts the next level; after it,
        // next() turns the recorded intent into the new screen.
        row(list(screen), position).findViewById(R.id.fehrest_list_text).performClick();
        return next(screen);
    }

    /** The price list of year 95, class 146, category 706: its chapters. */
    static Activity chaptersOf95(Activity dashboard) throws Exception {
        // Takes row 0 at three levels in a row (years, classes, categories), ending on a chapters
        // screen whose four rows the later tests use by position.
        click(dashboard, R.id.button_1_btn_four_shabakeei_botton_dashboard);
        Activity years = next(dashboard);
        return open(open(open(years, 0), 0), 0);
    }

    @Test
    public void yearsClassesCategoriesChaptersThenATable() throws Exception {
        // startApp waits until the first launch has finished extracting data, so the lists below
        // have their rows.
        Activity dashboard = startApp();
        click(dashboard, R.id.button_1_btn_four_shabakeei_botton_dashboard);
        Activity years = next(dashboard);
        assertEquals(2, list(years).getAdapter().getCount());
        assertEquals("فهرست بهای ۹۵", text(years, 0));
        assertEquals("فهرست بهای ۹۶", text(years, 1));

        Activity classes = open(years, 0);
        assertEquals(2, list(classes).getAdapter().getCount());
        assertEquals("ابنیه", text(classes, 0));
        Activity categories = open(classes, 0);
        assertEquals(2, list(categories).getAdapter().getCount());
        // The categories screen's title joins the chosen class with the chosen year.
        assertEquals("ابنیه ۹۵", ((TextView) categories.findViewById(R.id.page_title_show_list_show_lists_simple)).getText().toString());
        Activity chapters = open(categories, 0);
        assertEquals(4, list(chapters).getAdapter().getCount());

        // Chapter 0 is a table chapter: it opens ShowTextActivity, titled with the whole path
        // year/class/category/chapter, whose list holds six rows.
        Activity table = open(chapters, 0);
        assertTrue(table instanceof ShowTextActivity);
        assertEquals("۹۵/ابنیه/عملیات خاکی/گودبرداری",
                ((TextView) table.findViewById(R.id.page_title_show_text_show_text_simple)).getText().toString());
        assertEquals(6, ((ListView) table.findViewById(R.id.list_show_text_show_text_simple)).getAdapter().getCount());
    }

    @Test
    public void aPdfChapterOpensTheViewerWhenDownloadedAndOffersTheDownloadWhenNot() throws Exception {
        Activity chapters = chaptersOf95(startApp());

        // Rows 2 and 3 are PDF chapters; with no file on disk the tap starts no screen and shows a
        // dialog naming the chapter instead.
        row(list(chapters), 2).findViewById(R.id.fehrest_list_text).performClick();
        assertNull(shadowOf(chapters).getNextStartedActivity());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text);
        assertTrue(message.getText().toString().contains("کلیات"));
        // A number of three characters marks a PDF chapter too.
        row(list(chapters), 3).findViewById(R.id.fehrest_list_text).performClick();
        message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text);
        assertTrue(message.getText().toString().contains("دستورالعمل کاربرد"));

        // The viewer receives exactly this path as asset_pdf, so an empty file at
        // G.DIR_PDF/95_khaki_koliyat.pdf is enough for row 2 to open MuPDFActivity rather than the
        // dialog.
        File pdf = new File(G.DIR_PDF + "/95_khaki_koliyat.pdf");
        pdf.getParentFile().mkdirs();
        new FileOutputStream(pdf).close();
        Activity viewer = open(chapters, 2);
        assertTrue(viewer instanceof MuPDFActivity);
        assertEquals(pdf.getPath(), viewer.getIntent().getStringExtra("asset_pdf"));
    }

    @Test
    public void theDownloadIconOfACategoryOffersAllItsChapters() throws Exception {
        Activity dashboard = startApp();
        click(dashboard, R.id.button_1_btn_four_shabakeei_botton_dashboard);
        Activity categories = open(open(next(dashboard), 0), 0);
        // The download icon on a category row opens a dialog whose text names the category and
        // gives its chapter count, 4.
        row(list(categories), 0).findViewById(R.id.download_for_package).performClick();
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text)).getText().toString();
        assertTrue(message, message.contains("عملیات خاکی") && message.contains(" 4 "));
    }

    @Test
    public void searchFromALevelNeedsTwoCharacters() throws Exception {
        Activity dashboard = startApp();
        click(dashboard, R.id.button_1_btn_four_shabakeei_botton_dashboard);
        Activity classes = open(next(dashboard), 0);
        EditText field = classes.findViewById(R.id.search_edt_list_show_lists_simple);

        // The search button is clicked twice with the field empty; only the toast after the second
        // click is checked.
        click(classes, R.id.search_show_list_btn_show_lists_simple);
        click(classes, R.id.search_show_list_btn_show_lists_simple);
        assertEquals(classes.getString(R.string.enter_word_for_search), ShadowToast.getTextOfLatestToast());
        // A single character shows the minimum-length toast and starts no screen.
        field.setText("گ");
        click(classes, R.id.search_show_list_btn_show_lists_simple);
        assertEquals(classes.getString(R.string.enter_word_with_min_two_character), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(classes).getNextStartedActivity());

        field.setText("گودبرداری");
        click(classes, R.id.search_show_list_btn_show_lists_simple);
        // With two or more characters the search starts SearchActivity, passing the level's id (18
        // on this classes screen) and the typed text as extras.
        Intent search = shadowOf(classes).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(18, search.getIntExtra("id", 0));
        assertEquals("گودبرداری", search.getStringExtra("search_text"));
    }
}
