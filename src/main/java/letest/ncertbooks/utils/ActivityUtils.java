/*
 * Static helpers used by the screens: toasts, connectivity and blank-text checks, text sharing
 * through a chooser, and store and settings links, with the store links routed through ShareUtils.
 * It also covers clipboard copy, banner ads, and conversion between the stored time format and a
 * display format. None of them keeps state; each call works only with the Context or view it is
 * given.
 */
package letest.ncertbooks.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ncert.books.ncertbookshindi.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import letest.ncertbooks.result.util.ShareUtils;

/**
 * Small helpers the screens share: messages, sharing, store links, the banner ad and dates.
 */
public class ActivityUtils {

    private static final String STORE_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isOffline(Context context) {
        return !ConnectivityChecker.getInstance(context).isConnected();
    }

    public static boolean isEmpty(String text) {
        // Whitespace-only text counts as empty, so a string of spaces returns true, and so does
        // null.
        return text == null || text.trim().length() == 0;
    }

    public static void shareText(String text, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));
    }

    /**
     * Shares the text followed by the app's store link.
     */
    public static void shareApp(String text, Context context) {
        // The shared text is the given text, a newline, the app name, a newline, and the store web
        // page built from this app's package name.
        shareText(text + "\n" + context.getString(R.string.app_name)
                + "\nhttps://play.google.com/store/apps/details?id=" + context.getPackageName(), context);
    }

    public static void rateApp(Context context) {
        // Opens this app's own store page, falling back to the web page when no store app answers.
        ShareUtils.openApp(context, context.getPackageName());
    }

    public static void moreApps(Context context) {
        ShareUtils.openWebUrl(context, context.getString(R.string.more_apps_url));
    }

    public static void openSettings(Context context) {
        // Opens the system's app-details screen for this package.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.app_name), text));
        showToast(context, "Copied");
    }

    /**
     * Puts a banner ad into the given container.
     */
    public static void loadBannerAd(RelativeLayout container, Context context) {
        // A new AdView is added on every call, so calling this twice on one container leaves two
        // banners in it.
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(context.getString(R.string.banner));
        container.addView(adView);
        // The request is sent only after the view is in the container, using the banner unit id
        // from resources.
        adView.loadAd(new AdRequest.Builder().build());
    }

    public static void setupActionBar(Context context, ActionBar actionBar) {
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    public static String getCurrentDateTime() {
        // Formats in the default locale and time zone, in the same pattern that formatDateTime
        // parses.
        return new SimpleDateFormat(STORE_DATE_FORMAT).format(new Date());
    }

    /**
     * Turns a stored "yyyy-MM-dd HH:mm:ss" time into "dd MMM yyyy | hh:mm a"; other text is
     * returned as it is.
     */
    public static String formatDateTime(String dateTime) {
        try {
            // A new formatter is made on each call, so no SimpleDateFormat instance is shared
            // between threads.
            Date date = new SimpleDateFormat(STORE_DATE_FORMAT).parse(dateTime);
            return new SimpleDateFormat("dd MMM yyyy | hh:mm a").format(date);
        } catch (ParseException e) {
            return dateTime;
        }
    }
}
