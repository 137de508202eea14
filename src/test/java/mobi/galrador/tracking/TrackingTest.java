/*
 * Runs the game's Facebook, Google Analytics, advertising-ID, connectivity and install-referrer
 * code under Robolectric. Facebook requests go to a MockWebServer whose URL replaces graph_url,
 * and posts() reads them back; Analytics hits are read from the lines the stub tracker logs under
 * the tag GoogleAnalytics.
 */
package mobi.galrador.tracking;

import static mobi.galrador.TestSupport.*;
import static mobi.galrador.tools.FacebookAnalytics.*;
import static mobi.galrador.tracking.Analytics.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.os.Bundle;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import java.util.*;
import okhttp3.mockwebserver.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Facebook events, Analytics hits, advertising ID, network state, install referrer. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    @Rule public MockWebServer s = new MockWebServer();
    Context a = startGame();
    String id = AdvertisingIdClient.getAdvertisingIdInfo(a).getId();

    {
        // Runs after the field initializers above, so the server already exists here.
        graph_url = s.url("/").toString();
    }

    /**
     * Waits for at least n requests in total, drains them all, and checks that re matches from
     * within the first sorted request to within the last.
     */
    void posts(int n, String re) throws Exception {
        waitUntil(() -> s.getRequestCount() >= n);
        var l = new ArrayList<String>();
        // Each multipart part's boundary and header lines collapse to " name=", so a field event
        // holding MOBILE_APP_INSTALL reads " event=MOBILE_APP_INSTALL"; the drain ends once a
        // second passes with no request.
        for (RecordedRequest r; (r = s.takeRequest(1, java.util.concurrent.TimeUnit.SECONDS)) != null;)
            l.add(r.getPath() + r.getBody().readUtf8().replaceAll("--.*\r\n.*name=\"(\\w+)\"\r\n.*\r\n\r\n", " $1="));
        Collections.sort(l);
        var t = String.join("|", l);
        assertTrue(t, t.matches("[^|]*" + re + "[^|]*"));
    }

    @Test
    public void facebook() throws Exception {
        activateApp(a);
        posts(2, "\"_eventName\":\"fb_mobile_activate_app\"[^|]*\\|/FACEBOOK_APP_ID/activities advertiser_id=" + id
                + "[^|]*bundle_id=mobi.galrador.motoracing3d[^|]*extinfo=\\[\"a2\",\"mobi.galrador.motoracing3d\",\"93\",\"1.7.0\","
                + "[^|]*event=MOBILE_APP_INSTALL");
        activateApp(a);
        var b = new Bundle();
        b.putString("k", "v");
        logEvent(a, "e", b);
        // The request count is cumulative, so 4 here means two posts beyond the two drained above.
        posts(4, "\\[\\{\"_eventName\":\"e\",\"k\":\"v\",\"_logTime\":\\d+}][^|]*\\|[^|]*\"fb_mobile_activate_app\"");
    }

    @Test
    public void analytics() throws Exception {
        // With no tracker, the calls before init() add none of the logged hits.
        setStatic(Analytics.class, "tracker", null);
        setStatic(Analytics.class, "dimensions", new Hashtable<>());
        logScreen("menu");
        logEvent("c", "a", "l");
        setDimension(1, "x");
        submitDimension();
        init();
        logScreen("menu");
        logEvent("c", "a", "l");
        setDimension(1, "x");
        submitDimension();
        // The second submit adds no hit; only one DIMENSION_SETTING event is expected.
        submitDimension();
        // Expected as two hits: a transaction with tr=1.5 and tax and shipping 0.0, and an item
        // with in=i, ic=k, ip=1.5 and iq=1.
        logTransaction("t", "s", 1.5, "EUR", "i", "k");
        completedLevel10();
        posts(2, "\"fb_mobile_level_achieved\",\"fb_level\":\"level10\"[^|]*\\|[^|]*\"fb_mobile_purchase\"");
        var h = new ArrayList<String>();
        // Cuts the prefix every hit shares, leaving only the hit map in key order.
        for (var g : ShadowLog.getLogsForTag("GoogleAnalytics")) h.add(g.msg.replaceAll("^tid=UA-00000000-0 .* cd=menu ", ""));
        assertEquals("[{t=screenview}, {ea=a, ec=c, el=l, t=event}, {cd1=x, ec=DIMENSION_SETTING, t=event}, {cu=EUR, t=transaction, "
                + "ta=s, ti=t, tr=1.5, ts=0.0, tt=0.0}, {cu=EUR, ic=k, in=i, ip=1.5, iq=1, t=item, ti=t}]", "" + h);
    }

    @Test
    public void advertisingId() throws Exception {
        assertEquals("", getAdvertisingIDIfReady());
        var got = new ArrayList<String>();
        // The first request answers later, not during the call.
        getAdvertisingID(got::add);
        assertTrue(got.isEmpty());
        waitUntil(() -> got.size() > 0);
        // The second answers at once with the known ID, which is also saved in shared preferences.
        getAdvertisingID(got::add);
        assertEquals(List.of(id, id, id, id), List.of(got.get(0), got.get(1), getAdvertisingIDIfReady(),
                a.getSharedPreferences("galrador", 0).getString("advertisingID", "")));
    }

    @Test
    public void online() {
        assertTrue(isOnline());
        shadowOf(a.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(isOnline());
    }

    @Test
    public void referrer() {
        var r = new ReferrerReceiver();
        var seen = new ArrayList<String>();
        // Every permission check is denied (-1 is PERMISSION_DENIED) and recorded; the expected
        // list shows READ_CONTACTS asked once.
        r.onReceive(new ContextWrapper(a) {
            public int checkCallingOrSelfPermission(String p) {
                seen.add(p);
                return -1;
            }
        }, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dx"));
        // An intent with another action is ignored: the referrer stays utm_source=x, decoded from
        // utm_source%3Dx, with one message.
        r.onReceive(a, new Intent("x").putExtra("referrer", "y"));
        assertEquals("utm_source=x[referrerReceived(utm_source=x)][android.permission.READ_CONTACTS]",
                ReferrerReceiver.getReferrer() + messages() + seen);
        com.unity3d.player.UnityPlayer.currentActivity = null;
        r.onReceive(a, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "z"));
        com.unity3d.player.UnityPlayer.currentActivity = (android.app.Activity) a;
        assertEquals("z", ReferrerReceiver.getReferrer());
    }
}
