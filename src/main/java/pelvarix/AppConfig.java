package pelvarix;

/**
 * The SDK's settings
 */
public class AppConfig {
    public static boolean useGooglePlayService = true;
    public static boolean deviceIdsDisabled = false;
    /** where in-read ads are requested */
    public static String adServerUrl = "https://api-ssp.ads.example/mob";
    /** where splash ads are requested: this URL, "/", the unit id */
    public static String splashServerUrl = "https://api-ssp.ads.example/splash";
    /** the Open Measurement service script */
    public static String omScriptUrl = "https://m.nimbad.example/om/omsdk-nimbad-latest.js";
}
