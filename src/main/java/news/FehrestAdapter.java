/*
 * Feeds a ListView from a Cursor with one row per record, showing column 2 trimmed in the BNazanin
 * font and coloring the first match of the current search text. reload swaps in a new cursor and
 * search text and calls notifyDataSetChanged, so the list redraws and getView reads the new state.
 * getView moves the shared cursor to each requested position before reading it.
 */
package news;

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

import ir.taltadex.fehrestbaha.Configuration;
import ir.taltadex.fehrestbaha.R;

public class FehrestAdapter extends BaseAdapter {
	Context mContext;
	Cursor mCursor;
	String BNazaninFont;
	/**
	 * Starts empty, which makes endPos equal startPos, so any span set covers no characters.
	 */
	String mFindedText = "";
	Typeface bNazaninFace;

	public class ViewHolder {
		TextView listText;

		public ViewHolder(View v) {
			listText = (TextView) v.findViewById(R.id.fehrest_list_text);
		}
	}

	/**
	 * The typeface is loaded from assets once here and reused for every row.
	 */
	public FehrestAdapter(Context c, Cursor cursor) {
		mContext = c;
		mCursor = cursor;
		BNazaninFont = "BNazanin.ttf";
		bNazaninFace = Typeface.createFromAsset(mContext.getAssets(), "font/"
				+ BNazaninFont);

	}

	@Override
	public int getCount() {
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
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row is reused as is, so MATERIAL_VERSION is read only when a new row is
		// inflated.
		if (view == null) {
			LayoutInflater li = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (Configuration.getInstance().getBoolean(
					mContext,
					Configuration.SharedPrefsTypes.MATERIAL_VERSION)) {
				view = li.inflate(R.layout.item_list_news, null);
			} else {
				view = li.inflate(R.layout.item_list_news_old, null);
			}
		}
		mCursor.moveToPosition(position);
		ViewHolder holder = new ViewHolder(view);
		holder.listText.setTypeface(bNazaninFace);

		// Highlight the searched text inside the title
		Spannable wordtoSpan = new SpannableString(mCursor.getString(2).trim());
		// U+200F and U+200E (right-to-left and left-to-right marks) are replaced by spaces one
		// character for one, so an index found here matches the same position in the title. For
		// example, a match at index 4 with a 3-character mFindedText colors characters 4 to 6,
		// because the end is exclusive.
		final int startPos = mCursor.getString(2).replace('\u200f', ' ')
				.replace('\u200e', ' ')
				.indexOf(Utility.normalizeString(mFindedText));
		final int endPos = startPos + mFindedText.length();

		// indexOf returns -1 when nothing matches, and then no span is set.
		if (startPos > -1)
			wordtoSpan.setSpan(new ForegroundColorSpan(Color
					.parseColor("#0E6D4E")), startPos, endPos,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		holder.listText.setText(wordtoSpan);

		holder.listText.setSelected(true);

		return view;
	}

	public void reload(Cursor cursor) {
		reload(cursor, "");
	}

	/**
	 * A null cursor keeps the current one, so a caller can change only the search text.
	 */
	public void reload(Cursor cursor, String findedText) {
		if (cursor != null)
			mCursor = cursor;
		mFindedText = findedText;
		notifyDataSetChanged();
	}
}
