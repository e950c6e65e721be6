/*
 * Tests of the quiz and result screens. storeTest puts Test 1 of chapter 2011 into the database
 * under test id 2101, using the real API and DatabaseHelper. quizIntent then opens MCQActivity on
 * those rows. The view helpers read option colours, strip icons and texts. frame records the pie's
 * arcs one animation frame at a time. startAttempt and resultRow write and read the result table
 * directly, so the tests can check what each screen stores.
 */
package letest.ncertbooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ncert.books.ncertbookshindi.R;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import letest.ncertbooks.database.DatabaseHelper;
import letest.ncertbooks.model.MockQuestion;
import letest.ncertbooks.piechart.PieView;

/** MCQActivity, ResultActivity and ResultListActivity on test 2101 of chapter 2011. */
public class QuizTest extends McqBase {

    /** Downloads and stores "Test 1" of chapter 2011 the way ChapterListFragment.loadQuestions does. */
    void storeTest() throws Exception {
        // execute runs the call on the test thread, so the questions are present before the
        // insert.
        List<MockQuestion> questions = app.getPrimaryApi().fetchMockTestsByTitle(2011, "Test 1").execute().body();
        DatabaseHelper db = app.getDbHelper();
        db.runInTransaction(() -> {
            db.insertMcqs(questions, 2101, 2011);
            return null;
        });
    }

    /** The intent ChapterListFragment.openQuiz sends for that test. */
    Intent quizIntent() {
        // The query extra is the SQL condition MCQActivity uses to select the stored questions.
        return new Intent(app, MCQActivity.class).putExtra("cat_id", 2011).putExtra("title", "Test 1")
                .putExtra("data", 2101).putExtra("query", "cat_id=2011 AND mock_test_id=2101");
    }

    static void tap(View option) {
        // A single ACTION_UP at (0,0), with no preceding down event, is enough for the option
        // views, as the colour checks show.
        option.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    static int color(View option) {
        // The value is 0 while no background colour has been set, which is how an untouched option
        // reads.
        return shadowOf((WebView) option).getBackgroundColor();
    }

    static int stripStatus(MCQActivity quiz, int position) {
        RecyclerView strip = quiz.findViewById(R.id.rv_list);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so call
        // this after settle.
        View number = strip.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_adp_mcq_count);
        // Returns the drawable resource the background came from, such as R.drawable.circle_green.
        return shadowOf(number.getBackground()).getCreatedFromResId();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Draws one frame of the pie and returns its arcs as "start+sweep" in degrees. */
    static String frame(PieView pie) {
        StringBuilder arcs = new StringBuilder();
        // Only drawArc is overridden, so other drawing is not recorded. Each draw advances the
        // pie's animation by one frame.
        pie.draw(new Canvas() {
            @Override
            public void drawArc(RectF oval, float start, float sweep, boolean useCenter, Paint paint) {
                // Locale.ROOT keeps the decimal point as "." in every locale, giving entries like
                // "-90.0+5.0".
                arcs.append(String.format(Locale.ROOT, "%.1f+%.1f ", start, sweep));
            }
        });
        return arcs.toString().trim();
    }

    long startAttempt(int chapter, String title, int test, long started) {
        DatabaseHelper db = app.getDbHelper();
        // A lambda cannot assign a local variable, so the row id is passed out through a
        // one-element array.
        long[] id = new long[1];
        db.runInTransaction(() -> {
            id[0] = db.insertResult(title, chapter, started, test);
            return null;
        });
        return id[0];
    }

    /**
     * The five columns are returned in this order: total, skipped, correct, wrong, finish time. A
     * finish time of "0" marks an attempt that has not been finished.
     */
    String[] resultRow(long id) {
        try (Cursor cursor = app.getDbHelper().getReadableDatabase().rawQuery(
                "SELECT total_que, skip_que, correct_ans, wrong_ans, time_finish FROM result WHERE id = ?",
                new String[] {String.valueOf(id)})) {
            cursor.moveToFirst();
            return new String[] {cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4)};
        }
    }

