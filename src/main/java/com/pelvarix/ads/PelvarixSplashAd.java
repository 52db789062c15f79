package com.pelvarix.ads;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;

import pelvarix.AdControllerListener;
import pelvarix.AdSessionRegistry;
import pelvarix.AppConfig;
import pelvarix.Logger;
import pelvarix.PermissionUtil;
import pelvarix.SplashAdController;
import pelvarix.SplashAdData;
import pelvarix.SplashImageProvider;
import pelvarix.SplashImageStore;
import pelvarix.SplashMetaDataProvider;
import pelvarix.SplashMetaDataStore;

/**
 * Splash ad that can show a cached, unexpired ad before asking the controller for a new one. One
 * instance allows a single loadAd call.
 */
public class PelvarixSplashAd implements com.pelvarix.ads.PelvarixAd, AdControllerListener {

    public PelvarixAdSplashListener listener = null;
    public Activity activity;
    public SplashAdController controller = null;
    public boolean invalidParams = false;
    public int endurableSecond = 3;
    public boolean adReceived = false;
    public boolean cacheHit = false;
    public boolean cacheUsable = false;
    public boolean canLoad = true;


    public static boolean isCacheHit(PelvarixSplashAd va)
    {
        return va.cacheHit;
    }

    public static Activity getActivity(PelvarixSplashAd va)
    {
        return va.activity;
    }

    public static boolean isCacheUsable(PelvarixSplashAd va)
    {
        return va.cacheUsable;
    }

    /**
     * A null unit id does not throw here; it sets invalidParams, and loadAd then reports
     * INVALID_REQUEST. The controller is created either way.
     */
    public PelvarixSplashAd(Activity activity, String vunitId, ViewGroup adContainerLayout) {
        this.activity = activity;
        // The controller takes the default timeout of 3 seconds here; later changes must go
        // through setEndurableSecond.
        this.controller = new SplashAdController(activity, adContainerLayout, this, this.endurableSecond);

        if (vunitId == null) {
            this.invalidParams = true;
        } else {
            this.controller.setAdUnitId(vunitId);

            String countryCode = "TW";
            this.controller.setCountryCode(countryCode);

            SplashMetaDataStore lastAdReader = (SplashMetaDataStore)(new SplashMetaDataProvider(activity)).get();
			SplashImageStore lastImageReader = (SplashImageStore)(new SplashImageProvider(activity)).get();

            // The cache counts as a hit only when the metadata exists, its image loads and its
            // expire time has not passed.
            if (lastAdReader.exists()) {
                SplashAdData lastAdData = lastAdReader.read();
                Object lastAdImg = lastImageReader.loadImage(lastAdData.getImageUri());

                if (lastAdImg != null) {
                    if (System.currentTimeMillis() > lastAdData.getExpireTime().longValue()) {
                        // Only the metadata is deleted for an expired ad, so the next check finds
                        // no cache.
                        if (lastAdReader.delete()) {
                            Logger.info("PelvarixSplashAd", "[splash-cache] ad has expired so delete success");
                        } else {
                            Logger.warn("PelvarixSplashAd", "[splash-cache] ad expired but delete fail");
                        }
                    } else {
                        Logger.info("PelvarixSplashAd", "[splash-cache] ad doesn\'t expire, so it can be displayed.");
                        this.cacheHit = true;
                        this.cacheUsable = true;
                    }
                } else {
                    Logger.error("PelvarixSplashAd", "[splash-cache] metaData file exists but imageUri == null, so no cache");
                }
            }
        }
    }

	// Destroy PelvarixSplashAd
    public void destroy() {
        if (this.activity != null) {
            this.activity = null;
        }

        if (this.controller != null) {
            this.controller.releaseResources();
            this.controller = null;
        }
    }

    // Disable Countdown Timer
    public void disableCountDown() {
        this.controller.setCountDownEnabled(false);
    }

    // Enable Countdown Timer
    public void enableCountDown() {
        this.controller.setCountDownEnabled(true);
    }

    // If a request for an ad has been completed successfully,
    // then the number of seconds to display the exhibition will be returned,
    // otherwise it will return -1
    public int getExhibitionSecond() {
        if (this.adReceived) {
            return this.controller.getCountdownSeconds();
        } else {
            return -1;
        }
    }

    /**
     * False once destroy() has cleared the controller.
     */
    @Override
    public boolean isReady() {
        if (this.controller != null) {
            return this.controller.initUserAgent();
        } else {
            return false;
        }
    }

