/*
 * Builds the Retrofit video service on the first getApi call and returns that same instance
 * afterwards. Every call goes through an OkHttp client that runs RequestManager's header
 * interceptor.
 */
package ir.bravito.sanseakhar.api;

import ir.rentarex.RequestManager;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the video API once. Every request carries RequestManager's headers; the base URL is the
 * system property sanseakhar.baseUrl when set.
 */
public class ApiClient {

    /**
     * Stays null until the first getApi call. The synchronized getter stops two threads from each
     * building a client.
     */
    private static ApiService api;

    public static synchronized ApiService getApi() {
        if (api == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(RequestManager.getHeaderInterceptor())
                    .build();

            // The system property is read only on this first build, so setting it later has no
            // effect.
            api = new Retrofit.Builder()
                    .baseUrl(System.getProperty("sanseakhar.baseUrl", "http://app.example/api/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build()
                    .create(ApiService.class);
        }
        return api;
    }
}
