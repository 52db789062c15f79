package pelvarix;

import android.app.Activity;

import java.io.File;

public class SplashMetaDataProvider {
    private final Activity activity;

    public SplashMetaDataProvider(Activity activity) {
        this.activity = activity;
    }

    public SplashMetaDataStore get() {
        // Called on every get. An existing folder is left as it is, and the mkdirs result is not
        // checked.
        File folder = new File(activity.getFilesDir(), "pelvarix-splash");
        folder.mkdirs();
        return new SplashMetaDataStore(folder);
    }
}
