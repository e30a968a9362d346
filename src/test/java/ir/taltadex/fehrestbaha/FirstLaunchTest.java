/*
 * Checks the app's first start: the launcher shows the splash image, the first run unpacks the
 * bundled archive into the databases folder as a database holding two price lists, and a run whose
 * unpacking fails keeps the first-time flag set so the next start tries again.
 */
package ir.taltadex.fehrestbaha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.View;

import adapter.DatabaseHelper;
import dashboards.FourShabakeeiBottomDashboardActivity;

import java.io.File;

import org.junit.Test;

public class FirstLaunchTest extends AppTest {

    @Test
    public void launcherShowsTheSplash() throws Exception {
        Activity splash = Start.launch();
        assertTrue(splash instanceof BesmellahSplash);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_img).getVisibility());
    }

    @Test
    public void firstLaunchExtractsTheDatabaseAndTheTapOpensTheDashboard() throws Exception {
        Activity dashboard = startApp();
        assertTrue(dashboard instanceof FourShabakeeiBottomDashboardActivity);
        // The app's databases folder inside the emulated data directory, built from the package
        // name.
        File databases = new File(Environment.getDataDirectory(), "data/" + dashboard.getPackageName() + "/databases");
        assertTrue(new File(databases, "yekan.ttf").isFile());
        assertTrue("the copied archive is removed", !new File(databases, "yekan.zip").exists());
        new DatabaseHelper(dashboard);
        // Two rows in PriceLists is the count held by the bundled data.
        assertEquals(2, DatabaseHelper.mDataBase.rawQuery("SELECT * FROM PriceLists", null).getCount());
    }

    @Test
    public void aFailedExtractionIsTriedAgainAtTheNextLaunch() throws Exception {
        File databases = new File(Environment.getDataDirectory(), "data/ir.taltadex.fehrestbaha/databases");
        File database = new File(databases, "yekan.ttf");
        database.delete();
        // A folder where the database goes makes the extraction fail.
        assertTrue(new File(database, "folder").mkdirs());
        Activity splash = Start.launch();
        // The copied archive disappears once the attempt ends, even a failed one, so its absence
        // marks the point at which the flag can be read.
        waitFor(() -> !new File(databases, "yekan.zip").exists());
        boolean extractsAgain = Configuration.getInstance().getBoolean(splash, Configuration.SharedPrefsTypes.FIRST_TIME, true);
        // Clean-up comes before the assertion so that a failing check still leaves the path free
        // for the next start and for other tests.
        new File(database, "folder").delete();
        database.delete();
        assertTrue(extractsAgain);
        // With the flag still true, this start unpacks again and now creates the database file.
        startApp();
        assertTrue(database.isFile());
    }
}
