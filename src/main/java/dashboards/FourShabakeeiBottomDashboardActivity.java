/*
 * Shows a portrait dashboard screen with four main buttons and a row of utility buttons, each of
 * which starts another screen or an outside intent. The result of mUtility.changeDashboarding()
 * picks one of two modes. When it is false, onCreate loads the children of parent 1 into mCursor,
 * and the four main buttons open rows 0 to 3 of that cursor. When it is true, no cursor is loaded,
 * the search, favorites and store buttons are hidden, and the four main buttons open fixed screens
 * instead. mCursor is shared by the click handlers and closed in onDestroy.
 */
package dashboards;

import adapter.DatabaseHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.taltadex.fehrestbaha.DownloadActivity;
import ir.taltadex.fehrestbaha.FavoritesActivity;
import ir.taltadex.fehrestbaha.FehrestActivity;
import ir.taltadex.fehrestbaha.G;
import ir.taltadex.fehrestbaha.NotesActivity;
import ir.taltadex.fehrestbaha.R;
import ir.taltadex.fehrestbaha.SearchActivity;
import ir.taltadex.fehrestbaha.ShowTextActivity;
import ir.taltadex.fehrestbaha.Utility;

public class FourShabakeeiBottomDashboardActivity extends Activity {
    boolean mPlaying = true;
    boolean mSoundState = true;
    private MediaPlayer mediaPlayer;

    /**
     * Holds rows whose parent is 1, with column 0 read as a row id. It is set only when
     * changeDashboarding() is false and stays null otherwise.
     */
    Cursor mCursor ;
    /**
     * Created only in the database mode, together with mCursor. The click handlers use it to count
     * the children of the selected row.
     */
    DatabaseHelper mDatabaseHelper ;

    Utility mUtility ;

    ImageButton mButton1;
    ImageButton mButton2;
    ImageButton mButton3;
    ImageButton mButton4;
    ImageButton mSearchButton;
    ImageButton mFavoritesButton;
    ImageButton mNotesButton;
    ImageButton mPagingEndButton;
    ImageButton mAppSharingButton;
    ImageButton mStoreButton;
    ImageButton mSendCommentBtn;
    ImageButton mAboutButton;

    /**
     * Codes returned by getConnectivityStatus. The store handler compares against
     * TYPE_NOT_CONNECTED to decide whether to show the offline dialog.
     */
    public static int    TYPE_WIFI           = 1;
    public static int    TYPE_MOBILE         = 2;
    public static int    TYPE_NOT_CONNECTED  = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, because Android rejects a window
        // feature request once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.four_shabakeei_botton_dashboard);

        // Both global typefaces are loaded from the same font asset and stored on G, where other
        // screens can read them after this activity has created them.
        G.mTypefaceTitle = Typeface.createFromAsset(this.getAssets(), "font/BNazanin.ttf");
        G.mTypefaceContent = Typeface.createFromAsset(this.getAssets(), "font/BNazanin.ttf");

        mUtility = new Utility(this);

        mButton1 = (ImageButton) findViewById(R.id.button_1_btn_four_shabakeei_botton_dashboard);
        mButton2 = (ImageButton) findViewById(R.id.button_2_btn_four_shabakeei_botton_dashboard);
        mButton3 = (ImageButton) findViewById(R.id.button_3_btn_four_shabakeei_botton_dashboard);
        mButton4 = (ImageButton) findViewById(R.id.button_4_btn_four_shabakeei_botton_dashboard);
        mSearchButton = (ImageButton) findViewById(R.id.search_btn_four_shabakeei_botton_dashboard);
        mFavoritesButton = (ImageButton) findViewById(R.id.favorites_btn_four_shabakeei_botton_dashboard);
        mNotesButton = (ImageButton) findViewById(R.id.download_manager_btn_four_shabakeei_botton_dashboard);
        mPagingEndButton = (ImageButton) findViewById(R.id.end_page_btn_four_shabakeei_botton_dashboard);
        mAppSharingButton = (ImageButton) findViewById(R.id.app_share_btn_four_shabakeei_botton_dashboard);
        mStoreButton = (ImageButton) findViewById(R.id.store_btn_four_shabakeei_botton_dashboard);
        mSendCommentBtn = (ImageButton) findViewById(R.id.send_message_btn_four_shabakeei_botton_dashboard);
        mAboutButton = (ImageButton) findViewById(R.id.about_btn_four_shabakeei_botton_dashboard);

