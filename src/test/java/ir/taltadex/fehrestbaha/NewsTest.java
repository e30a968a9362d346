/*
 * Tests the news feature against a local test server: push messages passed to the listener
 * service, news fetched when connectivity returns, one notification per item, visit reports and
 * read receipts sent as GET requests, and the screens that show the news. serveNews writes the
 * response files under host-named folders of the server root. connect broadcasts a connectivity
 * change and runs services until both the stored count and a visit request match. requested and
 * visitReports scan a copy of the server's recorded URLs, so background work may keep adding
 * requests while they run.
 */
package ir.taltadex.fehrestbaha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import news.SendDataToServer;
import news.database;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class NewsTest extends ServerTest {

    /**
     * Three items with Position 0 to 2; the notification test expects one notification for each,
     * using layouts custom_notification0 to custom_notification2.
     */
    static final String NEWS = "[{\"Id\":\"7\",\"Title\":\"بهای تازه\",\"Text\":\"بهای سال ۹۶ آمد\",\"Position\":\"0\"},"
            + "{\"Id\":\"8\",\"Title\":\"یادآوری\",\"Text\":\"فهرست را به‌روز کنید\",\"Position\":\"1\"},"
            + "{\"Id\":\"9\",\"Title\":\"پشتیبانی\",\"Text\":\"پاسخ پرسش‌ها\",\"Position\":\"2\"}]";

    /** Delivers a push message to the app's listener service, as the push service does. */
    static void push(String content) {
        Intent message = new Intent(G.context, MyPushListener.class)
                .putExtra("message", "{\"id\":1}").putExtra("content", content);
        // Tests read the database right after this returns, so the message is handled within
        // startCommand.
        Robolectric.buildService(MyPushListener.class, message).create().startCommand(0, 1);
    }

    static int stored() {
        // Counts the news rows through a new database object on each call.
        return new database(G.context).getNews().getCount();
    }

    void serveNews() throws Exception {
        for (String host : new String[]{"news.example", "notify.example", "www.noti.example"}) {
            new File(serverRoot.getRoot(), host).mkdirs();
        }
        // The news host answers with the three items, while the read-receipt and visit hosts
        // answer with empty bodies.
        Files.write(new File(serverRoot.getRoot(), "news.example/index").toPath(), NEWS.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(serverRoot.getRoot(), "notify.example/index").toPath(), new byte[0]);
        Files.write(new File(serverRoot.getRoot(), "www.noti.example/index").toPath(), new byte[0]);
    }

    /** Connectivity came back: the system hands the broadcast to the app's receiver. */
    void connect(int news) throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Callers pass the running total, 3 after the first fetch and 6 after the second, because
        // the same three items are stored again on each fetch.
        runServices(() -> stored() == news && requested("www.noti.example/?DeviceId="));
    }

    boolean requested(String start) {
        for (String url : new ArrayList<>(server.requests())) {
            if (url.startsWith("http://" + start)) return true;
        }
        return false;
    }

    /** The VisitDates value of each visit report received, in order. */
    List<String> visitReports() {
        List<String> visits = new ArrayList<>();
        for (String url : new ArrayList<>(server.requests())) {
            // Everything up to and including &VisitDates= is cut off, leaving the raw value; an
            // empty string is a report with no visits.
            if (url.startsWith("http://www.noti.example/?DeviceId=")) visits.add(url.replaceFirst(".*&VisitDates=", ""));
        }
        return visits;
    }

    @Test
    public void launchesAreReportedAsVisitsOnce() throws Exception {
        serveNews();
        startApp();
        // A second launch, so two visits are waiting before the first report.
        Start.launch();
        connect(3);
        connect(6);
        waitFor(() -> visitReports().size() == 2);
        String visit = "\\d+-\\d+-\\d+_\\d+:\\d+:\\d+";
        // The first report lists both launches, comma-separated, each as
        // year-month-day_hour:minute:second.
        assertTrue(visitReports().get(0), visitReports().get(0).matches(visit + "," + visit));
        java.time.LocalDate today = java.time.LocalDate.now();
        // The date is compared with today's year, month and day written as plain, unpadded
        // numbers.
        assertTrue(visitReports().get(0).startsWith(today.getYear() + "-" + today.getMonthValue() + "-" + today.getDayOfMonth() + "_"));
        // The second report is empty: visits already reported are not sent again.
        assertEquals("", visitReports().get(1));

        // The two changes keep one twelve-hour chain of news fetches.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) { }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(12));
        int fetches = 0;
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) fetches++;
        // Two connectivity changes still lead to a single fetch twelve hours later, not one per
        // change.
        assertEquals(1, fetches);
    }

    @Test
    public void aPushMessageIsStoredAndListed() throws Exception {
        Activity dashboard = startApp();
        // An imageUrl given as the text null is still accepted.
        push("{\"title\":\"خبر تازه\",\"content\":\"متن خبر\",\"imageUrl\":\"null\"}");
        assertEquals(1, stored());
        // This dashboard button opens the news list.
        click(dashboard, R.id.end_page_btn_four_shabakeei_botton_dashboard);
        Activity list = next(dashboard);
        ListView items = list.findViewById(R.id.list_show_list);
        assertEquals("خبر تازه", ((TextView) row(items, 0).findViewById(R.id.fehrest_list_text)).getText().toString());
        items.performItemClick(row(items, 0), 0, 0);
        Activity page = next(list);
        assertEquals("خبر تازه", ((TextView) page.findViewById(R.id.page_title_show_text)).getText().toString());
    }

    @Test
    public void pushMessagesWithoutContentOrWithNullOrMissingFieldsStoreNothing() throws Exception {
        startApp();
        // Each message is rejected: an empty object, a title given as the text null, and a message
        // with no imageUrl field.
        push("{}");
        push("{\"title\":\"null\",\"content\":\"متن\",\"imageUrl\":\"\"}");
        push("{\"title\":\"خبر\",\"content\":\"متن\"}");
        assertEquals(0, stored());
    }

    @Test
    public void newsFromTheServerIsStoredAndNotified() throws Exception {
        serveNews();
        startApp();
        connect(3);
        Cursor news = new database(G.context).getNews();
        news.moveToFirst();
        // Column 2 holds the title, and the first row is the feed's last item.
        assertEquals("پشتیبانی", news.getString(2));
        // The fetch URL carries the device id and the package name as query parameters.
        assertTrue(requested("news.example/?DeviceId=" + G.deviceID + "&PackId=ir.taltadex.fehrestbaha"));

        NotificationManager manager = (NotificationManager) G.context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // One notification for each of the three items.
        assertEquals(3, shown.size());
        List<Integer> layouts = new ArrayList<>();
        for (Notification n : shown) layouts.add(n.contentView.getLayoutId());
        assertTrue(layouts.contains(R.layout.custom_notification0) && layouts.contains(R.layout.custom_notification1)
                && layouts.contains(R.layout.custom_notification2));
    }

    @Test
    public void nothingHappensOffline() throws Exception {
        serveNews();
        startApp();
        ConnectivityManager cm = (ConnectivityManager) G.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the broadcast starts no service and stores nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling lets the receiver handle the broadcast before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(0, stored());
    }

    @Test
    public void openingANewsPageReportsTheNotificationsRead() throws Exception {
        serveNews();
        Activity dashboard = startApp();
        // Two fetches before the news is read: all six notifications are pending.
        connect(3);
        connect(6);
        click(dashboard, R.id.end_page_btn_four_shabakeei_botton_dashboard);
        Activity list = next(dashboard);
        ListView items = list.findViewById(R.id.list_show_list);
        // Opens the third row.
        items.performItemClick(row(items, 2), 2, 0);
        next(list);
        // Waits for the receipt of item 9, then checks all three ids.
        waitFor(() -> requested("notify.example/?DeviceId=" + G.deviceID + "&MessageId=9"));
        for (String id : new String[]{"7", "8", "9"}) {
            assertTrue(id, requested("notify.example/?DeviceId=" + G.deviceID + "&MessageId=" + id));
        }
        // After the receipts are sent, the static notification list is empty and no notification
        // remains shown.
        assertEquals(0, SendDataToServer.notification.size());
        NotificationManager manager = (NotificationManager) G.context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void aNewsPageShowsItsLinesSizeAndFootnotes() throws Exception {
        Activity dashboard = startApp();
        // The page shows two lines split at the newline, and text after % is not among them; (2)
        // becomes a clickable footnote marker.
        push("{\"title\":\"خبر\",\"content\":\"سطر اول\\nسطر دوم (2)%صفحه دوم\",\"imageUrl\":\"\"}");
        click(dashboard, R.id.end_page_btn_four_shabakeei_botton_dashboard);
        Activity list = next(dashboard);
        ListView items = list.findViewById(R.id.list_show_list);
        items.performItemClick(row(items, 0), 0, 0);
        Activity page = next(list);
        ListView lines = page.findViewById(R.id.list_show_text);
        assertEquals(2, lines.getAdapter().getCount());
        TextView second = row(lines, 1).findViewById(R.id.item_text);
        assertEquals("سطر دوم (2)", second.getText().toString());

        Spanned text = (Spanned) second.getText();
        // Running the marker's span opens the dialog for footnote 2.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(second);
        TextView footnote = ShadowDialog.getLatestDialog().findViewById(R.id.pavaraghi_text);
        assertTrue(footnote.getText().toString().startsWith("[2] بهای ردیف‌ها"));

        SeekBar size = page.findViewById(R.id.change_size_seekbar_news);
        size.setProgress(10);
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP touch follows setProgress to end the drag as a user's finger would.
        size.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        // Progress 10 is stored as the string 24 and applied to lines that are already shown.
        assertEquals("24", PreferenceManager.getDefaultSharedPreferences(page).getString("font_size", ""));
        assertEquals(24f, ((TextView) row(lines, 0).findViewById(R.id.item_text)).getTextSize(), 0.01f);
    }

    @Test
    public void aNewsItemOpensByItsIdAndTheAboutTextByMinusTwo() throws Exception {
        startApp();
        push("{\"title\":\"خبر\",\"content\":\"یک\\nدو\\nسه\",\"imageUrl\":\"\"}");
        // The id of the push that was just stored.
        int id = new database(G.context).getNewsLastId();
        Activity item = Robolectric.buildActivity(news.ShowTextActivity.class,
                new Intent(G.context, news.ShowTextActivity.class).putExtra("id", id)).setup().get();
        assertEquals("خبر", ((TextView) item.findViewById(R.id.page_title_show_text)).getText().toString());
        // Two newlines in the content give three lines.
        assertEquals(3, ((ListView) item.findViewById(R.id.list_show_text)).getAdapter().getCount());

        // id -2 selects the about text instead of a stored news row.
        Activity about = Robolectric.buildActivity(ShowTextNewsActivity.class, new Intent(G.context, ShowTextNewsActivity.class)
                .putExtra("id", -2).putExtra("title", G.context.getString(R.string.about))).setup().get();
        ListView lines = about.findViewById(R.id.list_show_text);
        assertEquals("فهرست بها", ((TextView) row(lines, 0).findViewById(R.id.item_text)).getText().toString());
        Activity untitled = Robolectric.buildActivity(ShowTextNewsActivity.class, new Intent(G.context, ShowTextNewsActivity.class)
                .putExtra("id", -2)).setup().get();
        // Without a title extra the about text still loads, with the same number of lines.
        assertEquals(lines.getAdapter().getCount(), ((ListView) untitled.findViewById(R.id.list_show_text)).getAdapter().getCount());
    }
}
