package ir.taltadex.fehrestbaha;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import pellaRix.DownloadRequest;
import pellaRix.DownloadService;

/**
 * Runs the app as a user does: from the launcher, through the screens' own buttons, with the
 * system's part (starting the next screen) played here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The next test starts as a new process does: the app's static state is as the classes set
     * it, and the files it wrote under G.DIR_SDCARD (kept from the first test) are gone.
     */
    @After
    public void endProcess() throws IOException {
        File app = new File(G.DIR_SDCARD, "Fehrestbaha");
        if (app.exists()) {
            try (Stream<Path> files = Files.walk(app.toPath())) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        G.DIR_APP = G.DIR_SDCARD;
        G.DIR_PDF = "/pdf";
        DownloadService.mDownloadHandler = null;
        DownloadService.mDownloadItem = null;
        DownloadService.reload = null;
        DownloadRequest.adapter = null;
        DownloadActivity.l = null;
        news.SendDataToServer.notification.clear();
    }

    /**
     * Plays the system's part for the services the app starts: each recorded start reaches the
     * service (one instance a class, as on a device), until the condition holds.
     */
    protected static void runServices(BooleanSupplier done) throws Exception {
        Map<String, ServiceController<? extends Service>> running = new HashMap<>();
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                String name = intent.getComponent().getClassName();
                if (!running.containsKey(name)) {
                    running.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
                }
                running.get(name).withIntent(intent).startCommand(0, i);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the app, waits for the first launch to extract its data and taps the splash. */
    protected Activity startApp() throws Exception {
        Activity splash = Start.launch();
        waitFor(() -> !Configuration.getInstance().getBoolean(splash, Configuration.SharedPrefsTypes.FIRST_TIME, true));
        splash.findViewById(R.id.splash_img).performClick();
        return next(splash);
    }

    /** Idles the main looper until the condition holds, letting background work finish. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen that the given one asked for, as the system does. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        return (T) Start.open(shadowOf(from).getNextStartedActivity());
    }

    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays out a list and returns the row view at the position. */
    protected static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getAdapter().getView(position, null, list);
    }
}