        // Each click handler below calls changeDashboarding() again and picks its branch from that
        // call, not from the result here.
        if (!mUtility.changeDashboarding()) {
            mDatabaseHelper = new DatabaseHelper(getApplicationContext());
            // The handlers read positions 0 to 3 of this cursor, so the query must return at least
            // four rows for all four main buttons to work.
            mCursor = mDatabaseHelper.getChildsOfParent(1);
        } else {
            mSearchButton.setVisibility(View.GONE);
            mFavoritesButton.setVisibility(View.GONE);
            mStoreButton.setVisibility(View.GONE);
            View rightEmptySpaceView = findViewById(R.id.right_empty_space);
            View leftEmptySpaceView = findViewById(R.id.left_empty_space);
            // A width of 0 with weight 2.0 gives each spacer a share of the row width in
            // proportion to its weight. This takes up the space left by the three buttons hidden
            // above.
            rightEmptySpaceView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2.0f));
            leftEmptySpaceView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2.0f));
        }

        mButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Database mode: move to row 0 and count the children of its id. If the count is
                // above zero, FehrestActivity opens for that id; otherwise ShowTextActivity shows
                // it. For example, if row 0 has id 5 and 5 has three children, FehrestActivity
                // gets id 5.
                if (!mUtility.changeDashboarding()) {
                    mCursor.moveToPosition(0);
                    if (mDatabaseHelper.getChildsOfParent(mCursor.getInt(0)).getCount() > 0) {
                        startActivity(new Intent(getApplicationContext(), FehrestActivity.class)
                                .putExtra("id", mCursor.getInt(0)));
                    } else {
                        startActivity(new Intent(getApplicationContext(), ShowTextActivity.class)
                                .putExtra("id", mCursor.getInt(0)));
                    }
                } else {
                    // In the alternate mode, no cursor exists, so a fixed id of -10 is passed,
                    // along with the list_name string as the title.
                    startActivity(new Intent(getApplicationContext(), FehrestActivity.class)
                            .putExtra("id", -10).putExtra("title", getString(R.string.list_name)));
                }
            }
        });

        // Same lookup as button 1 but on row 1. In the alternate mode it opens SearchActivity, so
        // search can still be reached while mSearchButton is hidden.
        mButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mUtility.changeDashboarding()) {
                    mCursor.moveToPosition(1);
                    if (mDatabaseHelper.getChildsOfParent(mCursor.getInt(0)).getCount() > 0) {
                        startActivity(new Intent(getApplicationContext(), FehrestActivity.class)
                                .putExtra("id", mCursor.getInt(0)));
                    } else {
                        startActivity(new Intent(getApplicationContext(), ShowTextActivity.class)
                                .putExtra("id", mCursor.getInt(0)));
                    }
                } else {
                    startActivity(new Intent(getApplicationContext(), SearchActivity.class));
                }
            }
        });

        // Uses row 2. In the alternate mode it opens FavoritesActivity, which keeps favorites
        // reachable while mFavoritesButton is hidden.
        mButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mUtility.changeDashboarding()) {
                    mCursor.moveToPosition(2);
                    if (mDatabaseHelper.getChildsOfParent(mCursor.getInt(0)).getCount() > 0) {
                        startActivity(new Intent(getApplicationContext(), FehrestActivity.class)
                                .putExtra("id", mCursor.getInt(0)));
                    } else {
                        startActivity(new Intent(getApplicationContext(), ShowTextActivity.class)
                                .putExtra("id", mCursor.getInt(0)));
                    }
                } else {
                    startActivity(new Intent(getApplicationContext(), FavoritesActivity.class));
                }
            }
        });

        // Uses row 3. In the alternate mode it opens NotesActivity.
        mButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mUtility.changeDashboarding()) {
                    mCursor.moveToPosition(3);
                    if (mDatabaseHelper.getChildsOfParent(mCursor.getInt(0)).getCount() > 0) {
                        startActivity(new Intent(getApplicationContext(), FehrestActivity.class)
                                .putExtra("id", mCursor.getInt(0)));
                    } else {
                        startActivity(new Intent(getApplicationContext(), ShowTextActivity.class)
                                .putExtra("id", mCursor.getInt(0)));
                    }
                } else {
                    startActivity(new Intent(getApplicationContext(), NotesActivity.class));
                }
            }
        });

        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), SearchActivity.class));
            }
        });

        mFavoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), FavoritesActivity.class));
            }
        });

        // Bound to the download_manager view id, and it starts DownloadActivity.
        mNotesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), DownloadActivity.class));
            }
        });

        mPagingEndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fully qualified news.FehrestActivity is a different class from the imported
                // FehrestActivity, so the package prefix is needed here.
                startActivity(new Intent(getApplicationContext(), news.FehrestActivity.class));
            }
        });

        mAppSharingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mUtility.appSharing();
            }
        });

        mStoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks connectivity before leaving the app. When offline, it shows the
                // not_connection message in a dialog instead of starting the store intent.
                if (getConnectivityStatus(getApplicationContext()) == TYPE_NOT_CONNECTED) {
                    showUpdateDialog(getString(R.string.not_connection));
                } else {
                    // Opens the store link through an ACTION_VIEW intent with a custom-scheme URI,
                    // which another installed app must handle.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bazaar://collection?slug=by_author&aid=YOUR_DEVELOPER_ID"));
                    startActivity(intent);
                }
            }
        });

        mSendCommentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a send intent with one recipient, the app name as the subject and an
                // empty body. The app name comes from the R class of com.srx.widget.
                Intent email = new Intent(Intent.ACTION_SEND);
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                email.putExtra(Intent.EXTRA_SUBJECT, getString(com.srx.widget.R.string.app_name));
                email.putExtra(Intent.EXTRA_TEXT, "");

                //need this to prompts email client only
                email.setType("message/rfc822");
                // The chooser is titled with select_mail, and it asks the user to pick a handler
                // for the message/rfc822 intent.
                startActivity(Intent.createChooser(email, getString(R.string.select_mail)));
            }
        });

        mAboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens ShowTextActivity with the fixed id -2 and the about string as its title.
                startActivity(new Intent(getApplicationContext(), ShowTextActivity.class)
                        .putExtra("id", -2).putExtra("title", getString(R.string.about)));
            }
        });

    }
    /**
     * Maps the active network to one of the three codes. A null active network gives
     * TYPE_NOT_CONNECTED. So does any network type other than Wi-Fi or mobile, such as ethernet,
     * which makes the store button show the offline dialog.
     */
    public  static int getConnectivityStatus(Context context) {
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
    /**
     * Builds a dialog without a title from the update_description layout and shows the message in
     * the BNazanin font. The typeface is loaded from assets again on each call.
     */
    private void showUpdateDialog(String message) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.update_description);
        Typeface bNazaninFace = Typeface.createFromAsset(this.getAssets(), "font/BNazanin.ttf");
        TextView updateDescription = (TextView) dialog.findViewById(R.id.update_description);
        updateDescription.setTypeface(bNazaninFace);
        updateDescription.setText(message);
        dialog.show();
        // Set after show(), so that a tap outside the dialog dismisses it.
        dialog.setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check is needed because mCursor is never set in the alternate mode. Closing it
        // here releases the query result when the screen is destroyed.
        if (mCursor != null)
            mCursor.close();
    }

}
