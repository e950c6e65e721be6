/*
 * Creates Retrofit services for four base URLs: a primary and a secondary URL read from
 * PrefsHelper, plus two fixed hosts. The primary, secondary and fast-result services each get a
 * fresh OkHttp client that adds an Authorization header. The public service uses the shared
 * client, which logs bodies and sends no auth header. The static builders read the stored URLs
 * once, when the class initializes, so after a URL changes the matching refresh method must run
 * before the next create call.
 */
package letest.ncertbooks.network;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;

import letest.ncertbooks.App;
import letest.ncertbooks.utils.settings.PrefsHelper;

public class RetrofitClient {
    /**
     * Runs on each request sent by clients from buildHttpClient. It rebuilds the request with the
     * same method and body, and header() replaces any existing Authorization value. The token is
     * read from PrefsHelper per request, so a new token takes effect without building a new
     * client.
     */
    private static Interceptor authInterceptor = new Interceptor() {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request original = chain.request();

            // Request customization: add request headers
            Request.Builder requestBuilder = original.newBuilder()
                    .header("Authorization", PrefsHelper.getAuthToken(App.getAppContext())
                    )
                    .method(original.method(), original.body());

            Request request = requestBuilder.build();
            return chain.proceed(request);
        }
    };
    /**
     * Logs full request and response bodies. Only the client made from httpClientBuilder carries
     * it, and only createPublicService uses that client.
     */
    static HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor()
            .setLevel(HttpLoggingInterceptor.Level.BODY);
    static OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor);
    /**
     * Reads the base URL when the class initializes. Retrofit throws IllegalArgumentException if
     * the URL's path does not end in a slash, so a bad stored value fails the whole class load.
     */
    static Retrofit.Builder primaryBuilder = new Retrofit.Builder()
            .baseUrl(PrefsHelper.getPrimaryBaseUrl(App.getAppContext()))
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create());
    static Retrofit.Builder fastResultBuilder = new Retrofit.Builder()
            .baseUrl("https://exam-portal.example/")
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create());
    static Retrofit.Builder secondaryBuilder = new Retrofit.Builder()
            .baseUrl(PrefsHelper.getSecondaryBaseUrl(App.getAppContext()))
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create());
    public static Retrofit.Builder publicBuilder = new Retrofit.Builder()
            .baseUrl("http://books-api.example/")
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create());

    /**
     * Each call builds a new auth client and a new Retrofit. Services created earlier keep the
     * client and base URL they were built with.
     */
    public static <S> S createPrimaryService(Class<S> serviceClass) {
        return primaryBuilder.client(buildHttpClient().build()).build().create(serviceClass);
    }

    /**
     * Replaces the builder so that the next createPrimaryService reads the current stored URL.
     * Services that already exist are not affected.
     */
    public static void refreshPrimaryBuilder(){
        primaryBuilder = new Retrofit.Builder()
                .baseUrl(PrefsHelper.getPrimaryBaseUrl(App.getAppContext()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create());
    }

    public static <S> S createFastResultService(Class<S> serviceClass) {
        return fastResultBuilder.client(buildHttpClient().build()).build().create(serviceClass);
    }

    /**
     * Works the same way as refreshPrimaryBuilder, but for the secondary URL and
     * createSecondaryService.
     */
    public static void refreshSecondaryBuilder(){
        secondaryBuilder = new Retrofit.Builder()
                .baseUrl(PrefsHelper.getSecondaryBaseUrl(App.getAppContext()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create());
    }

    public static <S> S createSecondaryService(Class<S> serviceClass) {
        return secondaryBuilder.client(buildHttpClient().build()).build().create(serviceClass);
    }

    /**
     * Uses httpClientBuilder, so its requests are logged at body level but carry no Authorization
     * header.
     */
    public static <S> S createPublicService(Class<S> serviceClass) {
        return publicBuilder.client(httpClientBuilder.build()).build().create(serviceClass);
    }

    /**
     * Returns a new builder on every call, holding only the auth interceptor, so authorized
     * services do not log request bodies.
     */
    private static OkHttpClient.Builder buildHttpClient() {
        return new OkHttpClient.Builder()
                .addInterceptor(authInterceptor);
    }
}
