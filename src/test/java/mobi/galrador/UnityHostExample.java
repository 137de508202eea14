package mobi.galrador;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.galrador.gurumediation.Mediator;
import mobi.galrador.gurumediation.utils.URLGenerator;
import mobi.galrador.pushcampaigns.PushHelper;
import mobi.galrador.social.Sharing;
import mobi.galrador.tools.FacebookAnalytics;
import mobi.galrador.tracking.Analytics;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part, as the Unity engine would play it: the game's activity, a local server for the
 * mediation settings and the Graph endpoint, and the calls that a game makes at start and in play.
 * Run it with: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    static final String SETTINGS = "{\"placements\":["
            + "{\"id\":1,\"network\":\"applovin\",\"type\":\"Interstitial\",\"cpm\":3.0,\"settings\":{\"sdk_key\":\"key\"}},"
            + "{\"id\":2,\"network\":\"facebook\",\"type\":\"Interstitial\",\"cpm\":2.0,\"settings\":{\"placement_id\":\"fb_inter\"}},"
            + "{\"id\":3,\"network\":\"unityads\",\"type\":\"Interstitial\",\"cpm\":1.0,\"settings\":{\"game_id\":\"1234\",\"placement_id\":\"video\"}},"
            + "{\"id\":4,\"network\":\"facebook\",\"type\":\"Banner\",\"cpm\":1.0,\"settings\":{\"placement_id\":\"fb_banner\"}}]}";

    @Test
    public void playAsTheEngine() throws Exception {
        ShadowLog.stream = System.out;
        final Activity activity = TestSupport.startGame();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(activity.getPackageManager()).installPackage(playServices);

        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String body = request.getBody().readUtf8();
                Matcher event = Pattern.compile("name=\"event\"\\r\\n.*?\\r\\n\\r\\n(\\w+)", Pattern.DOTALL).matcher(body);
                Matcher custom = Pattern.compile("\"_eventName\":\"(\\w+)\"").matcher(body);
                System.out.println("SERVER got " + request.getMethod() + " " + request.getPath()
                        + (event.find() ? " event=" + event.group(1) : "")
                        + (custom.find() ? " _eventName=" + custom.group(1) : ""));
                return new MockResponse().setBody(request.getPath().startsWith("/settings") ? SETTINGS : "{}");
            }
        });
        server.start();
        URLGenerator.settings_url = server.url("/settings").toString();
        FacebookAnalytics.graph_url = server.url("/").toString();

        Mediator.init();
        TestSupport.waitUntil(Mediator::interstitialLoaded);
        Mediator.requestInterstitial();
        System.out.println("GAME loadedNetwork() = " + Mediator.loadedNetwork());
        Mediator.displayInterstitial();
        System.out.println("GAME displayInterstitial() shown; interstitialLoaded() now " + Mediator.interstitialLoaded());

        Mediator.displayBanner(5);
        TestSupport.waitUntil(() -> Mediator.getBannerHeight() > 0);
        System.out.println("GAME getBannerHeight() = " + Mediator.getBannerHeight());

        PushHelper.init();
        TestSupport.awaitMessage("pushRegistrationComplete");

        Analytics.init();
        Analytics.logScreen("menu");
        FacebookAnalytics.activateApp(activity);
        TestSupport.waitUntil(() -> server.getRequestCount() >= 3);

        System.out.println("GAME supportedApps() = " + Sharing.supportedApps());
        System.out.println("GAME received: " + TestSupport.messages());
        server.shutdown();
    }
}
