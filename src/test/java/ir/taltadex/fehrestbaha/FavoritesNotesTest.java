/*
 * Drives the app through Robolectric to check that a chapter marked as a favorite and given a note
 * appears in the favorites list and in the notes list, and that tapping the listed item opens its
 * price table. markFirstChapter does the marking from the table screen and hands back the
 * dashboard. assertListsTheChapterAndOpensItsTable then presses one dashboard button, expects a
 * list of exactly one row, clicks that row and returns the row's text, so each test checks its own
 * wording.
 */
package ir.taltadex.fehrestbaha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import dashboards.MaterialDashboard;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FavoritesNotesTest extends AppTest {

    /** Marks the first chapter of year 95 as a favorite, with a note, and goes back to the dashboard. */
    Activity markFirstChapter() throws Exception {
        Activity dashboard = startApp();
        Activity table = BrowseTest.open(BrowseTest.chaptersOf95(dashboard), 0);
        click(table, R.id.favorite_btn);
        click(table, R.id.note_btn);
        // The note dialog is reached only as the latest shown dialog, so it is fetched right after
        // the click that opens it.
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.note_edt)).setText("بها را بپرس");
        note.findViewById(R.id.save_btn).performClick();
        // The dashboard is returned rather than the table screen because the favorites and notes
        // buttons are clicked on the dashboard.
        return dashboard;
    }

    static void assertShowsTheTable(Activity screen) {
        assertTrue(screen instanceof MaterialDashboard);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.show_table).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.message_select_year).getVisibility());
        // Six rows is the size of the first chapter's table, the same count MaterialDashboardTest
        // expects for this chapter.
        assertEquals(6, ((ListView) screen.findViewById(R.id.list_show_table_material)).getAdapter().getCount());
    }

    /** Marks the chapter, opens the list behind the dashboard button: its one item's text. */
    String assertListsTheChapterAndOpensItsTable(int button) throws Exception {
        Activity dashboard = markFirstChapter();
        click(dashboard, button);
        Activity lists = next(dashboard);
        ListView list = lists.findViewById(R.id.list_show_list_show_lists_simple);
        assertEquals(1, list.getAdapter().getCount());
        // The text is read before the click, because the click moves on to the table screen.
        String text = ((TextView) row(list, 0).findViewById(R.id.item_others)).getText().toString();
        list.performItemClick(row(list, 0), 0, 0);
        assertShowsTheTable(next(lists));
        return text;
    }

    @Test
    public void aFavoriteIsListedAndOpensItsTable() throws Exception {
        assertEquals("۹۵/ابنیه/عملیات خاکی/گودبرداری",
                assertListsTheChapterAndOpensItsTable(R.id.button_3_btn_four_shabakeei_botton_dashboard));
    }

    @Test
    public void aNoteIsListedAndOpensItsTable() throws Exception {
        // The notes row begins with the saved note text, so only its start is compared.
        assertTrue(assertListsTheChapterAndOpensItsTable(R.id.button_4_btn_four_shabakeei_botton_dashboard)
                .startsWith("بها را بپرس"));
    }
}
