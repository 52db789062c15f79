// Stand-in for the IAB Open Measurement SDK (OMSDK 1.2, not served): AdSessionContext.
package e.c.a.a.a.d;

import android.webkit.WebView;

import java.util.List;

public class d_2 {
    /** createHtmlAdSessionContext */
    public static d_2 a(g_2 partner, WebView webView, String customReferenceData) {
        return new d_2();
    }

    /** createNativeAdSessionContext */
    public static d_2 a(g_2 partner, String omidJs, List<h_2> resources, String customReferenceData) {
        return new d_2();
    }
}
