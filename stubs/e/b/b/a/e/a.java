// Stand-in for AdMob's AdListener (com.google.android.gms.ads; an ad service, not rebuilt).
package e.b.b.a.e;

public abstract class a {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }
}
