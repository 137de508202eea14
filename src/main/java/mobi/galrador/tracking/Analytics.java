/*
 * Static front end that sends game telemetry to Google Analytics and, for level and purchase
 * events, to Facebook, using the current Unity activity as the Android context throughout. init()
 * must run first to create the shared tracker. Until then, and whenever the tracking-id resource
 * is empty, the screen, event and dimension methods return without sending. Custom dimensions are
 * gathered by setDimension and sent together as one event by submitDimension. The advertising ID
 * is cached in the "galrador" preferences so a background lookup is only needed while no usable
 * value is stored.
 */
package mobi.galrador.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Hashtable;
import java.util.Map;

import mobi.galrador.tools.FacebookAnalytics;
import mobi.galrador.tools.UnityPlayer;

public class Analytics {
    
    private static Tracker tracker;
    public static GoogleAnalytics analytics;

    /**
     * Pending custom dimensions keyed by index; setting the same index twice keeps only the later
     * value.
     */
    private static Hashtable<Integer, String> dimensions  = new Hashtable<Integer, String>();

    /**
     * Reads only the cache and never starts a lookup, so it returns "" until getAdvertisingID has
     * stored a real ID.
     */
    public static String getAdvertisingIDIfReady(){

        String result = "";

        SharedPreferences prefs = UnityPlayer.currentActivity().getSharedPreferences("galrador", Context.MODE_PRIVATE);
        String advertisingID = prefs.getString("advertisingID", "");

        if (!advertisingID.equals("error") && !advertisingID.equals("")) {
            result = advertisingID;
        }

        return result;
    }

