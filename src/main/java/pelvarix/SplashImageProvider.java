/*
 * Opens a SplashImageStore on the pelvarix-splash folder in the activity's private files
 * directory, creating the folder on each call if it is missing.
 */
package pelvarix;

import android.app.Activity;

import java.io.File;

public class SplashImageProvider {
    private final Activity activity;

    public SplashImageProvider(Activity activity) {
        this.activity = activity;
    }

    public SplashImageStore get() {
        File folder = new File(activity.getFilesDir(), "pelvarix-splash");
        folder.mkdirs();
        return new SplashImageStore(folder);
    }
}
