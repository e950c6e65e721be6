/*
 * Robolectric tests of the MCQ flow, with each screen opened by the intent the previous screen
 * started. The flow runs from the dashboard image to the subject tabs, then the chapter's test
 * list, the quiz and the result list. The assertions depend on fixed server replies and on the
 * rows stored in the app's database. They check both what is shown and how often the spy saw each
 * fetch. The last two tests use DatabaseHelper directly to check reloading and rollback.
 */
package letest.ncertbooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.ncert.books.ncertbookshindi.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import letest.ncertbooks.database.DatabaseHelper;
import letest.ncertbooks.fragments.ChapterListFragment;
import letest.ncertbooks.model.Chapter;
import letest.ncertbooks.model.MockQuestion;

/** MCQSubjectActivity, ChapterListFragment and MCQTestListActivity. */
public class McqTest extends McqBase {

    @Test
    public void dashboardImageOpensSubjectTabsFetchedOnceThenReadFromDatabase() throws Exception {
        // The spy is installed before the dashboard starts, so both later runs of the subject
        // screen are logged.
        List<String> fetches = recordFetches();
        Activity home = Robolectric.buildActivity(HomeDashboard.class, new Intent(app, HomeDashboard.class)).setup().get();
        for (Fragment tab : ((HomeDashboard) home).getSupportFragmentManager().getFragments()) {
            // Only the tab fragment whose langids argument is 1972 is clicked, which matches the
            // cat_id the subject screen later loads.
            if (tab.getArguments().getInt("langids") == 1972) {
                tab.getView().findViewById(R.id.iv_ncert_hindi_mcq).performClick();
            }
        }
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(MCQSubjectActivity.class.getName(), open.getComponent().getClassName());

        // The first run fetches and stores the subjects; the second must read them from the
        // database. The check below allows exactly one fetchSubCatTitles[1972] call and two
        // category rows, one per tab, so a second run neither fetched again nor duplicated rows.
        for (int run = 0; run < 2; run++) {
            MCQSubjectActivity subjects = start(MCQSubjectActivity.class, open);
            TabLayout tabs = subjects.findViewById(R.id.tabs);
            assertEquals(2, tabs.getTabCount());
            assertEquals("भूगोल", tabs.getTabAt(0).getText());
            assertEquals("इतिहास", tabs.getTabAt(1).getText());
            assertEquals("MCQ", subjects.getSupportActionBar().getTitle());
            assertEquals(Arrays.asList("भारत का भूगोल"), titles(tabList(subjects, 0)));
        }
        assertEquals(1, fetches.stream().filter("fetchSubCatTitles[1972]"::equals).count());
        assertEquals(2, count("SELECT COUNT(*) FROM category WHERE cat_id = ?", "1972"));
    }

