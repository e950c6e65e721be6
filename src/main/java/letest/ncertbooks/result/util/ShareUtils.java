/*
 * Starts view intents for PDFs, store pages and web links, each with a fallback when no activity
 * accepts the intent. A PDF is retried as a plain link, a store-app link becomes the store's web
 * page, and a plain link ends in a toast. Because openWebUrl closes every chain, none of these
 * calls lets ActivityNotFoundException escape.
 */
package letest.ncertbooks.result.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import letest.ncertbooks.utils.ActivityUtils;

/**
 * Hands links on to other apps: PDF viewers, the app store and web browsers.
 */
public class ShareUtils {

    public static void openPdf(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "application/pdf");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No PDF viewer: let a browser fetch the file instead.
            openWebUrl(context, url);
        }
    }

    /**
     * Opens the store page of the app with this package name.
     */
    public static void openApp(Context context, String appId) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
        } catch (ActivityNotFoundException e) {
            openWebUrl(context, "https://play.google.com/store/apps/details?id=" + appId);
        }
    }

    public static void openWebUrl(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            ActivityUtils.showToast(context, "No application can open this link");
        }
    }

    public static void shareApp(Context context) {
        // Passes empty text, so the shared message starts with a newline, followed by the app name
        // and the store link.
        ActivityUtils.shareApp("", context);
    }
}
