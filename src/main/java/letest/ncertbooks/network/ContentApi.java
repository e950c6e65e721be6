/*
 * Declares the Retrofit GET endpoints the app calls, with method arguments sent as query
 * parameters. Methods that return Observable go through the RxJava call adapter and emit the
 * parsed body. Methods that return Call must be executed or enqueued by the caller. Some paths are
 * declared twice with different return types, so one endpoint can be parsed as Chapter lists or as
 * PdfItem lists.
 */
package letest.ncertbooks.network;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

import com.google.gson.JsonObject;

import rx.Observable;

import java.util.List;

import letest.ncertbooks.model.BoardItem;
import letest.ncertbooks.model.Chapter;
import letest.ncertbooks.model.ContentIdItem;
import letest.ncertbooks.model.Content;
import letest.ncertbooks.model.MockQuestion;
import letest.ncertbooks.model.PdfItem;
import letest.ncertbooks.result.model.BoardResults;
import letest.ncertbooks.result.model.Boards;
import letest.ncertbooks.result.model.NetworkConfigBean;

public interface ContentApi {

    @GET("get-content-by-id")
    Observable<List<Content>> observeContentById(@Query("id") int catId);

    @GET("get-ncert-unique-title-by-cat-id")
    Call<List<Chapter>> fetchUniqueTitles(@Query("id") int catId, @Query("max_content_id") int maxId);

    @GET("get-ncrt-content")
    Observable<List<PdfItem>> observeNcrtContent(@Query("id") int catId, @Query("max_content_id") int maxId);

    @GET("get-sub-cats-titles-with-ids")
    Call<List<Chapter>> fetchSubCatTitles(@Query("id") int catId);

    @GET("get-ncert-mock-test-by-title")
    Call<List<MockQuestion>> fetchMockTestsByTitle(@Query("id") int catId, @Query("title") String titleName);

    /**
     * Returns the raw JsonObject rather than a model, so the caller looks up each config field
     * itself.
     */
    @GET("get-app-config/gk-hindi")
    Observable<JsonObject> fetchAppConfig(@Query("id") String id);

    @GET("get-ncert-unique-title-by-cat-id")
    Observable<List<PdfItem>> observeUniqueTitles(@Query("id") int catId, @Query("max_content_id") int maxId);

    @GET("get-sub-cats-titles-with-ids")
    Observable<List<PdfItem>> observeSubCatTitles(@Query("id") int catId);

    @GET("v1/android/translator/get-content-id-and-subcat-ids-by-cat-id")
    Call<List<ContentIdItem>> fetchContentIdsAndSubcats(@Query("id") int subjectId, @Query("max_content_id") int maxContentId);

    /**
     * Sends the whole id list as one string in id_array; the caller must serialize it beforehand.
     */
    @GET("v1/android/translator/get-content-by-product-ids-array")
    Observable<List<BoardItem>> observeContentByIdArray(@Query("id_array") String serializedId);

    /**
     * Takes its URL at call time instead of a fixed path. Retrofit resolves it against the base
     * URL and parses the body as NetworkConfigBean.
     */
    @GET
    Call<NetworkConfigBean> fetchNetworkConfig(@Url String url);

    /**
     * None of these paths has a leading slash, so Retrofit resolves each one under the base URL's
     * path. Which host serves a call therefore depends on the builder that created the service.
     */
    @GET("api/v1/get-boards")
    Observable<List<Boards>> observeBoards(@Query("id") int appId);

    @GET("api/v1/get-board-content-by-category-id")
    Observable<BoardResults> observeBoardContent(@Query("id") int catId);

    @GET("v1/android/translator/get-next-content-by-cat-id")
    Observable<List<BoardItem>> observeNextContent(@Query("id") int catId, @Query("max_content_id") int maxContentId);
}
