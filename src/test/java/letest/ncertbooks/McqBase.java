/*
 * Helpers shared by the MCQ and quiz tests. recordFetches swaps App's private primaryApi field for
 * a dynamic proxy that logs each call and then forwards it to the API object that was there
 * before. Only calls made after the swap are logged, so tests call it before they start any
 * screen. The list helpers read tv_title from the rows a RecyclerView has attached. count reads
 * one integer from the app's own database.
 */
package letest.ncertbooks;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ncert.books.ncertbookshindi.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;

import letest.ncertbooks.adapters.TabPagerAdapter;
import letest.ncertbooks.model.Chapter;
import letest.ncertbooks.network.ContentApi;

/** Helpers of the MCQ tests: API spy, screen start, list rows and database counts. */
public abstract class McqBase extends AppTest {

    /** Wraps the app's content API so the test sees every fetch the screens make. */
    List<String> recordFetches() throws Exception {
        List<String> calls = new ArrayList<>();
        Field field = App.class.getDeclaredField("primaryApi");
        field.setAccessible(true);
        Object api = field.get(app);
        // The proxy closes over the saved original object, so every call still reaches the real
        // API.
        field.set(app, Proxy.newProxyInstance(ContentApi.class.getClassLoader(), new Class<?>[] {ContentApi.class},
                (proxy, method, args) -> {
                    // One int argument logs as "fetchSubCatTitles[1972]". For a method with no
                    // arguments, args is null and Arrays.toString gives "null".
                    calls.add(method.getName() + Arrays.toString(args));
                    try {
                        return method.invoke(api, args);
                    } catch (InvocationTargetException e) {
                        // Rethrowing the cause means callers see the API's own exception rather
                        // than the reflection wrapper.
                        throw e.getCause();
                    }
                }));
        return calls;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    static Chapter chapter(int id, int subjectId, String title) {
        Chapter chapter = new Chapter();
        chapter.setChapterId(id);
        chapter.setSubjectId(subjectId);
        chapter.setTitle(title);
        return chapter;
    }

    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Only children that are currently laid out are read, so rows scrolled off screen are
        // absent from the result.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    static View row(RecyclerView list, String title) {
        // If the title is missing, indexOf gives -1 and ViewGroup.getChildAt returns null.
        return list.getChildAt(titles(list).indexOf(title));
    }

    static RecyclerView tabList(MCQSubjectActivity activity, int tab) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // The fragment's view must already exist, so call this after start has returned.
        return ((TabPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.itemsRecyclerView);
    }

    int count(String sql, String... args) {
        try (Cursor cursor = app.getDbHelper().getReadableDatabase().rawQuery(sql, args)) {
            // The result of moveToFirst is ignored. Use this only for queries that always return
            // one row, such as COUNT(*) or a status column of an existing row.
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }
}
