/*
 * Adapts Unity Ads to the mediation Network interface for interstitials, using a game ID and a
 * placement ID. The first request in the process initializes the SDK and learns of readiness later
 * through an InternalUnityAdsDelegate. Later requests swap in a new delegate and answer at once
 * from UnityAds.isReady. The delegate turns SDK callbacks into listener calls.
 */
package mobi.galrador.gurumediation.networks;

import android.app.Activity;
import android.util.Log;

import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import mobi.galrador.gurumediation.InterstitialRequestListener;

import org.json.JSONObject;

public class UnityAdsNetwork extends Network {
    private String _gameID;
    private String _placementID;
    /**
     * Static, so only the first request across all instances initializes the SDK, and it uses that
     * instance's game ID.
     */
    private static boolean _isStarted = false;
    private int _impressions = 0;

    public UnityAdsNetwork(JSONObject settings, double cpm,int placementID) {
        super(NetworkType.UNITYADS, settings, cpm,placementID);
        _gameID = settings.optString("game_id");
        _placementID = settings.optString("placement_id");
    }

    @Override
    public void requestInterstitial(final Activity activity, final InterstitialRequestListener listener) {
        super.requestInterstitial(activity, listener);
        runSafelyOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Set before initialize is called, so a second request made before the
                        // placement is ready takes the else branch and is reported as failed at
                        // once.
                        if (!_isStarted) {
                            _isStarted = true;
                            UnityAds.initialize(activity, _gameID, new InternalUnityAdsDelegate(listener));
                        } else {
                            // Replaces the SDK-wide listener, so later callbacks go only to this
                            // request's listener.
                            UnityAds.setListener(new InternalUnityAdsDelegate(listener));
                            // Answers at once: ready reports loaded, and anything else reports
                            // failed immediately, although the new delegate can still report a
                            // later ready event.
                            if (UnityAds.isReady(_placementID)) {
                                listener.onAdLoaded(UnityAdsNetwork.this);
                            } else {
                                listener.onAdFailed(UnityAdsNetwork.this);
                            }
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

    @Override
    public void displayInterstitial(final Activity activity, final InterstitialRequestListener listener) {
        super.displayInterstitial(activity, listener);
        runSafelyOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Shows only when the placement is ready; otherwise the call does nothing
                        // and the listener hears nothing.
                        if (UnityAds.isReady(_placementID)) {
                            UnityAds.show(activity, _placementID);
                        }
                    }
                }
        );
    }

    /**
     * Holds the listener of the request that created it. Clicks, starts and errors are forwarded
     * for any placement, while finish and state-change events are ignored.
     */
    private class InternalUnityAdsDelegate implements IUnityAdsExtendedListener {
        InterstitialRequestListener listener;

        public InternalUnityAdsDelegate(InterstitialRequestListener listener) {
            this.listener = listener;
        }

        @Override
        public void onUnityAdsClick(String placementId) {
            this.listener.onAdClicked(UnityAdsNetwork.this);
        }

        @Override
        public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {
        }

        /**
         * Reports a load only when the ready placement is this network's _placementID.
         */
        @Override
        public void onUnityAdsReady(String placementId) {
            if (_placementID.equals(placementId)) {
                this.listener.onAdLoaded(UnityAdsNetwork.this);
            }
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            // A started ad counts as displayed for the mediation listener.
            this.listener.onAdDisplayed(UnityAdsNetwork.this);
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
            Log.d("fetch", "failed");
            this.listener.onAdFailed(UnityAdsNetwork.this);
        }
    }
}
