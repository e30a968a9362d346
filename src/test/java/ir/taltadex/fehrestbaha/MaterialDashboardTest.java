/*
 * Exercises the MaterialDashboard screen, which shows a price table either opened from a favorite
 * or reached by walking down the year, section and chapter levels. openFavorite enters through the
 * favorites list and openEmpty builds the screen from a bare intent. The static helpers find the
 * level list, the table and the title, click a level row, and work popup menus by taking the most
 * recently added window and searching its view tree for a ListView. Tests advance the main looper,
 * through animate or idleFor, so that animations, posted clicks and the back-press timer run
 * before anything is checked.
 */
package ir.taltadex.fehrestbaha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionMenu;

import dashboards.MaterialDashboard;
import drawer.DrawerArrowDrawable;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MaterialDashboardTest extends AppTest {

    /** Marks the first chapter of year 95 as a favorite and opens it from the favorites list. */
    MaterialDashboard openFavorite() throws Exception {
        Activity dashboard = startApp();
        Activity table = BrowseTest.open(BrowseTest.chaptersOf95(dashboard), 0);
        click(table, R.id.favorite_btn);
        click(dashboard, R.id.button_3_btn_four_shabakeei_botton_dashboard);
        Activity favorites = next(dashboard);
        ListView list = favorites.findViewById(R.id.list_show_list_show_lists_simple);
        // Opening the only row of the favorites list starts the dashboard screen that next
        // returns.
        list.performItemClick(row(list, 0), 0, 0);
        return next(favorites);
    }

    /** Opens the screen by its own intent, as the year picker does with no table saved. */
    MaterialDashboard openEmpty() throws Exception {
        startApp();
        // setup runs the whole create, start and resume sequence, so the returned screen is ready
        // to be clicked.
        return Robolectric.buildActivity(MaterialDashboard.class, new Intent(G.context, MaterialDashboard.class)).setup().get();
    }

    static ListView levels(Activity screen) {
        return screen.findViewById(R.id.list_show_material);
    }

    static ListView table(Activity screen) {
        return screen.findViewById(R.id.list_show_table_material);
    }

    static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.page_title_material)).getText().toString();
    }

    static void pick(Activity screen, int position) {
        // The click goes to the text view inside the row, not to the list's own item click.
        row(levels(screen), position).findViewById(R.id.fehrest_list_text).performClick();
    }

    /** The items of the popup menu shown last, as the list its window holds. */
    static ListView popup() {
        // A popup gets a window of its own, so the last entry in the global window list is the
        // popup just shown; calling this before the popup appears would search some other window.
        ArrayList<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        return find(windows.get(windows.size() - 1), ListView.class);
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match; it returns null when nothing in the tree has the type.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void choose(ListView popup, String label) {
        for (int i = 0; i < popup.getAdapter().getCount(); i++) {
            // Items are matched by the exact string form of the adapter item against the label.
            if (popup.getAdapter().getItem(i).toString().equals(label)) {
                popup.performItemClick(row(popup, i), i, i);
                // Idling the main looper lets the work posted by the click run, so its toasts and
                // dialogs exist when the caller checks.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // An unknown label fails the test here, so a renamed menu entry cannot pass unnoticed.
        throw new AssertionError("no item " + label);
    }

    static void animate() {
        // Moves the main looper clock one second, used after opening or closing the search bar so
        // its animation finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aFavoriteOpensItsTableInTheFullLayout() throws Exception {
        MaterialDashboard screen = openFavorite();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.show_table).getVisibility());
        assertEquals(6, table(screen).getAdapter().getCount());
        // The second row's unit price is shown with thousands separators.
        assertEquals("1,250,000", ((TextView) row(table(screen), 1).findViewById(R.id.unit_price_item_four)).getText().toString());
        assertTrue(((AppCompatActivity) screen).getSupportActionBar() != null);
        assertTrue(((ImageView) screen.findViewById(R.id.drawer_indicator)).getDrawable() instanceof DrawerArrowDrawable);
        // Nine drawer rows, the nine entries that eachDrawerEntryDoesItsJob clicks at indexes 0 to
        // 8.
        assertEquals(9, ((TableLayout) screen.findViewById(R.id.drawer_table)).getChildCount());
        assertTrue(screen.findViewById(R.id.material_design_android_floating_action_menu) instanceof FloatingActionMenu);
        // The search bar starts INVISIBLE, not GONE, so it keeps its place in the layout.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.search_root).getVisibility());

        // The table saved last opens again when the screen is opened without a favorite.
        MaterialDashboard again = Robolectric.buildActivity(MaterialDashboard.class, new Intent(screen, MaterialDashboard.class)).setup().get();
        assertEquals(6, table(again).getAdapter().getCount());
        // When the saved table reopens, the title is the chapter name alone, not the full path
        // that a title-menu pick shows.
        assertEquals("گودبرداری", title(again));
    }

    @Test
    public void yearButtonsLeadThroughTheLevelsAndBackGoesUp() throws Exception {
        MaterialDashboard screen = openEmpty();
        // No year has been chosen yet, so the prompt to pick one is shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.message_select_year).getVisibility());
        // With no year chosen the title lists nothing.
        click(screen, R.id.page_title_material);

        click(screen, R.id.year_95);
        assertEquals("فهرست بهای ۹۵", title(screen));
        // Closing a search opened on a list keeps the list.
        click(screen, R.id.search);
        // The search bar's opening animation must finish before close is clicked.
        animate();
        click(screen, R.id.close);
        animate();
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.search_root).getVisibility());
        // Year 95 lists two sections.
        assertEquals(2, levels(screen).getAdapter().getCount());
        pick(screen, 0);
        assertEquals("ابنیه ۹۵", title(screen));
        pick(screen, 0);
        // The next level lists four chapters; picking the first opens a table instead of another
        // list.
        assertEquals(4, levels(screen).getAdapter().getCount());
        pick(screen, 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.show_table).getVisibility());
        assertEquals(6, table(screen).getAdapter().getCount());

        // Back from a table returns to the chapter list it was opened from.
        screen.onBackPressed();
        assertEquals(4, levels(screen).getAdapter().getCount());
        // The third chapter opens a text dialog instead of a table.
        pick(screen, 2);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text)).getText().toString().contains("کلیات"));
        // The next back climbs to the section level, whose title and count match those seen on the
        // way down.
        screen.onBackPressed();
        assertEquals("ابنیه ۹۵", title(screen));
        assertEquals(2, levels(screen).getAdapter().getCount());
        screen.onBackPressed();
        assertEquals("فهرست بهای ۹۵", title(screen));

        // At the top, a second back within two seconds leaves; a later one asks again.
        screen.onBackPressed();
        // 2100 ms is past the two-second window, so the next back counts again as a first press
        // and only asks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        screen.onBackPressed();
        assertTrue(!screen.isFinishing());
        screen.onBackPressed();
        // This press falls within two seconds of the one before, so the screen finishes.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void year96ListsItsClassesAnd97Closes() throws Exception {
        MaterialDashboard screen = openEmpty();
        click(screen, R.id.year_96);
        // Year 96 shows a single entry at its top level.
        assertEquals(1, levels(screen).getAdapter().getCount());
        click(screen, R.id.year_97);
        // Year 97 finishes the screen instead of listing anything.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void searchFiltersATableOrOpensTheSearchScreen() throws Exception {
        MaterialDashboard screen = openFavorite();
        click(screen, R.id.search);
        animate();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.search_root).getVisibility());
        ((EditText) screen.findViewById(R.id.search_edittext)).setText("سخت");
        click(screen, R.id.search_reval);
        // Searching inside an open table filters its six rows down to the one that matches.
        assertEquals(1, table(screen).getAdapter().getCount());
        click(screen, R.id.close);
        animate();
        // Closing the search restores all six rows.
        assertEquals(6, table(screen).getAdapter().getCount());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.search_root).getVisibility());

        // Once a year list replaces the table, search no longer filters but starts the search
        // screen.
        click(screen, R.id.year_95);
        click(screen, R.id.search);
        ((EditText) screen.findViewById(R.id.search_edittext)).setText("گ");
        click(screen, R.id.search_reval);
        // A one-character query is turned down with a toast.
        assertEquals(screen.getString(R.string.enter_word_with_min_two_character), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.search_edittext)).setText("گودبرداری");
        click(screen, R.id.search_reval);
        Intent search = shadowOf(screen).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // 0 is the default read when the extra is missing, so this also proves the id extra was
        // set.
        assertEquals(18, search.getIntExtra("id", 0));
    }

    @Test
    public void theMoreMenuOffersIntroFavoriteNoteFontAndSize() throws Exception {
        MaterialDashboard screen = openFavorite();
        click(screen, R.id.more);
        // The menu of a favorited table holds five items.
        assertEquals(5, popup().getAdapter().getCount());
        // The table is already a favorite, so the menu offers cancelling it; afterwards the same
        // spot offers marking it again.
        choose(popup(), screen.getString(R.string.favorite_cancel));
        assertEquals(screen.getString(R.string.un_favorited), ShadowToast.getTextOfLatestToast());
        click(screen, R.id.more);
        choose(popup(), screen.getString(R.string.favorite));
        assertEquals(screen.getString(R.string.favorited), ShadowToast.getTextOfLatestToast());

        click(screen, R.id.more);
        choose(popup(), screen.getString(R.string.note));
        Dialog note = ShadowDialog.getLatestDialog();
        ((EditText) note.findViewById(R.id.note_edt)).setText("بپرس");
        note.findViewById(R.id.save_btn).performClick();
        // Saving a note shows a confirmation toast.
        assertEquals(screen.getString(R.string.insert_note), ShadowToast.getTextOfLatestToast());
        click(screen, R.id.more);
        // Once a note exists, the menu offers editing it instead of adding one.
        choose(popup(), screen.getString(R.string.note_edit));

        click(screen, R.id.more);
        choose(popup(), screen.getString(R.string.change_font));
        ShadowDialog.getLatestDialog().findViewById(R.id.font_1_face).performClick();
        // Choosing the first font face stores its file name under font_style in the default shared
        // preferences.
        assertEquals("BRoya.ttf", android.preference.PreferenceManager.getDefaultSharedPreferences(screen).getString("font_style", ""));

        click(screen, R.id.more);
        choose(popup(), screen.getString(R.string.change_size));
        // The size item opens a dialog that holds the size seek bar.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.change_size_seekbar_material) != null);

        // The intro PDF of a table reached through the levels.
        click(screen, R.id.year_95);
        pick(screen, 0);
        pick(screen, 0);
        pick(screen, 0);
        click(screen, R.id.more);
        choose(popup(), screen.getString(R.string.moghadameh));
        // The intro item opens a text dialog whose text contains that item's own label.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text)).getText().toString()
                .contains(screen.getString(R.string.moghadameh)));
    }

    @Test
    public void theTitleListsTheSiblingsAndOpensTheChosenOne() throws Exception {
        MaterialDashboard screen = openFavorite();
        click(screen, R.id.year_95);
        pick(screen, 0);
        pick(screen, 0);
        pick(screen, 0);
        click(screen, R.id.page_title_material);
        // Clicking a table's title lists the four chapters of the same level, the four seen in the
        // level list.
        assertEquals(4, popup().getAdapter().getCount());
        choose(popup(), "خاکریزی");
        // Choosing a sibling swaps the table in place and sets the title to the slash-separated
        // path ending in that chapter.
        assertEquals(2, table(screen).getAdapter().getCount());
        assertEquals("۹۵/ابنیه/عملیات خاکی/خاکریزی", title(screen));
    }

    @Test
    public void aFootnoteLinkInTheTableShowsItsFootnote() throws Exception {
        MaterialDashboard screen = openFavorite();
        // Row 4's title holds a clickable footnote marker.
        TextView link = row(table(screen), 4).findViewById(R.id.title_item_four);
        Spanned text = (Spanned) link.getText();
        // Running the first ClickableSpan's onClick directly has the same effect as tapping the
        // marker.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
        TextView footnote = ShadowDialog.getLatestDialog().findViewById(R.id.pavaraghi_text);
        // A footnote text begins with its bracketed number, [1] for this marker.
        assertTrue(footnote.getText().toString().startsWith("[1] "));
    }

    @Test
    public void eachDrawerEntryDoesItsJob() throws Exception {
        MaterialDashboard screen = openFavorite();
        TableLayout menu = screen.findViewById(R.id.drawer_table);
        Class<?>[] screens = {news.FehrestActivity.class, SearchActivity.class, FavoritesActivity.class,
                NotesActivity.class, DownloadActivity.class};
        // The first five entries each open one screen, in the order of the array.
        for (int i = 0; i < screens.length; i++) {
            menu.getChildAt(i).performClick();
            assertEquals(screens[i], next(screen).getClass());
        }
        menu.getChildAt(5).performClick();
        // Entry 5 starts a chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
        menu.getChildAt(6).performClick();
        // Entry 6 also starts a chooser; the intent it wraps has the mail type message/rfc822.
        assertEquals("message/rfc822", shadowOf(screen).getNextStartedActivity()
                .<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
        menu.getChildAt(7).performClick();
        Activity about = next(screen);
        assertTrue(about instanceof ShowTextNewsActivity);
        // The about page opens with id -2, the same id NewsTest uses to show the about text.
        assertEquals(-2, about.getIntent().getIntExtra("id", 0));
        menu.getChildAt(8).performClick();
        // The last entry finishes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theTitleBarFadesInAsTheSliderScrollsAway() throws Exception {
        MaterialDashboard screen = openFavorite();
        AppBarLayout bar = screen.findViewById(R.id.app_bar);
        // dispatchOffsetUpdates is not public, so reflection is used to feed the app bar a chosen
        // scroll offset.
        Method dispatch = AppBarLayout.class.getDeclaredMethod("dispatchOffsetUpdates", int.class);
        dispatch.setAccessible(true);
        float half = screen.getResources().getDimension(R.dimen.slider_main) / 2;
        dispatch.invoke(bar, (int) -half);
        // An offset of minus half the slider height gives full alpha, 255.
        assertEquals(255, ((ColorDrawable) screen.findViewById(R.id.image).getBackground()).getAlpha());
        dispatch.invoke(bar, (int) (-half / 2));
        // A quarter of the height gives 127, which is 255 × 0.5 with the fraction dropped,
        // consistent with alpha rising in step with the offset up to half the slider.
        assertEquals(127, ((ColorDrawable) screen.findViewById(R.id.image).getBackground()).getAlpha());
    }
}
