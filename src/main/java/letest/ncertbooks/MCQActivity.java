/*
 * Runs a multiple-choice quiz: questions come from the database on a background task, appear one
 * per page in a ViewPager, and are paired with a horizontal strip of question numbers. The answers
 * map, keyed by question index with 0 for unanswered, 1 for correct and 2 for wrong, is seeded
 * when the questions arrive, replaced by whatever McqPagerAdapter reports through onAnswerChecked,
 * and read both to redraw the strip and to count the score. Prev, next, strip taps and swipes all
 * move currentIndex, then call showCurrentQuestion. Submitting from the last question's next
 * button, the menu, or an expired timer sends the counts to ResultActivity and closes this screen.
 */
package letest.ncertbooks;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ncert.books.ncertbookshindi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import letest.ncertbooks.adapters.McqCountAdapter;
import letest.ncertbooks.adapters.McqPagerAdapter;
import letest.ncertbooks.database.DatabaseHelper;
import letest.ncertbooks.model.MockQuestion;
import letest.ncertbooks.utils.ActivityUtils;

public class MCQActivity extends AdActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
        McqCountAdapter.OnCountClickListener, McqPagerAdapter.OnAnswerCheckedListener {

    private int catId;
    /**
     * Row id returned by insertResult in SaveAttemptTask; it stays 0 until that task finishes and
     * is forwarded to ResultActivity as "data".
     */
    private long attemptId = 0;
    private int currentIndex = 0;
    /**
     * Replaced by the loaded question count in setupQuestionPager; the initial 20 is only what
     * exists before loading completes.
     */
    private int totalQuestions = 20;
    private DatabaseHelper database;
    private String title;
    /**
     * Stays null unless the intent's Category extra is false, in which case it becomes a
     * random-order limit clause for getMcqQuestions.
     */
    private String limitClause = null;
    private String queryText;
    private boolean hasQuery;
    private boolean timerRunning;
    private int dataId;
    private int correctCount = 0;
    private int wrongCount = 0;
    private ViewPager viewPager;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private RecyclerView.Adapter numberAdapter;
    private McqPagerAdapter questionPagerAdapter;
    private ArrayList<MockQuestion> questions;
    private HashMap<Integer, Integer> answers;
    View explanationView;
    private TextView timeView;
    /**
     * Minutes still to run after the current 60-second round; readIntentExtras lowers it by the
     * "_Click_Article" extra.
     */
    private int remainingMinutes = 19;

    /**
     * True between onStart and onStop; the timer checks it so a stopped screen neither submits nor
     * starts another round.
     */
    boolean isActive = false;

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Type 0 asks to submit and calls submitQuiz on Proceed; any other type finishes the screen on
     * Proceed. Cancellation is turned off so only the two buttons can close the dialog.
     */
    private void showSubmitDialog(final int type) {
        android.app.AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new android.app.AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new android.app.AlertDialog.Builder(this);
        }
        builder.setMessage(type == 0 ? R.string.mcq_submission : R.string.mcq_back)
                .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (type == 0) {
                            submitQuiz();
                        } else {
                            finish();
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(false);
        builder.create().show();
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_list);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The current position is passed one-based, so index 0 is shown as number 1.
        numberAdapter = new McqCountAdapter(currentIndex + 1, totalQuestions, this, answers);
        recyclerView.setAdapter(numberAdapter);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setElevation(0.0F);
    }

    private void bindViews() {
        timeView = (TextView) findViewById(R.id.tv_time);
        explanationView = findViewById(R.id.ll_explanation);
        viewPager = (ViewPager) findViewById(R.id.vp_detail);
        viewPager.addOnPageChangeListener(this);

        findViewById(R.id.ll_prev).setOnClickListener(this);
        findViewById(R.id.ll_next).setOnClickListener(this);
        findViewById(R.id.ll_explanation).setOnClickListener(this);
    }

    /**
     * Must run after the questions load and after bindViews has set viewPager. Each index is
     * seeded with 0, e.g. five questions give keys 0 to 4 all mapped to 0, so later get calls on
     * any valid index return a value instead of null.
     */
    private void setupQuestionPager() {
        totalQuestions = questions.size();

        answers = new HashMap<>(totalQuestions);
        for (int i = 0; i < totalQuestions; i++) {
            answers.put(i, 0);
        }
        setupRecyclerView();
        questionPagerAdapter = new McqPagerAdapter(questions, this, this);
        questionPagerAdapter.setViewPager(viewPager);
        questionPagerAdapter.setAnswerStatus(answers);

        viewPager.setAdapter(questionPagerAdapter);
    }

    /**
     * Ignores indexes outside the loaded list. When setCurrentItem changes the page, the pager
     * calls onPageSelected, which stores the same index and calls back here; that second
     * setCurrentItem targets the current page, so the chain stops.
     */
    private void showCurrentQuestion() {
        if (questions.size() > currentIndex && currentIndex >= 0) {
            viewPager.setCurrentItem(currentIndex);
            refreshQuestionView();
        }
    }

    /**
     * Rebuilds the number strip on every call so it marks the new current number and answer
     * states. Past index 6 the strip scrolls to two before the current one, e.g. index 9 scrolls
     * to position 7.
     */
    private void refreshQuestionView() {
        numberAdapter = new McqCountAdapter(currentIndex + 1, totalQuestions, this, answers);
        recyclerView.setAdapter(numberAdapter);
        if (currentIndex > 6) {
            layoutManager.scrollToPosition(currentIndex - 2);
        }

        // The explanation button appears only once the current question has a non-zero answer
        // state and a non-empty description.
        if (hasQuery && answers.get(currentIndex) != 0) {
            explanationView.setVisibility(ActivityUtils.isEmpty(questions.get(currentIndex).getDescription())
                    ? View.GONE : View.VISIBLE);
        } else {
            explanationView.setVisibility(View.GONE);
        }
    }

    private void showExplanation() {
        if (questions != null && questions.get(currentIndex) != null && questions.get(currentIndex).getDescription() != null && !TextUtils.isEmpty(questions.get(currentIndex).getDescription())) {
            showExplanationDialog();
        } else {
            Toast.makeText(this, "No Explanation", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Any exception while building or showing the dialog is caught and dropped, leaving the quiz
     * screen as it was.
     */
    private void showExplanationDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_explanation);

            WebView webView = (WebView) dialog.findViewById(R.id.dlg_wv_exp);
            questionPagerAdapter.loadHtml(webView, questions.get(currentIndex).getDescription(), false);
            dialog.findViewById(R.id.dlg_tv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Counts are computed first so the extras carry them; finish removes the quiz so back from the
     * result does not return here.
     */
    private void submitQuiz() {
        countAnswers();
        Intent resultIntent = new Intent(this, ResultActivity.class);
        resultIntent.putExtra("correct_ans", correctCount);
        resultIntent.putExtra("num_que", totalQuestions);
        resultIntent.putExtra("wrong_ans", wrongCount);
        resultIntent.putExtra("title", title);
        resultIntent.putExtra("data", attemptId);
        resultIntent.putExtra("cat_id", catId);
        resultIntent.putExtra("query", true);
        startActivity(resultIntent);
        finish();

    }

    /**
     * Adds onto the existing counters rather than resetting them. Example: answers {0:1, 1:2, 2:0}
     * add 1 to correctCount and 1 to wrongCount; the unanswered question adds to neither.
     */
    private void countAnswers() {
        int answerSize = answers.size();
        // answer status: 1 = correct, 2 = wrong
        for (int i = 0; i < answerSize; i++) {
            if (answers.get(i) == 1) {
                correctCount++;
            } else if (answers.get(i) == 2) {
                wrongCount++;
            }
        }
    }

    /**
     * Sets database first because both background tasks read it. A Category extra of true, the
     * default, records an attempt row; false leaves no row and limits the question query instead.
     */
    private void readIntentExtras() {
        database = App.getInstance().getDbHelper();
        Intent myIntent = getIntent();
        if (myIntent != null) {
            catId = myIntent.getIntExtra("cat_id", 0);
            hasQuery = true;
            queryText = myIntent.getStringExtra("query");
            title = myIntent.getStringExtra("title");
            dataId = myIntent.getIntExtra("data", 0);

            boolean isDatabase = myIntent.getBooleanExtra("Category", true);
            timerRunning = false;
            if (isDatabase) {
                new SaveAttemptTask().execute();
            } else {
                limitClause = "RANDOM() LIMIT " + database.defaultLimit;
            }
            // -1 means no timer. Otherwise the minutes shrink by the extra, e.g. 4 leaves 15 and
            // the first round shows 15 in the minutes field.
            final int time = myIntent.getIntExtra("_Click_Article", -1);
            if (time != -1) {
                remainingMinutes = remainingMinutes - time;
                startTimer();
            }
        }
    }

    private void loadQuestions() {
        // An empty list is in place before the task runs; doInBackground replaces it with the
        // query result.
        questions = new ArrayList<MockQuestion>();
        new LoadQuestionsTask(this).execute();
    }

    /**
     * onPreExecute shows a blocking progress dialog on the UI thread, doInBackground fetches
     * inside a database transaction, and onPostExecute dismisses the dialog and either builds the
     * pager or, for a null or empty result, shows an error and closes the screen.
     */
    private class LoadQuestionsTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog;
        private Context context;

        public LoadQuestionsTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            database.runInTransaction(new Callable<Void>() {

                @Override
                public Void call() throws Exception {
                    questions = database.getMcqQuestions(queryText, limitClause);
                    return null;
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            if (questions != null && questions.size() > 0) {
                setupQuestionPager();
                showCurrentQuestion();
            } else {
                Toast.makeText(MCQActivity.this, "Error, Please try later", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Progressing...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Runs alongside LoadQuestionsTask; attemptId is written from its background thread and read
     * later when the quiz is submitted.
     */
    private class SaveAttemptTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            database.runInTransaction(new Callable<Void>() {

                @Override
                public Void call() throws Exception {
                    attemptId = database.insertResult(title, catId, System.currentTimeMillis(), dataId);
                    return null;
                }
            });
            return null;
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps currentIndex in step with swipes, which move the pager without going through
        // onClick.
        currentIndex = position;
        showCurrentQuestion();
    }

    @Override
    public void onAnswerChecked(View view, boolean isNew, HashMap<Integer, Integer> data) {
        // The adapter's map becomes the activity's answers, so the strip and the score read the
        // adapter's latest states.
        answers = data;
        if (isNew) {
            refreshQuestionView();
        } else {
            // isNew false means the question already held an answer, so the attempt is refused
            // with a toast.
            showToast("You cannot change your answer.");
        }
    }

    @Override
    public void onCountClicked(int position) {
        currentIndex = position;
        showCurrentQuestion();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_prev:
                // At the first question nothing moves; at the last, next opens the submit dialog
                // instead of advancing past the end.
                if (currentIndex == 0) {
                    showToast("There is no previous Questions.");
                } else {
                    currentIndex--;
                    showCurrentQuestion();
                }
                refreshQuestionView();
                break;
            case R.id.ll_next:
                if (currentIndex == totalQuestions - 1) {
                    showSubmitDialog(0);
                } else {
                    currentIndex++;
                    showCurrentQuestion();
                }
                refreshQuestionView();
                break;
            case R.id.ll_explanation:
                showExplanation();
                break;
        }
    }

    /**
     * bindViews runs before readIntentExtras because startTimer may write to timeView, and
     * readIntentExtras before loadQuestions because the query uses queryText and limitClause.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mcq);
        bindViews();
        readIntentExtras();
        setupToolbar();
        loadQuestions();
        ActivityUtils.loadBannerAd((RelativeLayout) findViewById(R.id.adViewtop), this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_mcq, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_submit:
                showSubmitDialog(0);
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each call runs one 60 s round shown as minutes:seconds, with the minutes taken from
     * remainingMinutes. A negative value shows the view but starts no round.
     */
    private void startTimer() {
        timeView.setVisibility(View.VISIBLE);
        if (remainingMinutes >= 0) {
            new CountDownTimer((60 * 1000), 1000) {
                @Override
                public void onFinish() {
                    // At 0 minutes the end of the round submits the quiz; otherwise one minute is
                    // taken off and another round starts.
                    if (isActive) {
                        if (remainingMinutes == 0) {
                            submitQuiz();
                        } else {
                            remainingMinutes--;
                            startTimer();
                        }
                    }
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    String seconds;
                    String minutes;
                    // Seconds and minutes are zero-padded to two digits, e.g. 7400 ms left with
                    // remainingMinutes 5 shows 05:07.
                    seconds = (millisUntilFinished / 1000 < 10 ? "0" + millisUntilFinished / 1000 : "" + millisUntilFinished / 1000);
                    minutes = (remainingMinutes < 10 ? "0" + remainingMinutes : "" + remainingMinutes);
                    timeView.setText("Time Remaining : " + minutes + ":" + seconds);
                }
            }.start();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActive = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActive = false;
    }
}
