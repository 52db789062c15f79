// Stand-in for the IAB Open Measurement SDK (OMSDK 1.2, not served): AdSession; it only logs.
package e.c.a.a.a.d;

import android.util.Log;
import android.view.View;

import java.util.UUID;

public class b_2 {
    private final String id = UUID.randomUUID().toString();

    /** createAdSession */
    public static b_2 a(c_2 configuration, d_2 context) {
        return new b_2();
    }

    /** start */
    public void c() {
        Log.i("OMSDK", id + " start");
    }

    /** finish */
    public void a() {
        Log.i("OMSDK", id + " finish");
    }

    /** getAdSessionId */
    public String b() {
        return id;
    }

    /** registerAdView */
    public void b(View adView) {
        Log.i("OMSDK", id + " registerAdView " + adView);
    }
}
