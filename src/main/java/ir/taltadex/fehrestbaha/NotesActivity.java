/*
 * Lists the user's saved notes and opens a chosen note in MaterialDashboard. Rows come from
 * DatabaseHelper.getNotes into mCursor, and cursorToArrayList turns each row into two-line text
 * for FavoritesNotesAdapter. The click handler reads the same cursor at the clicked position, so
 * list order and cursor order must stay matched. onResume reopens the cursor and refreshes the
 * list.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import dashboards.MaterialDashboard;

import java.util.ArrayList;

public class NotesActivity extends Activity {

    TextView mPageTitle;

    ListView mResultListView;

    DatabaseHelper mDatabaseHelper;

    Cursor mCursor;

    ArrayList<Spannable> mFavoritedItemsArrayList;

    FavoritesNotesAdapter mFavoritesNotesAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.show_lists_simple);

        // This screen reuses a generic list layout whose search button is not needed here.
        findViewById(R.id.search_show_list_btn_show_lists_simple).setVisibility(View.INVISIBLE);

        mPageTitle = (TextView) findViewById(R.id.page_title_show_list_show_lists_simple);

        mResultListView = (ListView) findViewById(R.id.list_show_list_show_lists_simple);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Typeface bNazaninFace = Typeface.createFromAsset(getAssets(), "font/BNazanin.ttf");
        // The MATERIAL_VERSION preference decides the title font and header background.
        if (Configuration.getInstance().getBoolean(this, Configuration.SharedPrefsTypes.MATERIAL_VERSION)) {
            mPageTitle.setTypeface(bNazaninFace);
            ((LinearLayout) findViewById(R.id.title_background_list)).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        } else {
            mPageTitle.setTypeface(Typeface.createFromAsset(getAssets(), "font/BZarBd.ttf"));
            ((LinearLayout) findViewById(R.id.title_background_list)).setBackgroundResource(R.drawable.title_background);
        }

        mPageTitle.setText(getString(R.string.notes));

        mDatabaseHelper = new DatabaseHelper(getBaseContext());

        mFavoritedItemsArrayList = new ArrayList<>();

        mFavoritesNotesAdapter = new FavoritesNotesAdapter(NotesActivity.this, true);
        mResultListView.setAdapter(mFavoritesNotesAdapter);

        mCursor = mDatabaseHelper.getNotes();
        mFavoritesNotesAdapter.reload(cursorToArrayList(mCursor));

        mResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent showTextIntent = new Intent(getApplicationContext(), MaterialDashboard.class);

                // The position equals the cursor row because cursorToArrayList adds exactly one
                // item per row, in cursor order.
                mCursor.moveToPosition(position);
                // Column indices used here: 3 is the title, 0 the id, 7 the url and 2 the number.
                // These must match the layout of the notes query.
                showTextIntent.putExtra("title", mCursor.getString(3))
                        .putExtra("id", mCursor.getInt(0))
                        .putExtra("parentId", "")
                        .putExtra("url", mCursor.getString(7))
                        .putExtra("isFavorited", false)
                        .putExtra("no", mCursor.getString(2));

                startActivity(showTextIntent);
            }
        });
    }

    /**
     * Clears and refills the shared mFavoritedItemsArrayList, so every call returns the same list
     * object.
     */
    public ArrayList<Spannable> cursorToArrayList(Cursor cursor) {
        mFavoritedItemsArrayList.clear();
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);


            // Shows column 6 above column 7, with each "##" in column 7 shown as "/". For example,
            // "a##b" displays as "a/b".
            String str_all = cursor.getString(6)
                    + "\n" + cursor.getString(7).replace("##", "/");

            Spannable spannable = new SpannableString(str_all);

            mFavoritedItemsArrayList.add(spannable);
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
        // onResume also runs right after onCreate, so notes are queried a second time on first
        // launch. The old cursor is closed before being replaced, and the click handler then reads
        // the fresh rows.
        if (mFavoritesNotesAdapter != null) {
            mCursor.close();
            mCursor = mDatabaseHelper.getNotes();
            mFavoritesNotesAdapter.reload(cursorToArrayList(mCursor));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
