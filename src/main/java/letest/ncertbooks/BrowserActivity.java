/*
 * Shows a web page in a WebView, taking the url and action bar title from the intent extras and
 * falling back to a fixed policy page and the title_policy string. Links open inside the same
 * WebView, JavaScript is enabled, the cache is bypassed, and the progress bar hides once a page
 * becomes visible.
 */
package letest.ncertbooks;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ncert.books.ncertbookshindi.R;

public class BrowserActivity extends AppCompatActivity {

    private ProgressBar progressBar;
    /**
     * Replaced by readIntentExtras, which runs before setupWebView, so an extra always wins over
     * this default.
     */
    private String url = "http://app-policy.example/privacy-policy/";
    private String title;

    private void setupWebView() {

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageCommitVisible(WebView webView, String s) {
                super.onPageCommitVisible(webView, s);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);
                view.loadUrl(url);
                return true;
            }

        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl(url);
    }

    public void readIntentExtras() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Each key falls back separately, so an intent carrying only a url still gets the
            // policy title.
            url = bundle.getString("url", "http://app-policy.example/privacy-policy/");
            title = bundle.getString("name", getResources().getString(R.string.title_policy));

        } else {
            url = "http://app-policy.example/privacy-policy/";
            title = getResources().getString(R.string.title_policy);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_browser);

        readIntentExtras();
        setupWebView();

        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
