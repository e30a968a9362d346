package ir.taltadex.fehrestbaha;

import pellaRix.DownloadService;
import standin.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowDialog;

/**
 * Tests that reach the app's servers: the stand-in server runs on port 80 of this machine, and
 * the hosts file named by jdk.net.hosts.file points the servers' names at it.
 */
public abstract class ServerTest extends AppTest {

    static final String HOST_FOLDER = "fehrest.example/direct/95/khaki/";

    @Rule
    public TemporaryFolder serverRoot = new TemporaryFolder();
    StandInServer server;

    /** Serves the chapter PDFs of the data, each some kilobytes of its own bytes. */
    @Before
    public void startServer() throws Exception {
        for (String name : new String[]{"koliyat.pdf", "karbord.pdf", "moghadameh.pdf"}) {
            File pdf = new File(serverRoot.getRoot(), HOST_FOLDER + name);
            pdf.getParentFile().mkdirs();
            byte[] bytes = new byte[40000 + name.length()];
            new Random(name.hashCode()).nextBytes(bytes);
            Files.write(pdf.toPath(), bytes);
        }
        server = new StandInServer(serverRoot.getRoot(), 80).start();
    }

    /** Stops the server once the downloads started by the test have ended. */
    @After
    public void stopServer() throws InterruptedException {
        for (int i = 0; i < 300 && downloadRunning(); i++) {
            Thread.sleep(10);
        }
        server.stop();
    }

    static boolean downloadRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith("pellaRix.DownloadRequest")) {
                    return true;
                }
            }
        }
        return false;
    }

    static File downloaded(String name) {
        return new File(G.DIR_PDF + "/95_khaki_" + name);
    }

    byte[] served(String name) throws Exception {
        return Files.readAllBytes(new File(serverRoot.getRoot(), HOST_FOLDER + name).toPath());
    }

    static boolean idle() {
        return DownloadService.mDownloadHandler.GetNowDownloading() == null
                && DownloadService.mDownloadHandler.GetWaitingSize() == 0;
    }

    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
    }

}
