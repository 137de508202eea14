/*
 * Handles the install-referrer broadcast. onReceive first relays the intent to the app's other
 * enabled receivers that match it. It then URL-decodes the referrer extra, saves it through
 * storeReferrer and, when a Unity activity exists, sends it on. getReferrer later reads the saved
 * value back from the same prefs file and key, so the names used in both methods must stay in
 * step.
 */
package mobi.galrador.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;

import mobi.galrador.tools.UnityPlayer;

public class ReferrerReceiver extends BroadcastReceiver {
    /**
     * Uses the "gcm" prefs file, key "referrer"; commit writes synchronously. The receiver's
     * context is used, since no activity may be running yet.
     */
    private static void storeReferrer(Context context, String referrer) {
        SharedPreferences prefs = context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("referrer", referrer);
        edit.commit();
    }

    public static String getReferrer() {
        String referrer = "";
        try {
            SharedPreferences prefs = UnityPlayer.currentActivity().getSharedPreferences("gcm", Context.MODE_PRIVATE);
            // Any exception here, such as one from having no current activity, falls through to
            // "". Callers therefore get the same empty string whether nothing was stored or the
            // read failed.
            referrer = prefs.getString("referrer", "");
        } catch (Exception e) {
        }
        return referrer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        List<ResolveInfo> receivers;
        // A null intent or any other action returns early, so only the referrer broadcast is
        // relayed and stored.
        if ((intent == null) || (!intent.getAction().equals("com.android.vending.INSTALL_REFERRER"))) {
            return;
        }

        // Pass the referrer broadcast on to the app's other enabled receivers
        intent.setComponent(null);
        // With the component cleared, the query resolves receivers by the intent's action instead
        // of returning only this explicit target.
        receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        for (Iterator<ResolveInfo> it = receivers.iterator(); it.hasNext(); ) {
            ResolveInfo resolveInfo = it.next();
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            if (activityInfo.enabled && activityInfo.packageName.equals(context.getPackageName())) {
                String className = activityInfo.name;
                // Skipping this class keeps it from invoking itself, which would recurse without
                // end.
                if (!activityInfo.name.equals(getClass().getName())) {
                    try {
                        BroadcastReceiver receiver =
                                (BroadcastReceiver) Class.forName(className).newInstance();
                        intent.setClassName(context, className);
                        receiver.onReceive(context, intent);
                    } catch (Throwable t) {
                        Log.d("ReferrerReceiver", "Error with receiver" + className);
                        t.printStackTrace();
                    }

                }
            }
        }

        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            try {
                // Decoding turns, e.g., "utm_source%3Dgoogle%26utm_medium%3Dcpc" into
                // "utm_source=google&utm_medium=cpc".
                referrer = URLDecoder.decode(referrer, "UTF-8");
                storeReferrer(context, referrer);
                // Storing happens before this check, so the value persists for getReferrer even
                // when no activity is running to receive the message.
                if (UnityPlayer.currentActivity() != null) {
                    UnityPlayer.unitySendMessage("referrerReceived", referrer);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
