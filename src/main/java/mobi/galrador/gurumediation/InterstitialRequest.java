package mobi.galrador.gurumediation;

import android.app.Activity;
import android.util.Log;

import mobi.galrador.gurumediation.networks.Network;
import mobi.galrador.gurumediation.networks.NetworkList;

/**
 * One interstitial load over the waterfall, started at construction.
 */
public class InterstitialRequest extends Waterfall implements InterstitialRequestListener {
    private final Activity activity;

    public InterstitialRequest(NetworkList networks, Activity activity) {
        super(networks);
        this.activity = activity;
        requestNext();
    }

    @Override
    protected void request(Network network) {
        network.requestInterstitial(activity, this);
    }

    public Network getLoadedNetwork() {
        return isAdLoaded() ? current : null;
    }

    public void display() {
        if (isAdLoaded()) {
            current.displayInterstitial(activity, this);
        }
    }

    /**
     * Counted also after destroy, since Mediator destroys the request right after display.
     */
    @Override
    public void onAdDisplayed(Network network) {
        network.incrementImpressions();
    }

    @Override
    public void onAdClicked(Network network) {
        Log.d("Mediator", "clicked " + network.type);
    }
}
