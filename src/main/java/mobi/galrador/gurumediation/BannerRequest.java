package mobi.galrador.gurumediation;

import android.app.Activity;
import android.widget.RelativeLayout;

import mobi.galrador.gurumediation.networks.Network;
import mobi.galrador.gurumediation.networks.NetworkList;

/**
 * One banner load over the waterfall into the banner layout, started at construction. A network
 * that fails is hidden before the next one is asked.
 */
public class BannerRequest extends Waterfall implements BannerRequestListener {
    private final Activity activity;
    private final RelativeLayout bannerLayout;

    public BannerRequest(NetworkList networks, Activity activity, RelativeLayout bannerLayout) {
        super(networks);
        this.activity = activity;
        this.bannerLayout = bannerLayout;
        requestNext();
    }

    @Override
    protected void request(Network network) {
        network.requestBanner(activity, this, bannerLayout);
    }

    @Override
    protected void dropped(Network network) {
        network.hideBanner(activity, bannerLayout);
    }

    public int getAdHeight() {
        return isAdLoaded() ? current.getAdHeight() : 0;
    }

    /**
     * Hides the network asked last; safe to call twice.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (current != null) {
            current.hideBanner(activity, bannerLayout);
        }
    }
}
