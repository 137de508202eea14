/*
 * Receives the advertising ID that Analytics.getAdvertisingID delivers, cached or freshly looked
 * up.
 */
package mobi.galrador.tracking;

public interface AdvertisingIDCallback {
    public void onResult(String adId);
}
