/*
 * On a broadcast that passes the status check, starts SendDataToServer, sends the stored visits to
 * a remote server and arms a repeating timer. Visits come from like_read.getAllview, which removes
 * them as it reads, so each visit is read out once. RegisterLike and RegisterRead send one flag
 * for a message and record it locally through like_read.insertFevrit. Each request is one GET run
 * by JSONReader off the main thread, and the reply is discarded.
 */
package news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;

import ir.taltadex.fehrestbaha.G;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * On each broadcast with a connectivity status other than TYPE_NOT_CONNECTED, starts
 * SendDataToServer, reports visit dates and starts a 12-hour repeat.
 */
public class internetBroadcastNews extends BroadcastReceiver {
    /**
     * Set only in onReceive. RegisterLike and RegisterRead use it, so onReceive must have run on
     * the same instance first.
     */
    like_read db;

    /**
     * The visits stored since the last report; onReceive fills it from like_read.getAllview().
     */
    ArrayList<datebaseItem> items = new ArrayList<>();
    // 12 hours in milliseconds
    int time = 43200000;
    static Handler chain;

    @Override
    public void onReceive(Context context, Intent intent) {
        db = new like_read(context);

        if (G.getConnectivityStatus(context) != G.TYPE_NOT_CONNECTED) {
            Intent intent1 = new Intent(context, SendDataToServer.class);
            context.startService(intent1);

            // getAllview drops the view table after reading it, so the next report holds only
            // visits stored afterwards.
            items = db.getAllview();
            RegisterUser(items);
            reload();
        }

    }

    /**
     * The first run comes after one interval, and each run reposts itself. Each call replaces the
     * repeating chain of the call before, so one chain runs on the calling thread's looper.
     */
    public void reload() {
        if (chain != null)
            chain.removeCallbacksAndMessages(null);
        Handler h = chain = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent1 = new Intent(G.context, SendDataToServer.class);
                G.context.startService(intent1);

                // Reposts on h. A later reload calls removeCallbacksAndMessages on chain, which is
                // still h, and that cancels this repeat.
                h.postDelayed(this, time);
            }
        }, time);
    }

    /**
     * True when the mobile or the Wi-Fi network is connected or connecting.
     */
    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) G.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Adds each item as date_time followed by a comma, then cuts the last comma. Items (d1, t1)
     * and (d2, t2) give VisitDates=d1_t1,d2_t2. An empty list adds no comma, so the URL ends in
     * VisitDates=. Always returns 0, before the request completes.
     */
    public int RegisterUser(ArrayList<datebaseItem> item) {
        String url = "http://www.noti.example/?DeviceId=" + G.deviceID + "&PackId=" + G.context.getPackageName() + "&VisitDates=";
        for (int i = 0; i < item.size(); i++) {
            url += item.get(i).date + "_" + item.get(i).time + ",";
        }
        if (url.indexOf(",") > 0) {
            url = url.substring(0, url.lastIndexOf(","));
        }
        JSONReader jsonAsync = new JSONReader();
        jsonAsync.execute(url);

        return 0;

    }

    /**
     * Stores read 1 and like 1. insertFevrit replaces any existing row for this id and stamps the
     * current date and time.
     */
    public int RegisterLike(String id) {
        String url = "http://www.noti.example/?DeviceId=" + G.deviceID + "&MessageId=" + id + "&Like=1";

        JSONReader jsonAsync = new JSONReader();
        jsonAsync.execute(url);
        db.insertFevrit(id, "1", "1");
        return 0;

    }

    /**
     * Stores like 0, so a read recorded after a like replaces that row and clears the local like.
     */
    public int RegisterRead(String id) {

        String url = "http://www.noti.example/?DeviceId=" + G.deviceID + "&MessageId=" + id + "&Read=1";
        JSONReader jsonAsync = new JSONReader();
        jsonAsync.execute(url);
        db.insertFevrit(id, "1", "0");
        return 0;

    }

    /**
     * doInBackground always returns ok and onPostExecute ignores it, so no caller sees the server
     * reply.
     */
    public class JSONReader extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            read_json(url);

            return "ok";
        }

        @Override
        protected void onPostExecute(String s) {
        }

        /**
         * Collects the body only for status 200, decoded as ISO-8859-1 with line breaks dropped.
         * Any other status or an I/O error returns whatever was collected, often an empty string.
         */
        public String read_json(String url) {
            StringBuilder builder = new StringBuilder();
            HttpClient client = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(url);
            try {
                HttpResponse response = client.execute(httpGet);
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                if (statusCode == 200) {
                    HttpEntity entity = response.getEntity();
                    InputStream content = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(content, "ISO-8859-1"), 8);
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    reader.close();
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return builder.toString();
        }
    }
}