    @Test
    public void quizGradesFirstTapPerQuestionAndSubmitsTheCounts() throws Exception {
        storeTest();
        MCQActivity quiz = start(MCQActivity.class, quizIntent());
        ViewPager pager = quiz.findViewById(R.id.vp_detail);
        // The stored test has four questions.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Test 1", quiz.getSupportActionBar().getTitle());
        View explanation = quiz.findViewById(R.id.ll_explanation);

        // On the first question, prev only shows a toast and stays on page 0. The explanation
        // stays hidden until something is answered.
        quiz.findViewById(R.id.ll_prev).performClick();
        assertEquals("There is no previous Questions.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.GONE, explanation.getVisibility());

        // Question 1, answer B: right.
        View page = pager.findViewWithTag(0);
        tap(page.findViewById(R.id.wv_ans_two));
        assertEquals(Color.GREEN, color(page.findViewById(R.id.wv_ans_two)));
        // The strip's dot turns green only after settle.
        settle();
        assertEquals(R.drawable.circle_green, stripStatus(quiz, 0));
        tap(page.findViewById(R.id.wv_ans_one));
        assertEquals("You cannot change your answer.", ShadowToast.getTextOfLatestToast());
        // A second tap on the same question is refused, and A keeps its unset colour of 0.
        assertEquals(0, color(page.findViewById(R.id.wv_ans_one)));
        assertEquals(View.VISIBLE, explanation.getVisibility());
        explanation.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView described = dialog.findViewById(R.id.dlg_wv_exp);
        // Question 1 has a description, so its HTML is loaded into the dialog's WebView.
        assertTrue(shadowOf(described).getLastLoadDataWithBaseURL().data.contains("हड़प्पा"));
        dialog.dismiss();

        // Question 2, answer C, no description: A is wrong.
        quiz.findViewById(R.id.ll_next).performClick();
        assertEquals(1, pager.getCurrentItem());
        page = pager.findViewWithTag(1);
        tap(page.findViewById(R.id.wv_ans_one));
        assertEquals(Color.RED, color(page.findViewById(R.id.wv_ans_one)));
        // A wrong tap marks the chosen option red and also marks the correct option, C, green.
        assertEquals(Color.GREEN, color(page.findViewById(R.id.wv_ans_three)));
        settle();
        assertEquals(R.drawable.circle_red, stripStatus(quiz, 1));
        // Question 3 is still unanswered, so its dot stays white.
        assertEquals(R.drawable.circle_white, stripStatus(quiz, 2));
        assertEquals(View.GONE, explanation.getVisibility());

        ((RecyclerView) quiz.findViewById(R.id.rv_list)).findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(3, pager.getCurrentItem());
        // Next on the last question asks for confirmation instead of moving on.
        quiz.findViewById(R.id.ll_next).performClick();
        AlertDialog submit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(quiz.getString(R.string.mcq_submission), shadowOf(submit).getMessage().toString());
        submit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted after confirming, which includes starting
        // the result screen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent result = shadowOf(quiz).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(1, result.getIntExtra("correct_ans", -1));
        assertEquals(1, result.getIntExtra("wrong_ans", -1));
        assertEquals(4, result.getIntExtra("num_que", -1));
        // Four questions: 1 right, 1 wrong and 2 unanswered. The stored row's finish time is still
        // "0" when the result screen is started.
        assertEquals("0", resultRow(result.getLongExtra("data", 0))[4]);
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void countdownShowsAndSubmitsWhenItEnds() throws Exception {
        storeTest();
        // With _Click_Article set to 18, tv_time is shown and starts at "01:".
        MCQActivity quiz = start(MCQActivity.class, quizIntent().putExtra("_Click_Article", 18));
        TextView time = quiz.findViewById(R.id.tv_time);
        assertEquals(View.VISIBLE, time.getVisibility());
        assertTrue(time.getText().toString(), time.getText().toString().startsWith("Time Remaining : 01:"));
        // idleFor advances the looper's clock and runs every timer that comes due. After 61
        // seconds the display reads "00:", and after 121 seconds the quiz has submitted itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(time.getText().toString(), time.getText().toString().startsWith("Time Remaining : 00:"));
        assertFalse(quiz.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Intent result = shadowOf(quiz).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        // Nothing was answered, so 0 correct is sent.
        assertEquals(0, result.getIntExtra("correct_ans", -1));
        assertTrue(quiz.isFinishing());

        // A timed quiz left with back does not submit while another quiz is open.
        ActivityController<MCQActivity> left = Robolectric.buildActivity(MCQActivity.class,
                quizIntent().putExtra("_Click_Article", 19)).setup();
        settle();
        left.get().finish();
        // The timed quiz is finished and destroyed. Another quiz then runs past the same span, and
        // the destroyed one must start nothing.
        left.pause().stop().destroy();
        start(MCQActivity.class, quizIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void resultShowsCountsAndStoresTheAttempt() throws Exception {
        // The attempt is stored as started 65 seconds ago.
        long attempt = startAttempt(2011, "Test 1", 2101, System.currentTimeMillis() - 65_000);
        // The intent MCQActivity.submitQuiz sends.
        ResultActivity result = start(ResultActivity.class, new Intent(app, ResultActivity.class)
                .putExtra("correct_ans", 2).putExtra("num_que", 4).putExtra("wrong_ans", 1)
                .putExtra("title", "Test 1").putExtra("data", attempt).putExtra("cat_id", 2011).putExtra("query", true));
        assertEquals("Result", result.getSupportActionBar().getTitle());
        assertEquals("Test 1", text(result, R.id.item_tv_title));
        assertEquals("2", text(result, R.id.tv_correct));
        assertEquals("1", text(result, R.id.tv_wrong));
        // Unattended is 4 − 2 correct − 1 wrong = 1.
        assertEquals("1", text(result, R.id.tv_unattended));
        // Accuracy is correct over attempted: 2/3 gives 66, truncated rather than rounded.
        assertEquals("Accuracy : 66 %", text(result, R.id.tv_accuracy));
        // Score is correct over total: 2/4 = 50.
        assertEquals("Score : 50 %", text(result, R.id.tv_score));
        String taken = text(result, R.id.item_tv_time_taken);
        // At least 65 seconds have passed, so only the minutes and the format are fixed.
        assertTrue(taken, taken.matches("Time Taken : 01 min, \\d\\d sec"));
        String[] row = resultRow(attempt);
        // The result screen wrote total 4, skipped 1, correct 2 and wrong 1 into the attempt's
        // row, and it set the finish time.
        assertEquals("4 1 2 1", String.join(" ", row[0], row[1], row[2], row[3]));
        assertFalse("0".equals(row[4]));
    }

    @Test
    public void resultPiesGrowFromTheTopToTheirShares() {
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, new Intent(app, ResultActivity.class)
                .putExtra("correct_ans", 2).putExtra("num_que", 4).putExtra("wrong_ans", 1)).setup().get();
        PieView brief = result.findViewById(R.id.pie_view_brief);
        PieView accuracy = result.findViewById(R.id.pie_view_accuracy);
        PieView score = result.findViewById(R.id.pie_view_score);
        // The first frame starts every arc at −90, the top. The first arc sweeps 5 degrees and the
        // others sweep 0.
        assertEquals("-90.0+5.0 -85.0+0.0 -85.0+0.0", frame(brief));
        // 100 frames of each pie are enough to reach the final shares.
        for (int i = 0; i < 100; i++) {
            frame(brief);
            frame(accuracy);
            frame(score);
        }
        // Brief: 2/4 gives 180°, then 1/4 gives 90° from 90°, then the skipped 1/4 gives 90° from
        // 180°.
        assertEquals("-90.0+180.0 90.0+90.0 180.0+90.0", frame(brief));
        // Accuracy uses the truncated 66 %: 66 × 3.6 = 237.6, and the remaining 122.4 starts at
        // 147.6.
        assertEquals("-90.0+237.6 147.6+122.4", frame(accuracy));
        assertEquals("-90.0+180.0 90.0+180.0", frame(score));
    }

    @Test
    public void resultListShowsTheChaptersAttemptsAndReopensOrRetakesThem() throws Exception {
        storeTest();
        long now = System.currentTimeMillis();
        long finished = startAttempt(2011, "Test 1", 2101, now - 65_000);
        // Arguments follow the column order: total 4, skipped 1, correct 2, wrong 1, finished now.
        // That is 65 seconds after the start.
        app.getDbHelper().finishResult(finished, 4, 1, 2, 1, now);
        // The title's trailing space is trimmed for display.
        startAttempt(2011, "Test 2 ", 2102, now);
        // This attempt belongs to chapter 2021, so it is left out of chapter 2011's list.
        startAttempt(2021, "Test 1", 2111, now);
        // The intent MCQTestListActivity's menu sends.
        ActivityController<ResultListActivity> screen = Robolectric.buildActivity(ResultListActivity.class,
                new Intent(app, ResultListActivity.class).putExtra("data", chapter(2011, 2001, "प्राचीन भारत"))).setup();
        settle();
        ResultListActivity results = screen.get();
        RecyclerView list = results.findViewById(R.id.itemsRecyclerView);
        // The unfinished Test 2 attempt, started later, comes first. The finished one is second.
        assertEquals(2, list.getChildCount());
        View open = list.getChildAt(0);
        View done = list.getChildAt(1);
        assertEquals("Test 2", ((TextView) open.findViewById(R.id.item_tv_title)).getText().toString());
        assertEquals(View.VISIBLE, open.findViewById(R.id.item_tv_not_complete).getVisibility());
        assertEquals(View.GONE, open.findViewById(R.id.ll_result_data).getVisibility());
        // Score shows correct over total. Time is finish minus start: 65 s shows as "01 min, 05
        // sec".
        assertEquals("2/4", ((TextView) done.findViewById(R.id.item_tv_score)).getText().toString());
        assertEquals("01 min, 05 sec", ((TextView) done.findViewById(R.id.item_tv_time)).getText().toString());
        // The category line begins with the chapter title and then " | ".
        assertTrue(((TextView) done.findViewById(R.id.item_tv_cat)).getText().toString().startsWith("प्राचीन भारत | "));

        open.performClick();
        // An unfinished attempt opens nothing.
        assertNull(shadowOf(results).getNextStartedActivity());
        done.performClick();
        Intent shown = shadowOf(results).getNextStartedActivity();
        String[] stored = resultRow(finished);
        ResultActivity result = start(ResultActivity.class, shown);
        assertEquals("2", text(result, R.id.tv_correct));
        assertEquals("Score : 50 %", text(result, R.id.tv_score));
        assertEquals("Time Taken : 01 min, 05 sec", text(result, R.id.item_tv_time_taken));
        // Reopening a stored result must not rewrite its row.
        assertEquals(String.join(" ", stored), String.join(" ", resultRow(finished)));

        done.findViewById(R.id.bt_retake).performClick();
        Intent retake = shadowOf(results).getNextStartedActivity();
        // Retake sends the same extras that quizIntent builds.
        assertEquals(quizIntent().getExtras().toString(), retake.getExtras().toString());
        MCQActivity quiz = start(MCQActivity.class, retake);
        assertEquals(4, ((ViewPager) quiz.findViewById(R.id.vp_detail)).getAdapter().getCount());
        // Coming back lists the retake's attempt; the list changes on the main thread.
        runInBackgroundOnly(() -> screen.pause().resume());
        assertEquals(2, list.getAdapter().getItemCount());
        settle();
        // Starting the retaken quiz stored a new attempt, so after settle the list holds three.
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
