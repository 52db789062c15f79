package pelvarix;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class AbstractPelvarixController implements AdController,PhoneGapController {

  public JSONObject requestParams = new JSONObject();
  public Context context;
  public boolean initialized = false;
  public long lastLoadTime = -1;
  public Map<String, String> urlTypes = Collections.synchronizedMap(new HashMap<String, String>());
  public String vastUrl;
  public String trackingUrl;
  public String userAgent;
  public static long lastSendAccountsTime = 0L;
  public long timeoutMillis, delayMillis;

  public AbstractPelvarixController(Context context) {
    this.context = context;
    //initialize user-agent for later use
    initUserAgent();
    SdkInitializer.initialize(this.context);
  }


  /**
   * The value is cached in KeyValueCache under "user-agent", so a WebView is built at most once
   * while the cache holds it. The suffix is appended without a space.
   */
  private void initUserAgent() {
    if (KeyValueCache.getInstance().get("user-agent") == null) {
      StringBuffer stringBuffer = new StringBuffer();
      stringBuffer.append(new WebView(context).getSettings().getUserAgentString())  //get webview's useragent from webview
          .append("(Mobile; nimbad-sdk-a-v4.9.1)"); //platform info and sdk version
      userAgent = stringBuffer.toString();
      KeyValueCache.getInstance().put("user-agent", userAgent);
    } else {
      userAgent = (String) KeyValueCache.getInstance().get("user-agent");
    }
  }

  /**
   * The timestamp is static, so all controllers share it. The first call returns true and records
   * the time. After that it returns true only when strictly more than 24 h (86,400,000 ms) have
   * passed, and then resets the time.
   */
  public static boolean shouldSendAccounts() {
    long sendAccountsToServerTimestamp = lastSendAccountsTime;

    long currentTimestamp = System.currentTimeMillis();
    if (sendAccountsToServerTimestamp == 0) {
      lastSendAccountsTime = currentTimestamp;
      return true;
    }

    Logger.debug("AbstractPelvarixController",
        "accs info: sendAccountsToServerTimestamp:" + lastSendAccountsTime
            + " current:" + currentTimestamp);
    if ((currentTimestamp - lastSendAccountsTime) > 86400000L) {
      lastSendAccountsTime = currentTimestamp;
      return true;
    }

    return false;
  }

  @Override
  public Activity getActivity() {
    // Returns null for non-Activity contexts such as the application context.
    if (context instanceof Activity)
      return (Activity) context;
    Logger.debug("AbstractPelvarixController", "Call getActivity() return null");
    return null;
  }

  @Override
  public Object onResponse(String requestId, Object respObject) {
    Logger.verbose("AbstractPelvarixController", "nimbad api server response, current timestamp: " + System.currentTimeMillis() + " milliseconds.");
    if (requestId.equals("Success")) {
      onSuccess(respObject);
    } else if (requestId.equals("Fail")) {
      onFail(respObject);
    }
    return null;
  }

  public abstract void onFail(Object respObject);

  public abstract void onSuccess(Object respObject);

  public void setVastUrl (String vastUrl) {
    this.vastUrl = vastUrl;
  }

  public void setTrackingUrl (String trackingUrl) {
    this.trackingUrl = trackingUrl;
  }

  public boolean isNetworkAvailable() {
    ConnectivityManager cm = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
    // A network that is still connecting counts as available.
    if (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting()) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Copies the values at call time. The getters return 0 until this has run once.
   */
  public void updateTimingConfig() {
    TimingConfig timingConfig = TimingConfig.getInstance();
    timeoutMillis = timingConfig.getTimeoutMillis();
    delayMillis = timingConfig.getDelayMillis();
  }

  public long getTimeoutMillis() {
    return timeoutMillis;
  }

  public long getDelayMillis() {
    return delayMillis;
  }

  @Override
  public void setClickUrl(String clickUrl) {
    urlTypes.put("url_type_click", clickUrl);
  }

  @Override
  public void setImpressionUrl(String impressionUrl) {
    urlTypes.put("url_type_impression", impressionUrl);
  }

  @Override
  public void setAdLocationUrl(String adLocationUrl) {
    urlTypes.put("url_type_adLocation", adLocationUrl);
  }
}
