/*
 * Lists stored download records in a one-column RecyclerView and lets the user filter them by text
 * or select some and delete them. onCreate loads the records from DownloadDatabase, builds the
 * adapter and wires listeners that switch between three header bars (normal, search, edit) by
 * toggling their visibility. In edit mode, per-item check events fill the parallel arrays mIdsInts
 * and mUrls at each item's position and keep mCounter in step. The delete dialog then walks those
 * arrays to remove database rows, reset the download state and delete matching PDF files.
 * Lifecycle callbacks keep the IS_DOWNLOAD_ACTIVITY preference true while the screen is in front
 * and false once it pauses.
 */
package ir.taltadex.fehrestbaha;

import adapter.DatabaseHelper;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import pellaRix.DownloadDatabase;
import pellaRix.DownloadService;
import pellaRix.RecyclerAdapter;
import pellaRix.adapterListener;
import pellaRix.dbDownloadItem;

import help.OnCheckBoxListener;

import java.io.File;
import java.util.ArrayList;

public class DownloadActivity extends AppCompatActivity {
	public RecyclerAdapter downloading;
	public EditText mSearchEditText;
	public RecyclerView list;
	public ImageView mSearchBtn;
	public ImageView mCloseBtn;
	public Button start;
	boolean pause = true;
	public static adapterListener l;
	String mWordFind = "";
	public static boolean changed = false;
	LinearLayout mEdithRoot;
	LinearLayout mNormalRoot;
	LinearLayout mSearchRoot;
	InputMethodManager mInputMethodManager;
	AppCompatCheckBox mCheckBoxForEditAll;
	TextView mNumberEditing;
	ImageView mDelete;
	ImageView mItemsDelete;
	/**
	 * Selected record ids, indexed by adapter position; 0 marks an unselected slot, and the delete
	 * loop only acts on values above 0.
	 */
	int mIdsInts[];
	/**
	 * Selected record URLs, parallel to mIdsInts; an empty string marks an unselected slot.
	 */
	String[] mUrls;
	/**
	 * Number of currently selected items, shown in mNumberEditing and checked before the delete
	 * dialog opens.
	 */
	int mCounter = 0;
	/**
	 * Set when one item is unchecked while others stay selected, so unticking the select-all box
	 * does not clear the remaining selection.
	 */
	boolean mEditModeOneOne = false;
	DownloadDatabase db;
	/**
	 * Records loaded in onCreate; the select-all handler reads ids and URLs from this list by
	 * position.
	 */
	ArrayList<dbDownloadItem> mItems;
	ImageView mItemsDeleteClose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The MATERIAL_VERSION preference picks between two layouts, and both must define every id
		// looked up below.
		if (Configuration.getInstance().getBoolean(DownloadActivity.this, Configuration.SharedPrefsTypes.MATERIAL_VERSION)) {
			setContentView(R.layout.download_list);
		} else {
			setContentView(R.layout.download_list_old);
		}
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		db = new DownloadDatabase(G.context);

