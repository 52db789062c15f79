// Stand-in for AdMob's InterstitialAd (an ad service, not rebuilt): a blank placeholder ad.
package e.b.b.a.e;

import android.content.Context;

public class f_2 {
    private a listener;
    private boolean loaded;

    public f_2(Context context) {
    }

    public void a(String adUnitId) {
    }

    public void a(a listener) {
        this.listener = listener;
    }

    public void a(c_2 request) {
        g_2.load(listener, () -> loaded = true);
    }

    public boolean a() {
        return loaded;
    }

    public void b() {
        loaded = false;
        listener.onAdOpened();
        listener.onAdClosed();
    }
}
