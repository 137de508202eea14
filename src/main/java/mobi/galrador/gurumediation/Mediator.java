/*
 * Runs ad mediation for a Unity game. It downloads a JSON settings document for the app's package,
 * sorts its placements into interstitial and banner network lists, caches the settings and starts
 * an interstitial request. Unity-facing static methods then load and show interstitials and
 * banners through InterstitialRequest and BannerRequest objects. A separate AdMob rewarded video
 * path reports its events back through UnityPlayer.unitySendMessage. All state is static and
 * shared, so init or initWithRewarded must run before the network lists are filled, and UI work is
 * posted through runSafelyOnUiThread.
 */
package mobi.galrador.gurumediation;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import mobi.galrador.gurumediation.networks.Network;
import mobi.galrador.gurumediation.networks.NetworkList;
import mobi.galrador.gurumediation.utils.URLGenerator;
import mobi.galrador.tools.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mediator {
    private static NetworkList interstitialNetworks = new NetworkList();
    private static NetworkList bannerNetworks = new NetworkList();
    /**
     * Assigned from a float literal, so the stored double is the float nearest 0.9, not exactly
     * 0.9.
     */
    public static double impressionCPMMultiplier = 0.9f;

    /**
     * Counts failed settings downloads for the whole process and is only ever incremented, so the
     * three-attempt limit applies once per process.
     */
    private static int errorCount = 0;
    /**
     * Set by parseSettings; while it is false, each init call starts a new download.
     */
    private static boolean initComplete = false;

    private static RelativeLayout _bannerLayout;
    /**
     * The interstitial request that is pending or loaded; it is set to null once its ad has been
     * displayed.
     */
    private static InterstitialRequest _interstitialRequest;
    private static BannerRequest _bannerRequest;

    private static RewardedVideoAd mRewardedVideoAd;
    private static String rewardedPlacementID;
    /**
     * Set true by the AdMob load callback and false only when the ad closes, so it gates both
     * requestRewarded and displayRewarded.
     */
    private static boolean isRewardedLoaded = false;

    public static void init() {
        init(UnityPlayer.currentActivity());
    }

    public static void init(Activity activity) {
        if (!initComplete) {
            downloadSettings(activity);
        }
    }

    /**
     * Stores the rewarded placement before requestRewarded can use it, initializes the AdMob SDK
     * with the given app ID, then starts the normal settings download.
     */
    public static void initWithRewarded(String admobAppID, String _rewardedPlacementID) {
        rewardedPlacementID = _rewardedPlacementID;
        MobileAds.initialize(UnityPlayer.currentActivity(), admobAppID);
        init(UnityPlayer.currentActivity());
    }

    private static void downloadSettings(final Activity activity) {
        String packageName = activity.getApplicationContext().getPackageName();
        final HTTPRequest request = new HTTPRequest(new HTTPRequestCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d("Mediator", "onSuccess");
                parseSettings(activity, response);
            }

            @Override
            public void onFailure() {
                // Worked count: the first and second failures retry after 5000 ms on the main
                // looper, and the third failure stops retrying and parses the cached settings
                // instead.
                errorCount++;
                if (errorCount < 3) {
                    Log.d("Mediator", "onFailure " + errorCount);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            downloadSettings(activity);
                        }
                    }, 5000);
                } else {
                    Log.d("Mediator", "onFailure loadSettings");
                    // Falls back to the copy stored by the last successful parse that found
                    // interstitial networks.
                    String settings = loadSettings(activity);
                    parseSettings(activity, settings);
                }
            }
        });
        // Fetches the settings for this app's package; the callbacks above carry the flow on.
        request.execute(URLGenerator.settingsURL(packageName));
    }

    /**
     * Rebuilds both network lists from the placements array. A missing or empty array returns
     * before the lists are cleared and before initComplete is set, so the old lists stay and a
     * later init downloads again.
     */
    private static void parseSettings(Activity activity, String responseString) {
        JSONArray placements;
        JSONObject response;
        try {
            Log.d("Mediator", responseString);
            response = new JSONObject(responseString);
            if (response == null) {
                return;
            }

            placements = response.optJSONArray("placements");
            if (placements == null || placements.length() < 1) {
                return;
            }
            // Clearing happens only after the array is validated, so a response without placements
            // keeps the previous networks.
            interstitialNetworks.clear();
            bannerNetworks.clear();

            for (int i = 0; i < placements.length(); i++) {
                JSONObject placement = placements.optJSONObject(i);
                String networkName = placement.optString("network");
                String type = placement.optString("type");
                JSONObject settings = placement.optJSONObject("settings");
                double cpm = placement.optDouble("cpm");
                int placementID = placement.optInt("id");

                // Only the exact type "Interstitial" goes to the interstitial list; any other
                // type, including a missing one read as an empty string, becomes a banner
                // placement, and a null network from the factory is skipped.
                if (type.equals("Interstitial")) {
                    Network network = Network.networkWithNameAndSettings(networkName, settings, cpm, placementID);
                    if (network != null) {
                        interstitialNetworks.add(network);
                    }
                } else {
                    Network network = Network.networkWithNameAndSettings(networkName, settings, cpm, placementID);
                    if (network != null) {
                        bannerNetworks.add(network);
                    }
                }
            }
            // Settings are cached and an interstitial preloaded only when at least one
            // interstitial network was built, so a banner-only response is never saved.
            if (interstitialNetworks.size() > 0) {
                saveSettings(activity, responseString);
                requestInterstitial(activity);
            }

        } catch (JSONException e) {
            // A parse error is logged and falls through, so initComplete is still set and init
            // starts no further download in this process.
            e.printStackTrace();
        }
        initComplete = true;
    }

    /**
     * Reads the cached JSON from the private "mediator" preferences, returning the empty default
     * when nothing was saved.
     */
    public static String loadSettings(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("mediator", Context.MODE_PRIVATE);
        return prefs.getString("settings", "");
    }

    public static void saveSettings(Activity activity, String settings) {
        SharedPreferences prefs = activity.getSharedPreferences("mediator", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("settings", settings);
        // commit writes synchronously, so the cache is on disk before the interstitial request is
        // started.
        editor.commit();
    }

    public static void requestRewarded() {
        requestRewarded(UnityPlayer.currentActivity());
    }

    /**
     * Gets the AdMob rewarded instance once and, unless an ad is already loaded, installs a fresh
     * listener and loads the stored placement on the UI thread. A failed load leaves
     * isRewardedLoaded false, so calling this again retries.
     */
    public static void requestRewarded(Activity activity) {
        if (mRewardedVideoAd == null) {
            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
        }
        if (!rewardedLoaded()) {
            runSafelyOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                        @Override
                        public void onRewardedVideoAdLoaded() {
                            isRewardedLoaded = true;
                            UnityPlayer.unitySendMessage("mediationRewardedLoaded", "");
                        }

                        @Override
                        public void onRewardedVideoAdOpened() {
                        }

                        @Override
                        public void onRewardedVideoStarted() {
                        }

                        @Override
                        public void onRewardedVideoAdClosed() {
                            isRewardedLoaded = false;
                            UnityPlayer.unitySendMessage("mediationRewardedClosed", "");
                        }

                        @Override
                        public void onRewarded(RewardItem rewardItem) {
                            // Sends the reward amount as its decimal string; for example, an
                            // amount of 5 is sent as "5".
                            UnityPlayer.unitySendMessage("mediationRewardedComplete",
                                    String.valueOf(rewardItem.getAmount()));
                        }

                        @Override
                        public void onRewardedVideoAdLeftApplication() {
                        }

                        @Override
                        public void onRewardedVideoAdFailedToLoad(int errorCode) {
                        }

                        @Override
                        public void onRewardedVideoCompleted() {
                        }
                    });

                    mRewardedVideoAd.loadAd(rewardedPlacementID,
                            new AdRequest.Builder().build());
                }
            });
        }
    }

    public static void displayRewarded() {
        // Showing does not clear the loaded flag; only onRewardedVideoAdClosed does, so
        // rewardedLoaded() stays true until the ad closes.
        if (rewardedLoaded()) {
            runSafelyOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRewardedVideoAd.show();
                }
            });
        }
    }

    private static boolean rewardedLoaded() {
        return isRewardedLoaded;
    }

    public static void requestInterstitial() {
        requestInterstitial(UnityPlayer.currentActivity());
    }

    /**
     * Leaves an already loaded request alone; an unfinished one is destroyed and replaced by a new
     * request over the current interstitial list.
     */
    public static void requestInterstitial(Activity activity) {
        if (interstitialNetworks.size() < 1) {
            Log.d("Mediator", "Networks Empty");
            return;
        }

        if (_interstitialRequest != null) {
            if (_interstitialRequest.isAdLoaded()) {
                return;
            } else {
                _interstitialRequest.destroy();
            }
        }
        _interstitialRequest = new InterstitialRequest(interstitialNetworks, activity);
    }

    public static void displayInterstitial() {
        if (interstitialLoaded()) {
            _interstitialRequest.display();
            // The request is dropped right after display, so interstitialLoaded() stays false
            // until requestInterstitial builds a new request and it loads.
            _interstitialRequest.destroy();
            _interstitialRequest = null;
        }
    }

    public static boolean interstitialLoaded() {
        return _interstitialRequest != null && _interstitialRequest.isAdLoaded();
    }

    /**
     * Gives the type name of the network whose ad is loaded, or an empty string when none is
     * loaded.
     */
    public static String loadedNetwork() {
        return _interstitialRequest != null && _interstitialRequest.isAdLoaded() ? _interstitialRequest.getLoadedNetwork().type.toString() : "";
    }

    /**
     * Maps alignment values onto gravity: 0 to 2 are top left, center and right, 3 is center, and
     * 4 to 6 are bottom left, center and right. Any other value leaves gravity at 0. The method
     * then replaces any previous banner layout with a new full-screen one.
     */
    private static void prepareBannerLayout(Activity activity, int alignment) {
        int gravity = 0;
        switch (alignment) {
            case 6:
                gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
            case 5:
                gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
            case 4:
                gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case 3:
                gravity = Gravity.CENTER;
                break;
            case 2:
                gravity = Gravity.TOP | Gravity.RIGHT;
                break;
            case 1:
                gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case 0:
                gravity = Gravity.TOP | Gravity.LEFT;
                break;

        }
        // Detaches the old layout from its parent; any exception, such as one for a layout with no
        // parent, is ignored so that a fresh layout is still added.
        if (_bannerLayout != null) {
            try {
                _bannerLayout.removeAllViews();
                ViewGroup vg = (ViewGroup) _bannerLayout.getParent();
                vg.removeView(_bannerLayout);
            } catch (Exception e) {
            }
        }
        _bannerLayout = new RelativeLayout(activity);
        // The layout covers the whole content area and its gravity places the banner.
        activity.addContentView(_bannerLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        _bannerLayout.setVisibility(View.VISIBLE);
        _bannerLayout.setGravity(gravity);
    }

    /**
     * Returns 0 unless a banner request exists and reports a loaded ad.
     */
    public static int getBannerHeight() {
        return _bannerRequest != null && _bannerRequest.isAdLoaded() ?
                _bannerRequest.getAdHeight() : 0;
    }

    public static void displayBanner(int alignment) {
        displayBanner(UnityPlayer.currentActivity(), alignment);
    }

    /**
     * Posts to the current Unity activity's UI thread, not to an activity the caller passed, and
     * logs any exception instead of letting it escape on the UI thread.
     */
    private static void runSafelyOnUiThread(final Runnable r) {
        UnityPlayer.currentActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            r.run();
                        } catch (Exception e) {
                            Log.e("Mediation", "Exception running command on UI thread: " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    /**
     * The layout is replaced before the empty-list check, so even with no banner networks the
     * previous banner's layout is removed. An existing banner request is destroyed before the new
     * one is built into the fresh layout.
     */
    public static void displayBanner(final Activity activity, final int alignment) {
        runSafelyOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        prepareBannerLayout(activity, alignment);
                        if (bannerNetworks.size() < 1) {
                            Log.d("Mediator", "Networks Empty");
                            return;
                        }

                        if (_bannerRequest != null) {
                            _bannerRequest.destroy();
                        }
                        _bannerRequest = new BannerRequest(bannerNetworks, activity, _bannerLayout);
                    }
                }
        );
    }

    public static void hideBanner() {
        hideBanner(UnityPlayer.currentActivity());
    }

    /**
     * Hides the layout and destroys the request but keeps both references, and the next
     * displayBanner replaces them.
     */
    public static void hideBanner(final Activity activity) {
        runSafelyOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (_bannerLayout != null && _bannerRequest != null) {
                            _bannerLayout.setVisibility(View.GONE);
                            _bannerRequest.destroy();
                        }
                    }
                }
        );
    }
}
