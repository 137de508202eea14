package mobi.galrador.gurumediation;

import mobi.galrador.gurumediation.networks.Network;

public interface InterstitialRequestListener {
    void onAdLoaded(Network network);

    void onAdFailed(Network network);

    void onAdDisplayed(Network network);

    void onAdClicked(Network network);
}
