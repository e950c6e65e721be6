package letest.ncertbooks;

import android.app.Application;

import c.b_2;
import c.d_2;
import c.m;

import com.onesignal.ah;

import letest.ncertbooks.database.DatabaseHelper;
import letest.ncertbooks.network.ContentApi;
import letest.ncertbooks.network.RetrofitClient;
import letest.ncertbooks.notification.NotificationOpenedHandler;
import letest.ncertbooks.notification.NotificationReceivedHandler;
import letest.ncertbooks.result.model.NetworkConfigBean;
import letest.ncertbooks.result.storage.ResultPrefs;
import letest.ncertbooks.utils.settings.PrefsHelper;

/**
 * Holds app-wide singletons: the database helper, both API services and the back-press counter.
 */
public class App extends Application {

    private static App instance;
    /**
     * Starts at -1 so the first increment gives 0, which is a multiple of 5.
     */
    public int counter = -1;
    private DatabaseHelper dbHelper;
    private ContentApi primaryApi;
    private ContentApi secondaryApi;
    private static boolean firstRun = true;

    public static void setFirstRun(boolean firstRun) {
        App.firstRun = firstRun;
    }

    /**
     * true uses the fixed config host; false uses the API URL stored in preferences.
     */
    private String buildConfigUrl(boolean checkPreferences) {
        String configUrl;
        if (checkPreferences) {
            configUrl = "https://appconfig.example/get-app-config/gk-hindi/?id=";
        } else {
            String apiUrl = PrefsHelper.getApiUrl(this);
            configUrl = apiUrl + "get-ncert-config?id=";
        }
        return configUrl;
    }

    /**
     * Returns the same instance as getInstance. It is null before onCreate and after onTerminate.
     */
    public static App getApp() {
        return instance;
    }

    public static App getInstance() {
        return instance;
    }

    private void initOneSignal() {
        ah.a(this).a(new NotificationReceivedHandler())
                .a(new NotificationOpenedHandler()).a(ah.k.Notification)
                .a(true)
                .b(true)
                .a();
    }

    public ContentApi getPrimaryApi() {
        return primaryApi;
    }

    public ContentApi getSecondaryApi() {
        return secondaryApi;
    }

    /**
     * A failed or empty response from the stored host triggers one retry on the fixed host. A
     * failure with true does not retry, so there is no loop.
     */
    public void loadConfig(final boolean checkPreferences) {
        String configUrl = buildConfigUrl(checkPreferences);
        primaryApi.fetchNetworkConfig(configUrl + getPackageName()).a(new d_2<NetworkConfigBean>() {
            @Override
            public void a(b_2<NetworkConfigBean> call, m<NetworkConfigBean> response) {
                if (response != null && response.d() != null) {
                    NetworkConfigBean configBean = response.d();
                    // A null or empty host leaves every stored setting unchanged.
                    if (configBean.getAppHost() != null && !configBean.getAppHost().equalsIgnoreCase("")) {
                        ResultPrefs.saveString("board_host", configBean.getAppHost());
                        PrefsHelper.setAlcatelTabletShow(instance, configBean.getIs_alcatel_enable());
                        PrefsHelper.setAlcatelTabletUrl(instance, configBean.getAlcatel_url());
                        PrefsHelper.setAlcatelTabletName(instance, configBean.getAlcatel_name());
                        PrefsHelper.setApiUrl(instance, configBean.getAppHost());
                        RetrofitClient.refreshSecondaryBuilder();
                    }
                } else if (!checkPreferences) {
                    // Fall back to the fixed config host once
                    loadConfig(true);
                }
            }

            @Override
            public void a(b_2<NetworkConfigBean> call, Throwable t) {
                if (!checkPreferences) {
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
        // Assigned first so anything created below can reach App.getInstance().
        instance = this;

        // Reset on each process start, so the ad pattern restarts with a new process.
        counter = -1;

        com.google.firebase.messaging.a_2.a().a("1.2");
        dbHelper = DatabaseHelper.getInstance(this);
        primaryApi = RetrofitClient.createPrimaryService(ContentApi.class);
        secondaryApi = RetrofitClient.createFastResultService(ContentApi.class);
        initOneSignal();
        loadConfig(false);
        setFirstRun(false);
    }

    @Override
    public void onTerminate() {
        // The platform calls onTerminate only in emulated processes, never on production devices.
        instance = null;
        super.onTerminate();
    }
}
