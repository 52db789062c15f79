/*
 * Sends GETs through Retrofit over OkHttp with two lazily built clients shared by the process: one
 * that leaves redirects alone, used for synchronous calls, and one that follows them, used for
 * queued calls. Each request picks up the user agent cached in KeyValueCache at send time. Queued
 * callbacks run on the main thread.
 */
package pelvarix;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The SDK's HTTP GETs, with its user agent and the system's trusted certificates
 */
public class HttpRequester {

    interface Api {
        @GET
        retrofit2.Call<ResponseBody> get(@Url String url);

        @GET
        retrofit2.Call<ResponseBody> getAd(@Url String url, @Query("unit_id") String adUnitId);
    }

    /** one client for the process: redirects not followed [0], followed [1] */
    private static final Api[] apis = new Api[2];

    private static synchronized Api api(boolean followRedirects)
            throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        // Synchronized with the lazy build below, so two threads never build two clients for the
        // same slot.
        int index = followRedirects ? 1 : 0;
        if (apis[index] != null) {
            return apis[index];
        }
        // Initialising with a null KeyStore loads the platform's default trusted certificates.
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init((KeyStore) null);
        // OkHttp takes this trust manager alongside the socket factory built from it.
        X509TrustManager trustManager = (X509TrustManager) trust.getTrustManagers()[0];
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, new TrustManager[]{trustManager}, null);
        OkHttpClient client = new OkHttpClient.Builder()
                .sslSocketFactory(ssl.getSocketFactory(), trustManager)
                .followRedirects(followRedirects)
                .followSslRedirects(followRedirects)
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    // Read on every request, so a user agent stored later takes effect without
                    // rebuilding the client; with none stored the request goes out unchanged.
                    Object userAgent = KeyValueCache.getInstance().get("user-agent");
                    return chain.proceed(userAgent == null ? request
                            : request.newBuilder().header("User-Agent", userAgent.toString()).build());
                })
                .build();
        // callbacks on the main thread, as Retrofit gives them on Android
        apis[index] = new Retrofit.Builder().baseUrl("http://localhost/").client(client)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post).build().create(Api.class);
        return apis[index];
    }

    /**
     * A GET answered here and now; a redirect is answered as it is, not followed
     */
    public Response<ResponseBody> request(Context context, String url)
            throws IOException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        // Blocks the calling thread, so it has to run off Android's main thread. Any HTTP status,
        // including a 3xx, comes back as a Response, and IOException means a transport failure.
        return api(false).get(url).execute();
    }

    public void request(Context context, String url, Callback<ResponseBody> callback)
            throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        // enqueue returns at once; the callback runs on the main thread through the callback
        // executor.
        api(true).get(url).enqueue(callback);
    }

    public void requestAd(Context context, String url, String adUnitId, Callback<ResponseBody> callback)
            throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        // Same as the queued request above, with unit_id added to the query.
        api(true).getAd(url, adUnitId).enqueue(callback);
    }
}
