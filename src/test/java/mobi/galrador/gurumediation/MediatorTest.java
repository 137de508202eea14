package mobi.galrador.gurumediation;

import static mobi.galrador.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.time.Duration;
import java.util.concurrent.Callable;

import mobi.galrador.gurumediation.networks.*;
import mobi.galrador.gurumediation.utils.URLGenerator;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Settings, interstitial and banner waterfalls, rewarded video. */
@RunWith(RobolectricTestRunner.class)
public class MediatorTest {
    static final String APPLOVIN = "{'network':'AppLovin','type':'Interstitial','settings':{'sdk_key':'k'}}";
    static final String FB_EMPTY = "{'network':'facebook','type':'Interstitial','cpm':3,'settings':{'placement_id':''}}";
    static final String UNITY = "{'network':'unityads','type':'Interstitial','cpm':2,'settings':{'game_id':'1','placement_id':'video'}}";
    static final String FB = "{'network':'facebook','type':'Interstitial','cpm':1.9,'settings':{'placement_id':'f'}}";
    MockWebServer server = new MockWebServer();
    Activity activity;

    static String settings(String... placements) {
        return ("{'placements':[" + String.join(",", placements) + "]}").replace('\'', '"');
    }

    @Before
    public void setUp() throws Exception {
        for (String field : new String[] {"_bannerLayout", "_interstitialRequest", "_bannerRequest", "mRewardedVideoAd"}) {
            setStatic(Mediator.class, field, null);
        }
        setStatic(Mediator.class, "interstitialNetworks", new NetworkList());
        setStatic(Mediator.class, "bannerNetworks", new NetworkList());
        setStatic(Mediator.class, "errorCount", 0);
        setStatic(Mediator.class, "initComplete", false);
        setStatic(Mediator.class, "isRewardedLoaded", false);
        setStatic(ApplovinNetwork.class, "_sdk", null);
        setStatic(ApplovinNetwork.class, "_impressions", 0);
        setStatic(UnityAdsNetwork.class, "_isStarted", false);
        activity = startGame();
        URLGenerator.settings_url = server.url("/settings").toString();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    String initWith(String body) throws Exception {
        server.enqueue(new MockResponse().setBody(body));
        Mediator.init();
        waitUntil(Mediator::interstitialLoaded);
        return Mediator.loadedNetwork();
    }

    static Callable<Boolean> logged(String message) {
        return () -> ShadowLog.getLogsForTag("Mediator").stream().anyMatch(l -> l.msg.equals(message));
    }

    @Test
    public void settingsAreDownloadedCachedAndKeptWhenAnAnswerHasNoPlacements() throws Exception {
        String body = settings(APPLOVIN);
        assertEquals("APPLOVIN", initWith(body));
        assertEquals("/settings?package=mobi.galrador.motoracing3d", server.takeRequest().getPath());
        assertEquals(body, Mediator.loadSettings(activity));

        setStatic(Mediator.class, "initComplete", false);
        server.enqueue(new MockResponse().setBody("{\"placements\":[]}"));
        Mediator.init();
        waitUntil(() -> ShadowLog.getLogsForTag("Mediator").stream().filter(l -> l.msg.equals("onSuccess")).count() == 2);
        Mediator.displayInterstitial();
        Mediator.requestInterstitial();
        waitUntil(Mediator::interstitialLoaded);
        assertEquals(body, Mediator.loadSettings(activity));
    }

    @Test
    public void afterThreeFailedDownloads5sApartTheCachedSettingsAreUsed() throws Exception {
        Mediator.saveSettings(activity, settings(APPLOVIN));
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse().setResponseCode(500));
        }
        Mediator.init();
        for (int i = 1; i < 3; i++) {
            waitUntil(logged("onFailure " + i));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
            Thread.sleep(200);
            assertEquals(i, server.getRequestCount());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        waitUntil(Mediator::interstitialLoaded);
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void interstitialWaterfallFallsThroughAndImpressionsLowerTheECPM() throws Exception {
        assertEquals("UNITYADS", initWith(settings(APPLOVIN, FB_EMPTY, UNITY, FB)));
        Mediator.displayInterstitial();
        assertFalse(Mediator.interstitialLoaded());
        Mediator.requestInterstitial();
        waitUntil(Mediator::interstitialLoaded);
        assertEquals("FACEBOOK", Mediator.loadedNetwork());
    }

    @Test
    public void unityAdsLoadsOnlyWhenItsOwnPlacementIsReady() throws Exception {
        server.enqueue(new MockResponse().setBody(settings(UNITY.replace("'video'", "'other'"))));
        Mediator.init();
        waitUntil(logged("onSuccess"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Mediator.interstitialLoaded());
    }

    @Test
    public void bannerFallsThroughShowsItsHeightAndHides() throws Exception {
        initWith(settings(APPLOVIN, "{'network':'facebook','type':'Banner','cpm':2,'settings':{'placement_id':''}}",
                "{'network':'facebook','type':'Banner','cpm':1,'settings':{'placement_id':'b'}}"));
        Mediator.displayBanner(5);
        waitUntil(() -> Mediator.getBannerHeight() == 50);
        ViewGroup content = activity.findViewById(android.R.id.content);
        RelativeLayout layout = (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, layout.getGravity());
        Mediator.hideBanner();
        assertEquals(View.GONE, layout.getVisibility());
        assertEquals(0, Mediator.getBannerHeight());
    }

    @Test
    public void rewardedVideoLoadsShowsAndPaysItsAmount() throws Exception {
        server.enqueue(new MockResponse().setBody(settings(APPLOVIN)));
        Mediator.initWithRewarded("app", "unit");
        Mediator.displayRewarded();
        assertTrue(messages().isEmpty());
        Mediator.requestRewarded();
        awaitMessage("mediationRewardedLoaded");
        Mediator.displayRewarded();
        assertTrue(messages().contains("mediationRewardedComplete(10)"));
        assertTrue(messages().contains("mediationRewardedClosed()"));
    }
}
