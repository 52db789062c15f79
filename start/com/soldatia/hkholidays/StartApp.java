/*
 * Runs MainActivity under Robolectric with native graphics against a local FileServer serving the
 * "server" directory. It waits for the app config, cycles the activity so holiday data is fetched,
 * and waits again. Then it prints the title and the current month's cells seven to a row, and
 * writes a PNG of the whole window.
 */
package com.soldatia.hkholidays;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.soldatia.hkholidays.ui.MonthView;
import com.soldatia.hkholidays.util.Constants;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import server.FileServer;

/**
 * The start: MainActivity on Robolectric against the stand-in API server; prints the screen and writes a screenshot
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h720dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Shared by the class and started before any test, because Constants.API_URL must point at it
     * before the activity is built.
     */
    static FileServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new FileServer(Paths.get("server").toAbsolutePath());
        Constants.API_URL = server.url() + "twholidays/";
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Polls for up to 10 seconds, draining the main looper and sleeping 50 ms between checks. It
     * returns even when the condition never holds, so a timeout shows up only in the output. The
     * last idle runs any work posted after the final check.
     */
    static void settle(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Setup has run onCreate; the config preference stays empty until the fetch from the local
        // server stores it.
        settle(() -> !Preferences.getConfigString(activity, Constants.APP_CONFIG).isEmpty());
        // leave the app and come back: the fetched config's last_update_time makes HolidayManager fetch
        controller.pause().stop().restart().start().resume();
        // Set once the holiday fetch triggered by the restart has stored its server time.
        settle(() -> !Preferences.getConfigString(activity, Constants.HOLIDAY_JSON_LATEST_SERVER_TIME).isEmpty());
        // Reloads so the calendar shows the fetched holidays, then idles so the reload's posted
        // work finishes before reading cells.
        activity.mLunarView.reload();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("API server: " + Constants.API_URL);
        System.out.println("Title: " + activity.abTitleTextView.getText());
        MonthView month = activity.mLunarView.getAdapter().mViews.get(activity.mLunarView.mPager.getCurrentItem());
        StringBuilder week = new StringBuilder();
        for (int i = 0; i < month.mCells.length; i++) {
            // Each cell is padded to 14 characters, and newlines in its text become spaces so one
            // week stays on one line.
            week.append(String.format("%-14s", month.mCells[i].getText().toString().replace('\n', ' ')));
            // Prints after cells 6, 13, 20 and so on. For 42 cells that is six rows; any cells
            // after the last multiple of seven would not be printed.
            if (i % 7 == 6) {
                System.out.println(week);
                week.setLength(0);
            }
        }
        View decor = activity.getWindow().getDecorView();
        // The size comes from the decor view as laid out for the configured 400x720 dp screen.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
