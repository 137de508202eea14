/*
 * Adapts Facebook Audience Network to the mediation Network interface for both banners and
 * interstitials. requestBanner builds a banner AdView inside the caller's layout and reports its
 * load or error, and hideBanner destroys it so getAdHeight falls back to 0. requestInterstitial
 * reuses an already loaded InterstitialAd or creates and loads a new one, and displayInterstitial
 * shows it only when loaded. Each instance keeps its own impression count.
 */
package mobi.galrador.gurumediation.networks;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import mobi.galrador.gurumediation.BannerRequestListener;
import mobi.galrador.gurumediation.InterstitialRequestListener;

import org.json.JSONObject;

public class FacebookNetwork extends Network {
    private String _placementID;
    private AdView _adView;
    private InterstitialAd _interstitial;
    /**
     * Kept per instance, unlike the static counter in ApplovinNetwork.
     */
    private int _impressions = 0;

    public FacebookNetwork(JSONObject settings, double cpm, int placementID) {
        super(NetworkType.FACEBOOK, settings, cpm, placementID);
        _placementID = settings.optString("placement_id");
    }

    /**
     * Destroys and nulls the banner view, so a later getAdHeight returns 0 and requestBanner
     * starts from scratch.
     */
    @Override
    public void hideBanner(Activity activity, RelativeLayout bannerLayout) {
        super.hideBanner(activity, bannerLayout);
        if (_adView != null) {
            _adView.destroy();
            _adView = null;
        }
    }

    /**
     * On the UI thread, destroys any previous banner view, creates a new one with the
     * BANNER_HEIGHT_50 size and adds it to bannerLayout, making the layout visible before the ad
     * loads.
     */
    @Override
    public void requestBanner(final Activity activity, final BannerRequestListener listener, final RelativeLayout bannerLayout) {
        super.requestBanner(activity, listener, bannerLayout);
        runSafelyOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (_adView != null) {
                            _adView.destroy();
                        }
                        _adView = new AdView(activity, _placementID, AdSize.BANNER_HEIGHT_50);

                        _adView.setBackgroundColor(Color.TRANSPARENT);
                        bannerLayout.setVisibility(View.VISIBLE);
                        bannerLayout.addView(_adView);

                        _adView.loadAd();
                        // Only load success and error reach the listener; banner clicks and
                        // impressions are not reported.
                        _adView.setAdListener(new AdListener() {
                            @Override
                            public void onError(Ad ad, AdError adError) {
                                listener.onAdFailed(FacebookNetwork.this);
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                listener.onAdLoaded(FacebookNetwork.this);
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                            }
                        });
                    }
                }
        );
    }

    /**
     * An interstitial that is already loaded is reported at once without a new load, so repeated
     * requests before display do not throw away a ready ad.
     */
    @Override
    public void requestInterstitial(final Activity activity, final InterstitialRequestListener listener) {
        super.requestInterstitial(activity, listener);
        runSafelyOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (_interstitial != null && _interstitial.isAdLoaded()) {
                            listener.onAdLoaded(FacebookNetwork.this);
                        } else {
                            // The previous interstitial, shown or failed, is destroyed first.
                            if (_interstitial != null) {
                                _interstitial.destroy();
                            }
                            _interstitial = new InterstitialAd(activity, _placementID);
                            _interstitial.setAdListener(new InterstitialAdListener() {
                                @Override
                                public void onInterstitialDisplayed(Ad ad) {
                                }

                                @Override
                                public void onInterstitialDismissed(Ad ad) {
                                }

                                @Override
                                public void onError(Ad ad, AdError adError) {
                                    listener.onAdFailed(FacebookNetwork.this);
                                }

                                @Override
                                public void onAdLoaded(Ad ad) {
                                    listener.onAdLoaded(FacebookNetwork.this);
                                }

                                @Override
                                public void onAdClicked(Ad ad) {
                                    listener.onAdClicked(FacebookNetwork.this);
                                }

                                // Facebook's impression log is what counts as a display for the
                                // mediation listener; the displayed and dismissed callbacks report
                                // nothing.
                                @Override
                                public void onLoggingImpression(Ad ad) {
                                    listener.onAdDisplayed(FacebookNetwork.this);
                                }
                            });
                            // The result arrives later through onAdLoaded or onError above.
                            _interstitial.loadAd();
                        }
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

    /**
     * Shows only a loaded ad; otherwise nothing happens and the listener is not called.
     */
    @Override
    public void displayInterstitial(final Activity activity, final InterstitialRequestListener listener) {
        super.displayInterstitial(activity, listener);
        runSafelyOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (_interstitial != null && _interstitial.isAdLoaded()) {
                            _interstitial.show();
                        }
                    }
                }
        );
    }

    /**
     * Returns the banner view's laid-out height in pixels, which is 0 until the view has been
     * measured and 0 when no banner exists.
     */
    @Override
    public int getAdHeight() {
        return _adView != null ? _adView.getHeight() : 0;
    }
}
