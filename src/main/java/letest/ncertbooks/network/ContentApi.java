package letest.ncertbooks.network;

import c.c.f;
import c.c.t;
import c.c.x;

import com.google.gson.JsonObject;

import d.d_2;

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

    @f(a = "get-content-by-id")
    d_2<List<Content>> observeContentById(@t(a = "id") int catId);

    @f(a = "get-ncert-unique-title-by-cat-id")
    c.b_2<List<Chapter>> fetchUniqueTitles(@t(a = "id") int catId, @t(a = "max_content_id") int maxId);

    @f(a = "get-ncrt-content")
    d_2<List<PdfItem>> observeNcrtContent(@t(a = "id") int catId, @t(a = "max_content_id") int maxId);

    @f(a = "get-sub-cats-titles-with-ids")
    c.b_2<List<Chapter>> fetchSubCatTitles(@t(a = "id") int catId);

    @f(a = "get-ncert-mock-test-by-title")
    c.b_2<List<MockQuestion>> fetchMockTestsByTitle(@t(a = "id") int catId, @t(a = "title") String titleName);

    /**
     * The id is a String here, while the other id parameters are ints.
     */
    @f(a = "get-app-config/gk-hindi")
    d_2<JsonObject> fetchAppConfig(@t(a = "id") String id);

    /**
     * This is the same path as fetchUniqueTitles, but here the reply is read as PdfItem and there
     * as Chapter, so the JSON must suit both models.
     */
    @f(a = "get-ncert-unique-title-by-cat-id")
    d_2<List<PdfItem>> observeUniqueTitles(@t(a = "id") int catId, @t(a = "max_content_id") int maxId);

    /**
     * This is the same path as fetchSubCatTitles, with the same two-model rule as
     * observeUniqueTitles.
     */
    @f(a = "get-sub-cats-titles-with-ids")
    d_2<List<PdfItem>> observeSubCatTitles(@t(a = "id") int catId);

    /**
     * Here the "id" query value takes subjectId instead of a category id.
     */
    @f(a = "v1/android/translator/get-content-id-and-subcat-ids-by-cat-id")
    c.b_2<List<ContentIdItem>> fetchContentIdsAndSubcats(@t(a = "id") int subjectId, @t(a = "max_content_id") int maxContentId);

    /**
     * All ids go in one string under id_array, so callers build that string themselves.
     */
    @f(a = "v1/android/translator/get-content-by-product-ids-array")
    d_2<List<BoardItem>> observeContentByIdArray(@t(a = "id_array") String serializedId);

    @f
    c.b_2<NetworkConfigBean> fetchNetworkConfig(@x String url);

    /**
     * Here "id" carries the app id.
     */
    @f(a = "api/v1/get-boards")
    d_2<List<Boards>> observeBoards(@t(a = "id") int appId);

    @f(a = "api/v1/get-board-content-by-category-id")
    d_2<BoardResults> observeBoardContent(@t(a = "id") int catId);

    @f(a = "v1/android/translator/get-next-content-by-cat-id")
    d_2<List<BoardItem>> observeNextContent(@t(a = "id") int catId, @t(a = "max_content_id") int maxContentId);
}
