/*
 * Holds four on/off flags in mFehrestItems, where a slot holding 1 makes its getter return true;
 * as constructed every slot is 0, so every getter returns false.
 */
package news;

import android.content.Context;

public class Utility {

    Context mContext;
    int[] mFehrestItems = new int[4];

    public Utility(Context context) {
        mContext = context;
    }

    /**
     * Both patterns are single characters, so replaceAll's regex matches them literally.
     */
    public static String normalizeString(String str) {
        return str.replaceAll("\u0643", "\u06a9").replaceAll("\u064a", "\u06cc");
    }


    public boolean getDashboardType() {
        return mFehrestItems[0] == 1;
    }

    public boolean getSoundState() {
        return mFehrestItems[1] == 1;
    }

    public boolean getLibraryState() {
        return mFehrestItems[2] == 1;
    }

    public boolean getSearchInContentsState() {
        return mFehrestItems[1] == 1;
    }

    public boolean getSearchInListState() {
        return mFehrestItems[2] == 1;
    }

    public boolean getSearchInContentState() {
        return mFehrestItems[3] == 1;
    }

}
