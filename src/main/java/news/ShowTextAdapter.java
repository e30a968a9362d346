/*
 * Binds an array of strings to an AdapterView, one row per entry, giving each row's TextView a
 * font file and text size taken from default shared preferences. getView inflates or reuses the
 * row, wraps it in a ViewHolder and passes it to textFormating. textFormating turns integer
 * markers in parentheses into enlarged, colored FootClickableSpans. When the text holds one of
 * several short markers, it centers the row and shows only what follows that marker. Tapping a
 * FootClickableSpan opens an email chooser, the dialer or an SMS screen, depending on its text,
 * while the reload overloads swap the array or store a search phrase and then call
 * notifyDataSetChanged.
 */
package news;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import ir.taltadex.fehrestbaha.R;

import java.util.ArrayList;

public class ShowTextAdapter extends BaseAdapter {

    /**
     * Rebuilt from scratch in each textFormating call, so between binds it holds only the styling
     * of the row bound last.
     */
    SpannableStringBuilder mJomalatSpannableStrings;
    ViewHolder holder;
    Context mContext;
    int mId, mNumberLine;
    TextView mTextView;
    ScrollView mScrollView;
    Typeface typeface;
    SharedPreferences mPrefs;
    /**
     * Search phrase stored by reload(String) and reload(String, int); reload() resets it to the
     * empty string.
     */
    String mFindedText = "";
    /**
     * When this or mCentering is true, rows without a marker are centered instead of
     * right-aligned; see the final else in textFormating.
     */
    boolean mColoring = false;
    boolean mCentering = false;
    String[] mPageContent;

    public ShowTextAdapter(Context context, String[] pageContent,
                           boolean coloring, boolean centering, int id) {
        this.mContext = context;
        this.mId = id;
        this.mPageContent = pageContent;
        this.mColoring = coloring;
        this.mCentering = centering;
        // The font loads from assets under "font/", and Typeface.createFromAsset throws when the
        // file is missing. typeface is replaced on every bind from the "font_style" preference.
        typeface = Typeface.createFromAsset(mContext.getAssets(), "font/BNazanin.ttf");

    }

    @Override
    public int getCount() {
        // Row count follows the current array, which reload(String[]) can replace; a null array
        // makes this throw a NullPointerException.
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

    /**
     * True only for text that Integer.parseInt accepts: "12" and "-3" pass, while "", "1.5" and
     * "99999999999" (beyond int range) fail, so such parenthesized markers stay unstyled.
     */
    public static boolean isInteger(String input) {
        try {
            Integer.parseInt(input);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused as is; only when the list offers none is the layout inflated,
        // with no parent, so the list applies no layout params from it.
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.item_show_text_new, null);
        }

        // A fresh ViewHolder is built on every bind rather than kept in the row's tag, so each
        // call repeats the findViewById lookup.
        holder = new ViewHolder(row);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        final String content = (String) getItem(position);
        // The font is reloaded on each bind from the "font_style" preference, defaulting to the
        // file the constructor loads; a name with no matching asset under "font/" makes
        // createFromAsset throw.
        typeface = Typeface.createFromAsset(mContext.getAssets(), "font/"
                + mPrefs.getString("font_style", "BNazanin.ttf"));
        holder.itemTxt.setTypeface(typeface);
        holder.itemTxt.setVisibility(View.VISIBLE);
        textFormating(content, holder, position, row);
        return row;
    }

