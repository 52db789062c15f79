package pelvarix;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DeviceInfo {

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Left-pads single-character colon-separated groups with a zero, e.g. "a:b:0c" becomes
     * "0a:0b:0c"; longer groups pass through unchanged. A null argument throws.
     */
    public static String formatMacAddress(final String mac) {
        ArrayList<String> copyMac = new ArrayList<>();
        if(mac.split(":").length > 0) {
            String[] macAddrSplit = mac.split(":");
            for(String macAddrTmp : macAddrSplit) {
                if(macAddrTmp.length() == 1)
                    macAddrTmp = "0" + macAddrTmp;
                copyMac.add(macAddrTmp);
            }
        }
        return TextUtils.join(":", copyMac);
    }

    /**
     * Two lowercase hex digits per byte, negative bytes included: {0x0a, (byte)0xff} gives "0aff".
     */
    public static String toHexString(byte[] bytes) {
        StringBuffer stringBuffer = new StringBuffer();
        String stmp;
        for (int i = 0; i < bytes.length; i++) {
            stmp=String.format("%02x", bytes[i]);
            stringBuffer.append(stmp);
        }
        return stringBuffer.toString();
    }

    /**
     * Returns pairs of display name then MAC, one pair per interface that holds the given address.
     * On any exception, whatever was collected so far is returned, possibly empty.
     */
    public static ArrayList<String> getMacAddresses(InetAddress localInetAddress) {
        ArrayList<String> macList = new ArrayList<>();
        try {
            String wifiApName = "";
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> inetAddrs = Collections.list(intf.getInetAddresses());
                for (InetAddress inetAddr : inetAddrs) {
                    if (!inetAddr.equals(localInetAddress))
                        continue;

                    byte[] macAddr = intf.getHardwareAddress();
                    if (macAddr == null) {
                        continue;
                    }

                    StringBuilder macAddrAB = new StringBuilder();
                    for (byte b : macAddr) {
                        int unsignedByte = b & 0xFF;

                        // Only values 0 to 9 get a zero here; 10 to 15 produce a single hex digit,
                        // which the length check below repairs.
                        if (unsignedByte / 10 == 0) {
                            macAddrAB.append("0" + Integer.toHexString(unsignedByte) + ":");
                        } else {
                            macAddrAB.append(Integer.toHexString(unsignedByte) + ":");
                        }
                    }

                    if (macAddrAB.length() > 0) {
                        macAddrAB.deleteCharAt(macAddrAB.length() - 1);
                    }

                    wifiApName = intf.getDisplayName();
                    macList.add(wifiApName);

                    String macAddrToAB = macAddrAB.toString();
                    // Six bytes as "xx:" groups minus the final colon is 17 characters; any other
                    // length is re-padded by formatMacAddress.
                    if (macAddrAB.toString().length() != 17) {
                        macAddrToAB = formatMacAddress(macAddrAB.toString());
                    }

                    macList.add(macAddrToAB);

                    // At most one pair is recorded per interface.
                    break;
                }
            }
        } catch (Exception e) {
        }
        return macList;
    }

    public static boolean isSimReady(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // A missing telephony service counts as not ready, like any state other than ready.
            int state = telephonyManager.getSimState();
            return (state == TelephonyManager.SIM_STATE_READY);
        } else {
            return false;
        }
    }

    @SuppressLint("MissingPermission")
    public static boolean isNetworkConnected(Context context, String type) {
        if(!PermissionUtil.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE))
            return false;
        ConnectivityManager manager;
        WifiManager wifiManager;
        try {
            manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            wifiManager = (WifiManager) context.getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
        } catch (Exception e) {
            return false;
        }
        switch (type) {
            case "wifi":
                // Without ACCESS_WIFI_STATE the radio check is skipped and only the active network
                // type decides; with it, a disabled radio falls through to false.
                if(PermissionUtil.hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
                    if (wifiManager != null && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                        return (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
                    }
                } else {
                    NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                    return (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
                }
                break;
            default:
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                return (networkInfo != null && networkInfo.isConnected());
        }
        return false;
    }

    public static boolean hasOrientationSensor(Context context) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sm != null) {
            List<Sensor> mList = sm.getSensorList(Sensor.TYPE_ORIENTATION);
            return (mList != null && mList.size() > 0);
        }
        return false;
    }

    public static boolean hasCamera(Context context) {
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            boolean hasCam = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
            return hasCam;
        }
        return false;
    }

    @SuppressLint("NewApi")
    public static boolean isHardwareAccelerated2(Context context) {
        if (context instanceof Activity) {
            boolean accelerated = ((Activity) context).getWindow().getDecorView().isHardwareAccelerated();

            if (!accelerated) {
                Logger.warn("VponDevice", "Hardware Accelerated is disabled, " +
                        "Suggest to enable Hardware Accelerated Using " +
                        "Activity.getWindow().setFlags(WindowManager.LayoutParams." +
                        "FLAG_HARDWARE_ACCELERATED," +
                        "WindowManager.LayoutParams." +
                        "FLAG_HARDWARE_ACCELERATED) on onCreate of Activity method");
            }

            return accelerated;
        }

        Logger.debug("VponDevice", "context cannot cast to " +
                "Activity, isEnableHardwareAccelerated return false");
        return false;
    }

    @SuppressLint("MissingPermission")
    public static String getDeviceId(Context context) {
        // Each identifier getter returns null while device identifiers are disabled.
        if(AppConfig.deviceIdsDisabled)
            return null;
        String deviceId = null;
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                deviceId = manager.getDeviceId();
            }
        } catch (Exception e) {}
        return deviceId;
    }

    @SuppressLint("MissingPermission")
    public static String getWifiIpAddress(Context context) {
        if(AppConfig.deviceIdsDisabled)
            return null;
        if(isNetworkConnected(context, "wifi")) {
            final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            try {
                int ipAddr = wifiManager.getConnectionInfo().getIpAddress();
                if(ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
                    ipAddr = Integer.reverseBytes(ipAddr);
                }
                // A negative int still gives four two's-complement bytes, here C0 A8 01 05, which
                // getByAddress reads as IPv4.
                byte[] ipByteArr = BigInteger.valueOf(ipAddr).toByteArray();
                InetAddress inetAddress = InetAddress.getByAddress(ipByteArr);
                return getMacAddresses(inetAddress).get(1);
            } catch (Exception e) {}
        }
        return null;
    }

    @SuppressLint("MissingPermission")
    public static String getBssid(Context context) {
        if(AppConfig.deviceIdsDisabled)
            return null;
        String bssid = null;
        try {
            final WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            bssid = wifiMgr.getConnectionInfo().getBSSID();
        } catch (Exception e) {
            Logger.warn("VponDevice", "getBSSID failed");
        }
        return bssid;
    }

    /**
     * Hashes the Android ID, not a MAC, into 40 lowercase hex characters; an ID that fails
     * StringUtil.isValid is returned unhashed.
     */
    public static String getMacSha1(Context context) {
        if(AppConfig.deviceIdsDisabled)
            return null;
        String mac = null;
        try {
            mac = getAndroidId(context);
            if (mac != null && StringUtil.isValid(mac)) {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
                messageDigest.update(mac.getBytes());
                mac = toHexString(messageDigest.digest());
            }
        } catch (Exception e) {
            Logger.warn("VponDevice", "getMacMD5 failed");
            return null;
        }
        return mac;
    }

    /**
     * Same as getMacSha1 but MD5, giving 32 lowercase hex characters; invalid IDs come back
     * unhashed.
     */
    public static String getMacMd5(Context context) {
        if(AppConfig.deviceIdsDisabled)
            return null;
        String md5 = null;
        try {
            md5 = getAndroidId(context);
            if (md5 != null && StringUtil.isValid(md5)) {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.update(md5.getBytes());
                md5 = toHexString(messageDigest.digest());
            }
        } catch (Exception e) {
            Logger.warn("VponDevice", "getMacMD5 failed");
            return null;
        }
        return md5;
    }

    public static String getSdkVersion(Context context) {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }
        return displayMetrics;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        if(AppConfig.deviceIdsDisabled)
            return null;
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Logger.warn("VponDevice", "getAndroidId failed");
        }
        return androidId;
    }

    /**
     * Falls back to the Android ID when the OpenUdid manager is not initialized or throws.
     */
    public static String getOpenUdid(Context context) {
        if(AppConfig.deviceIdsDisabled)
            return null;
        String openUdid;
        try {
            OpenUdidManager.init(context);
            if (OpenUdidManager.isInitialized()) {
                openUdid = OpenUdidManager.getOpenUdid();
            } else {
                openUdid = getAndroidId(context);
            }
        } catch (Exception e) {
            Logger.warn("VponDevice", "getOpenUdid failed");
            openUdid = getAndroidId(context);
        }
        return openUdid;
    }

    /**
     * Reports the square value as undefined, so callers never see square.
     */
    public static int getScreenOrientation(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_SQUARE ? Configuration.ORIENTATION_UNDEFINED : orientation;
    }

}