		// Marks the download screen as active; onStart, onResume and onPause keep this flag in
		// step with the screen's visibility.
		Configuration.getInstance().setBoolean(this, Configuration.SharedPrefsTypes.IS_DOWNLOAD_ACTIVITY, true);
		//Toolbar
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_download);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		//declare
		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mNormalRoot = (LinearLayout) findViewById(R.id.normal_root);
		mSearchRoot = (LinearLayout) findViewById(R.id.serch_root);
		mEdithRoot = (LinearLayout) findViewById(R.id.edit_root);
		mSearchEditText = (EditText) findViewById(R.id.serch_edittext);
		mSearchBtn = (ImageView) findViewById(R.id.search);
		mCloseBtn = (ImageView) findViewById(R.id.close);
		mCheckBoxForEditAll = (AppCompatCheckBox) findViewById(R.id.checkbox_for_edit_all);
		mNumberEditing = (TextView) findViewById(R.id.number_editing);
		mItemsDelete = (ImageView) findViewById(R.id.items_delete);
		mItemsDeleteClose = (ImageView) findViewById(R.id.items_delete_close);
		mDelete = (ImageView) findViewById(R.id.delete);
		list = (RecyclerView) findViewById(R.id.listView1);
		GridLayoutManager mLayoutManager = new GridLayoutManager(this, 1);
		mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
		list.setLayoutManager(mLayoutManager);
		TextView downloadedTitle=(TextView) findViewById(R.id.downloaded_title);
		//typeface
		mNumberEditing.setTypeface(Typeface.createFromAsset(getAssets(), "font/BZarBd.ttf"));

		if (Configuration.getInstance().getBoolean(DownloadActivity.this, Configuration.SharedPrefsTypes.MATERIAL_VERSION)) {
			downloadedTitle.setTypeface(Typeface.createFromAsset(getAssets(), "font/BNazanin.ttf"));
		}else {
			downloadedTitle.setTypeface(Typeface.createFromAsset(getAssets(), "font/BZarBd.ttf"));

		}


		downloadedTitle.setText(this.getString(R.string.downloaded));
		    mItems = db.getAll();
		// Both selection arrays are sized once from the initial record count, and later adapter
		// positions index into them directly.
		mIdsInts = new int[mItems.size()];
		mUrls = new String[mItems.size()];
		downloading = new RecyclerAdapter(this, mItems);
		list.setAdapter(downloading);
		mDelete.setOnClickListener(new OnClickListener() {


			@Override
			public void onClick(View v) {
				// Edit mode opens only when the download handler reports nothing downloading;
				// otherwise a toast explains why.
				dbDownloadItem dbDownloadItemItem = DownloadService.mDownloadHandler.GetNowDownloading();

				if (dbDownloadItemItem == null) {
					if (db.getAll().size() > 0) {
						mSearchRoot.setVisibility(View.GONE);
						mNormalRoot.setVisibility(View.GONE);
						mEdithRoot.setVisibility(View.VISIBLE);
						mCheckBoxForEditAll.setChecked(false);
						mCounter = 0;
						// Clears any earlier selection so a new edit session starts with zero
						// selected items.
						for (int i = 0; i < mIdsInts.length; i++) {
							mIdsInts[i] = 0;
							mUrls[i] = "";
						}
						// Called with false as the second argument, as in every other place here
						// that clears the selection; select-all passes true instead.
						downloading.editItems(true, false);

					} else {
						Toast toast = Toast.makeText(DownloadActivity.this, getResources().getString(R.string.not_exist_items_for_delete), Toast.LENGTH_SHORT);
						toast.show();
					}
				} else {
					Toast toast = Toast.makeText(DownloadActivity.this, getResources().getString(R.string.unable_download_state), Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});

		mSearchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dbDownloadItem dbDownloadItemItem = DownloadService.mDownloadHandler.GetNowDownloading();

				// Search is blocked during an active download, just as edit mode is.
				if (dbDownloadItemItem == null) {
					mNormalRoot.setVisibility(View.GONE);
					mSearchRoot.setVisibility(View.VISIBLE);
					mEdithRoot.setVisibility(View.GONE);
					mInputMethodManager.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
				}else {
					Toast toast = Toast.makeText(DownloadActivity.this, getResources().getString(R.string.unable_download_state), Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});
		mCloseBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchRoot.setVisibility(View.GONE);
				mNormalRoot.setVisibility(View.VISIBLE);
				mEdithRoot.setVisibility(View.GONE);
				// Clearing the text fires the TextWatcher, which already reloads all records; the
				// UpdateView call below then reloads them once more from the database.
				mSearchEditText.setText("");
				downloading.UpdateView(db.getAll());


				mInputMethodManager.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
			}
		});


		mInputMethodManager.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
		mSearchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Input is trimmed, so " abc " searches for "abc". An empty or whitespace-only
				// query falls back to the full list; otherwise db.getFindsItemsAll filters it.
				mWordFind = s.toString().trim();

				if (mWordFind.length() > 0) {
					downloading.UpdateView(mWordFind, db.getFindsItemsAll(mWordFind));
				}else {
					downloading.UpdateView(mWordFind, db.getAll());
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		downloading.setOnCheckBoxListener(new OnCheckBoxListener() {
			@Override
			public void onItemsSelected(int id, String url, int position, boolean selected) {

				// Selecting stores the id and URL at the item's position and raises the count.
				// When the count reaches the adapter's item count, the select-all box is ticked,
				// which runs its own listener.
				if (selected) {
					mIdsInts[position] = id;
					mUrls[position] = url;
					mCounter = mCounter + 1;
					if (mCounter == downloading.getItemCount() && mCounter > 0) {
						mCheckBoxForEditAll.setChecked(true);
					}

					mItemsDelete.setVisibility(View.VISIBLE);
					mItemsDeleteClose.setVisibility(View.VISIBLE);
					mNumberEditing.setText(String.valueOf(mCounter) + " " + getString(R.string.item));
				} else {
					mIdsInts[position] = 0;
					mUrls[position] = "";
					mCounter = mCounter - 1;
					// Deselecting the last item hides the delete button and restores the prompt
					// text. Otherwise mEditModeOneOne is set before unticking select-all, so that
					// listener leaves the other selections intact.
					if (mCounter == 0) {
						mItemsDelete.setVisibility(View.GONE);
						mNumberEditing.setText(getString(R.string.select_items));
					}else {
						mEditModeOneOne = true;
						mCheckBoxForEditAll.setChecked(false);
						mNumberEditing.setText(String.valueOf(mCounter) + " " + getString(R.string.item));
					}
				}
			}
		});

		mCheckBoxForEditAll.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Select-all copies every item's id (parsed as an integer from its img field) and
				// its URL into the arrays.
				if (isChecked) {
					mEditModeOneOne = false;
					for (int i = 0; i < downloading.getItemCount(); i++) {
						mIdsInts[i] = Integer.parseInt(mItems.get(i).img);
						mUrls[i] = mItems.get(i).url;
					}

					// The adapter and count are only updated when not everything was already
					// selected. When the tick comes from the item listener reaching the full
					// count, mCounter already equals getItemCount, so this block is skipped.
					if (mCounter < downloading.getItemCount()) {
						mItemsDelete.setVisibility(View.VISIBLE);
						mItemsDeleteClose.setVisibility(View.VISIBLE);
						downloading.editItems(true, true);
						mCounter = downloading.getItemCount();
						mNumberEditing.setText(String.valueOf(mCounter) + " " + getString(R.string.item));
					}
				} else {

					// An untick that did not come from a single item being deselected clears the
					// selection, the count and the prompt text.
					if (!mEditModeOneOne) {
						for (int i = 0; i < mCounter; i++) {
							mIdsInts[i] = 0;
							mUrls[i] = "";
						}
						mItemsDelete.setVisibility(View.GONE);
						mItemsDeleteClose.setVisibility(View.VISIBLE);
						downloading.editItems(true, false);
						mCounter = 0;
						mNumberEditing.setText(getString(R.string.select_items));
					    mEditModeOneOne = false;
					}

				}
			}
		});

		mItemsDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirmation dialog opens only when at least one item is selected.
				if (mCounter > 0) {
					deleteDialog();
				} else {
					Toast toast = Toast.makeText(DownloadActivity.this, getResources().getString(R.string.item_for_delete_not_selected), Toast.LENGTH_SHORT);
					toast.show();
				}

			}
		});
		// Leaves edit mode and returns to the normal bar. Unticking select-all here runs its
		// clearing branch unless mEditModeOneOne is set.
		mItemsDeleteClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchRoot.setVisibility(View.GONE);
				mNormalRoot.setVisibility(View.VISIBLE);
				mEdithRoot.setVisibility(View.GONE);
				mCheckBoxForEditAll.setChecked(false);
				downloading.editItems(false, false);

			}
		});
	}

	/**
	 * Shows a confirmation dialog with the selected count. On confirm, each selected slot's record
	 * is removed from DownloadDatabase, its download state in DatabaseHelper is set to 0 and its
	 * PDF file is deleted if present. The list then reloads and the selection resets.
	 */
	private void deleteDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.download_dialog);
		TextView description = (TextView) dialog.findViewById(R.id.dialog_text);
		TextView ok = (TextView) dialog.findViewById(R.id.ok);
		TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
		description.setTypeface(Typeface.createFromAsset(getAssets(), "font/BNazanin.ttf"));
		ok.setTypeface(Typeface.createFromAsset(getAssets(), "font/BNazanin.ttf"));
		cancel.setTypeface(Typeface.createFromAsset(getAssets(), "font/BNazanin.ttf"));

		description.setText(getString(R.string.delete_text_selected_1) + " " + mCounter + " " + getString(R.string.delete_text_selected_2));
		ok.setText(getString(R.string.baleh));
		cancel.setText(getString(R.string.kheir));

		final DatabaseHelper databaseHelper = new DatabaseHelper(DownloadActivity.this);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < mIdsInts.length; i++) {
					if (mIdsInts[i] > 0) {
						db.ItemDelete(mIdsInts[i]);
						databaseHelper.setDownloadState(mIdsInts[i], 0);
						// The file name is the URL text after "direct/" (7 characters), with each
						// slash turned into an underscore; for example ".../direct/a/b.pdf" gives
						// "/a_b.pdf".
						String mName = "/" + mUrls[i].substring(mUrls[i].indexOf("direct/") + 7, mUrls[i].length()).replace("/", "_");
						File pdfFile = new File(G.DIR_PDF + mName);
						if (pdfFile.exists()) {
							pdfFile.delete();
						}

					}

				}
				downloading.UpdateView(db.getAll());
				Toast toast = Toast.makeText(DownloadActivity.this, getResources().getString(R.string.image_not_deleted), Toast.LENGTH_SHORT);
				toast.show();
				mItemsDelete.setVisibility(View.GONE);
				mItemsDeleteClose.setVisibility(View.VISIBLE);
				downloading.editItems(true, false);
				// Unticking select-all after the reset runs its listener too; mCounter is zeroed
				// on the next line either way.
				mCheckBoxForEditAll.setChecked(false);
				mCounter = 0;
				mNumberEditing.setText(getString(R.string.select_items));
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
		// Tapping outside the dialog dismisses it without deleting anything.
		dialog.setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Configuration.getInstance().setBoolean(this, Configuration.SharedPrefsTypes.IS_DOWNLOAD_ACTIVITY, true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared on pause and set again in onResume and onStart, so the flag is true only while
		// this screen is in the foreground.
		Configuration.getInstance().setBoolean(this, Configuration.SharedPrefsTypes.IS_DOWNLOAD_ACTIVITY, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Configuration.getInstance().setBoolean(this, Configuration.SharedPrefsTypes.IS_DOWNLOAD_ACTIVITY, true);
	}

}
