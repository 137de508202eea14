// Stand-in for Unity Ads (an ad service, not rebuilt here). It keeps one listener. An initialize
// with a non-empty game id later reports its placement PLACEMENT as ready, an empty one reports an
// error; after a good initialize every non-empty placement is ready. The real placements come from
// a dashboard that isn't here, so PLACEMENT is this stand-in's own name.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

public class UnityAds {
    public static final String PLACEMENT = "video";

    public enum PlacementState { NOT_AVAILABLE, READY }

    public enum FinishState { COMPLETED }

    public enum UnityAdsError { INVALID_ARGUMENT }

    private static IUnityAdsExtendedListener listener;
    private static boolean initialized = false;

    public static void initialize(Activity activity, final String gameId, IUnityAdsExtendedListener newListener) {
        listener = newListener;
        initialized = gameId != null && !gameId.isEmpty();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!initialized) {
                    listener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "empty game id " + gameId);
                } else {
                    listener.onUnityAdsPlacementStateChanged(PLACEMENT, PlacementState.NOT_AVAILABLE, PlacementState.READY);
                    listener.onUnityAdsReady(PLACEMENT);
                }
            }
        });
    }

    public static void setListener(IUnityAdsExtendedListener newListener) {
        listener = newListener;
    }

    public static boolean isReady(String placementId) {
        return initialized && placementId != null && !placementId.isEmpty();
    }

    public static void show(Activity activity, String placementId) {
        if (isReady(placementId)) {
            listener.onUnityAdsStart(placementId);
            listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
        }
    }
}
