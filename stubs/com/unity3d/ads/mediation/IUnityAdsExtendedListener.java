// Stand-in for Unity Ads' listener (an ad service, not rebuilt here).
package com.unity3d.ads.mediation;

import com.unity3d.ads.UnityAds;

/**
 * Unity Ads' version extends IUnityAdsListener for the ready, start, finish and error callbacks;
 * this one declares them itself.
 */
public interface IUnityAdsExtendedListener {
    void onUnityAdsClick(String placementId);

    void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState,
            UnityAds.PlacementState newState);

    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState result);

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
