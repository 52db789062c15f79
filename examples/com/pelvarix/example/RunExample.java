package com.pelvarix.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.time.Duration;

import pelvarix.AppConfig;
import server.FileServer;

/**
 * Runs the example on Robolectric against the stand-in ad server and prints what happens
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() throws Exception {
        FileServer server = new FileServer(Paths.get("server").toAbsolutePath());
        AppConfig.splashServerUrl = server.url() + "splash";
        // the device's part: the app was installed with its permissions
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        ExampleActivity activity = Robolectric.setupActivity(ExampleActivity.class);
        for (int i = 0; i < 500 && activity.log.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        for (String event : activity.log) {
            System.out.println("example: " + event);
        }
        System.out.println("ad server saw: " + server.requests);
        server.stop();
    }
}
