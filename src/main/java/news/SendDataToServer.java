/*
 * Runs as a started Service that, on creation, fetches a JSON array of news items over HTTP in an
 * AsyncTask. Each item is appended to the static notification list, stored through
 * database.insertNews and posted as a system notification whose layout depends on its Position
 * field. The service stops itself when the task finishes, whatever the outcome. ShowTextActivity
 * later reads and empties the static list and cancels the posted notifications by their n_id
 * values.
 */
package news;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.widget.RemoteViews;

import ir.taltadex.fehrestbaha.G;
import ir.taltadex.fehrestbaha.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class SendDataToServer extends Service {

	public SendDataToServer() {
	}

	public static final String SERVER_ADD_NOTIFICATION = "http://news.example/?";
	public static final String vresion = "1.0";
	/**
	 * Static, so it outlives the service and ShowTextActivity can read it. Each item keeps its
	 * notification id in n_id so the notification can be cancelled later.
	 */
	public static ArrayList<notificationClass> notification = new ArrayList<notificationClass>();
	public database db;
	ArrayList<String> mTitlesStringArrayList = new ArrayList<String>();
	public boolean flag = true;

	@Override
	public void onCreate() {
		super.onCreate();
		// The query string is appended directly to SERVER_ADD_NOTIFICATION, which already ends in
		// "?".
		String notLink = SERVER_ADD_NOTIFICATION + "DeviceId=" + G.deviceID
				+ "&PackId=" + getPackageName() + "&AppName="
				+ getPackageName();
		db = new database(G.context);
		JSONReader reader = new JSONReader();
		reader.execute(notLink);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public class JSONReader extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			// JSON Node names
			final String TAG_ID = "Id";
			final String TAG_TITLE = "Title";
			final String TAG_TEXT = "Text";
			final String TAG_POSITION = "Position";
			String result = "";
			// read_json returns an empty string on a non-200 status or an I/O failure. new
			// JSONArray("") then throws, so the result becomes "error".
			String json = read_json(urls[0]);
			try {
				JSONArray news = new JSONArray(json);
				for (int i = 0; i < news.length(); i++) {
					JSONObject c = news.getJSONObject(i);
					notificationClass n = new notificationClass();
					// The body was decoded as ISO-8859-1, which maps each byte to exactly one
					// char. Getting those bytes back and decoding them as UTF-8 restores text the
					// server sent in UTF-8.
					n.title = new String(c.getString(TAG_TITLE)
							.getBytes("ISO-8859-1"), "UTF-8");
					n.txt = new String(c.getString(TAG_TEXT).getBytes(
							"ISO-8859-1"), "UTF-8");
					n.id = c.getString(TAG_ID);
					n.position = c.getString(TAG_POSITION);
					n.img = "";

					// Any exception inside the loop, such as a missing key, ends it. Items already
					// handled stay in the list, the database and the notification shade.
					notification.add(n);
					db.insertNews(n.id, n.title, n.txt, "0", "0");
					showNotification(n, i);

				}
				result = "ok";
			} catch (Exception e) {
				e.printStackTrace();
				result = "error";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread after doInBackground whatever its result, so each fetch ends
			// the service.
			stopSelf();
		}

		public String read_json(String url) {
			StringBuilder build = new StringBuilder();
			HttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			try {
				HttpResponse response = client.execute(httpGet);
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				if (statusCode == 200) {
					HttpEntity entity = response.getEntity();
					InputStream content = entity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(content, "ISO-8859-1"), 8);
					String line;
					while ((line = reader.readLine()) != null) {
						build.append(line + "\n");
					}
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return build.toString();
		}

	}

	public void showNotification(notificationClass n, int index) {

		RemoteViews mRemoteViews;
		// Position "0" and "1" pick their own layouts, and any other value falls through to
		// custom_notification2.
		if (n.position.equalsIgnoreCase("0")) {
			mRemoteViews = new RemoteViews(getPackageName(),
					R.layout.custom_notification0);
		} else if (n.position.equalsIgnoreCase("1")) {
			mRemoteViews = new RemoteViews(getPackageName(),
					R.layout.custom_notification1);
		} else {
			mRemoteViews = new RemoteViews(getPackageName(),
					R.layout.custom_notification2);
		}
		mRemoteViews.setImageViewResource(R.id.n_R, R.drawable.icon);
		mRemoteViews.setImageViewResource(R.id.n_L, R.drawable.icon);
		mRemoteViews.setTextViewText(R.id.n_title, n.title);
		mRemoteViews.setTextViewText(R.id.n_text, n.txt);

		int icon = R.drawable.icon;
		long when = System.currentTimeMillis();
		Notification newsNotification = new Notification(icon, n.title, when);

		newsNotification.contentView = mRemoteViews;

		NotificationManager mNotificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));

		// A random id from 1 to 10000 is stored in n.n_id so ShowTextActivity can cancel this
		// notification. If two items draw the same id, the later notification replaces the earlier
		// one.
		int id = new Random().nextInt(10000) + 1;
		Intent notificationIntent = new Intent(getApplicationContext(),
				FehrestActivity.class);
		n.n_id = id;
		notificationIntent.putExtra("index", index);

		// The request code is the item's index in this batch. With flags 0, an equal intent with
		// the same request code reuses an existing PendingIntent, so distinct indexes keep each
		// item's extras.
		PendingIntent contentIntent = PendingIntent.getActivity(this, index,
				notificationIntent, 0);

		newsNotification.contentIntent = contentIntent;
		mNotificationManager.notify(id, newsNotification);
	}
}
