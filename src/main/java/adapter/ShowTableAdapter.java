/*
 * Supplies list rows for one page of table content, where each entry is either an image file name
 * or a record of row number, title, unit code and unit price joined by "###". getView reuses or
 * inflates a row, wraps it in a ViewHolder, and either loads the image from assets through
 * setImage or passes the record to textFormating. textFormating builds a spannable for each cell,
 * colors any match of the search text, and restyles tagged rows. The reload overloads swap the
 * page array and/or the search text and redraw. Note spans call back through the listener given to
 * setOnDialogListener, which must be set before such a span is tapped.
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
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.taltadex.fehrestbaha.G;
import ir.taltadex.fehrestbaha.R;
import ir.taltadex.fehrestbaha.Utility;

import java.io.IOException;
import java.io.InputStream;

public class ShowTableAdapter extends BaseAdapter {

    Context mContext;
    /**
     * Starts as the font loaded in the constructor; each text row replaces it with the font named
     * in preferences.
     */
    Typeface typeface;
    /**
     * Assigned in getView on every bind, so textFormating depends on getView having run first.
     */
    SharedPreferences mPrefs;
    /**
     * Search text colored inside each cell; it starts empty and only the reload overloads change
     * it.
     */
    String mFindedText = "";
    OnDialogListener mOnDialogListener;
    /**
     * True when the constructor received non-null search text; it then lets the title cell wrap
     * over several lines.
     */
    boolean mOneRecording = false;
    /**
     * Backing array for the list; getCount returns its length, so it must not be null when the
     * list asks for rows.
     */
    String mPageContent[];
    String[] mPageContentCurrent;

    /**
     * The search text passed here only switches mOneRecording; highlighting stays off until a
     * reload call sets mFindedText.
     */
    public ShowTableAdapter(Context context, String[] pageContents, String findedText) {
        mContext = context;
        mPageContent = pageContents;
        typeface = Typeface.createFromAsset(mContext.getAssets(), "font/BNazanin.ttf");
        if (findedText != null) {
            mOneRecording = true;
        }
    }

    @Override
    public int getCount() {
        return mPageContent.length;
    }

    @Override
    public Object getItem(int index) {
        return mPageContent[index];
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused as is, so every branch below must reset whatever an
        // earlier row may have set on it.
        View v = convertView;

        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.item_fehrest_baha_4, null);
        }
        // A new holder is built on each bind and kept in the shared field, so that field only ever
        // refers to the last bound row.
        holder = new ViewHolder(v);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        String item = (String) getItem(position);

        // Any entry containing ".jpg" anywhere is taken as an image name; the text cells are
        // blanked so a recycled view shows no leftover text.
        if (item.indexOf(".jpg") > -1) {
            holder.imageText.setVisibility(View.VISIBLE);
            holder.view.setVisibility(View.VISIBLE);
            holder.itemText.setText("");
            holder.unitCode.setText("");
            holder.unitPrice.setText("");
            holder.no.setText("");
            try {
                AssetManager assetManager = mContext.getAssets();
                // The trimmed entry is opened under imagetext/ in the assets, so " a.jpg " opens
                // imagetext/a.jpg.
                InputStream open = assetManager.open("imagetext/" + item.trim());
                Drawable dr = Drawable.createFromStream(open, null);
                open.close();
                setImage(holder.imageText, (BitmapDrawable) dr);
            } catch (IOException e) {
                // If the asset cannot be opened, the app icon is shown in place of the image.
                holder.imageText.setImageResource(R.drawable.icon);
            }

        } else {
            // Text rows hide both the image and its companion view, which image rows had made
            // visible.
            holder.imageText.setVisibility(View.GONE);
            holder.view.setVisibility(View.GONE);
            // The font file name comes from the "font_style" preference, defaulting to
            // BNazanin.ttf, and is loaded from the font/ asset folder.
            String fontName = mPrefs.getString("font_style", "BNazanin.ttf");
            typeface = Typeface.createFromAsset(mContext.getAssets(), "font/" + fontName);
            holder.itemText.setTypeface(typeface);
            holder.unitCode.setTypeface(typeface);
            holder.unitPrice.setTypeface(typeface);
            holder.no.setTypeface(typeface);

            // Rows are striped by position: 0, 2 and 4 get the gray background, and 1, 3 and 5 get
            // white.
            if (position % 2 == 0) {
                holder.itemText.setBackgroundResource(R.color.gray);
                holder.unitCode.setBackgroundResource(R.color.gray);
                holder.unitPrice.setBackgroundResource(R.color.gray);
                holder.no.setBackgroundResource(R.color.gray);
            } else {
                holder.itemText.setBackgroundResource(com.srx.widget.R.color.white);
                holder.unitCode.setBackgroundResource(com.srx.widget.R.color.white);
                holder.unitPrice.setBackgroundResource(com.srx.widget.R.color.white);
                holder.no.setBackgroundResource(com.srx.widget.R.color.white);
            }
            textFormating(item, holder, position, v);
        }
        return v;
    }

    /**
     * Holder of the row bound most recently; getView overwrites it on every call.
     */
    ViewHolder holder;

    /**
     * Looks up the four text cells, the image, and the view shown next to the image, all from one
     * row layout.
     */
    public class ViewHolder {
        TextView no;
        TextView unitCode;
        TextView unitPrice;
        TextView itemText;
        ImageView imageText;
        View view;

        public ViewHolder(View v) {
            unitCode = (TextView) v.findViewById(R.id.unit_code_item_four);
            unitPrice = (TextView) v.findViewById(R.id.unit_price_item_four);
            no = (TextView) v.findViewById(R.id.no_item_four);
            itemText = (TextView) v.findViewById(R.id.title_item_four);
            imageText = (ImageView) v.findViewById(R.id.image_text);
            view = v.findViewById(R.id.empty_image_text);
        }
    }

    /**
     * These builders are rebuilt on each textFormating call and hold only the current row's cells.
     */
    SpannableStringBuilder mNoSpannableStringBuilder;
    SpannableStringBuilder mTitleSpannableStringBuilder;
    SpannableStringBuilder mUnitCodeSpannableStringBuilder;
    SpannableStringBuilder mUnitPriceSpannableStringBuilder;

    /**
     * The record is split on "###", with part 0 the number, part 1 the title, part 2 the unit code
     * and part 3 the price. A record with fewer than four parts throws
     * ArrayIndexOutOfBoundsException at the part it lacks.
     */
    public void textFormating(String item, ViewHolder holder, int position, View v) {
        // The fallback text size lies one third of the way from the minimum to the maximum
        // dimension; with 12 and 24 it gives 12 + 12 / 3 = 16. It is used only when the
        // "font_size" preference is absent, and that preference string is parsed as a float.
        float defaultFontSize = (mContext.getResources().getDimension(R.dimen.font_size_max) - mContext.getResources().getDimension(R.dimen.font_size_min)) / 3 + mContext.getResources().getDimension(R.dimen.font_size_min);

        mNoSpannableStringBuilder = new SpannableStringBuilder(item.split("###")[0]);
        // The match start is searched for in the number cell using the normalized search text,
        // while the end adds the raw search text's length. For a cell "abc" and search "b", the
        // span covers 1 to 2.
        int findedStartIndex = item.split("###")[0].indexOf(Utility.normalizeString(mFindedText));
        int findedEndIndex = findedStartIndex + mFindedText.length();
        if (findedStartIndex > -1) {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_color_search_fehrest_list_text));
            mNoSpannableStringBuilder.setSpan(foregroundColorSpan, findedStartIndex, findedEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mTitleSpannableStringBuilder = new SpannableStringBuilder(item.split("###")[1]);
        findedStartIndex = item.split("###")[1].indexOf(Utility.normalizeString(mFindedText));
        findedEndIndex = findedStartIndex + mFindedText.length();
        if (findedStartIndex > -1) {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_color_search_fehrest_list_text));
            mTitleSpannableStringBuilder.setSpan(foregroundColorSpan, findedStartIndex, findedEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mUnitCodeSpannableStringBuilder = new SpannableStringBuilder(item.split("###")[2].trim());
        // The search runs on the trimmed unit code so that the span indices match the trimmed text
        // the builder holds.
        findedStartIndex = item.split("###")[2].trim().indexOf(Utility.normalizeString(mFindedText));
        findedEndIndex = findedStartIndex + mFindedText.length();
        if (findedStartIndex > -1) {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_color_search_fehrest_list_text));
            mUnitCodeSpannableStringBuilder.setSpan(foregroundColorSpan, findedStartIndex, findedEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mUnitPriceSpannableStringBuilder = new SpannableStringBuilder(G.insertDividerToNumber(item.split("###")[3], ","));
        // The price is searched after the divider has been inserted, so a match's indices point
        // into the text actually shown.
        findedStartIndex = mUnitPriceSpannableStringBuilder.toString().indexOf(Utility.normalizeString(mFindedText));
        findedEndIndex = findedStartIndex + mFindedText.length();
        if (findedStartIndex > -1) {
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_color_search_fehrest_list_text));
            mUnitPriceSpannableStringBuilder.setSpan(foregroundColorSpan, findedStartIndex, findedEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Tagged rows are shown as centered, colored text in the title cell only
        if (item.indexOf("#bc") > -1 || item.indexOf("#cc") > -1 || item.indexOf("#nc") > -1 || item.indexOf("#em") > -1 || item.indexOf("#te") > -1 || item.indexOf("#sa") > -1 || item.indexOf("#pa") > -1) {
            // Tags are checked in this order, so a row holding several tags is styled by the first
            // match: #bc, #cc, #nc, #em, #te, #sa, #pa. For tagged rows only the title cell is
            // filled, so the positions below are taken from the title.
            item = item.split("###")[1];
            // Tagged rows center their text and blank the other three cells, since only the title
            // is shown.
            holder.itemText.setGravity(Gravity.CENTER);
            holder.unitCode.setText("");
            holder.unitPrice.setText("");
            holder.no.setText("");
            if (item.indexOf("#bc") > -1) {
                holder.itemText.setTextSize(Float.parseFloat(mPrefs.getString("font_size", String.valueOf(defaultFontSize))));
                // The title's builder and the new item are both part 1 of the record, so indices
                // into item are valid on the builder; from index 1 to the end the text is drawn
                // 1.5 times larger.
                mTitleSpannableStringBuilder.setSpan(new RelativeSizeSpan(1.5f), 1, item.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.itemText.setTextColor(mContext.getResources().getColor(R.color.text_color_bc_tag));
                // subSequence keeps the spans inside its range, so the shown text begins just
                // after "#bc" and keeps the highlight and size spans.
                holder.itemText.setText(mTitleSpannableStringBuilder.subSequence(item.indexOf("#bc") + "#bc".length(), mTitleSpannableStringBuilder.length()));
            } else if (item.indexOf("#cc") > -1) {
                holder.itemText.setTextSize(Float.parseFloat(mPrefs.getString("font_size", String.valueOf(defaultFontSize))));
                holder.itemText.setTextColor(mContext.getResources().getColor(R.color.text_color_cc_tag));
                holder.itemText.setText(mTitleSpannableStringBuilder.subSequence(item.indexOf("#cc") + "#cc".length(), mTitleSpannableStringBuilder.length()));
            } else if (item.indexOf("#nc") > -1) {
                holder.itemText.setTextSize(Float.parseFloat(mPrefs.getString("font_size", String.valueOf(defaultFontSize))));
                holder.itemText.setTextColor(mContext.getResources().getColor(R.color.text_color_nc_tag));
                holder.itemText.setText(mTitleSpannableStringBuilder.subSequence(item.indexOf("#nc") + "#nc".length(), mTitleSpannableStringBuilder.length()));
            } else if (item.indexOf("#em") > -1) {
                // Drops the first three characters of the title, the length of a tag. For example,
                // "#em(12)" gives "(12)" as the note key.
                FootClickableSpan noteSpannabl = new FootClickableSpan(item.substring(3, item.length()));
                // The note span covers the text after the tag, so tapping that text calls
                // FootClickableSpan.onClick with the key built above.
                mTitleSpannableStringBuilder.setSpan(noteSpannabl, item.indexOf("#em") + "#em".length(), item.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.itemText.setTextSize(Float.parseFloat(mPrefs.getString("font_size", String.valueOf(defaultFontSize))));
                holder.itemText.setTextColor(mContext.getResources().getColor(R.color.text_color_em_tag));
                holder.itemText.setText(mTitleSpannableStringBuilder.subSequence(item.indexOf("#em") + "#em".length(), mTitleSpannableStringBuilder.length()));
            } else if (item.indexOf("#te") > -1) {
                FootClickableSpan noteSpannabl = new FootClickableSpan(item.substring(3, item.length()));
                mTitleSpannableStringBuilder.setSpan(noteSpannabl, item.indexOf("#te") + "#te".length(), item.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.itemText.setTextSize(Float.parseFloat(mPrefs.getString("font_size", String.valueOf(defaultFontSize))));
                holder.itemText.setTextColor(mContext.getResources().getColor(R.color.text_color_te_tag));
                holder.itemText.setText(mTitleSpannableStringBuilder.subSequence(item.indexOf("#te") + "#te".length(), mTitleSpannableStringBuilder.length()));
            } else if (item.indexOf("#sa") > -1) {
                holder.itemText.setTextSize(Float.parseFloat(mPrefs.getString("font_size", String.valueOf(defaultFontSize))));
                // The link movement method lets links in the HTML below react to taps. Because the
                // text after "#sa" goes through toString and Html.fromHtml, any search highlight
                // spans are dropped.
                holder.itemText.setMovementMethod(LinkMovementMethod.getInstance());
                holder.itemText.setTextColor(mContext.getResources().getColor(R.color.text_color_sa_tag));
                holder.itemText.setText(Html.fromHtml(mTitleSpannableStringBuilder.subSequence(item.indexOf("#sa") + "#sa".length(), mTitleSpannableStringBuilder.length()).toString()));
            } else if (item.indexOf("#pa") > -1) {
                FootClickableSpan noteSpannabl = new FootClickableSpan(item.substring(3, item.length()));
                mTitleSpannableStringBuilder.setSpan(noteSpannabl, item.indexOf("#pa") + "#pa".length(), item.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.itemText.setTextSize(Float.parseFloat(mPrefs.getString("font_size", String.valueOf(defaultFontSize))));
                holder.itemText.setTextColor(mContext.getResources().getColor(R.color.text_color_pa_tag));
                holder.itemText.setText(mTitleSpannableStringBuilder.subSequence(item.indexOf("#pa") + "#pa".length(), mTitleSpannableStringBuilder.length()));
            }
        } else {
            // Gravity and color are reset here because a recycled view may still carry the
            // centered, tag-colored style of a tagged row.
            holder.itemText.setGravity(Gravity.TOP | Gravity.START);
            holder.itemText.setTextColor(mContext.getResources().getColor(R.color.text_color_item_text));
            holder.itemText.setTextSize(Float.parseFloat(mPrefs.getString("font_size", String.valueOf(defaultFontSize))));
            // All four cells share the size from the "font_size" preference, or the computed
            // fallback.
            holder.unitCode.setTextSize(Float.parseFloat(mPrefs.getString("font_size", String.valueOf(defaultFontSize))));
            holder.unitPrice.setTextSize(Float.parseFloat(mPrefs.getString("font_size", String.valueOf(defaultFontSize))));
            holder.no.setTextSize(Float.parseFloat(mPrefs.getString("font_size", String.valueOf(defaultFontSize))));
            if (mOneRecording) {
                // Wrapping is switched on only for adapters built with search text; nothing here
                // switches it back off.
                holder.itemText.setSingleLine(false);
            }
            holder.itemText.setText(mTitleSpannableStringBuilder);
            holder.unitCode.setText(mUnitCodeSpannableStringBuilder);
            holder.unitPrice.setText(mUnitPriceSpannableStringBuilder);
            holder.no.setText(mNoSpannableStringBuilder);
        }


    }

    /**
     * Span attached to note text. It keeps the note key and, when tapped, either opens the dialer
     * or asks the listener to show the note.
     */
    public class FootClickableSpan extends ClickableSpan {

        public String mParagNumber;

        public FootClickableSpan(String paragNumber) {
            mParagNumber = paragNumber;
        }

        @Override
        public void onClick(View view) {
            // When the key contains this fixed digit string, the dialer opens with it;
            // FLAG_ACTIVITY_NEW_TASK is added because the stored context is used to start the
            // activity.
            if (mParagNumber.indexOf("02100000000") > -1) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "02100000000"));
                callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(callIntent);
            } else {
                // Otherwise parentheses become square brackets before the listener gets the key,
                // so "(12)" is passed as "[12]". This needs a listener set through
                // setOnDialogListener.
                mOnDialogListener.onDialogShow(mParagNumber.replace("(", "[").replace(")", "]"));
            }
        }
    }

    /**
     * Clears the search highlight but keeps the current page.
     */
    public void reload() {
        mFindedText = "";
        notifyDataSetChanged();
    }

    /**
     * Highlights new search text on the current page.
     */
    public void reload(String findedText) {
        mFindedText = findedText;
        notifyDataSetChanged();
    }

    /**
     * Shows a new page with no highlight.
     */
    public void reload(String[] pageContent) {
        mFindedText = "";
        mPageContent = pageContent;
        notifyDataSetChanged();
    }

    /**
     * Shows a new page and highlights the given search text on it.
     */
    public void reload(String[] pageContent, String findedText) {
        mPageContent = pageContent;
        mFindedText = findedText;
        notifyDataSetChanged();
    }

    public void setOnDialogListener(OnDialogListener onDialogListener) {
        this.mOnDialogListener = onDialogListener;
    }

    /**
     * Sizes the image to three quarters of G.mWidth along its longer side and 0.66 of that along
     * the shorter one. With a width of 800, that gives 600 and 396, so a taller-than-wide bitmap
     * is 396 wide by 600 high and any other is 600 by 396.
     */
    public void setImage(ImageView img, BitmapDrawable dr) {
        int img_height = dr.getBitmap().getHeight();
        int img_width = dr.getBitmap().getWidth();
        int width = G.mWidth;
        LinearLayout.LayoutParams param;
        // Only a strictly taller bitmap counts as portrait; a square one takes the landscape size.
        if (img_height > img_width) {
            param = new LinearLayout.LayoutParams((int) ((width - width / 4) * 0.66), width - width / 4);
        } else {
            param = new LinearLayout.LayoutParams(width - width / 4, (int) ((width - width / 4) * 0.66));
        }
        img.setLayoutParams(param);
        img.setImageDrawable(dr);
    }
}
