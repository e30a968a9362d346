/*
 * Tests helpers of the app without opening a screen: thousands grouping in G, settings and letter
 * normalization in Utility, the mark-skipping search in both StringUtils copies, and the
 * DatabaseHelper queries for favorites, notes and download states. The settings and database tests
 * call startApp first, so the app and its data are set up before they are read.
 */
package ir.taltadex.fehrestbaha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.util.Pair;

import adapter.DatabaseHelper;

import org.junit.Test;

public class RulesTest extends AppTest {

    @Test
    public void pricesAreGroupedInThousandsAndZeroIsADash() {
        assertEquals("1,234,567", G.insertDividerToNumber("1234567", ","));
        assertEquals("123,456", G.insertDividerToNumber("123456", ","));
        assertEquals("98", G.insertDividerToNumber("98", ","));
        // A leading minus stays outside the grouping: "-1250" becomes "-1,250".
        assertEquals("-1,250", G.insertDividerToNumber("-1250", ","));
        // A price of all zeros is shown as a single dash.
        assertEquals("-", G.insertDividerToNumber("000", ","));
        // A number with a decimal point comes back unchanged.
        assertEquals("12.5", G.insertDividerToNumber("12.5", ","));
    }

    @Test
    public void settingsComeFromTheAssetSlots() throws Exception {
        Activity dashboard = startApp();
        Utility settings = new Utility(dashboard);
        assertEquals(0, settings.getDashboardType());
        assertTrue(settings.getSearchInContentsState());
        assertTrue(settings.changeDashboarding());
        assertFalse(settings.getSoundState());
        // Arabic kaf (U+0643) and yeh (U+064A) become Persian keheh (U+06A9) and yeh (U+06CC).
        assertEquals("\u06a9\u06cc", Utility.normalizeString("\u0643\u064a"));
    }

    @Test
    public void findStringSkipsMarksAndLetterVariants() {
        // "مُهَندس" with its vowel marks holds "مهندس".
        assertEquals(new Pair<>(2, 9), StringUtils.findString("x \u0645\u064f\u0647\u064e\u0646\u062f\u0633 y", "\u0645\u0647\u0646\u062f\u0633", 0));
        // Arabic kaf and yeh match Persian keheh and yeh.
        assertEquals(new Pair<>(0, 4), StringUtils.findString("\u06a9\u0627\u0634\u06cc", "\u0643\u0627\u0634\u064a", 0));
        // Results are (start, end) with end exclusive: in the first case the match starts after "x
        // " at 2 and spans five letters and two marks, ending at 9.
        assertEquals(new Pair<>(-1, -1), StringUtils.findString("abc", "abd", 0));
        // A needle longer than the text gives (-1, -1) too.
        assertEquals(new Pair<>(-1, -1), StringUtils.findString("ab", "abc", 0));
        // A doubled first letter before the match, in both copies of the search.
        assertEquals(new Pair<>(1, 3), StringUtils.findString("aab", "ab", 0));
        // The copy in the news package must find the same span.
        assertEquals(new Pair<>(1, 3), news.StringUtils.findString("aab", "ab", 0));
    }

    @Test
    public void favoritesNotesAndDownloadStatesAreQueriedByTheirColumns() throws Exception {
        startApp();
        DatabaseHelper db = new DatabaseHelper(G.context);
        assertEquals(0, db.getFavorites().getCount());
        // Value 2 makes a favorite; the next lines show 1 takes it out of getFavorites.
        db.setFavorite(10531, 2);
        Cursor favorites = db.getFavorites();
        favorites.moveToFirst();
        // Column 0 of a favorites row is the item id.
        assertEquals(10531, favorites.getInt(0));
        db.setFavorite(10531, 1);
        assertEquals(0, db.getFavorites().getCount());

        db.setNote(10534, "یادداشت");
        assertEquals(1, db.getNotes().getCount());
        // An empty note takes the item out of getNotes.
        db.setNote(10534, "");
        assertEquals(0, db.getNotes().getCount());

        // Category 706: two PDF chapters with an address, one table chapter with its intro PDF.
        assertEquals(3, db.getPriceListChapters(706, true).getCount());
        assertEquals(4, db.getDownloadState("706").getCount());
        // With chapter 10532's state set to 1, both queries count one row fewer.
        db.setDownloadState(10532, 1);
        assertEquals(2, db.getPriceListChapters(706, true).getCount());
        assertEquals(3, db.getDownloadState("706").getCount());
    }
}
