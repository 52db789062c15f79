package com.evrerio.cordova;

import android.content.Context;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import okhttp3.ResponseBody;
import okhttp3.Headers;

import retrofit2.Response;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import pelvarix.AdController;
import pelvarix.AdWebView;
import pelvarix.HttpRequester;
import pelvarix.KeyValueCache;
import pelvarix.Logger;
import pelvarix.PhoneGapController;
import pelvarix.SplashAdData;
import pelvarix.StringUtil;

/**
 * Bridge object for the splash page. Context, web view and controller are held weakly so the page
 * does not keep them alive, and each use must allow for them being gone.
 */
public class PelvarixSplashPlugin {

	public WeakReference<Context> contextRef ;
	public WeakReference<AdWebView> webViewRef;
	public WeakReference<AdController> controllerRef;
	/**
	 * One instance is reused for every request. Fields a later response lacks keep their earlier
	 * values.
	 */
	public final SplashAdData splashAdData = new SplashAdData();

	public PelvarixSplashPlugin(Context activity, AdWebView webView,
					  AdController controller) {
		contextRef = new WeakReference<>(activity);
		webViewRef = new WeakReference<>(webView);
		controllerRef = new WeakReference<>(controller);
	}

	/**
	 * Parses the url parameters from the given URL.
	 *
	 * @param url The URL to parse.
	 * @return Returns a map of the decoded parameter names and values,
	 *         or null if the query cannot be parsed.
	 */
	private Map<String, String> parseUrlParameters(URL url) {
		// A missing query, or a pair without "=", throws and gives null. A repeated key keeps its
		// last value. The LinkedHashMap keeps the query order.
		try {
			Map<String, String> urlParameters = new LinkedHashMap<String, String>();
			String query = url.getQuery();
			String[] pairs = query.split("&");
			for (String pair : pairs) {
				int idx = pair.indexOf("=");
				String key = URLDecoder.decode(pair.substring(0, idx), "UTF-8");
				String value = URLDecoder.decode(pair.substring(idx + 1), "UTF-8");

				urlParameters.put(key, value);
			}
			return urlParameters;
		} catch (Exception e) {
			Logger.warn("PelvarixSplashPlugin", "url: " + url.getHost() + "/"
					+ url.getPath() + ", parseUrlParameter throw Exception: "
					+ e.getMessage());
		}
		return null;
	}

