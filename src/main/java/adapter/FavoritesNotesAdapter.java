/*
 * Backs a list view with a list of styled text items, each shown in one TextView using the
 * BNazanin.ttf typeface from assets and the user's chosen font size. The list starts empty and is
 * replaced wholesale by reload, which also tells the view to redraw.
 */
package adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.taltadex.fehrestbaha.Configuration;
import ir.taltadex.fehrestbaha.R;

import java.util.ArrayList;

public class FavoritesNotesAdapter extends BaseAdapter {

	Context mContext ;
	ArrayList<Spannable> mSearchItems;
	Typeface typeface;
	Spannable mWordSpannable [];
	SharedPreferences mPrefs;
	boolean mNoting;
	/**
	 * Holds only the holder of the row drawn last; getView builds a new one on every call.
	 */
	ViewHolder holder;

	public FavoritesNotesAdapter(Context context , boolean isNoting )
	{
		mContext = context;
		mNoting=isNoting;
		mSearchItems=null;
        typeface = Typeface.createFromAsset(mContext.getAssets(), "font/BNazanin.ttf");

	}


	@Override
	public int getCount() {
		// Stays zero until reload supplies a list, so the view asks for no rows before then.
		return mSearchItems==null? 0 : mSearchItems.size();
	}

	@Override
	public Object getItem(int position) {

		return mSearchItems.get(position);

	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View row, ViewGroup viewGroup) {

		if ( row == null ) {

			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);
			if(Configuration.getInstance().getBoolean(mContext, Configuration.SharedPrefsTypes.MATERIAL_VERSION)) {
				row = inflater.inflate(R.layout.item_show_others, null);
			}else{
				row = inflater.inflate(R.layout.item_show_others_old, null);
			}
		}

		holder = new ViewHolder(row);
		holder.itemTxt.setVisibility(View.VISIBLE);
		mPrefs=PreferenceManager.getDefaultSharedPreferences(mContext);
        holder.itemTxt.setTypeface(typeface);

		// The default size is one third of the way from the minimum dimension to the maximum; for
		// example, min 12 and max 30 give (30-12)/3 + 12 = 18. It is used only when no font_size
		// preference is stored, and that preference is kept as a string.
		float defaultSize = (mContext.getResources().getDimension(R.dimen.font_size_max)-mContext.getResources().getDimension
				(R.dimen.font_size_min))/3+mContext.getResources().getDimension(R.dimen.font_size_min);
		holder.itemTxt.setTextSize(Float.parseFloat(mPrefs.getString("font_size", String.valueOf(defaultSize))));
        // mNoting is fixed for each adapter, so recycled rows keep the same text color.
        if(mNoting)
		holder.itemTxt.setTextColor(Color.BLACK);


		holder.itemTxt.setText(mSearchItems.get(position));

        return row;

	}
	public void reload()
	{
		// Passing null empties the list, and getCount drops to zero.
		reload(null);
	}
	public void reload( ArrayList<Spannable> searchItems)
	{
		mSearchItems=searchItems;
		notifyDataSetChanged();
	}

	public class ViewHolder {
		TextView itemTxt;

		public ViewHolder(View row) {
			itemTxt = (TextView) row.findViewById(R.id.item_others);
		}
	}

}
