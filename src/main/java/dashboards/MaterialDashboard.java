/*
 * Shows a price-list outline stored in a local database and lets the user drill from a year list
 * through classes, categories and chapters down to a row table or a PDF. showFehrest fills the
 * outline list for the level chosen by the id range of mID, and showTable fills the row table and
 * saves its title, id, parent, url and number in Configuration so that onCreate can reopen it. The
 * fields mID, mParentID and mCursor are shared by every handler: the more menu, the title popup,
 * search, favorites, notes and onBackPressed all read them to decide what to act on. Download
 * confirmations queue items on DownloadService's static handler and start that service.
 * createPageView must run before any showFehrest or showTable call, because it binds the views
 * those methods use.
 */
package dashboards;

import adapter.DatabaseHelper;
import adapter.FavoritesNotesAdapter;
import adapter.FehrestAdapter;
import adapter.OnDialogListener;
import adapter.OnDownloadPackageListener;
import adapter.ShowTableAdapter;
import adapter.ShowTextAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.daimajia.slider.library.SliderLayout;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import pellaRix.DownloadDatabase;
import pellaRix.DownloadHandlerClass;
import pellaRix.DownloadService;
import pellaRix.dbDownloadItem;

import drawer.DrawerArrowDrawable;

import help.menuItem;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

import ir.taltadex.fehrestbaha.Configuration;
import ir.taltadex.fehrestbaha.DownloadActivity;
import ir.taltadex.fehrestbaha.FavoritesActivity;
import ir.taltadex.fehrestbaha.G;
import ir.taltadex.fehrestbaha.NotesActivity;
import ir.taltadex.fehrestbaha.R;
import ir.taltadex.fehrestbaha.SearchActivity;
import ir.taltadex.fehrestbaha.ShowTextActivity;
import ir.taltadex.fehrestbaha.ShowTextNewsActivity;
import ir.taltadex.fehrestbaha.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import news.FehrestActivity;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * The activity is its own PopupMenu listener for both the more menu and the title popup, so
 * onMenuItemClick tells the two apart only by item id.
 */
public class MaterialDashboard extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener{

    //for alert internet connection
    public static int TYPE_WIFI = 1;
    /**
     * getConnectivityStatus returns these values, and downloadDialog's OK handler compares the
     * result with TYPE_NOT_CONNECTED before it queues anything.
     */
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;

    /**
     * onCreate creates this helper, and showTable replaces it with a new instance built on the
     * base context whenever mID is -1 or more.
     */
    DatabaseHelper mDatabaseHelper;

    InputMethodManager mInputMethodManager;
    public boolean searching = false;
    public ImageView search;
    public ImageView close;
    public ImageView mMore;
    public EditText searchEdit;
    SharedPreferences mPrefs;
    SharedPreferences.Editor mPrefsEditor;

    SupportAnimator animator;
    LinearLayout mRevealView;
    LinearLayout mShowFehrestLinearLayout;
    LinearLayout mShowTableLinearLayout;
    PopupMenu mMorePopupMenu;
    /**
     * The watcher on searchEdit refreshes this with the normalized text on every edit, so doSearch
     * always reads the latest text, not a copy taken when search was triggered.
     */
    String mSearchText = "";
    /**
     * Holds either table rows in the "###"-joined form or, for id -2, the text lines read by
     * readOfFile. The close-search handler rebuilds it, so it always matches the table adapter's
     * unfiltered content.
     */
    String[] mPageContentCurrent;

    FloatingActionMenu mFloatingActionMenu;
    FloatingActionButton mYear95;
    FloatingActionButton mYear96;
    FloatingActionButton mYear97;

    /**
     * readOfFile fills this from an asset, one entry per line, leaving out any line that contains
     * "&&&".
     */
    ArrayList<String> mContentArrayList;
    /**
     * Footnote entries produced by splitting a string on "%". mFootnoteListener hands this array
     * to ShowTextActivity.showFootnote.
     */
    String[] mContentArray;

    // A tapped footnote link shows the entry of mContentArray that holds its mark, such as "[12]".
    OnDialogListener mFootnoteListener = new OnDialogListener() {
        @Override
        public void onDialogShow(String word) {
            ShowTextActivity.showFootnote(MaterialDashboard.this, mContentArray, word);
        }
    };

    /**
     * The cursor for the level currently on screen. Many methods reassign it, and the download
     * listener, showFavorite, the note dialog and downloadDialog read it at whatever position it
     * was last moved to.
     */
    Cursor mCursor;

    FehrestAdapter mFehrestAdapter;
    ShowTableAdapter mShowTableAdapter;
    ShowTextAdapter mShowTextAdapter;

    /**
     * The current record id. Its range picks the level: 18 and 19 list a year's classes, 146–163 a
     * category list, 706–793 a chapter list, ids of 10000 and up are row tables, and -2 is a text
     * page.
     */
    int mID;
    /**
     * The id of the level above mID. onBackPressed and the title popup use it to reload the
     * sibling or parent list.
     */
    int mParentID;

    TextView mMessageSelectYear;
    TextView mPageTitle;
    int mYearNumber = 0;

    SliderLayout mDemoSlider;

    /**
     * Set by showTable from its url argument. showMoghadame opens or downloads the PDF at this
     * url.
     */
    String mMoghadameUrl = "";

    boolean mIsNote = false;
    boolean mIsFavorited = false;
    int mFavoritedId = -1;
    ArrayList<Spannable> mFavoritedItemsArrayList;
    FavoritesNotesAdapter mFavoritesNotesAdapter;

    /**
     * Built at the end of onCreate and used by onCreateView. Menu item views inflated before it is
     * set do not get the content typeface.
     */
    LayoutInflater.Factory mFactory;

    /**
     * True only during the two seconds after a first back press at the top level. A second press
     * within that time leaves the activity.
     */
    private boolean mDoubleBackToExitPressedOnce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, which Android enforces for
        // window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.material_dashboard);
        // The screen stays on for as long as this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Writes false to the IS_DOWNLOAD_ACTIVITY flag every time this activity is created.
        Configuration.getInstance().setBoolean(this, Configuration.SharedPrefsTypes.IS_DOWNLOAD_ACTIVITY, false);

        mPrefs = PreferenceManager.getDefaultSharedPreferences(MaterialDashboard.this);
        // Both typefaces are stored on G before createPageView and createMenu run, because both of
        // those set G.mTypefaceContent on their views.
        G.mTypefaceTitle = Typeface.createFromAsset(this.getAssets(), "font/BZarBd.ttf");
        G.mTypefaceContent = Typeface.createFromAsset(this.getAssets(), "font/BNazanin.ttf");

        // Resets "cat" to -1 and "search" to an empty string on every creation. commit writes
        // synchronously, so the values are in place before any later screen reads them.
        G.sharedpreferences = getSharedPreferences(G.MyPREFERENCES, Context.MODE_PRIVATE);
        G.editor = G.sharedpreferences.edit();
        G.editor.putInt("cat", -1);
        G.editor.putString("search", "");
        G.editor.commit();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        mDatabaseHelper = new DatabaseHelper(this);

        mInputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        ((AppBarLayout) findViewById(R.id.app_bar)).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int abs = Math.abs(verticalOffset);

                int alpha = 0;

                // The app bar is collapsed again on every offset change while
                // G.getConnectivityStatus reports G.TYPE_NOT_CONNECTED, so the user cannot expand
                // it when offline.
                if(G.getConnectivityStatus(MaterialDashboard.this) == G.TYPE_NOT_CONNECTED)
                    appBarLayout.setExpanded(false);

                if (abs > (getResources().getDimension(R.dimen.slider_main) / 2) || alpha > 254)
                    alpha = 255;
                else
                    alpha = (int) (abs * 255 / (getResources().getDimension(R.dimen.slider_main) / 2));

                Log.d("page", "" + alpha + " : " + abs);

