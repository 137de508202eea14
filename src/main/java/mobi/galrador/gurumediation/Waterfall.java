package mobi.galrador.gurumediation;

import java.util.Iterator;

import mobi.galrador.gurumediation.networks.Network;
import mobi.galrador.gurumediation.networks.NetworkList;

/**
 * Asks the networks one at a time, highest eCPM first, the next one after each failure, and stops
 * at the first that loads. Answers from any network but the one being asked, and any answer after
 * destroy, are ignored.
 */
abstract class Waterfall {
    private final Iterator<Network> networks;
    protected Network current;
    protected boolean loaded = false;
    protected boolean destroyed = false;

    Waterfall(NetworkList networks) {
        this.networks = networks.byECPM().iterator();
    }

    protected abstract void request(Network network);

    protected void requestNext() {
        if (!destroyed && networks.hasNext()) {
            current = networks.next();
            request(current);
        }
    }

    public void onAdLoaded(Network network) {
        if (!destroyed && !loaded && network == current) {
            loaded = true;
        }
    }

    public void onAdFailed(Network network) {
        if (!destroyed && !loaded && network == current) {
            dropped(network);
            requestNext();
        }
    }

    /**
     * Called for a network that failed, before the next one is asked.
     */
    protected void dropped(Network network) {
    }

    public boolean isAdLoaded() {
        return loaded && !destroyed;
    }

    public void destroy() {
        destroyed = true;
    }
}
