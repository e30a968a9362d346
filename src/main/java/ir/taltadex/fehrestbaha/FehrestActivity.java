/*
 * Shows one level of a price-list hierarchy from the local database as a list, chosen by the
 * integer "id" extra, and lets the user drill down, open or download chapter PDFs, or start a
 * search. onCreate picks a DatabaseHelper query by id range and hands the cursor to
 * FehrestAdapter. It then registers an adapter listener whose row taps either relaunch this
 * activity one level deeper, open ShowTextActivity or MuPDFActivity, or call downloadDialog.
 * downloadDialog counts which PDF files already exist under G.DIR_PDF. On confirmation it queues
 * dbDownloadItem objects on the static DownloadService.mDownloadHandler and starts
 * DownloadService. All listeners share mCursor and move it to the tapped position before reading
 * any column.
 */
package ir.taltadex.fehrestbaha;

import adapter.DatabaseHelper;
import adapter.FehrestAdapter;
import adapter.OnDownloadPackageListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFActivity;

import pellaRix.DownloadDatabase;
import pellaRix.DownloadHandlerClass;
import pellaRix.DownloadService;
import pellaRix.dbDownloadItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

public class FehrestActivity extends Activity {

    ListView mListView;
    FehrestAdapter mFehrestAdapter;
    ImageView mSearchButton;
    ImageView mCloseButton;
    TextView mPageTitle;
    EditText mSearchEditText;
    View mViewOkButton;
    ProgressBar mScreenWaitProgressBar;

    /**
     * Record id that updateUi passes to ShowTextActivity as the "id" extra.
     */
    int mSelectedRecordID;
    String mContent;

    /**
     * Rows of the current level, shared by the adapter and every listener; columns 0, 2, 3, 7 and
     * 10 are read after a moveToPosition.
     */
    Cursor mCursor;
    Cursor mSelectedCursor;
    DatabaseHelper databaseHelper;
    SharedPreferences mPrefs;

