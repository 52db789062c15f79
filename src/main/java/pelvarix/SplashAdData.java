/*
 * Holds one splash ad, filled by setters or fromJson and written out by toJson under short keys;
 * toString shows that JSON. String fields are optional in the JSON, while expiry, countdown,
 * cacheable and the tracker list are required.
 */
package pelvarix;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One splash ad: its image, landing page, countdown, expiry and tracking URLs
 */
public class SplashAdData {
    public String imageUrl;
    public String landingPageUrl;
    public String clickAction;
    /**
     * Defaults of 0 for the expiry and 5 seconds for the countdown, used when setters leave them
     * alone.
     */
    public Long expireTime = 0L;
    public Integer countDownSeconds = 5;
    public boolean cacheable;
    public String impressionUrl;
    public String clickUrl;
    public ArrayList<String> thirdPartyTrackingUrls = new ArrayList<>();

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Where the image comes from, and the key of its cached copy
     */
    public String getImageUri() {
        return imageUrl;
    }

    public void setLandingPageUrl(String landingPageUrl) {
        this.landingPageUrl = landingPageUrl;
    }

    public void setClickAction(String clickAction) {
        this.clickAction = clickAction;
    }

    public Long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(Long expireTime) {
        this.expireTime = expireTime;
    }

    public void setCountDownSeconds(Integer countDownSeconds) {
        this.countDownSeconds = countDownSeconds;
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public void setImpressionUrl(String impressionUrl) {
        this.impressionUrl = impressionUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setThirdPartyTrackingUrls(ArrayList<String> urls) {
        // Keeps the given list itself, so later changes to it show here.
        thirdPartyTrackingUrls = urls;
    }

    public JSONObject toJson() throws JSONException {
        // JSONObject.put with a null value removes the key, so unset URL fields are left out of
        // the JSON.
        return new JSONObject().put("u", imageUrl).put("clk_u", landingPageUrl).put("clk_a", clickAction)
                .put("ex", expireTime).put("cd", countDownSeconds).put("ca", cacheable).put("imp", impressionUrl)
                .put("clk", clickUrl).put("tr", new JSONArray(thirdPartyTrackingUrls));
    }

    public static SplashAdData fromJson(JSONObject json) throws JSONException {
        SplashAdData data = new SplashAdData();
        // Absent string keys give null, matching the keys toJson leaves out.
        data.imageUrl = json.optString("u", null);
        data.landingPageUrl = json.optString("clk_u", null);
        data.clickAction = json.optString("clk_a", null);
        // getLong, getInt and getBoolean throw JSONException when the key is missing, so ex, cd
        // and ca must be present.
        data.expireTime = json.getLong("ex");
        data.countDownSeconds = json.getInt("cd");
        data.cacheable = json.getBoolean("ca");
        data.impressionUrl = json.optString("imp", null);
        data.clickUrl = json.optString("clk", null);
        // tr must be present as an array; its strings are appended to the new instance's empty
        // list.
        JSONArray trackers = json.getJSONArray("tr");
        for (int i = 0; i < trackers.length(); i++) {
            data.thirdPartyTrackingUrls.add(trackers.getString(i));
        }
        return data;
    }

    @Override
    public String toString() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            // Falls back to Object's default text when building the JSON fails.
            return super.toString();
        }
    }
}
