/*
 * Shows each row of a cursor as a list item with a highlighted search match and, for some rows, a
 * download control. For each position, getView moves the cursor, reads the id from column 0 and
 * the title from column 3. It then asks DatabaseHelper for the chapters of that category still at
 * downloadState 0. Taps on the text and on the download icon both go to one registered listener,
 * with a flag telling them apart and the row position. reload swaps the cursor and the search text
 * and redraws.
 */
package adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.taltadex.fehrestbaha.Configuration;
import ir.taltadex.fehrestbaha.R;
import ir.taltadex.fehrestbaha.Utility;

public class FehrestAdapter extends BaseAdapter {

    Context mContext ;
    Cursor mCursor;
    String BNazaninFont;
    Typeface bNazaninFace;
    /**
     * Search text to highlight; it stays empty until reload passes one.
     */
    String mFindedText="";
    OnDownloadPackageListener mOnDownloadPackageListener;
    /**
     * Created on the first getView call; constructing it reopens the shared database handle.
     */
    DatabaseHelper dbh;

    public FehrestAdapter(Context context,Cursor cursor)
    {
        mContext = context;
        mCursor = cursor;
        BNazaninFont = "BNazanin.ttf";
        bNazaninFace = Typeface.createFromAsset(mContext.getAssets(), "font/"+BNazaninFont) ;
    }


    @Override
    public int getCount() {
        return mCursor!=null? mCursor.getCount():0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        if ( row == null ) {

            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            if(Configuration.getInstance().getBoolean(mContext, Configuration.SharedPrefsTypes.MATERIAL_VERSION)) {
                row = inflater.inflate(R.layout.item_fehrest, null);
            }else{
                row = inflater.inflate(R.layout.item_fehrest_old, null);
            }
        }
        // All rows share one cursor, so it is moved to this position before any column is read.
        mCursor.moveToPosition(position);

        ViewHolder holder = new ViewHolder(row);

        // Column 0 is parsed as an int for the range checks, and the same value is passed as text
        // to getDownloadState.
        int id =Integer.parseInt(mCursor.getString(0));
        if (dbh == null)
            dbh = new DatabaseHelper(mContext);
        Cursor cursor =	dbh.getDownloadState(mCursor.getString(0));
        cursor.moveToFirst();

        // The download controls show only for ids 706 to 793 inclusive that still have at least
        // one chapter at downloadState 0. Every other row hides them with GONE, which also resets
        // recycled rows.
        if(id >= 706 && id <= 793 && cursor.getCount() > 0){
            holder.rightSpace.setVisibility(View.VISIBLE);
            holder.leftSpace.setVisibility(View.VISIBLE);
            holder.downloadPackage.setVisibility(View.VISIBLE);
        }else{
            holder.rightSpace.setVisibility(View.GONE);
            holder.leftSpace.setVisibility(View.GONE);
            holder.downloadPackage.setVisibility(View.GONE);
        }
        cursor.close();

        holder.listItem.setTypeface(bNazaninFace);

        String title;
        // Ids 18 and 19 get titles built from string resources instead of column 3.
        if(id == 18) {
            title = mContext.getString(R.string.fehrest_bahaye)+" "+mContext.getString(R.string.year_95);
        } else if(id == 19) {
            title = mContext.getString(R.string.fehrest_bahaye)+" "+mContext.getString(R.string.year_96);
        } else {
            title = mCursor.getString(3);
        }

        Spannable wordToSpan = new SpannableString(title);
        // The normalized search text is looked up in the shown title. The match is then colored
        // from that index for the length of the raw search text.
        int start = title.indexOf(Utility.normalizeString(mFindedText));
        int stop  = start + mFindedText.length();
        if(start > -1)
            wordToSpan.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_color_search_fehrest_list_text)),
                    start, stop, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.listItem.setText(wordToSpan);
        holder.listItem.setSelected(true);
        // true marks a tap on the text and false a tap on the icon; both listeners carry the row
        // position.
        DownloadPackageListener downloadPackageListenerForItemClick=new DownloadPackageListener(true,position);
        holder.listItem.setOnClickListener(downloadPackageListenerForItemClick);

        DownloadPackageListener downloadPackageListener = new DownloadPackageListener(false,position);
        holder.downloadPackage.setOnClickListener(downloadPackageListener);

        return row;
    }
    public void setOnDownloadPackageListener(OnDownloadPackageListener listener)
    {
        mOnDownloadPackageListener=listener;
    }
    public void reload( Cursor cursor)
    {
        reload(cursor,"");
    }
    /**
     * A null cursor keeps the current one, but the search text is still replaced and the list is
     * redrawn.
     */
    public void reload( Cursor cursor,String findIt)
    {
        if(cursor!=null)
            mCursor=cursor;
        mFindedText = findIt;
        notifyDataSetChanged();
    }
    public class DownloadPackageListener implements View.OnClickListener{
        public boolean mItemClick;
        public int mPosition;
        public DownloadPackageListener(boolean itemClick,int position){
            mItemClick=itemClick;
            mPosition=position;
        }

        @Override
        public void onClick(View v) {
            // mOnDownloadPackageListener has to be set through setOnDownloadPackageListener before
            // a tap reaches here.
            mOnDownloadPackageListener.onDownloadPackage(mItemClick,mPosition);
        }
    }

    public class ViewHolder {
        TextView listItem;
        LinearLayout rightSpace;
        LinearLayout leftSpace;
        ImageView downloadPackage;

        public ViewHolder(View row) {
            rightSpace = (LinearLayout) row.findViewById(R.id.right_download_for_package);
            leftSpace=(LinearLayout) row.findViewById(R.id.left_download_for_package);
            downloadPackage = (ImageView) row.findViewById(R.id.download_for_package);
            listItem = (TextView) row.findViewById(R.id.fehrest_list_text);
        }
    }

}
