package pelvarix;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Values the SDK keeps for the whole process (the user agent, the viewable rate)
 */
public class KeyValueCache {
    private static final KeyValueCache instance = new KeyValueCache();
    private final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<>();

    public static KeyValueCache getInstance() {
        return instance;
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }
}
