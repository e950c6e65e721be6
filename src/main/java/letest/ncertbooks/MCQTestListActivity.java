/*
 * Shows the tests of one chapter by hosting a single ChapterListFragment for the Chapter passed
 * under "title", using its title in the toolbar. The result menu item opens ResultListActivity for
 * the same chapter, passed under "data".
 */
package letest.ncertbooks;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.ncert.books.ncertbookshindi.R;

import letest.ncertbooks.fragments.ChapterListFragment;
import letest.ncertbooks.model.Chapter;
import letest.ncertbooks.utils.ActivityUtils;
import letest.ncertbooks.utils.ConnectivityChecker;

public class MCQTestListActivity extends AdActivity {

    private Chapter subject;
    private String title;

    private void initContent() {
        // The caller must supply a Chapter under "title", because getTitle is called on it
        // directly.
        subject = (Chapter) getIntent().getSerializableExtra("title");
        title = subject.getTitle();
        // Runs after title is assigned, because setupToolbar reads that field.
        setupToolbar();
        ChapterListFragment tabFragment = new ChapterListFragment();
        Bundle args = new Bundle();
        args.putSerializable("title", subject);
        // Unlike the tabs in MCQSubjectActivity, this passes a boolean under "cat_id" and no
        // "from_notification" flag.
        args.putBoolean("cat_id", true);
        tabFragment.setArguments(args);

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.frameLayout, tabFragment)
                .commit();
    }


    private void setupToolbar() {

        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void openResults() {
        Intent intent = new Intent(this, ResultListActivity.class);
        intent.putExtra("data", subject);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mcq_frame);
        initContent();
        if (!ConnectivityChecker.getInstance(this).isConnected()) {
            ActivityUtils.showToast(this, "Check Internet connection to Download Files");
        }
        ActivityUtils.loadBannerAd((RelativeLayout) findViewById(R.id.adViewtop), this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_result, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            onBackPressed();

        } else if (itemId == R.id.action_result) {
            // Opens the result list and then, like every item, still falls through to the
            // superclass call below.
            openResults();
        }


        return super.onOptionsItemSelected(item);
    }
}
