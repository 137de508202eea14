package mobi.galrador.gurumediation.networks;

import android.app.Activity;
import android.util.Log;
import android.widget.RelativeLayout;

import mobi.galrador.gurumediation.BannerRequestListener;
import mobi.galrador.gurumediation.InterstitialRequestListener;
import mobi.galrador.gurumediation.Mediator;

import org.json.JSONObject;

/**
 * Base of the network adapters. The request and display calls keep the activity, which
 * runSafelyOnUiThread posts to; the adapters call them on super before their own work.
 */
public abstract class Network {
    public NetworkType type;
    protected double cpm;
    private Activity activity;

    public Network(NetworkType type, JSONObject settings, double cpm, int placementID) {
        this.type = type;
        this.cpm = cpm;
    }

    /**
     * Makes the adapter whose type matches the placement's network name, ignoring case, or null
     * for a network this build does not know.
     */
    public static Network networkWithNameAndSettings(String name, JSONObject settings, double cpm, int placementID) {
        if (NetworkType.APPLOVIN.name().equalsIgnoreCase(name)) {
            return new ApplovinNetwork(settings, cpm, placementID);
        } else if (NetworkType.FACEBOOK.name().equalsIgnoreCase(name)) {
            return new FacebookNetwork(settings, cpm, placementID);
        } else if (NetworkType.UNITYADS.name().equalsIgnoreCase(name)) {
            return new UnityAdsNetwork(settings, cpm, placementID);
        }
        return null;
    }

    /**
     * Each shown impression multiplies the cpm by Mediator.impressionCPMMultiplier, so a network
     * that has shown ads moves down the waterfall. NaN when the placement has no cpm.
     */
    public double getECPM() {
        return cpm * Math.pow(Mediator.impressionCPMMultiplier, getImpressions());
    }

    public abstract int getImpressions();

    public abstract void incrementImpressions();

    public void requestInterstitial(Activity activity, InterstitialRequestListener listener) {
        this.activity = activity;
    }

    public void displayInterstitial(Activity activity, InterstitialRequestListener listener) {
        this.activity = activity;
    }

    public void requestBanner(Activity activity, BannerRequestListener listener, RelativeLayout bannerLayout) {
        this.activity = activity;
    }

    public void hideBanner(Activity activity, RelativeLayout bannerLayout) {
        this.activity = activity;
    }

    /**
     * Banner height in pixels; 0 for a network without a banner.
     */
    public int getAdHeight() {
        return 0;
    }

    /**
     * Exceptions are logged and swallowed, so a failing SDK call cannot crash the UI thread.
     */
    protected void runSafelyOnUiThread(final Runnable r) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    r.run();
                } catch (Exception e) {
                    Log.e("Mediation", "Exception running " + type + " on UI thread: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }
}
