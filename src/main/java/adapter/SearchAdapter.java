/*
 * Shows search hits from a Cursor in a ListView. Each row joins columns 1 and 2 with a newline and
 * gives the first match of the search word a background colour. When the search_content preference
 * is "true", the row also ends with column 6 as a smaller, centred, coloured address line. Text
 * size comes from the font_size preference, and the item layout comes from a Configuration flag.
 * reload(id, cursor, searchWord) must run before rows are drawn: until then getCount returns 0,
 * and the id given there decides how much of the address is kept.
 */
package adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.taltadex.fehrestbaha.Configuration;
import ir.taltadex.fehrestbaha.R;
import ir.taltadex.fehrestbaha.Utility;

import java.util.ArrayList;

/**
 * Adapter class for search results
 */
public class SearchAdapter extends BaseAdapter {

    private static int SPLIT_HIGHLIGHT_WORD_THRESHOLD = 20;

    Cursor mCursor;
    Context mContext;

    /**
     * Set by reload(id, cursor, searchWord); within this class, only the address trimming in
     * getView reads it.
     */
    int mID;
    ViewHolder holder;

    DatabaseHelper mDatabaseHelper;
    String mSearchWord;

    Spannable[] mWordSpannable;
    ArrayList<Spannable> mSearchItems;
    ArrayList<Integer> mPageNumbers, mRecordNumbers, mStartIndexesAll, mEndIndexesAll;

    Typeface typeface;

    SharedPreferences mPrefs;

    public SearchAdapter(Context context){
        mContext = context;
        mSearchItems = null;

        typeface = Typeface.createFromAsset(mContext.getAssets(), "font/BNazanin.ttf");

        mDatabaseHelper = new DatabaseHelper(context);
    }

    @Override
    public int getCount() {
        // Returns zero while no cursor is set, so getView cannot run before reload(id, cursor,
        // searchWord).
        return mCursor != null ? mCursor.getCount() : 0;
    }

    @Override
    public Object getItem(int position) {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        View row = convertView;

        if(row == null) {

            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The layout flag is read only when a new row is inflated, so recycled rows keep the
            // layout they were built with.
            if( Configuration.getInstance().getBoolean(mContext, Configuration.SharedPrefsTypes.MATERIAL_VERSION))
                row = inflater.inflate(R.layout.item_show_search, null);
            else
                row = inflater.inflate(R.layout.item_show_search_old, null);
        }

        holder = new ViewHolder(row);
        holder.itemTxt.setVisibility(View.VISIBLE);
        // Preferences are read again for each row, so changes to font size or search_content take
        // effect at the next redraw.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        holder.itemTxt.setTypeface(typeface);

        // The default size is one third of the way from font_size_min to font_size_max; for
        // example, a minimum of 12 and a maximum of 24 give 12/3 + 12 = 16.
        float defaultSize = ((mContext.getResources().getDimension(R.dimen.font_size_max)-mContext.getResources().getDimension(R.dimen.font_size_min))/3) + mContext.getResources().getDimension(R.dimen.font_size_min);
        // font_size is stored as a string, so a value that is not a number makes Float.parseFloat
        // throw NumberFormatException.
        holder.itemTxt.setTextSize(Float.parseFloat(mPrefs.getString("font_size", String.valueOf(defaultSize))));

        mCursor.moveToPosition(position);

        String str = mCursor.getString(1) + "\n" + mCursor.getString(2);
        SpannableStringBuilder sb = SpannableStringBuilder.valueOf(str);

        // Only the first occurrence in the joined text is highlighted, and that match may fall in
        // either column.
        int startIndex = str.indexOf(Utility.normalizeString(mSearchWord));
        int stopIndex = startIndex + mSearchWord.length();

        if (startIndex > -1)
            sb.setSpan(new BackgroundColorSpan(mContext.getResources().getColor(R.color.text_color_search_search)), startIndex, stopIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The preference is compared with the string "true" and is treated as "true" when it is
        // absent.
        if(mPrefs.getString("search_content", "true").equals("true")) {

            // Parts separated by "##" are shown separated by " / "; for example, "A##B##C" becomes
            // "A / B / C".
            String address = mCursor.getString(6).replace("##", " / ");

            // mID 25 keeps the whole address, while the ranges below drop parts of it. With "A / B
            // / C / D", 171 to 179 gives " B / C / D", 1313 to 1350 gives " B / C ", and 11430 to
            // 12032 gives " C ". Too few "/" parts makes the split indexing throw.
            if (mID != 25) {

                if (mID >= 171 && mID <= 179)
                    address = address.substring(address.indexOf("/") + 1);
                else if (mID >= 1313 && mID <= 1350)
                    address = address.split("/")[1] + "/" + address.split("/")[2];
                else if (mID >= 11430 && mID <= 12032)
                    address = address.split("/")[2];
            }

            // Two leading newlines set the address apart from the text above, and all three spans
            // cover the whole appended piece.
            Spannable wordSpannable = new SpannableString("\n\n" + address);
            wordSpannable.setSpan(new RelativeSizeSpan(0.65f), 0, wordSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            wordSpannable.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_color_adress_item_finded_search)), 0, wordSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            wordSpannable.setSpan(
                    new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
                    0, wordSpannable.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            sb.append(wordSpannable);
        }

        holder.itemTxt.setText(sb);

        return row;
    }

    public void reload() {
        notifyDataSetChanged();
    }

    public void reload(ArrayList<Spannable> searchItems) {
        mSearchItems = searchItems;
        notifyDataSetChanged();
    }

    /**
     * Sets the id, cursor and search word together. searchWord must not be null, because getView
     * normalizes it and reads its length.
     */
    public void reload(int id, Cursor cursor, String searchWord) {
        mID = id;
        mCursor = cursor;
        mSearchWord = searchWord;
        notifyDataSetChanged();
    }


    /**
     * getView builds a new holder for every row and overwrites the shared holder field each time.
     */
    public class ViewHolder{

        TextView itemTxt;

        /**
         * Finds item_search, which both item layouts must contain, or getView throws
         * NullPointerException.
         */
        public ViewHolder(View row) {
            itemTxt = (TextView)row.findViewById(R.id.item_search);
        }
    }
}
