/*
 * Reads and writes the app's default SharedPreferences through the application context, and builds
 * file URLs for uploaded images from the stored host.
 */
package letest.ncertbooks.result.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import letest.ncertbooks.App;

public class PrefsHelper {



    public static String getHostUrl() {

        // Falls back to a built-in host when "host_result" was never saved; paths are appended
        // directly, so the value needs a trailing slash.
        String host= getPrefs().getString("host_result","https://boardhost.example/");

        return host;
    }

    public static void savePreference(String prefKeyName, String valueToSave) {

        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(prefKeyName, valueToSave);
        // apply makes the new value visible to reads at once and writes it to disk in the
        // background.
        editor.apply();
    }


    public static boolean getBooleanPreference(String prefKeyName) {

        SharedPreferences prefs = getPrefs();
        boolean storedPrefs = prefs.getBoolean(prefKeyName, false);
        return storedPrefs;
    }


    private static SharedPreferences getPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        return prefs;
    }



    public static String getUploadUrl(String fileName)
    {
       // Plain concatenation with no encoding: host "h/" and "x.png" give
       // "h/uploads/crudfiles/x.png".
       String url= PrefsHelper.getHostUrl()+ "uploads/crudfiles/"+fileName;

        return  url;
    }



}
