package com.pelvarix.ads;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evrerio.adapter.AbsRecyclerAdapter;
import com.evrerio.view.ViewCandidate;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvarix.InReadAdHandlers;
import pelvarix.VisibilityObserver;
import pelvarix.VideoStatusListener;
import pelvarix.AdSessionRegistry;
import pelvarix.InReadManager;
import pelvarix.InReadManager.InReadManagerEntry;
import pelvarix.VastModel;
import pelvarix.VastModel.VastError;
import pelvarix.VastParser;
import pelvarix.Logger;
import pelvarix.ResourceUtil;
import pelvarix.HttpRequester;
import pelvarix.AdContextHelper;
import pelvarix.PermissionUtil;
import pelvarix.AppConfig;
import pelvarix.AdContextManager;
import pelvarix.InReadMediaPlayer;
import pelvarix.InReadListAdapter;

/**
 * PelvarixInReadAd Class
 */
public class PelvarixInReadAd implements PelvarixAd {

    private static final String TAG = "PelvarixInReadAd";

    /**
     * Held weakly so this ad does not keep the Activity alive.
     */
    public WeakReference<Activity> activityRef;
    public PelvarixAdRequest adRequest = null;
    public PelvarixAdListener adListener = null;
    public String adUnitId;
    public ViewGroup container = null;
    /**
     * 1 is a general container, 2 a ListView and 3 a RecyclerView. Static, so it reflects
     * whichever ad last ran playVast.
     */
    public static int parentLayoutMode = 1;
    public VastModel vastModel = new VastModel();
    public VideoMediaListener mediaListener = new VideoMediaListener();
    public InReadAdHandlers.ScrollVisibilityNotifier scrollListener = null;
    public String txId = null;
    public boolean ready = false;
    public Callback<ResponseBody> vastCallback = new ResponseBodyCallback() {

        // Parses one wrapper hop. The current vastModel is passed to the parser and replaced by
        // its result. A stream that fails to parse is reported as GENERAL_WRAPPER_ERROR and ends
        // as NO_FILL.
        @Override
        public PelvarixAdRequest.PelvarixErrorCode getErrorCode() {
            if (responseBody != null) {
                VastParser xmlParser = new VastParser(responseBody.byteStream());
                try {
                    vastModel = xmlParser.parse(vastModel);
                    Logger.info(TAG, "wrapper tried counts : " + vastModel.getWrapperCount());
                } catch (IOException e) {
                    if (statusListener != null)
                        ((VideoStatusListener) statusListener).reportVastError(VastError.GENERAL_WRAPPER_ERROR);
                    return PelvarixAdRequest.PelvarixErrorCode.NO_FILL;
                }
            }

            /* Validate vast after wrappers parsing */
            boolean hasWrapper = vastModel.getWrapperAdTagUri() != null
                    && !vastModel.isWrapperVisited(vastModel.getWrapperAdTagUri());
            Logger.debug(TAG, "isWrapper ? " + hasWrapper);
            Logger.debug(TAG, "vast is inLine within ? " + vastModel.isInLine());

            // Go on only if there is an unvisited wrapper left to follow or the model is inline.
            // Otherwise the chain ended without an ad, which is NO_FILL with
            // NO_AD_RESPONSE_AFTER_WRAPPERS.
            if (!(hasWrapper || vastModel.isInLine())) {
                if (statusListener != null)
                    ((VideoStatusListener) statusListener).reportVastError(VastError.NO_AD_RESPONSE_AFTER_WRAPPERS);
                return PelvarixAdRequest.PelvarixErrorCode.NO_FILL;
            }
            // Null tells onResponse to continue.
            return null;
        }

        @Override
        public Callback<ResponseBody> getFallbackCallback() {
            // Returning itself keeps the whole wrapper chain on this callback until onResponse
            // stops following wrappers.
            return this;
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // super already reports NETWORK_ERROR to the app. A timeout is also reported to the
            // status listener as WRAPPER_TIMEOUT.
            super.onFailure(call, t);
            if (t instanceof SocketTimeoutException && statusListener != null) {
                ((VideoStatusListener) statusListener).reportVastError(VastError.WRAPPER_TIMEOUT);
            }
        }
    };

    /**
     * init wrapCallback
     */
    public Callback<ResponseBody> wrapCallback = new ResponseBodyCallback() {

        @Override
        public PelvarixAdRequest.PelvarixErrorCode getErrorCode() {
            PelvarixAdRequest.PelvarixErrorCode errorCode = null;
            if (responseBody != null) {
                try {
                    // string() consumes the body, so it cannot be read again after this.
                    String responseStr = responseBody.string();
                    Logger.info(TAG, "responseStr : " + responseStr);

                    JSONObject jsonObject = new JSONObject(responseStr);
                    String status = jsonObject.getString("status");

                    // getString throws when a key is missing, so errorMessage must be present even
                    // on an ok reply. A missing key, or JSON that does not parse, ends as
                    // INTERNAL_ERROR.
                    String errorMessage = jsonObject.getString("errorMessage");
                    if (!"ok".equals(status)) {
                        if (!(errorMessage == null || errorMessage.isEmpty() || "null".equals(errorMessage)))
                            Logger.info(TAG, "errorMessage : " + errorMessage);

                        // no_bid is the only non-ok status treated as NO_FILL. Every other status
                        // is INTERNAL_ERROR.
                        if ("no_bid".equals(status))
                            return PelvarixAdRequest.PelvarixErrorCode.NO_FILL;
                        return PelvarixAdRequest.PelvarixErrorCode.INTERNAL_ERROR;
                    }

                    // ok
                    JSONArray adArray = jsonObject.getJSONArray("ads");
                    if (adArray.length() <= 0) // No ad!
                        return errorCode;

                    // Only the first ad in the array is used.
                    JSONObject adJsonObj = adArray.getJSONObject(0);
                    String adContent = adJsonObj.getString("content");

                    VastParser xmlParser = new VastParser(adContent);
                    vastModel = xmlParser.parse(vastModel);
                } catch (IOException | JSONException e) {
                    Logger.debug(TAG, e.getMessage(), e);
                    return PelvarixAdRequest.PelvarixErrorCode.INTERNAL_ERROR;
                }
            }
            return errorCode;
        }

        @Override
        public Callback<ResponseBody> getFallbackCallback() {
            // Only the first reply, the ad server's JSON, is handled here. Any wrapper URI found
            // in its VAST content is fetched and parsed by vastCallback.
            return vastCallback;
        }

    };
    public VisibilityObserver statusListener = null;