    @Test
    public void subjectScreenShowsNoDataWithoutServerDataAndOpensTestListFromNotification() throws Exception {
        // Category 1466 has no subcategories on the server, so the screen shows tv_no_data, hides
        // the progress bar and builds zero tabs.
        MCQSubjectActivity empty = start(MCQSubjectActivity.class,
                new Intent(app, MCQSubjectActivity.class).putExtra("title", "MCQ").putExtra("cat_id", 1466));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_no_data).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.player_progressbar).getVisibility());
        assertEquals(0, ((TabLayout) empty.findViewById(R.id.tabs)).getTabCount());

        // The intent HomeDashboard.openMcqFromNotification sends.
        Intent notification = new Intent(app, MCQSubjectActivity.class).putExtra("title", "MCQ")
                .putExtra("cat_id", 1972).putExtra("from_notification", true)
                .putExtra("notification", chapter(2011, 2001, "प्राचीन भारत"));
        // With from_notification true, the subject screen starts the test list itself. It passes
        // the notification chapter on under the "title" extra, so 2011 comes back out of it.
        Activity subjects = start(MCQSubjectActivity.class, notification);
        Intent list = shadowOf(subjects).getNextStartedActivity();
        assertEquals(MCQTestListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(2011, ((Chapter) list.getSerializableExtra("title")).getChapterId());
    }

    @Test
    public void chapterTabOpensTestListThatDownloadsATestOnceAndOpensIt() throws Exception {
        List<String> fetches = recordFetches();
        MCQSubjectActivity subjects = start(MCQSubjectActivity.class,
                new Intent(app, MCQSubjectActivity.class).putExtra("title", "MCQ").putExtra("cat_id", 1972));
        // Clicking the chapter row starts MCQTestListActivity; its intent is replayed to build
        // that screen.
        row(tabList(subjects, 0), "भारत का भूगोल").performClick();
        Intent open = shadowOf(subjects).getNextStartedActivity();
        MCQTestListActivity tests = start(MCQTestListActivity.class, open);
        assertEquals("भारत का भूगोल", tests.getSupportActionBar().getTitle());
        RecyclerView list = tests.findViewById(R.id.itemsRecyclerView);
        // Tests are listed in reverse order: Test 3, Test 2, Test 1.
        assertEquals(Arrays.asList("Test 3", "Test 2", "Test 1"), titles(list));

        // The first click downloads the test; settle lets the download and the storing finish
        // before the started intent is read.
        row(list, "Test 1").performClick();
        settle();
        Intent quiz = shadowOf(tests).getNextStartedActivity();
        assertEquals(MCQActivity.class.getName(), quiz.getComponent().getClassName());
        assertEquals("Test 1", quiz.getStringExtra("title"));
        // cat_id carries the chapter id 2021 and data carries the test id 2111.
        assertEquals(2021, quiz.getIntExtra("cat_id", 0));
        assertEquals(2111, quiz.getIntExtra("data", 0));
        assertTrue(fetches.contains("fetchMockTestsByTitle[2021, Test 1]"));
        // Three question rows are stored under chapter 2021 and test 2111. Test 2111's category
        // status becomes 1, which the row shows as the checkmark.
        assertEquals(3, count("SELECT COUNT(*) FROM mcq_data WHERE cat_id = ? AND mock_test_id = ?", "2021", "2111"));
        assertEquals(1, count("SELECT status FROM category WHERE id = ?", "2111"));
        ImageView icon = row(list, "Test 1").findViewById(R.id.iv_downloaded);
        assertEquals(R.drawable.checkmark, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // A second click on a test that is already stored starts the same quiz without fetching
        // again, as the fetch count below shows.
        row(list, "Test 1").performClick();
        settle();
        // Bundle has no value equality, so the extras are compared through their string forms.
        assertEquals(quiz.getExtras().toString(), shadowOf(tests).getNextStartedActivity().getExtras().toString());
        assertEquals(1, fetches.stream().filter(call -> call.startsWith("fetchMockTestsByTitle")).count());
        MCQActivity questions = start(MCQActivity.class, quiz);
        assertEquals(3, ((ViewPager) questions.findViewById(R.id.vp_detail)).getAdapter().getCount());

        // The result menu passes the chapter itself as a Chapter under "data".
        shadowOf(tests).clickMenuItem(R.id.action_result);
        Intent results = shadowOf(tests).getNextStartedActivity();
        assertEquals(ResultListActivity.class.getName(), results.getComponent().getClassName());
        assertEquals(2021, ((Chapter) results.getSerializableExtra("data")).getChapterId());
    }

    @Test
    public void reloadBringingNewEntriesShowsThemInTheList() throws Exception {
        // Test 1 (id 2101) is stored for chapter 2011 before the screen starts, and the screen
        // then lists Test 2 and Test 1.
        DatabaseHelper db = app.getDbHelper();
        db.runInTransaction(() -> {
            db.insertCategories(Arrays.asList(chapter(2101, 0, "Test 1")), 2011);
            return null;
        });
        MCQTestListActivity tests = start(MCQTestListActivity.class,
                new Intent(app, MCQTestListActivity.class).putExtra("title", chapter(2011, 2001, "प्राचीन भारत")));
        RecyclerView list = tests.findViewById(R.id.itemsRecyclerView);
        assertEquals(Arrays.asList("Test 2", "Test 1"), titles(list));

        db.runInTransaction(() -> {
            // Test 4 is written straight to the database, so only a reload can bring it into the
            // list.
            db.insertCategories(Arrays.asList(chapter(2103, 0, "Test 4")), 2011);
            return null;
        });
        ChapterListFragment fragment = (ChapterListFragment) tests.getSupportFragmentManager().getFragments().get(0);
        runInBackgroundOnly(fragment::onRefresh);
        // Right after the refresh runs off the main thread, the adapter still holds two items. The
        // list changes only once main-thread work runs in settle, and then Test 4 comes first.
        assertEquals(2, list.getAdapter().getItemCount());
        settle();
        assertEquals(Arrays.asList("Test 4", "Test 2", "Test 1"), titles(list));
    }

    @Test
    public void failingTransactionRollsBackItsWrites() {
        DatabaseHelper db = app.getDbHelper();
        MockQuestion stored = new MockQuestion();
        stored.setId("90001");
        MockQuestion broken = new MockQuestion();
        // The id "x2" is not numeric and makes the second insert fail, after the valid "90001" has
        // already been written.
        broken.setId("x2");
        db.runInTransaction(() -> {
            db.insertCategories(Arrays.asList(chapter(2101, 0, "Test 1")), 2011);
            return null;
        });
        // Both questions are inserted in one transaction, so the failure must undo the first row
        // as well.
        db.runInTransaction(() -> {
            db.insertMcqs(Arrays.asList(stored, broken), 2101, 2011);
            return null;
        });
        // No question rows remain, and test 2101's status stays 0 because the download flag was
        // rolled back with them.
        assertEquals(0, count("SELECT COUNT(*) FROM mcq_data"));
        assertEquals(0, count("SELECT status FROM category WHERE id = ?", "2101"));
    }
}
