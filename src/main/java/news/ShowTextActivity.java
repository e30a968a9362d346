/*
 * Shows one news item as a list of text lines, with a font-size seek bar. onCreate resolves the
 * record id and saves it under "record_id", then loads the record. It also reports every pending
 * notification item as read, cancels their notifications and empties the static list. The record
 * text is split into pages on "%", and the page chosen by the 1-based "pageNumber" extra is split
 * into lines for ShowTextAdapter. Touching the seek bar stores a new size under "font_size_news"
 * and reloads the adapter.
 */
package news;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import ir.taltadex.fehrestbaha.Configuration;
import ir.taltadex.fehrestbaha.G;
import ir.taltadex.fehrestbaha.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ShowTextActivity extends Activity {

	ShowTextAdapter mShowTextAdapter;
	Cursor mCursor;
	TextView mPageTitle;
	ListView listView;
	/**
	 * mId is the record id, -1 when none was passed and -2 for asset content; mCurrentPageNumber
	 * counts from 1.
	 */
	int mId, mStartIndex, mPagesCount, mCurrentPageNumber;

	ArrayList<String> mContentArrayList;
	String[] mContentArray;
	String[] mPageContentCurrent, mPagesContent;

	SharedPreferences mPrefs;
	SharedPreferences.Editor mPrefsEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.show_text_news);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		if (Configuration.getInstance().getBoolean(this,
				Configuration.SharedPrefsTypes.MATERIAL_VERSION)) {
			LinearLayout titleBG = (LinearLayout) findViewById(R.id.title_background_text_news);
			titleBG.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
		} else {
			LinearLayout titleBG = (LinearLayout) findViewById(R.id.title_background_text_news);
			titleBG.setBackgroundResource(R.drawable.title_background);
		}

		final Typeface bZarFace = Typeface.createFromAsset(getAssets(), "font/BZarBd.ttf");

		mId = getIntent().getIntExtra("id", -1);

		// With no "id" extra, the "size" extra must be a valid index into the static notification
		// list.
		if (mId == -1)
			mId = Integer
					.parseInt(SendDataToServer.notification
							.get(getIntent().getIntExtra("size", -1)).id);

		mStartIndex = getIntent().getIntExtra("startIndex", -1);
		mCurrentPageNumber = getIntent().getIntExtra("pageNumber", 1);

		mPrefsEditor = mPrefs.edit();
		mPrefsEditor.putInt("record_id", mId);
		mPrefsEditor.commit();

		mPageTitle = (TextView) findViewById(R.id.page_title_show_text);
		mPageTitle.setTypeface(bZarFace);
		listView = (ListView) findViewById(R.id.list_show_text);
		if (mId > -1) {
			database db = new database(this);
			mCursor = db.getRecord(mId);
			mCursor.moveToFirst();
			NotificationManager mNotificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
			// Every item still in the static list is reported read and its notification cancelled,
			// not only the one opened. The list is then emptied so a later open does not repeat
			// this.
			for (int i = 0; i < SendDataToServer.notification.size(); i++) {
				RegisterRead(SendDataToServer.notification.get(i).id);
				mNotificationManager.cancel(SendDataToServer.notification
						.get(i).n_id);
			}
			while (SendDataToServer.notification.size() > 0)
				SendDataToServer.notification.remove(0);
			// For example, text "a\nb%c" gives two pages: pageNumber 1 shows lines "a" and "b",
			// and pageNumber 2 shows "c". A pageNumber beyond the page count throws
			// ArrayIndexOutOfBoundsException.
			mPagesContent = mCursor.getString(1).split("%");
			mPagesCount = mPagesContent.length;
			mPageContentCurrent = mPagesContent[mCurrentPageNumber - 1]
					.split("\\r?\\n");
		} else if (mId == -2) {
			// Id -2 shows an asset read line by line instead of a database record, as a single
			// page.
			readOfFile("font/Zar.ttf", false);
			mPageContentCurrent = new String[mContentArrayList.size()];
			for (int j = 0; j < mContentArrayList.size(); j++) {
				mPageContentCurrent[j] = mContentArrayList.get(j);
			}
			mPagesCount = 1;
		}

		// The title comes from the "title" extra when present, else from column 2 of the record.
		// The cursor must still be open at this point, which is why it is closed only afterwards.
		if (getIntent().getStringExtra("title") == null && mCursor != null)
			mPageTitle.setText(mCursor.getString(2).replace('\u200f', ' ')
					.replace('\u200e', ' '));
		else
			mPageTitle.setText(getIntent().getStringExtra("title"));
		if (mCursor != null)
			mCursor.close();

		listView.setDividerHeight(0);
		mShowTextAdapter = new ShowTextAdapter(this, mPageContentCurrent,
				false, false, -1);
		listView.setAdapter(mShowTextAdapter);

		readOfFile("font/homa.ttf", true);

		DiscreteSeekBar mSeekBar = (DiscreteSeekBar) findViewById(R.id.change_size_seekbar_news);
		// The bar runs from 0 to the gap between the max and min font dimensions (pixels, as
		// getDimension returns). Progress plus the minimum gives the font size.
		mSeekBar.setMax((int) (getResources().getDimension(
				R.dimen.font_size_max) - getResources().getDimension(
				R.dimen.font_size_min)));

		// Sizes are saved as strings. With no saved value the default is one third of the way up:
		// for min 12 and max 30 it is 18/3 + 12 = 18, which gives progress 6.
		mSeekBar.setProgress(Integer.parseInt(mPrefs.getString("font_size_news",
						String.valueOf((int) ((getResources().getDimension(
								R.dimen.font_size_max) - getResources()
								.getDimension(R.dimen.font_size_min)) / 3f + getResources()
								.getDimension(R.dimen.font_size_min)))))
						- (int) getResources().getDimension(
								R.dimen.font_size_min));

		mSeekBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				SeekBar sb = (SeekBar) v;
				// The size is saved on every touch event, and the adapter reloads to apply it.
				// Returning false lets the bar still handle the touch itself.
				mPrefsEditor = mPrefs.edit();
				mPrefsEditor.putString("font_size_news",
						String.valueOf(sb.getProgress()
								+ (int) getResources().getDimension(
										R.dimen.font_size_min)));
				mPrefsEditor.commit();
				mShowTextAdapter.reload();
				return false;
			}
		});

	}

	/**
	 * With pavaraghi true, the whole asset is joined with "\n" and split on "%" into
	 * mContentArray. Otherwise each line is added to mContentArrayList, which is reset on every
	 * call after the asset opens. If the open fails, both fields keep their previous values and
	 * the error is only printed.
	 */
	public void readOfFile(String path, boolean pavaraghi) {
		try {
			AssetManager assetManager = getAssets();
			// create a BufferedReader to read the file
			InputStream inputStream = assetManager.open(path);
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream));
			String strLine;

			mContentArrayList = new ArrayList<String>();
			// read the file line by line
			if (pavaraghi) {
				String str = "";
				while ((strLine = bufferedReader.readLine()) != null) {
					str = str + strLine + "\n";
				}
				mContentArray = str.split("%");
			} else {
				while ((strLine = bufferedReader.readLine()) != null) {

					mContentArrayList.add(strLine);
				}
			}

			// close the file again
			inputStream.close();
			bufferedReader.close();
		} catch (Exception ex) {
			// catch exception if any
			ex.printStackTrace();
		}
	}

	/**
	 * Sends a like synchronously on the calling thread. It returns 1 for HTTP 200 and 0 otherwise,
	 * including on network errors.
	 */
	public int RegisterLike(String id) {
		String str = SendDataToServer.SERVER_ADD_NOTIFICATION + "DeviceId="
				+ Build.FINGERPRINT + "&PackId=" + getPackageName()
				+ "&MessageId=" + id + "&Like=1";
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(str);
		try {
			HttpResponse response = client.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == 200) {
				return 1;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * The request runs on a background task and its result is not used by the caller.
	 */
	public void RegisterRead(String id) {
		String str = SendDataToServer.SERVER_ADD_NOTIFICATION + "DeviceId="
				+ G.deviceID + "&MessageId=" + id;
		new task(getApplication()).execute(str);
	}

	private class task extends AsyncTask<String, Integer, String> {
		public task(Context applicationContext) {
		}

		@Override
		protected String doInBackground(String... sUrl) {
			HttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(sUrl[0]);
			try {
				HttpResponse response = client.execute(httpGet);
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				// Returns "1" on HTTP 200 and "done" otherwise; onPostExecute ignores both.
				if (statusCode == 200) {
					return "1";
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return "done";
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);

		}

		@Override
		protected void onPostExecute(String result) {
		}
	}
}
