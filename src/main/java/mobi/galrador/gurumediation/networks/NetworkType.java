package mobi.galrador.gurumediation.networks;

public enum NetworkType {
    APPLOVIN, FACEBOOK, UNITYADS
}