    /**
     * A usable cached ID is delivered at once on the caller's thread; otherwise the callback fires
     * later on the UI thread from onPostExecute.
     */
    public static void getAdvertisingID(final AdvertisingIDCallback callback) {

        final SharedPreferences prefs = UnityPlayer.currentActivity().getSharedPreferences("galrador", Context.MODE_PRIVATE);
        String advertisingID = prefs.getString("advertisingID", "");

        if (!advertisingID.equals("error") && !advertisingID.equals("")) {
            Log.d("ADID", advertisingID);
            
            callback.onResult(advertisingID);
        } else {
            // The lookup runs in doInBackground because getAdvertisingIdInfo blocks and may not be
            // called on the main thread.
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {

                    String result = "";

                    try {
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(UnityPlayer.currentActivity());
                        // When the user has limited ad tracking, the ID is withheld and "" is
                        // returned.
                        if (!adInfo.isLimitAdTrackingEnabled()) {
                            result = adInfo.getId();
                        }
                    } catch (Exception e) {
                        // Any failure is logged and swallowed, leaving the result as "".
                        Log.e("ADID", e.getMessage(), e);
                    }

                    return result;
                }

                @Override
                protected void onPostExecute(String advertId) {
                    // An empty result is stored too, and since "" counts as not ready, the next
                    // getAdvertisingID call retries the lookup.
                    prefs.edit().putString("advertisingID", advertId).commit();

                    Log.d("ADIDS", advertId);
                    
                    callback.onResult(advertId);
                }
            };

            task.execute();
        }
    }

    /**
     * Returns the label of this app's own package, or "Unknown" if the package cannot be found.
     */
    private static String getAppName() {
        final PackageManager lPackageManager = UnityPlayer.currentActivity().getPackageManager();
        ApplicationInfo lApplicationInfo = null;
        try {
            lApplicationInfo = lPackageManager.getApplicationInfo(UnityPlayer.currentActivity().getApplicationInfo().packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {}
        return (String)(lApplicationInfo != null ? lPackageManager.getApplicationLabel(lApplicationInfo) : "Unknown");
    }
    
    /**
     * Falls back to "unknown" when the package lookup fails.
     */
    private static String getAppVersion() {
        String versionName = "unknown";
        
        PackageInfo packageInfo;
        try {
            packageInfo = UnityPlayer.currentActivity().getPackageManager().getPackageInfo(
                    UnityPlayer.currentActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return versionName;
        }
        versionName = packageInfo.versionName;
        
        return versionName;
    }
    
    /**
     * True when an active network exists and is connected or still connecting; no active network
     * gives false.
     */
    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) UnityPlayer.currentActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * The string resource "analytics_tracking_id" must exist in the app package, since
     * getIdentifier yields 0 for a missing name and getString then throws.
     */
    public static void init() {
        
        String trackingId = UnityPlayer.currentActivity().getResources().getString(
                UnityPlayer.currentActivity().getResources().getIdentifier("analytics_tracking_id", "string",
                        UnityPlayer.currentActivity().getPackageName()));

        // An empty ID leaves tracker null, which turns every Google Analytics call below into a
        // no-op; calling init again replaces the tracker.
        if (trackingId != null && !trackingId.isEmpty()) {
            analytics = GoogleAnalytics.getInstance(UnityPlayer.currentActivity());
            // Queued hits are dispatched every 1800 seconds, that is every 30 minutes.
            analytics.setLocalDispatchPeriod(1800);
            tracker = analytics.newTracker(trackingId);
            tracker.setAppName(getAppName());
            tracker.setAppVersion(getAppVersion());
            tracker.enableExceptionReporting(true);
            tracker.enableAdvertisingIdCollection(true);
            // Automatic activity tracking is off, so screen views come only from logScreen.
            tracker.enableAutoActivityTracking(false);
        }
    }
    
    /**
     * Only queues the value; nothing is sent until submitDimension.
     */
    public static void setDimension(int dimensionID, String dimensionValue) {
        dimensions.put(dimensionID, dimensionValue);
    }
    
    public static void submitDimension() {

        // Nothing is sent for an empty batch, or before a tracker exists; the batch then waits.
        if (tracker == null || dimensions.size() < 1) {
            return;
        }

        HitBuilders.EventBuilder dimensionEvent = new HitBuilders.EventBuilder().setCategory("DIMENSION_SETTING");

        for(Map.Entry<Integer, String> entry : dimensions.entrySet()) {
            dimensionEvent.setCustomDimension(entry.getKey(), entry.getValue());
        }

        tracker.send(dimensionEvent.build());

        // Cleared after sending so the next batch starts empty.
        dimensions.clear();
    }

    public static void logScreen(String name) {
        if (tracker == null) {
            return;
        }
        // The screen name stays set on the tracker and also applies to later hits.
        tracker.setScreenName(name);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void logEvent(String category, String action, String label) {
        if (tracker == null) {
            return;
        }
        tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    /**
     * Sent to Facebook only, not to Google Analytics.
     */
    public static void completedLevel10() {
        Bundle params = new Bundle();
        params.putString("fb_level", "level10");
        FacebookAnalytics.logEvent(UnityPlayer.currentActivity(), "fb_mobile_level_achieved", params);
    }

    public static void completedLevel25() {
        Bundle params = new Bundle();
        params.putString("fb_level", "level25");
        FacebookAnalytics.logEvent(UnityPlayer.currentActivity(), "fb_mobile_level_achieved", params);
    }

    /**
     * Sends a Google Analytics transaction and a single item with quantity 1, both priced at
     * price, e.g. 0.99, and linked by the same id.
     */
    public static void logTransaction(String id, String storeName, double price, String currencyCode,
            String itemName, String sku) {

        // With no tracker, the null dereference is caught here, so the Facebook purchase below is
        // still logged.
        try {
            tracker.send(new HitBuilders.TransactionBuilder().setTransactionId(id).setAffiliation(storeName)
                    .setRevenue(price).setTax(0).setShipping(0).setCurrencyCode(currencyCode).build());

            tracker.send(new HitBuilders.ItemBuilder().setTransactionId(id).setName(itemName).setSku(sku)
                    .setPrice(price).setQuantity(1).setCurrencyCode(currencyCode).build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A separate try keeps Facebook logging independent of any Google Analytics failure.
        try {
            Bundle parameters = new Bundle();
            // Facebook's summed value carries the purchase price.
            parameters.putDouble("_valueToSum", price);
            parameters.putString("fb_currency", currencyCode);
            parameters.putString("fb_content_type", sku);

            FacebookAnalytics.logEvent(UnityPlayer.currentActivity(), "fb_mobile_purchase", parameters);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
