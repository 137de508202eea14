package mobi.galrador.gurumediation;

import mobi.galrador.gurumediation.networks.Network;

public interface BannerRequestListener {
    void onAdLoaded(Network network);

    void onAdFailed(Network network);
}
