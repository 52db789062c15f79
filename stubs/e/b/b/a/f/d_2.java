// Stand-in for Google Analytics v4's GoogleAnalytics (not rebuilt).
package e.b.b.a.f;

import android.content.Context;

public class d_2 {
    public static d_2 a(Context context) {
        return new d_2();
    }

    public k b(String trackingId) {
        return new k();
    }
}