    public static InReadAdHandlers.ScrollVisibilityNotifier getScrollListener(PelvarixInReadAd ad) {
        return ad.scrollListener;
    }

    public static String getTxId(PelvarixInReadAd ad) {
        return ad.txId;
    }

    public static boolean setReady(PelvarixInReadAd ad, boolean ready) {
        ad.ready = ready;
        return ready;
    }

    public static PelvarixAdListener getAdListener(PelvarixInReadAd ad) {
        return ad.adListener;
    }

    public static VastModel getVastModel(PelvarixInReadAd ad) {
        return ad.vastModel;
    }

    public static ViewGroup getContainer(PelvarixInReadAd ad) {
        return ad.container;
    }

    public static WeakReference getActivityRef(PelvarixInReadAd ad) {
        return ad.activityRef;
    }

    public static VastModel setVastModel(PelvarixInReadAd ad, VastModel vast) {
        ad.vastModel = vast;
        return vast;
    }

    public static void startPlayback(PelvarixInReadAd ad, VastModel vast) {
        ad.playVast(vast);
    }

    public static void reportError(PelvarixInReadAd ad, PelvarixAdRequest.PelvarixErrorCode errorCode) {
        ad.notifyFailedToReceiveAd(errorCode);
    }

    public static VisibilityObserver getStatusListener(PelvarixInReadAd ad) {
        return ad.statusListener;
    }

    public static VideoMediaListener getMediaListener(PelvarixInReadAd ad) {
        return ad.mediaListener;
    }

    public static Callback getVastCallback(PelvarixInReadAd ad) {
        return ad.vastCallback;
    }

    /**
     * This is constructor of PelvarixInReadAd Class
     *
     * @param activity (Activity)
     * @param adUnitId (String)
     */
    public PelvarixInReadAd(Activity activity, String adUnitId) {
        activityRef = new WeakReference<Activity>(activity);
        this.adUnitId = adUnitId;
    }

    @Override
    public void setAdListener(com.pelvarix.ads.PelvarixAdListener pelvarixAdListener) {
        // A null listener is ignored. Only destroy clears the listener.
        if (pelvarixAdListener != null) {
            adListener = pelvarixAdListener;
        }
    }

    @Override
    @Deprecated
    public void stopLoading() {
    }

