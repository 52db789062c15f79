// Stand-in for the IAB Open Measurement SDK (OMSDK 1.2, not served): Omid; it only logs.
package e.c.a.a.a;

import android.content.Context;
import android.util.Log;

public class a {
    private static boolean active;

    /** isActive */
    public static boolean b() {
        return active;
    }

    /** getVersion */
    public static String a() {
        return "1.2.0";
    }

    /** activateWithOmidApiVersion */
    public static boolean a(String version, Context context) {
        Log.i("OMSDK", "activate " + version);
        active = true;
        return true;
    }
}