    @Override
    public void loadAd(final PelvarixAdRequest paramPelvarixAdRequest) {

        Logger.info("PelvarixSplashAd", "call loadAd");

        // A second call is ignored. The flag is cleared before the checks below, so a call that
        // fails the permission check still uses up the one load.
        if (!this.canLoad) {
            Logger.warn("PelvarixSplashAd", "PelvarixSplashAd throw Exception: Instance repeat the call: com.pelvarix.ad.PelvarixSplashAd.loadad");
            return;
        }
        this.canLoad = false;

        final Activity context = this.activity;

        PermissionUtil.traceCall("PelvarixSplashAd", "loadAd");
        // These verbose lines log the current time shifted back and forward by one day (86,400,000
        // ms).
        Logger.verbose("PelvarixSplashAd", "call loadAd, 過期時間 current timeStamp: " + (System.currentTimeMillis() - 86400000L));
        Logger.verbose("PelvarixSplashAd", "call loadAd, 沒過期 current timeStamp: " + (System.currentTimeMillis() + 86400000L));
        Logger.verbose("PelvarixSplashAd", "call loadAd, current timeStamp: " + System.currentTimeMillis() + " milliseconds.");

        // A missing permission is reported to the listener as NETWORK_ERROR.
        if (!PermissionUtil.hasRequiredPermissions(context)) {
            Logger.warn("PelvarixSplashAd", "[splash] permission-checking is failed in loadAd!!");

            if (this.listener != null) {
                this.listener.onPelvarixFailedToReceiveAd(this, PelvarixAdRequest.PelvarixErrorCode.NETWORK_ERROR);
            }
            return;
        }

        if (AdSessionRegistry.getInstance().isExistGooglePlayServiceClass()) {
            if (!AdSessionRegistry.getInstance().isRunningGooglePlayService(context)) {
                Logger.error("PelvarixSplashAd", "isRunningGooglePlayService(mContext) return false");
                // This clears a global flag, and nothing here ever sets it back to true.
                AppConfig.useGooglePlayService = false;
            }
        } else {
            Logger.error("PelvarixSplashAd", "isExistGooglePlayServiceClass() return false");
            AppConfig.useGooglePlayService = false;
        }

        if (!this.invalidParams) {

            Runnable action = new Runnable() {
                @Override
                public void run() {
                    // The controller is checked again because destroy() may have run before this
                    // runnable reached the main thread.
                    if (PelvarixSplashAd.isCacheHit(PelvarixSplashAd.this) && PelvarixSplashAd.this.controller != null) {
                        SplashMetaDataStore lastMetaData = (SplashMetaDataStore)(new SplashMetaDataProvider(PelvarixSplashAd.getActivity(PelvarixSplashAd.this)).get());
                        SplashAdData lastAdData = lastMetaData.read();
                        PelvarixSplashAd.this.controller.loadFromSource(lastAdData.getImageUri(), SplashAdController.LoadSource.LOCAL);

                        // The metadata is deleted after the image is loaded, so a cached ad is
                        // shown only once.
                        if (lastMetaData.delete()) {
                            Logger.info("PelvarixSplashAd", "[splash-cache] ad has displayed so delete success");
                        } else {
                            Logger.warn("PelvarixSplashAd", "[splash-cache] ad has displayed but delete fail");
                        }

												// A cache hit is reported as received straight away,
												// before the controller is told about the request.
												PelvarixSplashAd.this.onVponAdReceived();
                    }
                    if (PelvarixSplashAd.this.controller != null)
                        PelvarixSplashAd.this.controller.setAdReceived(paramPelvarixAdRequest, PelvarixSplashAd.isCacheUsable(PelvarixSplashAd.this));
                }
            };

            // The advertising id is fetched off the main thread. A failure is only logged, and the
            // main-thread action is posted anyway.
            new Thread(new Runnable() {
			  @Override
			  public void run() {
				  try {
					  AdSessionRegistry.getInstance().getAdvertisingId(context);
				  } catch (Exception t) {
					  Logger.debug("PelvarixSplashAd", "DeviceDataCollector.instance().getAdvertisingId(mc); return Exception", t);
				  }

				  try {
					  new Handler(context.getMainLooper()).post(action);
				  } catch (Exception e) {
					  Logger.debug("PelvarixSplashAd", "go back main thread throw Exception", e);
				  }
			  }
          }).start();
        } else {
            Logger.warn("PelvarixSplashAd", "[splash] invalid parameters in loadAd!!");
            if (this.listener != null) {
                this.listener.onPelvarixFailedToReceiveAd(this, PelvarixAdRequest.PelvarixErrorCode.INVALID_REQUEST);
            }
        }
    }

    @Override
    @Deprecated
    public void onControllerWebViewReady(int paramInt1, int paramInt2) {
    }

    @Override
    @Deprecated
    public void onLeaveExpandMode() {
    }

    @Override
    @Deprecated
    public void onPrepareExpandMode() {
    }

    @Override
    public void onVponAdFailed(PelvarixAdRequest.PelvarixErrorCode errorCode) {
        if (this.listener != null) {
            this.listener.onPelvarixFailedToReceiveAd(this, errorCode);
        }
    }

    @Override
    public void onVponAdReceived() {
        this.adReceived = true;
        if (this.listener != null) {
            this.listener.onPelvarixReceiveAd(this);
        }
    }

    @Override
    public void onVponClick() {
        if (this.listener != null) {
            this.listener.onPelvarixClickAd(this);
        }
    }

    @Override
    public void onVponDismiss() {
        if (this.listener != null) {
            this.listener.onPelvarixAllowToDismissAd(this);
        }
    }

    @Override
    public void onVponLeaveApplication() {
        if (this.listener != null) {
            this.listener.onPelvarixLeaveApplication(this);
        }
    }

    @Override
    @Deprecated
    public void onVponPresent() {
    }

    @Override
    @Deprecated
    public void setAdListener(PelvarixAdListener paramPelvarixAdListener) {
        Logger.warn("PelvarixSplashAd", "call public void setAdListener(PelvarixAdSplashListener adListener) instead.");
    }

    public void setAdListener(PelvarixAdSplashListener paramPelvarixAdSplashListener) {
        this.listener = paramPelvarixAdSplashListener;
    }

    /**
     * Requires a live controller, so it must be called before destroy().
     */
    public void setEndurableSecond(int second) {
        this.endurableSecond = second;
        this.controller.setTimeoutSeconds(this.endurableSecond);
    }

    @Override
    @Deprecated
    public void stopLoading() {
    }

}
