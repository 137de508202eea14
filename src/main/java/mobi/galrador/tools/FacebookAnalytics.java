package mobi.galrador.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import mobi.galrador.tracking.AdvertisingIDCallback;
import mobi.galrador.tracking.Analytics;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts install, activation and custom events as multipart forms to the activities endpoint of the
 * app id in resources. Every request reads the cached advertisingID.
 */
public class FacebookAnalytics
{
    private static String advertisingID = "";
    public static String graph_url = "https://graph.facebook.com/"; //Graph API base URL for app events

    /**
     * The install event goes out only on the first recorded run. Activation is sent on every call.
     */
    public static void activateApp(Context context) {
        if (isFirstRun(context)) {

            trackAppInstall(context);
        }

        trackAppActivation(context);
    }

    private static void trackAppActivation(Context context) {
        logEvent(context, "fb_mobile_activate_app" , new Bundle());

    }

    /**
     * Waits for the advertising ID first, because the base form includes it. The response is closed
     * unread and any failure is ignored.
     */
    private static void trackAppInstall(final Context context) {

        Analytics.getAdvertisingID(new AdvertisingIDCallback() {
            @Override
            public void onResult(String advertId) {
                // Cached in the static field, which getBaseRequestBodyBuilder reads when building
                // the form.
                advertisingID = advertId;

                OkHttpClient client = new OkHttpClient();
                RequestBody requestBody = getBaseRequestBodyBuilder(context)
                        .addFormDataPart("event", "MOBILE_APP_INSTALL")
                        .build();

                Request request = new Request.Builder()
                        .url(getBaseUrl(context))
                        .post(requestBody)
                        .build();

                Call call = client.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        response.close();
                    }
                });
            }
        });
    }

    /**
     * Builds one JSON event with _eventName, every bundle entry and _logTime in whole seconds
     * (e.g. 12345678 ms becomes 12345). It is sent only after the advertising ID arrives.
     */
    public static void logEvent(final Context context,final String eventName,final Bundle parameters) {

        Analytics.getAdvertisingID(new AdvertisingIDCallback() {
            @Override
            public void onResult(String advertId) {
                advertisingID = advertId;

                OkHttpClient client = new OkHttpClient();

                JSONObject customEventParams = new JSONObject();

                try {
                    customEventParams.put("_eventName",eventName);

                    // A bundle key "_eventName" overwrites the name set above.
                    for (String key : parameters.keySet()) {
                        customEventParams.put(key, parameters.get(key));
                    }

                    // Put last, so it replaces any "_logTime" coming from the bundle.
                    customEventParams.put("_logTime", System.currentTimeMillis()/1000L);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                RequestBody requestBody = getBaseRequestBodyBuilder(context)
                        .addFormDataPart("event", "CUSTOM_APP_EVENTS")
                        .addFormDataPart("custom_events", "[" + customEventParams + "]")
                        .build();

                Request request = new Request.Builder()
                        .url(getBaseUrl(context))
                        .post(requestBody)
                        .build();

                Call call = client.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            Log.d("ADIDR",response.body().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }



    /**
     * Reads and clears the flag in one step, so only the first call returns true. commit() writes
     * synchronously, so the flag is stored before the install event is sent.
     */
    private static boolean isFirstRun(Context context) {
        boolean result = false;

        SharedPreferences preferences = context.getSharedPreferences("galrador", Context.MODE_PRIVATE);
        boolean firstRun =  preferences.getBoolean("firstrun", true);

        if (firstRun) {
            result = true;
            preferences.edit().putBoolean("firstrun", false).commit();
        }

        return result;
    }

    /**
     * Fields common to every event. Attribution is added only when it is non-empty.
     */
    private static MultipartBody.Builder  getBaseRequestBodyBuilder(Context context) {
        MultipartBody.Builder  requestBodyBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("advertiser_id", advertisingID)
                .addFormDataPart("advertiser_tracking_enabled", "1")
                .addFormDataPart("application_tracking_enabled", "1")
                .addFormDataPart("bundle_id", getBundleId(context))
                .addFormDataPart("bundle_version", getBundleVersion(context))
                .addFormDataPart("bundle_short_version", getBundleVersion(context))
                .addFormDataPart("extinfo", getExtInfo(context));

        String attributionId = getAttribution(context);
        if (!attributionId.isEmpty()) {
            requestBodyBuilder = requestBodyBuilder.addFormDataPart("attribution", attributionId);
        }

        return requestBodyBuilder;
    }

    /**
     * Positional array: each value's meaning depends on its index, so keep the order when adding
     * or removing entries.
     */
    private static String getExtInfo(Context context)
    {
        JSONArray extInfo = new JSONArray();

        extInfo.put("a2");
        extInfo.put(getBundleId(context));
        extInfo.put(getBundleVersionCode(context));
        extInfo.put(getBundleVersion(context));
        extInfo.put(Build.VERSION.RELEASE);
        extInfo.put(Build.MODEL);
        extInfo.put(getLocale(context));
        extInfo.put(getTimeZone(context));
        extInfo.put(getCarrier(context));

        // If the display cannot be read, these defaults are sent: 0, 0 and an empty density.
        int width = 0;
        int height = 0;
        String densityStr = "";

        try
        {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            if ( wm != null )
            {
                Display display = wm.getDefaultDisplay();

                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getMetrics(displayMetrics);

                width  = displayMetrics.widthPixels;
                height = displayMetrics.heightPixels;

                double density = displayMetrics.density;
                // Two decimals in the default locale, e.g. 2.625 becomes "2.63", or "2,63" where a
                // comma is the decimal separator.
                densityStr = String.format("%.2f", density);
            }
        }
        catch (Exception e)
        {
        }

        extInfo.put(width);
        extInfo.put(height);
        extInfo.put(densityStr);
        // Never reports fewer than 1 processor.
        extInfo.put(Math.max(Runtime.getRuntime().availableProcessors(), 1));
        extInfo.put(32);
        extInfo.put(32);
        extInfo.put(getTimeZoneName(context));

        return extInfo.toString();
    }

    private static String getLocale(Context context)
    {
        Locale locale;

        try {
            locale = context.getResources().getConfiguration().locale;
        } catch (Exception e) {
            locale = Locale.getDefault();
        }

        // E.g. "en_US". An empty country gives "en_".
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    private static String getTimeZone(Context context)
    {
        TimeZone tz = TimeZone.getDefault();
        // The daylight variant is used while daylight time is in effect, e.g. "CET" versus "CEST".
        return tz.getDisplayName(tz.inDaylightTime(new Date()), TimeZone.SHORT);
    }

    private static String getTimeZoneName(Context context)
    {
        TimeZone tz = TimeZone.getDefault();
        return tz.getID();
    }

    private static String getCarrier(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // "NoCarrier" only when the telephony service is absent. The operator name itself may be
        // empty.
        return telephonyManager != null ? telephonyManager.getNetworkOperatorName() : "NoCarrier";
    }

    private static String getBundleVersion(Context context)
    {
        PackageInfo packageInfo;

        try
        {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            return "";
        }

        return packageInfo.versionName;
    }

    private static String getBundleVersionCode(Context context)
    {
        PackageInfo packageInfo;

        try
        {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            return "";
        }

        return String.valueOf(packageInfo.versionCode);
    }

    private static String getBundleId(Context context)
    {
        return context.getPackageName();
    }

    /**
     * Queries the attribution content provider for the "aid" column. Returns "" when the provider
     * or row is missing, the value is null, or the query throws.
     */
    private static String getAttribution(Context context) {
        Cursor c = null;
        try {
            String[] projection = new String[] {
                    "aid",
            };

            c = context.getContentResolver()
                    .query(Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider"), projection, null, null, null);

            if (c != null && c.moveToFirst()) {
                String attribution = c.getString(c.getColumnIndex("aid"));

                if (attribution == null) {
                    attribution = "";
                    Log.d("ADIDATT", "bos");
                } else {
                    Log.d("ADIDATT", attribution);
                }

                return attribution;
            } else {return "";}
        } catch(Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (c != null) {
                c.close();
            }
        }

    }

    private static String getBaseUrl(Context context) {
        // Looks up the facebook_app_id string resource by name at runtime. If it is missing, the
        // identifier is 0 and getString throws.
        String facebook_app_id = context.getResources().getString(
                context.getResources().getIdentifier("facebook_app_id", "string", context.getPackageName()));
        return graph_url + facebook_app_id + "/activities";
    }


}
