/*
 * Keeps process-wide static state for the app: the application context, a layout inflater, storage
 * folder paths, a device identifier and shared preference handles. onCreate fills most of these
 * when the process starts, so code reading context, inflater, DIR_APP, DIR_PDF or deviceID depends
 * on it having run first. Two static helpers also live here: one groups the digits of an integer
 * string and one reports whether the device is on Wi-Fi, mobile data or neither.
 */
package ir.taltadex.fehrestbaha;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.VideoView;

import java.io.File;

public class G extends Application {
    public static final String SoftwareVer = "1.2";
    public static final int DOWNLOAD_BUFFER_SIZE = 8192;
    public static final Handler HANDLER = new Handler();
    /**
     * getConnectivityStatus returns one of these three values.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;
    /**
     * Computed once, when the class is first loaded.
     */
    public static final String DIR_SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static Context context;
    public static LayoutInflater inflater;
    public static int mWidth;
    public static String deviceID;
    public static Typeface mTypefaceTitle;
    public static Typeface mTypefaceContent;
    /**
     * DIR_APP starts at the storage root and DIR_PDF as a bare suffix; onCreate turns both into
     * absolute paths.
     */
    public static String DIR_APP = DIR_SDCARD, DIR_PDF = "/pdf";
    public static boolean direction_ar = true;
    public static String SearchWord = "";
    public static final String MyPREFERENCES = "sound";
    public static SharedPreferences sharedpreferences;
    public static SharedPreferences.Editor editor;
    public static int VideoSeek = 0;
    public static VideoView videoView;



    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        inflater = LayoutInflater.from(context);

        // Takes the last package segment and capitalizes it, e.g. "ir.taltadex.fehrestbaha" gives
        // "Fehrestbaha".
        String AppName = getPackageName().substring(getPackageName().lastIndexOf(".") + 1, getPackageName().length());
        AppName =AppName.substring(0,1).toUpperCase()+AppName.substring(1).toLowerCase();
        DIR_APP = DIR_APP + "/" + AppName;
        DIR_PDF = DIR_APP + DIR_PDF;

        // These folders are created under the storage root before DIR_APP is reassigned. DIR_PDF
        // keeps this root-level path; only DIR_APP moves to Android/data.
        new File(DIR_APP).mkdirs();
        new File(DIR_PDF).mkdirs();
        DIR_APP = Environment.getExternalStorageDirectory() + "/Android/data/" + getApplicationContext().getPackageName();
        new File(DIR_APP).mkdirs();


        // Builds a 10-character string: "110" followed by seven digits, each being the length of a
        // build property modulo 10. For example, a MODEL of length 12 contributes "2".
        deviceID = "110" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10;
    }

    /**
     * Inserts dot after every third digit, counted from the right. Tracing "1234567" with ",": the
     * right-to-left pass writes "765,432,1", and reversing it gives "1,234,567". A 3-digit number
     * gets no separator because j < length fails at j = 3.
     */
    public static String insertDividerToNumber(String num, String dot) {
        String newNum = "";
        if (num.indexOf(".") > -1) {

        } else {
            boolean neg = false;
            // The sign is assumed to be the first character, since one character is stripped from
            // the front.
            if (num.indexOf("-") >= 0) {
                neg = true;
                num = num.substring(1);
            }

            // parseLong throws NumberFormatException for anything that is not an integer after the
            // sign is removed. Zero becomes the text "-" rather than "0".
            if (Long.parseLong(num) == 0)
                num = "-";
            else {
                char[] charNum = num.toCharArray();

                int j = 1;
                for (int i = num.length() - 1; i >= 0; i--) {
                    if (j % 3 == 0 && j < num.length()) {
                        newNum = newNum + charNum[i] + dot;
                    } else {
                        newNum = newNum + charNum[i];
                    }
                    j++;
                }
                charNum = newNum.toCharArray();

                newNum = "";
                // The first pass built the digits in reverse, so this pass flips them back into
                // reading order.
                for (int i = charNum.length - 1; i >= 0; i--) {
                    newNum = newNum + charNum[i];
                }
                if (neg)
                    newNum = "-" + newNum;

                return newNum;
            }
        }
        return num;
    }

    /**
     * Network types other than Wi-Fi and mobile, as well as having no active network, all map to
     * TYPE_NOT_CONNECTED.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return TYPE_WIFI;
            }

            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return TYPE_MOBILE;
            }
        }

        return TYPE_NOT_CONNECTED;
    }


}
