/*
 * Fetches content from remote services, stores it in the local database and reports each outcome
 * through ResultCallback. Most methods build a service from RetrofitClient and subscribe to an
 * RxJava observable on the IO scheduler, with results handled on the Android main thread. A
 * non-empty result is written inside a DatabaseHelper transaction and success is reported there,
 * while an empty result or an error reports failure. On error, fetchHomeItems and the
 * primary-service fetches also call fetchSettings, which saves new host URLs from a remote config
 * and rebuilds a Retrofit builder; fetchLatest uses a plain Retrofit Call instead.
 */
package letest.ncertbooks.utils;

import android.content.Context;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.gson.JsonObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import scheduling.SchedulerRegistry;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import letest.ncertbooks.App;
import letest.ncertbooks.database.DatabaseHelper;
import letest.ncertbooks.model.BoardItem;
import letest.ncertbooks.model.Content;
import letest.ncertbooks.model.ContentIdItem;
import letest.ncertbooks.model.PdfItem;
import letest.ncertbooks.network.ContentApi;
import letest.ncertbooks.network.RetrofitClient;
import letest.ncertbooks.utils.settings.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtil {

    /**
     * Overwritten by each secondary-service fetch; a request already started is not affected
     * because its observable or call was already created.
     */
    private static ContentApi contentService;
    /**
     * Overwritten by every primary fetch and by fetchSettings, which stores the public service
     * here.
     */
    private static ContentApi apiService;


    /**
     * isSuccess is true only after a non-empty result was handed to the database; message is
     * always an empty string in this class.
     */
    public interface ResultCallback {
        void onResult(boolean isSuccess, String message);
    }


    /**
     * maxContentId is sent with the request as given; the results are stored with upsertBooks
     * under parentId.
     */
    public static void fetchChaptersPaged(final int parentId, int maxContentId, final ResultCallback callback, final Context context) {
        apiService = RetrofitClient.createPrimaryService(ContentApi.class);
        // subscribeOn puts the network call on the IO scheduler, and observeOn delivers onNext and
        // onError on the main thread, so runInTransaction below is called from the main thread.
        apiService.observeNcrtContent(parentId, maxContentId).
                subscribeOn(SchedulerRegistry.getIoScheduler()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<List<PdfItem>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Logger.log("NetworkUtil", "onError Called");
                        // With "quote", fetchSettings rebuilds the primary builder for later
                        // calls; this call does not retry and reports failure right away.
                        fetchSettings(context,"quote");
                        callback.onResult(false, "");
                    }

                    @Override
                    public void onNext(List<PdfItem> list) {
                        // An empty list counts as failure, not as success with nothing new.
                        if (list.size() > 0) {
                            final DatabaseHelper databaseHelper = App.getInstance().getDbHelper();
                            // Success is reported inside the Callable right after the upsert, so
                            // if the upsert throws, the callback is never reached.
                            databaseHelper.runInTransaction(new Callable<Void>() {
                                @Override
                                public Void call() throws Exception {
                                    databaseHelper.upsertBooks(list,parentId);
                                    callback.onResult(true, "");
                                    return null;
                                }
                            });
                        } else {
                            callback.onResult(false, "");
                        }
                    }
                });
    }
    /**
     * Same flow as fetchChaptersPaged, but it asks for sub-category titles and stores them with
     * upsertSubjects under parentId.
     */
    public static void fetchSubjects(final int parentId, final ResultCallback callback, final Context context) {
        apiService = RetrofitClient.createPrimaryService(ContentApi.class);
        apiService.observeSubCatTitles(parentId).
                subscribeOn(SchedulerRegistry.getIoScheduler()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<List<PdfItem>>() {
                    @Override
                    public void onCompleted() {

                    }
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Logger.log("NetworkUtil", "onError Called");
                        fetchSettings(context,"quote");
                        callback.onResult(false, "");
                    }

                    @Override
                    public void onNext(List<PdfItem> list) {
                        if (list.size() > 0) {
                            final DatabaseHelper databaseHelper = App.getInstance().getDbHelper();
                            databaseHelper.runInTransaction(new Callable<Void>() {
                                @Override
                                public Void call() throws Exception {
                                    databaseHelper.upsertSubjects(list,parentId);
                                    callback.onResult(true, "");
                                    return null;
                                }
                            });
                        } else {
                            callback.onResult(false, "");
                        }
                    }


                });
    }

    /**
     * Builds its service with createPublicService and looks up the config by this app's package
     * name; type decides which builder is rebuilt afterwards.
     */
    public static void fetchSettings(Context context,String type) {

        apiService = RetrofitClient.createPublicService(ContentApi.class);
        apiService.fetchAppConfig(context.getPackageName()).
                subscribeOn(SchedulerRegistry.getIoScheduler()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Logger.log("TAG", "onError Called");
                    }

                    @Override
                    public void onNext(JsonObject result) {
                        try {
                            // The Gson tree is re-parsed into org.json so optString returns "" for
                            // a missing key, and that "" is passed on as is.
                            JSONObject jsonObject = new JSONObject(result.toString());
                            PrefsHelper.setApiHomeUrl(context,jsonObject.optString("translator"));
                            PrefsHelper.setApiUrl(context,jsonObject.optString("host"));
                            // Any type other than "quote" (case ignored), such as "home", rebuilds
                            // the secondary builder instead.
                            if(type.equalsIgnoreCase("quote")){
                                RetrofitClient.refreshPrimaryBuilder();
                            }else{
                                RetrofitClient.refreshSecondaryBuilder();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

    }


    /**
     * The id array is sent as one string from Arrays.toString, e.g. {"5","7"} becomes "[5, 7]";
     * unlike most Rx fetches here, an error does not call fetchSettings.
     */
    public static void fetchByIds(String[] ids, final ResultCallback callback, final Context context) {
        contentService = RetrofitClient.createSecondaryService(ContentApi.class);
        contentService.observeContentByIdArray(Arrays.toString(ids)).
                subscribeOn(SchedulerRegistry.getIoScheduler()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<List<BoardItem>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Logger.log("NetworkUtil", "onError Called");
                        callback.onResult(false, "");
                    }

                    @Override
                    public void onNext(List<BoardItem> items) {
                        if (items.size() > 0) {
                            final DatabaseHelper databaseHelper = App.getInstance().getDbHelper();
                            databaseHelper.runInTransaction(new Callable<Void>() {
                                @Override
                                public Void call() throws Exception {
                                    databaseHelper.upsertQuotes(items);
                                    callback.onResult(true, "");
                                    return null;
                                }
                            });
                        } else {
                            callback.onResult(false, "");
                        }
                    }
                });
    }
    /**
     * Asks for a single content id and stores the results with insertDailyUpdates rather than an
     * upsert.
     */
    public static void fetchDailyUpdate(final int contentId, final ResultCallback callback, final Context context) {
        apiService = RetrofitClient.createPrimaryService(ContentApi.class);
        apiService.observeContentById(contentId).
                subscribeOn(SchedulerRegistry.getIoScheduler()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<List<Content>>() {
                    @Override
                    public void onCompleted() {

                    }
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Logger.log("NetworkUtil", "onError Called");
                        fetchSettings(context,"quote");
                        callback.onResult(false, "");
                    }

                    @Override
                    public void onNext(List<Content> list) {
                        if (list.size() > 0) {
                            final DatabaseHelper databaseHelper = App.getInstance().getDbHelper();
                            databaseHelper.runInTransaction(new Callable<Void>() {
                                @Override
                                public Void call() throws Exception {
                                    databaseHelper.insertDailyUpdates(list);
                                    callback.onResult(true, "");
                                    return null;
                                }
                            });
                        } else {
                            callback.onResult(false, "");
                        }
                    }
                });
    }
    /**
     * Same flow as fetchChaptersPaged except for the endpoint; results go to upsertBooks under
     * subjectId.
     */
    public static void fetchChapterItems(final int subjectId, int maxContentId, final ResultCallback callback, final Context context) {
        apiService = RetrofitClient.createPrimaryService(ContentApi.class);
        apiService.observeUniqueTitles(subjectId, maxContentId).
                subscribeOn(SchedulerRegistry.getIoScheduler()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<List<PdfItem>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Logger.log("NetworkUtil", "onError Called");
                        fetchSettings(context,"quote");
                        callback.onResult(false, "");
                    }

                    @Override
                    public void onNext(List<PdfItem> list) {
                        if (list.size() > 0) {
                            final DatabaseHelper databaseHelper = App.getInstance().getDbHelper();
                            databaseHelper.runInTransaction(new Callable<Void>() {
                                @Override
                                public Void call() throws Exception {
                                    databaseHelper.upsertBooks(list,subjectId);
                                    callback.onResult(true, "");
                                    return null;
                                }
                            });
                        } else {
                            callback.onResult(false, "");
                        }
                    }
                });
    }
    /**
     * Writes results only when the response and its body are non-null and non-empty, then reports
     * success; anything else reports failure.
     */
    public static void fetchLatest(int catId, int maxContentId, final ResultCallback callback, final Context context) {
        // Uses Retrofit's enqueue, whose callbacks Retrofit delivers on the Android main thread,
        // and makes no fetchSettings call on failure.
        contentService = RetrofitClient.createSecondaryService(ContentApi.class);
        contentService.fetchContentIdsAndSubcats(catId, maxContentId).
                enqueue(new Callback<List<ContentIdItem>>() {
                    @Override
                    public void onResponse(Call<List<ContentIdItem>> call, Response<List<ContentIdItem>> response) {
                        // A non-2xx response has a null body in Retrofit, so it also falls into
                        // the failure branch.
                        if (response != null && response.body() != null && response.body().size() > 0) {
                            final DatabaseHelper databaseHelper = App.getInstance().getDbHelper();
                            databaseHelper.runInTransaction(new Callable<Void>() {
                                @Override
                                public Void call() throws Exception {
                                    // Written with insertQuotes, not the upsertQuotes used by
                                    // fetchHomeItems and fetchByIds.
                                    databaseHelper.insertQuotes(response.body());
                                    callback.onResult(true, "");
                                    return null;
                                }
                            });
                        } else {
                            callback.onResult(false, "");
                        }
                    }

                    @Override
                    public void onFailure(Call<List<ContentIdItem>> call, Throwable e) {
                        // Network and response-conversion failures end here and report failure
                        // without logging.
                        callback.onResult(false, "");
                    }
                });
    }
    /**
     * Secondary-service fetch whose results go to upsertQuotes; on error it passes "home", so
     * fetchSettings rebuilds the secondary builder.
     */
    public static void fetchHomeItems(int catId, int maxContentId, final ResultCallback callback, final Context context) {
        contentService = RetrofitClient.createSecondaryService(ContentApi.class);
        contentService.observeNextContent(catId, maxContentId).
                subscribeOn(SchedulerRegistry.getIoScheduler()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<List<BoardItem>>() {
                    @Override
                    public void onCompleted() {

                    }
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Logger.log("NetworkUtil", "onError Called");
                        fetchSettings(context,"home");
                        callback.onResult(false, "");
                    }

                    @Override
                    public void onNext(List<BoardItem> items) {
                        if (items.size() > 0) {
                            final DatabaseHelper databaseHelper = App.getInstance().getDbHelper();
                            databaseHelper.runInTransaction(new Callable<Void>() {
                                @Override
                                public Void call() throws Exception {
                                    databaseHelper.upsertQuotes(items);
                                    callback.onResult(true, "");
                                    return null;
                                }
                            });
                        } else {
                            callback.onResult(false, "");
                        }
                    }
                });
    }
}
