/*
 * Keeps one SplashAdData in a file named splash.json inside the given folder. write stores the
 * JSON from the data's toJson as UTF-8 bytes, read parses that file back through
 * SplashAdData.fromJson, and delete removes it. read and write log any failure and return null or
 * false rather than throwing.
 */
package pelvarix;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The last cacheable splash ad, kept as JSON in the app's files
 */
public class SplashMetaDataStore {
    public final File file;

    SplashMetaDataStore(File folder) {
        file = new File(folder, "splash.json");
    }

    public boolean exists() {
        return file.exists();
    }

    public SplashAdData read() {
        try {
            // A missing file, malformed JSON or a fromJson failure all land in the catch below and
            // give null.
            return SplashAdData.fromJson(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            Logger.warn("SplashMetaDataStore", "cannot read " + file + ": " + e);
            return null;
        }
    }

    public boolean write(SplashAdData data) {
        try {
            Files.write(file.toPath(), data.toJson().toString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            Logger.warn("SplashMetaDataStore", "cannot write " + file + ": " + e);
            return false;
        }
    }

    public boolean delete() {
        return file.delete();
    }
}
