/*
 * Adapts the AppLovin SDK to the mediation Network interface for interstitials.
 * requestInterstitial initializes the shared SDK on first use and asks it for the next
 * interstitial, keeping the received ad for displayInterstitial. displayInterstitial shows that ad
 * in a dialog and forwards display and click events to the listener.
 */
package mobi.galrador.gurumediation.networks;

import android.app.Activity;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

import mobi.galrador.gurumediation.InterstitialRequestListener;

import org.json.JSONObject;

public class ApplovinNetwork extends Network {
    /**
     * Shared by every instance; the first init creates it with that instance's SDK key, and later
     * instances reuse it whatever key they hold.
     */
    private static AppLovinSdk _sdk;
    private AppLovinAd _interstitial;
    private String _SDKKey;
    /**
     * Static, so the impression count is pooled across all AppLovin placements instead of being
     * kept per instance.
     */
    private static int _impressions = 0;

    /**
     * Limits click reporting to one onAdClicked per display.
     */
    private boolean clickReported = false;

    public ApplovinNetwork(JSONObject settings, double cpm, int placementID) {
        super(NetworkType.APPLOVIN, settings, cpm, placementID);
        _SDKKey = settings.optString("sdk_key");
    }

    /**
     * Called on the UI thread from requestInterstitial; because _sdk is static and never cleared,
     * the SDK is created and initialized once per process.
     */
    public void init(Activity activity) {
        if (_sdk == null) {
            AppLovinSdkSettings settings = new AppLovinSdkSettings();
            _sdk = AppLovinSdk.getInstance(_SDKKey, settings, activity);
            _sdk.initializeSdk();
        }
    }

    @Override
    public void requestInterstitial(final Activity activity, final InterstitialRequestListener listener) {
        super.requestInterstitial(activity, listener);
        runSafelyOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        init(activity);
                        _sdk.getAdService().
                                loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {

                                    @Override
                                    public void adReceived(final AppLovinAd ad) {
                                        // Stored before the listener is told, so the ad is already
                                        // present when onAdLoaded runs.
                                        _interstitial = ad;
                                        listener.onAdLoaded(ApplovinNetwork.this);
                                    }

                                    @Override
                                    public void failedToReceiveAd(int errorCode) {
                                        listener.onAdFailed(ApplovinNetwork.this);
                                    }

                                });
                    }
                }
        );
    }

    @Override
    public int getImpressions() {
        return _impressions;
    }

    @Override
    public void incrementImpressions() {
        _impressions++;
    }

    @Override
    public void displayInterstitial(final Activity activity, final InterstitialRequestListener listener) {
        super.displayInterstitial(activity, listener);
        runSafelyOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Does nothing unless an ad has been received, a listener is given and the
                        // SDK exists.
                        if (_interstitial != null && listener != null && _sdk != null) {
                            AppLovinInterstitialAdDialog dialog = AppLovinInterstitialAd.create(_sdk, activity);
                            dialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                                @Override
                                public void adDisplayed(AppLovinAd ad) {
                                    listener.onAdDisplayed(ApplovinNetwork.this);
                                }

                                @Override
                                public void adHidden(AppLovinAd ad) {

                                }
                            });

                            dialog.setAdClickListener(new AppLovinAdClickListener() {
                                @Override
                                public void adClicked(AppLovinAd ad) {
                                    // After the first click of a showing, repeated clicks are
                                    // dropped.
                                    if (!clickReported) {
                                        listener.onAdClicked(ApplovinNetwork.this);
                                        clickReported = true;
                                    }
                                }
                            });
                            dialog.showAndRender(_interstitial);
                            // Reset right after showAndRender, so the first click of this showing
                            // is reported.
                            clickReported = false;
                        }
                    }
                }
        );
    }
}
