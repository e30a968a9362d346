/*
 * Holds four integer settings, read from the lines of a bundled asset that contain "&&&", and
 * answers feature questions from them. It also offers two standalone helpers. The constructor
 * fills mFehrestItems through readOfFile, so every getter reflects the asset as read when the
 * object was built, and any slot with no setting line stays 0. normalizeString is a static
 * character swap, and appSharing sends the installed package file through a share chooser.
 */
package ir.taltadex.fehrestbaha;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class Utility {

    Context mContext;

    /**
     * Settings in the order their lines appear in the asset. Slots 1, 2 and 3 are each read by
     * more than one getter.
     */
    int[] mFehrestItems = new int[4];

    public Utility(Context context) {
        mContext = context;

        readOfFile();
    }

    /**
     * Replaces each U+0643 with U+06A9 and each U+064A with U+06CC.
     */
    public static String normalizeString(String str) {
        str = str.replaceAll("\u0643", "\u06a9");
        return str.replaceAll("\u064a", "\u06cc");
    }

    /**
     * Sends the package file at publicSourceDir. Above API 14 the intent also names the Bluetooth
     * OPP launcher component.
     */
    public void appSharing() {
        try {
            if(Build.VERSION.SDK_INT> Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                ArrayList<Uri> fileUris = new ArrayList<>();
                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                sendIntent.setType("application/vnd.android.package-archive");
                sendIntent.setComponent(new ComponentName("com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppLauncherActivity"));
                sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mContext.getString(R.string.send_app)+" "+mContext.getResources().getString(R.string.app_name));
                fileUris.add(Uri.fromFile(new File(mContext.getApplicationInfo().publicSourceDir)));
                sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,fileUris);
                mContext.startActivity(Intent.createChooser(sendIntent, null));

            }else{
                ArrayList<Uri> fileUris = new ArrayList<>();
                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                sendIntent.setType("application/vnd.android.package-archive");
                sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mContext.getString(R.string.send_app)+" "+mContext.getResources().getString(R.string.app_name));
                fileUris.add(Uri.fromFile(new File(mContext.getApplicationInfo().publicSourceDir)));
                sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,fileUris);
                mContext.startActivity(Intent.createChooser(sendIntent, null));
            }
        } catch(Exception e){
            // If the first attempt throws, it is retried with type "application/zip". The retry
            // runs outside the try, so its exceptions reach the caller.
            if(Build.VERSION.SDK_INT> Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                ArrayList<Uri> fileUris = new ArrayList<>();
                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                sendIntent.setType("application/zip");
                sendIntent.setComponent(new ComponentName("com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppLauncherActivity"));
                sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mContext.getString(R.string.send_app)+" "+mContext.getResources().getString(R.string.app_name));
                fileUris.add(Uri.fromFile(new File(mContext.getApplicationInfo().publicSourceDir)));
                sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,fileUris);
                mContext.startActivity(Intent.createChooser(sendIntent, null));

            }else{
                ArrayList<Uri> fileUris = new ArrayList<>();
                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                sendIntent.setType("application/zip");
                sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mContext.getString(R.string.send_app)+" "+mContext.getResources().getString(R.string.app_name));
                fileUris.add(Uri.fromFile(new File(mContext.getApplicationInfo().publicSourceDir)));
                sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,fileUris);
                mContext.startActivity(Intent.createChooser(sendIntent, null));
            }
        }
    }

    public int getDashboardType() {
        // Raw value of slot 0, 0 when absent.
        return mFehrestItems[0];
    }

    public int getOtherPagesState() {
        // Returns slot 1 when it is 2 or 3, and 1 for any other value, including 0.
        int res = 1;
        if(mFehrestItems[1] != 1) {
            if(mFehrestItems[1] == 2) {
                res = 2;
            } else if(mFehrestItems[1] == 3) {
                res = 3;
            }
        }
        return res;
    }

    public boolean changeDashboarding() {
        // Reads slot 2 with the same test as getSearchInListState, so the two always agree.
        boolean res = false;
        if(mFehrestItems[2] != 0) {
            if(mFehrestItems[2] == 1) {
                res = true;
            }
        }
        return res;
    }

    public boolean getSoundState() {
        boolean res = false;
        // Reads slot 3 with the same test as getSearchInContentState.
        if(mFehrestItems[3] == 1) {
            res = true;
        }
        return res;
    }

    public boolean getSearchInContentsState() {
        boolean res = false;
        // True only when slot 1 is exactly 1.
        if(mFehrestItems[1] == 1) {
            res = true;
        }
        return res;
    }

    public boolean getSearchInListState() {
        boolean res = false;
        if(mFehrestItems[2] == 1) {
            res = true;
        }
        return res;
    }

    public boolean getSearchInContentState() {
        boolean res = false;
        if(mFehrestItems[3] == 1) {
            res = true;
        }
        return res;
    }

    // Setting lines in the asset start with "&&&" followed by an integer value.
    public void readOfFile() {
        // Reading stops at the first exception. A fifth setting line overflows the array, and a
        // value that is not a number fails parseInt; either way the earlier slots keep their
        // values and later ones stay 0.
        try {
            AssetManager am = mContext.getAssets();
            InputStream is = am.open("font/Zar.ttf");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String strLine;
            int i=0;
            while ((strLine = reader.readLine()) != null) {
                if (strLine.indexOf("&&&") > -1) {
                    // Everything after the first three characters is parsed as the number. "&&&2"
                    // stores 2.
                    mFehrestItems[i]=Integer.parseInt(strLine.substring(3,strLine.length()));
                    i++;
                }
            }
            is.close();
            reader.close();

        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
