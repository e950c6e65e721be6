/*
 * Shows one daily update, chosen by the "id" extra, as a page with a collapsing toolbar title, a
 * header image and an HTML body in a WebView. loadContent first reads the record from the local
 * database inside a transaction. If it is absent and the device is online, it asks NetworkUtil to
 * fetch it, and onResult calls loadContent again once with downloadStarted set; otherwise a toast
 * is shown and the activity finishes. A main floating button shows or hides share, font and mode
 * buttons. Font size and day/night mode are stored through PrefsHelper and applied to the WebView,
 * and a mode change reloads the HTML.
 */
package letest.ncertbooks;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.ncert.books.ncertbookshindi.R;

import java.util.concurrent.Callable;

import letest.ncertbooks.database.DatabaseHelper;
import letest.ncertbooks.model.Content;
import letest.ncertbooks.utils.ActivityUtils;
import letest.ncertbooks.utils.ConnectivityChecker;
import letest.ncertbooks.utils.NetworkUtil;
import letest.ncertbooks.utils.settings.PrefsHelper;

public class DailyUpdateFullDesActivity extends AdActivity implements View.OnClickListener, NetworkUtil.ResultCallback {
    private WebView webView;
    private ImageView expandedImage;
    private boolean isLoaded = true;
    private CollapsingToolbarLayout collapsingToolbar = null;
    private int contentId = 0;
    /**
     * Filled in place by loadDailyUpdate; a null id after loading means the record is not in the
     * database.
     */
    private Content dailyUpdate = new Content();
    /**
     * Set by onResult, so a second loadContent after a fetch never fetches again.
     */
    private Boolean downloadStarted = false;
    /**
     * Raw HTML body kept so setDayMode can rewrap it with new colors and shareContent can strip
     * its tags.
     */
    private String description = "";
    private FloatingActionButton mainFab;
    private FloatingActionButton shareFab;
    private FloatingActionButton fontFab;
    private FloatingActionButton modeFab;
    private boolean dayMode;
    private View contentView;

    /**
     * mainFab is not included, so it stays visible to toggle the others.
     */
    private void setFabsVisibility(int vis) {
        shareFab.setVisibility(vis);
        fontFab.setVisibility(vis);
        modeFab.setVisibility(vis);
    }

