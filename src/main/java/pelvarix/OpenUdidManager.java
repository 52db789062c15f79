/*
 * init loads the id from private preferences or, on first run, makes one and saves it. getOpenUdid
 * returns null until init has run.
 */
package pelvarix;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * An id of this install, made once and kept in the app's preferences
 */
public class OpenUdidManager {
    private static String openUdid;

    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
        openUdid = prefs.getString("openudid", null);
        if (openUdid == null) {
            // 32 lowercase hex characters: a random UUID with its hyphens removed.
            openUdid = UUID.randomUUID().toString().replace("-", "");
            // apply writes in the background, but the id is already held in memory.
            prefs.edit().putString("openudid", openUdid).apply();
        }
    }

    public static boolean isInitialized() {
        return openUdid != null;
    }

    public static String getOpenUdid() {
        return openUdid;
    }
}
