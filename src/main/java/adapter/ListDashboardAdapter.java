/*
 * Lists column 1 of a Cursor in a ListView, one TextView per row, showing underscores as spaces
 * and colouring the first match of the search text black. getView moves the shared cursor to each
 * position before it reads, and reload replaces the cursor, unless it is null, and the search
 * text, then redraws the list.
 */
package adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.taltadex.fehrestbaha.R;
import ir.taltadex.fehrestbaha.Utility;

public class ListDashboardAdapter extends BaseAdapter {

    Context mContext;
    Cursor mCursor;

    String mFindedText = "";
    String BNazaninFont;
    Typeface bNazaninFace;

    public ListDashboardAdapter(Context context, Cursor cursor) {
        mContext = context;
        mCursor = cursor;

        BNazaninFont = "BNazanin.ttf";
        bNazaninFace = Typeface.createFromAsset(mContext.getAssets(), "font/" + BNazaninFont);

    }

    @Override
    public int getCount() {
        // Reports one row fewer than the cursor holds, so the cursor's last row is never shown;
        // for example, a 10-row cursor gives 9 rows, at positions 0 to 8.
        return mCursor.getCount() - 1;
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

        if (row == null) {

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.item_list_dashboard, null);

        }
        // The cursor must be positioned before getString is called, because all rows share its
        // position.
        mCursor.moveToPosition(position);


        // A new holder is built on every call, so findViewById runs on each bind.
        ViewHolder holder = new ViewHolder(row);

        holder.listText.setTypeface(bNazaninFace);
        // The displayed text has underscores turned into spaces and is trimmed. It is searched with
        // the U+200F and U+200E direction marks replaced with spaces.
        Spannable wordToSpan = new SpannableString(mCursor.getString(1).replace("_", " ").trim());
        // Each direction mark is replaced by exactly one space, so the string length stays the
        // same and the index found also fits the displayed span. For example, a right-to-left mark
        // followed by "ab", searched for "ab", matches at 1 and colours indexes 1 to 3.
        int startIndex = wordToSpan.toString().replace('\u200f', ' ').replace('\u200e', ' ').indexOf(Utility.normalizeString(mFindedText));
        int stopIndex = startIndex + mFindedText.length();
        if (startIndex > -1)
            wordToSpan.setSpan(new ForegroundColorSpan(Color.BLACK), startIndex, stopIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.listText.setText(wordToSpan);
        // Selecting the view lets a TextView with marquee ellipsizing scroll.
        holder.listText.setSelected(true);

        return row;
    }

    public void reload(Cursor cursor) {
        reload(cursor, "");
    }

    /**
     * A null cursor keeps the current one, so a caller can change only the highlight.
     */
    public void reload(Cursor cursor, String findedText) {

        if (cursor != null)
            mCursor = cursor;

        mFindedText = findedText;
        notifyDataSetChanged();
    }


    public class ViewHolder {

        TextView listText;

        public ViewHolder(View row) {
            listText = (TextView) row.findViewById(R.id.text_item_list_dashboard);

        }

    }

}
