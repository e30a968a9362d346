/*
 * Tests the price-table screen for the first chapter of the 95 data under Robolectric: its row
 * cells and row reuse, a footnote link, searching within the table, font and size choices, the
 * favorite and note buttons, and the offer to download the intro PDF. Before each test,
 * openTheFirstChapter opens a fresh table and binds the list and a DatabaseHelper on it. The tests
 * then act through clicks and dialogs and check the result in adapter views, the latest toast or
 * dialog, preferences or the database.
 */
package ir.taltadex.fehrestbaha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import adapter.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PriceTableTest extends AppTest {

    Activity table;
    ListView rows;
    DatabaseHelper db;

    @Before
    public void openTheFirstChapter() throws Exception {
        // Opens the year-95 chapter list, then its item at position 0; the activity that item
        // starts is the table every test uses.
        table = BrowseTest.open(BrowseTest.chaptersOf95(startApp()), 0);
        rows = table.findViewById(R.id.list_show_text_show_text_simple);
        // Built on the table activity, so favorite and note tests can read back what the screen's
        // buttons stored.
        db = new DatabaseHelper(table);
    }

    /**
     * Finds a view by id inside the row the list shows at the given position.
     */
    TextView cell(int position, int id) {
        return row(rows, position).findViewById(id);
    }

    @Test
    public void rowsShowNumberTitleUnitAndPrice() {
        assertEquals("010101", cell(1, R.id.no_item_four).getText().toString());
        assertEquals("مترمکعب", cell(1, R.id.unit_code_item_four).getText().toString());
        assertEquals("1,250,000", cell(1, R.id.unit_price_item_four).getText().toString());
        assertEquals("2,375,500", cell(2, R.id.unit_price_item_four).getText().toString());
        // Row 3 shows a dash instead of a price, as insertDividerToNumber gives for an all-zero
        // price.
        assertEquals("-", cell(3, R.id.unit_price_item_four).getText().toString());
        assertEquals("گودبرداری با دست", cell(0, R.id.title_item_four).getText().toString());
        assertEquals("بها بدون مالیات است", cell(5, R.id.title_item_four).getText().toString());

        // A row's view reused for another row shows only that row, in its own style.
        View tagged = rows.getAdapter().getView(0, null, rows);
        // Row 1 is bound into a view just made for row 0, so the adapter must undo whatever row 0
        // set on it.
        View plain = rows.getAdapter().getView(1, rows.getAdapter().getView(0, null, rows), rows);
        TextView title = plain.findViewById(R.id.title_item_four);
        // A plain row must get the normal item color and top-start gravity back.
        assertEquals(table.getResources().getColor(R.color.text_color_item_text), title.getCurrentTextColor());
        assertEquals(Gravity.TOP | Gravity.START, title.getGravity());
        // Binding the same view back to row 0 must clear the price row 1 left there and show row
        // 0's title exactly as a fresh view does.
        rows.getAdapter().getView(0, plain, rows);
        assertEquals("", ((TextView) plain.findViewById(R.id.unit_price_item_four)).getText().toString());
        assertEquals(((TextView) tagged.findViewById(R.id.title_item_four)).getText().toString(), title.getText().toString());
    }

    @Test
    public void aFootnoteLinkShowsItsFootnote() {
        TextView link = cell(4, R.id.title_item_four);
        assertEquals("(1)", link.getText().toString());
        Spanned text = (Spanned) link.getText();
        // Runs the first clickable span's onClick directly, as a tap on the "(1)" link would,
        // which opens the footnote dialog.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
        TextView footnote = ShadowDialog.getLatestDialog().findViewById(R.id.pavaraghi_text);
        assertTrue(footnote.getText().toString().startsWith("[1] عمق گودبرداری"));
    }

    @Test
    public void searchInsideTheTableAndCloseIt() {
        // The search button is clicked once before the text is typed and once after; the second
        // click applies the query.
        click(table, R.id.search_show_text_btn_show_text_simple);
        ((EditText) table.findViewById(R.id.search_edt_show_text_simple)).setText("سخت");
        click(table, R.id.search_show_text_btn_show_text_simple);
        // Of the six rows, only row 010102 matches the text.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("010102", cell(0, R.id.no_item_four).getText().toString());
        click(table, R.id.close_show_text_btn_show_text_simple);
        // Closing the search brings back all six rows.
        assertEquals(6, rows.getAdapter().getCount());
    }

    @Test
    public void fontAndSizeAreKept() {
        click(table, R.id.change_font_btn);
        Dialog fonts = ShadowDialog.getLatestDialog();
        fonts.findViewById(R.id.font_4_face).performClick();
        // Picking the fourth font stores its file name under the font_style preference.
        assertEquals("BYekan.ttf", PreferenceManager.getDefaultSharedPreferences(table).getString("font_style", ""));

        SeekBar size = table.findViewById(R.id.change_size_seekbar);
        assertEquals(12, size.getMax());
        size.setProgress(8);
        long now = SystemClock.uptimeMillis();
        // A touch-up is sent after setProgress, and only then is the stored size checked; progress
        // 8 ends up stored as "22".
        size.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("22", PreferenceManager.getDefaultSharedPreferences(table).getString("font_size", ""));
        // The title of a shown row takes the new size at once; the delta allows for float
        // rounding.
        assertEquals(22f, cell(1, R.id.title_item_four).getTextSize(), 0.01f);
    }

    @Test
    public void favoriteOnAndOff() {
        click(table, R.id.favorite_btn);
        // 10530 is the id under which this chapter's favorite and note are stored; 2 marks a
        // favorite and 0 clears it.
        assertEquals(2, db.getFavorite(10530));
        assertEquals(table.getString(R.string.favorited), ShadowToast.getTextOfLatestToast());
        click(table, R.id.favorite_btn);
        assertEquals(0, db.getFavorite(10530));
        assertEquals(table.getString(R.string.un_favorited), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the note dialog, types the note and presses save; each call opens a new dialog, read
     * back as the latest one.
     */
    void saveNote(String note) {
        click(table, R.id.note_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.note_edt)).setText(note);
        dialog.findViewById(R.id.save_btn).performClick();
    }

    @Test
    public void noteAddedChangedAndDeleted() {
        // A note of only spaces is refused with the not_insert_note toast.
        saveNote("  ");
        assertEquals(table.getString(R.string.not_insert_note), ShadowToast.getTextOfLatestToast());
        saveNote("بها را بپرس");
        assertEquals(table.getString(R.string.insert_note), ShadowToast.getTextOfLatestToast());
        assertEquals("بها را بپرس", db.getNote(10530));
        // A second save on a chapter that already has a note updates it.
        saveNote("بها را از دفتر بپرس");
        assertEquals(table.getString(R.string.update_note), ShadowToast.getTextOfLatestToast());
        // Saving an empty note deletes it, after which getNote gives an empty string.
        saveNote("");
        assertEquals(table.getString(R.string.delete_note), ShadowToast.getTextOfLatestToast());
        assertEquals("", db.getNote(10530));
    }

    @Test
    public void theIntroPdfIsOfferedForDownload() {
        click(table, R.id.show_pdf_show_text_btn_show_text_simple);
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text)).getText().toString();
        // Passing the message as the assertion text shows the dialog text when the check fails.
        assertTrue(message, message.contains(table.getString(R.string.moghadameh)) && message.contains("گودبرداری"));
    }
}