    public void textFormating(String content, final ViewHolder holder, int position, View row) {
        // The default size sits one third of the way from font_size_min to font_size_max: with 12
        // and 24 it is 12 + (24 - 12) / 3 = 16. It is used only when "font_size_news" is unset.
        float defaultSize = ((mContext.getResources()
                .getDimension(R.dimen.font_size_max) - mContext.getResources()
                .getDimension(R.dimen.font_size_min)) / 3)
                + mContext.getResources().getDimension(R.dimen.font_size_min);

        mJomalatSpannableStrings = new SpannableStringBuilder(content);
        MovementMethod movementMethod = holder.itemTxt
                .getMovementMethod();
        // ClickableSpan.onClick only fires when the TextView uses LinkMovementMethod, so it is
        // installed unless already present.
        if ((movementMethod == null)
                || !(movementMethod instanceof LinkMovementMethod)) {
            holder.itemTxt.setMovementMethod(LinkMovementMethod
                    .getInstance());
        }

        // Collect the ranges of numbered markers such as "(12)"
        ArrayList<Integer> startIndexesArrayList = new ArrayList<Integer>();
        ArrayList<Integer> stopIndexesArrayList = new ArrayList<Integer>();
        int startindex = -1;
        int stopindex = -1;
        // Each pass finds the next "(" after the previous ")" and then its closing ")". For "a
        // (12) b (x)" it records 2 and 6 for "(12)", skips "(x)", then stops when no "(" remains;
        // a "(" without a later ")" also ends the scan.
        while (stopindex < content.length()) {
            startindex = content.indexOf("(", stopindex + 1);
            if (startindex == -1)
                break;
            stopindex = content.indexOf(")", startindex);
            if (stopindex == -1)
                break;
            if (isInteger(content.substring(startindex + 1, stopindex))) {
                startIndexesArrayList.add(startindex);
                // The end is stored one past the ")", the exclusive end setSpan expects, so the
                // span covers both parentheses.
                stopIndexesArrayList.add(stopindex + 1);
            }
        }
        for (int i = 0; i < startIndexesArrayList.size(); i++) {
            if (startIndexesArrayList.get(i) >= 0) {

                FootClickableSpan footClickableSpan = new FootClickableSpan(content.substring(
                        startIndexesArrayList.get(i),
                        stopIndexesArrayList.get(i)));

                // Each marker gets three spans over the same range: 1.5x size, a fixed color and
                // the click handler.
                mJomalatSpannableStrings.setSpan(new RelativeSizeSpan(1.5f),
                        startIndexesArrayList.get(i),
                        stopIndexesArrayList.get(i),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                mJomalatSpannableStrings.setSpan(new ForegroundColorSpan(
                        Color.parseColor("#BFA58C")), startIndexesArrayList
                        .get(i), stopIndexesArrayList.get(i),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                mJomalatSpannableStrings.setSpan(footClickableSpan,
                        startIndexesArrayList.get(i),
                        stopIndexesArrayList.get(i),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // The markers may appear anywhere in content, and the first one tested in the order below
        // wins, so text holding both "bc" and "#em" takes the "bc" branch. Every branch shows only
        // the text after the marker's first occurrence, dropping the marker and everything before
        // it.
        if (content.indexOf("bc") > -1 || content.indexOf("cc") > -1
                || content.indexOf("nc") > -1 || content.indexOf("#em") > -1
                || content.indexOf("#te") > -1 || content.indexOf("#sa") > -1
                || content.indexOf("#pa") > -1) {
            holder.itemTxt.setGravity(Gravity.CENTER);

            if (content.indexOf("bc") > -1) {
                // The size preference is stored as a string and parsed here; a value that is not a
                // number makes parseFloat throw NumberFormatException.
                holder.itemTxt.setTextSize(Float.parseFloat(mPrefs
                        .getString("font_size_news",
                                String.valueOf(defaultSize))));
                // The 1.5x span starts at index 1, so when "bc" opens the string everything after
                // it is enlarged; subSequence below keeps that span for the part it returns.
                mJomalatSpannableStrings.setSpan(new RelativeSizeSpan(1.5f),
                        1, content.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // For "bcTitle" the row shows "Title": the cut starts two characters past the
                // marker.
                holder.itemTxt.setText(mJomalatSpannableStrings
                        .subSequence(content.indexOf("bc") + 2,
                                mJomalatSpannableStrings.length()));
            } else if (content.indexOf("cc") > -1) {
                holder.itemTxt.setTextSize(Float.parseFloat(mPrefs
                        .getString("font_size_news",
                                String.valueOf(defaultSize))));
                holder.itemTxt.setText(mJomalatSpannableStrings
                        .subSequence(content.indexOf("cc") + 2,
                                mJomalatSpannableStrings.length()));
            } else if (content.indexOf("nc") > -1) {
                holder.itemTxt.setTextSize(Float.parseFloat(mPrefs
                        .getString("font_size_news",
                                String.valueOf(defaultSize))));
                holder.itemTxt.setText(mJomalatSpannableStrings
                        .subSequence(content.indexOf("nc") + 2,
                                mJomalatSpannableStrings.length()));
            } else if (content.indexOf("#em") > -1) {
                // The span's text is content minus its first three characters, which equals the
                // shown text when "#em" opens the string; onClick then checks that text for "@" or
                // the fixed digit strings.
                FootClickableSpan footClickableSpan = new FootClickableSpan(
                        content.substring(3, content.length()));
                mJomalatSpannableStrings.setSpan(footClickableSpan,
                        content.indexOf("#em") + 3, content.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.itemTxt.setTextSize(Float.parseFloat(mPrefs
                        .getString("font_size_news",
                                String.valueOf(defaultSize))));
                holder.itemTxt.setText(mJomalatSpannableStrings
                        .subSequence(content.indexOf("#em") + 3,
                                mJomalatSpannableStrings.length()));
            } else if (content.indexOf("#te") > -1) {
                FootClickableSpan footClickableSpan = new FootClickableSpan(
                        content.substring(3, content.length()));
                mJomalatSpannableStrings.setSpan(footClickableSpan,
                        content.indexOf("#te") + 3, content.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.itemTxt.setTextSize(Float.parseFloat(mPrefs
                        .getString("font_size_news",
                                String.valueOf(defaultSize))));
                holder.itemTxt.setText(mJomalatSpannableStrings
                        .subSequence(content.indexOf("#te") + 3,
                                mJomalatSpannableStrings.length()));

            } else if (content.indexOf("#sa") > -1) {
                holder.itemTxt.setTextSize(Float.parseFloat(mPrefs
                        .getString("font_size_news",
                                String.valueOf(defaultSize))));
                holder.itemTxt.setMovementMethod(LinkMovementMethod
                        .getInstance());
                // toString drops every span built above, and Html.fromHtml parses the remainder as
                // HTML; LinkMovementMethod, set just before, lets its links respond to taps.
                holder.itemTxt
                        .setText(Html.fromHtml(mJomalatSpannableStrings
                                .subSequence(
                                        content.indexOf("#sa") + 3,
                                        mJomalatSpannableStrings.length())
                                .toString()));

            } else if (content.indexOf("#pa") > -1) {
                FootClickableSpan footClickableSpan = new FootClickableSpan(
                        content.substring(3, content.length()));
                mJomalatSpannableStrings.setSpan(footClickableSpan,
                        content.indexOf("#pa") + 3, content.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.itemTxt.setTextSize(Float.parseFloat(mPrefs
                        .getString("font_size_news",
                                String.valueOf(defaultSize))));
                holder.itemTxt.setText(mJomalatSpannableStrings
                        .subSequence(content.indexOf("#pa") + 3,
                                mJomalatSpannableStrings.length()));

            }

        } else {
            if (startIndexesArrayList.size() > 0 || mColoring || mCentering) {
                // 0x11 is Gravity.CENTER and 0x05 is Gravity.RIGHT; a row with at least one
                // integer marker is centered too.
                holder.itemTxt.setGravity(0x11);

            } else {
                holder.itemTxt.setGravity(0x05);
            }

            holder.itemTxt.setTextSize(Float.parseFloat(mPrefs
                    .getString("font_size_news",
                            String.valueOf(defaultSize))));

            // The whole content is shown with any marker spans; nothing is cut off in this branch.
            holder.itemTxt.setText(mJomalatSpannableStrings);
        }

    }

    public void reload() {
        mFindedText = "";
        notifyDataSetChanged();
    }

    public void reload(String findedText) {
        reload(findedText, 0);
    }

    /**
     * Swaps in a new array, which getCount and getItem read from the next bind on.
     */
    public void reload(String[] strings) {
        mPageContent = strings;
        notifyDataSetChanged();
    }

    public void reload(String findedText, int startSearchLine) {

        mFindedText = findedText;
        notifyDataSetChanged();
    }

    public class ViewHolder {
        TextView itemTxt;
        ScrollView itemTextScrollView;

        public ViewHolder(View row) {
            this.itemTxt = (TextView) row.findViewById(R.id.item_text);
        }
    }

    /**
     * A click target whose reaction depends on the text it was built with, checked in a fixed
     * order: "@" first, then the two fixed digit strings.
     */
    public class FootClickableSpan extends ClickableSpan {

        public String mParagNumber;

        public FootClickableSpan(String paragNumber) {
            super();
            this.mParagNumber = paragNumber;

        }

        @Override
        public void onClick(View view) {
            if (mParagNumber.indexOf("@") > -1) {
                final Intent email = new Intent(Intent.ACTION_SEND);
                // The span's whole text is passed as the single recipient address.
                email.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{mParagNumber});
                email.putExtra(Intent.EXTRA_SUBJECT,
                        mContext.getString(R.string.mail_subject));
                email.putExtra(Intent.EXTRA_TEXT,
                        mContext.getString(R.string.mail_text));

                // need this to prompts email client only
                email.setType("message/rfc822");

                mContext.startActivity(Intent.createChooser(email,
                        mContext.getString(R.string.select_mail)));
            } else if (mParagNumber.indexOf("09000000000") > -1) {
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed; NEW_TASK lets startActivity work when mContext is not an
                // Activity.
                Intent callIntent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + "09000000000"));
                callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(callIntent);
            } else if (mParagNumber.indexOf("30000000000000") > -1) {
                // Only this branch guards startActivity; if no app accepts the SMS intent, the
                // exception is caught and a toast is shown instead.
                try {
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.putExtra("address", "30000000000000");
                    sendIntent.putExtra("sms_body",
                            mContext.getString(com.srx.widget.R.string.app_name) + "\n");
                    sendIntent.setType("vnd.android-dir/mms-sms");
                    mContext.startActivity(sendIntent);
                } catch (Exception e) {

                    Toast.makeText(mContext, mContext.getString(R.string.error_send_sms),
                            Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            }

        }
    }
}
