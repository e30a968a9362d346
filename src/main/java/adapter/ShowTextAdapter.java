/*
 * Binds an array of page paragraphs to list rows, showing a paragraph that contains ".jpg" as an
 * image loaded from the app assets and every other paragraph as styled text. For text rows,
 * textFormating builds one SpannableStringBuilder per paragraph: it strips color tags, highlights
 * the current search term, turns integer footnote markers such as "(12)" into tappable spans,
 * colors tagged segments and applies a layout chosen by a leading "#xx" marker. The reload methods
 * change the search term or the content and redraw the list. Taps on footnote spans go through
 * FootClickableSpan to the listener stored by setOnDialogListener.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ir.taltadex.fehrestbaha.G;
import ir.taltadex.fehrestbaha.R;
import ir.taltadex.fehrestbaha.StringUtils;
import ir.taltadex.fehrestbaha.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ShowTextAdapter extends BaseAdapter{
	Context mContext;
	String[] mPageContent;
	/**
	 * Overwritten on every getView call, so it only ever refers to the most recently bound row.
	 */
	ViewHolder holder;
	int mNumberLine;
	Typeface typeface;
	ScrollView mScrollView;
	TextView mTextView;
	SharedPreferences mPrefs;
	OnDialogListener mOnDialogListener;
	SpannableStringBuilder mJomalatSpannableStrings;
	/**
	 * Current search term; an empty string turns search highlighting off.
	 */
	String mFindedText = "";
	public ShowTextAdapter(Context context, String[] pageContent) {
		this.mContext = context;
		this.mPageContent = pageContent;
		// Default face; getView replaces it for text rows with the font named in preferences.
		typeface = Typeface.createFromAsset(mContext.getAssets(), "font/BNazanin.ttf");
	}
	@Override
	public int getCount() {
		return mPageContent.length;
	}
	@Override
	public Object getItem(int position) {
		return mPageContent[position];
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View row, ViewGroup parent) {
		if( row==null){
			LayoutInflater layoutInflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row=layoutInflater.inflate(R.layout.item_show_text, null);
		}
		// The holder looks up the row's child views again on each bind, whether the row was
		// inflated here or recycled.
		holder = new ViewHolder(row);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Direction marks are replaced by spaces rather than removed, so character offsets stay
		// the same length for the span work in textFormating.
		String paragraphText = ((String) getItem(position)).replace('\u200F', ' ').replace('\u200E', ' ');
		// Any paragraph containing ".jpg" is taken as a file name under the imagetext asset
		// folder; the text view is hidden and the image and its companion view are shown.
		if (paragraphText.indexOf(".jpg") > -1) {
			holder.imageText.setVisibility(View.VISIBLE);
			holder.view.setVisibility(View.VISIBLE);
			holder.itemText.setVisibility(View.GONE);
			Drawable drawable;
			try {
				AssetManager assetManager = mContext.getAssets();
				InputStream open = assetManager.open("imagetext/" + paragraphText.trim());
				 drawable = Drawable.createFromStream(open, null);
				open.close();
				setImage(holder.imageText, (BitmapDrawable) drawable);
			} catch (IOException e) {
				// A missing or unreadable asset falls back to the app icon instead of leaving the
				// row empty.
				holder.imageText.setImageResource(R.drawable.icon);
			}
		} else {
			holder.itemText.setVisibility(View.VISIBLE);
			holder.view.setVisibility(View.GONE);
			holder.imageText.setVisibility(View.GONE);
			// The font file name comes from the "font_style" preference and defaults to
			// BNazanin.ttf, so a font change shows on the next bind.
			typeface = Typeface.createFromAsset(mContext.getAssets(), "font/"
					+ mPrefs.getString("font_style", "BNazanin.ttf"));
			holder.itemText.setTypeface(typeface);
			textFormating(paragraphText, holder, position, row);
		}
		return row;
	}

	/**
	 * Uses Integer.parseInt as the test: "12" and "-3" give true, while "", "1.5" or a value past
	 * the int range such as "99999999999" give false.
	 */
	public static boolean isInteger(String str) {
		boolean isInteger = false;
		try {
			Integer.parseInt(str);
			isInteger = true;
		} catch (NumberFormatException e) {
			// str is not numeric
		}
		return isInteger;
	}

	public void textFormating(String jomalat, ViewHolder holder, final int position, View row) {
		// Default text size is one third of the way from the minimum to the maximum dimension;
		// with min 12 and max 30 it is 12 + (30 - 12) / 3 = 18. It is used only when the
		// "font_size" preference is not set.
		final float deafultSize = mContext.getResources().getDimension(R.dimen.font_size_min) + ((mContext.getResources().getDimension(R.dimen.font_size_max) - mContext.getResources().getDimension(R.dimen.font_size_min)) / 3);

		String strt = "<color>";
		String ending = "</color>";
		String jomalatWithoutColor = jomalat;
		jomalatWithoutColor = jomalatWithoutColor.replace(strt, "");
		jomalatWithoutColor = jomalatWithoutColor.replace(ending, "");

		mJomalatSpannableStrings = new SpannableStringBuilder(jomalatWithoutColor);

		// Each match is searched for again from the end of the previous one; the loop stops when
		// findString returns a pair whose end is not past its start.
		if (mFindedText.length() > 0) {
			
			int startIndex = 0;
			while (true){
				Pair<Integer, Integer> foundPosition = StringUtils.findString(Utility.normalizeString(jomalatWithoutColor), Utility.normalizeString(mFindedText), startIndex);
				if(foundPosition.second > foundPosition.first){
					mJomalatSpannableStrings.setSpan(new BackgroundColorSpan(mContext.getResources().getColor(R.color.text_color_search_show_text)), foundPosition.first, foundPosition.second, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					startIndex = foundPosition.second;
				}else{
					break;
				}
			}
		}

		// make Clickable Foot Link
		MovementMethod m = holder.itemText.getMovementMethod();
		// ClickableSpans only react to taps when the TextView has a LinkMovementMethod, so one is
		// installed if another method or none is set.
		if ((m == null) || !(m instanceof LinkMovementMethod)) {
			holder.itemText.setMovementMethod(LinkMovementMethod.getInstance());
		}
		int i = -1;
		ArrayList<Integer> startIndexesArrayList = new ArrayList<Integer>();
		ArrayList<Integer> stopIndexesArrayList = new ArrayList<Integer>();

		// Collects every "(...)" whose inside parses as an integer. For "see (12) and (ab)",
		// "(12)" gives start 4 and stop 8 (exclusive), while "(ab)" is skipped; scanning resumes
		// after each closing parenthesis.
		while (i < jomalatWithoutColor.length()) {
			int startIndex = jomalatWithoutColor.indexOf("(", i + 1);
			if (startIndex == -1)
				break;
			i = startIndex;

			int stopIndex = jomalatWithoutColor.indexOf(")", i);
			if (stopIndex == -1)
				break;

			String paragNumber = jomalatWithoutColor.substring(i + 1, stopIndex);
			if (isInteger(paragNumber)) {
				startIndexesArrayList.add(i);
				stopIndexesArrayList.add(stopIndex + 1);
			}

			i = stopIndex;
		}

		// Each footnote marker is enlarged 1.5 times, recolored and made clickable; the clickable
		// span keeps the marker text including its parentheses.
		for (int y = 0; y < startIndexesArrayList.size(); y++) {
			if (startIndexesArrayList.get(y) >= 0) {
				FootClickableSpan clickableSpan = new FootClickableSpan(jomalatWithoutColor.substring(startIndexesArrayList.get(y), stopIndexesArrayList.get(y)));

				mJomalatSpannableStrings.setSpan(new RelativeSizeSpan(1.5f), startIndexesArrayList.get(y), stopIndexesArrayList.get(y), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				mJomalatSpannableStrings.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_color_namade_pavaraghi)), startIndexesArrayList.get(y), stopIndexesArrayList.get(y), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				mJomalatSpannableStrings.setSpan(clickableSpan, startIndexesArrayList.get(y), stopIndexesArrayList.get(y), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				
			}
		}

		boolean isTwoColour = false;
		int startReplace = 0;
		int endReplace = 0;
		// Splitting on any tag yields the alternating plain and colored segments. Offsets are
		// summed over segment lengths, so they match the tag-free text only when <color> and
		// </color> are the only tags present.
		String[] wordReplace = jomalat.split("<[^>]+>");
		// When the paragraph starts or ends with a color tag, the even-index segments are colored
		// too. For "<color>red</color> plain" the split is ["", "red", " plain"], so 0..0, 0..3
		// and 3..9 all get the color.
		if (jomalat.startsWith("<color>") || jomalat.endsWith("</color>")) {
			isTwoColour = true;
		}
		for (int j = 0; j < wordReplace.length; j++) {
			String subWordReplace = wordReplace[j];
			if (j % 2 == 0 && isTwoColour) {
				endReplace = startReplace + subWordReplace.length();
				mJomalatSpannableStrings.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_color_between_text)), startReplace, endReplace, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				startReplace = endReplace;
			} else if (j % 2 == 1) {
				endReplace = startReplace + subWordReplace.length();
				mJomalatSpannableStrings.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_color_between_text)), startReplace, endReplace, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				startReplace = endReplace;
			} else {
				startReplace += subWordReplace.length();
			}
		}

		// A paragraph containing any of these seven markers is centered, and the first marker
		// found in the order checked below decides the color and extra spans; the shown text
		// begins just after the three-character marker.
		if (jomalatWithoutColor.indexOf("#bc") > -1 || jomalatWithoutColor.indexOf("#cc") > -1 || jomalatWithoutColor.indexOf("#nc") > -1 || jomalatWithoutColor.indexOf("#em") > -1 || jomalatWithoutColor.indexOf("#te") > -1 || jomalatWithoutColor.indexOf("#sa") > -1 || jomalatWithoutColor.indexOf("#pa") > -1) {
			holder.itemText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			if (jomalatWithoutColor.indexOf("#bc") > -1) {
				holder.itemText.setTextSize(Float.parseFloat(mPrefs.getString("font_size", String.valueOf(deafultSize))));
				// The size span starts at offset 1, so the first character keeps the base size.
				mJomalatSpannableStrings.setSpan(new RelativeSizeSpan(1.5f), 1, jomalatWithoutColor.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.itemText.setTextColor(mContext.getResources().getColor(R.color.text_color_bc_tag));
				holder.itemText.setText(mJomalatSpannableStrings.subSequence(jomalatWithoutColor.indexOf("#bc") + 3, mJomalatSpannableStrings.length()));
			} else if (jomalatWithoutColor.indexOf("#cc") > -1) {
				holder.itemText.setTextSize(Float.parseFloat(mPrefs.getString("font_size", String.valueOf(deafultSize))));
				holder.itemText.setTextColor(mContext.getResources().getColor(R.color.text_color_cc_tag));
				holder.itemText.setText(mJomalatSpannableStrings.subSequence(jomalatWithoutColor.indexOf("#cc") + 3, mJomalatSpannableStrings.length()));
			} else if (jomalatWithoutColor.indexOf("#nc") > -1) {
				holder.itemText.setTextSize(Float.parseFloat(mPrefs.getString("font_size", String.valueOf(deafultSize))));
				holder.itemText.setTextColor(mContext.getResources().getColor(R.color.text_color_nc_tag));
				holder.itemText.setText(mJomalatSpannableStrings.subSequence(jomalatWithoutColor.indexOf("#nc") + 3, mJomalatSpannableStrings.length()));
			} else if (jomalatWithoutColor.indexOf("#em") > -1) {
				FootClickableSpan clickableSpan = new FootClickableSpan(jomalatWithoutColor.substring(3, jomalatWithoutColor.length()));
				mJomalatSpannableStrings.setSpan(clickableSpan, jomalatWithoutColor.indexOf("#em") + 3, jomalatWithoutColor.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.itemText.setTextSize(Float.parseFloat(mPrefs.getString("font_size", String.valueOf(deafultSize))));
				holder.itemText.setTextColor(mContext.getResources().getColor(R.color.text_color_em_tag));
				holder.itemText.setText(mJomalatSpannableStrings.subSequence(jomalatWithoutColor.indexOf("#em") + 3, mJomalatSpannableStrings.length()));
			} else if (jomalatWithoutColor.indexOf("#te") > -1) {
				FootClickableSpan clickableSpan = new FootClickableSpan(jomalatWithoutColor.substring(3, jomalatWithoutColor.length()));
				mJomalatSpannableStrings.setSpan(clickableSpan, jomalatWithoutColor.indexOf("#te") + 3, jomalatWithoutColor.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.itemText.setTextSize(Float.parseFloat(mPrefs.getString("font_size", String.valueOf(deafultSize))));
				holder.itemText.setTextColor(mContext.getResources().getColor(R.color.text_color_te_tag));
				holder.itemText.setText(mJomalatSpannableStrings.subSequence(jomalatWithoutColor.indexOf("#te") + 3, mJomalatSpannableStrings.length()));
			} else if (jomalatWithoutColor.indexOf("#sa") > -1) {
				holder.itemText.setTextSize(Float.parseFloat(mPrefs.getString("font_size", String.valueOf(deafultSize))));
				holder.itemText.setMovementMethod(LinkMovementMethod.getInstance());
				holder.itemText.setTextColor(mContext.getResources().getColor(R.color.text_color_sa_tag));
				// Html.fromHtml turns the text after the marker into a new Spanned from its plain
				// string, so markup in that text becomes rendered links and formatting.
				holder.itemText.setText(Html.fromHtml(mJomalatSpannableStrings.subSequence(jomalatWithoutColor.indexOf("#sa") + 3, mJomalatSpannableStrings.length()).toString()));
			} else if (jomalatWithoutColor.indexOf("#pa") > -1) {
				FootClickableSpan clickableSpan = new FootClickableSpan(jomalatWithoutColor.substring(3, jomalatWithoutColor.length()));
				mJomalatSpannableStrings.setSpan(clickableSpan, jomalatWithoutColor.indexOf("#pa") + 3, jomalatWithoutColor.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.itemText.setTextSize(Float.parseFloat(mPrefs.getString("font_size", String.valueOf(deafultSize))));
				holder.itemText.setTextColor(mContext.getResources().getColor(R.color.text_color_pa_tag));
				holder.itemText.setText(mJomalatSpannableStrings.subSequence(jomalatWithoutColor.indexOf("#pa") + 3, mJomalatSpannableStrings.length()));
			}
		} else {
			// Unmarked paragraphs are centered if they contain at least one footnote marker and
			// are right-aligned otherwise.
			if (startIndexesArrayList.size() > 0) {
				holder.itemText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			} else {
				holder.itemText.setGravity(Gravity.RIGHT);
			}
			holder.itemText.setTextSize(Float.parseFloat(mPrefs.getString("font_size", String.valueOf(deafultSize))));
			holder.itemText.setTextColor(mContext.getResources().getColor(R.color.text_color_item_text));
			holder.itemText.setText(mJomalatSpannableStrings);
		}
	}
	
	/**
	 * Clears the search term so the next bind shows no highlights.
	 */
	public void reload() {
		mFindedText = "";
		notifyDataSetChanged();
	}

	public void reload(String findedText) {
		reload(findedText, 0);
	}
	
	/**
	 * Swaps in new content while keeping any current search term.
	 */
	public void reload(String[] pageContent) {
		mPageContent = pageContent;
		notifyDataSetChanged();
	}

	/**
	 * Stores the term that textFormating highlights and redraws all visible rows.
	 */
	public void reload(String findedText, int startSearchLine) {
		mFindedText = findedText;
		notifyDataSetChanged();
	}
	/**
	 * Holds the row's text view, image view and the view shown together with the image.
	 */
	public class ViewHolder{
		TextView itemText;	
		ImageView imageText;
		View view;
		public ViewHolder(View row) {
			itemText = (TextView)row.findViewById(R.id.item_text);
			imageText = (ImageView)row.findViewById(R.id.image_text);
			view = row.findViewById(R.id.empty_image_text);
		}
		
	}
	/**
	 * Span whose stored text is the marked passage, for example "(12)", decides what a tap does.
	 */
	public class FootClickableSpan extends ClickableSpan {
		public String mParagNumber;

		public FootClickableSpan(String paragNumber) {
			mParagNumber = paragNumber;
		}

		@Override
		public void onClick(View widget) {
			// Three fixed number strings open the phone dialer with that number; NEW_TASK is added
			// because the context may not be an activity.
			if (mParagNumber.indexOf("02100000001") > -1) {
				Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:02100000001"));
				dial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(dial);
			} else if (mParagNumber.indexOf("02100000002") > -1) {
				Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:02100000002"));
				dial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(dial);
			} else if (mParagNumber.indexOf("02100000003") > -1) {
				Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:02100000003"));
				dial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(dial);
			} else {
				// Other taps pass the text to the listener with parentheses turned into square
				// brackets, so "(12)" becomes "[12]"; setOnDialogListener must have been called
				// before such a tap.
				mOnDialogListener.onDialogShow(mParagNumber.replace("(", "[").replace(")", "]"));
			}
		}

	}
	public void setOnDialogListener(OnDialogListener onDialogListener) {
		// save callback listener
		mOnDialogListener = onDialogListener;
	}

	
	/**
	 * Sizes the image box from the int in G.mWidth: three quarters of it for the long side and
	 * 0.66 of that for the short side. With 800, the long side is 600 and the short side 396, so a
	 * taller-than-wide image gets 396 by 600 and any other image 600 by 396.
	 */
	public void setImage(ImageView img, BitmapDrawable drawable) {
		int img_height = drawable.getBitmap().getHeight();
		int img_width = drawable.getBitmap().getWidth();
		int width = G.mWidth;
		LinearLayout.LayoutParams p;
		if (img_height > img_width) {
			p = new LinearLayout.LayoutParams((int) ((width - (width / 4)) * (0.66)), (width - (width / 4)));
		} else {
			p = new LinearLayout.LayoutParams((width - (width / 4)), (int) ((width - (width / 4)) * (0.66)));
		}
		img.setLayoutParams(p);
		img.setImageDrawable(drawable);
	}
}
