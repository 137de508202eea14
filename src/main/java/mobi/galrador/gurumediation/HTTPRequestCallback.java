package mobi.galrador.gurumediation;

public interface HTTPRequestCallback {
    void onSuccess(String response);

    void onFailure();
}
