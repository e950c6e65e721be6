/*
 * Process-wide holder. onCreate publishes the instance behind the static getters, opens the
 * database helper, builds the primary and fast-result API services, starts push notification
 * handling and then requests remote config, so callers of getPrimaryApi or getDbHelper depend on
 * onCreate having run. Config loading first tries the host saved in preferences and then falls
 * back to a fixed host. A usable reply stores hosts and feature flags in preferences and rebuilds
 * the primary client. It also keeps the back-press counter that AdActivity reads, plus a static
 * Session.
 */
package letest.ncertbooks;

import android.app.Application;
import android.content.Context;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.firebase.messaging.FirebaseMessaging;
import com.onesignal.OneSignal;

import letest.ncertbooks.database.DatabaseHelper;
import letest.ncertbooks.network.ContentApi;
import letest.ncertbooks.network.RetrofitClient;
import letest.ncertbooks.notification2.NotificationOpenedHandler;
import letest.ncertbooks.notification2.NotificationReceivedHandler;
import letest.ncertbooks.result.model.NetworkConfigBean;
import letest.ncertbooks.utils.settings.PrefsHelper;

public class App extends Application {

    /**
     * Set in onCreate and cleared in onTerminate. The three static getters below all return it, so
     * they give null outside that span.
     */
    private static App instance;
    /**
     * Starts at -1 so the first incrementCounter gives 0. It changes only through incrementCounter
     * and the reset in onCreate.
     */
    public int counter = -1;
    private DatabaseHelper dbHelper;
    private ContentApi primaryApi;
    private ContentApi secondaryApi;
    /**
     * Starts true and is set false at the end of onCreate; being static, it returns to true only
     * with a new process.
     */
    private static boolean firstRun = true;
    /**
     * Being static final, there is one Session per process, shared by every screen that calls
     * getSession.
     */
    private static final Session session = new Session();

    public static void setFirstRun(boolean firstRun) {
        App.firstRun = firstRun;
    }

    /**
     * On the saved-host path the suffix is appended directly to the stored API url with no
     * separator added. loadConfig then appends the package name as the id.
     */
    private String buildConfigUrl(boolean useFixedHost) {
        String configUrl;
        if (useFixedHost) {
            configUrl = "https://appconfig.example/get-app-config/gk-hindi/?id=";
        } else {
            String apiUrl = PrefsHelper.getApiUrl(this);
            configUrl = apiUrl + "get-ncert-config?id=";
        }
        return configUrl;
    }

    public static App getApp() {
        return instance;
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Session getSession() {
        return session;
    }

    /**
     * State shared between screens for the running process.
     */
    public static class Session {
        public int position;
    }

    private void initOneSignal() {
        OneSignal.startInit(this).setNotificationReceivedHandler(new NotificationReceivedHandler())
                .setNotificationOpenedHandler(new NotificationOpenedHandler()).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .autoPromptLocation(true)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
    }

    public ContentApi getPrimaryApi() {
        return primaryApi;
    }

    public ContentApi getSecondaryApi() {
        return secondaryApi;
    }

    /**
     * Runs asynchronously. Each chain makes at most two requests: the saved-host attempt and,
     * after a failure or an empty body, one retry with useFixedHost true, which never retries
     * again.
     */
    public void loadConfig(final boolean useFixedHost) {
        String configUrl = buildConfigUrl(useFixedHost);
        primaryApi.fetchNetworkConfig(configUrl + getPackageName()).enqueue(new Callback<NetworkConfigBean>() {
            @Override
            public void onResponse(Call<NetworkConfigBean> call, Response<NetworkConfigBean> response) {
                if (response != null && response.body() != null) {
                    NetworkConfigBean configBean = response.body();
                    // A body whose app host is null or empty is dropped; nothing is stored and no
                    // fallback request is made.
                    if (configBean.getAppHost() != null && !configBean.getAppHost().equalsIgnoreCase("")) {
                        // The board host goes to the result module's preferences under
                        // "host_result", while the app host becomes the API url.
                        // refreshPrimaryBuilder runs only after setApiUrl has stored the new host.
                        letest.ncertbooks.result.util.PrefsHelper.savePreference("host_result", configBean.getBoardHost());
                        PrefsHelper.setAlcatelTabletShow(instance, configBean.getIs_alcatel_enable());
                        PrefsHelper.setAlcatelTabletUrl(instance, configBean.getAlcatel_url());
                        PrefsHelper.setAlcatelTabletName(instance, configBean.getAlcatel_name());
                        PrefsHelper.setApiUrl(instance, configBean.getAppHost());
                        RetrofitClient.refreshPrimaryBuilder();
                    }
                } else if (!useFixedHost) {
                    // Fall back to the fixed config host once
                    loadConfig(true);
                }
            }

            @Override
            public void onFailure(Call<NetworkConfigBean> call, Throwable t) {
                if (!useFixedHost) {
                    loadConfig(true);
                }
            }
        });
    }

    public void incrementCounter() {
        counter += 1;
    }

    public int getCounter() {
        return counter;
    }

    public DatabaseHelper getDbHelper() {
        return dbHelper;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Resets the ad counter so each new process begins with the first back press qualifying.
        counter = -1;

        FirebaseMessaging.getInstance().subscribeToTopic("1.2");
        dbHelper = DatabaseHelper.getInstance(this);
        primaryApi = RetrofitClient.createPrimaryService(ContentApi.class);
        secondaryApi = RetrofitClient.createFastResultService(ContentApi.class);
        initOneSignal();
        // Must follow the creation of primaryApi, since loadConfig and its fallback both enqueue
        // through that service.
        loadConfig(false);
        setFirstRun(false);
    }

    @Override
    public void onTerminate() {
        instance = null;
        super.onTerminate();
    }
}
