package mobi.galrador.gurumediation;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A GET off the main thread. The callback runs on the main thread: onSuccess with the body for a
 * 2xx answer, onFailure for any other answer or an error.
 */
public class HTTPRequest {
    private final HTTPRequestCallback callback;

    public HTTPRequest(HTTPRequestCallback callback) {
        this.callback = callback;
    }

    public void execute(String url) {
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer(false, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    answer(response.isSuccessful(), response.body().string());
                } catch (IOException e) {
                    answer(false, null);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void answer(final boolean success, final String body) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(body);
                } else {
                    callback.onFailure();
                }
            }
        });
    }
}
