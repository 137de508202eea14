package mobi.galrador.pushcampaigns;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.Locale;

import mobi.galrador.tools.UnityPlayer;

@SuppressLint("NewApi")
public class PushHelper {
    /**
     * Fallback only; setup replaces it with the manifest meta-data "sender_id" when one is
     * present.
     */
    public static String sender_id = "000000000000"; //Project number from google API console (like that 000000000000)
    public static String token_url = "http://push.example/push"; //HTTP POST URL for push token
    public static String package_name;
    public static GoogleCloudMessaging gcm;
    public static boolean ready = false;
    public static int version = 0;

    public static String language;
    public static final String TAG = "PUSHCAMPAIGNS";
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String PROPERTY_APP_VERSION = "appVersion";

    /**
     * Uses the current Unity activity as the context. Does nothing when no activity is available.
     */
    public static void init() {
        if (UnityPlayer.currentActivity() != null) {
            init(UnityPlayer.currentActivity());
        }
    }

    /**
     * Order matters: setup must fill sender_id and version before the stored ID is checked or a
     * new one is requested. A valid stored ID is reported at once. Otherwise registration runs off
     * the main thread.
     */
    public static void init(Context context) {
        setup(context);
        checkNotifications();
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(context);
            String regid = getRegistrationId(context);
            // Empty means no ID is stored, or the stored one was saved under a different app
            // version.
            if (regid.equals("")) {
                registerInBackground();
            } else {
                UnityPlayer.unitySendMessage("pushRegistrationComplete",regid);

            }
        }
    }

    /**
     * Delivers a stored push at most once, because getLastPush clears it as it reads it.
     */
    public static void checkNotifications() {
        String lastpush = PushHelper.getLastPush(UnityPlayer.currentActivity());
        Log.d("C:PUSH", lastpush);
        if (!lastpush.equals("")) {
            receivedNotification(lastpush);

        }
    }

    public static void receivedNotification(String message) {
        UnityPlayer.unitySendMessage("pushNotificationReceived", message);
    }

    /**
     * Numeric meta-data values come back as Integer, so both Integer and String are accepted for
     * sender_id. If the package is not found, the defaults stay as they are.
     */
    public static void setup(Context context) {
        package_name = context.getPackageName();
        version = getAppVersion(context);
        language = Locale.getDefault().getLanguage();
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object metaSenderId = ai.metaData.get("sender_id");
            if (metaSenderId instanceof String) {
                sender_id = (String) metaSenderId;
            } else if (metaSenderId instanceof Integer) {
                sender_id = metaSenderId.toString();
            }

            Object metaTokenUrl = ai.metaData.get("token_url");
            if (metaTokenUrl instanceof String) {
                token_url = (String) metaTokenUrl;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * Returns true only for SUCCESS. Any other result skips registration without prompting the
     * user.
     */
    private static boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(UnityPlayer.currentActivity());
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;

        } else {
            return false;
        }
    }

    /**
     * gcm.register blocks on the network, so it runs in an AsyncTask. On IOException nothing is
     * stored and Unity is not notified, so the next init tries again.
     */
    private static void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(UnityPlayer.currentActivity());
                    }
                    String regid = gcm.register(sender_id);
                    msg = "Device registered, sender_id=" + sender_id + " registration ID=" + regid;

                    Log.i(TAG, sender_id);
                    Log.i(TAG, regid);
                    storeRegistrationId(UnityPlayer.currentActivity(), regid);
                    UnityPlayer.unitySendMessage("pushRegistrationComplete",regid);

                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    }

    /**
     * Stores the ID with the current version code, so getRegistrationId can discard it after an
     * app update.
     */
    private static void storeRegistrationId(Context context, String regId) {
        SharedPreferences prefs = context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.apply();
    }

    /**
     * Read-and-clear: the value is returned once and then replaced with "". Later calls return ""
     * until the key is written again.
     */
    private static String getLastPush(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
        String lastpush = prefs.getString("lastpush", "");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("lastpush", "");
        editor.apply();
        return lastpush;
    }

    private static String getRegistrationId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.equals("")) {
            Log.i(TAG, "Registration not found.");
            return "";
        }

        // The MIN_VALUE default treats a missing version as a mismatch.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Returns this package's version code. Failing to find its own package is treated as fatal.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
