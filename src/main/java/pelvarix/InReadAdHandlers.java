package pelvarix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.pelvarix.ads.PelvarixAdRequest;
import com.pelvarix.widget.PelvarixActivity;

import okhttp3.ResponseBody;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;

public class InReadAdHandlers {

    /**
     * Maps player callbacks to VAST tracking pings and to the measurement session listener. It
     * keeps per-play flags so each quartile and buffer event is reported at most once per play.
     */
    public class OutStreamStatusHandler implements VisibilityObserver, VideoStatusListener {


        /**
         * Measurement session bound to this handler's vendor key and parameters.
         */
        public class OmAdSession extends AbsOpenMeasureController {

            public OmAdSession(Context context, String vendorKey, String vendorParameters) {
                super(context, vendorKey, vendorParameters);
            }

            @Override
            public e.c.a.a.a.d.b_2 createAdSession() {
                Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "vendorKey : " + vendorKey);
                Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "vendorParameters : " + vendorParams);
                Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "getVerificationResources.size : " + verificationUrls.size());
                // The created session is kept in adSession as well as returned.
                adSession = omHelper.createSession(vendorKey, vendorParams, getVerificationUrls());
                return adSession;
            }

            @Override
            public boolean isVerificationAvailable() {
                // Verification needs a vendor key, vendor parameters and at least one verification
                // URL. Any empty or null value disables it.
                if (vendorKey == null || vendorKey.isEmpty()) {
                    return false;
                }
                if (vendorParams == null || vendorParams.isEmpty()) {
                    return false;
                }
                return (verificationUrls != null) && (verificationUrls.size() > 0);
            }
        }

        public VastModel vast;
        public Context context;

        public String vendorKey;
        public String vendorParams;
        public String txId;

        public HashMap<VastModel.TrackingEvent, Boolean> progressStatus = null;
        public HttpRequester httpRequester = new HttpRequester();
        public AdSessionListener sessionListener;

        public int firstQuartile, midpoint, thirdQuartile;

        public boolean firstQuartileFired = false;
        public boolean midpointFired = false;
        public boolean thirdQuartileFired = false;
        public boolean bufferStartFired = false;
        public boolean bufferFinishFired = false;

        public OutStreamStatusHandler(Context context, VastModel vast, String vendorKey) {
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "OutStreamStatusHandler created!!");
            this.context = context;
            this.vast = vast;
            this.vendorKey = vendorKey;
            // The initial quartile marks come from the VAST duration. updateDuration replaces them
            // once the player reports its own length.
            int duration = (int) vast.toMillis(vast.getDuration());
            Logger.debug("PelvarixInReadAd.OutStreamStatusHandler", "*** mediaPlayer.getDuration : " + duration);
            Logger.debug("PelvarixInReadAd.OutStreamStatusHandler", "vast.getDuration : " + vast.toMillis(vast.getDuration()));
            this.firstQuartile = duration / 4;
            Logger.debug("PelvarixInReadAd.OutStreamStatusHandler", "*** mediaPlayer.firstQ : " + firstQuartile);
            this.midpoint = duration / 2;
            Logger.debug("PelvarixInReadAd.OutStreamStatusHandler", "*** mediaPlayer.midPoint : " + midpoint);
            // Third quartile is three times the truncated first quartile, not three quarters of
            // the duration. For 10003 ms that gives first 2500, midpoint 5001 and third 7500.
            this.thirdQuartile = firstQuartile * 3;
            Logger.debug("PelvarixInReadAd.OutStreamStatusHandler", "*** mediaPlayer.thirdQ : " + thirdQuartile);

            this.txId = vast.getTxId();
            // Vendor parameters are read from the registry once, at construction. A later change
            // in the registry does not reach this handler.
            this.vendorParams = AdSessionRegistry.getInstance().getVendorParameters();
            this.sessionListener = new OmAdSession(context, vendorKey, vendorParams);
        }

        /**
         * Tracking pings are fire-and-forget. Failures and TLS setup errors are only logged and
         * never retried, and the event name is used only in log lines.
         */
        private void reportEvent(final String event, String url) {
            try {
                httpRequester.request(context, url,
                        new retrofit2.Callback<ResponseBody>() {
                            @Override
                            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                                Logger.debug("PelvarixInReadAd.OutStreamStatusHandler", "report(" + event + ").onFailure : " + t.getMessage());
                            }

                            @Override
                            public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                                Logger.debug("PelvarixInReadAd.OutStreamStatusHandler", "report." + event + " : " + response.toString());
                                Logger.debug("PelvarixInReadAd.OutStreamStatusHandler", "report." + event + " : " + response.code());
                                // The body is closed so the underlying OkHttp connection is
                                // released. Only the status is used, and a failing close is
                                // ignored.
                                if (response.body() != null) {
                                    try {
                                        response.body().close();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        });
            } catch (NoSuchAlgorithmException | KeyStoreException | KeyManagementException ex) {
                // These exceptions come from setting up the request and mean no request was sent.
                Logger.debug("PelvarixInReadAd.OutStreamStatusHandler", "report(" + event + ").onFailure : " + ex.getMessage());
            }

        }


        private void initProgressStatus() {
            progressStatus = new HashMap<>();
            List<VastModel.TrackingEvent> events = vast.getTrackingEvents("progress");
            for (VastModel.TrackingEvent event : events) {
                progressStatus.put(event, false);
            }
        }

        private void resetReportStatus() {
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "resetReportStatus invoked!!");
            thirdQuartileFired = false;
            firstQuartileFired = false;
            midpointFired = false;
            bufferStartFired = false;
            bufferFinishFired = false;
        }


        public AdSessionListener getSessionListener() {
            // The constructor always sets the listener, so this only rebuilds it if a caller has
            // set the field to null.
            if (sessionListener == null) {
                sessionListener = new OmAdSession(context, vendorKey, vendorParams);
            }
            return sessionListener;
        }

        @Override
        public void onVideoTimeUpdate(double timeInMillisecs) {
            Logger.debug("PelvarixInReadAd.OutStreamStatusHandler", "onVideoTimeUpdate(" + timeInMillisecs + ") invoked!!");
            HashMap<VastModel.TrackingEvent, Boolean> progressStatus = getProgressStatus();
            if (progressStatus != null) {
                for (VastModel.TrackingEvent event : progressStatus.keySet()) {
                    // A progress event fires when the playback time lands within 100 ms either
                    // side of its offset, bounds excluded, and the map flag stops it firing twice.
                    // Offset 5000 fires for any update strictly between 4900 and 5100. If no
                    // update falls inside that 200 ms window, the event is skipped during playback
                    // and is left for onVideoEnded.
                    if (((progressStatus.get(event) != null) ? !progressStatus.get(event) : false) &&
                            (timeInMillisecs - 100.0) < event.getOffsetMillis() && event.getOffsetMillis() < (timeInMillisecs + 100.0)) {
                        Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "event : " + event.toString());
                        this.reportEvent(event.getEvent(), event.getUrl());
                        progressStatus.put(event, true);
                    }
                }
            }
            // Quartiles fire on the first update strictly past each mark. The flag is set before
            // the pings are sent, so a later update cannot fire the same quartile again.
            if ((timeInMillisecs > firstQuartile) && !firstQuartileFired) {
                firstQuartileFired = true;
                this.fireTrackingEvents("firstQuartile");
                if (sessionListener != null)
                    sessionListener.firstQuartile();
            }
            if (timeInMillisecs > midpoint && !midpointFired) {
                midpointFired = true;
                this.fireTrackingEvents("midpoint");
                if (sessionListener != null)
                    sessionListener.midpoint();
            }
            if (timeInMillisecs > thirdQuartile && !thirdQuartileFired) {
                thirdQuartileFired = true;
                this.fireTrackingEvents("thirdQuartile");
                if (sessionListener != null) {
                    sessionListener.thirdQuartile();
                }
            }
        }

        public void updateDuration(int duration) {
            Logger.debug("PelvarixInReadAd.OutStreamStatusHandler", "*** mediaPlayer.getDuration : " + duration);
            Logger.debug("PelvarixInReadAd.OutStreamStatusHandler", "vast.getDuration : " + vast.toMillis(vast.getDuration()));
            this.firstQuartile = duration / 4;
            Logger.debug("PelvarixInReadAd.OutStreamStatusHandler", "*** mediaPlayer.firstQ : " + firstQuartile);
            this.midpoint = duration / 2;
            Logger.debug("PelvarixInReadAd.OutStreamStatusHandler", "*** mediaPlayer.midPoint : " + midpoint);
            // Same truncation as in the constructor. Duration 10003 gives 2500 / 5001 / 7500, and
            // duration 0 puts all three marks at 0, so they fire on the first update above 0.
            this.thirdQuartile = firstQuartile * 3;
            Logger.debug("PelvarixInReadAd.OutStreamStatusHandler", "*** mediaPlayer.thirdQ : " + thirdQuartile);
        }

        public void fireTrackingEvents(final String action) {

            Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "onTrackingEventFires(" + action + ") invoked!!");
            List<VastModel.TrackingEvent> events = vast.getTrackingEvents(action);
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "event.size : " + events.size());
            for (VastModel.TrackingEvent event : events) {
                Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "event : " + event.toString());
                this.reportEvent(event.getEvent(), event.getUrl());
            }
        }

        @Override
        public void reportVastError(VastModel.VastError error) {
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "reportVastError(" + error + ") invoked!!");
            List<String> errors = vast.getErrorUrls(error);
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "errors.size : " + errors.size());
            for (String errorUrl : errors) {
                Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "event.errors.url : " + errorUrl);
                this.reportEvent("error", errorUrl);
            }
        }

        public HashMap<VastModel.TrackingEvent, Boolean> getProgressStatus() {
            return this.progressStatus;
        }

        @Override
        public void onVideoError(int error) {
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "onVideoError invoked!!");
            VastModel.VastError err;
            // Malformed or unsupported media maps to the not-supported error, and IO or timeout
            // maps to the timeout error. Every other code, including MEDIA_ERROR_UNKNOWN, maps to
            // the general linear error.
            if (error == MediaPlayer.MEDIA_ERROR_MALFORMED || error == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
                err = VastModel.VastError.MEDIA_FILE_NOT_SUPPORTED_RUNTIME;
            } else if (error == MediaPlayer.MEDIA_ERROR_IO || error == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                err = VastModel.VastError.MEDIA_FILE_TIMEOUT;
            } else {
                err = VastModel.VastError.GENERAL_LINEAR_ERROR;
            }
            this.reportVastError(err);
        }

        @Override
        public void onVideoStop() {
            if (sessionListener != null) {
                sessionListener.stop();
            }
        }

        @Override
        public void onBufferStart() {
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "onBufferStart invoked!!");
            // The flag is set only when a listener exists. With a null listener the flag stays
            // false, so a listener present later still receives its first bufferStart.
            if (sessionListener != null && !bufferStartFired) {
                sessionListener.bufferStart();
                bufferStartFired = true;
            }
        }

        @Override
        public void onBufferFinish() {
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "onBufferFinish invoked!!");
            // Same once-per-play rule as onBufferStart, and the flag is cleared by
            // resetReportStatus.
            if (sessionListener != null && !bufferFinishFired) {
                sessionListener.bufferFinish();
                bufferFinishFired = true;
            }
        }

        @Override
        public void onVideoFullScreen() {
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "onVideoFullScreen invoked!!");
            List<VastModel.TrackingEvent> events = vast.getTrackingEvents("fullscreen");
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "event.size : " + events.size());
            for (VastModel.TrackingEvent event : events) {
                Logger.warn("PelvarixInReadAd.OutStreamStatusHandler", "event : " + event.toString());
                this.reportEvent(event.getEvent(), event.getUrl());
            }

            Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "InReadManager is null ? " + (InReadManager.getInstance() == null));
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "current txId : " + txId);

            // The active txId is registered, and this handler is stored in the txId entry, before
            // the activity starts. Whatever reads these keys from the activity can then find them.
            InReadManager.getInstance().put("_vpon_out_stream_activity_activated", txId);
            if (InReadManager.getInstance().contains(txId)) {
                InReadManager.InReadManagerEntry entry =
                        (InReadManager.InReadManagerEntry) InReadManager.getInstance().get(txId);
                entry.putValue("_vpon_out_stream_status_listener", this);
            }
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler", ">>>>>txId : " + InReadManager.getInstance().get("_vpon_out_stream_activity_activated"));

            if (sessionListener != null) {
                sessionListener.playerStateChange(e.c.a.a.a.d.j.b_2.FULLSCREEN);
            }

            // With a null context the fullscreen pings and registry updates still happen, but no
            // activity is opened.
            if (this.context != null) {
                Intent intent = new Intent();
                // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity. Without
                // it, startActivity throws for an application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.setClass(context, PelvarixActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("adType", "outStream");
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        }

        @Override
        public void onVideoExitFullScreen() {
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "onVideoExitFullScreen invoked!!");
            List<VastModel.TrackingEvent> events = vast.getTrackingEvents("exitFullscreen");
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "event.size : " + events.size());
            for (VastModel.TrackingEvent event : events) {
                Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "event : " + event.toString());
                this.reportEvent(event.getEvent(), event.getUrl());
            }

            // This undoes the activation key set in onVideoFullScreen. The listener stored in the
            // txId entry is left in place.
            InReadManager.getInstance().remove("_vpon_out_stream_activity_activated");
            if (sessionListener != null) {
                sessionListener.playerStateChange(e.c.a.a.a.d.j.b_2.NORMAL);
            }
        }

        @Override
        public void onVideoRewind() {
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "onVideoRewind invoked!!");
            List<VastModel.TrackingEvent> events = vast.getTrackingEvents("rewind");
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "event.size : " + events.size());
            for (VastModel.TrackingEvent event : events) {
                Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "event : " + event.toString());
                this.reportEvent(event.getEvent(), event.getUrl());
            }
            // A rewind clears the quartile and buffer flags, so those events fire again when
            // playback passes the marks. The progress flags are left as they are.
            this.resetReportStatus();
        }

        @Override
        public void onVideoMute() {
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "onVideoMute invoked!!");
            List<VastModel.TrackingEvent> events = vast.getTrackingEvents("mute");
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "event.size : " + events.size());
            for (VastModel.TrackingEvent event : events) {
                Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "event : " + event.toString());
                this.reportEvent(event.getEvent(), event.getUrl());
            }
            if (sessionListener != null) {
                // Mute reports volume 0 and unmute reports 1. No intermediate level is ever
                // passed.
                sessionListener.volumeChange(0L);
            }

        }

        @Override
        public void onVideoUnMute() {
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "onVideoUnMute invoked!!");
            List<VastModel.TrackingEvent> events = vast.getTrackingEvents("unmute");
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "event.size : " + events.size());
            for (VastModel.TrackingEvent event : events) {
                Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "event : " + event.toString());
                this.reportEvent(event.getEvent(), event.getUrl());
            }
            if (sessionListener != null) {
                sessionListener.volumeChange(1L);
            }
        }

        @Override
        public void onVideoEnded() {
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "onVideoEnded invoked!!");
            List<VastModel.TrackingEvent> events = vast.getTrackingEvents("complete");
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "complete-event.size : " + events.size());
            for (VastModel.TrackingEvent event : events) {
                Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "event-end : " + event.toString());
                this.reportEvent(event.getEvent(), event.getUrl());
            }
            events = vast.getProgressEvents();
            for (VastModel.TrackingEvent event : events) {
                // Progress events already flagged TRUE were reported during playback. Anything
                // else is reported now with its offset in the event name, including events missing
                // from the map and every event when progressStatus is still null.
                if (progressStatus != null && Boolean.TRUE.equals(progressStatus.get(event))) {
                    continue; // reported during playback
                }
                Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "event-process-end : " + event.toString());
                this.reportEvent(event.getEvent() + "(" + event.getOffset() + ")", event.getUrl());
            }

            if (sessionListener != null) {
                sessionListener.complete();
            }


        }

        @Override
        public void onVideoPause() {
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "onVideoPause invoked!!");

            if (sessionListener != null) {
                sessionListener.pause();
            }
        }

        @Override
        public void onVideoResume() {
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "onVideoResume invoked!!");

            if (sessionListener != null) {
                sessionListener.resume();
            }
        }

        @Override
        public void onVideoPlaying() {
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "onVideoPlaying invoked!!");
            // The progress map is rebuilt on every call, so each playing notification clears all
            // progress flags and those events can fire again.
            this.initProgressStatus();

            List<VastModel.TrackingEvent> events = vast.getTrackingEvents("start");
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "start.event.size : " + events.size());
            for (VastModel.TrackingEvent event : events) {
                Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "event : " + event.toString());
                this.reportEvent(event.getEvent(), event.getUrl());
            }

            List<String> impressions = vast.getImpressions();

            Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "impressions.size : " + impressions.size());
            for (String impressionUrl : impressions) {
                Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "event.impressions.url : " + impressionUrl);
                this.reportEvent("impression", impressionUrl);
            }


            // Quartile and buffer flags are cleared after the start and impression pings, so the
            // quartile marks can fire again from this point.
            resetReportStatus();

            if (sessionListener != null) {
                sessionListener.impression();
            }

            if (sessionListener != null) {
                float dur = (float) vast.toMillis(vast.getDuration());
                sessionListener.start(dur, 0);
            }
        }

        @Override
        public void onVideoClicks() {
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "onVideoClicks invoked!!");
            List<String> videoTrackings = vast.getClickTrackings();
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "videoTrackings.size : " + videoTrackings.size());
            for (String trackingUrl : videoTrackings) {
                Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "event : " + trackingUrl);
                this.reportEvent("clickTracking", trackingUrl);
            }
            if (sessionListener != null) {
                sessionListener.adUserInteraction(e.c.a.a.a.d.j.a.CLICK);
            }

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Click trackers and the click interaction are sent even when there is no
            // click-through. The browser intent is started only when a click-through URL exists.
            if (vast != null && vast.getClickThrough() != null) {
                intent.setData(Uri.parse(vast.getClickThrough()));
                // Any exception from startActivity is swallowed, for example when no app can
                // handle the URI.
                try {
                    context.startActivity(intent);
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Reports the fraction of the ad that is visible, from 0 to 1, to the callback. It works from
     * ListView, RecyclerView or plain view-tree scroll events, depending on where the ad container
     * sits.
     */
    public class ScrollVisibilityNotifier extends RecyclerView.OnScrollListener
            implements ViewTreeObserver.OnScrollChangedListener, AbsListView.OnScrollListener {

        public PelvarixAdRequest adRequest;
        public VisibilityObserver.VisibilityCallback callback;
        public ViewGroup scrollParent = null;

        public ScrollVisibilityNotifier(VisibilityObserver.VisibilityCallback callback,
                                        PelvarixAdRequest adReq) {
            this.callback = callback;
            this.adRequest = adReq;

            ViewGroup container = this.adRequest.getContainer();
            // A ListView or RecyclerView container reports through its own scroll callbacks, so no
            // scroll ancestor is searched for.
            if (!(container instanceof ListView) && !(container instanceof RecyclerView)) {
                this.findScrollParent(this.adRequest.getContainer());
            }
        }


        private void findScrollParent(View view) {
            ViewParent parentView = view.getParent();
            if (parentView != null) {
                Logger.info("ScrollVisibilityNotifier", "viewParent instanceOf ScrollView ? " +
                        (parentView instanceof ScrollView));
                if (parentView instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) parentView;

                    // The walk stops at the nearest ScrollView or ListView ancestor. If the top is
                    // reached without one, scrollParent stays null and onScrollChanged always
                    // reports 0.
                    if (viewGroup instanceof ScrollView || viewGroup instanceof ListView) {
                        this.scrollParent = viewGroup;
                    } else {
                        this.findScrollParent(viewGroup);
                    }
                }
            }
        }

        private void handleLinearLayoutManager(RecyclerView recyclerView) {
            LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (llm == null) {
                return;
            }

            int N = llm.getChildCount();
            int findFirstVisibleItemPosition = llm.findFirstVisibleItemPosition();
            int findLastVisibleItemPosition = llm.findLastVisibleItemPosition();

            Logger.info("ScrollVisibilityNotifier", "handleLinearLayoutManager.findFirstVisibleItemPosition : " + findFirstVisibleItemPosition);
            Logger.info("ScrollVisibilityNotifier", "handleLinearLayoutManager.findLastVisibleItemPosition : " + findLastVisibleItemPosition);

            View v = recyclerView.getChildAt(0);

            // Equality with the first visible position is tested before the in-between case. When
            // the ad is both first and last visible, case 1 is used.
            int position = this.adRequest.getAdPosition();
            if (findFirstVisibleItemPosition == position) {
                /**
                 *  Case 1 : position of findFirstVisibleItemPosition
                 *
                 *  return (view.getHeight() + view.getTop()) / view.getHeight();
                 *
                 */
                Logger.debug("ScrollVisibilityNotifier", "case 1");
                Logger.debug("ScrollVisibilityNotifier", "v.getHeight : " + v.getHeight());
                Logger.debug("ScrollVisibilityNotifier", "v.getTop : " + v.getTop());
                // The top is negative when the ad is partly scrolled off the top. Height 400 with
                // top -100 gives 300 / 400 = 0.75.
                this.callback.onVisibilityChange((double) (v.getHeight() + v.getTop()) / (double) v.getHeight());
            } else if (findFirstVisibleItemPosition < position
                    && position < findLastVisibleItemPosition) {
                /**
                 *  Case 2 : position of findFirstVisibleItemPosition < adPosition
                 *  return 1.0;
                 */
                Logger.debug("ScrollVisibilityNotifier", "case 2");
                // Between the first and last visible rows the ad counts as fully visible only if
                // some child is tagged "general" with a height other than 1. Otherwise 0 is
                // reported.
                for (int i = 0; i < N; i++) {
                    View X2 = recyclerView.getChildAt(i);
                    Logger.debug("ScrollVisibilityNotifier", "X2.tag : " + X2.getTag());
                    Logger.debug("ScrollVisibilityNotifier", "X2.getHeight : " + X2.getHeight());
                    Logger.debug("ScrollVisibilityNotifier", "X2.getTop : " + X2.getTop());
                    Logger.debug("ScrollVisibilityNotifier", "X2.getBottom : " + X2.getBottom());
                    if (X2.getTag() != null && (X2.getTag().equals("general"))) {
                        if (X2.getHeight() != 1) {
                            this.callback.onVisibilityChange((double) 1);
                            return;
                        }
                    }
                }
                this.callback.onVisibilityChange((double) 0);
            } else if (findLastVisibleItemPosition == position) {
                /**
                 *  Case 3 : position of findLastVisibleItemPosition
                 *
                 *
                 *  return (recycle.getHeight() - view.getTop()) / view.getHeight();
                 *
                 */
                Logger.debug("ScrollVisibilityNotifier", "case 3");
                // The child index assumes children are laid out in adapter order starting at the
                // first visible position. First 3 and last 7 give child 4.
                int vi = (findLastVisibleItemPosition - findFirstVisibleItemPosition);
                View v2 = recyclerView.getChildAt(vi);
                if (v2.getTag() != null) {
                    Logger.debug("ScrollVisibilityNotifier", "v2.tag : " + v2.getTag());
                    Logger.debug("ScrollVisibilityNotifier", "v2.getHeight : " + v2.getHeight());
                    Logger.debug("ScrollVisibilityNotifier", "v2.getTop : " + v2.getTop());
                    Logger.debug("ScrollVisibilityNotifier", "v2.getBottom : " + v2.getBottom());
                }

                // Visible part measured from the child's top down to the list bottom. List 1000,
                // top 800 and height 400 give 200 / 400 = 0.5.
                this.callback.onVisibilityChange((double) (recyclerView.getHeight() - v2.getTop()) / (double) v2.getHeight());
            } else {
                /**
                 *  Case 4 : invisible
                 *
                 *  return 0.0
                 *
                 */
                Logger.debug("ScrollVisibilityNotifier", "case 4");
                Logger.debug("ScrollVisibilityNotifier", "findFirstVisibleItemPosition : " + findFirstVisibleItemPosition);
                Logger.debug("ScrollVisibilityNotifier", "findLastVisibleItemPosition : " + findLastVisibleItemPosition);

                this.callback.onVisibilityChange((double) 0);


            }
        }

        private void handleStaggeredGridLayoutManager(RecyclerView recyclerView) {
            StaggeredGridLayoutManager sglm = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            if (sglm == null) {
                return;
            }

            int position = this.adRequest.getAdPosition();

            int N = sglm.getChildCount();
            int[] fistVisibleItemPositions = sglm.findFirstVisibleItemPositions((int[]) null);
            int[] lastVisibleItemPositions = sglm.findLastVisibleItemPositions((int[]) null);

            Logger.info("ScrollVisibilityNotifier", "handleStaggeredGridLayoutManager.fistVisibleItemPositions.length : " + fistVisibleItemPositions.length);
            Logger.info("ScrollVisibilityNotifier", "handleStaggeredGridLayoutManager.lastVisibleItemPositions.length : " + lastVisibleItemPositions.length);


            // The overall range uses the first span's first position and the last span's last
            // position.
            int findFirstVisibleItemPosition = fistVisibleItemPositions[0];
            int findLastVisibleItemPosition = lastVisibleItemPositions[lastVisibleItemPositions.length - 1];


            // Same tag rule as case 2 of the linear handler.
            if (findFirstVisibleItemPosition < position
                    && position < findLastVisibleItemPosition) {
                /**
                 *  Case 10 : position of findFirstVisibleItemPosition < adPosition
                 *  return 1.0;
                 */
                Logger.debug("ScrollVisibilityNotifier", "case 10");
                for (int i = 0; i < N; i++) {
                    View Z2 = recyclerView.getChildAt(i);
                    Logger.debug("ScrollVisibilityNotifier", "Z2.tag : " + Z2.getTag());
                    Logger.debug("ScrollVisibilityNotifier", "Z2.getHeight : " + Z2.getHeight());
                    Logger.debug("ScrollVisibilityNotifier", "Z2.getTop : " + Z2.getTop());
                    Logger.debug("ScrollVisibilityNotifier", "Z2.getBottom : " + Z2.getBottom());
                    if (Z2.getTag() != null && (Z2.getTag().equals("general"))) {
                        if (Z2.getHeight() != 1) {
                            this.callback.onVisibilityChange((double) 1);
                            return;
                        }
                    }

                }
                this.callback.onVisibilityChange((double) 0);
                return;
            } else if (position >= findFirstVisibleItemPosition
                    && position <= findLastVisibleItemPosition) {

                // vi is the span index of the matching first position, and that index is also used
                // as the child index.
                boolean exceptionCase1 = false;
                int vi = 0;
                for (int i : fistVisibleItemPositions) {
                    if (i == position) {
                        exceptionCase1 = true;
                        break;
                    }
                    vi++;
                }

                if (exceptionCase1) {
                    Logger.debug("ScrollVisibilityNotifier", "case 1");
                    View Z1 = recyclerView.getChildAt(vi);
                    /**
                     *  Case 1 : position of findFirstVisibleItemPosition
                     *
                     *  return (view.getHeight() + view.getTop()) / view.getHeight();
                     *
                     */
                    this.callback.onVisibilityChange((double) (Z1.getHeight() + Z1.getTop()) / (double) Z1.getHeight());
                } else {
                    boolean exceptionCase3 = false;
                    vi = 0;
                    for (int i : lastVisibleItemPositions) {
                        if (i == position) {
                            exceptionCase3 = true;
                            break;
                        }
                        vi++;
                    }

                    if (exceptionCase3) {
                        Logger.debug("ScrollVisibilityNotifier", "case 3");
                        // lastVisibleItemPositions[vi] equals position here, so the index is
                        // position minus the first visible position.
                        int index = lastVisibleItemPositions[vi] - findFirstVisibleItemPosition;
                        View v2 = recyclerView.getChildAt(index);
                        if (v2.getTag() != null) {
                            Logger.debug("ScrollVisibilityNotifier", "v2.tag : " + v2.getTag());
                            Logger.debug("ScrollVisibilityNotifier", "v2.getHeight : " + v2.getHeight());
                            Logger.debug("ScrollVisibilityNotifier", "v2.getTop : " + v2.getTop());
                            Logger.debug("ScrollVisibilityNotifier", "v2.getBottom : " + v2.getBottom());
                        }
                        /**
                         *  Case 3 : position of findLastVisibleItemPosition
                         *
                         *
                         *  return (recycle.getHeight() - view.getTop()) / view.getHeight();
                         *
                         */
                        this.callback.onVisibilityChange((double) (recyclerView.getHeight() - v2.getTop()) / (double) v2.getHeight());
                    }
                    // If the position is inside the range but matches no span's first or last
                    // position, no visibility is reported.
                    return;
                }
            } else {
                /**
                 *  Case 4 : invisible
                 *
                 *  return 0.0
                 *
                 */
                this.callback.onVisibilityChange((double) 0);
            }
        }

        @Override
        public void onScroll(AbsListView view,
                             int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            Logger.info("ScrollVisibilityNotifier", "firstVisibleItem : " + firstVisibleItem);
            // First 3 with 4 visible rows gives last visible 6.
            int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;

            Logger.info("ScrollVisibilityNotifier", "lastVisibleItem : " + lastVisibleItem);

            if (this.adRequest != null && this.callback != null) {

                int adPosition = this.adRequest.getAdPosition();

                // Strictly inside the visible range counts as fully visible, with no tag check,
                // unlike the RecyclerView path.
                if (adPosition > firstVisibleItem && adPosition < lastVisibleItem) {
                    this.callback.onVisibilityChange(1);
                } else if (firstVisibleItem == adPosition) {
                    View v = view.getChildAt(0);
                    Logger.info("ScrollVisibilityNotifier", "v.getHeight : " + v.getHeight());
                    Logger.info("ScrollVisibilityNotifier", "v.getTop : " + v.getTop());
                    this.callback.onVisibilityChange((double) (v.getHeight() + v.getTop()) / (double) v.getHeight());
                } else if (lastVisibleItem == adPosition) {
                    // The last visible row is child visibleItemCount - 1. Its visible part runs
                    // from its top to the list bottom.
                    View v = view.getChildAt(visibleItemCount - 1);
                    this.callback.onVisibilityChange((double) (view.getHeight() - v.getTop()) / (double) v.getHeight());
                } else {
                    this.callback.onVisibilityChange((double) 0);
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            Logger.debug("ScrollVisibilityNotifier", "dy : " + dy);
            Logger.debug("ScrollVisibilityNotifier", "recycler.getTop : " + recyclerView.getTop());
            Logger.debug("ScrollVisibilityNotifier", "recycler.getBottom : " + recyclerView.getBottom());
            Logger.debug("ScrollVisibilityNotifier", "recycler.getHeight : " + recyclerView.getHeight());

            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // GridLayoutManager extends LinearLayoutManager and takes this path. Any other layout
            // manager reports nothing.
            if (layoutManager instanceof LinearLayoutManager) {
                this.handleLinearLayoutManager(recyclerView);
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                this.handleStaggeredGridLayoutManager(recyclerView);
            }
        }

        @Override
        public void onScrollChanged() {
            Logger.info("ScrollVisibilityNotifier", "onScrollChanged invoked!!");

            Rect originalRect = new Rect();
            ViewGroup container = this.adRequest.getContainer();
            container.getDrawingRect(originalRect);

            Logger.debug("ScrollVisibilityNotifier",
                    "originalRect(" + originalRect.left + "/" + originalRect.top + "/" + originalRect.right + "/" + originalRect.bottom + ") ");
            // getChildVisibleRect clips the container's own rectangle to the scroll parent and
            // returns false when none of it is visible.
            if (this.scrollParent != null &&
                    this.scrollParent.getChildVisibleRect(container, originalRect, null)) {
                Logger.debug("ScrollVisibilityNotifier", "originalRect.width : " + originalRect.width());
                Logger.debug("ScrollVisibilityNotifier", "originalRect.height : " + originalRect.height());
                // Visible height over full height. A container of 600 with 150 visible gives 0.25.
                this.callback.onVisibilityChange((double) originalRect.height() / (double) container.getHeight());
            } else {
                this.callback.onVisibilityChange((double) 0);
            }

        }

    }
}
