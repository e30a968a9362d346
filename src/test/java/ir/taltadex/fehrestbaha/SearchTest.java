/*
 * Tests the search screens: searching everything from the dashboard, the highlight of the term in
 * each result, opening a result into a one-row table, finding Persian text from Arabic letters,
 * and a search started from a category level of the 96 data. searchFor keeps the search activity
 * in the search field, so a test can read its strings and open its results afterwards.
 */
package ir.taltadex.fehrestbaha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTest {

    Activity search;

    /** Opens the search screen from the dashboard and searches everything for the text. */
    ListView searchFor(String text) throws Exception {
        Activity dashboard = startApp();
        // The dashboard's second button opens the search screen.
        click(dashboard, R.id.button_2_btn_four_shabakeei_botton_dashboard);
        search = next(dashboard);
        ListView results = search.findViewById(R.id.result_searches_list_search_simple);
        ((EditText) search.findViewById(R.id.search_all_edt_search_simple)).setText(text);
        click(search, R.id.search_all_btn_search_simple);
        // Results are checked only once the adapter has rows.
        waitFor(() -> results.getAdapter().getCount() > 0);
        return results;
    }

    @Test
    public void searchEverythingHighlightsAndOpensAResult() throws Exception {
        ListView results = searchFor("زمین");
        assertEquals(3, results.getAdapter().getCount());
        // The toast gives the result count followed by the search_finded_count_files string.
        assertEquals("3 " + search.getString(R.string.search_finded_count_files), ShadowToast.getTextOfLatestToast());

        TextView first = row(results, 0).findViewById(R.id.item_search);
        Spanned text = (Spanned) first.getText();
        // The first background span must cover exactly the searched word.
        BackgroundColorSpan mark = text.getSpans(0, text.length(), BackgroundColorSpan.class)[0];
        assertEquals("زمین", text.subSequence(text.getSpanStart(mark), text.getSpanEnd(mark)).toString());
        // Each result ends with its path: year, section, chapter and title.
        assertTrue(text.toString().endsWith("۹۵ / ابنیه / عملیات خاکی / گودبرداری"));

        // Opening result 1 starts a ShowTextActivity holding only that row, priced 2,375,500 as in
        // row 2 of the first 95 chapter.
        results.performItemClick(row(results, 1), 1, 0);
        Activity table = next(search);
        assertTrue(table instanceof ShowTextActivity);
        ListView rows = table.findViewById(R.id.list_show_text_show_text_simple);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("2,375,500", ((TextView) row(rows, 0).findViewById(R.id.unit_price_item_four)).getText().toString());
    }

    @Test
    public void arabicLettersFindPersianText() throws Exception {
        // "Arabic" yeh, as some keyboards type it.
        assertEquals(1, searchFor("\u0644\u0648\u0644\u0647 \u0641\u0648\u0644\u0627\u062f\u064a").getAdapter().getCount());
    }

    @Test
    public void aSearchFromALevelOfYear96FindsItsRows() throws Exception {
        Activity dashboard = startApp();
        click(dashboard, R.id.button_1_btn_four_shabakeei_botton_dashboard);
        // Dashboard's first button, then the level's item at position 1, then its item at position
        // 0.
        Activity categories = BrowseTest.open(BrowseTest.open(next(dashboard), 1), 0);
        // As in the table search, the button is clicked before and after the text is typed.
        click(categories, R.id.search_show_list_btn_show_lists_simple);
        ((EditText) categories.findViewById(R.id.search_edt_list_show_lists_simple)).setText("گود");
        click(categories, R.id.search_show_list_btn_show_lists_simple);
        search = next(categories);
        ListView results = search.findViewById(R.id.result_searches_list_search_simple);
        // The check also tests the adapter for null, because here the list's adapter may not be
        // set yet when the wait begins.
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() > 0);
        assertEquals(1, results.getAdapter().getCount());
        String found = ((TextView) row(results, 0).findViewById(R.id.item_search)).getText().toString();
        // The one result is row 010101 with a path under year 96, not 95.
        assertTrue(found, found.contains("010101") && found.endsWith("۹۶ / ابنیه / عملیات خاکی / گودبرداری"));
    }
}
