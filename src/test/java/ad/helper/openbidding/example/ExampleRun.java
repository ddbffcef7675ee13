/*
 * Starts the server from a data file, runs ExampleActivity, and pumps the main looper until the
 * banner has an outcome or 20 seconds pass. It then prints the logged listener events and every
 * request the server received. The stop condition is read from the same log tag ExampleActivity
 * writes.
 */
package ad.helper.openbidding.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stub.server.VendorServer;

/**
 * Runs ExampleActivity under Robolectric against the stand-in vendor server, with the data file
 * example/vendor-data.json (or -Dexample.data=FILE), and prints the listener events and the
 * requests the SDK made. Not part of the test suite: run it with -Dtest=ExampleRun (README).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // The path is resolved against the working directory, and the example.data property
        // overrides it.
        VendorServer server = VendorServer.start(new File(System.getProperty("example.data", "../example/vendor-data.json")));
        ActivityController<ExampleActivity> screen = Robolectric.buildActivity(ExampleActivity.class).setup();
        // A real 20-second limit; each pass runs 50 ms of looper time and also sleeps 50 ms of
        // real time, so background work can finish.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && !bannerDone()) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // An extra half second lets late callbacks log before the screen is destroyed.
        Thread.sleep(500);
        screen.pause().stop().destroy();

        System.out.println("== listener events");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ExampleActivity.TAG)) System.out.println(item.msg);
        System.out.println("== requests to the stand-in server");
        for (VendorServer.Request r : server.requests()) System.out.println(r);
        server.stop();
    }

    private static boolean bannerDone() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ExampleActivity.TAG)) {
            // "onLoad" covers both onLoadAd and onLoadFailAd; a failed initialization also ends
            // the wait, because no banner is ever made.
            if (item.msg.startsWith("onLoad") || item.msg.equals("onInitialized(false)")) return true;
        }
        return false;
    }
}
