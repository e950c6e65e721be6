/*
 * Static helpers for the result screens that keep no state between calls. They show toasts
 * centered on screen through the application context, open a link either as a PDF through
 * ShareUtils or in BrowserActivity, split comma-separated text, and wrap an HTML fragment in a
 * full page. That page's colors follow the night-mode preference read through PrefsHelper.
 */
package letest.ncertbooks.result.util;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import letest.ncertbooks.App;
import letest.ncertbooks.BrowserActivity;
import letest.ncertbooks.utils.Logger;

public class GeneralUtils {


    public static void showToastFor(View v, String msg) {

        showToast( msg);
    }


    public static void openUrl(String url, Context context) {

        Logger.log("GeneralUtils", "url : "+ url);

        try {
            // Decoding turns escapes back into characters, e.g. "a%20b.pdf" becomes "a b.pdf", and
            // a "+" also becomes a space.
            String decodedUrl= URLDecoder.decode(url, "UTF-8");
            // These two patterns strip leading and then trailing control characters, spaces and
            // non-breaking spaces (U+00A0); trim alone would keep the non-breaking ones.
            decodedUrl=decodedUrl.replaceFirst("^[\\x00-\\x20\\xA0]+", "");
            decodedUrl=decodedUrl.replaceFirst("[\\x00-\\x20\\xA0]+$", "");
            decodedUrl=decodedUrl.trim();
            Logger.log("GeneralUtils", "decodedUrl : "+ decodedUrl);

            // The check ignores case, so "FILE.PDF" also opens as a PDF, while a URL with a query
            // after ".pdf" goes to the browser.
            if (decodedUrl.toLowerCase().endsWith(".pdf")) {
                ShareUtils.openPdf(context, decodedUrl);

            } else {
                Intent i = new Intent(context, BrowserActivity.class);
                i.putExtra("url", decodedUrl);
                context.startActivity(i);
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns null for a null or empty string; otherwise the parts are split on commas without
     * trimming, e.g. "a, b" gives "a" and " b", and String.split drops trailing empty parts.
     */
    public static String[] splitCsv(String item) {

        String[] strings = null;
        if (item != null && !item.equalsIgnoreCase("")) {
            strings = item.split(",");
            return strings;
        }
        return strings;
    }


    public static void showToast(String msg) {


        Toast toast= Toast.makeText(App.getAppContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    public static String wrapInHtml(String myHtmlContent) {

        String fontSize="medium";

        String bgColor = "#FFFFFF";
        String textColor =   "#000000";

        // A preference that was never saved reads as false, so the page is black text on white by
        // default.
        boolean isNightModeEnable=PrefsHelper.getBooleanPreference("isNightModeEnable");
        if(isNightModeEnable){
            bgColor =   "#000000";
            textColor =  "#FFFFFF";
        }

        Logger.log("GeneralUtils", "IS_NIGHT_MODE_ENABLE: " + PrefsHelper.getBooleanPreference("isNightModeEnable")+", ==>bgColor : "+ bgColor);

        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        sb.append("<html><head>");
        sb.append("<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />");
        sb.append("<style type=\"text/css\">");

        sb.append("@font-face {\n" +
                "    font-family: MyFont;\n" +
                "    src: url(\"file:///android_asset/fonts/desc.TTF\")}");

        sb.append("body{color:" + textColor + "; background-color:" + bgColor + " ;font-family: MyFont;\n" +
                "    font-size: "+fontSize+";\n" +
                "    text-align: justify;}");

        // Images scale down to the page width while keeping their aspect ratio.
        sb.append("img{display: inline;height: auto;max-width: 100%;} td {padding: 6px 12px;}</style>");
        sb.append("<head><body>").append(myHtmlContent).append("</body></html>");


        return sb.toString();

    }


}
