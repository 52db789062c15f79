package pelvarix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.view.View;
import android.webkit.WebView;

import okhttp3.ResponseBody;
import retrofit2.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsOpenMeasureController implements AdSessionListener {
  public OmHelper omHelper;
  public Context context;
  public e.c.a.a.a.d.b_2 adSession = null;
  public e.c.a.a.a.d.j.e_2 adEvents = null;
  public String adId;
  public String replacementId;
  public boolean finished = false;
  public String vendorKey = null;
  public List<String> verificationUrls = null;
  public String vendorParams = null;

  public class OmHelper {
    public WeakReference<Context> contextRef;
    public JSONObject params = new JSONObject();

    public Runnable updateTask = new Runnable(){  //runnable run on a thread to download the latest service js

    @Override
    public
    void run() {
      Logger.debug("updateServiceJs", "run invoked");
      if (context != null) {
        Logger.debug("updateServiceJs", "context is not null");
        SharedPreferences sharedPreferences = context.getSharedPreferences("_vpon_0pen_measurement", Context.MODE_PRIVATE);
        if (needsUpdate(sharedPreferences)) {
          HttpRequester httpRequester = new HttpRequester();
          try {
            // Only a 200 response with a non-empty body is stored. Any other outcome leaves the
            // previous script and timestamp in place, so the next run tries again.
            Response<ResponseBody> bodyResponse = httpRequester.request(context, AppConfig.omScriptUrl);
            if (bodyResponse.code() == 200) {
              if(bodyResponse.body() !=null ) {
                String json = bodyResponse.body().string();
                Logger.debug("updateServiceJs", "bodyResponse.body.string : " + json);
                if (json != null && !json.isEmpty()) {
                  long now = System.currentTimeMillis();
                  sharedPreferences.edit()
                      .putLong("_vpon_0m_last_check_time", now)
                      .putString("_vpon_0m_service_js", json)
                      .apply();
                  Logger.debug("updateServiceJs", "------> serviceJs updated!!");
                }
              }

            }
          } catch (IOException e) {
            Logger.error("updateServiceJs", e.getMessage(), e);
          } catch (KeyManagementException e) {
            Logger.error("updateServiceJs", e.getMessage(), e);
          } catch (NoSuchAlgorithmException e) {
            Logger.error("updateServiceJs", e.getMessage(), e);
          } catch (KeyStoreException e) {
            Logger.error("updateServiceJs", e.getMessage(), e);
          }
        } else {  //context is present but the last check is less than a day old
          Logger.info("updateServiceJs", "doesn't need update this time");
        }
      } else {  //if context is null
        Logger.info("updateServiceJs", "context is null");
      }
    }
    };

    public OmHelper(Context activity, String replacementId, String adId) {
      contextRef = new WeakReference<Context>(activity);
      try {
        params.put("replacementId", replacementId);
        params.put("adid", adId);
      } catch (JSONException e) {/* left blank */}
      // Every OmHelper starts its own download thread. The task reads the outer context field,
      // which is why the outer constructor assigns context first.
      new Thread(updateTask).start();
    }

    /**
     * Any incompatibility throws out of both session creation methods.
     */
    private void checkVersionCompatibility() {  //check omsdk version
      if(!e.c.a.a.a.a.b()) {
        if(!e.c.a.a.a.a.a(e.c.a.a.a.a.a(), contextRef.get().getApplicationContext())) {
          throw new RuntimeException("Versions are incompatible");
        }
      }
    }

    private boolean needsUpdate(SharedPreferences sharedPreferences) {
      long lastTimeMark = sharedPreferences.getLong("_vpon_0m_last_check_time", 0);
      Logger.debug("OmHelper", "lastTimeMark : " +  lastTimeMark);
      // 86,400,000 ms is 24 hours. A check stored at 10:00 yesterday allows a download from 10:00
      // today. A missing timestamp reads as 0, so the first run always downloads.
      return (System.currentTimeMillis() - lastTimeMark) >= 86400000L;
    }

    private e.c.a.a.a.d.g_2 createPartner() {  //create partner (partner name and sdk version)
      return e.c.a.a.a.d.g_2.a("Nimbad", "v4.9.1");
    }

    /**
     * A malformed URL is logged and skipped without dropping the others. An empty result, which
     * includes an empty input list, becomes null. The input list itself must not be null.
     */
    private List<e.c.a.a.a.d.h_2> createVerificationResources(String vendorKey, String params, List<String> verificationResources) {
      List<e.c.a.a.a.d.h_2> result = new ArrayList<e.c.a.a.a.d.h_2>();
      for (String verificationResource : verificationResources) {
        try {
          result.add(e.c.a.a.a.d.h_2.a(vendorKey, new URL(verificationResource), params));
        } catch (MalformedURLException e) {
          Logger.error("OmHelper", e.getMessage(), e);
        }
      }

      if (result.size() == 0) {
        return null;
      }
      return result;
    }

    /**
     * Falls back to the bundled asset if no check has ever been stored or the stored script is
     * empty. The updater writes the time and the script together, and only for a non-empty body.
     */
    private String getServiceJs() { //read service js from sharedpreferences or assets
      Logger.debug("OmHelper", "getServiceJs invoked!!");
      String serviceJs;
      SharedPreferences sharedPreferences = context.getSharedPreferences("_vpon_0pen_measurement", Context.MODE_PRIVATE);
      long lastTimeMark = sharedPreferences.getLong("_vpon_0m_last_check_time", 0);
      Logger.debug("OmHelper", "getServiceJs.lastTimeMark : " + lastTimeMark);
      String serviceJsFromPreference = sharedPreferences.getString("_vpon_0m_service_js", "");
      Logger.debug("OmHelper", "getServiceJs.serviceJs : " + serviceJsFromPreference);
      if (lastTimeMark == 0 || serviceJsFromPreference.isEmpty()) {
        Logger.debug("OmHelper", "------> getServiceJs from assets");
        serviceJs = readAssetServiceJs();
      } else {
        Logger.debug("OmHelper", "------> getServiceJs from sharedPreference");
        serviceJs = serviceJsFromPreference;
      }
      return serviceJs;
    }

    private String readAssetServiceJs() {
      AssetManager am = contextRef.get().getAssets();
      // readLine strips line endings and nothing is put back, so the asset must still run as a
      // script when joined onto one line.
      try (InputStream inputStream = am.open("vpon_omsdk-v1.js");
           BufferedReader br = new BufferedReader(new InputStreamReader(inputStream))) {

        StringBuilder out = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) {
          out.append(line);
        }

        return out.toString();
      } catch (IOException e) {
        Logger.error("OmHelper", "cannot read the service script asset", e);
      }
      return null;
    }

    /**
     * Makes a session over the given web view with no service script and no verification
     * resources. adEvents is not created here, so video callbacks do nothing for this session. A
     * null web view returns null before the version check.
     */
    public e.c.a.a.a.d.b_2 createWebViewSession(WebView webView) {  //create OMSDK session for a web view ad
      Logger.debug("OmHelper", "getWebViewAdSession invoked!!");
      Logger.debug("OmHelper", "webView is null ? " + (webView == null));
      if (webView == null) {
        return null;
      }

      checkVersionCompatibility();//check OMSDK version

      e.c.a.a.a.d.c_2 adSessionConfiguration = //OMSDK session configuration
          e.c.a.a.a.d.c_2.a(
              e.c.a.a.a.d.f_2.NATIVE,
              e.c.a.a.a.d.f_2.NONE,
              false
          );

      e.c.a.a.a.d.d_2 adSessionContext = //OMSDK session context for the web view
          e.c.a.a.a.d.d_2.a(createPartner(), //create partner for OMSDK
              webView,
              null);

      adSession = e.c.a.a.a.d.b_2.a(adSessionConfiguration, adSessionContext);//create the session

      return adSession;
    }

    public e.c.a.a.a.d.b_2 createSession(String vendorKey, String params, List<String> verificationUrls) {
      return this.createMediaSession(vendorKey, params, verificationUrls, true);  //true means video media
    }

    /**
     * Returns null when the service script cannot be read, or when no verification URL gives a
     * valid resource. The adSession field is only replaced after those checks pass. On a null
     * return it keeps its previous value.
     */
    public e.c.a.a.a.d.b_2 createMediaSession(String vendorKey, String params, List<String> verificationUrls, boolean isVideo) {  //create OMSDK session with the service js and verification resources
      checkVersionCompatibility(); //check OMSDK version

      /*
       * If creative type is audio or video, set videoEventsOwner to
       * NATIVE in order to use AdEvents.
       */
      e.c.a.a.a.d.f_2 owner = e.c.a.a.a.d.f_2.NATIVE;
      e.c.a.a.a.d.f_2 videoEventsOwner; //video ad needs events for playing video
      if (isVideo) {
        videoEventsOwner = owner;
      } else {
        videoEventsOwner = null;
      }
      Logger.debug("OmHelper", "videoEventsOwner is null ? " + (videoEventsOwner == null));
      e.c.a.a.a.d.c_2 adSessionConfiguration = //OMSDK session configuration
          e.c.a.a.a.d.c_2.a(
              owner,
              videoEventsOwner, 
              false
          );

      e.c.a.a.a.d.g_2 partner = createPartner();  //create partner
      String omidJs = getServiceJs(); //get serviceJs from sharedpreferences or assets
      Logger.error("OmHelper", "omidJs : " + omidJs);
      List<e.c.a.a.a.d.h_2> list = createVerificationResources(vendorKey, params, verificationUrls);

      if (list == null || omidJs == null) { //no valid verification resource or no service js
        return null;
      }

      e.c.a.a.a.d.d_2 adSessionContext = //OMSDK session context with the service js
          e.c.a.a.a.d.d_2.a(partner,
              omidJs,
              list, 
              null);

      adSession = e.c.a.a.a.d.b_2.a(adSessionConfiguration, adSessionContext);  //create the session

      // Media events and their properties exist only for video sessions. For other sessions
      // adEvents is left unchanged, and the video callbacks depend on it.
      if (isVideo) {
        adEvents = e.c.a.a.a.d.j.e_2.a(adSession);//create media events for the video ad
        e.c.a.a.a.d.j.d_2 adProperties = //ad properties
            e.c.a.a.a.d.j.d_2.a(
                true,
                e.c.a.a.a.d.j.c_2.STANDALONE
            );
        adEvents.a(adProperties);   //register ad properties to the media events
      }
      return adSession;
    }
  }//end of OmHelper class

  public AbsOpenMeasureController(Context context, String replacementId, String adId) {
    this.context = context;
    this.replacementId = replacementId;
    this.adId = adId;
    // Must stay after the context assignment, because the helper's update thread reads
    // this.context.
    this.omHelper = new OmHelper(context, replacementId, adId);
  }

  @Override
  public void startSession() {
    if(adSession != null){
      adSession.c();
      Logger.debug("AbsOpenMeasureController",
          "adSession("+ adSession.b() + ") start!!");
      // Clearing finished lets events flow again after an earlier stop().
      finished = false;
    }
  }

  @Override
  public List<String> getVerificationUrls() {
    return verificationUrls;
  }

  public void setVerificationUrls(List<String> verificationUrls) {
    this.verificationUrls = verificationUrls;
  }

  public void setVendorKey(String vendorKey) {
    this.vendorKey = vendorKey;
  }

  public void setVendorParams(String vendorParams) {
    this.vendorParams = vendorParams;
  }

  @Override
  public void stop() {
    Logger.debug("AbsOpenMeasureController",
        "adSession is null ? " + (adSession == null));

    if (adSession != null) {
      Logger.debug("AbsOpenMeasureController",
          "adSession("+ adSession.b() + ").finish invoked!!");
      adSession.a(); //stop OMSDK session
      // Once set, registerAdView, impression and all video callbacks are ignored until
      // startSession() runs again.
      finished = true;
    }
  }

  @Override
  public void registerAdView(View adView) {
    Logger.debug("AbsOpenMeasureController",
        "adView is null ? " + (adView == null));

    if (!finished && adSession != null) {
      Logger.debug("AbsOpenMeasureController",
          "adSession("+ adSession.b() + ").registerAdView");
      adSession.b(adView);  //register adview(actual ad's view)
    }
  }

  @Override
  public void impression() {
    // Needs only adSession, not adEvents, so it also fires for web view sessions.
    if (!finished && adSession != null) {
      Logger.debug("AbsOpenMeasureController",
          "adSession("+ adSession.b() + ").impressionOccurred !!!");
      e.c.a.a.a.d.a adEvents = e.c.a.a.a.d.a.a(adSession);  //get Event api
      adEvents.a(); //fire impression event
    }
  }

  /**
   * Expects {"t":..., "v":[{"u":[...],"k":...,"p":...}]}, and only the first vendor is used. A
   * JSON error stops parsing silently. Fields set before the error keep their new values, so URLs
   * can be replaced while the key and params stay old. An empty "v" array changes nothing.
   */
  public void parseOmJson(String omid) {
    try {
      if (omid == null || omid.isEmpty()) {
        return;
      }

      JSONObject omjson;
      omjson = new JSONObject(omid);
      Logger.debug("AbsOpenMeasureController", "omJson.t : " +omjson.getString("t"));
      String type = omjson.getString("t"); // JSParse Type
      JSONArray v = omjson.getJSONArray("v");
      Logger.debug("AbsOpenMeasureController", "vendor.length : " +v.length());
      JSONObject vendor = v.getJSONObject(0);

      List<String> urls = new ArrayList<String>();
      JSONArray verificationArray = vendor.getJSONArray("u");
      for (int index = 0; index < verificationArray.length(); index++) {
        urls.add(verificationArray.getString(index));
      }
      verificationUrls = urls;

      // For type "d", vendorKey and vendorParams keep whatever values they had before.
      if (!"d".equals(type)) {// vendor key and params are read unless the type is d
        String partnerName = vendor.getString("k");
        vendorKey = partnerName;
        String data = vendor.getString("p");
        vendorParams = data;
      }

    } catch (JSONException e) {
    }
  }

  //视频事件 - 开始
  @Override
  public void adUserInteraction(e.c.a.a.a.d.j.a interactionType) {
    // The video callbacks below are dropped after stop(), and also when the session was made
    // without video events.
    if (!finished && adEvents != null) {
      adEvents.a(interactionType);
    }
  }

  @Override
  public void playerStateChange(e.c.a.a.a.d.j.b_2 playerState) {
    if (!finished && adEvents != null) {
      adEvents.a(playerState);
    }
  }

  @Override
  public void midpoint() {
    if (!finished && adEvents != null) {
      adEvents.b();
    }
  }

  @Override
  public void firstQuartile() {
    if (!finished && adEvents != null) {
      adEvents.a();
    }
  }

  @Override
  public void start(float totalDuration, float currentVideoVolume){
    if (!finished && adEvents != null) {
      adEvents.a(totalDuration, currentVideoVolume);
    }
  }

  @Override
  public void thirdQuartile() {
    if (!finished && adEvents != null) {
      adEvents.c();
    }
  }

  @Override
  public void resume() {
    if (!finished && adEvents != null) {
      adEvents.f();
    }
  }

  @Override
  public void bufferStart() {
    if (!finished && adEvents != null) {
      adEvents.g();
    }
  }

  @Override
  public void complete() {
    if (!finished && adEvents != null) {
      adEvents.d();
    }
  }

  @Override
  public void pause() {
    if (!finished && adEvents != null) {
      adEvents.e();
    }
  }

  @Override
  public void bufferFinish() {
    if (!finished && adEvents != null) {
      adEvents.h();
    }
  }

  @Override
  public void volumeChange(long volume) {
    if (!finished && adEvents != null) {
      adEvents.c(volume);
    }
  }
  //视频事件 - 结束
}
