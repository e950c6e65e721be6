/*
 * Shows the content of one board category, whose id comes from the board_category_id intent extra.
 * fetchContent loads a BoardResults on the IO scheduler and, on the main thread, passes it to
 * showResults. showResults puts the tab title in the action bar and loads the HTML description
 * into a WebView. It also builds a column of card buttons from the comma-separated titles and
 * links. The refresh menu item re-runs the fetch and rebuilds this screen, and the share item
 * shares the app.
 */
package letest.ncertbooks.result;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ncert.books.ncertbookshindi.R;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import scheduling.SchedulerRegistry;

import letest.ncertbooks.App;
import letest.ncertbooks.AdActivity;
import letest.ncertbooks.result.util.GeneralUtils;
import letest.ncertbooks.result.util.ShareUtils;
import letest.ncertbooks.result.model.BoardResults;
import letest.ncertbooks.utils.ActivityUtils;
import letest.ncertbooks.utils.Logger;

public class ContentActivity extends AdActivity {

    private LinearLayout parentView;
    String TAG = "ContentActivity";
    int categoryId;
    String tabTitle;
    String title;
    String mobileDescription;
    String buttonsTitles;
    String buttonsLinks;

    private WebView descriptionView;

    private void loadDescription(String html) {
        // The fragment is wrapped by GeneralUtils.wrapInHtml before it is loaded as UTF-8
        // text/html.
        descriptionView.loadData(GeneralUtils.wrapInHtml(html), "text/html", "UTF-8");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        ActivityUtils.loadBannerAd((RelativeLayout) findViewById(R.id.adViewtop), this);
        initFromIntent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.refresh_menu, menu);
        return true;
    }

    private void initFromIntent() {
        categoryId = getIntent().getIntExtra("board_category_id", 0);
        Logger.log(TAG, "categoryId " + categoryId);
        // Views are bound and content fetched only for a non-zero id. With 0, only the log message
        // and the Up arrow are set up.
        if (categoryId != 0) {
            bindViews();
            fetchContent();
        } else {
            Logger.log(TAG, "JobCategory Id in NULL or 0");
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void renderButtons() {
        // Old buttons are removed first, so a refresh replaces the buttons instead of appending
        // duplicates.
        parentView.removeAllViews();
        // Null or empty titles leave the button area empty after the clear above.
        if (buttonsTitles != null && !buttonsTitles.equalsIgnoreCase("")) {
            String[] titles = GeneralUtils.splitCsv(buttonsTitles);
            // Titles and links pair by position; a title without a link only shows a toast.
            final String[] links = GeneralUtils.splitCsv(buttonsLinks);
            for (int i = 0; i < titles.length; i++) {
                // The card is inflated without a parent, so the layout parameters below must be
                // set explicitly for it to fill the width.
                CardView jobView = (CardView) getLayoutInflater().inflate(R.layout.item_board_tab, null);
                TextView textView = (TextView) jobView.findViewById(R.id.tvBoardTab);
                textView.setText(titles[i]);
                textView.setTextColor(Color.WHITE);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(20, 20, 20, 20);
                jobView.setLayoutParams(lp);
                jobView.setContentPadding(2, 1, 2, 1);
                jobView.setMaxCardElevation(5);
                jobView.setCardElevation(9);
                jobView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                // The loop index is copied into a final local so the click listener can capture
                // the value for this button.
                final int index = i;
                jobView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A null links array, or no link at this position, shows a toast instead
                        // of opening a URL.
                        if (links != null && index < links.length) {
                            GeneralUtils.openUrl(links[index], ContentActivity.this);
                        } else {
                            GeneralUtils.showToastFor(descriptionView, "No Result Found");
                        }

                    }
                });
                parentView.addView(jobView);
            }
        }
    }

    /**
     * Runs on the main thread from onNext. The fields are stored first, because renderButtons
     * reads buttonsTitles and buttonsLinks from them.
     */
    protected void showResults(BoardResults content) {
        tabTitle = content.getTabTitle();
        title = content.getTitle();
        mobileDescription = content.getMobileDescription();
        buttonsTitles = content.getButtonsTitles();
        buttonsLinks = content.getButtonsLinks();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(tabTitle);
        }

        loadDescription(mobileDescription);
        renderButtons();
    }

    public void fetchContent() {
        // A new dialog is created on every fetch, including refreshes, and is dismissed on either
        // completion or error.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Please Wait....");
        dialog.show();
        App.getInstance().getSecondaryApi().observeBoardContent(categoryId)
                .subscribeOn(SchedulerRegistry.getIoScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BoardResults>() {
                    @Override
                    public void onCompleted() {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // The error toast is anchored to the description view, which bindViews
                        // must already have set.
                        GeneralUtils.showToastFor(descriptionView, "Error, Please try later");
                    }

                    @Override
                    public void onNext(BoardResults content) {
                        showResults(content);
                    }
                });
    }


    /**
     * Must run before fetchContent, because the result and error callbacks use parentView and
     * descriptionView.
     */
    protected void bindViews() {
        parentView = (LinearLayout) findViewById(R.id.llParentView);
        descriptionView = (WebView) findViewById(R.id.tvDesc);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rv = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_share:
                ShareUtils.shareApp(this);
                break;
            case R.id.action_refresh:
                // Refresh fetches the content again, and showResults then replaces the description
                // and rebuilds the buttons.
                fetchContent();
                break;
            default:
                rv = super.onOptionsItemSelected(item);
                break;

        }
        return rv;
    }
}
