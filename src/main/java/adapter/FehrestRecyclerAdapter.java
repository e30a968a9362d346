/*
 * Binds a Cursor to a RecyclerView, showing column 3 of each row in one TextView with an asset
 * font and colouring the first match of the search text. reload replaces the cursor, unless it is
 * null, and the search text, then redraws the list. getConnectivityStatus maps the active network
 * to this class's own TYPE_WIFI, TYPE_MOBILE or TYPE_NOT_CONNECTED codes. Two dialog helpers are
 * built on mActivity: showUpdateDialog shows a message, and downloadDialog asks the user to
 * confirm a download. When confirmed while online, downloadDialog queues the file with
 * DownloadService.mDownloadHandler and starts DownloadService.
 */
package adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import pellaRix.DownloadDatabase;
import pellaRix.DownloadHandlerClass;
import pellaRix.DownloadService;
import pellaRix.dbDownloadItem;

import ir.taltadex.fehrestbaha.DownloadActivity;
import ir.taltadex.fehrestbaha.G;
import ir.taltadex.fehrestbaha.R;
import ir.taltadex.fehrestbaha.Utility;

import java.io.File;

public class FehrestRecyclerAdapter extends RecyclerView.Adapter<FehrestRecyclerAdapter.MyHolder> {

    Context mContext;
    Cursor mCursor;

    String mFindedText = "";
    String BNazaninFont;
    Typeface bNazaninFace;
    private Activity mActivity;

    /**
     * These codes belong to this class and do not match ConnectivityManager's own constants, so
     * compare results only against these fields.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;

    public static int TYPE_NOT_CONNECTED = 0;
    private LayoutInflater inflater;

    public FehrestRecyclerAdapter(Context context, Cursor cursor) {
        mContext = context;
        mCursor = cursor;

        BNazaninFont = "BNazanin.ttf";
        bNazaninFace = Typeface.createFromAsset(mContext.getAssets(), "font/" + BNazaninFont);
    }

    @Override
    public int getItemCount() {
        // The count comes from the current cursor, which must be set before the RecyclerView first
        // lays out its rows.
        return mCursor.getCount();
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {

        // RecyclerView may bind rows in any order, so each bind must move the shared cursor before
        // it reads.
        mCursor.moveToPosition(position);

        holder.listText.setTypeface(bNazaninFace);
        // Only column 3 is shown. Matching uses the normalized search text and colours only its
        // first occurrence; for example, "abcabc" searched for "bc" colours indexes 1 to 3 and
        // leaves the second "bc" plain.
        Spannable wordToSpan = new SpannableString(mCursor.getString(3));
        int startIndex = mCursor.getString(3).indexOf(Utility.normalizeString(mFindedText));
        int stopIndex = startIndex + mFindedText.length();
        if (startIndex > -1)
            wordToSpan.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_color_search_fehrest_list_text)), startIndex, stopIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.listText.setText(wordToSpan);
        // Selecting the view is what lets a TextView with marquee ellipsizing scroll.
        holder.listText.setSelected(true);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup viewGroup, final int type) {
        // attachToRoot is false because RecyclerView attaches the view itself; the parent is still
        // passed so that the layout params are created for it.
        View itemView = LayoutInflater.

                from(viewGroup.getContext()).
                inflate(R.layout.item_fehrest, viewGroup, false);

        return new MyHolder(itemView);
    }


    public void reload(Cursor cursor) {
        reload(cursor, "");
    }

    /**
     * A null cursor keeps the current one. The old cursor is not closed here, so closing it is
     * left to the caller.
     */
    public void reload(Cursor cursor, String findedText) {

        if (cursor != null)
            mCursor = cursor;

        mFindedText = findedText;
        notifyDataSetChanged();
    }

    /**
     * Returns TYPE_NOT_CONNECTED when there is no active network, and also for an active network
     * that is neither Wi-Fi nor mobile, such as Ethernet. getActiveNetworkInfo needs the
     * ACCESS_NETWORK_STATE permission.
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
     * Shows a message in a dialog with no title, using a bold font from assets.
     * requestWindowFeature must come before setContentView, or Android throws.
     */
    private void showUpdateDialog(String message){
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.update_description);

        Typeface mBZarFace = Typeface.createFromAsset(mActivity.getAssets(), "font/BZarBd.ttf");

        TextView updateDescription = (TextView)dialog.findViewById(R.id.update_description);

        updateDescription.setTypeface(mBZarFace);
        updateDescription.setText(message);

        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Asks the user to confirm downloading name from url; the prompt is two string resources with
     * the name placed between them.
     */
    private void downloadDialog(final String name, final String url) {

        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.download_dialog);

        TextView description =  (TextView)dialog.findViewById(R.id.dialog_text);
        TextView ok = (TextView)dialog.findViewById(R.id.ok);
        TextView cancel = (TextView)dialog.findViewById(R.id.cancel);

        description.setTypeface(G.mTypefaceContent);
        ok.setTypeface(G.mTypefaceContent);
        cancel.setTypeface(G.mTypefaceContent);

        description.setText(mActivity.getString(R.string.download_text_1) + " " +  name + " " + mActivity.getString(R.string.download_text_2));
        ok.setText(mActivity.getString(R.string.ok));
        cancel.setText(mActivity.getString(R.string.enseraf));

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When offline, only the message dialog opens, and this dialog stays on screen.
                if(getConnectivityStatus(mActivity) == TYPE_NOT_CONNECTED)
                    showUpdateDialog(mActivity.getString(R.string.not_connection));
                else {

                    // The folder at G.DIR_PDF is created before the item is queued, so it
                    // already exists when the service starts.
                    File f = new File(G.DIR_PDF);
                    if (!f.exists()) {
                        f.mkdirs();
                    }

                    // The queued item has type "0", an empty image field, and the name and URL
                    // given to this dialog.
                    dbDownloadItem dlItem = new dbDownloadItem();
                    dlItem.item_type = "0";
                    dlItem.img = "";
                    dlItem.name = name;
                    dlItem.url = url;

                    Intent in;
                    // The handler is a static field of DownloadService and is created here if it
                    // does not exist yet, so an item can be queued before the service has run.
                    if (DownloadService.mDownloadHandler == null)
                        DownloadService.mDownloadHandler = new DownloadHandlerClass(mActivity);

                    DownloadService.mDownloadHandler.addToDownload(dlItem);

                    // The service starts only when the handler reports waiting items, and the
                    // intent carries an empty "url" extra. Otherwise CancelNotification(true) is
                    // called on DownloadActivity.l, but only when that field is set.
                    if (DownloadService.mDownloadHandler.GetWaitingSize() > 0) {
                        in = new Intent(G.context, DownloadService.class);
                        in.putExtra("url", "");
                        G.context.startService(in);
                    }
                    else
                        if(DownloadActivity.l != null)
                            DownloadActivity.l.CancelNotification(true);

                    new DownloadDatabase(mActivity);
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

        // Touching outside either dialog dismisses it.
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Keeps the row's single TextView so that onBindViewHolder does not need to call findViewById.
     */
    public static class MyHolder extends RecyclerView.ViewHolder {
        TextView listText;

        public MyHolder(View row) {
            super(row);

            listText = (TextView) row.findViewById(R.id.fehrest_list_text);
        }

    }
}
