/*
 * Shows a news record, or a bundled text asset, as a scrolling list of lines, with footnote popups
 * and an adjustable font size. onCreate picks the record id from the intent or the database,
 * splits the record's text into '%'-separated pages and splits the chosen page into lines for
 * ShowTextAdapter. Before showing a database record it reports every pending entry in
 * SendDataToServer.notification as read through background HTTP GETs, cancels each one's
 * notification and empties that shared list. Footnote text comes from a second asset that
 * readOfFile loads into mContentArray. The font size lives in the "font_size" preference, which
 * the seek bar rewrites before asking the adapter to reload.
 */
package ir.taltadex.fehrestbaha;

import adapter.OnDialogListener;
import adapter.ShowTextAdapter;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import news.SendDataToServer;
import news.database;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ShowTextNewsActivity extends Activity {

    /**
     * Default shared preferences, holding "record_id" and "font_size".
     */
    SharedPreferences mPrefs;
    /**
     * A new editor is taken from mPrefs before each write.
     */
    SharedPreferences.Editor mPrefsEditor;


    /**
     * -1 from the intent means the newest record, looked up in the database; -2 means the text is
     * read from an asset instead of the database.
     */
    int mId = 0;
    Cursor mCursor;

    TextView mPageTitle;
    ListView listView;
    int mPagesCount;
    /**
     * Pages of the record text, split on '%'.
     */
    String[] mPagesContent;
    /**
     * Lines of the shown page: the array handed to ShowTextAdapter.
     */
    String[] mPageContentCurrent;
    /**
     * 1-based index into mPagesContent.
     */
    int mCurrentPageNumber;

    /**
     * Footnote chunks: the footnote asset's whole text split on '%'.
     */
    String[] mContentArray;
    /**
     * Working list for readOfFile; every call replaces it.
     */
    ArrayList<String> mContentArrayList;

    // A tapped footnote link shows the entry of mContentArray that holds its mark, such as "[12]".
    OnDialogListener mFootnoteListener = new OnDialogListener() {
        @Override
        public void onDialogShow(String word) {
            ShowTextActivity.showFootnote(ShowTextNewsActivity.this, mContentArray, word);
        }
    };

    /**
     * Taken from the "startIndex" extra, -1 when absent.
     */
    int mStartIndex;

    ShowTextAdapter mShowTextAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.show_text_news);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        Typeface bNazaninFace = Typeface.createFromAsset(getAssets(), "font/BNazanin.ttf");


        database db = new database(this);

        // A missing "id" extra falls back to the newest news id in the database.
        mId = getIntent().getIntExtra("id", -1);
        if(mId == -1) {
            mId = db.getNewsLastId();
        }



        mStartIndex = getIntent().getIntExtra("startIndex", -1);
        mCurrentPageNumber = getIntent().getIntExtra("pageNumber", 1);

        // commit writes synchronously, so the opened record id is stored before the rest of setup
        // runs.
        mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putInt("record_id", mId);
        mPrefsEditor.commit();

        mPageTitle = (TextView) findViewById(R.id.page_title_show_text);

        // The material setting picks both the title font and the title bar background.
        if(Configuration.getInstance().getBoolean(this, Configuration.SharedPrefsTypes.MATERIAL_VERSION)) {
            mPageTitle.setTypeface(bNazaninFace);
            ((LinearLayout) findViewById(R.id.title_background_text_news)).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        } else {
            mPageTitle.setTypeface(Typeface.createFromAsset(getAssets(), "font/BZarBd.ttf"));
            ((LinearLayout) findViewById(R.id.title_background_text_news)).setBackgroundResource(R.drawable.title_background);
        }
        listView = (ListView) findViewById(R.id.list_show_text);

        // Any non-negative id is read from the database; -2 is read from an asset; any other id
        // leaves the page content unset.
        if (mId > -1) {
            mCursor =  db.getRecord(mId);
            // Columns are read below, so the cursor must first sit on the first row.
            mCursor.moveToFirst();

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Each pending notification is reported as read and its notification is cancelled by
            // its n_id.
            for (int i=0;i<SendDataToServer.notification.size();i++){
                RegisterRead(SendDataToServer.notification.get(i).id);
                notificationManager.cancel(SendDataToServer.notification.get(i).n_id);
            }
            // Emptying the shared list keeps these notifications from being reported again the
            // next time a record is opened.
            while (SendDataToServer.notification.size() > 0){
                SendDataToServer.notification.remove(0);
            }

            // Column 1 holds the text. For "a\nb%c", the pages are ["a\nb", "c"], and page 1
            // yields the lines ["a", "b"].
            mPagesContent = mCursor.getString(1).split("%");
            mPagesCount = mPagesContent.length;
            // pageNumber must lie between 1 and mPagesCount, or indexing mPagesContent throws.
            mPageContentCurrent = mPagesContent[mCurrentPageNumber - 1].split("\\r?\\n");
        } else if(mId == -2) {
            // With page false, readOfFile keeps each line that lacks "&&&", one list entry per
            // line, so the asset becomes one single page.
            readOfFile("font/Zar.ttf", false);

            // The lines are copied out now because the footnote read later in onCreate replaces
            // mContentArrayList.
            mPageContentCurrent = new String[mContentArrayList.size()];
            for(int j=0; j < mContentArrayList.size(); j++) {
                mPageContentCurrent[j] = mContentArrayList.get(j);
            }
            mPagesCount = 1;
        }

        // A "title" extra takes precedence. Otherwise a record's title is used with U+200F and
        // U+200E turned into spaces.
        if(getIntent().getStringExtra("title") == null && mCursor != null) {
            mPageTitle.setText(mCursor.getString(2).replace('\u200F', ' ').replace('\u200E', ' '));
        } else {
            mPageTitle.setText(getIntent().getStringExtra("title"));
        }
        // The title was the last column read, so the cursor can be closed here.
        if (mCursor != null)
            mCursor.close();

        listView.setDividerHeight(0);

        // Each entry of mPageContentCurrent becomes one list row.
        mShowTextAdapter = new ShowTextAdapter(this, mPageContentCurrent);
        mShowTextAdapter.setOnDialogListener(mFootnoteListener);
        listView.setAdapter(mShowTextAdapter);

        // Fills mContentArray, the source that mFootnoteListener searches for footnote marks.
        readOfFile("font/homa.ttf", true);

        DiscreteSeekBar mSeekBar = (DiscreteSeekBar) findViewById(R.id.change_size_seekbar_news);

        // getDimension returns pixels, so the seek bar covers the pixel range from minimum to
        // maximum font size, with progress 0 standing for the minimum.
        mSeekBar.setMax((int) (getResources().getDimension(R.dimen.font_size_max) - getResources().getDimension(R.dimen.font_size_min)));

        // The stored size is turned back into progress by subtracting the minimum. With no stored
        // size, the default is one third of the way up: for a minimum of 12 and a maximum of 30,
        // the default is 18 / 3 + 12 = 18, giving progress 6.
        mSeekBar.setProgress(Integer.parseInt(mPrefs.getString("font_size", String.valueOf((int) (
            (getResources().getDimension(R.dimen.font_size_max) -
            getResources().getDimension(R.dimen.font_size_min)) / 3 + getResources().getDimension(R.dimen.font_size_min))
        ))) - (int) getResources().getDimension(R.dimen.font_size_min));

        // Every touch event saves progress plus the minimum as "font_size" and reloads the
        // adapter. Returning false lets the seek bar still handle the touch itself.
        mSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                DiscreteSeekBar seekBar = (DiscreteSeekBar) v;
                mPrefsEditor = mPrefs.edit();
                mPrefsEditor.putString("font_size", String.valueOf(seekBar.getProgress() + (int) getResources().getDimension(R.dimen.font_size_min)));
                mPrefsEditor.commit();
                mShowTextAdapter.reload();
                return false;
            }
        });
    }

    // Assets under font/ hold text: '%' separates pages, lines containing "&&&" are settings.
    public void readOfFile(String path,boolean page) {
        // Opened with getAssets and read line by line as text.
        try {
            AssetManager am = getAssets();
            InputStream is = am.open(path);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String strLine;
            mContentArrayList = new ArrayList<>();
            if(page) {
                String str = "";
                while ((strLine = reader.readLine()) != null) {
                    // Lines are rejoined with '\n' so a chunk may span several lines. "x\n%y"
                    // gives the chunks ["x\n", "\ny\n"].
                    str = str + strLine + "\n";
                }
                mContentArray = str.split("%");
            } else {
                while ((strLine = reader.readLine()) != null) {
                    // indexOf returns -1 when "&&&" is absent, so only lines without "&&&" are
                    // kept.
                    if (strLine.indexOf("&&&") <= -1) {
                        mContentArrayList.add(strLine);
                    }
                }
            }
            is.close();
            reader.close();

        } catch (Exception e){
            // Read errors are printed and swallowed. mContentArrayList stays empty or partly
            // filled, and mContentArray keeps its earlier value.
            e.printStackTrace();
        }
    }

    /**
     * Sends the GET on the calling thread. It returns 1 only on HTTP 200, and 0 on any other
     * status or on a protocol or I/O exception.
     */
    public int RegisterLike(String id){
        int ret=0;
        // The device id sent is Build.FINGERPRINT.
        String url="http://notify.example/?DeviceId="+ Build.FINGERPRINT +"&PackId="+getPackageName()+"&MessageId="+id+"&Like=1";
        HttpClient client = new DefaultHttpClient();
        HttpGet request = new HttpGet(url);

        HttpResponse response;
        try {
            response = client.execute(request);
            StatusLine status = response.getStatusLine();
            if (status.getStatusCode() == HttpStatus.SC_OK)
                ret=1;
            else
                ret=0;

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Fire-and-forget: the GET runs in a task, and nothing reads its result.
     */
    public void RegisterRead(String id){
        String url="http://notify.example/?DeviceId="+G.deviceID+"&MessageId="+id;
        task ta=new task(getApplication());
        ta.execute(url);
    }

    /**
     * Runs one GET per execute call, on the background thread that AsyncTask provides.
     */
    private class task extends AsyncTask<String, Integer, String> {

        public task(Context c) {
        }


        @Override
        protected String doInBackground(String... sUrl) {
            // "done" is returned on any non-200 status or exception, and "1" on HTTP 200.
            String ret = "done";

            HttpClient client = new DefaultHttpClient();
            HttpGet request = new HttpGet(sUrl[0]);

            HttpResponse response;
            try {
                response = client.execute(request);
                StatusLine status = response.getStatusLine();
                if (status.getStatusCode() == HttpStatus.SC_OK)
                    ret="1";
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return ret;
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
