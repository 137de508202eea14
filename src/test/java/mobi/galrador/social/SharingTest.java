package mobi.galrador.social;

import static android.content.Intent.*;
import static mobi.galrador.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.*;
import android.net.Uri;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Sharing to other apps; contact sync on the referrer broadcast. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {
    final Activity a = startGame();

    String next() {
        Intent t = shadowOf(a).getNextStartedActivity();
        return t.getAction() + " " + t.getPackage() + " " + t.getData() + " " + t.getStringExtra(EXTRA_TEXT);
    }

    void install(String pkg, IntentFilter f) {
        ComponentName c = new ComponentName(pkg, "M");
        ShadowPackageManager s = shadowOf(a.getPackageManager());
        s.addActivityIfNotPresent(c);
        s.addIntentFilterForActivity(c, f);
    }

    @Test
    public void launchesWhatsapp() {
        assertEquals("TWITTER:OTHERS", Sharing.supportedApps());
        IntentFilter f = new IntentFilter(ACTION_MAIN);
        f.addCategory(CATEGORY_LAUNCHER);
        install("com.whatsapp", f);
        assertEquals("TWITTER:OTHERS:WHATSAPP", Sharing.supportedApps());
        Sharing.launchApp("com.whatsapp");
        assertEquals("com.whatsapp/M", shadowOf(a).getNextStartedActivity().getComponent().flattenToString());
    }

    @Test
    public void shares() {
        String u = " https://twitter.com/intent/tweet?text=a+b%26c&url=http%3A%2F%2Fx null";
        Sharing.shareOnTwitter("a b&c", "http://x");
        assertEquals(ACTION_VIEW + " null" + u, next());
        IntentFilter f = new IntentFilter(ACTION_VIEW);
        f.addDataScheme("https");
        install("com.twitter.android", f);
        Sharing.shareOnTwitter("a b&c", "http://x");
        assertEquals(ACTION_VIEW + " com.twitter.android" + u, next());
        Sharing.shareOnWhatsapp("w");
        assertEquals(ACTION_SEND + " com.whatsapp null w", next());
        Sharing.shareOnOthers("o");
        assertEquals(ACTION_SEND + " null null o", next());
    }

    public static class Contacts extends ContentProvider {
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {"display_name", "data1"});
            c.addRow(new Object[] {"A", "1"});
            c.addRow(new Object[] {"B", "2"});
            return c;
        }
        public boolean onCreate() { return true; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void syncsContacts() {
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        for (int i = 0; i < 3; i++) {
            if (i == 1) shadowOf(a.getApplication()).grantPermissions("android.permission.READ_CONTACTS");
            a.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
            ShadowLooper.idleMainLooper();
            assertEquals(i == 0 ? "[]" : "[contactsSynced([{\"name\":\"A\",\"number\":\"1\"},"
                    + "{\"name\":\"B\",\"number\":\"2\"}])]", messages().toString());
        }
    }
}
