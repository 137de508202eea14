package mobi.galrador.pushcampaigns;

import static java.util.Arrays.asList;
import static mobi.galrador.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Push registration and delivery to the game; AsyncTasks run at once. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    final Activity a = startGame();
    final SharedPreferences p = a.getSharedPreferences("gcm", 0);

    void store(String id, int v) {
        p.edit().putString("registration_id", id).putInt("appVersion", v).commit();
    }

    @Test
    public void registersOncePerVersion() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(a.getPackageManager()).installPackage(gms);
        PushHelper.init();
        String id = p.getString("registration_id", "");
        String m = "pushRegistrationComplete(" + id + ")";
        assertEquals(36, id.length());
        assertEquals(93, p.getInt("appVersion", 0));
        store("stored-id", 93);
        PushHelper.init();
        store("stored-id", 92);
        PushHelper.init();
        assertEquals(asList(m, "pushRegistrationComplete(stored-id)", m), messages());
        assertEquals(id, p.getString("registration_id", ""));
        assertEquals(93, p.getInt("appVersion", 0));
    }

    @Test
    public void pushReachesGameOnceWithoutPlayServices() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.buildService(PushListenerService.class, new Intent().putExtra("message", "hello"))
                .create().startCommand(0, 1);
        NotificationManager nm = a.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        PushHelper.init();
        PushHelper.init();
        assertEquals(asList("pushNotificationReceived(hello)"), messages());
    }
}
