/*
 * Shows the user's favorited items in a ListView and opens MaterialDashboard for a tapped entry.
 * One Cursor from DatabaseHelper.getFavorites feeds both the adapter, through cursorToArrayList,
 * and the click handler, which reads columns by position. onResume closes that cursor and queries
 * again, so the displayed list and the click data come from the same fresh rows.
 */
package ir.taltadex.fehrestbaha;

import adapter.DatabaseHelper;
import adapter.FavoritesNotesAdapter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import dashboards.MaterialDashboard;

import java.util.ArrayList;

public class FavoritesActivity extends Activity {

	DatabaseHelper mDatabaseHelper;
	TextView mPageTitle;

	ListView mResultListView;
	FavoritesNotesAdapter mFavoritesNotesAdapter;
	ArrayList<Spannable> mFavoritedItemsArrayList;
    /**
     * Kept open for the activity's life because item clicks read rows from it by list position, so
     * its row order must match the adapter's items.
     */
    Cursor mCursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.show_lists_simple);

		((ImageView) findViewById(R.id.search_show_list_btn_show_lists_simple)).setVisibility(View.INVISIBLE);
		mPageTitle = (TextView) findViewById(R.id.page_title_show_list_show_lists_simple);
		mResultListView = (ListView) findViewById(R.id.list_show_list_show_lists_simple);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (Configuration.getInstance().getBoolean(FavoritesActivity.this, Configuration.SharedPrefsTypes.MATERIAL_VERSION)) {
			((LinearLayout) findViewById(R.id.title_background_list)).setBackgroundColor(getResources().getColor(R.color.colorPrimary));


		}else {
			((LinearLayout) findViewById(R.id.title_background_list)).setBackgroundResource(R.drawable.title_background);

		}


		Typeface bNazaninFace = Typeface.createFromAsset(this.getAssets(), "font/BNazanin.ttf");
		if (Configuration.getInstance().getBoolean(FavoritesActivity.this, Configuration.SharedPrefsTypes.MATERIAL_VERSION)) {
			mPageTitle.setTypeface(bNazaninFace);


		}else {
			mPageTitle.setTypeface(Typeface.createFromAsset(getAssets(), "font/BZarBd.ttf"));

		}

		mPageTitle.setText(getString(R.string.favorite_title));


		mDatabaseHelper	=	new DatabaseHelper(getBaseContext());

		mFavoritedItemsArrayList	=	new ArrayList<>();
		mFavoritesNotesAdapter	=	new FavoritesNotesAdapter(FavoritesActivity.this,false);
		mResultListView.setAdapter(mFavoritesNotesAdapter);

		mCursor  = mDatabaseHelper.getFavorites();
		mFavoritesNotesAdapter.reload(cursorToArrayList(mCursor));

		mResultListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				Intent showTextIntent	=	new Intent(getApplicationContext(), MaterialDashboard.class);

				// The list position equals the cursor row because the adapter was built from this
				// cursor in order. Columns 3, 0, 7 and 2 supply the title, id, url and no extras.
				mCursor.moveToPosition(position);
			  	showTextIntent.
							putExtra("title", mCursor.getString(3)).
							putExtra("id", mCursor.getInt(0)).
							putExtra("parentId", "").
							putExtra("url", mCursor.getString(7)).
							putExtra("isFavorited",true).
                            putExtra("no",mCursor.getString(2))
							;

												startActivity(showTextIntent);
			}
		});
    }

	/**
	 * Turns column 7 of each row into a SpannableString with every "##" replaced by "/", so "a##b"
	 * becomes "a/b". The shared list is cleared first, so each call replaces the earlier contents
	 * and returns the same list object.
	 */
	public ArrayList<Spannable> cursorToArrayList(Cursor result) {

		mFavoritedItemsArrayList.clear();
		result.moveToFirst();
		for (int i = 0; i < result.getCount(); i++)
		{
			result.moveToPosition(i);
			String strAll					=	result.getString(7).replace("##", "/");
			mFavoritedItemsArrayList.add(new SpannableString(strAll));
		}
		return mFavoritedItemsArrayList;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}



	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate. The old cursor is closed
		// before the new query so it is not left open.
		if (mFavoritesNotesAdapter != null) {
			mCursor.close();
			mCursor  = mDatabaseHelper.getFavorites();
			mFavoritesNotesAdapter.reload(cursorToArrayList(mCursor));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
