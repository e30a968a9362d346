/*
 * Shows the news list: onCreate fixes the screen to portrait and keeps it awake, and picks a
 * plain-color or drawable title bar from the MATERIAL_VERSION setting. It then binds the cursor
 * from database.getNews() to a ListView through FehrestAdapter. Tapping a row moves that same
 * cursor to the tapped position and opens ShowTextNewsActivity, passing the row's first column as
 * an integer "id" extra.
 */
package news;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import ir.taltadex.fehrestbaha.Configuration;
import ir.taltadex.fehrestbaha.R;
import ir.taltadex.fehrestbaha.ShowTextNewsActivity;

public class FehrestActivity extends Activity {
	FehrestAdapter mFehrestAdapter;
	Cursor mCursor;
	TextView mPageTitle;
	boolean mSearching = false;
	EditText mSearchEditText;
	int mID;
	String mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, since Android rejects window
		// features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.show_lists_news);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (Configuration.getInstance().getBoolean(this,
				Configuration.SharedPrefsTypes.MATERIAL_VERSION)) {
			FrameLayout titleBG = (FrameLayout) findViewById(R.id.title_background_list_news);
			titleBG.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
		} else {
			FrameLayout titleBG = (FrameLayout) findViewById(R.id.title_background_list_news);
			titleBG.setBackgroundResource(R.drawable.title_background);
		}

		final Typeface bZarFace = Typeface.createFromAsset(getAssets(), "font/BZarBd.ttf");

		mID = getIntent().getIntExtra("id", -1);

		database db = new database(this);
		// The cursor is held in a field so the click listener can read from it; the adapter is
		// given this same reference.
		mCursor = db.getNews();
		mPageTitle = (TextView) findViewById(R.id.page_title_show_lists);
		mPageTitle.setTypeface(bZarFace);
		mPageTitle.setText(getString(R.string.news));

		ListView listView = (ListView) findViewById(R.id.list_show_list);
		mFehrestAdapter = new FehrestAdapter(this, mCursor);
		listView.setAdapter(mFehrestAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows are found by list position in the activity's own cursor. This lines up with
				// what the list shows only while the adapter still holds this same cursor. Column
				// 0 must hold digits or parseInt throws.
				mCursor.moveToPosition(position);
				final int recordID = Integer.parseInt(mCursor.getString(0));
				startActivity(new Intent(getApplicationContext(),
						ShowTextNewsActivity.class).putExtra("id", recordID));
			}
		});
	}

}
