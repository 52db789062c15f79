// Stand-in for the IAB Open Measurement SDK (OMSDK 1.2, not served): AdEvents; it only logs.
package e.c.a.a.a.d;

import android.util.Log;

public class a {
    private final b_2 session;

    private a(b_2 session) {
        this.session = session;
    }

    /** createAdEvents */
    public static a a(b_2 session) {
        return new a(session);
    }

    /** impressionOccurred */
    public void a() {
        Log.i("OMSDK", session.b() + " impression");
    }
}