    /**
     * Toggled by the search and close buttons; while false, the search button only reveals the
     * search field instead of submitting.
     */
    boolean mSearching = false;
    /**
     * The "id" extra, or -1 when absent; its value range decides the query, mTableName and how a
     * row tap is handled.
     */
    int mID;
    /**
     * Normalized copy of the search field, refreshed on every keystroke so the search button never
     * reads the EditText directly.
     */
    String mSearchText = "";
    private String PACKAGENAME = "";
    /**
     * Preference key that updateUi sets to true when mIsPremium holds.
     */
    final String KEY = "PERIMIUM";
    /**
     * All three flags start true, so updateUi's condition holds unless something else clears them.
     */
    boolean mIsPremium = true, mIsFree = true, mIsSetAs = true;
    static final int RC_REQUEST = 10001;
    static final String TAG = "savedPremium";
    /**
     * Set only for the class, category and chapter levels; stays "" for id -10 and for ids that
     * match no branch.
     */
    String mTableName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.show_lists_simple);

        // Clears the IS_DOWNLOAD_ACTIVITY flag each time this screen is created.
        Configuration.getInstance().setBoolean(this, Configuration.SharedPrefsTypes.IS_DOWNLOAD_ACTIVITY, false);

        mPageTitle = (TextView) findViewById(R.id.page_title_show_list_show_lists_simple);
        mListView = (ListView) findViewById(R.id.list_show_list_show_lists_simple);

        mSearchEditText = (EditText) findViewById(R.id.search_edt_list_show_lists_simple);
        mSearchButton = (ImageView) findViewById(R.id.search_show_list_btn_show_lists_simple);
        mCloseButton = (ImageView) findViewById(R.id.close_show_list_btn_show_lists_simple);
        mScreenWaitProgressBar = (ProgressBar) findViewById(R.id.screen_wait_show_lists_simple);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // MATERIAL_VERSION chooses a flat primary color for the title bar; otherwise a drawable
        // background is used.
        if (Configuration.getInstance().getBoolean(FehrestActivity.this, Configuration.SharedPrefsTypes.MATERIAL_VERSION)) {
            LinearLayout titleBackground = (LinearLayout) findViewById(R.id.title_background_list);
            titleBackground.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        } else {
            LinearLayout titleBackground = (LinearLayout) findViewById(R.id.title_background_list);
            titleBackground.setBackgroundResource(R.drawable.title_background);
        }

        Typeface mBZarFace = Typeface.createFromAsset(getAssets(), "font/BZarBd.ttf");
        mPageTitle.setTypeface(mBZarFace);
        // Every caller, this activity included when it relaunches itself, supplies the "title"
        // extra shown here.
        mPageTitle.setText(getIntent().getStringExtra("title"));

        // With the -1 default, no branch below matches, so mCursor stays null when it reaches the
        // adapter.
        mID = getIntent().getIntExtra("id", -1);

        databaseHelper = new DatabaseHelper(getBaseContext());

        // Routing by id: -10 loads all price lists, 18 or 19 their classes, 146 to 163 categories,
        // 706 to 793 chapters. On an empty result each branch shows a toast and returns from
        // onCreate before the adapter and listeners are set up, leaving an empty screen.
        if (mID == -10) {
            mCursor = databaseHelper.getPriceLists();
            if (mCursor.getCount() > 0) {
                mCursor.moveToFirst();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.not_file_record), Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (mID == 18 || mID == 19) {
            mCursor = databaseHelper.getPriceListClasses(mID);
            if (mCursor.getCount() > 0) {
                mCursor.moveToFirst();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.not_file_record), Toast.LENGTH_SHORT).show();
                return;
            }
            mTableName = "PriceListClasses";
        } else if (mID >= 146 && mID <= 163) {
            mCursor = databaseHelper.getPriceListCategories(mID);
            if (mCursor.getCount() > 0) {
                mCursor.moveToFirst();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.not_file_record), Toast.LENGTH_SHORT).show();
                return;
            }
            mTableName = "pricelistcategories";

        } else if (mID >= 706 && mID <= 793) {
            mCursor = databaseHelper.getPriceListChapters(mID, false);
            if (mCursor.getCount() > 0) {
                mCursor.moveToFirst();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.not_file_record), Toast.LENGTH_SHORT).show();
                return;
            }
            mTableName = "pricelistchapters";
        }

        // mPrefs is read later by updateUi and showUpdateOkNoDialog.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(FehrestActivity.this);
        mListView.setDividerHeight(0);
        mFehrestAdapter = new FehrestAdapter(this, mCursor);
        mListView.setAdapter(mFehrestAdapter);

        //search EditText text change listener
        mSearchEditText.addTextChangedListener(new TextWatcher() {

            // Normalizing here means the text sent to SearchActivity is already processed by
            // Utility.normalizeString.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mSearchText = Utility.normalizeString(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Captured as final so both the search and close listeners can hide the keyboard.
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        //search button on click listener
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First tap switches to search mode; later taps submit what has been typed.
                if (!mSearching) {
                    mSearchEditText.setVisibility(View.VISIBLE);
                    mPageTitle.setVisibility(View.INVISIBLE);//for alignment editeTtxt
                    mCloseButton.setVisibility(View.VISIBLE);
                    mSearching = true;
                } else {
                    // Two or more normalized characters open SearchActivity with the current level
                    // id. Shorter input reloads the full list and shows a toast: for example "ab"
                    // opens the search, "a" asks for at least two characters, and "" asks for a
                    // word.
                    if (mSearchText.length() >= 2) {
                        startActivity(new Intent(getApplicationContext(), SearchActivity.class)
                                .putExtra("id", mID)
                                .putExtra("search_text", mSearchText));
                    } else {
                        mFehrestAdapter.reload(mCursor);
                        if (mSearchText.length() == 1) {
                            Toast.makeText(getApplicationContext(), getString(R.string.enter_word_with_min_two_character), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.enter_word_for_search), Toast.LENGTH_LONG).show();
                        }
                    }
                    // The keyboard is hidden after every submit attempt, whether or not a search
                    // started.
                    imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
                }
            }
        });

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts in search mode. Clearing the text fires the TextWatcher, so
                // mSearchText is recomputed from the empty field before the full list is reloaded.
                if (mSearching) {
                    mSearchEditText.setText("");
                    mSearchEditText.setVisibility(View.INVISIBLE);
                    mPageTitle.setVisibility(View.VISIBLE);//for replace editText
                    mCloseButton.setVisibility(View.INVISIBLE);
                    mSearching = false;
                    mFehrestAdapter.reload(mCursor);
                    imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
                }
            }
        });

        // itemClick true handles a row tap; false treats the row as a package whose chapters
        // should all be downloaded.
        mFehrestAdapter.setOnDownloadPackageListener(new OnDownloadPackageListener() {
            @Override
            public void onDownloadPackage(boolean itemClick, int position) {
                if (itemClick) {
                    mCursor.moveToPosition(position);
                    // Column 0 holds the record id as text, so it is parsed rather than read with
                    // getInt.
                    int selectedRecordID = Integer.parseInt(mCursor.getString(0));
                    // At the chapter level, column 7 holds the download URL, column 2 the row
                    // number and column 10 a title whose parts are separated by "##".
                    if (mID >= 706 && mID <= 793) {
                        String url = mCursor.getString(7);
                        // A number equal to "aa" or longer than two characters marks a PDF row;
                        // any other number is shown as text rows in ShowTextActivity.
                        if (mCursor.getString(2).equals("aa") || mCursor.getString(2).length() > 2) {
                            if (url.length() > 0) {
                                Intent intent = new Intent(FehrestActivity.this, MuPDFActivity.class);
                                intent.setAction(Intent.ACTION_VIEW);
                                // The local name is the URL part after "direct/", with slashes
                                // turned into underscores and a leading "/". For example
                                // ".../direct/a/b.pdf" becomes G.DIR_PDF + "/a_b.pdf". Without
                                // "direct/", indexOf returns -1 and the substring starts at index
                                // 6.
                                String filename = "/" + url.substring(url.indexOf("direct/") + 7, url.length()).replace("/", "_");
                                File file = new File(G.DIR_PDF + filename);
                                // An existing file opens at once. Otherwise the single-file dialog
                                // is shown with "##" replaced by "/", because downloadDialog
                                // splits that title on "/".
                                if (file.exists()) {
                                    intent.putExtra("asset_pdf", G.DIR_PDF + filename);
                                    startActivity(intent);
                                } else {
                                    downloadDialog(null, true, url, mCursor.getString(10).replace("##", "/"), mCursor.getInt(0), mCursor.getString(2));
                                }
                            } else {
                                Toast.makeText(FehrestActivity.this, getString(R.string.not_file_found), Toast.LENGTH_SHORT).show();
                            }
                        } else {

                            // Probes for text rows and closes the probe cursor before deciding
                            // whether ShowTextActivity has anything to show.
                            Cursor cursor = databaseHelper.getPriceListRows(selectedRecordID);
                            boolean hasRows = cursor.getCount() > 0;
                            cursor.close();
                            if (hasRows) {
                                // The tapped position is stored as NUMBER_ITEM_CHAPTER before
                                // ShowTextActivity starts.
                                Configuration.getInstance().setInt(FehrestActivity.this, Configuration.SharedPrefsTypes.NUMBER_ITEM_CHAPTER, position);
                                startActivity(new Intent(getApplicationContext(), ShowTextActivity.class)
                                        .putExtra("id", mCursor.getInt(0))
                                        .putExtra("title", mCursor.getString(10))
                                        .putExtra("url", url)
                                        .putExtra("no", mCursor.getString(2)));
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.not_file_record), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // Above the chapter level, a tap relaunches this activity with the row id
                        // as the next level. Rows 18 and 19 also store YEAR_ACTIVE, and deeper
                        // rows append the stored YEAR_ACTIVE to their column 3 name, so the year
                        // picked at the top is carried down.
                        String title = "";
                        if (mCursor.getInt(0) == 18) {
                            title = getString(R.string.fehrest_bahaye) + " " + getString(R.string.year_95);
                            Configuration.getInstance().setString(FehrestActivity.this, Configuration.SharedPrefsTypes.YEAR_ACTIVE, getString(R.string.year_95));
                        } else if (mCursor.getInt(0) == 19) {
                            title = getString(R.string.fehrest_bahaye) + " " + getString(R.string.year_96);
                            Configuration.getInstance().setString(FehrestActivity.this, Configuration.SharedPrefsTypes.YEAR_ACTIVE, getString(R.string.year_96));
                        } else {
                            title = mCursor.getString(3) + " " + Configuration.getInstance().getString(FehrestActivity.this, Configuration.SharedPrefsTypes.YEAR_ACTIVE);
                        }
                        startActivity(new Intent(getApplicationContext(), FehrestActivity.class)
                                .putExtra("id", Integer.parseInt(mCursor.getString(0)))
                                .putExtra("title", title));
                    }
                } else {
                    // Loads the chapters of the tapped row, using its column 3 name as the title;
                    // an empty result shows a toast instead of the dialog.
                    mCursor.moveToPosition(position);
                    String title = mCursor.getString(3);
                    Cursor cursorForDownload = databaseHelper.getPriceListChapters(Integer.parseInt(mCursor.getString(0)), false);
                    if (cursorForDownload.getCount() > 0) {

                        cursorForDownload.moveToFirst();
                        downloadDialog(cursorForDownload, false, "", title, -1, "");
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.not_file_found_for_download), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Builds the confirmation dialog in one of two modes. With oneDownloading true it covers a
     * single file described by url, title, id and no. With it false it covers every chapter in
     * cursorForDownload, and only that cursor and title are used.
     */
    private void downloadDialog(Cursor cursorForDownload, boolean oneDownloading, String url, String title, int id, String no) {
        final Dialog dialog = new Dialog(FehrestActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.download_dialog);

        TextView description = (TextView) dialog.findViewById(R.id.dialog_text);
        TextView ok = (TextView) dialog.findViewById(R.id.ok);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);

        description.setTypeface(Typeface.createFromAsset(getAssets(), "font/BNazanin.ttf"));
        ok.setTypeface(Typeface.createFromAsset(getAssets(), "font/BNazanin.ttf"));
        cancel.setTypeface(Typeface.createFromAsset(getAssets(), "font/BNazanin.ttf"));

        if (oneDownloading) {
            // Adds the moghadameh and of strings between words only for rows whose number is
            // neither "aa" nor longer than two characters, the same test onCreate uses.
            String s = !(no.equals("aa") || no.length() > 2) ? " " + getString(R.string.moghadameh) + " " + getString(R.string.of) + " " : " ";
            // The title must have at least four "/"-separated parts. Parts 3, 2 and 0 are used in
            // that order, so "A/B/C/D" yields D, then C, then A; fewer parts throw
            // ArrayIndexOutOfBoundsException.
            String message = getString(R.string.download_text_1) + s + title.split("/")[3] + " "
                    + getString(R.string.of) + " " + getString(R.string.reshteh) + " " + title.split("/")[2] + " "
                    + title.split("/")[0] + " " + getString(R.string.download_text_2) + "\n"
                    + getString(R.string.download_text_3);
            description.setText(message);
        } else {
            // Counts files already on disk, building each path the same way as onCreate; rows with
            // an empty URL go to notExistUrl instead.
            int urlCount = cursorForDownload.getCount();
            int downloadedCount = 0;
            int notExistUrl = 0;
            for (int i = 0; i < urlCount; i++) {
                cursorForDownload.moveToPosition(i);
                String pathUrl = cursorForDownload.getString(7);
                if (pathUrl.length() > 0) {
                    String filename = "/" + pathUrl.substring(pathUrl.indexOf("direct/") + 7, pathUrl.length()).replace("/", "_");
                    File file = new File(G.DIR_PDF + filename);
                    if (file.exists())
                        downloadedCount++;//number of download before in package
                } else {
                    notExistUrl++;// number of item not exsist file to download
                }
            }

            // Rows without a URL never count as downloaded. For example, five rows whose files all
            // exist give the "all downloaded" text, but four existing files plus one empty URL
            // give 4 and fall to the else branch.
            if (cursorForDownload.getCount() == downloadedCount) {
                description.setText(getString(R.string.download_package_1)
                        + " " + title
                        + getString(R.string.download_package_2)
                        + " " + urlCount + " "
                        + getString(R.string.downloaded_package));

                // With both buttons hidden, the dialog can only be closed by touching outside it
                // or pressing back.
                ok.setVisibility(View.GONE);
                cancel.setVisibility(View.GONE);
            } else {
                description.setText(getString(R.string.download_package_1)
                        + " " + title
                        + getString(R.string.download_package_2)
                        + " " + urlCount + " "
                        + getString(R.string.download_package_3) + "\n"
                        + downloadedCount + " "
                        + getString(R.string.download_package_4)
                        + "\n" + getString(R.string.download_package_6));
            }
        }

        ok.setText(getString(R.string.baleh));
        cancel.setText(getString(R.string.kheir));

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline the confirmation dialog stays open and a separate message dialog is
                // shown.
                if (getConnectivityStatus(FehrestActivity.this) == TYPE_NOT_CONNECTED) {
                    showUpdateDialog(getString(R.string.not_connection));
                } else {
                    // The PDF directory is created before anything is queued, so downloads have a
                    // target folder.
                    File f = new File(G.DIR_PDF);
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                    if (oneDownloading) {
                        // A single item stores the row id as text in img, plus the URL and number
                        // passed in.
                        dbDownloadItem dlItem = new dbDownloadItem();
                        dlItem.item_type = "0";
                        dlItem.img = String.valueOf(id);
                        // Ids 10530 to 12131 take the name from the stored TITLE; any other id
                        // reads column 10 of mCursor at the row the tap last moved it to.
                        dlItem.name = (mID >= 10530 && mID <= 12131) ? Configuration.getInstance().getString(FehrestActivity.this, Configuration.SharedPrefsTypes.TITLE) : mCursor.getString(10).replace("##", "/");
                        dlItem.url = url;
                        dlItem.no = no;

                        // The handler is static and created lazily with the application context
                        // rather than this activity.
                        if (DownloadService.mDownloadHandler == null) {
                            DownloadService.mDownloadHandler = new DownloadHandlerClass(getApplicationContext());
                        }
                        DownloadService.mDownloadHandler.addToDownload(dlItem);
                        // The service starts only when the handler reports waiting items;
                        // otherwise any existing DownloadActivity.l notification is cancelled.
                        if (DownloadService.mDownloadHandler.GetWaitingSize() > 0) {
                            Intent in = new Intent(G.context, DownloadService.class);
                            in.putExtra("url", "");
                            G.context.startService(in);
                        } else {
                            if (DownloadActivity.l != null) {
                                DownloadActivity.l.CancelNotification(true);
                            }
                        }
                        new DownloadDatabase(FehrestActivity.this);
                    } else {
                        boolean downloadFlag = false;
                        cursorForDownload.moveToFirst();
                        for (int i = 0; i < cursorForDownload.getCount(); i++) {
                            cursorForDownload.moveToPosition(i);
                            // Queues each row that has a URL and whose column 9 is not 1. Rows
                            // without a URL, or already marked 1, get setDownloadState(id, 1)
                            // instead.
                            if (cursorForDownload.getString(7).length() > 0 && cursorForDownload.getInt(9) != 1) {
                                dbDownloadItem dlItem = new dbDownloadItem();
                                dlItem.item_type = "0";
                                dlItem.img = cursorForDownload.getString(0);
                                dlItem.name = cursorForDownload.getString(10).replace("##", "/");
                                dlItem.url = cursorForDownload.getString(7);
                                dlItem.no = cursorForDownload.getString(2);

                                if (DownloadService.mDownloadHandler == null) {
                                    DownloadService.mDownloadHandler = new DownloadHandlerClass(getApplicationContext());
                                }
                                DownloadService.mDownloadHandler.addToDownload(dlItem);
                                new DownloadDatabase(FehrestActivity.this);
                                downloadFlag = true;
                            } else {
                                databaseHelper.setDownloadState(cursorForDownload.getInt(0), 1);
                            }
                        }
                        // The service is started only if at least one row was queued in the loop
                        // above.
                        if (downloadFlag) {
                            if (DownloadService.mDownloadHandler.GetWaitingSize() > 0) {
                                Intent in = new Intent(G.context, DownloadService.class);
                                in.putExtra("url", "");
                                G.context.startService(in);
                            } else {
                                if (DownloadActivity.l != null) {
                                    DownloadActivity.l.CancelNotification(true);
                                }
                            }
                        }
                    }
                    // Dismissal happens only on the connected path, after queuing.
                    dialog.dismiss();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        // Touching outside the dialog closes it without queuing anything.
        dialog.setCanceledOnTouchOutside(true);
    }

    // show text activity and save the premium flag
    public void updateUi() {
        // When both flags are false nothing happens; with their default true values it always
        // launches and then stores KEY as true.
        if (mIsPremium || mIsFree) {
            startActivity(new Intent(getApplicationContext(), ShowTextActivity.class)
                    .putExtra("id", mSelectedRecordID));
            if (mIsPremium) {
                SharedPreferences.Editor newtask = mPrefs.edit();
                newtask.putBoolean(KEY, true);
                // commit writes synchronously, so the flag is saved before this method returns.
                newtask.commit();
            }
        }
    }

    //<editor-fold desc="dialog">
    private void showUpdateOkNoDialog() {
        // Message dialog whose font and size come from preferences and whose text comes from
        // readOfFile.
        final Dialog dialog = new Dialog(FehrestActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.update_ok_no);
        TextView updateDescription = (TextView) dialog.findViewById(R.id.title_update_ok_no);
        // The "font_style" preference names a file under the font asset folder, defaulting to
        // BNazanin.ttf.
        updateDescription.setTypeface(Typeface.createFromAsset(getAssets(), "font/" + mPrefs.getString("font_style", "BNazanin.ttf")));
        // Default size lies one third of the way from the minimum to the maximum dimension; for
        // example, min 12 and max 24 give 12 + 12 / 3 = 16.
        float defaultSize = (getResources().getDimension(R.dimen.font_size_max) - getResources().getDimension(R.dimen.font_size_min)) / 3 + getResources().getDimension(R.dimen.font_size_min);
        // The size preference is stored as a string, so a non-numeric value would throw
        // NumberFormatException here.
        updateDescription.setTextSize(Float.parseFloat(mPrefs.getString("font_size", String.valueOf(defaultSize))));
        updateDescription.setText(readOfFile("font/homa.ttf"));
        final ImageButton previousButton = (ImageButton) dialog.findViewById(R.id.price_1_btn);
        ImageButton nextButton = (ImageButton) dialog.findViewById(R.id.price_2_btn);
        ImageButton closeButton = (ImageButton) dialog.findViewById(R.id.price_3_btn);
        dialog.show();
        // The dialog cannot be dismissed by touching outside it.
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * GONE rather than INVISIBLE lets the layout reclaim the progress bar's space when hidden.
     */
    void setWaitScreen(boolean set) {
        mScreenWaitProgressBar.setVisibility(set ? View.VISIBLE : View.GONE);
    }

    /**
     * Logs the error under the savedPremium tag and shows it to the user with the error string as
     * prefix.
     */
    void complain(String message) {
        Log.e("savedPremium", "**** testbilling Error: " + message);
        alert(getString(R.string.error) + " " + message);
    }

    /**
     * A null listener on the neutral button means tapping it only closes the dialog.
     */
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton(getString(R.string.ok), null);
        Log.d("savedPremium", "Showing alert dialog: " + message);
        bld.create().show();
    }

    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;

    /**
     * Returns TYPE_WIFI or TYPE_MOBILE for those active network types. Having no active network,
     * or any other type, gives TYPE_NOT_CONNECTED, which downloadDialog treats as offline.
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

    static String SKU_PREMIUM = "pr01";

    /**
     * Plain message dialog in the BZarBd font; downloadDialog uses it for the no-connection
     * message.
     */
    private void showUpdateDialog(String updateMessageText) {
        final Dialog dialog = new Dialog(FehrestActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.update_description);

        Typeface mBZarFace = Typeface.createFromAsset(getAssets(), "font/BZarBd.ttf");


        TextView updateDescription = (TextView) dialog.findViewById(R.id.update_description);
        updateDescription.setTypeface(mBZarFace);
        updateDescription.setText(updateMessageText);

        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Reads a text asset line by line, appending "\n" after each line, so non-empty output always
     * ends with a newline. On any exception it returns whatever was read so far, or "" if opening
     * failed.
     */
    public String readOfFile(String filePath) {
        String text = "";
        try {
            AssetManager assetManager = getAssets();
            InputStream inputStream = assetManager.open(filePath);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String strLine;
            //Read File Line By Line
            while ((strLine = bufferedReader.readLine()) != null) {
                text += strLine + "\n";
            }
            //Close the input stream
            inputStream.close();
            bufferedReader.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return text;
    }

    /**
     * Offers two choices, each opening a bundled PDF from the "pdf" asset folder if it exists. The
     * name is the first five characters of NUMBER_ADDRESS with "/" removed, plus "--.pdf" or
     * "##.pdf"; for example "12/34x" gives "1234--.pdf".
     */
    private void showPdfSettingDialog() {
        final Dialog dialog = new Dialog(FehrestActivity.this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pdf_setting_dialog);


        ImageView karbord = (ImageView) dialog.findViewById(R.id.karbord_pdf);
        ImageView koliyat = (ImageView) dialog.findViewById(R.id.koliyat_pdf);

        karbord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(FehrestActivity.this, MuPDFActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                try {
                    List<String> pdfList = Arrays.asList(getAssets().list("pdf"));

                    // A stored NUMBER_ADDRESS shorter than five characters makes substring throw
                    // StringIndexOutOfBoundsException, which the IOException handler does not
                    // catch.
                    String pdfName = Configuration.getInstance().getString(FehrestActivity.this, Configuration.SharedPrefsTypes.NUMBER_ADDRESS).substring(0, 5).replace("/", "") + "--.pdf";
                    // indexOf on the asset listing is a membership test; -1 means the file is not
                    // bundled.
                    if (pdfList.indexOf(pdfName) > -1) {
                        intent.putExtra("asset_pdf", "pdf/" + pdfName);
                        startActivity(intent);
                    } else {
                        Toast.makeText(FehrestActivity.this, getString(R.string.not_file_found), Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException e) {
                    Toast.makeText(FehrestActivity.this, getString(R.string.not_file_found), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                // The dialog closes after either outcome, including the not-found toast.
                dialog.dismiss();
            }
        });

        koliyat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FehrestActivity.this, MuPDFActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                try {
                    List<String> pdfList = Arrays.asList(getAssets().list("pdf"));

                    String pdfName = Configuration.getInstance().getString(FehrestActivity.this, Configuration.SharedPrefsTypes.NUMBER_ADDRESS).substring(0, 5).replace("/", "") + "##.pdf";
                    if (pdfList.indexOf(pdfName) > -1) {
                        intent.putExtra("asset_pdf", "pdf/" + pdfName);
                        startActivity(intent);
                    } else {
                        Toast.makeText(FehrestActivity.this, getString(R.string.not_file_found), Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException e) {
                    Toast.makeText(FehrestActivity.this, getString(R.string.not_file_found), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });

        dialog.show();
        // Touching outside closes the dialog without opening a PDF.
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Same asset lookup as the dialog choices, but with a caller-supplied suffix: type "--" gives
     * the first choice's file and "##" the second's.
     */
    private void showPdf(String type) {
        final Intent intent = new Intent(this, MuPDFActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        try {
            List<String> pdfList = Arrays.asList(getAssets().list("pdf"));

            // The file name is built the same way as in showPdfSettingDialog, so the same
            // five-character rule applies to NUMBER_ADDRESS.
            String pdfName = Configuration.getInstance().getString(FehrestActivity.this, Configuration.SharedPrefsTypes.NUMBER_ADDRESS).substring(0, 5).replace("/", "") + type + ".pdf";
            if (pdfList.indexOf(pdfName) > -1) {
                intent.putExtra("asset_pdf", "pdf/" + pdfName);
                startActivity(intent);
            } else {
                Toast.makeText(FehrestActivity.this, getString(R.string.not_file_found), Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            Toast.makeText(FehrestActivity.this, getString(R.string.not_file_found), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    //</editor-fold>
}
