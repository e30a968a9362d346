package ir.taltadex.fehrestbaha;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import co.ronash.pushe.Pushe;

import dashboards.FourShabakeeiBottomDashboardActivity;

import pellaRix.DownloadHandlerClass;
import pellaRix.DownloadService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

/**
 * Splash screen that prepares the bundled archive on first launch and waits for a tap to open the
 * dashboard.
 */
public class BesmellahSplash extends Activity {

    SharedPreferences.Editor mPrefsEditor;
    SharedPreferences mPrefs;



    LinearLayout mSplash;

    private int _splashTime = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removing the action bar to use a simple splash screen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.splash2);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Pushe.initialize(this,true);
        new news.like_read(this).insertview();
        // Load SharedPreferences
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // FIRST_TIME defaults to true, so a fresh install extracts the archive. ZipTask clears the
        // flag in onPostExecute once extraction has succeeded.
        if (Configuration.getInstance().getBoolean(this, Configuration.SharedPrefsTypes.FIRST_TIME, true)) {
            // Unzip database for the first time
            new ZipTask().execute();

        }


        // The static handler is created once and reused by later screens while it stays set.
        if (DownloadService.mDownloadHandler == null) {
            DownloadService.mDownloadHandler = new DownloadHandlerClass(this);
        }

        // Get the refrence of the splash backgound
        mSplash = (LinearLayout) findViewById(R.id.splash_img);

        // Onclick listener of splash
        // This will exit the splash screen by the user
        mSplash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit() is synchronous, so the flag is stored before the next screen starts.
                Configuration.getInstance().setBoolean(BesmellahSplash.this, Configuration.SharedPrefsTypes.MATERIAL_VERSION, false);

                startActivity(FourShabakeeiBottomDashboardActivity.class);
            }
        });
    }

    // This will start a new activity
    public void startActivity(Class activityName) {
        Intent mainMenu = new Intent(this, activityName);
        startActivity(mainMenu);
        // finish() drops the splash from the back stack so Back does not return to it.
        finish();
    }


    /**
     * Extracts every entry of _zipFile under _targetLocation, which must end with a separator
     * because entry names are appended directly. Errors are logged rather than thrown, despite the
     * signature.
     */
    public static void unzip(String _zipFile, String _targetLocation) throws IOException {
        try {
            //create target location folder if not exist
            dirChecker(_targetLocation);

            FileInputStream fin = new FileInputStream(_zipFile);
            ZipInputStream zin = new ZipInputStream(fin);
            ZipEntry ze = null;

            try {
                while ((ze = zin.getNextEntry()) != null) {
                    // For example, target "/x/" and entry "a/b.db" give "/x/a/b.db".
                    String path = _targetLocation + ze.getName();

                    //create dir if required while unzipping
                    if (ze.isDirectory()) {
                        dirChecker(path);
                    } else {
                        // false truncates an existing file instead of appending to it.
                        FileOutputStream fout = new FileOutputStream(path, false);
                        try {
                            for (int c = zin.read(); c != -1; c = zin.read()) {
                                fout.write(c);
                            }
                            zin.closeEntry();
                        } finally {
                            fout.close();
                        }
                    }
                }
            } finally {
                zin.close();
            }

        } catch (Exception e) {
            Log.e("ContentValues", "Unzip exception", e);
        }


    }

    /**
     * Creates dir along with any missing parents; an existing directory is left as is.
     */
    private static void dirChecker(String dir) {
        File f = new File(dir);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }


    /**
     * First-run extraction. onPreExecute copies the asset to yekan.zip on the UI thread,
     * doInBackground extracts it, then onPostExecute clears FIRST_TIME if it succeeded and deletes
     * the archive.
     */
    private class ZipTask extends AsyncTask<Void, Void, Void> {
        ZipFile zipFile;
        boolean extracted;

        @Override
        protected void onPreExecute() {
            try {
                //copy database to file system
                copyDataBase();
                zipFile = new ZipFile(Environment.getDataDirectory() + "/data/" + getPackageName() + "/databases/yekan.zip");

            } catch (ZipException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The password is set only when the archive reports that it is encrypted.
                if (zipFile.isEncrypted()) {
                    zipFile.setPassword(getString(R.string.oof) + "&&");
                }
                // Extracts into the same databases directory that holds the archive.
                zipFile.extractAll(Environment.getDataDirectory() + "/data/" + getPackageName() + "/databases/");
                publishProgress();
                extracted = true;
            } catch (ZipException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (extracted)
                Configuration.getInstance().setBoolean(BesmellahSplash.this, Configuration.SharedPrefsTypes.FIRST_TIME, false);
            // Only the extracted files are kept; the copied archive is removed.
            File file = new File(Environment.getDataDirectory() + "/data/" + getPackageName() + "/databases/yekan.zip");
            if (file.exists()) {
                file.delete();
            }
        }



        @Override
        protected void onProgressUpdate(Void... values) {

        }

        private void copyDataBase() throws IOException {
            // The asset is read as raw bytes and saved as yekan.zip whatever its extension.
            InputStream myInput = getApplication().getAssets().open("font/yekan.ttf");
            // Path of the copied archive
            String outFileName = "data/data/" + getPackageName() + "/databases/yekan.zip";

            //Create folder
            File f = new File("data/data/" + getPackageName() + "/databases/");
            f.mkdirs();

            //delete file if it exist
            File f1 = new File(outFileName);
            // Removes any leftover copy so the write starts from an empty file.
            if (f1.exists()) {
                f1.delete();
            }
            // Open the output stream
            OutputStream myOutput = new FileOutputStream(outFileName);

            // transfer bytes from the input file to the output file
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            // Close the streams
            myOutput.flush();
            myOutput.close();
            myInput.close();

        }
    }

}
