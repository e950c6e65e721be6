/*
 * Stores and reads the app's display, theme and server settings in one SharedPreferences file
 * named after the package, and derives a request token from the signing certificate. Every
 * accessor goes through getPreferences, which opens the file on first use and caches it in a
 * static field, so later calls reuse that instance whatever Context they pass. Setters write with
 * apply(), so readers see the change at once while the disk write finishes in the background. The
 * base-url accessors are aliases over the two stored url keys.
 */
package letest.ncertbooks.utils.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import letest.ncertbooks.utils.Logger;

public class PrefsHelper {

    /**
     * Set lazily by getPreferences and shared by every caller for the life of the process.
     */
    private static SharedPreferences prefs;

    public static int getWebFontSize(Context context) {
        // Falls back to 110 when no size has been saved; the value is stored and returned as
        // given, with no range check.
        return getPreferences(context).getInt("web_font_size", 110);
    }

    public static void setWebFontSize(Context context, int size_font) {
        getPreferences(context).edit().putInt("web_font_size", size_font).apply();
    }

    public static void setApiHomeUrl(Context context, String api_url) {
        getPreferences(context).edit().putString("api_Home_url", api_url).apply();
    }

    public static void setDayMode(Context context, boolean set) {
        getPreferences(context).edit().putBoolean("dayMode", set).apply();
    }

    public static String getApiHomeUrl(Context context) {
        return getPreferences(context).getString("api_Home_url", "http://203.0.113.10/api/v7/");
    }


    public static void setApiUrl(Context context, String api_url) {
        getPreferences(context).edit().putString("api_url", api_url).apply();
    }

    public static void setAlcatelTabletShow(Context context, boolean set) {
        getPreferences(context).edit().putBoolean("AlcatelTabletShow", set).apply();
    }


    public static void setAlcatelTabletUrl(Context context, String api_url) {
        getPreferences(context).edit().putString("AlcatelTablet_url", api_url).apply();
    }

    public static boolean getDayMode(Context context) {
        // Day mode counts as on until setDayMode(false) has been stored.
        return getPreferences(context).getBoolean("dayMode", true);
    }

    public static String getApiUrl(Context context) {
        // api_url and api_Home_url are separate keys with the same default, so the two base-url
        // lookups agree until either key is set.
        return getPreferences(context).getString("api_url", "http://203.0.113.10/api/v7/");
    }

    public static void setAlcatelTabletName(Context context, String api_url) {
        getPreferences(context).edit().putString("AlcatelTablet_name", api_url).apply();
    }

    /**
     * The get-ncert-* endpoints live on the stored api_url.
     */
    public static String getPrimaryBaseUrl(Context context) {
        return getApiUrl(context);
    }

    /**
     * The v1/android/translator/* endpoints live on the stored "translator" url.
     */
    public static String getSecondaryBaseUrl(Context context) {
        // Reads api_Home_url, the key written by setApiHomeUrl.
        return getApiHomeUrl(context);
    }

    /**
     * Book downloads are served from the stored api_url.
     */
    public static String getBaseUrl(Context context) {
        return getApiUrl(context);
    }

    /**
     * Requests are authorized with the app's signing-certificate hash.
     */
    public static String getAuthToken(Context context) {
        // Passes through the null from getSignatureHash when hashing fails, so callers get no
        // token in that case.
        return getSignatureHash(context);
    }

    // Base64 of the SHA-1 digest of the app's signing certificate (last one wins), or null on failure.
    public static String getSignatureHash(Context context) {
        String data = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A fresh digest per signature keeps each certificate's hash independent of the
                // ones before it.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // SHA-1 gives 20 bytes, which NO_WRAP encodes as one 28-character line with no
                // trailing newline.
                data = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log("printHashKey", "SHA-1 generation: the key count not be generated: NameNotFoundException thrown");
        } catch (NoSuchAlgorithmException e) {
            Logger.log("printHashKey", "SHA-1 generation: the key count not be generated: NoSuchAlgorithmException thrown");
        }
        return data;
    }

    private static SharedPreferences getPreferences(Context context) {
        if (prefs == null) {
            // Mode 0 is private to the app; the Context is only used on this first call.
            prefs = context.getSharedPreferences(context.getPackageName(), 0);
        }
        return prefs;
    }
}
