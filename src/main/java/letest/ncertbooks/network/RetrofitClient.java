package letest.ncertbooks.network;

import a.aa;
import a.ac;
import a.u;
import a.x;

import c.a.a.i;
import c.n;

import java.io.IOException;

import letest.ncertbooks.App;
import letest.ncertbooks.utils.settings.PrefsHelper;

/**
 * The builders are static and read their base URLs from PrefsHelper once, when this class is first
 * loaded. After those preferences change, call refreshPrimaryBuilder or refreshSecondaryBuilder,
 * or new services keep the old URL.
 */
public class RetrofitClient {
    private static u authInterceptor = new u() {
        @Override
        public ac a(u.a_2 chain) throws IOException {
            aa original = chain.a();

            // Request customization: add request headers
            aa.a_2 requestBuilder = original.e()
                    .a("Authorization", PrefsHelper.getAuthToken(App.getContext())
                    )
                    .a(original.b(), original.d());

            aa request = requestBuilder.a();
            return chain.a(request);
        }
    };
    static a.b.a_2 loggingInterceptor = new a.b.a_2()
            .a(a.b.a_2.a_3.BODY);
    static x.a_2 httpClientBuilder = new x.a_2()
            .a(loggingInterceptor);
    static n.a_2 primaryBuilder = new n.a_2()
            .a(PrefsHelper.getPrimaryBaseUrl(App.getContext()))
            .a(c.b.a.a_2.a())
            .a(i.a());
    /**
     * This is a fixed address, not a preference, so neither refresh method touches it.
     */
    static n.a_2 fastResultBuilder = new n.a_2()
            .a("https://exam-portal.example/")
            .a(c.b.a.a_2.a())
            .a(i.a());
    static n.a_2 secondaryBuilder = new n.a_2()
            .a(PrefsHelper.getSecondaryBaseUrl(App.getContext()))
            .a(c.b.a.a_2.a())
            .a(i.a());
    public static n.a_2 publicBuilder = new n.a_2()
            .a("http://books-api.example/")
            .a(c.b.a.a_2.a())
            .a(i.a());

    public static <S> S createPrimaryService(Class<S> serviceClass) {
        return primaryBuilder.a(buildHttpClient().a()).a().a(serviceClass);
    }

    public static void refreshPrimaryBuilder(){
        primaryBuilder = new n.a_2()
                .a(PrefsHelper.getPrimaryBaseUrl(App.getContext()))
                .a(c.b.a.a_2.a())
                .a(i.a());
    }

    public static <S> S createFastResultService(Class<S> serviceClass) {
        return fastResultBuilder.a(buildHttpClient().a()).a().a(serviceClass);
    }

    public static void refreshSecondaryBuilder(){
        secondaryBuilder = new n.a_2()
                .a(PrefsHelper.getSecondaryBaseUrl(App.getContext()))
                .a(c.b.a.a_2.a())
                .a(i.a());
    }

    public static <S> S createSecondaryService(Class<S> serviceClass) {
        return secondaryBuilder.a(buildHttpClient().a()).a().a(serviceClass);
    }

    /**
     * This uses httpClientBuilder, set up with loggingInterceptor, instead of buildHttpClient, so
     * authInterceptor does not apply here.
     */
    public static <S> S createPublicService(Class<S> serviceClass) {
        return publicBuilder.a(httpClientBuilder.a()).a().a(serviceClass);
    }

    /**
     * A new builder is made on every call. It holds authInterceptor but not loggingInterceptor.
     */
    private static x.a_2 buildHttpClient() {
        return new x.a_2()
                .a(authInterceptor);
    }
}
