package com.pelvarix.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrerio.adapter.AbsRecyclerAdapter;
import com.evrerio.view.ViewCandidate;
import com.pelvarix.widget.PelvarixActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import pelvarix.AppConfig;
import pelvarix.InReadAdHandlers;
import pelvarix.InReadManager;
import pelvarix.InReadMediaPlayer;
import server.FileServer;

/**
 * Runs against a local file server. Listener callbacks are collected in events, in arrival order.
 */
@RunWith(RobolectricTestRunner.class)
public class PelvarixInReadAdTest {
    FileServer server;
    Activity activity;
    RecyclerView recycler;
    final List<String> events = new ArrayList<>();

    /**
     * The ad row is not counted in the wrap positions, so these 5 rows become 6 items once an ad
     * is placed.
     */
    public static class Rows extends AbsRecyclerAdapter<RecyclerView.ViewHolder> {
        public final List<String> rows = new ArrayList<>(Arrays.asList("a", "b", "c", "d", "e"));

        public int getWrapItemCount() {
            return rows.size();
        }

        public void bindWrapViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(rows.get(position));
        }

        public RecyclerView.ViewHolder onWrapViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }
    }

    @Before
    public void setUp() throws Exception {
        // Serves the files under the server folder and records each requested path in requests.
        server = new FileServer(Paths.get("server").toAbsolutePath());
        // AppConfig URLs are static, so every test points them at this run's server.
        AppConfig.adServerUrl = server.url() + "inread/ad.json";
        AppConfig.omScriptUrl = server.url() + "om/omsdk.js";
        // the device's part: the media's info, the app's permissions
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "media/sample.mp4"),
                new ShadowMediaPlayer.MediaInfo(8000, 0));
        activity = Robolectric.setupActivity(Activity.class);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(recycler);
    }

    @After
    public void tearDown() {
        server.stop();
        // Clears the shared InReadManager so that players and keys from one test do not reach the
        // next.
        InReadManager.getInstance().clear();
    }

    PelvarixInReadAd load(PelvarixAdRequest request) throws InterruptedException {
        return load(new PelvarixInReadAd(activity, "unit-1"), request);
    }

    /**
     * The listener is set before loadAd so no callback is missed. Polling stops at the first event
     * or after 500 rounds of 20 ms, about 10 s. Each round idles the main looper so that work
     * posted back to it runs. A load with no event returns normally, and the events assertion then
     * fails.
     */
    PelvarixInReadAd load(PelvarixInReadAd ad, PelvarixAdRequest request) throws InterruptedException {
        ad.setAdListener(new PelvarixAdListener() {
            public void onPelvarixReceiveAd(PelvarixAd ad) {
                events.add("received");
            }

            public void onPelvarixFailedToReceiveAd(PelvarixAd ad, PelvarixAdRequest.PelvarixErrorCode errorCode) {
                events.add("failed " + errorCode);
            }

            public void onPelvarixPresentScreen(PelvarixAd ad) {
                events.add("present");
            }

            public void onPelvarixDismissScreen(PelvarixAd ad) {
            }

            public void onPelvarixLeaveApplication(PelvarixAd ad) {
            }
        });
        ad.loadAd(request);
        for (int i = 0; i < 500 && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return ad;
    }

    @Test
    public void aLoadThroughAWrapperPlacesTheAdRowAndPreparesItsMedia() throws Exception {
        Rows rows = new Rows();
        recycler.setAdapter(rows);
        // The ad goes in before data row 2, "c", so child 2 is the ad and child 3 is "c".
        PelvarixInReadAd ad = load(new PelvarixAdRequest().setContainer(recycler).setAdPosition(2));
        assertEquals("[received]", events.toString());
        assertTrue(server.requests.toString(), server.requests.contains("/inread/ad.json?unit_id=unit-1"));
        assertTrue(server.requests.contains("/vast/inline.xml"));
        assertEquals(6, rows.getItemCount());
        assertEquals(AbsRecyclerAdapter.TYPE_AD, rows.getItemViewType(2));
        assertTrue(recycler.getChildAt(2) instanceof ViewCandidate);
        assertEquals("c", ((TextView) recycler.getChildAt(3)).getText().toString());
        assertEquals(DataSource.toDataSource(server.url() + "media/sample.mp4"),
                shadowOf(InReadManager.getInstance().getMediaPlayer(ad.txId)).getDataSource());
        assertTrue(InReadManager.getInstance().getMediaPlayer(ad.txId).isPrepared());
    }

    @Test
    public void noBidTooManyWrappersOrAServerErrorFails() throws Exception {
        AppConfig.adServerUrl = server.url() + "inread/no-bid.json";
        recycler.setAdapter(new Rows());
        load(new PelvarixAdRequest().setContainer(recycler).setAdPosition(2));
        assertEquals("[failed NO_FILL]", events.toString());

        events.clear();
        AppConfig.adServerUrl = server.url() + "inread/ad.json";
        PelvarixInReadAd ad = new PelvarixInReadAd(activity, "unit-1");
        // Marks four wrappers as visited before the load starts.
        for (int i = 1; i <= 4; i++) {
            ad.vastModel.addVisitedWrapper(server.url() + "vast/wrapper-" + i + ".xml");
        }
        load(ad, new PelvarixAdRequest().setContainer(recycler).setAdPosition(2));
        // the wrapper makes five: its inline VAST is not played
        assertEquals("[failed NO_FILL]", events.toString());
        // The error ping goes out on another thread, so the test waits before reading requests.
        Thread.sleep(300);
        assertTrue(server.requests.toString(), server.requests.contains("/track/error?code=302"));

        events.clear();
        // A missing file makes the server fail the request, and the result is NETWORK_ERROR rather
        // than NO_FILL.
        AppConfig.adServerUrl = server.url() + "inread/missing.json";
        load(new PelvarixAdRequest().setContainer(recycler).setAdPosition(2));
        assertEquals("[failed NETWORK_ERROR]", events.toString());
    }

    @Test
    public void aRecyclerWhoseAdapterIsNotAnAbsRecyclerAdapterIsRefused() throws Exception {
        recycler.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return null;
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            public int getItemCount() {
                return 0;
            }
        });
        try {
            // The refusal is thrown from within load, before any listener event.
            load(new PelvarixAdRequest().setContainer(recycler).setAdPosition(2));
            fail("the adapter was taken");
        } catch (IllegalStateException expected) {
            assertEquals("the adapter must inherit from AbsRecyclerAdapter, please contact tech-support", expected.getMessage());
        }
    }

    @Test
    public void theAdRowShiftsTheRowsAroundIt() {
        Rows rows = new Rows();
        recycler.setAdapter(rows);
        List<String> notified = new ArrayList<>();
        rows.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onItemRangeInserted(int start, int count) {
                notified.add("+" + start);
            }

            public void onItemRangeRemoved(int start, int count) {
                notified.add("-" + start);
            }
        });
        List<Integer> moves = new ArrayList<>();
        // The moves listener gets each new ad position.
        rows.setAdPosition(new PelvarixAdRequest().setAdPosition(2).setAdPositionMovedListener(moves::add));
        assertEquals(6, rows.getItemCount());
        assertEquals(AbsRecyclerAdapter.TYPE_NORMAL, rows.getItemViewType(1));
        assertEquals(AbsRecyclerAdapter.TYPE_AD, rows.getItemViewType(2));

        // Rows past the ad are shifted by one. y at data 4 is notified at 5, and removing d at
        // data 5 is notified at 6. Changes above the ad move it from 2 to 3 and back to 2.
        rows.rows.add(0, "z");
        rows.wrapNotifyItemInserted(0);
        rows.rows.add(4, "y");
        rows.wrapNotifyItemInserted(4);
        rows.rows.remove(5);
        rows.wrapNotifyItemRemoved(5);
        rows.rows.remove(0);
        rows.wrapNotifyItemRemoved(0);
        assertEquals("[+2, +0, +5, -6, -0]", notified.toString());
        assertEquals("[3, 2]", moves.toString());
        shadowOf(Looper.getMainLooper()).idle();
        // After layout, the ad still sits between b and c.
        assertEquals("b", ((TextView) recycler.getChildAt(1)).getText().toString());
        assertTrue(recycler.getChildAt(2) instanceof ViewCandidate);
        assertEquals("c", ((TextView) recycler.getChildAt(3)).getText().toString());
    }

    String screen() {
        // Idles first so that notified changes are laid out. Any child that is not a TextView is
        // listed as AD.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            shown.add(recycler.getChildAt(i) instanceof TextView ? ((TextView) recycler.getChildAt(i)).getText().toString() : "AD");
        }
        return String.join(" ", shown);
    }

    @Test
    public void rangeWrappersLeaveTheRowsAsOneRowAtATimeWould() {
        Rows rows = new Rows();
        recycler.setAdapter(rows);
        // With no animator, removed views leave at once and screen sees only the final layout.
        recycler.setItemAnimator(null);
        PelvarixAdRequest request = new PelvarixAdRequest().setAdPosition(2);
        rows.setAdPosition(request);
        assertEquals("a b AD c d e", screen());

        // Inserting just past the ad's row leaves the ad at 2.
        rows.rows.addAll(3, Arrays.asList("x", "y"));
        rows.wrapNotifyItemRangeInserted(3, 2);
        assertEquals("a b AD c x y d e", screen());
        rows.rows.addAll(0, Arrays.asList("p", "q"));
        // Two rows above the ad move it from 2 to 4.
        rows.wrapNotifyItemRangeInserted(0, 2);
        assertEquals("p q a b AD c x y d e", screen());
        rows.rows.addAll(3, Arrays.asList("r", "s"));
        rows.wrapNotifyItemRangeInserted(3, 2);
        assertEquals("p q a r s b AD c x y d e", screen());

        // Removing s, b and c, which straddle the ad, keeps the ad and leaves it after r, at 4.
        rows.rows.subList(4, 7).clear();
        rows.wrapNotifyItemRangeRemoved(4, 3);
        assertEquals("p q a r AD x y d e", screen());
        rows.rows.subList(5, 7).clear();
        rows.wrapNotifyItemRangeRemoved(5, 2);
        assertEquals("p q a r AD x e", screen());

        rows.rows.set(3, "R");
        rows.rows.set(4, "X");
        // Changes never move the ad.
        rows.wrapNotifyItemRangeChanged(3, 2);
        rows.rows.set(5, "E");
        rows.wrapNotifyItemRangeChanged(5, 1);
        assertEquals("p q a R AD X E", screen());
        assertEquals(4, request.getAdPosition());
    }

    @Test
    public void anAdInTheLastVisibleRowCountsOnlyItsShownPart() {
        // under a 100 px header, a 230 px list of 100 px rows shows 30 px of its third row, the ad
        RecyclerView linear = new RecyclerView(activity);
        linear.setLayoutManager(new LinearLayoutManager(activity));
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        ListView list = new ListView(activity);
        // With no divider, the list rows are exactly 100 px like the recycler rows.
        list.setDividerHeight(0);
        list.setAdapter(new ArrayAdapter<String>(activity, 0, Collections.nCopies(10, "row")) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = new View(activity);
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return row;
            }
        });
        List<Double> seen = new ArrayList<>();
        for (ViewGroup rows : Arrays.asList(linear, grid, list)) {
            if (rows instanceof RecyclerView) {
                ((RecyclerView) rows).setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                        View row = new View(activity);
                        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                        return new RecyclerView.ViewHolder(row) {
                        };
                    }

                    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    }

                    public int getItemCount() {
                        return 10;
                    }
                });
            }
            LinearLayout page = new LinearLayout(activity);
            page.setOrientation(LinearLayout.VERTICAL);
            page.addView(new View(activity), ViewGroup.LayoutParams.MATCH_PARENT, 100);
            page.addView(rows, ViewGroup.LayoutParams.MATCH_PARENT, 230);
            activity.setContentView(page);
            shadowOf(Looper.getMainLooper()).idle();
            InReadAdHandlers.ScrollVisibilityNotifier notifier = new InReadAdHandlers().new ScrollVisibilityNotifier(
                    seen::add, new PelvarixAdRequest().setContainer(rows).setAdPosition(2));
            // ListView reports scrolling through onScroll, and RecyclerView through onScrolled.
            if (rows == list) {
                notifier.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), 10);
            } else {
                notifier.onScrolled((RecyclerView) rows, 0, 0);
            }
        }
        // 30 of the ad's 100 px are shown, so every container type reports 0.3.
        assertEquals("[0.3, 0.3, 0.3]", seen.toString());
    }

    int count(String path) throws InterruptedException {
        // Tracking pings are sent on other threads. The list is copied because the server may
        // append to it while it is read.
        Thread.sleep(300);
        int n = 0;
        for (String request : new ArrayList<>(server.requests)) {
            n += request.equals(path) ? 1 : 0;
        }
        return n;
    }

    PelvarixInReadAd playing() throws Exception {
        recycler.setAdapter(new Rows());
        PelvarixInReadAd ad = load(new PelvarixAdRequest().setContainer(recycler).setAdPosition(2));
        // the device's part: the texture view gets its surface
        ad.mediaListener.onSurfaceTextureAvailable(new SurfaceTexture(0), 400, 225);
        // Half visible starts playback. The test below shows 0.4 pausing it.
        ad.mediaListener.onVisibilityChange(0.5);
        return ad;
    }

    @Test
    public void visibilityStartsAndPausesThePlayback() throws Exception {
        PelvarixInReadAd ad = playing();
        InReadMediaPlayer player = InReadManager.getInstance().getMediaPlayer(ad.txId);
        assertTrue(player.isPlaying());
        ad.mediaListener.onVisibilityChange(0.4);
        assertFalse(player.isPlaying());
        ad.mediaListener.onVisibilityChange(0.9);
        assertTrue(player.isPlaying());
    }

    @Test
    public void afterRowsAreInsertedAboveItTheAdPlaysWhereItMovedTo() throws Exception {
        Rows rows = new Rows();
        rows.rows.addAll(Collections.nCopies(60, "row"));
        recycler.setAdapter(rows);
        PelvarixInReadAd ad = load(new PelvarixAdRequest().setContainer(recycler).setAdPosition(2));
        ad.mediaListener.onSurfaceTextureAvailable(new SurfaceTexture(0), 400, 225);
        InReadMediaPlayer player = InReadManager.getInstance().getMediaPlayer(ad.txId);
        rows.rows.addAll(0, Arrays.asList("y", "z"));
        rows.wrapNotifyItemRangeInserted(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolling by the ad's top brings it to the top. With two rows inserted above, it is at 2
        // + 2 = 4.
        recycler.scrollBy(0, ad.mediaListener.viewCandidate.getTop());
        assertEquals(4, ((LinearLayoutManager) recycler.getLayoutManager()).findFirstVisibleItemPosition());
        assertTrue(player.isPlaying());
        // 3000 px takes the ad off screen, which pauses it.
        recycler.scrollBy(0, 3000);
        assertFalse(player.isPlaying());
    }

    @Test
    public void trackingEventsReachTheirUrlsOnceEachAndTheOmSession() throws Exception {
        PelvarixInReadAd ad = playing();
        // Nine seconds of looper time, each with a frame update, run past the 8 s media, so
        // complete fires. Each event must be pinged exactly once.
        for (int i = 0; i < 9; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            ad.mediaListener.onSurfaceTextureUpdated(null);
        }
        for (String event : new String[]{"impression", "wrapper-impression", "start", "firstQuartile", "midpoint", "progress-5s", "thirdQuartile", "complete"}) {
            assertEquals(event, 1, count("/track/" + event));
        }
        List<String> om = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OMSDK")) {
            // Drops the first word of each OMSDK log line so that only the event name is compared.
            om.add(item.msg.replaceAll("^\\S+ ", ""));
        }
        assertTrue(om.toString(), om.containsAll(Arrays.asList("start", "impression", "firstQuartile", "midpoint", "thirdQuartile", "complete")));
    }

    @Test
    public void muteLearnMoreAndPlayerErrors() throws Exception {
        PelvarixInReadAd ad = playing();
        InReadMediaPlayer player = InReadManager.getInstance().getMediaPlayer(ad.txId);
        ImageView switcher = (ImageView) ad.mediaListener.viewCandidate.getAudioSwitcher();
        switcher.performClick();
        assertTrue(player.isMuted());
        // The switcher's icon follows the mute state.
        assertEquals(android.R.drawable.ic_lock_silent_mode, shadowOf(switcher.getDrawable()).getCreatedFromResId());
        switcher.performClick();
        assertFalse(player.isMuted());
        assertEquals(android.R.drawable.ic_lock_silent_mode_off, shadowOf(switcher.getDrawable()).getCreatedFromResId());
        assertEquals(1, count("/track/mute"));
        assertEquals(1, count("/track/unmute"));

        ad.mediaListener.viewCandidate.getLearnMore().performClick();
        // Learn more opens the landing page and counts as a click.
        assertEquals(server.url() + "landing.html", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(1, count("/track/click"));
        assertTrue(events.contains("present"));

        // MEDIA_ERROR_UNKNOWN with the extra MEDIA_ERROR_IO
        ad.mediaListener.onError(player, 1, -1004);
        assertEquals(1, count("/track/error?code=402"));
    }

    @Test
    public void aTapOnTheVideoPlaysItFullScreenUntilTheExit() throws Exception {
        PelvarixInReadAd ad = playing();
        ad.mediaListener.viewCandidate.getTextureView().performClick();
        Intent fullScreen = shadowOf(activity).getNextStartedActivity();
        assertEquals(PelvarixActivity.class.getName(), fullScreen.getComponent().getClassName());
        // This key holds the ad's txId only while the full-screen activity runs. finish removes
        // it.
        assertEquals(ad.txId, InReadManager.getInstance().get("_vpon_out_stream_activity_activated"));
        PelvarixActivity player = Robolectric.buildActivity(PelvarixActivity.class, fullScreen).setup().get();
        // The full-screen activity plays the same player object, not a new one.
        assertEquals(InReadManager.getInstance().getMediaPlayer(ad.txId), player.mediaPlayer);
        player.finish();
        assertFalse(InReadManager.getInstance().contains("_vpon_out_stream_activity_activated"));
    }
}