	private void handleAdResponseError(int statusCode, Headers headers) {
		Logger.warn("PelvarixSplashPlugin","doAdReq return status code:" + statusCode);
		String error = null;

		error = headers.get("Pelvarix-Status-Code");
		if (error != null) {
			Logger.warn("PelvarixSplashPlugin",
					"doAdReq return error status code:" + error);
		}

		error = headers.get("Pelvarix-Status");
		if (error != null) {
			Logger.warn("PelvarixSplashPlugin","doAdReq return error status:" + error);
		}

		error = headers.get("Pelvarix-Status-Desc");
		if (error != null) {
			Logger.warn("PelvarixSplashPlugin","doAdReq return error status description:" + error);
		}

		// invoke Java Runnable on UI thread
		// for action -> feed back to Js and render fail event
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// No ad, push into null and dispatchEvent "Status"="Fail" to Javascript
				if (webViewRef.get() != null)
					webViewRef.get().notifySplashResult("Fail", null);
			}
		};
		if (controllerRef.get().getActivity() != null)
			controllerRef.get().getActivity().runOnUiThread(r);
	}

	// prepare for splashAd data
	private void handleResponseHeaders(Headers headers, PhoneGapController phoneGap) {
		String point = null;
		// Ad data arrives in the Location header of a redirect, and its query string is parsed
		// below. An empty header counts as absent.
		point = headers.get("Location");

		Logger.verbose("PelvarixSplashPlugin","locationUrl:" + point);
		if (point != null && !point.isEmpty()) {
			phoneGap.setAdLocationUrl(point);
			parseSplashAdData(point);
		}

		point = headers.get("Pelvarix-Imp");
		Logger.verbose("PelvarixSplashPlugin","impressionUrl:" + point);
		if (point != null && !point.isEmpty()) {
			phoneGap.setImpressionUrl(point);
			splashAdData.setImpressionUrl(point);
		}

		point = headers.get("Pelvarix-Clk");
		Logger.verbose("PelvarixSplashPlugin","clickUrl:" + point);
		if (point != null && !point.isEmpty()) {
			phoneGap.setClickUrl(point);
			splashAdData.setClickUrl(point);
		}

		Logger.verbose("PelvarixSplashPlugin","splash ad data content: " + splashAdData);
	} // end of handleResponseHeaders


	private void parseSplashAdData(String locationUrl) {
		try {
			URL _url = new URL(locationUrl);
			// A null map from an unparsable query throws at the first lookup, so nothing in this
			// call is set.
			Map<String, String> _parameters = this.parseUrlParameters(_url);

			// Image url
			if (_parameters.containsKey("u")) {
				splashAdData.setImageUrl(_parameters.get("u"));
			} else {
				Logger.warn("PelvarixSplashPlugin","Cannot get image URL (cannot find key:u in query url parameters)");
			}

			//landing page url
			if (_parameters.containsKey("clk_u"))
				splashAdData.setLandingPageUrl(_parameters.get("clk_u"));
			else
				Logger.warn("PelvarixSplashPlugin","Cannot get landing page URL (cannot find key:clk_u in query url parameters)");


			// click action
			if (_parameters.containsKey("clk_a")){
				splashAdData.setClickAction(_parameters.get("clk_a"));
			} else {
				Logger.warn("PelvarixSplashPlugin","Cannot get to touch event after click action (cannot find key:clk_a in query url parameters)");
			}


			// expire time
			if(_parameters.containsKey("ex")) {
				// A non-numeric "ex" or "cd" throws and ends parsing there. Keys before it stay
				// set, but cache flag and tracking are skipped.
				splashAdData.setExpireTime(Long.valueOf(_parameters.get("ex")));
			}else{
				Logger.warn("PelvarixSplashPlugin","Cannot get expire time (cannot find key:ex in query url parameters)");
			}

			// count down seconds
			if (_parameters.containsKey("cd")) {
				splashAdData.setCountDownSeconds(Integer.valueOf(_parameters.get("cd")));
			} else {
				Logger.warn("PelvarixSplashPlugin","Cannot get count down second (cannot find key:cd in query url parameters)");
			}

			//can cache
			if (_parameters.containsKey("ca")) {
				// Only the exact value "1" enables caching.
				boolean canCache = _parameters.get("ca").equals("1") ? true: false;
				splashAdData.setCacheable(canCache);
			} else{
				Logger.warn("PelvarixSplashPlugin","Cannot get cache capability (cannot find key:ca in query url parameters)");
			}

			// Tracking
			ArrayList<String> trackingList = new ArrayList<String>();
			if(_parameters.containsKey("tr0")){
				trackingList.add(_parameters.get("tr0"));
			}else{
				Logger.verbose("PelvarixSplashPlugin","Cannot get third party tracking_0(cannot find key:tr0 in query url parameters)");
			}

			if(_parameters.containsKey("tr1")){
				trackingList.add(_parameters.get("tr1"));
			}else{
				Logger.verbose("PelvarixSplashPlugin","Cannot get third party tracking_1(cannot find key:tr1 in query url parameters)");
			}

			if(_parameters.containsKey("tr2")){
				trackingList.add(_parameters.get("tr2"));
			}else{
				Logger.verbose("PelvarixSplashPlugin","Cannot get third party tracking_2(cannot find key:tr2 in query url parameters)");
			}

			if(_parameters.containsKey("tr3")){
				trackingList.add(_parameters.get("tr3"));
			}else{
				Logger.verbose("PelvarixSplashPlugin","Cannot get third party tracking_3(cannot find key:tr3 in query url parameters)");
			}

			if(_parameters.containsKey("tr4")){
				trackingList.add(_parameters.get("tr4"));
			}else{
				Logger.verbose("PelvarixSplashPlugin","Cannot get third party tracking_4(cannot find key:tr4 in query url parameters)");
			}

			if(_parameters.containsKey("tr5")){
				trackingList.add(_parameters.get("tr5"));
			}else{
				Logger.verbose("PelvarixSplashPlugin","Cannot get third party tracking_5(cannot find key:tr5 in query url parameters)");
			}

			if(_parameters.containsKey("tr6")){
				trackingList.add(_parameters.get("tr6"));
			}else{
				Logger.verbose("PelvarixSplashPlugin","Cannot get third party tracking_6(cannot find key:tr6 in query url parameters)");
			}

			if(_parameters.containsKey("tr7")){
				trackingList.add(_parameters.get("tr7"));
			}else{
				Logger.verbose("PelvarixSplashPlugin","Cannot get third party tracking_7(cannot find key:tr7 in query url parameters)");
			}

			if(_parameters.containsKey("tr8")){
				trackingList.add(_parameters.get("tr8"));
			}else{
				Logger.verbose("PelvarixSplashPlugin","Cannot get third party tracking_8(cannot find key:tr8 in query url parameters)");
			}

			if(_parameters.containsKey("tr9")){
				trackingList.add(_parameters.get("tr9"));
			}else{
				Logger.verbose("PelvarixSplashPlugin","Cannot get third party tracking_9(cannot find key:tr9 in query url parameters)");
			}
			splashAdData.setThirdPartyTrackingUrls(trackingList);

		} catch (Exception e) {
			Logger.error("PelvarixSplashPlugin","setPelvarixSplashAdData throw Exception: " + e.getMessage(),e);
		}
	} // end of parseSplashAdData

	private void requestAd(String url, PhoneGapController phoneGap) {
		Response<ResponseBody> repBody = null;
		HttpRequester requester = new HttpRequester();

		//Here require to pass activity.
		if (contextRef.get() == null){
			// invoke Java Runnable on UI thread
			// for action -> feed back to Js and render fail event
			Runnable r = new Runnable() {
				@Override
				public void run() {
					// No ad, push into null and dispatchEvent "Status"="Fail" to Javascript
					if (webViewRef.get() != null)
						webViewRef.get().notifySplashResult("Fail", null);
				}
			};
			if (controllerRef.get().getActivity() != null)
				controllerRef.get().getActivity().runOnUiThread(r);
			return;
		}

		ResponseBody body = null;
		try {
			repBody = requester.request(contextRef.get(), url);

			body = repBody.body();

			int statusCode = repBody.code();
			Logger.verbose("PelvarixSplashPlugin","HTTP-STATUS-CODE:" + statusCode);
			// Only a redirect status counts as an ad. Any other status, including 200, goes to the
			// error path.
			if (statusCode == 302 || statusCode == 301|| statusCode == 303) {
				handleResponseHeaders(repBody.headers(), phoneGap);

				// feed back to Js and render splash related data, on the UI thread
				final AdWebView webView = webViewRef.get();
				if (controllerRef.get().getActivity() != null && webView != null)
					controllerRef.get().getActivity().runOnUiThread(() -> webView.notifySplashResult("Success", splashAdData));

			} else {
				handleAdResponseError(statusCode, repBody.headers());
			}

		} catch (Exception e) {
			Logger.error("PelvarixSplashPlugin",e.getMessage(),e);
			// no answer: dispatch "Fail" to Javascript on the UI thread
			final AdWebView webView = webViewRef.get();
			if (controllerRef.get().getActivity() != null && webView != null)
				controllerRef.get().getActivity().runOnUiThread(() -> webView.notifySplashResult("Fail", null));
		} finally {
			// The body is closed on every path, including after an exception.
			if (null != body)
				body.close();
		}
	} // end of requestAd

	public void doAdReq(String args) {
		try {
			String url = null;
			Long start = System.currentTimeMillis();
			Logger.info("PelvarixSplashPlugin","call doAdReq args:" + args);

			Logger.verbose("PelvarixSplashPlugin","combine ad url finish, current timeStamp: " + start + " milliseconds.");
			Logger.info("PelvarixSplashPlugin",
					(Looper.getMainLooper().getThread() == Thread.currentThread()) ? ( "[Main ui thread] current thread id: " + Thread.currentThread())
							: ("[work thread] current thread id: " + Thread.currentThread()));

			/*
			 * Check this method is call by PelvarixAdWebView or not
			 */
			AdWebView wv = webViewRef.get();
			// Requests go ahead only when the web view is still in its "init" or "init-finish"
			// phase, or is already gone.
			if ((wv != null) &&
					!wv.getPelvarixWebViewId().equals("init")
					&& !wv.getPelvarixWebViewId().equals("init-finish"))  {
				Logger.warn("PelvarixSplashPlugin","ERROR!, call doAdReq from PelvarixAdWebView ID:" + wv.getPelvarixWebViewId());
				return;
			}

			JSONObject jsonObject = new JSONObject(args);

			if (jsonObject.has("u"))
				url = jsonObject.getString("u");
			if (StringUtil.isEmpty(url)) {
				Logger.warn("PelvarixSplashPlugin","ERROR!, cannot get url!");
				return;
			}
			if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
				Logger.warn("PelvarixSplashPlugin","ERROR!, url format error!");
				return;
			}

			AdController controller = controllerRef.get();
			// jsonParser success?, create Connection
			if (controller instanceof PhoneGapController) {
				PhoneGapController phoneGap = (PhoneGapController) controller;
				requestAd(url, phoneGap);
			} else {
				Logger.warn("PelvarixSplashPlugin","phoneGap instanceof PelvarixControllerInterface is false at doAdReq");
			}
		} catch (Exception e) {
			Logger.error("PelvarixSplashPlugin","throw exception at doAdReq Exception:" + e.getMessage(),e);
		}
	} // end of doAdReq


	/**
	 * Load required SDK level parameters
	 * @param args JSON arguments holding the viewable rate
	 */
	public void doLoadSdkConstants(String args) {
		try {
			Logger.info("PelvarixSplashPlugin","call doLoadSdkConstants args:" + args);

			Logger.info("PelvarixSplashPlugin", (Looper.getMainLooper().getThread() == Thread.currentThread()) ? ("[Main ui thread] current thread id: " + Thread.currentThread()) : ("[work thread] current thread id: " + Thread.currentThread()));
			JSONObject jsonObject = new JSONObject(args);
			KeyValueCache cache = KeyValueCache.getInstance();

			// getDouble throws when the key is missing or not numeric, and then the cache keeps
			// its old value.
			double coverRate = jsonObject.getDouble("viewable_rate");
			Logger.info("PelvarixSplashPlugin","cover rate:" + coverRate);
			cache.put("viewable_rate", coverRate);
		} catch (Exception e) {
			Logger.error("PelvarixSplashPlugin","throw exception at doAdReq Exception:" + e.getMessage(),e);
		}
	} // end of doLoadSdkConstants


	/**
	 * WebView calls this from its JavaScript bridge thread, not the UI thread. That is why results
	 * are posted with runOnUiThread.
	 */
	@JavascriptInterface
	public boolean execute(String action, String args) {
		try {
			// load sdk constants parameters from js
			if ("load_sdk_constants".equals(action)) {
				this.doLoadSdkConstants(args);
			} else if ("ad_req".equals(action)) {
				this.doAdReq(args);
			}
			// Unknown actions are ignored but still return true. Both handlers catch their own
			// exceptions.
			return true;
		} catch (Exception e) {
			Logger.error("PelvarixSplashPlugin","execute throw exception",e);
		}
		return false;
	}
}
