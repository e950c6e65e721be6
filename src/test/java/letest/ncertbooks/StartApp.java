/*
 * Builds an intent from the activity and extras system properties and opens that screen. It then
 * follows each screen that finishes after starting another, and renders the last one's decor view
 * to target/screen.png. Finally it prints every visible non-empty text, depth first, in view
 * order.
 */
package letest.ncertbooks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command, not a test: starts the app as Android does (the manifest's
 * Application, then the launcher activity, or the activity and extras given with -Dactivity and
 * -Dextras), follows the screens it opens, saves target/screen.png and prints the texts on screen.
 * Extras are "name:type=value" pairs separated by ";", type one of string, int, long, boolean.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        String activity = System.getProperty("activity", "");
        // An empty activity property selects the package's launcher intent.
        Intent intent = activity.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(PACKAGE)
                : new Intent().setClassName(app, activity);
        // Splitting an empty property yields one empty string, which the check below skips.
        for (String extra : System.getProperty("extras", "").split(";")) {
            if (!extra.isEmpty()) {
                putExtra(intent, extra);
            }
        }
        Activity screen = open(intent);
        Intent next;
        // Only a screen that is finishing and has started another is followed, for example a
        // splash screen that finishes after starting the home screen.
        while (screen.isFinishing() && (next = shadowOf(screen).getNextStartedActivity()) != null) {
            screen = open(next);
        }
        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + screen.getClass().getName() + " (target/screen.png)");
        printTexts(root);
    }

    private Activity open(Intent intent) throws Exception {
        // The component's class is loaded by name. asSubclass throws if that class is not an
        // Activity.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        settleImages();
        return activity;
    }

    private static void putExtra(Intent intent, String extra) {
        // "count:int=3" splits into name "count", type "int" and value "3". A missing ':' or '='
        // makes substring throw.
        String name = extra.substring(0, extra.indexOf(':'));
        String type = extra.substring(extra.indexOf(':') + 1, extra.indexOf('='));
        String value = extra.substring(extra.indexOf('=') + 1);
        switch (type) {
            case "int": intent.putExtra(name, Integer.parseInt(value)); break;
            case "long": intent.putExtra(name, Long.parseLong(value)); break;
            case "boolean": intent.putExtra(name, Boolean.parseBoolean(value)); break;
            // Any type other than int, long or boolean, including "string", is stored as a String.
            default: intent.putExtra(name, value);
        }
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE ends the walk for its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
