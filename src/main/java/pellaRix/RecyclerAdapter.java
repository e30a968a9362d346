/*
 * Binds download records to list rows, showing each row's progress, status text and action button
 * according to its state code, and turns button taps into calls on the download handler shared
 * through DownloadService. At bind time each row asks the service for its current download to
 * decide whether it is the live row, and the live row registers a progress callback on that
 * request. Reload refreshes rows from the database. Search text, edit mode and select-all are
 * adapter fields that take effect on the next bind. Checkbox taps are forwarded to a registered
 * listener.
 */
package pellaRix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;

import help.OnCheckBoxListener;

import ir.taltadex.fehrestbaha.Configuration;
import ir.taltadex.fehrestbaha.DownloadActivity;
import ir.taltadex.fehrestbaha.G;
import ir.taltadex.fehrestbaha.R;
import ir.taltadex.fehrestbaha.Utility;

import java.io.File;
import java.util.ArrayList;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyHolder>
{
    /**
     * When true, each bound row shows its sub layout holding the edit checkbox; set through
     * editItems.
     */
    boolean mEditabling = false;
    /**
     * Select-all flag; each new CheckBoxListener checks or unchecks its row's box from it.
     */
    boolean mAllSelected = false;
    /**
     * Search text coloured inside each name; the one-argument UpdateView resets it to empty.
     */
    String mFindedText = "";
    /**
     * One value shared by all rows, written by whichever checkbox changed last and read when a
     * checkbox click is forwarded.
     */
    boolean mIsChecked;

    private LayoutInflater inflater;

    /**
     * Static, so every adapter instance shares it, and each constructor replaces it with a new
     * DownloadDatabase.
     */
    static DownloadDatabase mDatabase;
    private Activity mActivity;
    public ArrayList<dbDownloadItem> mItems;
    /**
     * Codes returned by getConnectivityStatus; this class only ever compares against
     * TYPE_NOT_CONNECTED.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;

    /**
     * Holds one row's views, looked up once per inflated row, and applies the same asset font to
     * the name, the percent text and the button.
     */
    public static class MyHolder extends RecyclerView.ViewHolder
    {
        public TextView name;
        public TextView desc;
        public Button stop;
        public ProgressBar progres;
        public ViewGroup layoutRoot;
        AppCompatCheckBox mCheckBoxForEdit;
        protected LinearLayout mSubLayout;

        public MyHolder(View view)
        {
            super(view);

            layoutRoot = (ViewGroup) view.findViewById(R.id.layoutRoot);
            name = (TextView)view.findViewById(R.id.item_title);
            desc = (TextView)view.findViewById(R.id.dl_percent);
            stop = (Button) view.findViewById(R.id.dl_stop);
            progres = (ProgressBar) view.findViewById(R.id.dl_sekbar);
            mCheckBoxForEdit = (AppCompatCheckBox) view.findViewById(R.id.checkbox_for_edit);
            mSubLayout = (LinearLayout) view.findViewById(R.id.sub_layout);

            // Each call loads the font from assets again, three times per holder.
            name.setTypeface(Typeface.createFromAsset(G.context.getAssets(), "font/BNazanin.ttf"));
            desc.setTypeface(Typeface.createFromAsset(G.context.getAssets(), "font/BNazanin.ttf"));
            stop.setTypeface(Typeface.createFromAsset(G.context.getAssets(), "font/BNazanin.ttf"));
        }
    }

    /**
     * Keeps the caller's list reference, so later add, remove and move calls change that same
     * list.
     */
    public RecyclerAdapter(Activity context, ArrayList<dbDownloadItem> Items)
    {
        mActivity = context;
        mItems = Items;
        mDatabase = new DownloadDatabase(context);
    }

    /**
     * Position must lie between 0 and the list size, or ArrayList throws IndexOutOfBoundsException
     * before any notification.
     */
    public void add(int position, dbDownloadItem item) {
        mItems.add(position, item);
        notifyItemInserted(position);
    }

    public void remove(int position) {
        mItems.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Sets the row from item.db_type. "0" is the live download, "1" comes from AddToWaiting and
     * "2" from AddToPaused. "3" needs its file checked on disk, and any other value offers a
     * retry. It then wires the action button, the edit layout and the checkbox.
     */
    @Override
    public void onBindViewHolder(final RecyclerAdapter.MyHolder holder, final int position) {
        final dbDownloadItem item =mItems.get(position);

        // The match is searched on normalized copies of the name and the search text, and the span
        // is placed on the trimmed original. For example, name "abcdef" with search "cd" gives
        // start 2 and stop 4. An empty search text makes indexOf return 0, giving a span from 0 to
        // 0.
        String str = item.name.trim();
        Spannable wordToSpan = new SpannableString(str);
        int startIndex = Utility.normalizeString(str).indexOf(Utility.normalizeString(mFindedText));
        int stopIndex = (startIndex + mFindedText.length());
        if(startIndex > -1)
        {
            wordToSpan.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.colorPrimaryDark)), startIndex, stopIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        holder.name.setText(wordToSpan);
        holder.name.setSelected(true);
        // Holders are reused for other rows, so these defaults are reset on every bind before the
        // state branches overwrite them.
        holder.desc.setText("");
        holder.stop.setVisibility(View.VISIBLE);
        holder.stop.setText(G.context.getString(R.string.puse));

        // Stays indeterminate until the first progress callback switches it to determinate.
        holder.progres.setIndeterminate(true);
        final String itemUrl = item.url;
        String downloadUrl = "";

        // The handler lives in a static field on DownloadService and is created here on first
        // need, so the calls below never find it null.
        if (DownloadService.mDownloadHandler == null) DownloadService.mDownloadHandler = new DownloadHandlerClass(mActivity);
        // downloadUrl stays empty when no download exists.
        if (DownloadService.mDownloadHandler.DownloadExist())
            downloadUrl = DownloadService.mDownloadHandler.GetNowDownloading().url;

        // A row whose url matches the current download, ignoring case, is shown as live. Its state
        // is forced to "0", and the database is written only when the stored value differed.
        if(itemUrl.equalsIgnoreCase(downloadUrl))
        {
            holder.progres.setVisibility(View.VISIBLE);
            holder.stop.setVisibility(View.VISIBLE);
            holder.stop.setText(G.context.getString(R.string.puse));
            if (!item.db_type.equals("0")) mDatabase.UpdateRecord("0", item.DB_ID);
            item.db_type = "0";
        }else
        {
            holder.progres.setVisibility(View.GONE);
            if(item.db_type.equals("0")) {
                holder.stop.setText(G.context.getString(R.string.enseraf));

            }else if(item.db_type.equals("1")){
                holder.desc.setText(G.context.getString(R.string.in_quee));
                holder.stop.setText(G.context.getString(R.string.enseraf));

            }else if(item.db_type.equals("2")){
                holder.desc.setText(G.context.getString(R.string.pused));
                holder.stop.setText(G.context.getString(R.string.continues));

            }else if(item.db_type.equals("3")){
                // For a url ending in "direct/a/b.pdf" this gives "/a_b.pdf" under G.DIR_PDF.
                // Without "direct/", indexOf returns -1, so the name starts at index 6.
                String url = item.url;
                String filename = "/"+url.substring(url.indexOf("direct/")+7,url.length()).replace("/", "_");
                File pdfFile = new File(G.DIR_PDF + filename);
                if(pdfFile.exists())
                {
                    holder.desc.setText(G.context.getString(R.string.dl_finish));
                    holder.stop.setText(G.context.getString(R.string.show));
                }else{
                    // Only the in-memory item changes to "4", so the click handler's "4" branch
                    // applies to this row.
                    item.db_type = "4";
                    holder.desc.setText(G.context.getString(R.string.file_not_exist));
                    holder.stop.setText(G.context.getString(R.string.try_again));
                }
            }else{
                holder.desc.setText(G.context.getString(R.string.no_downloading));
                holder.stop.setText(G.context.getString(R.string.try_again));
            }
        }

        // Second pass for the live row. When the service holds a download item with a request,
        // this row becomes that request's progress callback, replacing any adapter assigned by an
        // earlier bind.
        if(item.db_type.equalsIgnoreCase("0"))
        {
            if(DownloadService.mDownloadItem != null)
            {
                if (itemUrl.equalsIgnoreCase(downloadUrl))
                {
                    holder.progres.setVisibility(View.VISIBLE);
                    holder.stop.setVisibility(View.VISIBLE);
                    holder.stop.setText(G.context.getString(R.string.puse));

                    if(DownloadService.mDownloadItem.requset != null)
                        DownloadService.mDownloadItem.requset.adapter = new OnProgresDownloadAdapter()
                    {
                        @Override
                        public void OnProgresDownloadAdapter(int percent, int downloadedSize, int fileSize)
                        {
                            holder.progres.setIndeterminate(false);
                            // Percent comes from the byte counts, e.g. 250 of 1000 gives 25; the
                            // percent argument itself is not read.
                            int i = (int) ((100.0f * (float) downloadedSize) / (float) fileSize);
                            // Skips updates while the bar is hidden, e.g. after this holder was
                            // rebound to a row that is not live.
                            if (holder.progres.getVisibility() == View.VISIBLE)
                            {
                                holder.progres.setProgress(i);
                                holder.desc.setText(String.valueOf(i) + "%");

                                if(!item.db_type.equalsIgnoreCase("0"))
                                {
                                    mDatabase.UpdateRecord("0", item.DB_ID);
                                }

                                // Completion means the sizes are equal or the bar reached 100. The
                                // list then reloads one second later, but only when the stored
                                // IS_DOWNLOAD_ACTIVITY flag is true.
                                if ((fileSize == downloadedSize) || (holder.progres.getProgress() == 100))
                                {
                                    if (Configuration.getInstance().getBoolean(mActivity,Configuration.SharedPrefsTypes.IS_DOWNLOAD_ACTIVITY))
                                    {
                                        new Handler().postDelayed(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                Reload();
                                            }
                                        },1000);
                                    }
                                }
                            }
                        }
                    };
                }
            }
        }

        // Reads item.db_type when tapped, so it acts on the state at click time, not at bind time.
        holder.stop.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Pausing the live download moves it to the paused list and, through MoveItem type
                // 2, to index GetAllSize()-1. If other items wait, the service starts on the next
                // url and the list reloads one second later.
                if(item.db_type.equals("0")){
                    DownloadService.mDownloadHandler.AddToPaused(item);
                    item.db_type = "2";
                    holder.desc.setText(G.context.getString(R.string.pused));
                    holder.stop.setText(G.context.getString(R.string.continues));
                    holder.progres.setVisibility(View.GONE);
                    MoveItem(GetPossition(item),2);

                    if(DownloadService.mDownloadHandler.GetWaitingSize() > 0){
                        Intent in = new Intent(G.context, DownloadService.class);
                        in.putExtra("url", DownloadService.mDownloadHandler.GetNextUrl());
                        G.context.startService(in);
                        new Handler().postDelayed(new Runnable(){
                            @Override
                            public void run() {
                                Reload();
                            }}
                                ,1000);
                    }
                }else if(item.db_type.equals("1")){
                    // A waiting item goes to the paused list; its db_type is left as "1" here.
                    DownloadService.mDownloadHandler.AddToPaused(item);
                    holder.desc.setText(G.context.getString(R.string.pused));
                    holder.stop.setText(G.context.getString(R.string.continues));
                    MoveItem(GetPossition(item),2);

                }else if(item.db_type.equals("2")){
                    // Resuming needs a connection; when offline, only the message dialog is shown.
                    if(getConnectivityStatus(mActivity) == TYPE_NOT_CONNECTED)
                    {
                        showUpdateDialog(mActivity.getString(R.string.not_connection));
                    }else
                    {
                        DownloadService.mDownloadHandler.AddToWaiting(item);
                        holder.desc.setText(G.context.getString(R.string.in_quee));
                        holder.stop.setText(G.context.getString(R.string.enseraf));
                        MoveItem(GetPossition(item),1);

                        // The service is started only when this item is the sole waiting entry;
                        // otherwise nothing is started here.
                        if(DownloadService.mDownloadHandler.GetWaitingSize() == 1){
                            Intent in = new Intent(G.context, DownloadService.class);
                            in.putExtra("url", DownloadService.mDownloadHandler.GetNextUrl());
                            G.context.startService(in);
                            new Handler().postDelayed(new Runnable(){
                                @Override
                                public void run() {
                                    Reload();
                                }}
                                    ,1000);
                        }
                    }
                }else if(item.db_type.equals("4")) {
                    // State "4" follows the same queue-and-start path as resuming a paused item.
                    if(getConnectivityStatus(mActivity) == TYPE_NOT_CONNECTED)
                    {
                        showUpdateDialog(mActivity.getString(R.string.not_connection));
                    }else
                    {
                        DownloadService.mDownloadHandler.AddToWaiting(item);
                        holder.desc.setText(G.context.getString(R.string.in_quee));
                        holder.stop.setText(G.context.getString(R.string.enseraf));
                        MoveItem(GetPossition(item), 1);

                        if (DownloadService.mDownloadHandler.GetWaitingSize() == 1) {
                            Intent in = new Intent(G.context, DownloadService.class);
                            in.putExtra("url", DownloadService.mDownloadHandler.GetNextUrl());
                            G.context.startService(in);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Reload();
                                }
                            }, 1000);
                        }
                    }
                }else if(item.db_type.equals("3")){

                    // Opens the PDF in the viewer when the file with the url-derived name exists;
                    // otherwise it offers a fresh download through downloadDialog.
                    Intent intent = new Intent(mActivity, MuPDFActivity.class);

                    intent.setAction(Intent.ACTION_VIEW);
                    String name = item.name;
                    String url = item.url;
                    String filename = "/"+url.substring(url.indexOf("direct/")+7,url.length()).replace("/", "_");
                    File pdfFile = new File(G.DIR_PDF+filename);

                    if(pdfFile.exists())
                    {
                        intent.putExtra("asset_pdf",G.DIR_PDF+filename);
                        mActivity.startActivity(intent);
                    }else
                    {
                        downloadDialog(item.img,name,url,item.no);
                    }
                }
            }
        });

        // Recycled holders keep their previous visibility, so edit mode is reapplied on every
        // bind.
        if (mEditabling)
            holder.mSubLayout.setVisibility(View.VISIBLE);
        else
            holder.mSubLayout.setVisibility(View.GONE);

        // Registered before CheckBoxListener is built, so the setChecked call in its constructor
        // already updates mIsChecked.
        holder.mCheckBoxForEdit.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mIsChecked = isChecked;
            }
        });

        // Integer.parseInt throws NumberFormatException when img is not a decimal integer.
        CheckBoxListener checkBoxListener = new CheckBoxListener(Integer.parseInt(item.img), item.url, holder, position);
        holder.mCheckBoxForEdit.setOnClickListener(checkBoxListener);
    }

    /**
     * Click listener for one row's checkbox, holding the id, url and position captured at bind
     * time.
     */
    public class CheckBoxListener implements View.OnClickListener
    {
        public int mId;
        public int mPosition;
        public String mUrl;

        public CheckBoxListener(int Id, String url, MyHolder view, int position)
        {
            mId = Id;
            mPosition = position;
            mUrl = url;
            // Every bind sets the box from mAllSelected, so a recycled row does not keep another
            // row's tick.
            if (mAllSelected)
                view.mCheckBoxForEdit.setChecked(true);
            else
                view.mCheckBoxForEdit.setChecked(false);
        }

        @Override
        public void onClick(View v)
        {
            // CompoundButton toggles its checked state before calling click listeners, so
            // mIsChecked already holds the new state. setOnCheckBoxListener must have been called
            // first.
            mOnCheckBoxListener.onItemsSelected(mId, mUrl, mPosition, mIsChecked);
        }
    }

    OnCheckBoxListener mOnCheckBoxListener;
    public void setOnCheckBoxListener(OnCheckBoxListener listener)
    {
        mOnCheckBoxListener = listener;
    }
    /**
     * Linear search comparing urls while ignoring case. It returns the first match, or -1 when the
     * item is no longer in the list.
     */
    public int GetPossition(dbDownloadItem DownloadItem){

        int POS = -1;

        for (int i = 0; i<mItems.size(); i++){
            String url1 = mItems.get(i).url;
            String url2 = DownloadItem.url;
            if(url1.equalsIgnoreCase(url2)){
                POS = i;
                break;
            }
        }
        return POS;
    }
    /**
     * Type 2 moves the row to GetAllSize()-1, type 1 to GetWaitingSize()-1 and type 3 to
     * GetAllSize(); any other type moves it to the last index. With three waiting entries, type 1
     * gives index 2. An index of -1 is ignored. The target must lie between 0 and the size after
     * removal, or add throws IndexOutOfBoundsException.
     */
    public void MoveItem(int index,int requstType){

        int NEW_index;
        if(index > -1){
            NEW_index = mItems.size() - 1;
            if(requstType == 2)
                NEW_index = DownloadService.mDownloadHandler.GetAllSize() - 1;
            if(requstType == 1)
                NEW_index = DownloadService.mDownloadHandler.GetWaitingSize() - 1;
            if(requstType == 3)
                NEW_index = DownloadService.mDownloadHandler.GetAllSize();
            dbDownloadItem Item = mItems.remove(index);
            mItems.add(NEW_index, Item);
            notifyItemMoved(index, NEW_index);
        }

    }
    /**
     * Shows the new list with the search text reset to empty.
     */
    public void UpdateView(ArrayList<dbDownloadItem>newItems)
    {
        UpdateView("", newItems);
    }
    /**
     * Swaps in the given list reference itself and redraws every row.
     */
    public void UpdateView(String findedText, ArrayList<dbDownloadItem>newItems){

        mItems = newItems;
        mFindedText = findedText;
        notifyDataSetChanged();

    }
    /**
     * Refreshes in place from DownloadDatabase.getAll, replacing rows by index and appending extra
     * records. For example, five rows against three records set rows 0 to 2, then remove rows 4
     * and 3.
     */
    public void Reload(){

        ArrayList<dbDownloadItem> newItems = mDatabase.getAll();
        for (int i = 0; i< newItems.size(); i++){
            if (i < mItems.size()) {
                mItems.set(i,newItems.get(i));
                notifyItemChanged(i);
            } else {
                mItems.add(newItems.get(i));
                notifyItemInserted(i);
            }
        }

        // remove surplus rows from the end so indices stay valid
        for (int i = mItems.size() - 1; i >= newItems.size(); i--){
            mItems.remove(i);
            notifyItemRemoved(i);
        }

    }
    /**
     * Every row uses the same layout; the int parameter is RecyclerView's view type, not a
     * position.
     */
    @Override
    public MyHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.downloading_item, viewGroup, false);

        return new MyHolder(itemView);

    }

    /**
     * Both flags take effect as every row is rebound.
     */
    public void editItems(boolean edit, boolean allSelected)
    {
        mEditabling = edit;
        mAllSelected = allSelected;
        notifyDataSetChanged();
    }

    /**
     * Gives TYPE_WIFI or TYPE_MOBILE for those active network types. It gives TYPE_NOT_CONNECTED
     * when there is no active network or its type is anything else.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return TYPE_WIFI;

            if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return TYPE_MOBILE;
        }
        return TYPE_NOT_CONNECTED;
    }

    /**
     * Shows the message in a titleless dialog that an outside touch closes.
     */
    private void showUpdateDialog(String message) {
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.update_description);
        Typeface mBZarFace = Typeface.createFromAsset(mActivity.getAssets(), "font/BZarBd.ttf");
        TextView updateDescription = (TextView) dialog.findViewById(R.id.update_description);
        updateDescription.setTypeface(mBZarFace);
        updateDescription.setText(message);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Asks the user to confirm a download. name needs at least four "/"-separated parts, used in
     * the order 3, 2, 1, 0; otherwise split's result throws ArrayIndexOutOfBoundsException.
     */
    private void downloadDialog(final String id, final String name, final String url, final String no) {
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.download_dialog);
        TextView description = (TextView)dialog.findViewById(R.id.dialog_text);
        TextView ok = (TextView)dialog.findViewById(R.id.ok);
        TextView cancel = (TextView)dialog.findViewById(R.id.cancel);

        description.setTypeface(G.mTypefaceContent);
        ok.setTypeface(G.mTypefaceContent);
        cancel.setTypeface(G.mTypefaceContent);

        String s;
        // Extra words are added only when no is not "aa" and has at most two characters, e.g. "5"
        // but not "12a".
        if(!no.equals("aa") && no.length() <= 2){
            s = " " + mActivity.getString(R.string.moghadameh) + " " + mActivity.getString(R.string.of) + " ";

        }else
        {
            s = " ";
        }
        String message = mActivity.getString(R.string.download_text_1) + s + name.split("/")[3] + " " +
                mActivity.getString(R.string.of) + " " +  mActivity.getString(R.string.reshteh) + " " + name.split("/")[2] +
                " " + mActivity.getString(R.string.raste) + " " + name.split("/")[1] + " " + name.split("/")[0] +
                " " + mActivity.getString(R.string.download_text_2);

        description.setText(message);
        ok.setText(mActivity.getString(R.string.baleh));
        cancel.setText(mActivity.getString(R.string.kheir));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Without a connection, only the message dialog is shown and the confirm dialog
                // stays open.
                if(getConnectivityStatus(mActivity) == TYPE_NOT_CONNECTED)
                {
                    showUpdateDialog(mActivity.getString(R.string.not_connection));
                }else
                {
                    File f = new File(G.DIR_PDF);
                    if(!f.exists())
                    f.mkdirs();

                    // The new record has item_type "0"; db_type stays null and DB_ID stays 0.
                    dbDownloadItem dlItem = new dbDownloadItem();
                    dlItem.item_type = "0";
                    dlItem.img = id;
                    dlItem.name = name;
                    dlItem.url = url;
                    dlItem.no = no;

                    if (DownloadService.mDownloadHandler == null) DownloadService.mDownloadHandler = new DownloadHandlerClass(mActivity);

                    DownloadService.mDownloadHandler.addToDownload(dlItem);

                    // If anything waits, the service is started with an empty url; otherwise the
                    // notification is cancelled through DownloadActivity.l when it is set.
                    if(DownloadService.mDownloadHandler.GetWaitingSize() > 0){
                        Intent in = new Intent(G.context, DownloadService.class);
                        in.putExtra("url", "");
                        G.context.startService(in);
                    }else
                    {
                        if(DownloadActivity.l != null)
                            DownloadActivity.l.CancelNotification(true);
                    }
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
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
    }




}