                // The color resource is a packed ARGB int. Shifting and masking takes out each
                // 8-bit channel and drops its own alpha. For example, 0xFF3F51B5 gives red 63,
                // green 81 and blue 181, which are then combined with the computed alpha.
                int color_actionbar = getResources().getColor(R.color.actionbar);
                int red = (color_actionbar >> 16) & 0xFF;
                int green = (color_actionbar >> 8) & 0xFF;
                int blue = (color_actionbar >> 0) & 0xFF;

                int color_main = Color.argb(alpha, red, green, blue);

                findViewById(com.srx.widget.R.id.image).setBackgroundColor(color_main);
            }
        });

        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        imageView = (ImageView) findViewById(R.id.drawer_indicator);
        final Resources resources = getResources();

        // The arrow drawable morphs between the hamburger and arrow shapes as the drawer slides.
        // Its stroke is set white before it is attached to the indicator image.
        drawerArrowDrawable = new DrawerArrowDrawable(resources);
        drawerArrowDrawable.setStrokeColor(resources.getColor(com.srx.widget.R.color.white));
        imageView.setImageDrawable(drawerArrowDrawable);

        drawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // offset drives the morph progress, and flipped records which end of the slide was
                // last reached.
                offset = slideOffset;

                // Sometimes slideOffset ends up so close to but not quite 1 or 0.
                if (slideOffset >= .995) {
                    flipped = true;
                    drawerArrowDrawable.setFlip(flipped);
                } else if (slideOffset <= .005) {
                    flipped = false;
                    drawerArrowDrawable.setFlip(flipped);
                }

                drawerArrowDrawable.setParameter(offset);
            }
        });

        // G.direction_ar chooses the drawer edge: END when it is true, START otherwise. Each tap
        // closes the drawer if it is visible on that edge and opens it if not.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!G.direction_ar) {
                    if (drawerLayout.isDrawerVisible(GravityCompat.START)) drawerLayout.closeDrawer(GravityCompat.START);
                    else drawerLayout.openDrawer(GravityCompat.START);
                } else {
                    if (drawerLayout.isDrawerVisible(GravityCompat.END)) drawerLayout.closeDrawer(GravityCompat.END);
                    else drawerLayout.openDrawer(GravityCompat.END);
                }
            }
        });

        // This must run before the year-picker check below, which reads mMessageSelectYear and
        // mFloatingActionMenu.
        createPageView();

        // The labels are matched by index with imgs below and with the cases in createMenu's click
        // handler, so all three lists must keep the same order and length.
        String[] mLabelArray = {
                getString(R.string.news),
                getString(R.string.search),
                getString(R.string.favorite_title),
                getString(R.string.notes),
                getString(R.string.downloaded),
                getString(R.string.app_share),
                getString(R.string.send_comment),
                getString(R.string.about),
                getString(R.string.exit)
        };

        int[] imgs ={R.drawable.news,
                R.drawable.search_drawer,
                R.drawable.favorite,
                R.drawable.memo,
                R.drawable.download,
                R.drawable.share,
                R.drawable.comment,
                R.drawable.about,
                R.drawable.exit};

        // Builds one menuItem per label, pairing it by index with the icon in imgs. The loop
        // assumes imgs is at least as long as mLabelArray.
        ArrayList<menuItem> list = new ArrayList<menuItem>();
        for (int i=0;i<mLabelArray.length;i++){
            menuItem item = new menuItem();
            item.text = mLabelArray[i];
            item.img_resorce = imgs[i];
            list.add(item);
        }
        // G.inflater must be set before createMenu, which inflates every drawer row with it.
        G.inflater = LayoutInflater.from(getApplicationContext());
        createMenu(list);

        // An ID of 0 means no table has been saved yet, so the year picker is shown unless the
        // intent carries "id". Otherwise the last table is reopened from the values showTable
        // stores. When the intent carries "id", the values come from the intent extras instead,
        // and the parent is -1.
        if (Configuration.getInstance().getInt(this, Configuration.SharedPrefsTypes.ID) == 0 && getIntent().getIntExtra("id", -1) == -1) {
            mMessageSelectYear.setVisibility(View.VISIBLE);
            mFloatingActionMenu.open(true);
        } else {
            mMessageSelectYear.setVisibility(View.GONE);

            // -1 means the activity was not opened for a favorite. Any other value makes back
            // press finish the activity (see onBackPressed).
            mFavoritedId = getIntent().getIntExtra("id", -1);
            mIsFavorited = getIntent().getBooleanExtra("isFavorited", false);
            String title;
            if (mFavoritedId == -1)
                title = Configuration.getInstance().getString(this, Configuration.SharedPrefsTypes.TITLE);
            else
                title = getIntent().getStringExtra("title");

            int id;
            if (mFavoritedId == -1)
                id = Configuration.getInstance().getInt(this, Configuration.SharedPrefsTypes.ID);
            else
                id = mFavoritedId;

            int parentid;
            if (mFavoritedId == -1)
                parentid = Configuration.getInstance().getInt(this, Configuration.SharedPrefsTypes.PARENT_ID);
            else
                parentid = -1;

            String url;
            if (mFavoritedId == -1)
                url = Configuration.getInstance().getString(this, Configuration.SharedPrefsTypes.URL);
            else
                url = getIntent().getStringExtra("url");

            String no;
            if (mFavoritedId == -1)
                no = Configuration.getInstance().getString(this, Configuration.SharedPrefsTypes.NO);
            else
                no = getIntent().getStringExtra("no");

            showTable(title, id, parentid, url, no);

        }

        // For change font style in drawerMenu
        mFactory = new LayoutInflater.Factory() {
            // Creates the menu item view itself, then posts the typeface change. The posted
            // Runnable runs after the current inflation has returned, when the title child can be
            // found. If creation fails, null is returned and the stack trace is printed.
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                View view;
                try {
                    view = LayoutInflater.from(context).createView(name, null, attrs);
                    final View finalView = view;
                    new Handler().post(new Runnable() {
                        public void run() {
                            ((TextView) finalView.findViewById(com.srx.widget.R.id.title)).setTypeface(G.mTypefaceContent);
                        }
                    });
                } catch (Exception e) {
                    view = null;
                    e.printStackTrace();
                }
                return view;
            }
        };
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View view = null;
        if (name.contains("android.support.v7.view.menu.ListMenuItemView")) {
            LayoutInflater li = LayoutInflater.from(context);
            try {
                view = li.createView(name, null, attrs);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            if (view != null) {
                if (mFactory != null) view = mFactory.onCreateView(name, context, attrs);
                return view;
            }
        }
        view = super.onCreateView(name, context, attrs);
        return view;
    }

    /**
     * Adds one drawer row per list entry to the drawer table. The click action is chosen by the
     * row's index, not by its label, so the cases below depend on the order built in onCreate.
     */
    public void createMenu(ArrayList<menuItem> list){

        TableLayout tabel=(TableLayout)findViewById(R.id.drawer_table);
        for(int i=0;i<list.size();i++){
            View v = G.inflater.inflate(R.layout.drawer_menu_item, null, false);

            // The padding values are raw pixels, so the row spacing changes with screen density.
            v.setPadding(0, 15, 10, 15);
            TextView text=(TextView)v.findViewById(R.id.menu_text);
            ImageView img=(ImageView)v.findViewById(R.id.menu_img);

            text.setTypeface(G.mTypefaceContent);
            text.setText(list.get(i).text);
            img.setImageResource(list.get(i).img_resorce);

            // j is a final copy of the loop index, so each anonymous listener captures its own row
            // number.
            final int j=i;
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (j){
                        case 0:
                         // Index 0 opens FehrestActivity, and indexes 1 to 4 open the search,
                         // favorites, notes and downloads screens.
                         startActivity(new Intent(getApplicationContext(), FehrestActivity.class));
                             break;
                        case 1:
                            startActivity(new Intent(getApplicationContext(), SearchActivity.class));
                            break;
                        case 2:
                            startActivity(new Intent(getApplicationContext(), FavoritesActivity.class));
                            break;
                        case 3:
                            startActivity(new Intent(getApplicationContext(), NotesActivity.class));
                            break;
                        case 4:
                            startActivity(new Intent(getApplicationContext(), DownloadActivity.class));
                            break;
                        case 5:
                            // Sharing is handed off to Utility.appSharing with this activity as
                            // its context.
                            Utility ut = new Utility(MaterialDashboard.this);
                            ut.appSharing();
                            break;
                        case 6:
                            // Builds an ACTION_SEND intent with the "message/rfc822" type and
                            // shows a chooser, so only apps that accept mail-type content are
                            // offered.
                            Intent email = new Intent(Intent.ACTION_SEND);
                            email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                            email.putExtra(Intent.EXTRA_SUBJECT, getString(com.srx.widget.R.string.app_name));
                            email.putExtra(Intent.EXTRA_TEXT, "");
                            email.setType("message/rfc822");
                            startActivity(Intent.createChooser(email, getString(R.string.select_mail)));
                            break;
                        case 7:
                            // The about page is opened as ShowTextNewsActivity with id -2 and the
                            // about title.
                            startActivity(new Intent(getApplicationContext(), ShowTextNewsActivity.class).putExtra("id", -2).putExtra("title",getString(R.string.about)));
                            break;
                        case 8:
                            finish();
                            break;
                    }
                }
            });
            tabel.addView(v);
        }
    }

    /**
     * Binds every view and listener the rest of the activity uses, and hides both content panels
     * and the search bar. showFehrest and showTable then choose which panel to show.
     */
    public void createPageView() {
        mShowFehrestLinearLayout = (LinearLayout) findViewById(R.id.show_fehrest);
        mShowTableLinearLayout = (LinearLayout) findViewById(R.id.show_table);
        mRevealView = (LinearLayout) findViewById(R.id.search_root);

        mShowFehrestLinearLayout.setVisibility(View.GONE);
        mShowTableLinearLayout.setVisibility(View.GONE);
        // The search bar is made INVISIBLE and not GONE so it is still laid out. The reveal
        // handler reads its width and height to size the circle.
        mRevealView.setVisibility(View.INVISIBLE);

        mMessageSelectYear = (TextView) findViewById(R.id.message_select_year);
        mPageTitle = (TextView) findViewById(R.id.page_title_material);

        searchEdit = (EditText) findViewById(R.id.search_edittext);

        mMessageSelectYear.setTypeface(G.mTypefaceContent);
        mPageTitle.setTypeface(G.mTypefaceContent);
        searchEdit.setTypeface(G.mTypefaceContent);

        mFloatingActionMenu = (FloatingActionMenu) findViewById(R.id.material_design_android_floating_action_menu);
        mYear95 = (FloatingActionButton) findViewById(R.id.year_95);
        mYear96 = (FloatingActionButton) findViewById(R.id.year_96);
        mYear97 = (FloatingActionButton) findViewById(R.id.year_97);

        mMore = (ImageView) findViewById(R.id.more);
        search = (ImageView) findViewById(R.id.search);
        close = (ImageView) findViewById(R.id.close);

        mDemoSlider = (SliderLayout) findViewById(R.id.sliders);
        // Opens the search bar with a circular reveal centered on the search icon. For example, an
        // icon spanning left 20 to right 60 gives cx 40, and the radius grows from 0 to the bar's
        // larger dimension.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!searching) {
                    mRevealView.setVisibility(View.VISIBLE);

                    int cx = (search.getLeft() + search.getRight()) / 2;
                    int cy = (search.getTop() + search.getBottom()) / 2;

                    int finalRadius = Math.max(mRevealView.getWidth(), mRevealView.getHeight());
                    animator = ViewAnimationUtils.createCircularReveal(mRevealView, cx, cy, 0, finalRadius);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.setDuration(750);
                    animator.start();
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reverses the animator stored by the last open, so the bar shrinks back along the
                // same circle. The cleanup waits for onAnimationEnd so the bar is hidden only
                // after it has fully shrunk.
                SupportAnimator animator_reverse = animator.reverse();
                animator_reverse.setDuration(750);
                animator_reverse.start();
                // The listener is added after start, but onAnimationEnd still fires when the
                // reverse animation finishes.
                animator_reverse.addListener(new SupportAnimator.AnimatorListener() {
                    @Override
                    public void onAnimationStart() {
                    }

                    @Override
                    public void onAnimationEnd() {
                        // Closing search rebuilds the unfiltered rows for the current table, so
                        // the search results do not stay on screen. The step is skipped when no
                        // table is shown (ids below 10000, as in doSearch).
                        if (mID >= 10000) {
                            mCursor = mDatabaseHelper.getPriceListRows(mID);
                            mCursor.moveToFirst();

                            mPageContentCurrent = new String[mCursor.getCount()];

                            for (int i = 0; i < mCursor.getCount(); i++) {
                                mCursor.moveToPosition(i);
                                // Each row is columns 0–3 joined by "###". For example, "a", "b",
                                // "c" and "d" give "a###b###c###d". The same format is built in
                                // doSearch and showTable, and ShowTableAdapter receives these
                                // strings, so the separator must stay the same everywhere.
                                mPageContentCurrent[i] = mCursor.getString(0) +
                                        "###" +
                                        mCursor.getString(1) +
                                        "###" +
                                        mCursor.getString(2) +
                                        "###" +
                                        mCursor.getString(3);
                            }

                            mShowTableAdapter.reload(mPageContentCurrent);
                        }

                        // Clearing the text also resets mSearchText through the watcher, and the
                        // keyboard is hidden before the bar disappears.
                        searchEdit.setText("");
                        mInputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                        mRevealView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel() {
                    }

                    @Override
                    public void onAnimationRepeat() {
                    }
                });
            }
        });

        // Only onTextChanged does work. It stores the normalized text, and nothing searches until
        // the IME search action or the search button calls doSearch.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mSearchText = Utility.normalizeString(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the search action, so the IME does not handle it a
                // second time.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch();
                    return true;
                }
                return false;
            }
        });

        // This search button runs the same doSearch as the keyboard's search action.
        findViewById(R.id.search_reval).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch();
            }
        });

        // The more menu is rebuilt on each click, so the favorite and note labels show the current
        // database state. Items 1 to 3 are added only when mID is -1 or more, and items 4 and 5
        // are always present. The ids match the switch in onMenuItemClick.
        mMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMorePopupMenu = new PopupMenu(MaterialDashboard.this, view);
                mMorePopupMenu.setOnMenuItemClickListener(MaterialDashboard.this);

                if (mID > -1) {
                    mMorePopupMenu.getMenu().add(0, 1, 0, getString(R.string.moghadameh));

                    // 2 is the favorite flag that showFavorite sets and clears. A null note counts
                    // as empty.
                    if (mID > 0 && mDatabaseHelper.getFavorite(mID) == 2)
                        mMorePopupMenu.getMenu().add(0, 2, 0, getString(R.string.favorite_cancel));
                    else
                        mMorePopupMenu.getMenu().add(0, 2, 0, getString(R.string.favorite));

                    // A note counts only when its length is above zero, so a stored empty string
                    // shows the add-note label, not the edit label.
                    if (mID > 0 && (mDatabaseHelper.getNote(mID) == null ? "" : mDatabaseHelper.getNote(mID)).length() > 0)
                        mMorePopupMenu.getMenu().add(0, 3, 0, getString(R.string.note_edit));
                    else
                        mMorePopupMenu.getMenu().add(0, 3, 0, getString(R.string.note));
                }

                mMorePopupMenu.getMenu().add(0, 4, 0, getString(R.string.change_font));
                mMorePopupMenu.getMenu().add(0, 5, 0, getString(R.string.change_size));

                mMorePopupMenu.show();
            }
        });

        // Lists the siblings of the current level in a popup, so the user can jump across without
        // going back. Each item's id is a record id, which onMenuItemClick's default branch opens.
        // For any other positive mID all four branches are skipped, and the rows mCursor already
        // holds are listed.
        mPageTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mID > 0) {
                    if (mID == 18 || mID == 19) {
                        mCursor = mDatabaseHelper.getPriceLists();
                        mCursor.moveToFirst();
                    } else if (mID >= 146 && mID <= 163) {
                        // At category level the siblings are the classes of the parent, and the
                        // same pattern holds for the two lower levels, one step down each.
                        mCursor = mDatabaseHelper.getPriceListClasses(mParentID);
                        mCursor.moveToFirst();
                    } else if (mID >= 706 && mID <= 793) {
                        mCursor = mDatabaseHelper.getPriceListCategories(mParentID);
                        mCursor.moveToFirst();
                    } else if (mID >= 10530 && mID <= 12131) {
                        mCursor = mDatabaseHelper.getPriceListChapters(mParentID, false);
                        mCursor.moveToFirst();
                    }

                    PopupMenu parentCategoryPopupMenu = new PopupMenu(MaterialDashboard.this, view);
                    parentCategoryPopupMenu.setGravity(Gravity.RIGHT);
                    parentCategoryPopupMenu.setOnMenuItemClickListener(MaterialDashboard.this);

                    for (int i = 0; i < mCursor.getCount(); i++) {
                        mCursor.moveToPosition(i);
                        // Year rows get a built label: id 18 is shown as year 95 and any other id
                        // as year 96. Lower levels use column 3 of the row as the label.
                        if (mID == 18 || mID == 19)
                            parentCategoryPopupMenu.getMenu().add(0,
                                    mCursor.getInt(0),
                                    0,
                                    getString(R.string.fehrest_bahaye) + " " +
                                            (mCursor.getInt(0) == 18 ? getString(R.string.year_95) : getString(R.string.year_96)));
                        else
                            parentCategoryPopupMenu.getMenu().add(0,
                                    mCursor.getInt(0),
                                    0,
                                    mCursor.getString(3));
                    }

                    parentCategoryPopupMenu.show();
                }
            }
        });

        // Picking a year hides the prompt, loads the year rows and opens the outline for the
        // chosen row. The year 96 handler does the same with row 1.
        mYear95.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMessageSelectYear.setVisibility(View.GONE);

                mYearNumber = 95;

                // Row 0 of getPriceLists is taken as year 95 and row 1 (mYear96's handler) as year
                // 96, so those rows must keep that order. Column 0 is the id and column 1 the parent
                // passed to showFehrest.
                mCursor = mDatabaseHelper.getPriceLists();
                mCursor.moveToFirst();

                mCursor.moveToPosition(0);

                // YEAR_ACTIVE is saved here because showFehrest appends it to the titles of the
                // class and category levels.
                Configuration.getInstance().setString(MaterialDashboard.this, Configuration.SharedPrefsTypes.YEAR_ACTIVE, getString(R.string.year_95));

                showFehrest(getString(R.string.fehrest_bahaye) + " " + getString(R.string.year_95), mCursor.getInt(0), mCursor.getInt(1));

                // toggle closes the year menu that onCreate opened when no table had been saved.
                mFloatingActionMenu.toggle(true);
            }
        });

        mYear96.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMessageSelectYear.setVisibility(View.GONE);

                mYearNumber = 96;

                mCursor = mDatabaseHelper.getPriceLists();
                mCursor.moveToFirst();

                mCursor.moveToPosition(1);

                Configuration.getInstance().setString(MaterialDashboard.this, Configuration.SharedPrefsTypes.YEAR_ACTIVE, getString(R.string.year_96));

                showFehrest(getString(R.string.fehrest_bahaye) + " " + getString(R.string.year_96), mCursor.getInt(0), mCursor.getInt(1));

                mFloatingActionMenu.toggle(true);
            }
        });

        // The year 97 button closes the activity instead of opening a list.
        mYear97.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Search has two paths chosen by mID. Below 10000 (outline levels) a query of at least two
     * characters opens SearchActivity with the current id and text. From 10000 up the current
     * table is filtered in place. In both paths a one-character query shows the two-character
     * warning and an empty one asks for a word. For example, "ab" searches and "a" only warns.
     */
    public void doSearch() {
        if (mID < 10000) {
            if (mSearchText.length() >= 2) {
                startActivity(new Intent(getApplicationContext(), SearchActivity.class).putExtra("id", mID).putExtra("search_text", mSearchText));
            } else {
                // A short query at outline level reloads the outline adapter with mCursor, if
                // there is one, so the list is redrawn from the current cursor.
                if (mCursor != null) mFehrestAdapter.reload(mCursor);
                if (mSearchText.length() == 1)
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.enter_word_with_min_two_character),
                            Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.enter_word_for_search),
                            Toast.LENGTH_LONG).show();
            }
        } else {
            if (mSearchText.length() >= 2) {
                // The matching rows are copied into "###"-joined strings, so the cursor can be
                // closed as soon as the loop ends.
                Cursor cursor = mDatabaseHelper.searchFromRows(mID, mSearchText);
                String[] pageContentCurrent = new String[cursor.getCount()];

                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    pageContentCurrent[i] = cursor.getString(0) +
                            "###" +
                            cursor.getString(1) +
                            "###" +
                            cursor.getString(2) +
                            "###" +
                            cursor.getString(3);
                }
                cursor.close();

                // The search text is passed along with the matches, so the adapter gets the word
                // that produced them.
                mShowTableAdapter.reload(pageContentCurrent, mSearchText);
            } else {
                // With no arguments the adapter is reloaded without new content, leaving the table
                // as it was.
                mShowTableAdapter.reload();
                if (mSearchText.length() == 1)
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.enter_word_with_min_two_character),
                            Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.enter_word_for_search),
                            Toast.LENGTH_LONG).show();
            }
        }

        // The keyboard is hidden on every path, including the warning paths.
        mInputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    //Drawer
    private DrawerArrowDrawable drawerArrowDrawable;
    private float offset;
    private boolean flipped;
    ImageView imageView;

    /**
     * Switches to the outline panel, loads the child rows of id into mCursor and binds a new
     * FehrestAdapter. mID and mParentID are updated before the empty-result checks, so an early
     * return leaves them on the new level while the list still shows the old adapter.
     */
    public void showFehrest(final String title, int id, int parentid) {
        mShowFehrestLinearLayout.setVisibility(View.VISIBLE);
        mShowTableLinearLayout.setVisibility(View.GONE);

        mMore.setVisibility(View.GONE);
        search.setVisibility(View.VISIBLE);
        // RelativeLayout.TRUE is -1, so these rules center the search icon vertically and pin it
        // to the left edge. showTable moves it next to the more button.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.image_size), (int) getResources().getDimension(R.dimen.image_size));
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        search.setLayoutParams(params);
        search.setPadding((int) getResources().getDimension(R.dimen.margin_right), 0, 0, 0);

        mID = id;
        mParentID = parentid;

        ListView listView = (ListView) findViewById(R.id.list_show_material);

        // The id range decides which child query runs: years load classes, classes load
        // categories, and categories load chapters (the false flag is passed through to
        // getPriceListChapters). Class and category titles get the saved YEAR_ACTIVE appended.
        if (mID == 18 || mID == 19) {
            mCursor = mDatabaseHelper.getPriceListClasses(mID);

            mPageTitle.setText(title);

            if (mCursor.getCount() <= 0) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.not_file_record),
                        Toast.LENGTH_SHORT).show();

                return;
            }

            mCursor.moveToFirst();
        } else if (mID >= 146 && mID <= 163) {
            mCursor = mDatabaseHelper.getPriceListCategories(mID);

            mPageTitle.setText(title + " " + Configuration.getInstance().getString(this, Configuration.SharedPrefsTypes.YEAR_ACTIVE));

            if (mCursor.getCount() <= 0) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.not_file_record),
                        Toast.LENGTH_SHORT).show();

                return;
            }

            mCursor.moveToFirst();
        } else if (mID >= 706 && mID <= 793) {
            mCursor = mDatabaseHelper.getPriceListChapters(mID, false);

            mPageTitle.setText(title + " " + Configuration.getInstance().getString(this, Configuration.SharedPrefsTypes.YEAR_ACTIVE));

            if (mCursor.getCount() <= 0) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.not_file_record),
                        Toast.LENGTH_SHORT).show();

                return;
            }

            mCursor.moveToFirst();
        } else
            mPageTitle.setText(title);

        // Each call builds a new adapter and attaches a new download listener, so the listener
        // always works with the current mCursor and mID.
        mFehrestAdapter = new FehrestAdapter(this, mCursor);

        listView.setAdapter(mFehrestAdapter);

        // At chapter level, this restores the scroll position that the item click handler below
        // saved when a chapter's table was opened. It then resets the position to 0, so the
        // restore happens only once.
        if ((mID >= 706) && (mID <= 793)) {
            int position = Configuration.getInstance().getInt(this, Configuration.SharedPrefsTypes.NUMBER_ITEM_CHAPTER);

            Configuration.getInstance().setInt(this, Configuration.SharedPrefsTypes.NUMBER_ITEM_CHAPTER, 0);

            listView.setSelection(position);
        }

        // With action true the row at position is opened. With action false the chapters under
        // that row are offered for bulk download. The listener moves mCursor to position first, so
        // later reads of mCursor see that row.
        mFehrestAdapter.setOnDownloadPackageListener(new OnDownloadPackageListener() {
            @Override
            public void onDownloadPackage(boolean action, int position) {
                if (action) {
                    mCursor.moveToPosition(position);

                    // Column 0 holds the record id as text, so it is parsed to an int. A
                    // non-numeric value would throw here.
                    final int recordID = Integer.parseInt(mCursor.getString(0));

                    if (mID >= 706 && mID <= 793) {
                        // Column 7 is the PDF url. It is read for every chapter row, because the
                        // table path also passes it to showTable as the url.
                        String url = mCursor.getString(7);

                        // This is the rule for telling a PDF entry from a table entry. A column 2
                        // value of "aa", or one longer than two characters, means a PDF at the
                        // column 7 url. Anything else opens the row table for that record. The
                        // same test is repeated in onMenuItemClick and inverted in downloadDialog,
                        // so a change here must be made in all three places.
                        if (mCursor.getString(2).equals("aa") ||
                                mCursor.getString(2).length() > 2) {
                            if (url.length() > 0) {
                                Intent intent = new Intent(MaterialDashboard.this, MuPDFActivity.class);
                                intent.setAction(Intent.ACTION_VIEW);

                                // This turns the part of the url after "direct/" into a flat file
                                // name by replacing each "/" with "_". For example,
                                // ".../direct/x/y.pdf" gives "/x_y.pdf". If "direct/" is absent,
                                // indexOf returns -1, so the name starts at character 6 of the
                                // url. The same derivation appears in showMoghadame, downloadDialog
                                // and onMenuItemClick, and all four must match for an existing file
                                // to be found.
                                String filename = "/" + url.substring(url.indexOf("direct/") + 7, url.length()).replace("/", "_");

                                File pdfFile = new File(G.DIR_PDF + filename);
                                if (pdfFile.exists()) {
                                    intent.putExtra("asset_pdf", G.DIR_PDF + filename);
                                    startActivity(intent);
                                } else {
                                    // The title comes from column 10 with each "##" turned into
                                    // "/". For example, "a##b##c##d" becomes "a/b/c/d", the
                                    // four-part form downloadDialog splits.
                                    MaterialDashboard.this.downloadDialog(null,
                                            true,
                                            url,
                                            mCursor.getString(10).replace("##", "/"),
                                            mCursor.getInt(0),
                                            mCursor.getString(2));
                                }
                            } else
                                Toast.makeText(MaterialDashboard.this,
                                        getString(R.string.not_file_found),
                                        Toast.LENGTH_SHORT)
                                        .show();
                        } else {
                            // The row count is checked before switching panels, so a chapter with
                            // no rows keeps the current list on screen. The probe cursor is closed
                            // right away because only its count is needed.
                            Cursor rowsCursor = mDatabaseHelper.getPriceListRows(recordID);
                            boolean hasRows = rowsCursor.getCount() > 0;
                            rowsCursor.close();
                            if (hasRows) {
                                // The tapped position is saved, so returning to this chapter list
                                // later scrolls back to it.
                                Configuration.getInstance().setInt(MaterialDashboard.this, Configuration.SharedPrefsTypes.NUMBER_ITEM_CHAPTER, position);

                                MaterialDashboard.this.showTable(
                                        mCursor.getString(10).replace("##", "/"),
                                        recordID,
                                        mCursor.getInt(1),
                                        url,
                                        mCursor.getString(2));
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        getString(R.string.not_file_record),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // Above chapter level, a tap opens the next level down, using the row's
                        // column 3 as the title and its columns 0 and 1 as id and parent.
                        MaterialDashboard.this.showFehrest(
                                mCursor.getString(3),
                                mCursor.getInt(0),
                                mCursor.getInt(1));
                    }
                } else {
                    // Bulk download works one level down. The chapters under the tapped row are
                    // loaded, and the dialog gets that cursor, with column 3 of the tapped row as
                    // the title.
                    mCursor.moveToPosition(position);

                    String title = mCursor.getString(3);

                    Cursor cursor = mDatabaseHelper.getPriceListChapters(Integer.parseInt(mCursor.getString(0)), false);
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        MaterialDashboard.this.downloadDialog(cursor, false, "", title, -1, "");
                    } else
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.not_file_found_for_download),
                                Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Switches to the table panel and saves all five arguments in Configuration before loading, so
     * onCreate reopens this table even if it turns out empty. mID of -1 or more shows database
     * rows. -2 shows text from an asset, and any other negative id finishes the activity.
     */
    public void showTable(String title,
                          int id,
                          int parentid,
                          String url,
                          String no) {
        mShowFehrestLinearLayout.setVisibility(View.GONE);
        mShowTableLinearLayout.setVisibility(View.VISIBLE);

        mMore.setVisibility(View.VISIBLE);
        search.setVisibility(View.VISIBLE);

        Configuration.getInstance().setString(this, Configuration.SharedPrefsTypes.TITLE, title);
        Configuration.getInstance().setInt(this, Configuration.SharedPrefsTypes.ID, id);
        Configuration.getInstance().setInt(this, Configuration.SharedPrefsTypes.PARENT_ID, parentid);
        Configuration.getInstance().setString(this, Configuration.SharedPrefsTypes.URL, url);
        Configuration.getInstance().setString(this, Configuration.SharedPrefsTypes.NO, no);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.image_size), (int) getResources().getDimension(R.dimen.image_size));
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        // In table mode the search icon sits to the right of the more button, which is visible
        // here.
        params.addRule(RelativeLayout.RIGHT_OF, R.id.more);
        search.setLayoutParams(params);

        mPageTitle.setText(title);

        mID = id;
        mParentID = parentid;
        // showMoghadame later opens this url, so it must be updated even when the table has no
        // rows.
        mMoghadameUrl = url;

        ListView listView = (ListView) findViewById(R.id.list_show_table_material);

        TextView number = (TextView) findViewById(R.id.row_number);
        TextView sharh = (TextView) findViewById(R.id.row_sharh);
        TextView price = (TextView) findViewById(R.id.price);
        TextView unit = (TextView) findViewById(R.id.unit);

        number.setTypeface(G.mTypefaceContent);
        sharh.setTypeface(G.mTypefaceContent);
        price.setTypeface(G.mTypefaceContent);
        unit.setTypeface(G.mTypefaceContent);

        number.setText(getString(R.string.number));
        sharh.setText(getString(R.string.sharh));
        price.setText(getString(R.string.price));
        unit.setText(getString(R.string.unit));

        if (mID > -1) {
            // A new DatabaseHelper replaces the one from onCreate before the rows are queried.
            mDatabaseHelper = new DatabaseHelper(getBaseContext());

            mCursor = mDatabaseHelper.getPriceListRows(mID);

            search.setVisibility(View.VISIBLE);
            number.setVisibility(View.VISIBLE);
            sharh.setVisibility(View.VISIBLE);
            price.setVisibility(View.VISIBLE);
            unit.setVisibility(View.VISIBLE);

            // An empty table shows a toast and returns, which also skips the footnote load at the
            // end of the method.
            if (mCursor.getCount() <= 0) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.not_file_record),
                        Toast.LENGTH_SHORT).show();

                return;
            }

            mCursor.moveToFirst();

            mCursor.moveToFirst();

            mPageContentCurrent = new String[mCursor.getCount()];

            for (int i = 0; i < mCursor.getCount(); i++) {
                mCursor.moveToPosition(i);
                mPageContentCurrent[i] = mCursor.getString(0) +
                        "###" +
                        mCursor.getString(1) +
                        "###" +
                        mCursor.getString(2) +
                        "###" +
                        mCursor.getString(3);
            }

            // The adapter gets the intent's "searchedWord" extra, which is null when the intent
            // does not carry it.
            mShowTableAdapter = new ShowTableAdapter(this, mPageContentCurrent, getIntent().getStringExtra("searchedWord"));
            // Footnote taps in the table go to mFootnoteListener, which looks them up in
            // mContentArray.
            mShowTableAdapter.setOnDialogListener(mFootnoteListener);

            listView.setAdapter(mShowTableAdapter);
        } else {
            search.setVisibility(View.INVISIBLE);
            number.setVisibility(View.GONE);
            sharh.setVisibility(View.GONE);
            price.setVisibility(View.GONE);
            unit.setVisibility(View.GONE);

            listView.setDividerHeight(0);

            if (mID == -2) {
                // Reads the asset at that path line by line into mContentArrayList, then copies
                // the list into mPageContentCurrent for the text adapter.
                readOfFile("font/Zar.ttf", false);

                mPageTitle.setText(title);

                mPageContentCurrent = new String[mContentArrayList.size()];

                for (int i = 0; i < mContentArrayList.size(); i++) {
                    mPageContentCurrent[i] = mContentArrayList.get(i);
                }
            } else
                this.finish();

            mShowTextAdapter = new ShowTextAdapter(this, mPageContentCurrent);

            listView.setAdapter(mShowTextAdapter);
        }
        // Loads the footnote array from the last database record. It runs for both database tables
        // and the -2 text page.
        readOfFile("", true);
    }

    /**
     * Fills the content fields in one of two ways. With isPavaraghi false it reads the named asset
     * into mContentArrayList. With true it splits column 3 of the last row of getRecords on "%".
     * Any exception is printed and swallowed, so the fields keep their previous values.
     */
    public void readOfFile(String filename, boolean isPavaraghi) {
        try {
            AssetManager assetManager;
            InputStream inputStream;
            BufferedReader bufferedReader;
            String strLine;
            if (!isPavaraghi) {
                assetManager = getAssets();
                inputStream = assetManager.open(filename);

                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                mContentArrayList = new ArrayList<String>();
                while ((strLine = bufferedReader.readLine()) != null) {
                    // Any line containing "&&&" is skipped, not stored.
                    if (strLine.indexOf("&&&") > -1) continue;

                    mContentArrayList.add(strLine);
                }

                inputStream.close();
                bufferedReader.close();

                mContentArray = strLine.split("%");
            } else {
                // moveToLast selects the newest row returned by getRecords. For example, a column
                // 3 value of "x%y%z" gives three footnote entries.
                Cursor recordsCursor = mDatabaseHelper.getRecords();
                recordsCursor.moveToLast();
                mContentArray = recordsCursor.getString(3).split("%");
                recordsCursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the PDF at mMoghadameUrl if its local file already exists, or offers to download it.
     * The values passed to the dialog are the ones showTable saved, so they belong to the table on
     * screen.
     */
    public void showMoghadame() {
        String url = mMoghadameUrl;
        if (url.length() > 0) {
            Intent intent = new Intent(MaterialDashboard.this, MuPDFActivity.class);
            intent.setAction(Intent.ACTION_VIEW);

            // Uses the same file-name rule as the other three PDF paths, so a file downloaded from
            // any of them is found here.
            String filename = "/" + url.substring(url.indexOf("direct/") + 7, url.length()).replace("/", "_");

            File pdfFile = new File(G.DIR_PDF + filename);
            if (pdfFile.exists()) {
                intent.putExtra("asset_pdf", G.DIR_PDF + filename);
                startActivity(intent);
            } else {
                downloadDialog(null,
                        true,
                        url,
                        Configuration.getInstance().getString(MaterialDashboard.this, Configuration.SharedPrefsTypes.TITLE),
                        Configuration.getInstance().getInt(MaterialDashboard.this, Configuration.SharedPrefsTypes.ID),
                        Configuration.getInstance().getString(MaterialDashboard.this, Configuration.SharedPrefsTypes.NO));
            }
        } else
            Toast.makeText(MaterialDashboard.this,
                    getString(R.string.not_file_found),
                    Toast.LENGTH_SHORT)
                    .show();
    }

    /**
     * Toggles the favorite flag between 2 and 0 for mID. When setting it, the address is first
     * stored from column 4 of mCursor at the cursor's current position.
     */
    public void showFavorite() {
        if (mID > -1) {
            if (mDatabaseHelper.getFavorite(mID) == 2) {
                mDatabaseHelper.setFavorite(mID, 0);
                Toast.makeText(getApplicationContext(),
                        getString(R.string.un_favorited),
                        Toast.LENGTH_SHORT).show();
            } else {
                mDatabaseHelper.setAddress(mID, mCursor.getString(4));
                mDatabaseHelper.setFavorite(mID, 2);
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

    /**
     * Edits the note for mID in a dialog pre-filled with the stored note. Save stores the text as
     * typed and picks its message by comparing old and new. For example, old "abc" and new "abc"
     * shows not-changed, old "" and new "x" shows inserted, and new blank text clears the note.
     */
    private void showNoteDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.note_dialog);

        final EditText noteEdt = (EditText) dialog.findViewById(R.id.note_edt);
        TextView register = (TextView) dialog.findViewById(R.id.save_btn);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel_btn);

        noteEdt.setText(mDatabaseHelper.getNote(mID));

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null note is treated as empty, so the later length and equals checks do not
                // fail.
                String oldNote = mDatabaseHelper.getNote(mID) == null ? "" : mDatabaseHelper.getNote(mID);

                // The check trims the text, but the stored note is not trimmed. Text with only
                // spaces counts as blank and clears the note.
                if (noteEdt.getText().toString().trim().length() > 0) {
                    // As with favorites, the address is taken from column 4 of mCursor at its
                    // current position before the note is saved.
                    mDatabaseHelper.setAddress(mID, mCursor.getString(4));
                    mDatabaseHelper.setNote(mID, noteEdt.getText().toString());

                    if (oldNote.length() > 0) {
                        if (oldNote.equals(noteEdt.getText().toString()))
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.not_change_note),
                                    Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.update_note),
                                    Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.insert_note),
                                Toast.LENGTH_SHORT).show();
                } else {
                    mDatabaseHelper.setNote(mID, "");

                    if (oldNote.length() > 0)
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.delete_note),
                                Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.not_insert_note),
                                Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Tapping outside the dialog closes it without saving.
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Offers four typefaces, each previewed in its own font. A tap saves the font file name under
     * "font_style" in the default preferences and reloads the visible adapter (table when mID is
     * -1 or more, text otherwise). The dialog stays open so more fonts can be tried.
     */
    private void changeFontDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.change_font);

        TextView roya = (TextView) dialog.findViewById(R.id.font_1_face);
        TextView bnazanin = (TextView) dialog.findViewById(R.id.font_2_face);
        TextView yagut = (TextView) dialog.findViewById(R.id.font_3_face);
        TextView yekan = (TextView) dialog.findViewById(R.id.font_4_face);

        roya.setText(getString(R.string.roya));
        bnazanin.setText(getString(R.string.bnazanin));
        yagut.setText(getString(R.string.iransansweb));
        yekan.setText(getString(R.string.yekan));

        roya.setTypeface(Typeface.createFromAsset(getAssets(), "font/BRoya.ttf"));
        bnazanin.setTypeface(Typeface.createFromAsset(getAssets(), "font/BNazanin.ttf"));
        yagut.setTypeface(Typeface.createFromAsset(getAssets(), "font/IRANSansWeb.ttf"));
        yekan.setTypeface(Typeface.createFromAsset(getAssets(), "font/BYekan.ttf"));

        roya.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // commit writes at once, so the adapter reload right after it reads the new font
                // name.
                mPrefsEditor = mPrefs.edit();
                mPrefsEditor.putString("font_style", "BRoya.ttf");
                mPrefsEditor.commit();

                if (mID > -1)
                    mShowTableAdapter.reload();
                else {
                    mShowTextAdapter.reload();
                }
            }
        });

        bnazanin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mPrefsEditor = mPrefs.edit();
                mPrefsEditor.putString("font_style", "BNazanin.ttf");
                mPrefsEditor.commit();

                if (mID > -1)
                    mShowTableAdapter.reload();
                else {
                    mShowTextAdapter.reload();
                }
            }
        });

        yagut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mPrefsEditor = mPrefs.edit();
                mPrefsEditor.putString("font_style", "IRANSansWeb.ttf");
                mPrefsEditor.commit();

                if (mID > -1)
                    mShowTableAdapter.reload();
                else {
                    mShowTextAdapter.reload();
                }
            }
        });

        yekan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mPrefsEditor = mPrefs.edit();
                mPrefsEditor.putString("font_style", "BYekan.ttf");
                mPrefsEditor.commit();

                if (mID > -1)
                    mShowTableAdapter.reload();
                else {
                    mShowTextAdapter.reload();
                }
            }
        });
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Maps an absolute font size onto the seek bar, which runs from 0 to max minus min. With no
     * saved size the default is min plus a third of the range. For example, with min 14 and max 32
     * the range is 18, the default is 20 and the starting progress is 6.
     */
    public void changeSizeDialog() {
        final Dialog settingDialog = new Dialog(this);
        settingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        settingDialog.setContentView(R.layout.change_size_dialog);

        TextView updateDescription = (TextView) settingDialog.findViewById(R.id.text_sample);
        updateDescription.setTypeface(G.mTypefaceContent);
        updateDescription.setText(getString(R.string.change_size));

        DiscreteSeekBar mSeekBar = (DiscreteSeekBar) settingDialog.findViewById(R.id.change_size_seekbar_material);
        mSeekBar.setMax((int) (getResources().getDimension(R.dimen.font_size_max) -
                getResources().getDimension(R.dimen.font_size_min)));
        mSeekBar.setProgress(Integer.parseInt(
                mPrefs.getString(
                        "font_size",
                        String.valueOf(
                                (int) ((getResources().getDimension(R.dimen.font_size_max) -
                                        getResources().getDimension(R.dimen.font_size_min)) / 3.0F
                                        + getResources().getDimension(R.dimen.font_size_min))))) -
                (int) getResources().getDimension(R.dimen.font_size_min)
        );
        // Returning false lets the seek bar still handle the touch itself, so dragging works while
        // each event also saves and reloads.
        mSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                DiscreteSeekBar seekBar = (DiscreteSeekBar) view;

                mPrefsEditor = mPrefs.edit();
                // This is the inverse of the mapping above: progress plus font_size_min is
                // written back, so the preference always holds an absolute size. It runs on every
                // touch event, so the value saved is the progress at the moment of that event.
                mPrefsEditor.putString("font_size", String.valueOf(seekBar.getProgress() + (int) getResources().getDimension(R.dimen.font_size_min)));
                mPrefsEditor.commit();

                if (mID > -1)
                    mShowTableAdapter.reload();
                else {
                    mShowTextAdapter.reload();
                }

                return false;
            }
        });
        settingDialog.show();
        settingDialog.setCanceledOnTouchOutside(true);

    }

    /**
     * Returns TYPE_WIFI or TYPE_MOBILE for those active network types. Any other type, or no
     * active network, gives TYPE_NOT_CONNECTED.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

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
     * Shows a plain message dialog in BNazanin. downloadDialog uses it to report that there is no
     * connection.
     */
    private void showUpdateDialog(String message) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.update_description);

        Typeface bNazaninFace = Typeface.createFromAsset(getAssets(), "font/BNazanin.ttf");

        TextView updateDescription = (TextView) dialog.findViewById(R.id.update_description);
        updateDescription.setTypeface(bNazaninFace);
        updateDescription.setText(message);

        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * This confirms a download. With oneDownloading true, it queues the single `url`, and `title`
     * must have four "/"-separated parts. With false, it queues every eligible row of
     * `cursor`. The message counts all rows, plus those whose file already exists.
     */
    private void downloadDialog(final Cursor cursor,
                                final boolean oneDownloading,
                                final String url,
                                String title,
                                final int id,
                                final String no) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.download_dialog);

        TextView description = (TextView) dialog.findViewById(R.id.dialog_text);
        TextView ok = (TextView) dialog.findViewById(R.id.ok);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);

        description.setTypeface(G.mTypefaceContent);

        ok.setTypeface(G.mTypefaceContent);
        cancel.setTypeface(G.mTypefaceContent);

        if (oneDownloading) {
            // The extra moghadameh word is inserted only when `no` is neither "aa" nor longer than
            // two characters. That is the case where the same rule in showFehrest and
            // onMenuItemClick would have opened a table rather than a PDF.
            String s = (!no.equals("aa") && no.length() <= 2) ? " " + getString(R.string.moghadameh) + " " : " ";
            // For example, a title of "A/B/C/D" puts D, then C after the reshteh word, then A into
            // the message. Part 1 is not used.
            String message = getString(R.string.download_text_1)+
                    s +
                    title.split("/")[3] +
                    " " +
                    getString(R.string.of) +
                    " " +
                    getString(R.string.reshteh) +
                    " " +
                    title.split("/")[2] +
                    " " +
                    title.split("/")[0] +
                    " " +
                    getString(R.string.download_text_2) +
                    "\n" +
                    getString(R.string.download_text_3);

            description.setText(message);
        } else {

            // urlCount counts every row, and downloadedCount counts rows whose url maps to a file
            // that already exists, using the same file-name rule as the PDF openers.
            int urlCount = cursor.getCount();
            int downloadedCount = 0;
            int notExistUrl = 0;
            for (int i = 0; i < urlCount; i++) {
                cursor.moveToPosition(i);
                String pathUrl = cursor.getString(7);

                if (pathUrl.length() > 0) {
                    String filename = "/" + pathUrl.substring(pathUrl.indexOf("direct/") + 7, pathUrl.length()).replace("/", "_");
                    File pdfFile = new File(G.DIR_PDF + filename);
                    if (pdfFile.exists()) downloadedCount++;
                } else notExistUrl++;
            }

            description.setText(getString(R.string.download_package_1) +
                    " " +
                    title +
                    getString(R.string.download_package_2) +
                    " " +
                    urlCount +
                    " " +
                    getString(R.string.download_package_3) +
                    "\n" +
                    downloadedCount +
                    " " +
                    getString(R.string.download_package_4) +
                    "\n" +
                    getString(R.string.download_package_6));
        }

        ok.setText(getString(R.string.baleh));
        cancel.setText(getString(R.string.kheir));

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Connectivity is checked when OK is tapped, not when the dialog opens. With no
                // connection the message dialog appears and this dialog stays open.
                if (getConnectivityStatus(MaterialDashboard.this) == TYPE_NOT_CONNECTED) {
                    showUpdateDialog(
                            getString(R.string.not_connection));
                } else {
                    // The PDF directory is created on demand, so later file writes have a place to
                    // go.
                    File f = new File(G.DIR_PDF);
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                    if (oneDownloading) {
                        dbDownloadItem dlItem = new dbDownloadItem();

                        // img carries the record id as text. The name comes from the saved TITLE
                        // when the current table is in the 10530–12131 range, and otherwise from
                        // column 10 of mCursor at its current position.
                        dlItem.item_type = "0";
                        dlItem.img = String.valueOf(id);

                        if (mID >= 10530 && mID <= 12131)
                            dlItem.name = Configuration.getInstance().getString(MaterialDashboard.this, Configuration.SharedPrefsTypes.TITLE);
                        else
                            dlItem.name = mCursor.getString(10).replace("##", "/");
                        dlItem.url = url;
                        dlItem.no = no;

                        // The download handler is a static field on DownloadService shared across
                        // screens, and it is created here if it does not exist yet.
                        if (DownloadService.mDownloadHandler == null) {
                            DownloadService.mDownloadHandler = new DownloadHandlerClass(MaterialDashboard.this.getApplicationContext());
                        }
                        DownloadService.mDownloadHandler.addToDownload(dlItem);

                        // The service is started only while the handler has waiting items.
                        // Otherwise any notification is cancelled through DownloadActivity.l when
                        // that field is set.
                        if (DownloadService.mDownloadHandler.GetWaitingSize() > 0) {
                            Intent in = new Intent(G.context, DownloadService.class);
                            in.putExtra("url", "");
                            G.context.startService(in);
                        } else {
                            if (DownloadActivity.l != null) {
                                DownloadActivity.l.CancelNotification(true);
                            }
                        }

                        new DownloadDatabase(MaterialDashboard.this);
                    } else {
                        boolean downloadFlag = false;
                        cursor.moveToFirst();
                        for (int i = 0; i < cursor.getCount(); i++) {
                            cursor.moveToPosition(i);

                            // A row is queued only when it has a url and column 9 is not 1. Every
                            // other row, including rows without a url, has its download state set
                            // to 1.
                            if (cursor.getString(7).length() > 0 && cursor.getInt(9) != 1) {
                                dbDownloadItem dlItem = new dbDownloadItem();

                                dlItem.item_type = "0";
                                dlItem.img = cursor.getString(0);
                                dlItem.name = cursor.getString(10).replace("##", "/");

                                dlItem.url = cursor.getString(7);
                                dlItem.no = cursor.getString(2);

                                if (DownloadService.mDownloadHandler == null) {
                                    DownloadService.mDownloadHandler = new DownloadHandlerClass(MaterialDashboard.this.getApplicationContext());
                                }
                                DownloadService.mDownloadHandler.addToDownload(dlItem);

                                new DownloadDatabase(MaterialDashboard.this);
                                downloadFlag = true;

                            } else
                                mDatabaseHelper.setDownloadState(cursor.getInt(0), 1);
                        }

                        // The service is considered only if at least one row was queued, so a
                        // package with nothing to fetch starts nothing.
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

                    // The dialog closes only on the connected path, after all items have been
                    // queued.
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
        dialog.setCanceledOnTouchOutside(true);
    }

    @Override
    public void onBackPressed() {
        if (mFavoritedId > -1) this.finish();
        else if (mID >= 146 && mID <= 163) {
            // At this level mParentID is the year id (18 or 19). It is passed as both id and
            // parent, and the year label is chosen from it.
            mCursor = mDatabaseHelper.getPriceListClasses(mParentID);
            mCursor.moveToFirst();

            this.showFehrest(getString(R.string.fehrest_bahaye) + " " +
                            (mParentID == 18 ? getString(R.string.year_95) : getString(R.string.year_96)),
                    mParentID, mParentID);
        } else if (mID >= 706 && mID <= 793) {
            mCursor = mDatabaseHelper.getPriceListCategories(mParentID);
            mCursor.moveToFirst();

            // The parent's own row is fetched only for its title and its parent id, which become
            // the new title and mParentID.
            Cursor cursor = mDatabaseHelper.getPriceListClassesWithId(mParentID);
            cursor.moveToFirst();
            this.showFehrest(cursor.getString(3), mParentID, cursor.getInt(1));
        } else if (mID >= 10530 && mID <= 12131) {
            mCursor = mDatabaseHelper.getPriceListChapters(mParentID, false);
            mCursor.moveToFirst();

            Cursor cursor = mDatabaseHelper.getPriceListCategoriesWithId(mParentID);
            cursor.moveToFirst();

            this.showFehrest(cursor.getString(3), mParentID, cursor.getInt(1));
        } else {
            if (mDoubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }

            // The snackbar is indefinite and stays on screen after the flag resets. It only
            // prompts for a second press within two seconds.
            Snackbar mSnackbar = Snackbar.make(mRevealView, getString(R.string.message_exit_confirm), Snackbar.LENGTH_INDEFINITE);
            mSnackbar.show();

            mDoubleBackToExitPressedOnce = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDoubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Builds display lines from column 7 with each "##" turned into "/", prefixed by column 6 and
     * a newline when isNote is true. The shared field is cleared and refilled, so every caller
     * gets back the same list instance.
     */
    public ArrayList<Spannable> cursorToArrayList(Cursor cursor, boolean isNote) {
        mFavoritedItemsArrayList.clear();
        cursor.moveToFirst();

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);

            String strAll = (isNote ? cursor.getString(6) + "\n" : "") + cursor.getString(7).replace("##", "/");
            mFavoritedItemsArrayList.add(new SpannableString(strAll));
        }

        return mFavoritedItemsArrayList;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Ids 1–5 are the fixed actions added by the more menu. Every other id is a record id
        // coming from the title popup in createPageView.
        switch (item.getItemId()) {
            case 1:
                this.showMoghadame();
                break;
            case 3:
                if (mID > -1) {
                    this.showNoteDialog();
                } else {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.un_active_note),
                            Toast.LENGTH_LONG).show();
                }
                break;
            case 2:
                this.showFavorite();
                break;
            case 4:
                this.changeFontDialog();
                break;
            case 5:
                this.changeSizeDialog();
                break;
            default:
                // An id below 10000 is opened as another outline list. Otherwise it is looked up
                // as a chapter and goes through the same PDF-or-table rule as showFehrest.
                if (mID < 10000)
                    this.showFehrest(
                            item.getTitle().toString(),
                            item.getItemId(),
                            mParentID);
                else {
                    // The chosen id is looked up as a single chapter row, and its columns 2, 7 and
                    // 10 drive the same open-or-download choice used elsewhere.
                    Cursor cursor = mDatabaseHelper.getPriceListChaptersWithId(item.getItemId());
                    cursor.moveToFirst();

                    String url = cursor.getString(7);

                    if (cursor.getString(2).equals("aa") ||
                            cursor.getString(2).length() > 2) {
                        if (url.length() > 0) {
                            Intent intent = new Intent(MaterialDashboard.this, MuPDFActivity.class);
                            intent.setAction(Intent.ACTION_VIEW);

                            String filename = "/" + url.substring(url.indexOf("direct/") + 7, url.length()).replace("/", "_");

                            File pdfFile = new File(G.DIR_PDF + filename);
                            if (pdfFile.exists()) {
                                intent.putExtra("asset_pdf", G.DIR_PDF + filename);
                                startActivity(intent);
                            } else {
                                MaterialDashboard.this.downloadDialog(
                                        null,
                                        true,
                                        url,
                                        cursor.getString(10).replace("##", "/"),
                                        cursor.getInt(0),
                                        cursor.getString(2));
                            }
                        } else
                            Toast.makeText(MaterialDashboard.this,
                                    getString(R.string.not_file_found),
                                    Toast.LENGTH_SHORT)
                                    .show();
                    } else {
                        // Opening the table keeps mParentID, so back from it returns to the same
                        // chapter list.
                        MaterialDashboard.this.showTable(
                                cursor.getString(10).replace("##", "/"),
                                item.getItemId(),
                                mParentID,
                                url,
                                cursor.getString(2)
                        );
                    }
                }
                break;
        }
        // Returning false reports the click as not consumed, although every case has already done
        // its work.
        return false;
    }
}