    private void setupCollapsingToolbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(title);
        // A transparent expanded title means the title only shows once the toolbar collapses.
        collapsingToolbar.setExpandedTitleColor(Color.TRANSPARENT);
    }

    /**
     * The zoom is a percent of normal text size, stored first so loadHtml and the font buttons
     * read the new value. For example, 100 becomes 90 after one minus tap.
     */
    private void setTextZoom(int zoom) {
        PrefsHelper.setWebFontSize(this, zoom);
        webView.getSettings().setTextZoom(zoom);
    }

    /**
     * The body colors are set by inline CSS in a wrapping HTML page, and the surrounding view gets
     * the same color so no other color shows around the WebView.
     */
    private void loadHtml(String raw) {
        contentView.setBackgroundColor(dayMode ? Color.WHITE : Color.BLACK);

        webView.getSettings().setTextZoom(PrefsHelper.getWebFontSize(this));

        String bg;
        String fg;
        if (dayMode) {
            bg = "#FFF";
            fg = "#000";
        } else {
            bg = "#000";
            fg = "#FFF";
        }
        raw = "<html><head><style type=\"text/css\">body{color: " + fg + "; background-color: " + bg + "}</style></head>" +
                "<body>" + raw + "</body></html>";
        // A null base URL with "text/html" and utf-8 loads the string as a page.
        webView.loadDataWithBaseURL(null, raw, "text/html", "utf-8", null);
    }

    /**
     * The colors are part of the loaded HTML, so a mode change must reload it.
     */
    private void setDayMode(boolean day) {
        PrefsHelper.setDayMode(this, day);
        dayMode = day;
        loadHtml(description);
    }


    private void findViews() {
        webView = (WebView) findViewById(R.id.tv_full_des);
        expandedImage = (ImageView) findViewById(R.id.expandedImage);

        mainFab = (FloatingActionButton) findViewById(R.id.fb_main);
        shareFab = (FloatingActionButton) findViewById(R.id.fb_share);
        fontFab = (FloatingActionButton) findViewById(R.id.fb_font);
        modeFab = (FloatingActionButton) findViewById(R.id.fb_mode);

        mainFab.setOnClickListener(this);
        shareFab.setOnClickListener(this);
        fontFab.setOnClickListener(this);
        modeFab.setOnClickListener(this);

        contentView = findViewById(R.id.content_main);
        // dayMode must be read here before loadContent calls loadHtml.
        dayMode = PrefsHelper.getDayMode(this);
    }

    private void loadContent() {

        final DatabaseHelper dbHelper = App.getInstance().getDbHelper();
        // loadDailyUpdate runs inside the helper's transaction and fills dailyUpdate.
        dbHelper.runInTransaction(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                dbHelper.loadDailyUpdate(dailyUpdate, contentId);
                return null;
            }
        });


        if (dailyUpdate != null && dailyUpdate.getId() != null) {
            setupCollapsingToolbar(dailyUpdate.getTitle());
            description = dailyUpdate.getDescription().toString();
            loadHtml(description);

            // The image base is the API URL with "api/v7/" removed plus "uploads/images/", so
            // "X/api/v7/" becomes "X/uploads/images/".
            String imagePath = PrefsHelper.getApiUrl(App.getAppContext()).replace("api/v7/", "") + "uploads/images/";

            String imageUrl = imagePath + dailyUpdate.getImage();
            Picasso.with(this)
                    .load(imageUrl)
                    .placeholder(R.drawable.test_img)
                    .error(R.drawable.test_img)
                    .into(expandedImage);
        } else {
            if (ConnectivityChecker.getInstance(this).isConnected()) {
                // After a fetch has already returned, a still missing record ends in a toast and
                // finish instead of another fetch.
                if (!downloadStarted) {
                    NetworkUtil.fetchDailyUpdate(contentId, DailyUpdateFullDesActivity.this, this);
                } else {
                    ActivityUtils.showToast(DailyUpdateFullDesActivity.this, "Check Internet connection to Download Files");
                    finish();
                }

            } else {
                ActivityUtils.showToast(DailyUpdateFullDesActivity.this, "Check Internet connection to Download Files");

                finish();
            }
        }

    }

    /**
     * shareFab's visibility serves as the open/closed state: a plus icon when closed, a cross when
     * open.
     */
    private void toggleFabs() {
        if (shareFab.getVisibility() == View.VISIBLE) {
            mainFab.setImageResource(R.drawable.plus_white);
            setFabsVisibility(View.GONE);
        } else {
            mainFab.setImageResource(R.drawable.cross);
            setFabsVisibility(View.VISIBLE);
        }
    }

    private void shareContent() {
        // Html.fromHtml drops the tags, so plain text is shared.
        ActivityUtils.shareText(Html.fromHtml(description).toString(), this);
    }

    private void showFontDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View root = getLayoutInflater().inflate(R.layout.dialog_font, null);

        // Both buttons call this activity's onClick, which changes the zoom by 10 per tap.
        root.findViewById(R.id.dlg_minus_font).setOnClickListener(this);
        root.findViewById(R.id.dlg_plus_font).setOnClickListener(this);

        builder.setView(root);

        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    private void showModeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View root = getLayoutInflater().inflate(R.layout.dlg_select_mode, null);

        final CheckBox dayBox = (CheckBox) root.findViewById(R.id.dlg_cb_day);
        final CheckBox nightBox = (CheckBox) root.findViewById(R.id.dlg_cb_night);

        // This local shadows the field and is read fresh from preferences to check the right box.
        boolean dayMode = PrefsHelper.getDayMode(this);
        if (dayMode) {
            dayBox.setChecked(true);
        } else {
            nightBox.setChecked(true);
        }

        root.findViewById(R.id.dlg_rl_day).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row acts only when the stored mode differs, then checks its own box and
                // unchecks the other by hand.
                if (!PrefsHelper.getDayMode(DailyUpdateFullDesActivity.this)) {
                    setDayMode(true);
                    dayBox.setChecked(true);
                    nightBox.setChecked(false);
                }

            }
        });

        root.findViewById(R.id.dlg_rl_night).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PrefsHelper.getDayMode(DailyUpdateFullDesActivity.this)) {
                    setDayMode(false);
                    dayBox.setChecked(false);
                    nightBox.setChecked(true);
                }
            }
        });

        builder.setView(root);

        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    @Override
    public void onResult(boolean success, String message) {
        downloadStarted = true;
        loadContent();
    }

    public void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt gives 0 when "id" is absent.
            contentId = extras.getInt("id");
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fb_main:
                toggleFabs();
                break;
            case R.id.fb_share:
                shareContent();
                break;
            case R.id.fb_font:
                showFontDialog();
                break;

            case R.id.fb_mode:
                showModeDialog();
                break;

            case R.id.dlg_minus_font:
                setTextZoom(PrefsHelper.getWebFontSize(this) - 10);
                break;

            case R.id.dlg_plus_font:
                setTextZoom(PrefsHelper.getWebFontSize(this) + 10);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_update_full_des);
        ActivityUtils.loadBannerAd((RelativeLayout) findViewById(R.id.adViewtop), this);
        readIntentExtras();
        findViews();
        loadContent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // The toolbar's up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
