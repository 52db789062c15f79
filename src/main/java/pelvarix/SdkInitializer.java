package pelvarix;

import android.content.Context;

public class SdkInitializer {
    /**
     * Starts what the SDK needs once per process: the device's ad session data
     */
    public static void initialize(Context context) {
        // Runs off the main thread and hands over only the application context, so the thread
        // never holds the activity.
        new Thread(() -> AdSessionRegistry.getInstance().initialize(context.getApplicationContext())).start();
    }
}