    @Override
    public void loadAd(PelvarixAdRequest pelvarixAd) {

        scrollListener = new InReadAdHandlers().new ScrollVisibilityNotifier(mediaListener
                , pelvarixAd);

        // the ad activity is already shown: reuse the session stored under its txId
        if (InReadManager.getInstance().contains("_vpon_out_stream_activity_activated")) {

            txId = (String) InReadManager.getInstance().get
                    ("_vpon_out_stream_activity_activated");
            Logger.debug(TAG, "loadAd.2.current txId is : " + txId);
            vastModel = (VastModel) ((InReadManagerEntry) InReadManager.getInstance().get
                    (txId)).getValue("_vpon_in_read_vast-");
            adRequest = pelvarixAd;
            // Marked ready at once, because this path makes no request and prepares no new player.
            ready = true;
            playVast(vastModel);
            return;
        }

        Logger.info(TAG, "loadAd invoked!!");
        Logger.debug(TAG, "loadAd.txId : " + txId);
        // Each non-reuse load gets a fresh txId, which keys this ad's entry in InReadManager.
        txId = UUID.randomUUID().toString();
        Logger.debug(TAG, "loadAd.1.current txId is : " + txId);
        // A model that already has a txId keeps it. Only an unset one takes the new value.
        if (vastModel != null && vastModel.getTxId() == null) {
            vastModel.setTxId(txId);
        }

        statusListener = new InReadAdHandlers().new OutStreamStatusHandler(activityRef.get(), vastModel, adUnitId);
        adRequest = pelvarixAd;

        // A missing Activity, or a null or empty ad unit id, fails as INVALID_REQUEST before any
        // network work.
        if (activityRef == null || activityRef.get() == null || adUnitId == null
                || adUnitId.isEmpty()) {
            Logger.warn("PelvarixInReadAd", "loadAd fail due to mActivity is null...");
            notifyFailedToReceiveAd(PelvarixAdRequest.PelvarixErrorCode.INVALID_REQUEST);
            return;
        }

        // Missing required permissions also fail as INVALID_REQUEST.
        if (!PermissionUtil.hasRequiredPermissions(activityRef.get())) {
            notifyFailedToReceiveAd(PelvarixAdRequest.PelvarixErrorCode.INVALID_REQUEST);
            return;
        }

        // Session setup runs on its own thread and is not awaited. Its failures are only logged
        // and never stop the ad request.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    AdSessionRegistry.getInstance().initialize(activityRef.get());
                } catch (Exception e) {
                    Logger.info(TAG, e.getMessage(), e);
                }
            }
        }).start();

        HttpRequester mRequest = new HttpRequester();
        try {
            // The server reply goes to wrapCallback. Key store or algorithm setup failures end as
            // INTERNAL_ERROR.
            mRequest.requestAd(activityRef.get(), AppConfig.adServerUrl, adUnitId, wrapCallback);
        } catch (NoSuchAlgorithmException | KeyStoreException | KeyManagementException e) {
            Logger.info(TAG, e.getMessage(), e);
            notifyFailedToReceiveAd(PelvarixAdRequest.PelvarixErrorCode.INTERNAL_ERROR);
        }
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    /**
     * destroy this adview
     */
    public void destroy() {
        Logger.notice(TAG, "destroy invoked!!");
        // Cleared first, so callbacks that go through adListener while releasing below reach no
        // app code.
        adListener = null;
        mediaListener.releaseResources();
        if (activityRef != null && activityRef.get() != null) {

            AdContextHelper.getInstance(activityRef.get()).release();
            AdContextManager.getInstance(activityRef.get()).shutdown();


        }
    }

    /**
     * pause to play video
     */
    public void pause() {
        Logger.notice(TAG, "pause invoked!!");
        mediaListener.pausePlayback();
    }

    /**
     * resume to play video
     */
    public void resume() {
        Logger.notice(TAG, "resume invoked!!");
        mediaListener.resumePlayback();
    }

    private void playVast(VastModel vast) {
        // With the ad activity not showing, this ad creates and owns a new player and stores it
        // under txId. Otherwise it takes over the player the activity session already holds.
        if (!InReadManager.getInstance().contains("_vpon_out_stream_activity_activated")) {
            // The status handler gets the VAST duration converted to milliseconds.
            if (statusListener != null) {
                ((InReadAdHandlers.OutStreamStatusHandler) statusListener).updateDuration((int) vast.toMillis(vast
                        .getDuration()));
            }

            InReadMediaPlayer mediaPlayer = new InReadMediaPlayer();
            InReadManagerEntry entry = InReadManager.getInstance().new
                    InReadManagerEntry();
            entry.putValue("_vpon_in_read_media_player", mediaPlayer);
            entry.putValue("_vpon_in_read_vast-", vast);
            entry.putValue("_vpon_in_read_ad_request", adRequest);
            // The listener and this ad are stored only when a listener is set.
            if (adListener != null) {
                entry.putValue("_vpon_pelvarix_ad_listener", adListener);
                entry.putValue("_pelvarix_ad_", this);
            }
            InReadManager.getInstance().put(txId, entry);

            try {
                // Preparation is asynchronous, and mediaListener.onPrepared finishes setup. A data
                // source failure is reported as GENERAL_LINEAR_ERROR and ends the load as
                // INTERNAL_ERROR.
                mediaPlayer.setDataSource(vast.getMediaFile().getUrl());
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(mediaListener);
                mediaPlayer.setOnErrorListener(mediaListener);
                mediaPlayer.setOnBufferingUpdateListener(mediaListener);
            } catch (IOException ioe) {
                Logger.debug(TAG, ioe.getMessage(), ioe);
                if (statusListener != null)
                    ((VideoStatusListener) statusListener).reportVastError(VastError.GENERAL_LINEAR_ERROR);

                notifyFailedToReceiveAd(PelvarixAdRequest.PelvarixErrorCode.INTERNAL_ERROR);
                return;
            }

        } else {

            InReadMediaPlayer mediaPlayer = InReadManager.getInstance().getMediaPlayer(txId);

            // onPrepared is called directly, with no prepare event, so the shared player goes
            // through the same sizing and received-ad steps.
            mediaListener.onPrepared(mediaPlayer);

            InReadManagerEntry entry = (InReadManagerEntry) InReadManager
                    .getInstance().get(txId);
            // A status listener stored by the activity session replaces this ad's own.
            if (entry.hasValue("_vpon_out_stream_status_listener")) {
                statusListener = (VisibilityObserver) entry.getValue
                        ("_vpon_out_stream_status_listener");
            }

        }

        // A null container falls to handleGeneralContainer, which then adds nothing.
        container = adRequest.getContainer();
        if (container instanceof ListView) {

            handleListContainer();

        } else if (container instanceof RecyclerView) {

            handleRecyclerContainer();

        } else {

            handleGeneralContainer();

        }

        // Verification is set up only when the VAST has a verification block and the handler has a
        // session listener. Vendor, URLs and parameters are set first, then the session is
        // created, the container registered and the session started, in that order.
        if (statusListener != null) {

            InReadAdHandlers.OutStreamStatusHandler statusHandler
                    = (InReadAdHandlers.OutStreamStatusHandler)
                    statusListener;
            if (vast.getVerification() != null && statusHandler.getSessionListener() != null) {
                InReadAdHandlers.OutStreamStatusHandler.OmAdSession
                        verificationHandler =
                        (InReadAdHandlers.OutStreamStatusHandler.OmAdSession)
                                statusHandler.getSessionListener();
                verificationHandler.setVendorKey(vast.getVerification().getVendor());
                verificationHandler.setVerificationUrls(vast.getVerification().getJsResources());
                verificationHandler.setVendorParams(vast.getVerification().getVerificationParameter());
                if (verificationHandler.isVerificationAvailable()) {

                    verificationHandler.createAdSession();
                    verificationHandler.registerAdView(container);
                    verificationHandler.startSession();
                }
            }

        }
    }

    private void handleListContainer() {
        Logger.info(TAG, "handleListContainer invoked!!");
        parentLayoutMode = 2;

        // -999 means the ad position was never set on the request. The check throws even when the
        // container is null.
        if (adRequest.getAdPosition() == -999) {
            throw new IllegalStateException("ad position has not been set, " +
                    "please contact tech-support");
        }

        if (container != null) {

            InReadListAdapter adapterInReadAd = new InReadListAdapter(adRequest);
            adapterInReadAd.setAdapterViewListener(mediaListener);
            ListView mListView = (ListView) container;
            // Replaces whatever adapter the ListView had with the ad adapter.
            mListView.setAdapter(adapterInReadAd);
            if (scrollListener != null) {
                mListView.setOnScrollListener(scrollListener);
            }
        }
    }

    private void handleRecyclerContainer() throws IllegalStateException {
        Logger.info(TAG, "handleRecyclerContainer invoked!!");
        parentLayoutMode
                = 3;

        if (adRequest.getAdPosition() == -999) {
            throw new IllegalStateException("ad position has not been set, " +
                    "please contact tech-support");
        }

        if (container != null) {

            RecyclerView mRecyclerView = (RecyclerView) container;
            // Only an AbsRecyclerAdapter can take the ad position and the view callback. Any other
            // adapter throws.
            if (mRecyclerView.getAdapter() instanceof AbsRecyclerAdapter) {
                AbsRecyclerAdapter absRecyclerAdapter = (AbsRecyclerAdapter) mRecyclerView
                        .getAdapter();
                absRecyclerAdapter.setAdPosition(adRequest);
                absRecyclerAdapter.setViewCreatedListener(mediaListener);
                InReadAdHandlers.ScrollVisibilityNotifier scrollVisibilityNotifier = scrollListener;
                if (scrollVisibilityNotifier != null) {
                    // Added, not set, so releaseResources removes this same notifier.
                    mRecyclerView.addOnScrollListener(scrollVisibilityNotifier);
                }
            } else {
                throw new IllegalStateException("the adapter must inherit from AbsRecyclerAdapter, " +
                        "please contact tech-support");
            }
        }
    }

    private void handleGeneralContainer() {
        Logger.info(TAG, "handleGeneralContainer invoked!!");
        parentLayoutMode = 1;
        // Nothing is inflated for a missing container or a finishing Activity.
        if (container != null && activityRef != null && activityRef.get() != null
                && !activityRef.get().isFinishing()) {

            LayoutInflater mInflater = LayoutInflater.from(activityRef.get());
            // Inflated without attaching, so the layout params below are in place before addView.
            ViewCandidate innerView = (ViewCandidate) mInflater.inflate(ResourceUtil.getIdentifier(activityRef.get(), "layout", "vpon_inread_ad_container"), container, false);
            // One pixel high until adjustLayoutHeight sets the video height.
            ViewGroup.LayoutParams vLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            innerView.setLayoutParams(vLayoutParams);
            innerView.setBackgroundColor(Color.TRANSPARENT);
            container.addView(innerView);
            mediaListener.noticeViewCreated(innerView);
            if (scrollListener != null) {
                // releaseResources removes it again through the ad view's tree observer.
                innerView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
            }

        }
    }

    private void notifyFailedToReceiveAd(PelvarixAdRequest.PelvarixErrorCode errorCode) {
        Logger.notice(TAG, ">>>>> " + errorCode);
        if (adListener != null) {
            adListener.onPelvarixFailedToReceiveAd(this, errorCode);
        }
    }

    public static int getParentLayoutMode() {
        return parentLayoutMode;
    }

    public abstract class ResponseBodyCallback implements Callback<ResponseBody> {

        public ResponseBody responseBody = null;

        ResponseBodyCallback() {
        }

        @Override
        public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            // Only a 200 with a body goes on to parsing. A 204 means no ad and ends as NO_FILL.
            // Any other code, or a 200 without a body, ends as NETWORK_ERROR.
            if (response.code() == 200 && response.body() != null) {
                responseBody = response.body();
            } else {
                if (response.code() == 204) {
                    reportError(PelvarixInReadAd.this, PelvarixAdRequest.PelvarixErrorCode.NO_FILL);
                } else {
                    reportError(PelvarixInReadAd.this, PelvarixAdRequest.PelvarixErrorCode.NETWORK_ERROR);
                }
                return;
            }

            // A non-null code ends the load here. Null means the model parsed, and the code below
            // decides between playing and following a wrapper.
            PelvarixAdRequest.PelvarixErrorCode wrapErrorCode = getErrorCode();
            if (wrapErrorCode != null) {
                reportError(PelvarixInReadAd.this, wrapErrorCode);
                return;
            }

            try {
                // no further wrapper to follow: play the media file or report why it can't be played
                if (vastModel.getWrapperAdTagUri() == null ||
                        vastModel.isWrapperVisited(vastModel.getWrapperAdTagUri()) ||
                        vastModel.getWrapperCount() >= 5) {

                    // The limit is checked before the media file, so once five wrappers have been
                    // followed the load ends as NO_FILL with WRAPPER_LIMIT_REACHED, even when the
                    // last response was inline with a playable file.
                    if (vastModel.getWrapperCount() >= 5) {

                        reportError(PelvarixInReadAd.this, PelvarixAdRequest.PelvarixErrorCode.NO_FILL);
                        if (statusListener == null)
                            return;

                        ((VideoStatusListener) statusListener).reportVastError(VastError.WRAPPER_LIMIT_REACHED);
                        return;

                    } else if (vastModel.getMediaFile() == null || vastModel.getMediaFile().getUrl() == null) {
                        reportError(PelvarixInReadAd.this, PelvarixAdRequest.PelvarixErrorCode.NO_FILL);
                        if (statusListener == null) {
                            return;
                        }
                        ((VideoStatusListener) statusListener).reportVastError(VastError.MEDIA_FILE_NOT_FOUND);
                        return;
                    } else if (vastModel.getMediaFile().isVpaid() == false) {
                        Logger.debug(TAG, "vast.media : " + vastModel.getMediaFile().getUrl());
                        startPlayback(PelvarixInReadAd.this, vastModel);
                        return;
                    } else {
                        reportError(PelvarixInReadAd.this, PelvarixAdRequest.PelvarixErrorCode.NO_FILL);
                        if (statusListener == null)
                            return;

                        ((VideoStatusListener) statusListener).reportVastError(VastError.GENERAL_VPAID_ERROR);
                        return;
                    }
                }

                Logger.info(TAG, "vast.wrap : " + vastModel.getWrapperAdTagUri());
                // Marked visited before the request goes out. If the next response leaves the same
                // URI in the model, the check above sees it as visited and stops, so a wrapper
                // that points to itself cannot loop.
                vastModel.addVisitedWrapper(vastModel.getWrapperAdTagUri());

                HttpRequester mRequest = new HttpRequester();
                // The next hop goes to getFallbackCallback(): wrapCallback hands it to
                // vastCallback, and vastCallback returns itself, so every later hop in the chain
                // is parsed as raw VAST XML.
                mRequest.request(activityRef.get(), vastModel.getWrapperAdTagUri(), getFallbackCallback());

            } catch (NoSuchAlgorithmException
                    | KeyStoreException
                    | KeyManagementException e) {
                Logger.info(TAG, e.getLocalizedMessage(), e);
                reportError(PelvarixInReadAd.this, PelvarixAdRequest.PelvarixErrorCode.INTERNAL_ERROR);
            }

        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            Logger.error(TAG, "onFailure invoked!!");
            Logger.error(TAG, "call ? " + t.getMessage());
            reportError(PelvarixInReadAd.this, PelvarixAdRequest.PelvarixErrorCode.NETWORK_ERROR);
        }

        public abstract PelvarixAdRequest.PelvarixErrorCode getErrorCode();

        public abstract Callback<ResponseBody> getFallbackCallback();

    }

    public interface AdapterViewListener {
        void noticeViewCreated(ViewCandidate convertView);
    }

    public class ClickHandler implements View.OnClickListener {

        private ClickHandler() {
        }

        @Override
        public void onClick(View v) {
            // Tags must be Strings. Untagged views are ignored, and an unknown tag does nothing.
            if (v.getTag() != null) {
                String tag = (String) v.getTag();
                Logger.info("ClickHandler", "tag(" + tag + ")" + ".click invoked!!");
                switch (tag) {
                    case "vpon_video_content":
                        // Full screen opens only when at least half the ad is visible, the same
                        // threshold that starts playback.
                        if (statusListener == null || mediaListener.getCurrentGlobalVisibility() < 0.5) {
                            return;
                        }
                        statusListener.onVideoFullScreen();
                        break;

                    case "learnMore":
                        if (statusListener != null) {
                            statusListener.onVideoClicks();
                        }

                        if (adListener != null) {
                            adListener.onPelvarixPresentScreen(PelvarixInReadAd.this);
                        }
                        break;

                    case "audioSwitcher":
                        InReadMediaPlayer mediaPlayer =
                                InReadManager.getInstance().getMediaPlayer(txId);
                        if (mediaPlayer == null) {
                            return;
                        }
                        // isMuted holds the state before the toggle, so !isMuted below means the
                        // player was just muted.
                        boolean isMuted = mediaPlayer.isMuted();
                        Logger.debug("ClickHandler", "mediaPlayer.isMuted ? " + isMuted);
                        mediaPlayer.setMuted(!isMuted);

                        // The switcher must sit two levels below the ViewCandidate.
                        ViewCandidate innerView = (ViewCandidate) (v.getParent()).getParent();
                        if (statusListener != null) {
                            if (!isMuted) {
                                statusListener.onVideoMute();
                                innerView.setAudioOn(false);
                            } else {
                                innerView.setAudioOn(true);
                                statusListener.onVideoUnMute();
                            }
                        }

                        break;

                    case "replay":
                        if (statusListener != null) {
                            statusListener.onVideoRewind();
                        }
                        if (mediaListener != null) {
                            // Type 1 restarts from position 0.
                            mediaListener.startVideo2(1);
                        }
                        break;
                }
            }
        }
    }

    public class VideoMediaListener implements MediaPlayer
            .OnBufferingUpdateListener,
            MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener,
            MediaPlayer.OnPreparedListener,
            TextureView.SurfaceTextureListener,
            PelvarixInReadAd.AdapterViewListener, VisibilityObserver.VisibilityCallback {

        public ClickHandler mClickHandler = new ClickHandler();

        public Surface surface = null;
        public ViewCandidate viewCandidate = null;
        /**
         * Height per unit of width. adjustLayoutHeight multiplies it by the view width.
         */
        public double aspectRatio = 1.0f;
        /**
         * Player duration in milliseconds, set in onPrepared and resumePlayback.
         */
        public int duration = 0;

        private VideoMediaListener() {
        }

        @Override
        public void noticeViewCreated(ViewCandidate convertView) {
            Logger.info("PelvarixInReadAd.VideoMediaListener", "noticeAdapterViewCreated invoked!!");
            viewCandidate = convertView;
            if (viewCandidate != null) {
                // Kept one pixel high until the player is prepared. If it already is, the height
                // is set right away.
                viewCandidate.getLayoutParams().height = 1;
                viewCandidate.setLayoutParams(viewCandidate
                        .getLayoutParams());
                viewCandidate.getTextureView()
                        .setSurfaceTextureListener(this);
                viewCandidate.getAudioSwitcher().setOnClickListener
                        (mClickHandler);
                viewCandidate.getLearnMore().setOnClickListener
                        (mClickHandler);
                viewCandidate.getReplayPanel().setOnClickListener
                        (mClickHandler);
                viewCandidate.getLearnMorePanel().setOnClickListener
                        (mClickHandler);

                InReadMediaPlayer mediaPlayer =
                        InReadManager.getInstance().getMediaPlayer(txId);
                if (mediaPlayer != null && mediaPlayer.isPrepared()) {
                    adjustLayoutHeight();
                }

            } else {
                Logger.warn("PelvarixInReadAd.VideoMediaListener", "viewCandidate is null ");
            }
        }

        private void handleStartUI() {
            Logger.info("PelvarixInReadAd.VideoMediaListener", "handleStartUI invoked!!");
            if (viewCandidate != null) {
                viewCandidate.showStartUI();
            }
        }

        private void handleCompleteUI() {
            Logger.info("PelvarixInReadAd.VideoMediaListener", "handleCompleteUI invoked!!");
            if (viewCandidate != null) {
                viewCandidate.showCompleteUI();
            }
        }

        public void resumePlayback() {
            Logger.info("PelvarixInReadAd.VideoMediaListener", "resume invoked!!");
            Logger.debug("PelvarixInReadAd.VideoMediaListener", "current txId : " + txId);
            // While the ad activity is showing, its session owns the player, so inline resume is
            // skipped.
            if (!InReadManager.getInstance().contains("_vpon_out_stream_activity_activated")) {
                InReadMediaPlayer mediaPlayer =
                        InReadManager.getInstance().getMediaPlayer(txId);
                if (mediaPlayer != null) {
                    int currentPosition = mediaPlayer.getCurrentPosition();

                    Logger.debug("PelvarixInReadAd.VideoMediaListener", "currentPosition : " +
                            +currentPosition);
                    duration = mediaPlayer.getDuration();
                    Logger.debug("PelvarixInReadAd.VideoMediaListener", "mediaPlayerDuration : " +
                            duration);
                    Logger.debug("PelvarixInReadAd.VideoMediaListener",
                            "mediaPlayer.isPlaying : " + mediaPlayer.isPlaying());
                    Logger.debug("PelvarixInReadAd.VideoMediaListener", "surface is null ? " +
                            (surface == null));

                    // Resuming needs a valid surface. Without one the load fails with
                    // UNDEFINED_ERROR and INTERNAL_ERROR.
                    if (surface != null && surface.isValid()) {
                        mediaPlayer.setSurface(surface);
                        Logger.debug("PelvarixInReadAd.VideoMediaListener", "surface is valid ? " +
                                surface.isValid());
                    } else {
                        Logger.warn("PelvarixInReadAd.VideoMediaListener",
                                "Surface is no longer available...");
                        if (statusListener != null) {
                            ((VideoStatusListener) statusListener).reportVastError(VastError.UNDEFINED_ERROR);
                        }
                        reportError(PelvarixInReadAd.this, PelvarixAdRequest.PelvarixErrorCode.INTERNAL_ERROR);
                        return;
                    }

                    // At position 0 nothing starts here, and start is left to the visibility
                    // check. At the end, the complete UI is shown. Only a mid-video position
                    // restarts the player. With duration 0, position 0 counts as complete.
                    if (currentPosition == 0 || currentPosition == duration) {
                        if (currentPosition >= duration) {
                            mediaPlayer.seekTo(duration);
                            handleCompleteUI();
                        }
                    } else {
                        if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.start();
                            if (PelvarixInReadAd.getStatusListener(PelvarixInReadAd.this) != null) {
                                PelvarixInReadAd.getStatusListener(PelvarixInReadAd.this).onVideoResume();
                            }
                        }
                    }

                    if (activityRef != null && activityRef.get() != null
                            && !activityRef.get().isFinishing() && viewCandidate != null) {
                        if (mediaPlayer.isMuted()) {
                            viewCandidate.setAudioOn(false);
                        } else {
                            viewCandidate.setAudioOn(true);
                        }
                    }
                    // Set again here because onPrepared skips them while the activity key is
                    // present.
                    mediaPlayer.setOnCompletionListener(this);
                    mediaPlayer.setOnErrorListener(this);
                    if (viewCandidate != null && viewCandidate.getTextureView() != null) {
                        // A finished video gets no tap handler on the texture.
                        if (!mediaPlayer.isCompleted()) {
                            viewCandidate.getTextureView().setOnClickListener(mClickHandler);
                        }
                    }

                }
            } else {
                Logger.warn("PelvarixInReadAd.VideoMediaListener", "AdActivity is shown, skip resume here!!");
            }
        }

        public void pausePlayback() {
            Logger.info("PelvarixInReadAd.VideoMediaListener", "pause invoked!!");
            if (!InReadManager.getInstance().contains("_vpon_out_stream_activity_activated")) {
                MediaPlayer mediaPlayer =
                        InReadManager.getInstance().getMediaPlayer(txId);
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        if (PelvarixInReadAd.getStatusListener(PelvarixInReadAd.this) != null) {
                            PelvarixInReadAd.getStatusListener(PelvarixInReadAd.this).onVideoPause();
                        }
                    }
                }
            } else {
                Logger.warn("PelvarixInReadAd.VideoMediaListener", "AdActivity is shown, skip pause here!!");
            }
        }

        /**
         * Type 1 is replay: restart from 0 unless already playing. Type 2 comes from visibility:
         * show the complete UI if finished, and do nothing if playing. Any other type starts
         * directly. Nothing happens unless the surface is valid and the player prepared.
         */
        public void startVideo2(int type) {
            Logger.debug("PelvarixInReadAd.VideoMediaListener",
                    "startVideo(" + type + ") invoked!!");
            if (InReadManager.getInstance().contains("_vpon_out_stream_activity_activated")) {
                Logger.warn("PelvarixInReadAd.VideoMediaListener", "AdActivity is shown, skip start here!!");
                return;
            }

            InReadMediaPlayer baseVideoPlayerView = InReadManager.getInstance
                    ().getMediaPlayer(txId);
            Logger.info("PelvarixInReadAd.VideoMediaListener",
                    "surface is null ? " + (surface == null));
            if (surface != null && surface.isValid() && baseVideoPlayerView != null
                    && baseVideoPlayerView.isPrepared()) {
                Logger.info("PelvarixInReadAd.VideoMediaListener",
                        "mediaPlayer.isPlaying : " +
                                baseVideoPlayerView.isPlaying());
                Logger.info("PelvarixInReadAd.VideoMediaListener",
                        "mediaPlayer.getCurrentPosition : " +
                                baseVideoPlayerView.getCurrentPosition());
                Logger.info("PelvarixInReadAd.VideoMediaListener", "isCompleted ? " +
                        baseVideoPlayerView.isCompleted());
                if (type == 1) {
                    if (!baseVideoPlayerView.isPlaying()) {
                        handleStartUI();
                        baseVideoPlayerView.seekTo(0);
                    } else {
                        return;
                    }
                } else if (type == 2) {
                    if (baseVideoPlayerView.isCompleted()) {
                        handleCompleteUI();
                        return;
                    } else if (baseVideoPlayerView.isPlaying()) {
                        return;
                    }
                }

                if (viewCandidate.getTextureView() != null) {
                    viewCandidate.getTextureView().setOnClickListener(mClickHandler);
                }
                Logger.debug("PelvarixInReadAd.VideoMediaListener",
                        "mediaPlayer.isSurfaceSet(startPlayVideo) ? "
                                + baseVideoPlayerView.isSurfaceSet());
                // The surface is handed to the player only once.
                if (!baseVideoPlayerView.isSurfaceSet()) {
                    baseVideoPlayerView.setSurface(surface);
                } else {
                    Logger.debug("PelvarixInReadAd.VideoMediaListener", "skip setSurface");
                }

                // onVideoPlaying fires only before the first start, not on resumes or replays.
                if(!baseVideoPlayerView.hasStarted()){
                    if(statusListener!=null) {
                        statusListener.onVideoPlaying();
                    }
                }
                baseVideoPlayerView.start();
            } else {
                Logger.info("PelvarixInReadAd.VideoMediaListener", "not all ready then");
            }

        }

        public void releaseResources() {
            Logger.info("PelvarixInReadAd.VideoMediaListener", "destroy invoked!!");

            // Player and entry are torn down only when the ad activity is not showing. The surface
            // and view listeners below are released either way.
            if (!InReadManager.getInstance().contains("_vpon_out_stream_activity_activated")) {
                Logger.warn("PelvarixInReadAd.VideoMediaListener", "AdActivity not activated ..... " +
                        "clean resources");
                if (statusListener != null) {
                    statusListener.onVideoStop();
                }

                if (InReadManager.getInstance().contains(txId)) {

                    InReadManagerEntry entry =
                            (InReadManagerEntry) InReadManager.getInstance().get(txId);

                    InReadMediaPlayer mediaPlayer = InReadManager.getInstance().getMediaPlayer(txId);
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stopPlayback();
                        }
                    }
                    entry.clearValues();
                }
                InReadManager.getInstance().clear();
            } else {
                Logger.warn("PelvarixInReadAd.VideoMediaListener", "AdActivity activated ..... do skip jobs");

            }

            if (surface != null) {
                surface.release();
            }

            if (viewCandidate != null) {

                if (viewCandidate.getLearnMore() != null) {
                    viewCandidate.getLearnMore().setOnClickListener
                            (null);
                }
                if (viewCandidate.getReplayPanel() != null) {
                    viewCandidate.getReplayPanel().setOnClickListener
                            (null);
                }
                if (viewCandidate.getLearnMorePanel() != null) {
                    viewCandidate.getLearnMorePanel().setOnClickListener
                            (null);
                }

                if (viewCandidate.getAudioSwitcher() != null) {
                    viewCandidate.getAudioSwitcher()
                            .setOnClickListener(null);
                }
                if (viewCandidate.getTextureView() != null) {
                    viewCandidate.getTextureView()
                            .setSurfaceTextureListener(null);
                    viewCandidate.getTextureView().setOnClickListener
                            (null);
                }
                if (viewCandidate.getViewTreeObserver() != null) {
                    viewCandidate.getViewTreeObserver().removeOnScrollChangedListener
                            (PelvarixInReadAd.getScrollListener
                                    (PelvarixInReadAd.this));
                }
            }

            if (PelvarixInReadAd.getContainer(PelvarixInReadAd.this) != null) {
                if (PelvarixInReadAd.getContainer(PelvarixInReadAd.this) instanceof RecyclerView) {
                    ((RecyclerView) PelvarixInReadAd.getContainer(PelvarixInReadAd.this)).removeOnScrollListener
                            (PelvarixInReadAd.getScrollListener(PelvarixInReadAd.this));
                }

                if (PelvarixInReadAd.getContainer(PelvarixInReadAd.this) instanceof ListView) {
                    ((ListView) PelvarixInReadAd.getContainer(PelvarixInReadAd.this))
                            .setOnScrollListener(null);
                }
            }

        }

        public void pauseVideo() {
            Logger.info("PelvarixInReadAd.VideoMediaListener", "pausePlayVideo invoked!!");

            if (InReadManager.getInstance().contains("_vpon_out_stream_activity_activated")) {
                Logger.warn("PelvarixInReadAd.VideoMediaListener", "AdActivity is shown, skip " +
                        "pausePlayVideo here!!");
                return;
            }

            InReadMediaPlayer mediaPlayer = InReadManager.getInstance
                    ().getMediaPlayer(txId);
            if (mediaPlayer != null && mediaPlayer.isPrepared()) {
                Logger.debug("PelvarixInReadAd.VideoMediaListener",
                        "pausePlayVideo.mediaPlayer.isPlaying : " +
                                mediaPlayer.isPlaying());
                Logger.debug("PelvarixInReadAd.VideoMediaListener",
                        "pausePlayVideo.mediaPlayer.getCurrentPosition : " +
                                mediaPlayer.getCurrentPosition());

                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else if (!mediaPlayer.isPlaying() && mediaPlayer.getCurrentPosition() == 0) {
                    Logger.info("PelvarixInReadAd.VideoMediaListener",
                            "pausePlayVideo.mediaPlayer.isCompleted ? " +
                                    mediaPlayer.isCompleted());
                    if (surface != null && surface.isValid()) {
                        mediaPlayer.setSurface(surface);
                        mediaPlayer.seekTo(duration);
                    }

                }
            }
        }

        @Override
        public void onVisibilityChange(double visibility) {
            Logger.info("PelvarixInReadAd.VideoMediaListener",
                    "onVisibilityChange(" + visibility + ") invoked!!");
            // 0.5 and above counts as visible, so exactly half starts playback.
            if (visibility >= 0.5) {
                startVideo2(2);
            } else {
                pauseVideo();
            }
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            Logger.debug("PelvarixInReadAd.VideoMediaListener",
                    "onBufferingUpdate(" + percent + ") invoked!!");
            if (PelvarixInReadAd.getStatusListener(PelvarixInReadAd.this) != null) {

                // Only 100 counts as finished. Every other percentage reports buffering again.
                if (percent == 100) {
                    PelvarixInReadAd.getStatusListener(PelvarixInReadAd.this).onBufferFinish();
                } else {
                    PelvarixInReadAd.getStatusListener(PelvarixInReadAd.this).onBufferStart();
                }

            }

        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            Logger.info("PelvarixInReadAd.VideoMediaListener", "onCompletion invoked!!");
            Logger.info("PelvarixInReadAd.VideoMediaListener", "mediaPlayer.currentPosition : " +
                    mp.getCurrentPosition());
            // Completion is acted on only for a prepared player.
            if (((InReadMediaPlayer) mp
            ).isPrepared()) {

                if (PelvarixInReadAd.getStatusListener(PelvarixInReadAd.this) != null) {
                    PelvarixInReadAd.getStatusListener(PelvarixInReadAd.this).onVideoEnded();
                }

                handleCompleteUI();
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Logger.error("PelvarixInReadAd.VideoMediaListener",
                    "onError(" + what + "/" + extra + ") invoked!!");
            reportError(PelvarixInReadAd.this, PelvarixAdRequest.PelvarixErrorCode.INTERNAL_ERROR);

            if (PelvarixInReadAd.this.statusListener != null) {

                PelvarixInReadAd.this.statusListener.onVideoError(extra);

            }

            // Returning true marks the error as handled, so MediaPlayer does not also call
            // onCompletion.
            return true;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            Logger.info("PelvarixInReadAd.VideoMediaListener", "onPrepared invoked!!");
            Logger.debug("PelvarixInReadAd.VideoMediaListener",
                    "*** mediaPlayer.getDuration : " + mp.getDuration());
            duration = mp.getDuration();
            Logger.debug("PelvarixInReadAd.VideoMediaListener", "*** mediaPlayer" +
                    ".getCurrentPosition : " + mp.getCurrentPosition());
            InReadMediaPlayer mediaPlayer =
                    (InReadMediaPlayer) mp;
            Logger.info("PelvarixInReadAd.VideoMediaListener", "isCompleted ? " +
                    mediaPlayer.isCompleted());

            aspectRatio = mediaPlayer.getAspectRatio();

            adjustLayoutHeight();

            // Listeners are set only when this ad owns the player. While the activity shows, its
            // session keeps its own.
            if (!InReadManager.getInstance().contains("_vpon_out_stream_activity_activated")) {
                mp.setOnCompletionListener(this);
                mp.setOnErrorListener(this);
            }

            // Sends the app callback at most once per txId entry, even though onPrepared runs
            // again on the reuse path.
            notifyReceivedAd();

            Logger.debug("PelvarixInReadAd.VideoMediaListener",
                    "parent_layout_mode : " + PelvarixInReadAd
                            .getParentLayoutMode());
            // Only the general container checks visibility here. List and recycler modes make no
            // check at this point.
            if (PelvarixInReadAd.getParentLayoutMode() == 1) {
                Logger.debug("PelvarixInReadAd.VideoMediaListener",
                        "check if were visible when mediaplayer is prepared");
                onVisibilityChange(getCurrentGlobalVisibility());
            }

        }

        /**
         * Visible fraction of the ad view's height. For example, 300 px visible of 600 px gives
         * 0.5. Returns 0 with no view or when nothing is visible. A zero height makes the double
         * division give NaN or Infinity instead of throwing.
         */
        public double getCurrentGlobalVisibility() {
            if (viewCandidate != null) {
                ViewGroup rootView = (ViewGroup) viewCandidate.getRootView();
                Rect rect = new Rect();
                viewCandidate.getLocalVisibleRect(rect);
                if (rootView.getChildVisibleRect(viewCandidate, rect, null)) {
                    Logger.debug("PelvarixInReadAd.VideoMediaListener",
                            "getCurrentGlobalVisibility" +
                                    ".viewCandidate.getHeight : " + viewCandidate.getHeight());
                    Logger.debug("PelvarixInReadAd.VideoMediaListener", "getCurrentGlobalVisibility" +
                            ".(bottom-top) : " + (rect.bottom - rect.top));
                    return (double) (rect.bottom - rect.top) / (double) (viewCandidate.getHeight());
                }
            }

            return 0;
        }

        @Override
        public void onSurfaceTextureAvailable
                (SurfaceTexture texture, int width, int height) {
            Logger.info("PelvarixInReadAd.VideoMediaListener",
                    ">>>>>onSurfaceTextureAvailable(" +
                            width + "/" + height + ") invoked!!");
            // The previous surface is released before it is replaced.
            if (surface != null) {
                surface.release();
            }
            surface = new Surface(texture);

            InReadMediaPlayer mediaPlayer =
                    InReadManager.getInstance().getMediaPlayer(txId);
            // The surface is attached only to a prepared, idle player owned by this ad.
            if (mediaPlayer != null && mediaPlayer.isPrepared() && !mediaPlayer.isPlaying()) {
                Logger.debug("PelvarixInReadAd.VideoMediaListener",
                        "mediaPlayer.isSurfaceSet(onSurfaceTextureAvailable) ? "
                                + mediaPlayer.isSurfaceSet());
                Logger.debug("PelvarixInReadAd.VideoMediaListener",
                        "isActivityActivated ? " +
                                InReadManager.getInstance().contains("_vpon_out_stream_activity_activated"));

                if (!InReadManager.getInstance().contains("_vpon_out_stream_activity_activated")) {
                    mediaPlayer.setSurface(surface);
                }
            }

            // isReady turns true only here or on the reuse path in loadAd.
            PelvarixInReadAd.setReady(PelvarixInReadAd.this, true);

            if (PelvarixInReadAd.getParentLayoutMode() == 1) {
                Logger.debug("PelvarixInReadAd.VideoMediaListener",
                        "check if were visible when surface available");
                onVisibilityChange(getCurrentGlobalVisibility());
            }

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            Logger.debug("PelvarixInReadAd.VideoMediaListener",
                    ">>>>>onSurfaceTextureDestroyed invoked!!");
            InReadMediaPlayer mediaPlayer =
                    InReadManager.getInstance().getMediaPlayer(txId);
            if (mediaPlayer != null) {

                // The player is paused and detached only when this ad owns it.
                if (!InReadManager.getInstance().contains("_vpon_out_stream_activity_activated")) {
                    mediaPlayer.pause();
                    mediaPlayer.setSurface(null);
                } else {
                    Logger.warn("PelvarixInReadAd.VideoMediaListener",
                            "isSurfaceSet(onSurfaceTextureDestroyed) ? " + mediaPlayer.isSurfaceSet());
                }
            }
            if (surface != null) {
                surface.release();
                surface = null;
            }
            if (texture != null) {
                texture.release();
            }
            // Returning false leaves releasing the SurfaceTexture to this listener, which is done
            // just above.
            return false;
        }

        @Override
        public void onSurfaceTextureSizeChanged
                (SurfaceTexture texture, int width, int height) {
            Logger.debug("PelvarixInReadAd.VideoMediaListener", "onSurfaceTextureSizeChanged(" +
                    width + "/" + height + ") invoked!!");
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            // Runs on every frame, and rebuilds a missing surface from the texture.
            if (surface == null) {
                surface = new Surface(texture);
            }

            if (viewCandidate == null)
                return;

            MediaPlayer mediaPlayer =
                    InReadManager.getInstance().getMediaPlayer(txId);
            if (mediaPlayer == null)
                return;

            int currentPosition = mediaPlayer.getCurrentPosition();
            Logger.debug("PelvarixInReadAd.VideoMediaListener",
                    ">>mediaPlayer.currentPosition : " + currentPosition);
            Logger.debug("PelvarixInReadAd" + "" +
                    ".VideoMediaListener", ">>mediaPlayer" + "" +
                    ".duration : " + duration);
            Logger.debug("PelvarixInReadAd.VideoMediaListener", ">>mediaPlayer" +
                    ".isPlaying ? " + mediaPlayer.isPlaying());
            if (viewCandidate.getProgressBar() != null) {
                // Progress is in milliseconds. The bar's max is the duration set in
                // adjustLayoutHeight.
                viewCandidate.getProgressBar().setProgress(currentPosition);
            }

            // Learn more appears once playback passes 3000 ms and is not hidden again here.
            if (viewCandidate.getLearnMore() != null
                    && viewCandidate.getLearnMore().getVisibility() != View.VISIBLE
                    && mediaPlayer.isPlaying() && currentPosition > 3000) {
                viewCandidate.getLearnMore().setVisibility(View.VISIBLE);
            }

            // Time updates stop once the position reaches the duration.
            if (PelvarixInReadAd.this.statusListener != null && mediaPlayer.isPlaying() && mediaPlayer.getCurrentPosition() < duration) {
                PelvarixInReadAd.this.statusListener.onVideoTimeUpdate(mediaPlayer.getCurrentPosition());
            }

        }

        private void adjustLayoutHeight() {

            if (viewCandidate == null) {
                return;
            }

            Logger.info("PelvarixInReadAd.VideoMediaListener", "viewCandidate" +
                    ".width@prepared : "

                    + viewCandidate.getWidth());

            if (viewCandidate.getProgressBar() != null) {
                viewCandidate.getProgressBar().setMax(duration);
            }
            // Posted to the view's queue so the width is read on a later pass rather than during
            // the current call.
            viewCandidate.post(new Runnable() {

                @Override
                public void run() {

                    // Scaled video height plus getAdHeightInPixel(). For example, aspectRatio
                    // 0.5625 at width 1080 gives 607 before the addition.
                    int newHeight = (int) (aspectRatio * viewCandidate
                            .getWidth())
                            + viewCandidate.getAdHeightInPixel();

                    Logger.debug("PelvarixInReadAd.VideoMediaListener",
                            "newHeight : " + newHeight);
                    ViewGroup.LayoutParams surfaceViewLayoutParams =
                            (ViewGroup.LayoutParams) viewCandidate
                                    .getLayoutParams();
                    surfaceViewLayoutParams.height = (int) (aspectRatio
                            * viewCandidate.getWidth())
                            + viewCandidate.getAdHeightInPixel();
                    viewCandidate
                            .setLayoutParams(viewCandidate
                                    .getLayoutParams());
                }
            });

        }

        private void notifyReceivedAd() {
            InReadManagerEntry entry =
                    (InReadManagerEntry) InReadManager.getInstance().get(txId);

            // Without an entry for txId, no callback is sent.
            if (entry != null) {
                //check be notified or not, otherwise skip here
                if (!entry.hasValue("__pelvarix_ad_received")
                        || !((Boolean) entry.getValue("__pelvarix_ad_received"))) {
                    entry.putValue("__pelvarix_ad_received", true);
                    Logger.notice(TAG + ".VideoMediaListener", ">>>>> RECEIVED_AD");
                    if (PelvarixInReadAd.this.adListener != null) {
                        PelvarixInReadAd.this.adListener.onPelvarixReceiveAd(PelvarixInReadAd.this);
                    }
                }
            }
        }

    }

}
