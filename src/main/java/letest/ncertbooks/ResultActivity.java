/*
 * Shows the outcome of a finished test. The counts come from the intent and are shown as text and
 * as three pie charts: the split of correct, wrong and unattended answers, accuracy over attempted
 * questions, and correct answers over all questions. onCreate binds the views before readIntent,
 * because readIntent fills them in as it reads. With a non-zero "data" id and "query" true,
 * SaveResultTask records the result in the database off the main thread and then shows the time
 * string that the database returns.
 */
package letest.ncertbooks;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ncert.books.ncertbookshindi.R;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import letest.ncertbooks.database.DatabaseHelper;
import letest.ncertbooks.piechart.PieSlice;
import letest.ncertbooks.piechart.PieView;
import letest.ncertbooks.utils.ActivityUtils;

public class ResultActivity extends AdActivity {

    private int correctCount;
    private int wrongCount;
    private int totalCount;
    private int unattendedCount;
    private int categoryId;
    private long dataId;

    private String title;
    private String subtitle;
    private String timeTaken;
    private boolean showSubtitle;

    private TextView correctText;
    private TextView wrongText;
    private TextView unattendedText;
    private TextView accuracyText;
    private TextView scoreText;
    private TextView titleText;
    private TextView timeTakenText;

    private PieView briefPie;
    private PieView accuracyPie;
    private PieView scorePie;

    /**
     * Starts at -1 and is set in readIntent.
     */
    double score = -1;

    /**
     * Truncates toward zero and uses float division, so a zero totalCount does not throw: 0/0 is
     * NaN and casts to 0, and a positive count over zero casts to Integer.MAX_VALUE. Example: 7 of
     * 20 gives 35.
     */
    private int toPercent(float value) {
        return (int) (value / totalCount * 100);
    }

    private void setupToolbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);
    }

    private void bindViews() {
        briefPie = (PieView) findViewById(R.id.pie_view_brief);
        accuracyPie = (PieView) findViewById(R.id.pie_view_accuracy);
        scorePie = (PieView) findViewById(R.id.pie_view_score);
        correctText = (TextView) findViewById(R.id.tv_correct);
        wrongText = (TextView) findViewById(R.id.tv_wrong);
        titleText = (TextView) findViewById(R.id.item_tv_title);
        timeTakenText = (TextView) findViewById(R.id.item_tv_time_taken);
        unattendedText = (TextView) findViewById(R.id.tv_unattended);
        accuracyText = (TextView) findViewById(R.id.tv_accuracy);
        scoreText = (TextView) findViewById(R.id.tv_score);
    }

    private void readIntent() {

        Intent intent = getIntent();
        if (getIntent() != null) {
            correctCount = intent.getIntExtra("correct_ans", 0);
            wrongCount = intent.getIntExtra("wrong_ans", 0);
            // If the extra is missing, the test is assumed to have 20 questions.
            totalCount = intent.getIntExtra("num_que", 20);
            dataId = intent.getLongExtra("data", 0);
            boolean saveResult = intent.getBooleanExtra("query", false);
            categoryId = intent.getIntExtra("cat_id", 0);
            title = intent.getStringExtra("title");
            if(ActivityUtils.isEmpty(title)){
                title="";
            }
            // The time taken is read from the "_Click_Article" extra and shown only if it is
            // non-empty.
            timeTaken = intent.getStringExtra("_Click_Article");
            showTimeTaken();
            showSubtitle = false;
            // For example, 20 questions with 12 correct and 4 wrong leaves 4 unattended.
            unattendedCount = totalCount - correctCount - wrongCount;
            // The result is saved only when both a non-zero id and the "query" flag are present.
            if (dataId != 0) {
                if (saveResult) {
                    new SaveResultTask().execute();
                }
            }
            // Each correct answer adds 5 and each wrong answer takes off 2.5, so 12 correct and 4
            // wrong gives 60 - 10 = 50.
            score = (correctCount * 5) - ((float) wrongCount * 2.5d);

            showDetails();
        } else {
            finish();
        }
        // Replaces the toolbar title again, so the "title" extra appears only in titleText.
        getSupportActionBar().setTitle("Result");
    }

    private void showBriefChart() {

        ArrayList<PieSlice> pieSliceList = new ArrayList<>();
        // Each slice is truncated separately, so the slices can sum to less than 100: 1, 1 and 1
        // of 3 give 33 + 33 + 33 = 99.
        pieSliceList.add(new PieSlice(toPercent(correctCount)));
        pieSliceList.add(new PieSlice(toPercent(wrongCount)));
        pieSliceList.add(new PieSlice(toPercent(unattendedCount)));
        briefPie.setData(pieSliceList);
    }

    private void showAccuracyChart() {

        ArrayList<PieSlice> pieSlices = new ArrayList<>();
        int acc = computeAccuracy();
        pieSlices.add(new PieSlice(acc));
        pieSlices.add(new PieSlice(100 - acc));
        accuracyPie.setData(pieSlices);
        accuracyText.setText("Accuracy : " + acc + " %");
    }

    private void showScoreChart() {

        ArrayList<PieSlice> pieSlices = new ArrayList<>();
        // The score chart uses correct answers over all questions, not the weighted score. For
        // example, 12 of 20 gives slices of 60 and 40.
        int acc = toPercent(correctCount);
        pieSlices.add(new PieSlice(acc));
        pieSlices.add(new PieSlice(100 - toPercent(correctCount)));
        scorePie.setData(pieSlices);
        scoreText.setText("Score : " + acc + " %");
    }


    /**
     * Accuracy counts only attempted questions: 12 correct and 4 wrong gives 12 / 16 = 75. With
     * nothing attempted, 0/0 is NaN and casts to 0.
     */
    private int computeAccuracy() {
        float attempted = correctCount + wrongCount;
        float acc = (correctCount / attempted) * 100;
        return (int) acc;
    }

    private void showDetails() {

        // readIntent sets showSubtitle to false before this runs, so titleText receives title
        // alone.
        titleText.setText(showSubtitle ? title + subtitle : title);

        correctText.setText(correctCount + "");
        wrongText.setText(wrongCount + "");
        unattendedText.setText(unattendedCount + "");


        showBriefChart();

        showAccuracyChart();


        showScoreChart();

    }

    /**
     * An empty string leaves the view at its layout visibility. This runs once from readIntent and
     * again after SaveResultTask.
     */
    private void showTimeTaken() {
        if (!ActivityUtils.isEmpty(timeTaken)) {
            timeTakenText.setVisibility(View.VISIBLE);
            timeTakenText.setText("Time Taken : " + timeTaken);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        App.getSession().position = -1;
        setupToolbar("Result");
        // Must run before readIntent, which writes into these views.
        bindViews();
        readIntent();
        ActivityUtils.loadBannerAd((RelativeLayout) findViewById(R.id.adViewtop), this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Returns true for the two items handled here and lets the superclass decide for all
        // others.
        boolean back = true;
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.action_share) {
            ActivityUtils.shareApp("", this);
        } else {
            back = super.onOptionsItemSelected(item);
        }

        return back;
    }

    private class SaveResultTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... voids) {
            final DatabaseHelper database = App.getInstance().getDbHelper();
            database.runInTransaction(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // The string returned by finishResult replaces timeTaken on the background
                    // thread. AsyncTask makes that write visible to onPostExecute, which then
                    // displays it.
                    timeTaken = database.finishResult(dataId, totalCount, unattendedCount, correctCount, wrongCount, System.currentTimeMillis());
                    return null;
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            showTimeTaken();
        }
    }
}
