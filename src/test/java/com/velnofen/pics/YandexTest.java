/*
 * Checks the yandex class's analytics, interstitial and banner calls against recorded SDK state:
 * YandexMetrica.events, the AdRequest.sent list, MobileAds' logging flag and the AdView placed in
 * the activity's R.id.ad AbsoluteLayout. Ad callbacks are read back as runner async events, each a
 * ds map id with event type 70, joined into one string so their order is checked too.
 */
package com.velnofen.pics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AbsoluteLayout;

import com.yandex.metrica.YandexMetrica;
import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdSize;
import com.yandex.mobile.ads.AdView;
import com.yandex.mobile.ads.MobileAds;
import com.yoyogames.runner.RunnerJNILib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** Analytics events, the interstitial and the banner. */
@RunWith(RobolectricTestRunner.class)
public class YandexTest extends RunnerTestBase {

    /** The runner's events, each as "key=value" of its single-key map; all must be of type 70. */
    private static String events() {
        StringBuilder all = new StringBuilder();
        for (int[] event : RunnerJNILib.asyncEvents) {
            // Any event of another type fails the test; each map prints as {key=value}.
            assertEquals(70, event[1]);
            all.append(RunnerJNILib.dsMaps.get(event[0]).toString());
        }
        return all.toString();
    }

    private static AdRequest lastRequest() {
        // Throws if no request has been sent.
        return AdRequest.sent.get(AdRequest.sent.size() - 1);
    }

    @Test
    public void eventsReachTheAnalyticsSdk() {
        yandex ya = new yandex();
        ya.reportEvent("level_start");
        ya.reportEvent_ext("level_end", "{\"score\":5}");
        assertEquals("level_start", YandexMetrica.events.get(0)[0]);
        // reportEvent sends its event with null parameters.
        assertEquals(null, YandexMetrica.events.get(0)[1]);
        assertEquals("level_end", YandexMetrica.events.get(1)[0]);
        assertEquals("{\"score\":5}", YandexMetrica.events.get(1)[1]);
    }

    @Test
    public void interstitialLoadsReportsAndShows() {
        yandex ya = new yandex();
        // Before initInterstitial, load and show do nothing: no event and nothing loaded.
        ya.loadInterstitial();
        ya.showInterstitial();
        idle();
        assertFalse(ya.isLoadedInterstitial());
        assertEquals("", events());

        ya.initInterstitial("R-M-1");
        assertFalse(ya.isLoadedInterstitial());
        // With an id set, each load succeeds and adds one onInterstitialLoaded event.
        ya.loadInterstitial();
        assertTrue(ya.isLoadedInterstitial());
        // JSON targeting becomes request parameters; unparsable JSON gives an empty parameter map
        // and the load still succeeds.
        ya.loadInterstitial("{\"age\":\"20\",\"gender\":\"f\"}");
        assertEquals("20", lastRequest().getParameters().get("age"));
        assertEquals("f", lastRequest().getParameters().get("gender"));
        ya.loadInterstitial("{not json");
        assertEquals(Collections.emptyMap(), lastRequest().getParameters());
        ya.showInterstitial();
        idle();
        // Three loads and one show give three loaded events then one shown event.
        assertEquals("{yandex_interstitial=onInterstitialLoaded}{yandex_interstitial=onInterstitialLoaded}"
                + "{yandex_interstitial=onInterstitialLoaded}{yandex_interstitial=onInterstitialShown}", events());

        RunnerJNILib.asyncEvents.clear();
        yandex noBlock = new yandex();
        // An empty block id makes the load fail and report onInterstitialFailedToLoad.
        noBlock.initInterstitial("");
        noBlock.loadInterstitial();
        assertFalse(noBlock.isLoadedInterstitial());
        assertEquals("{yandex_interstitial=onInterstitialFailedToLoad}", events());
    }

    @Test
    public void bannerIsPlacedByThePositionBits() {
        yandex ya = new yandex();
        AbsoluteLayout layout = activity.findViewById(R.id.ad);
        // Size 4 is expected to map to BANNER_240x400.
        int width = AdSize.BANNER_240x400.getWidthInPixels(activity);
        int height = AdSize.BANNER_240x400.getHeightInPixels(activity);
        // Rows are {position, x, y}: 0 and 3 top centre, 1 top-left, 2 top-right, 4 bottom centre,
        // 5 bottom-left; e.g. a 1000 px layout with a 240 px banner centres at x = 500 − 120 =
        // 380.
        int centre = layout.getWidth() / 2 - width / 2;
        int[][] places = {{0, centre, 0}, {3, centre, 0}, {1, 0, 0}, {2, layout.getWidth() - width, 0},
                {4, centre, layout.getHeight() - height}, {5, 0, layout.getHeight() - height}};
        for (int[] place : places) {
            ya.addBanner("R-M-2", 4, place[0]);
            idle();
            // Each addBanner leaves exactly one child, so a new placement replaces the earlier
            // view.
            assertEquals(1, layout.getChildCount());
            AdView banner = (AdView) layout.getChildAt(0);
            AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) banner.getLayoutParams();
            assertSame(AdSize.BANNER_240x400, banner.getAdSize());
            assertEquals("pos " + place[0], place[1], params.x);
            assertEquals("pos " + place[0], place[2], params.y);
        }
        // The layout must be wider than the banner, or the centre and right rows would all equal 0
        // and prove nothing.
        assertTrue(layout.getWidth() > width);
    }

    @Test
    public void bannerIsReplacedShownHiddenAndRemoved() {
        yandex ya = new yandex();
        AbsoluteLayout layout = activity.findViewById(R.id.ad);
        ya.addBanner("R-M-2", 0, 0);
        idle();
        View first = layout.getChildAt(0);
        // The same id again, even with another size, keeps the existing view and sends no new
        // load.
        ya.addBanner("R-M-2", 9, 0);
        idle();
        assertSame(first, layout.getChildAt(0));

        // A new id replaces the view; size 6 is expected to map to BANNER_728x90 and the JSON
        // becomes request parameters.
        ya.addBanner("R-M-3", "{\"age\":\"20\"}", 6, 1);
        idle();
        assertEquals(1, layout.getChildCount());
        assertNotSame(first, layout.getChildAt(0));
        assertSame(AdSize.BANNER_728x90, ((AdView) layout.getChildAt(0)).getAdSize());
        assertEquals("20", lastRequest().getParameters().get("age"));

        // setVisible(0) hides the banner as INVISIBLE, not GONE, and setVisible(1) shows it again.
        ya.setVisible(0);
        idle();
        assertEquals(View.INVISIBLE, layout.getChildAt(0).getVisibility());
        ya.setVisible(1);
        idle();
        assertEquals(View.VISIBLE, layout.getChildAt(0).getVisibility());
        ya.removeBanner();
        idle();
        assertEquals(0, layout.getChildCount());

        // An empty id fails to load; the events show one load per created banner, two successful
        // then this failure.
        ya.addBanner("", 0, 0);
        idle();
        assertEquals("{yandex_banner=onAdLoaded}{yandex_banner=onAdLoaded}{yandex_banner=onAdFailedToLoad}", events());
    }

    @Test
    public void setLoggingSwitchesTheSdksLogging() {
        yandex ya = new yandex();
        // setLogging passes 1 or 0 through to MobileAds as on or off.
        ya.setLogging(1);
        assertTrue(MobileAds.loggingEnabled);
        ya.setLogging(0);
        assertFalse(MobileAds.loggingEnabled);
    }
}
