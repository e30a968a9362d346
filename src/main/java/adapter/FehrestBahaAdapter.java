/*
 * Feeds a ListView from a Cursor, showing four string columns of each row in four TextViews that
 * share one asset font, and colours the first place where the search text appears in each column.
 * getView moves the cursor to the requested position before reading it, so the adapter and any
 * other reader of that cursor share one position. The reload overloads replace the search text,
 * the cursor, or both, and then call notifyDataSetChanged so the list redraws. Passing a null
 * cursor keeps the old one, and a cursor must be set before the list first asks for its count.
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
import android.widget.TextView;

import ir.taltadex.fehrestbaha.G;
import ir.taltadex.fehrestbaha.R;
import ir.taltadex.fehrestbaha.Utility;

public class FehrestBahaAdapter extends BaseAdapter {

    Context mContext;
    /**
     * Owned by the caller: this class moves its position and reads from it but never closes it,
     * not even when reload replaces it.
     */
    Cursor mCursor;

    /**
     * The search text that is highlighted in every column; reload() sets it back to empty.
     */
    String mFindedText = "";
    String BNazaninFont;
    Typeface bNazaninFace;



    public FehrestBahaAdapter(Context context, Cursor cursor) {
        mContext = context;
        mCursor = cursor;

        BNazaninFont = "BNazanin.ttf";
        // Loaded once per adapter from assets/font/ and applied to all four TextViews of every
        // row; createFromAsset throws if the asset is missing.
        bNazaninFace = Typeface.createFromAsset(mContext.getAssets(), "font/" + BNazaninFont);
    }

    @Override
    public int getCount() {
        // The count is read from the current cursor on each call, so a cursor swapped in by reload
        // shows its own size after the next redraw.
        return mCursor.getCount();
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
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;

        // Inflates only when the list has no recycled row; with a null parent, the item layout's
        // root layout params are not resolved against the list.
        if(row == null) {

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.item_fehrest_baha_2, null);
        }
        // This must come before any getString call, because the cursor is shared and holds
        // whichever position was last requested.
        mCursor.moveToPosition(position);

        // A new holder is built on every call instead of being kept in the row's tag, so the four
        // findViewById lookups run on each bind.
        ViewHolder holder = new ViewHolder(row);

        holder.unitCode.setTypeface(bNazaninFace);
        holder.title.setTypeface(bNazaninFace);
        holder.unitPrice.setTypeface(bNazaninFace);
        holder.no.setTypeface(bNazaninFace);


        // Column 0 is shown unchanged and matched against the normalized search text; only the
        // first occurrence is coloured. For example, if normalizing leaves "03" as it is, "12034"
        // gives startIndex 2 and stopIndex 4.
        Spannable noToSpan = new SpannableString(mCursor.getString(0));
        int startIndex = mCursor.getString(0).indexOf(Utility.normalizeString(mFindedText));
        int stopIndex = startIndex + mFindedText.length();
        if (startIndex > -1)
            noToSpan.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_color_search_fehrest_list_text)), startIndex, stopIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Spannable titleToSpan = new SpannableString(mCursor.getString(1));
        startIndex = mCursor.getString(1).indexOf(Utility.normalizeString(mFindedText));
        stopIndex = startIndex + mFindedText.length();
        if (startIndex > -1)
            titleToSpan.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_color_search_fehrest_list_text)), startIndex, stopIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The code column is trimmed before it is shown and before it is matched, so the indexes
        // refer to the trimmed text.
        Spannable unitCodeToSpan = new SpannableString(mCursor.getString(2).trim());
        startIndex = unitCodeToSpan.toString().indexOf(Utility.normalizeString(mFindedText));
        stopIndex = startIndex + mFindedText.length();
        if (startIndex > -1)
            unitCodeToSpan.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_color_search_fehrest_list_text)), startIndex, stopIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The price column is trimmed and passed with "," to G.insertDividerToNumber; the search
        // runs on the string that call returns, not on the raw column.
        Spannable unitPriceToSpan = new SpannableString(G.insertDividerToNumber(mCursor.getString(3).trim(), ","));
        startIndex = unitPriceToSpan.toString().indexOf(Utility.normalizeString(mFindedText));
        stopIndex = startIndex + mFindedText.length();
        if (startIndex > -1)
            unitPriceToSpan.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_color_search_fehrest_list_text)), startIndex, stopIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        holder.unitCode.setText(unitCodeToSpan);
        holder.title.setText(titleToSpan);
        holder.unitPrice.setText(unitPriceToSpan);
        holder.no.setText(noToSpan);

        return row;
    }

    public void reload() {
        mFindedText = "";
        notifyDataSetChanged();
    }

    public void reload(String findedText)
    {
        reload(findedText, 0);
    }

    public void reload(String findedText, int startSearchLine)
    {
        mFindedText = findedText;
        notifyDataSetChanged();
    }

    public void reload(Cursor cursor)
    {
        reload(cursor, "");
    }

    /**
     * A null cursor keeps the current one, so a caller can change only the highlight.
     */
    public void reload(Cursor cursor, String findedText) {

        if(cursor != null)
            mCursor = cursor;

        mFindedText = findedText;
        notifyDataSetChanged();
    }


    /**
     * Finds the four views of item_fehrest_baha_2; if an id is missing from that layout, the
     * setTypeface calls in getView throw NullPointerException.
     */
    public class ViewHolder {

        TextView title, unitPrice, unitCode, no;

        public ViewHolder(View row) {
            unitCode = (TextView) row.findViewById(R.id.unit_code_item_four);
            title = (TextView) row.findViewById(R.id.title_item_four);
            unitPrice = (TextView) row.findViewById(R.id.unit_price_item_four);
            no = (TextView) row.findViewById(R.id.no_item_four);
        }
    }


}
