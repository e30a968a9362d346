/*
 * Searches a local database for text typed into a box, lists the matching records and opens a
 * tapped record in ShowTextActivity. The search button, or a "search_text" intent extra, calls
 * launchRingDialog, which locks the input and runs doSearch on a worker thread. doSearch picks a
 * DatabaseHelper query from the intent's "id" extra and stores the cursor in mCursor, and getFinds
 * then walks that cursor. The shared "run_thread" preference works as a cancel flag: onBackPressed
 * and both error handlers set it to "false", getFinds stops when it sees that, and the final UI
 * step reloads the list and reports the count only while the flag is still "true". mCursor, mID
 * and mFindedText are written by the worker and read on the UI thread.
 */
package ir.taltadex.fehrestbaha;

import adapter.DatabaseHelper;
import adapter.SearchAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class SearchActivity extends Activity {
	ImageView mSearchButton;
	EditText mSearchBox;
	ProgressBar mSearchProgressBar;
	ListView mResultListView;
	SharedPreferences mPrefs;
	SharedPreferences.Editor mPrefsEditor;
	DatabaseHelper mDatabaseHelper;
	SearchAdapter mSearchAdapter;
	String mFindedText;
	ArrayList<Integer> mFindedCountArrayList;
	ArrayList<String> mAddressArrayList;
	ArrayList<Integer> mStartIndexesAllArrayList;
	ArrayList<Integer> mEndIndexesAllArrayList;
	ArrayList<Integer> mPageNumberArrayList;
	ArrayList<Integer> mNumberRecordArrayList;
	ArrayList<Integer> mNumberRecordAllArrayList;
	Cursor mCursor;
	int mResultPosition;
	/**
	 * Starts true but is replaced from the KEY preference on every list click, with false when the
	 * preference is absent.
	 */
	boolean mIsPremium = true;
	private String PACKAGENAME = "";
	/**
	 * Preference key of the boolean that is read in onItemClick and written back in updateUi.
	 */
	final String KEY = "PERIMIUM";

	View mViewOkButton;
	static String SKU_PREMIUM = "motarjem";
	/**
	 * Codes returned by getConnectivityStatus. Any other network type, or no active network, gives
	 * TYPE_NOT_CONNECTED.
	 */
	public static int TYPE_WIFI = 1;
	public static int TYPE_MOBILE = 2;
	public static int TYPE_NOT_CONNECTED = 0;
	static final String TAG = "savedPremium";
	static final int RC_REQUEST = 10001;
	boolean mIsFree = true;
	/**
	 * List id from the "id" intent extra, or -1 when the extra is absent. doSearch uses it to
	 * choose the query, and it is passed to the adapter on reload.
	 */
	int mID;
	TextView mItemNumers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.search_simple);
		mSearchBox = (EditText) findViewById(R.id.search_all_edt_search_simple);
		mSearchButton = (ImageView) findViewById(R.id.search_all_btn_search_simple);
		mSearchProgressBar = (ProgressBar) findViewById(R.id.search_progressbar_search_simple);
		mResultListView = (ListView) findViewById(R.id.result_searches_list_search_simple);
		mItemNumers = (TextView) findViewById(R.id.items_numbers_search_simple);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (Configuration.getInstance().getBoolean(this,
				Configuration.SharedPrefsTypes.MATERIAL_VERSION)) {
			((LinearLayout) findViewById(R.id.title_background_search))
					.setBackgroundColor(getResources().getColor(
							R.color.colorPrimary));
		} else {

			((LinearLayout) findViewById(R.id.title_background_search))
					.setBackgroundResource(R.drawable.title_background);
			mResultListView.setDivider(getResources().getDrawable(
					R.drawable.devider));
		}
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		mPrefsEditor = mPrefs.edit();
		// Resets the mode on every create, so a search without a "search_text" extra uses content
		// search unless the preference is changed later.
		mPrefsEditor.putString("search_content", "true");
		mPrefsEditor.putString("search_title", "false");
		mPrefsEditor.commit();
		Typeface bNazaninFace = Typeface.createFromAsset(getAssets(), "font/BNazanin.ttf");
		mItemNumers.setTypeface(bNazaninFace);
		mDatabaseHelper = new DatabaseHelper(getBaseContext());
		mSearchAdapter = new SearchAdapter(this);

		mResultListView.setAdapter(mSearchAdapter);

		// With a "search_text" extra the search starts at once. doSearch re-reads the box, so the
		// setText call is what actually feeds the query.
		if (getIntent().getStringExtra("search_text") != null) {
			mFindedText = getIntent().getStringExtra("search_text");
			mSearchBox.setText(mFindedText);
			launchRingDialog();
		}

		mSearchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Two or more characters start a search. Otherwise the list is cleared through the
				// no-argument reload, and a toast asks for two characters if one was typed, or for
				// a word if the box is empty.
				if (mSearchBox.getText().toString().length() > 1) {
					launchRingDialog();
				} else {
					mSearchAdapter.reload();
					if (mSearchBox.getText().toString().length() == 1)
						Toast.makeText(getApplicationContext(),
								getString(R.string.enter_word_with_min_two_character),
								Toast.LENGTH_LONG).show();
					else
						Toast.makeText(getApplicationContext(),
								getString(R.string.enter_word_for_search),
								Toast.LENGTH_LONG).show();
				}

			}
		});

		mResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				mResultPosition = position;
				// mIsFree is set true just before the test, so the premium dialog branch is not
				// taken and every click goes to updateUi.
				mIsFree = true;
				mIsPremium = mPrefs.getBoolean(KEY, false);
				if (!mIsPremium && !mIsFree)
					showUpdateOkNoDialog();
				else {
					updateUi();
					mIsFree = false;
				}

			}
		});
	}

	public void hideSoftKeyboard() {
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		}
	}

	public void showSoftKeyboard(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		view.requestFocus();
		inputMethodManager.showSoftInput(view, 0);
	}

	public void launchRingDialog() {
		mSearchButton.setEnabled(false);
		mSearchBox.setEnabled(false);
		mSearchProgressBar.setVisibility(View.VISIBLE);
		mItemNumers.setVisibility(View.VISIBLE);
		// Marks the run as live before the worker starts, so a "false" left by an earlier cancel
		// or error does not stop getFinds at once.
		mPrefsEditor = mPrefs.edit();
		mPrefsEditor.putString("run_thread", "true");
		mPrefsEditor.commit();
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					doSearch();
				} catch (Exception e) {
					e.printStackTrace();
					mPrefsEditor = mPrefs.edit();
					mPrefsEditor.putString("run_thread", "false");
					mPrefsEditor.commit();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(
									getApplicationContext(),
									getString(R.string.stop_searching),
									Toast.LENGTH_LONG).show();
							mSearchAdapter.reload(mID, mCursor,
									Utility.normalizeString(mFindedText));
							mSearchButton.setEnabled(true);
							mSearchBox.setEnabled(true);
							mSearchProgressBar.setVisibility(View.INVISIBLE);
							mItemNumers.setVisibility(View.INVISIBLE);
							mItemNumers.setText("");

						}
					});

				} catch (OutOfMemoryError ooe) {
					ooe.printStackTrace();
					mPrefsEditor = mPrefs.edit();
					mPrefsEditor.putString("run_thread", "false");
					mPrefsEditor.commit();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(
									getApplicationContext(),
									getString(R.string.stop_searching),
									Toast.LENGTH_LONG).show();
							mSearchAdapter.reload(mID, mCursor,
									Utility.normalizeString(mFindedText));
							mSearchButton.setEnabled(true);
							mSearchBox.setEnabled(true);
							mSearchProgressBar.setVisibility(View.INVISIBLE);
							mItemNumers.setVisibility(View.INVISIBLE);
							mItemNumers.setText("");
						}
					});
				} finally {
					// Runs after either catch, because finally always executes. Its work happens
					// only when the flag is still "true", which means the search finished without
					// an error or a back press.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (mPrefs.getString("run_thread", "true").equals(
									"true")) {
								mSearchAdapter.reload(mID, mCursor,
										Utility.normalizeString(mFindedText));
								mSearchButton.setEnabled(true);
								mSearchBox.setEnabled(true);
								mSearchProgressBar.setVisibility(View.INVISIBLE);
								mItemNumers.setVisibility(View.INVISIBLE);
								mItemNumers.setText("");
								// For example, a cursor with 12 rows shows "12 " followed by the
								// found-count string.
								if (mCursor.getCount() > 0) {
									Toast.makeText(
											getApplicationContext(),
											mCursor.getCount()
													+ " "
													+ getString(R.string.search_finded_count_files),
											Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(
											getApplicationContext(),
											getString(R.string.search_not_find),
											Toast.LENGTH_LONG).show();
								}
							}
						}
					});
				}
			}
		});
		thread.start();
	}

	private void doSearch() {
		// Convert Persian digits to ASCII digits
		mFindedText = mSearchBox.getText().toString().replace("۰", "0")
				.replace("۱", "1").replace("۲", "2").replace("۳", "3")
				.replace("۴", "4").replace("۵", "5").replace("۶", "6")
				.replace("۷", "7").replace("۸", "8").replace("۹", "9");
		// The numeric ranges below match only the intent's id. The text in the box plays no part
		// in choosing the query.
		mID = getIntent().getIntExtra("id", -1);
		// A plain search, with no "search_text" extra, chooses content or title search from the
		// "search_content" preference and normalizes the text.
		if (getIntent().getStringExtra("search_text") == null) {
			if (mPrefs.getString("search_content", "true").equals("true"))
				mCursor = mDatabaseHelper.searchInContent(Utility
						.normalizeString(mFindedText));
			else
				mCursor = mDatabaseHelper.searchInTitle(Utility
						.normalizeString(mFindedText));
		} else {
			// With an extra, -10 searches all content. Other ids pick by range: 18 or 19 use
			// classes, 146–163 categories, 706–793 chapters and 10530–12131 rows. These get the
			// text with digits converted but not normalized. An id outside every range leaves
			// mCursor as it was.
			if (mID == -10)
				mCursor = mDatabaseHelper.searchInContent(Utility
						.normalizeString(mFindedText));
			else {
				if (mID == 18 || mID == 19)
					mCursor = mDatabaseHelper.searchFromClasses(mID,
							mFindedText);
				else if (mID >= 146 && mID <= 163)
					mCursor = mDatabaseHelper.searchFromCategoris(mID,
							mFindedText);
				else if (mID >= 706 && mID <= 793)
					mCursor = mDatabaseHelper.searchFromChapters(mID,
							mFindedText);
				else if (mID >= 10530 && mID <= 12131)
					mCursor = mDatabaseHelper
							.searchFromRows(mID, mFindedText);
			}
		}
		getFinds();

	}

	/**
	 * Allocates fresh result lists, then steps the cursor through each row. The flag is checked
	 * before each row, so a back press ends the walk within one row.
	 */
	public void getFinds() {
		mAddressArrayList = new ArrayList<String>();
		mStartIndexesAllArrayList = new ArrayList<Integer>();
		mEndIndexesAllArrayList = new ArrayList<Integer>();
		mFindedCountArrayList = new ArrayList<Integer>();
		mPageNumberArrayList = new ArrayList<Integer>();
		mNumberRecordArrayList = new ArrayList<Integer>();
		mNumberRecordAllArrayList = new ArrayList<Integer>();

		for (int numberTextPage = 0; numberTextPage < mCursor.getCount(); numberTextPage++) {
			if (mPrefs.getString("run_thread", "true").equals("false")) {
				return;
			}
			mCursor.moveToPosition(numberTextPage);
		}
	}

	/**
	 * Flags the worker to stop before finishing, so getFinds ends early and the finally block does
	 * no UI reload.
	 */
	@Override
	public void onBackPressed() {
		mPrefsEditor = mPrefs.edit();
		mPrefsEditor.putString("run_thread", "false");
		mPrefsEditor.commit();
		finish();
	}

	public void updateUi() {
		if (mIsPremium || mIsFree) {
			// The list position is used as the cursor row, so the adapter rows must follow the
			// cursor order.
			mCursor.moveToPosition(mResultPosition);
			// Column 0 is parsed as an int for "id", and non-numeric text throws
			// NumberFormatException. Column 6 supplies "title", and the converted search text goes
			// in "searchedWord".
			startActivity(new Intent(getApplicationContext(),
					ShowTextActivity.class).putExtra("id",
							Integer.parseInt(mCursor.getString(0))).putExtra(
							"title", mCursor.getString(6)).putExtra(
							"searchedWord", mFindedText));

			// When the user is premium, true is written back under KEY.
			if (mIsPremium) {
				SharedPreferences.Editor newtask = mPrefs.edit();
				newtask.putBoolean(KEY, true);
				newtask.commit();
			}
		}
	}

	private void showUpdateOkNoDialog() {
		// Create custom dialog object
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.update_ok_no);
		String mBZarFont = "BNazanin.ttf";
		Typeface.createFromAsset(getAssets(), "font/" + mBZarFont);

		// Set dialog message
		TextView updateDescription = (TextView) dialog
				.findViewById(R.id.title_update_ok_no);
		updateDescription
				.setTypeface(Typeface.createFromAsset(getAssets(), "font/"
						+ mPrefs.getString("font_style", "BNazanin.ttf")));
		// Default text size sits one third of the way from the minimum to the maximum font
		// dimension. For example, min 14 and max 26 give (26 - 14) / 3 + 14 = 18. The default is
		// used only when "font_size" is unset, and a stored value that is not numeric throws
		// NumberFormatException.
		float lineSpace = (getResources()
				.getDimension(R.dimen.font_size_max) - getResources()
				.getDimension(R.dimen.font_size_min))
				/ 3
				+ getResources().getDimension(R.dimen.font_size_min);
		updateDescription.setTextSize(Float.parseFloat(mPrefs.getString(
				"font_size", String.valueOf(lineSpace))));
		// The dialog text is the asset read line by line through readOfFile.
		updateDescription.setText(readOfFile("font/maryam.ttf"));

		// if decline button is clicked, close the custom dialog
		ImageButton button = ((ImageButton) dialog
				.findViewById(R.id.price_1_btn));
		ImageButton price2Button = ((ImageButton) dialog
				.findViewById(R.id.price_2_btn));
		// Only the second price button gets a listener, and it closes the dialog. Outside touches
		// are ignored once show has run.
		price2Button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
	}

	void setWaitScreen(boolean set) {
		// Uses GONE, while the search paths hide the bar with INVISIBLE, which keeps its layout
		// space.
		mSearchProgressBar.setVisibility(set ? View.VISIBLE : View.GONE);
	}

	public static int getConnectivityStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection, so 0 is returned.
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (null != activeNetwork) {
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
				return TYPE_WIFI;

			if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
				return TYPE_MOBILE;
		}
		return TYPE_NOT_CONNECTED;
	}

	/**
	 * Shows a message in a title-less dialog with the bold font, and a touch outside the dialog
	 * closes it.
	 */
	private void showUpdateDialog(String message) {
		// Create custom dialog object
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.update_description);
		Typeface mBZarFace = Typeface.createFromAsset(getAssets(), "font/BZarBd.ttf");

		// Set dialog message
		TextView updateDescription = (TextView) dialog
				.findViewById(R.id.update_description);
		updateDescription.setTypeface(mBZarFace);
		updateDescription.setText(message);
		dialog.show();

		dialog.setCanceledOnTouchOutside(true);

	}

	/**
	 * Returns the asset's text with "\n" added after every line, so the result always ends in a
	 * newline when the file is not empty. On any exception it returns whatever was read so far,
	 * which is empty if the open fails. Decoding uses the platform default charset.
	 */
	public String readOfFile(String fileNmae) {
		String text = "";
		try {

			AssetManager assetManager = this.getAssets();
			InputStream inputStream = assetManager.open(fileNmae);
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream));
			String strLine;

			while ((strLine = bufferedReader.readLine()) != null) {
				strLine = strLine + "\n";
				text = text + strLine;
			}
			inputStream.close();
			bufferedReader.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return text;

	}

}
