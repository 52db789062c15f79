/*
 * Logs traced calls at debug level and checks granted permissions; an ad request needs only
 * INTERNET.
 */
package pelvarix;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtil {
    public static void traceCall(String tag, String method) {
        Logger.debug(tag, "call " + method);
    }

    public static boolean hasPermission(Context context, String permission) {
        // True when either the calling process or this app holds the permission.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * An ad request needs the network
     */
    public static boolean hasRequiredPermissions(Context context) {
        return hasPermission(context, Manifest.permission.INTERNET);
    }
}
