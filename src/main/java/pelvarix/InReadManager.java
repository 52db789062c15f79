/*
 * A process-wide, thread-safe map from key to object, where each transaction's entry is an
 * InReadManagerEntry holding its own named values. getMediaPlayer reads one of those values under
 * a fixed key.
 */
package pelvarix;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The in-read ads of the process: an entry per transaction id, and the id of the ad shown full screen
 */
public class InReadManager {
    private static final InReadManager instance = new InReadManager();
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    public static InReadManager getInstance() {
        return instance;
    }

    public boolean contains(String key) {
        // ConcurrentHashMap throws on null keys, so contains and get answer false and null for
        // them instead.
        return key != null && values.containsKey(key);
    }

    public Object get(String key) {
        return key == null ? null : values.get(key);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public void remove(String key) {
        values.remove(key);
    }

    public void clear() {
        values.clear();
    }

    /**
     * The media player of that transaction, null when there is none
     */
    public InReadMediaPlayer getMediaPlayer(String txId) {
        // A missing entry, or one that is not an InReadManagerEntry, gives null.
        Object entry = get(txId);
        return entry instanceof InReadManagerEntry
                ? (InReadMediaPlayer) ((InReadManagerEntry) entry).getValue("_vpon_in_read_media_player") : null;
    }

    /**
     * An inner class, so an entry is created from an instance, as in getInstance().new
     * InReadManagerEntry().
     */
    public class InReadManagerEntry {
        private final Map<String, Object> entryValues = new ConcurrentHashMap<>();

        public void putValue(String key, Object value) {
            entryValues.put(key, value);
        }

        public Object getValue(String key) {
            return entryValues.get(key);
        }

        public boolean hasValue(String key) {
            return entryValues.containsKey(key);
        }

        public void clearValues() {
            entryValues.clear();
        }
    }
}
