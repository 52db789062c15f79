package pelvarix;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Splash images kept in the app's files, by the URL they came from
 */
public class SplashImageStore {
    public final File folder;

    SplashImageStore(File folder) {
        this.folder = folder;
    }

    File fileOf(String url) {
        return new File(folder, "image-" + Integer.toHexString(url.hashCode()));
    }

    public void saveImage(String url, byte[] image) throws IOException {
        Files.write(fileOf(url).toPath(), image);
    }

    /**
     * The kept image of that URL, null when there is none
     */
    public Bitmap loadImage(String url) {
        File file = url == null ? null : fileOf(url);
        return file == null || !file.exists() ? null : BitmapFactory.decodeFile(file.getPath());
    }
}
