/*
 * Checks the dashboard's buttons on a started app: six of them open screens of the app, share and
 * send-message hand a chooser to the system, the store button depends on connectivity, and about
 * shows its text. assertOpens clicks a button and builds the requested screen with next(), which
 * takes the recorded start off the queue, so the buttons can be checked one after another on the
 * same dashboard.
 */
package ir.taltadex.fehrestbaha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DashboardTest extends AppTest {

    /**
     * Comparing the exact class of the started screen also tells apart the two classes named
     * FehrestActivity in different packages.
     */
    private void assertOpens(Activity dashboard, int button, Class<?> screen) throws Exception {
        click(dashboard, button);
        assertEquals(screen, next(dashboard).getClass());
    }

    @Test
    public void eachButtonOpensItsScreen() throws Exception {
        Activity dashboard = startApp();
        assertOpens(dashboard, R.id.button_1_btn_four_shabakeei_botton_dashboard, FehrestActivity.class);
        assertOpens(dashboard, R.id.button_2_btn_four_shabakeei_botton_dashboard, SearchActivity.class);
        assertOpens(dashboard, R.id.button_3_btn_four_shabakeei_botton_dashboard, FavoritesActivity.class);
        assertOpens(dashboard, R.id.button_4_btn_four_shabakeei_botton_dashboard, NotesActivity.class);
        assertOpens(dashboard, R.id.download_manager_btn_four_shabakeei_botton_dashboard, DownloadActivity.class);
        // The last screen button opens news.FehrestActivity, not the browser class of this package
        // with the same name.
        assertOpens(dashboard, R.id.end_page_btn_four_shabakeei_botton_dashboard, news.FehrestActivity.class);

        // Share and mail are not started directly: the recorded intent is a chooser whose
        // EXTRA_INTENT holds the real one, SEND_MULTIPLE for sharing and the message/rfc822 type
        // for mail.
        click(dashboard, R.id.app_share_btn_four_shabakeei_botton_dashboard);
        Intent share = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());

        click(dashboard, R.id.send_message_btn_four_shabakeei_botton_dashboard);
        Intent mail = shadowOf(dashboard).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
    }

    @Test
    public void storeOpensBazaarWhenOnlineAndSaysSoWhenOffline() throws Exception {
        Activity dashboard = startApp();
        click(dashboard, R.id.store_btn_four_shabakeei_botton_dashboard);
        // With the default network present, the store button starts an intent whose URI has the
        // bazaar scheme.
        assertEquals("bazaar", shadowOf(dashboard).getNextStartedActivity().getData().getScheme());

        ConnectivityManager cm = (ConnectivityManager) dashboard.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the same tap start nothing and show a dialog with the
        // not_connection text.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(dashboard, R.id.store_btn_four_shabakeei_botton_dashboard);
        assertEquals(null, shadowOf(dashboard).getNextStartedActivity());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.update_description);
        assertEquals(dashboard.getString(R.string.not_connection), message.getText().toString());
    }

    @Test
    public void aboutShowsTheAboutText() throws Exception {
        Activity dashboard = startApp();
        click(dashboard, R.id.about_btn_four_shabakeei_botton_dashboard);
        Activity about = next(dashboard);
        ListView list = about.findViewById(R.id.list_show_text_show_text_simple);
        // The about screen reuses the show-text layout: the first row reads the app's name and the
        // list has at least three rows.
        assertEquals("فهرست بها", ((TextView) row(list, 0).findViewById(R.id.item_text)).getText().toString());
        assertTrue(list.getAdapter().getCount() >= 3);
        assertEquals(dashboard.getString(R.string.about),
                ((TextView) about.findViewById(R.id.page_title_show_text_show_text_simple)).getText().toString());
    }
}
