/*
 * Reads the advertising id through reflection, so the SDK needs no compile-time link to Google
 * Play services, and caches it in one shared instance. initialize triggers that read and logs any
 * failure instead of throwing. getVendorParameters builds its text from the cached id only.
 */
package pelvarix;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * What the device tells about its advertising id and Google Play services
 */
public class AdSessionRegistry {
    private static final AdSessionRegistry instance = new AdSessionRegistry();
    private String advertisingId;

    public static AdSessionRegistry getInstance() {
        return instance;
    }

    public boolean isExistGooglePlayServiceClass() {
        try {
            // The class exists only when the app bundles the Play services identifier library.
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public boolean isRunningGooglePlayService(Context context) {
        try {
            // An installed Google Play services package is found by name; NameNotFoundException
            // means it is absent.
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The advertising id, when Google Play services can give one; null otherwise
     */
    public String getAdvertisingId(Context context) throws Exception {
        // Once an id is cached it is returned without another lookup; a null result is tried again
        // on the next call.
        if (advertisingId == null && AppConfig.useGooglePlayService && isExistGooglePlayServiceClass()
                && isRunningGooglePlayService(context)) {
            // Invoked on a null target because getAdvertisingIdInfo is static; any reflection or
            // library exception propagates to the caller.
            Object info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                    .getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            advertisingId = (String) info.getClass().getMethod("getId").invoke(info);
        }
        return advertisingId;
    }

    public void initialize(Context context) {
        try {
            getAdvertisingId(context);
        } catch (Exception e) {
            // Failures are only logged at debug level, leaving advertisingId null.
            Logger.debug("AdSessionRegistry", "no advertising id", e);
        }
    }

    /**
     * The parameters that verification vendors get about this device's session
     */
    public String getVendorParameters() {
        // With a cached id "abc" this gives "aid=abc"; before any id is read it gives "".
        return advertisingId == null ? "" : "aid=" + advertisingId;
    }
}
