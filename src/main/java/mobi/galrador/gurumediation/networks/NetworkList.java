package mobi.galrador.gurumediation.networks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The networks of one ad type, in settings order.
 */
public class NetworkList extends ArrayList<Network> {
    /**
     * A copy ordered by eCPM at the time of the call, highest first. Placements without a cpm
     * (NaN) come last, in settings order.
     */
    public List<Network> byECPM() {
        List<Network> sorted = new ArrayList<Network>(this);
        Collections.sort(sorted, new Comparator<Network>() {
            @Override
            public int compare(Network a, Network b) {
                return Double.compare(rank(b), rank(a));
            }
        });
        return sorted;
    }

    private static double rank(Network network) {
        double ecpm = network.getECPM();
        return Double.isNaN(ecpm) ? Double.NEGATIVE_INFINITY : ecpm;
    }
}
