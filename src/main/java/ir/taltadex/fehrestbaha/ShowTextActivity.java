/*
 * Shows one price-list record, or a text page read from the app's assets, as a list, and lets the
 * user act on it. onCreate picks the mode from the intent extras "id" and "searchedWord", fills
 * mPageContentCurrent, and hands it to ShowTableAdapter or ShowTextAdapter. It then wires the
 * buttons for search, the settings drawer, PDF, favorite, note, font and font size. Font choices
 * and the size are saved in the default shared preferences and followed by an adapter reload.
 * Footnote taps are resolved against mContentArray. The PDF button opens MuPDFActivity for a
 * downloaded file, or offers to queue the download through DownloadService.
 */
package ir.taltadex.fehrestbaha;

import adapter.DatabaseHelper;
import adapter.OnDialogListener;
import adapter.ShowTableAdapter;
import adapter.ShowTextAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFActivity;

import pellaRix.DownloadDatabase;
import pellaRix.DownloadHandlerClass;
import pellaRix.DownloadService;
import pellaRix.dbDownloadItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ShowTextActivity extends Activity {

	/**
	 * Header title; when the search box is open it is hidden so the box can take its place.
	 */
	TextView mPageTitle;
	DatabaseHelper mDatabaseHelper;
	ShowTextAdapter mShowTextAdapter;
	ShowTableAdapter mShowTableAdapter;
	/**
	 * Rows of the current record. It stays open after onCreate because the favorite and note
	 * handlers read column 4 from it, at whatever row the cursor is left on.
	 */
	Cursor mCursor;
	/**
	 * mId is the record id from the intent: above -1 means a database record, -2 means a text file
	 * from assets, and any other value finishes the activity. mCurrentPageNumber is read from the
	 * intent but not used again in this class.
	 */
	int mPagesCount, mCurrentPageNumber, mId;
	ListView listView;
	Typeface mNazaninFace;
	Handler handler = new Handler();
	/**
	 * mPageContentCurrent holds the unfiltered rows, so closing a search can restore them;
	 * mContentArray holds the footnote texts that showFootnote searches.
	 */
	String[] mPageContentCurrent, mContentArray, mPagePavaraghiContentCurrent;
	SharedPreferences mPrefs;
	SharedPreferences.Editor mPrefsEditor;
	ArrayList<String> mContentArrayList;
	ImageView mSearchButton, mCloseButton, mSettingButton, mShowPDFButton,
			mFavorite, mNote, mChangeFont, mLikeButton;
	EditText mSearchEditText;
	SlidingDrawer mSettingSlidingDrawer;
	/**
	 * Tracks the search box text through the TextWatcher, so the search button never has to read
	 * the EditText.
	 */
	String mSearchText = "";
	/**
	 * False means the search button opens the search UI; true means the next tap runs the search.
	 */
	boolean mSearching = false;
	String mNo;
	/**
	 * Mirrors whether the settings drawer is open, because both the settings button and the menu
	 * key toggle it by this flag.
	 */
	boolean mMenuOpening = false;

	// A tapped footnote link shows the entry of mContentArray that holds its mark, such as "[12]".
	OnDialogListener mFootnoteListener = new OnDialogListener() {
		public void onDialogShow(String word) {
			showFootnote(ShowTextActivity.this, mContentArray, word);
		}
	};

	/**
	 * Shows the entry of footnotes that holds the mark of a tapped footnote link.
	 */
	public static void showFootnote(Activity activity, String[] footnotes, String mark) {
		// Scans in array order and shows only the first footnote containing the mark; when none
		// matches, nothing is shown.
		for (String footnote : footnotes) {
			if (footnote.indexOf(mark) > -1) {
				showPavaraghiDialog(activity, footnote);
				return;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_text_simple);

		// Records in Configuration that the download activity is not the one in front.
		Configuration.getInstance().setBoolean(ShowTextActivity.this,
				Configuration.SharedPrefsTypes.IS_DOWNLOAD_ACTIVITY, false);

		mPageTitle = (TextView) findViewById(R.id.page_title_show_text_show_text_simple);
		mLikeButton = (ImageView) findViewById(R.id.like_message_show_text_simple);

		listView = (ListView) findViewById(R.id.list_show_text_show_text_simple);
		mSearchEditText = (EditText) findViewById(R.id.search_edt_show_text_simple);

		mSearchButton = (ImageView) findViewById(R.id.search_show_text_btn_show_text_simple);
		mCloseButton = (ImageView) findViewById(R.id.close_show_text_btn_show_text_simple);
		mSettingButton = (ImageView) findViewById(R.id.setting_show_text_btn_show_text_simple);
		mShowPDFButton = (ImageView) findViewById(R.id.show_pdf_show_text_btn_show_text_simple);

		// Keeps the screen on for as long as this activity's window is shown.
		getWindow()
				.addFlags(
						android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		LayoutInflater inflater = getLayoutInflater();

		// Lays the settings drawer layout over the whole window, on top of the main content, so
		// the drawer can slide over the list.
		getWindow().addContentView(
				inflater.inflate(R.layout.sliding_drawer_show_text, null),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));

		// Publishes the screen width through the shared G class for code that reads it there.
		G.mWidth = getWindowManager().getDefaultDisplay().getWidth();

		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		mNazaninFace = Typeface.createFromAsset(getAssets(), "font/BNazanin.ttf");

		// The default of -1 lands in the "finish" branch below if the caller sent no id.
		mId = getIntent().getIntExtra("id", -1);
		mNo = getIntent().getStringExtra("no");
		mCurrentPageNumber = getIntent().getIntExtra("pageNumber", 1);

		mPrefsEditor = mPrefs.edit();
		// Saves the id of the record being viewed so it can be read back from the preferences.
		mPrefsEditor.putInt("record_id", mId);
		mPrefsEditor.commit();

		TextView number = (TextView) findViewById(R.id.row_number);
		TextView sharh = (TextView) findViewById(R.id.row_sharh);
		TextView price = (TextView) findViewById(R.id.price);
		TextView unit = (TextView) findViewById(R.id.unit);

		if (Configuration.getInstance().getBoolean(this,
				Configuration.SharedPrefsTypes.MATERIAL_VERSION)) {

			// set typeface
			mPageTitle.setTypeface(mNazaninFace);

			// set menu background color
			((LinearLayout) findViewById(R.id.title_background_text))
					.setBackgroundColor(getResources().getColor(
							R.color.colorPrimary));

		} else {

			// set typeface
			mPageTitle.setTypeface(Typeface.createFromAsset(getAssets(),
					"font/BZarBd.ttf"));

			// set menu background
			((LinearLayout) findViewById(R.id.title_background_text))
					.setBackgroundResource(R.drawable.title_background);
		}

		number.setTypeface(mNazaninFace);
		sharh.setTypeface(mNazaninFace);
		price.setTypeface(mNazaninFace);
		unit.setTypeface(mNazaninFace);

		// Turns every "##" in the title extra into "/"; for example "A##B" shows as "A/B".
		mPageTitle
				.setText(getIntent().getStringExtra("title").indexOf("##") == -1 ? getIntent()
						.getStringExtra("title") : getIntent()
						.getStringExtra("title").replace("##", "/"));
		number.setText(getString(R.string.number));
		sharh.setText(getString(R.string.sharh));
		price.setText(getString(R.string.price));
		unit.setText(getString(R.string.unit));

		mFavorite = (ImageView) findViewById(R.id.favorite_btn);
		mNote = (ImageView) findViewById(R.id.note_btn);
		mChangeFont = (ImageView) findViewById(R.id.change_font_btn);

		// get sub_sub_sub_topic table or specific record
		if (mId > -1) {

			mDatabaseHelper = new DatabaseHelper(getBaseContext());

			// get records of this sub_sub_sub topic
			if (getIntent().getStringExtra("searchedWord") == null) {

				// A null note from the database is treated as an empty note, so the icon shows
				// "not noted".
				String note = mDatabaseHelper.getNote(mId) == null ? ""
						: mDatabaseHelper.getNote(mId);

				if (note.length() > 0) {
					mNote.setImageResource(R.drawable.btn_noted);
				} else {
					mNote.setImageResource(R.drawable.btn_note);
				}

				// A favorite value of 2 means favorited; the toggle below writes only 0 or 2.
				if (mDatabaseHelper.getFavorite(mId) == 2) {
					mFavorite.setImageResource(R.drawable.btn_favorited);
				} else {
					mFavorite.setImageResource(R.drawable.btn_un_favorited);
				}

				mCursor = mDatabaseHelper.getPriceListRows(mId);

			}

			else {

				mCursor = mDatabaseHelper.getRecordOfPriceListRows(mId);

				// hide settings button
				((LinearLayout) findViewById(R.id.search_layout))
						.setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.pdf_setting_layout))
						.setVisibility(View.GONE);

			}

			// An empty cursor shows a toast and returns, so none of the button, search or seek-bar
			// listeners below get set up.
			if (mCursor.getCount() > 0) {

				mCursor.moveToFirst();

			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.not_file_record), Toast.LENGTH_SHORT)
						.show();
				return;
			}

			mCursor.moveToFirst();

			mPageContentCurrent = new String[mCursor.getCount()];

			// Joins the first four columns of each row with "###" into one string per row, for
			// example "12###text###500###m" for four column values.
			for (int j = 0; j < mCursor.getCount(); j++) {

				mCursor.moveToPosition(j);

				mPageContentCurrent[j] = mCursor.getString(0) + "###"
						+ mCursor.getString(1) + "###" + mCursor.getString(2)
						+ "###" + mCursor.getString(3);
			}

			mShowTableAdapter = new ShowTableAdapter(ShowTextActivity.this,
					mPageContentCurrent, getIntent()
							.getStringExtra("searchedWord"));
			mShowTableAdapter.setOnDialogListener(mFootnoteListener);

			listView.setAdapter(mShowTableAdapter);
		}

		// moghadame file or pavaraghi
		else {

			// hide settings button
			((LinearLayout) findViewById(R.id.search_layout))
					.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.pdf_setting_layout))
					.setVisibility(View.GONE);

			number.setVisibility(View.GONE);
			sharh.setVisibility(View.GONE);
			price.setVisibility(View.GONE);
			unit.setVisibility(View.GONE);

			listView.setDividerHeight(0);

			if (mId == -2) {

				// Reads the asset "font/Zar.ttf" line by line as text, dropping any line
				// containing "&&&", into mContentArrayList.
				readOfFile("font/Zar.ttf", false);

				mPageTitle.setText(getIntent().getStringExtra("title"));

				// Copies the lines into the array the adapter takes; a single page is recorded.
				mPageContentCurrent = new String[mContentArrayList.size()];

				for (int i = 0; i < mContentArrayList.size(); i++) {
					mPageContentCurrent[i] = mContentArrayList.get(i);
				}

				mPagesCount = 1;
			}

			else {
				finish();
			}

			mShowTextAdapter = new ShowTextAdapter(ShowTextActivity.this,
					mPageContentCurrent);
			mShowTextAdapter.setOnDialogListener(mFootnoteListener);

			listView.setAdapter(mShowTextAdapter);
		}

		// Loads mContentArray from the database: column 3 of the last record of getRecords, split
		// on "%". The footnote listener looks up marks in this array.
		readOfFile("", true);

		mSearchEditText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				mSearchText = s.toString();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,

			int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		mSearchButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// First tap only swaps the title and the settings/PDF buttons for the search box
				// and the close button; searching starts from the second tap.
				if (!mSearching) {
					mSearchEditText.setVisibility(View.VISIBLE);
					mPageTitle.setVisibility(View.INVISIBLE);
					mCloseButton.setVisibility(View.VISIBLE);
					mSettingButton.setVisibility(View.INVISIBLE);
					mShowPDFButton.setVisibility(View.INVISIBLE);
					mSearching = true;

				} else {

					// At least two characters are required. For one character, or an empty box,
					// the adapter is reloaded as it is and a toast explains why, with a different
					// message for each case.
					if (mSearchText.length() >= 2) {

						// Matches are looked up only among the rows of record mId, and are
						// formatted the same "###"-joined way as the original rows.
						Cursor cursor = mDatabaseHelper.searchFromRows(mId,
								mSearchText);

						String[] pageContentCurrent = new String[cursor
								.getCount()];

						for (int j = 0; j < cursor.getCount(); j++) {

							cursor.moveToPosition(j);

							pageContentCurrent[j] = cursor.getString(0)
									+ "###" + cursor.getString(1) + "###"
									+ cursor.getString(2) + "###"
									+ cursor.getString(3);
						}
						cursor.close();

						// The search text goes to the adapter along with the matching rows.
						mShowTableAdapter.reload(pageContentCurrent,
								mSearchText);

					} else {

						mShowTableAdapter.reload();

						if (mSearchText.length() == 1) {
							Toast.makeText(
									getApplicationContext(),
									getString(R.string.enter_word_with_min_two_character),
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getApplicationContext(),
									getString(R.string.enter_word_for_search),
									Toast.LENGTH_LONG).show();
						}
					}

					// Hide keyboard
					imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
				}
			}
		});

		mCloseButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Has an effect only while searching; it clears the text, which also resets
				// mSearchText through the watcher, restores the header, and puts the full
				// unfiltered rows back.
				if (mSearching) {
					mSearchEditText.setText("");
					mSettingButton.setVisibility(View.VISIBLE);
					mShowPDFButton.setVisibility(View.VISIBLE);
					mSearchEditText.setVisibility(View.INVISIBLE);
					mPageTitle.setVisibility(View.VISIBLE);
					mCloseButton.setVisibility(View.INVISIBLE);
					mSearching = false;

					mShowTableAdapter.reload(mPageContentCurrent);

					// Hide keyboard
					imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
				}

			}
		});

		mSettingButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// The drawer is looked up lazily, on the first use, because it belongs to the
				// layout added with addContentView.
				if (mSettingSlidingDrawer == null) {
					mSettingSlidingDrawer = (SlidingDrawer) findViewById(R.id.setting_sliding_drawer);
				}

				// open menu
				if (!mMenuOpening) {
					mSettingSlidingDrawer.animateOpen();
					mMenuOpening = true;
				}
				// close menu
				else {
					mSettingSlidingDrawer.animateClose();
					mMenuOpening = false;
				}
			}
		});

		mShowPDFButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// The "url" extra is passed straight in; showMoghadame treats an empty string as
				// "no file".
				String url = getIntent().getStringExtra("url");
				showMoghadame(url);

			}
		});

		mFavorite.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// update favorite
				if (mId > -1) {

					if (mDatabaseHelper.getFavorite(mId) == 2) {
						mFavorite.setImageResource(R.drawable.btn_un_favorited);
						mDatabaseHelper.setFavorite(mId, 0);
						Toast.makeText(getApplicationContext(),
								getString(R.string.un_favorited),
								Toast.LENGTH_SHORT).show();
					} else {

						// Before favoriting, stores column 4 of mCursor as the record's address.
						// After the row loop in onCreate, the cursor sits on its last row, so that
						// is the row read.
						mDatabaseHelper.setAddress(mId, mCursor.getString(4));
						mFavorite.setImageResource(R.drawable.btn_favorited);
						mDatabaseHelper.setFavorite(mId, 2);
						Toast.makeText(getApplicationContext(),
								getString(R.string.favorited),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.un_active_favorite),
							Toast.LENGTH_LONG).show();
				}

			}
		});

		mChangeFont.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				changeFontDialog();
			}
		});

		mNote.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// insert update note
				if (mId > -1) {
					showNoteDialog();
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.un_active_note),
							Toast.LENGTH_LONG).show();
				}
			}
		});

		// The bar covers font_size_min..font_size_max as offsets from the minimum. For example,
		// with min 14 and max 26 the bar max is 12. With no saved size, the default is 12/3+14 =
		// 18, giving progress 4.
		SeekBar mSeekBar = (SeekBar) findViewById(R.id.change_size_seekbar);
		mSeekBar.setMax((int) (getResources().getDimension(
				R.dimen.font_size_max) - getResources().getDimension(
				R.dimen.font_size_min)));
		mSeekBar.setProgress(Integer.parseInt(mPrefs.getString(
				"font_size",
				String.valueOf((int) ((getResources().getDimension(
						R.dimen.font_size_max) - getResources().getDimension(
						R.dimen.font_size_min)) / 3 + getResources()
						.getDimension(R.dimen.font_size_min))))) - (int) getResources().getDimension(R.dimen.font_size_min));
		
		// Runs on every touch event before the SeekBar handles it. It saves progress plus the
		// minimum as the "font_size" string and reloads the active adapter. Returning false lets
		// the bar still move.
		mSeekBar.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				SeekBar seekBar = (SeekBar) v;

				mPrefsEditor = mPrefs.edit();
				mPrefsEditor.putString("font_size", String.valueOf(seekBar
						.getProgress()
						+ (int) getResources().getDimension(
								R.dimen.font_size_min)));
				mPrefsEditor.commit();

				if (mId > -1) {
					mShowTableAdapter.reload();
				} else {
					mShowTextAdapter.reload();
				}
				return false;
			}
		});
	}

	/**
	 * Opens the PDF for url when its file exists under G.DIR_PDF; otherwise it offers a
	 * single-file download. An empty url only shows a "not found" toast.
	 */
	public void showMoghadame(String url) {

		if (url.length() > 0) {
			Intent intent = new Intent(ShowTextActivity.this,
					MuPDFActivity.class);
			intent.setAction(Intent.ACTION_VIEW);

			// The file name is everything after "direct/", with slashes turned into underscores.
			// For example ".../direct/a/b.pdf" gives "/a_b.pdf" under G.DIR_PDF. If "direct/" is
			// absent, indexOf gives -1 and the substring starts at index 6.
			String filename = "/"
					+ url.substring(url.indexOf("direct/") + 7, url.length())
							.replace("/", "_");
			File file = new File(G.DIR_PDF + filename);

			if (file.exists()) {
				intent.putExtra("asset_pdf", G.DIR_PDF + filename);
				startActivity(intent);
			} else {
				// Single-file download: the cursor argument is null, and the title has its "##"
				// turned into "/" because downloadDialog splits it on "/".
				downloadDialog(null, true, url, getIntent().getStringExtra(
						"title").replace("##", "/"), mId, mNo);
			}
		} else {
			Toast.makeText(ShowTextActivity.this,
					getString(R.string.not_file_found), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * show note dialog
	 * */
	private void showNoteDialog() {

		// Lets the user add, change or delete the note of record mId; the result is written at
		// once through DatabaseHelper.
		final Dialog dialog = new Dialog(ShowTextActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.note_dialog);

		final EditText noteEdt = (EditText) dialog.findViewById(R.id.note_edt);
		TextView register = (TextView) dialog.findViewById(R.id.save_btn);
		TextView cancel = (TextView) dialog.findViewById(R.id.cancel_btn);

		// Pre-fills the editor with the saved note so that editing updates it in place.
		noteEdt.setText(mDatabaseHelper.getNote(mId));

		// save note
		register.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				String oldNote = "";

				if (mDatabaseHelper.getNote(mId) == null) {
					oldNote = "";
				} else {
					oldNote = mDatabaseHelper.getNote(mId);
				}

				// Only whitespace counts as empty. A non-empty note stores the untrimmed text and
				// the row address. The toast tells apart a new note, an unchanged note and a
				// changed note by comparing with oldNote.
				if (noteEdt.getText().toString().trim().length() > 0) {
					mDatabaseHelper.setAddress(mId, mCursor.getString(4));
					mDatabaseHelper.setNote(mId, noteEdt
							.getText().toString());

					if (oldNote.length() > 0) {

						if (oldNote.equals(noteEdt.getText().toString())) {
							Toast.makeText(getApplicationContext(),
									getString(R.string.not_change_note),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(),
									getString(R.string.update_note),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.insert_note),
								Toast.LENGTH_SHORT).show();
					}

					// set note image noted
					mNote.setImageResource(R.drawable.btn_noted);
				}

				// delete note
				else {

					// Saving an empty note deletes it by storing "". The toast depends on whether
					// a note existed before.
					mDatabaseHelper.setNote(mId, "");

					if (oldNote.length() > 0) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.delete_note),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.not_insert_note),
								Toast.LENGTH_SHORT).show();
					}

					// set note image not noted
					mNote.setImageResource(R.drawable.btn_note);
				}

				dialog.dismiss();
			}
		});

		// cancel note
		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
		// Turning off outside-touch cancel means only the save and cancel buttons close this
		// dialog.
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * show change font dialog
	 * */
	private void changeFontDialog() {

		// Each font entry is drawn in its own face. A tap writes the file name to the "font_style"
		// preference and reloads the active adapter; the dialog stays open so several fonts can be
		// tried.
		final Dialog dialog = new Dialog(ShowTextActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.change_font);

		TextView roya = (TextView) dialog.findViewById(R.id.font_1_face);
		TextView bnazanin = (TextView) dialog.findViewById(R.id.font_2_face);
		TextView yagut = (TextView) dialog.findViewById(R.id.font_3_face);
		TextView yekan = (TextView) dialog.findViewById(R.id.font_4_face);

		roya.setText(getString(R.string.roya));
		bnazanin.setText(getString(R.string.bnazanin));
		yagut.setText(getString(R.string.yagut));
		yekan.setText(getString(R.string.yekan));

		roya.setTypeface(Typeface.createFromAsset(getAssets(),
				"font/BRoya.ttf"));
		bnazanin.setTypeface(Typeface.createFromAsset(getAssets(),
				"font/BNazanin.ttf"));
		yagut.setTypeface(Typeface.createFromAsset(getAssets(),
				"font/BYagut.ttf"));
		yekan.setTypeface(Typeface.createFromAsset(getAssets(), "font/BYekan.ttf"));

		// select roya font
		roya.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				mPrefsEditor = mPrefs.edit();
				mPrefsEditor.putString("font_style", "BRoya.ttf");
				mPrefsEditor.commit();

				if (mId > -1) {
					mShowTableAdapter.reload();
				} else {
					mShowTextAdapter.reload();
				}
			}
		});

		// select bnazanin font
		bnazanin.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				mPrefsEditor = mPrefs.edit();
				mPrefsEditor.putString("font_style", "BNazanin.ttf");
				mPrefsEditor.commit();

				if (mId > -1) {
					mShowTableAdapter.reload();
				} else {
					mShowTextAdapter.reload();
				}
			}
		});

		// select yagut font
		yagut.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				mPrefsEditor = mPrefs.edit();
				mPrefsEditor.putString("font_style", "BYagut.ttf");
				mPrefsEditor.commit();

				if (mId > -1) {
					mShowTableAdapter.reload();
				} else {
					mShowTextAdapter.reload();
				}
			}
		});

		// select yekan font
		yekan.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				mPrefsEditor = mPrefs.edit();
				mPrefsEditor.putString("font_style", "BYekan.ttf");
				mPrefsEditor.commit();

				if (mId > -1) {
					mShowTableAdapter.reload();
				} else {
					mShowTextAdapter.reload();
				}
			}
		});

		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Static so showFootnote can call it with any activity; it shows the whole footnote text in
	 * the BZarBd face.
	 */
	private static void showPavaraghiDialog(Activity activity, String pavaraghiText) {

		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.pavaraghi_dialog);

		TextView title = (TextView) dialog.findViewById(R.id.pavaraghi_text);

		Typeface mBZarFace = Typeface.createFromAsset(activity.getAssets(), "font/BZarBd.ttf");

		title.setTypeface(mBZarFace);
		title.setText(pavaraghiText);

		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
	}

	// start sliding drawer
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The menu key toggles the settings drawer, only in full record mode. Returning false
		// keeps the system options menu from being shown.
		if (getIntent().getStringExtra("searchedWord") == null) {

			if (mId > -1) {

				if (mSettingSlidingDrawer == null) {
					mSettingSlidingDrawer = (SlidingDrawer) findViewById(R.id.setting_sliding_drawer);
				}

				// open menu
				if (!mMenuOpening) {
					mSettingSlidingDrawer.animateOpen();
					mMenuOpening = true;
				}
				// close menu
				else {
					mSettingSlidingDrawer.animateClose();
					mMenuOpening = false;
				}
			}
		}

		return false;
	}

	// end sliding drawer

	// start readOfFile
	public void readOfFile(String str_path, boolean isPavaraghi) {

		try {
			if (!isPavaraghi) {
				AssetManager assetManager = getAssets();
				InputStream inputStream = assetManager.open(str_path);
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(inputStream));
				mContentArrayList = new ArrayList<String>();

				String strLine;

				while ((strLine = bufferedReader.readLine()) != null) {

					// Lines containing "&&&" are skipped; every other line becomes one list entry.
					if (strLine.indexOf("&&&") > -1) {
						continue;
					} else {
						mContentArrayList.add(strLine);
						continue;
					}
				}
				inputStream.close();
				bufferedReader.close();

				mContentArray = strLine.split("%");

			}

			else {

				// moveToLast selects the final row, so only that record's footnotes are loaded.
				Cursor pavaraghiRowCursor = mDatabaseHelper.getRecords();
				pavaraghiRowCursor.moveToLast();

				mContentArray = pavaraghiRowCursor.getString(3).split("%");
				pavaraghiRowCursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();

			return;
		}
	}

	// end readOfFile

	// start connection status
	public static int TYPE_WIFI = 1;
	public static int TYPE_MOBILE = 2;
	public static int TYPE_NOT_CONNECTED = 0;

	/**
	 * Maps the active network to TYPE_WIFI (1) or TYPE_MOBILE (2). No active network, or any other
	 * network type, gives TYPE_NOT_CONNECTED (0).
	 */
	public static int getConnectivityStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (null != activeNetwork) {
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
				return TYPE_WIFI;

			if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
				return TYPE_MOBILE;
		}
		return TYPE_NOT_CONNECTED;
	}

	// end connection status

	// start update dialog
	private void showUpdateDialog(String message) {

		final Dialog dialog = new Dialog(ShowTextActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.update_description);

		Typeface mBZarFace = Typeface.createFromAsset(getAssets(), "font/BZarBd.ttf");

		TextView updateDescription = (TextView) dialog
				.findViewById(R.id.update_description);

		updateDescription.setTypeface(mBZarFace);
		updateDescription.setText(message);

		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
	}

	// end update dialog

	private void downloadDialog(final Cursor cursorForDownload,
			final boolean oneDownloading, final String url, final String title,
			final int id, final String no) {

		final Dialog dialog = new Dialog(ShowTextActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.download_dialog);

		TextView description = (TextView) dialog.findViewById(R.id.dialog_text);

		TextView ok = (TextView) dialog.findViewById(R.id.ok);
		TextView cancel = (TextView) dialog.findViewById(R.id.cancel);

		description.setTypeface(Typeface.createFromAsset(getAssets(),
				"font/BNazanin.ttf"));
		ok.setTypeface(Typeface.createFromAsset(getAssets(), "font/BNazanin.ttf"));
		cancel.setTypeface(Typeface.createFromAsset(getAssets(),
				"font/BNazanin.ttf"));

		// download one file
		if (oneDownloading) {

			// A "no" of "aa", or longer than two characters, gets a plain space; any other gets
			// the moghadameh word between spaces.
			String pre = no.equals("aa") || no.length() > 2 ? " " : " "
					+ getString(R.string.moghadameh) + " ";

			// The title must have at least four "/"-separated parts; for "A/B/C/D" the message
			// uses D, then C, then A.
			String message = getString(R.string.download_text_1)
					+ pre
					+ title.split("/")[3]
					+ " "
					+ getString(R.string.of)
					+ " "
					+ getString(R.string.reshteh)
					+ " "
					+ title.split("/")[2]
					+ " "
					+ title.split("/")[0]
					+ " "
					+ getString(R.string.download_text_2)
					+ "\n"
					+ getString(R.string.download_text_3);

			description.setText(message);
		}
		
		// download multi files
		else {

			// Column 7 holds a row's url. Rows with a url whose file already exists count as
			// downloaded, and rows with an empty url count as missing. The rest are to download:
			// for example, 10 rows with 3 downloaded and 2 missing leave 5.
			int urlCount = cursorForDownload.getCount();
			int downloadedCount = 0, notExistUrl = 0;

			for (int i = 0; i < urlCount; i++) {

				cursorForDownload.moveToPosition(i);

				String pathUrl = cursorForDownload.getString(7);

				if (pathUrl.length() > 0) {

					// Derives the local file name the same way as showMoghadame, so both agree on
					// where a PDF lives.
					String filename = "/"
							+ pathUrl.substring(
									pathUrl.indexOf("direct/") + 7,
									pathUrl.length()).replace("/", "_");

					File file = new File(G.DIR_PDF + filename);

					if (file.exists()) {
						downloadedCount += 1;
					}
				}
				else{
					notExistUrl += 1;
				}
			}

			description.setText(getString(R.string.download_package_1) + " "
					+ title + getString(R.string.download_package_2) + " "
					+ urlCount + " " + getString(R.string.download_package_3)
					+ " " + downloadedCount + " "
					+ getString(R.string.download_package_4) + " " + notExistUrl + " "
					+ getString(R.string.download_package_5)+"\n"+getString(R.string.download_package_6) +" "
					+ (urlCount - (downloadedCount + notExistUrl)) +" "+ getString(R.string.download_package_7));
		}

		ok.setText(getString(R.string.baleh));
		cancel.setText(getString(R.string.kheir));

		ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Without a network, the dialog stays open and only an explanation is shown.
				if (getConnectivityStatus(ShowTextActivity.this) == TYPE_NOT_CONNECTED) {
					showUpdateDialog(ShowTextActivity.this
							.getString(R.string.not_connection));
				} else {

					// Creates the PDF folder before queuing, so the downloads have a destination.
					File f = new File(G.DIR_PDF);
					if (!f.exists())
						f.mkdirs();

					// download one file
					if (oneDownloading) {

						// Queues one item of type "0", with the record id in img and the "/"-form
						// title as its name.
						dbDownloadItem dlItem = new dbDownloadItem();
						dlItem.item_type = "0";
						dlItem.img = String.valueOf(id);
						dlItem.name = getIntent().getStringExtra("title")
								.replace("##", "/");
						dlItem.url = url;
						dlItem.no = no;

						// Creates the shared download handler on first use, because it is a static
						// field of DownloadService that may still be null.
						if (DownloadService.mDownloadHandler == null)
							DownloadService.mDownloadHandler = new DownloadHandlerClass(
									getApplicationContext());

						DownloadService.mDownloadHandler.addToDownload(dlItem);

						// The service is started, with an empty "url" extra, only when the handler
						// reports waiting items; otherwise any notification from
						// DownloadActivity.l is cancelled.
						if (DownloadService.mDownloadHandler.GetWaitingSize() > 0) {
							Intent in = new Intent(G.context,
									DownloadService.class);
							in.putExtra("url", "");
							G.context.startService(in);
						} else {
							if (DownloadActivity.l != null)
								DownloadActivity.l.CancelNotification(true);
						}

						new DownloadDatabase(ShowTextActivity.this);
					}
					
					// download multi files
					else {

						boolean downloadFlag = false;

						cursorForDownload.moveToFirst();

						for (int i = 0; i < cursorForDownload.getCount(); i++) {

							cursorForDownload.moveToPosition(i);

							// Queues only rows that have a url and whose column 9 is not 1. Every
							// other row is marked with download state 1 by its column 0 id, so
							// rows without a url are marked too.
							if (cursorForDownload.getString(7).length() > 0
									&& cursorForDownload.getInt(9) != 1) {

								dbDownloadItem dlItem = new dbDownloadItem();
								dlItem.item_type = "0";
								dlItem.img = cursorForDownload.getString(0);
								dlItem.name = cursorForDownload
										.getString(10).replace("##", "/");
								dlItem.url = cursorForDownload.getString(7);
								dlItem.no = cursorForDownload.getString(2);

								if (DownloadService.mDownloadHandler == null)
									DownloadService.mDownloadHandler = new DownloadHandlerClass(
											getApplicationContext());

								DownloadService.mDownloadHandler
										.addToDownload(dlItem);

								new DownloadDatabase(ShowTextActivity.this);

								downloadFlag = true;
							}
							// no url or already downloaded
							else{
								
								mDatabaseHelper.setDownloadState(cursorForDownload.getInt(0), 1);
							}
						}

						// The service is started or the notification cancelled only when at least
						// one row was queued.
						if (downloadFlag) {

							if (DownloadService.mDownloadHandler
									.GetWaitingSize() > 0) {
								Intent in = new Intent(G.context,
										DownloadService.class);
								in.putExtra("url", "");
								G.context.startService(in);
							} else {
								if (DownloadActivity.l != null)
									DownloadActivity.l.CancelNotification(true);
							}
						}
					}

					dialog.dismiss();
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				dialog.dismiss();
			}
		});

		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
	}

}
