/*
 * Keeps one shared instance whose context is the application context of whoever called getInstance
 * last. release clears that context until the next call.
 */
package pelvarix;

import android.content.Context;

/**
 * Holds the application context the SDK works with
 */
public class AdContextHelper {
    private static AdContextHelper instance;
    public Context context;

    public static synchronized AdContextHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AdContextHelper();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void release() {
        context = null;
    }
}
