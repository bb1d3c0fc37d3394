package com.dalledor.apps.apisdk;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitClient {

    public static final String BASE_API = "/exzact/api/";
    public static final String API_LEVEL = "v70";
    private static Retrofit sRetrofitClient = null;
    /**
     * Read only when a client is built, so a change here reaches requests only after the next
     * rebuild.
     */
    private static NetworkStatus sNetworkStatus;

    /**
     * Returns an instance of Retrofit Client
     * @param baseUrl The site component of the base API route
     * @return An instance of Retrofit
     */
    public static Retrofit getRetrofitClient(String baseUrl) {

        // The cached client is compared by its HttpUrl text, which is canonical. A root that
        // parses to a different string, such as an upper-case host, never matches and rebuilds the
        // client on every call. Asking for a new root replaces the shared client, while Retrofit
        // objects already returned keep the old root.
        String targetRoot = baseUrl + BASE_API;
        // If our client doesn't exist or the requested target is different from the instance's current endpoint
        if ((sRetrofitClient == null) || (!sRetrofitClient.baseUrl().toString().equals(targetRoot))) {

            // Build a client
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                    .addInterceptor(new NetworkConnectionInterceptor(sNetworkStatus));
                        // Order matters because Retrofit asks converter factories in turn. Scalars
                        // must come first so String and primitive bodies are handled as plain text
                        // before Gson tries them.
                        sRetrofitClient = new Retrofit.Builder()
                    .baseUrl(targetRoot)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    // Build our HTTP client
                    .client(clientBuilder.build())
                    .build();
        }
        return sRetrofitClient;
    }


    /**
     * Sets the network status used by the connection interceptor of new clients
     * @param networkStatus An implementation of the NetworkStatus interface
     */
    public static void setNetworkStatus(NetworkStatus networkStatus) {
        RetrofitClient.sNetworkStatus = networkStatus;
    }
}
