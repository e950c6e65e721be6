/*
 * Forwards the launch to HomeDashboard and closes itself, so the splash is not left in the back
 * stack. It copies extras from the launch intent, covering both the int extras of an in-app launch
 * and the string extras of a notification tap.
 */
package letest.ncertbooks;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    private void forwardToHome() {
        Intent intent = new Intent(this, HomeDashboard.class);
        // The int block runs only when an int "id" is non-zero; a missing id reads as 0 and skips
        // it.
        if (getIntent().getIntExtra("id", 0) != 0) {
            intent.putExtra("type", getIntent().getIntExtra("type", 0));
            intent.putExtra("id", getIntent().getIntExtra("id", 0));
            intent.putExtra("cat_id", getIntent().getIntExtra("cat_id", 0));
            intent.putExtra("sub_cat_id", getIntent().getIntExtra("sub_cat_id", 0));
            intent.putExtra("title", getIntent().getStringExtra("title"));
        }
        // A notification's data arrives as strings; HomeDashboard reads "type" as an int.
        // Integer.parseInt throws NumberFormatException on a non-numeric value.
        if (getIntent().getStringExtra("type") != null) {
            // Runs after the int block, so a string "type" overrides any int copied above; for
            // example, "3" is passed on as the int 3.
            intent.putExtra("type", Integer.parseInt(getIntent().getStringExtra("type")));
        }
        if (getIntent().getStringExtra("board_category_id") != null) {
            intent.putExtra("board_category_id", getIntent().getStringExtra("board_category_id"));
        }
        if (getIntent().getStringExtra("app_id") != null) {
            intent.putExtra("app_id", getIntent().getStringExtra("app_id"));
        }
        if (getIntent().getStringExtra("web_url") != null) {
            intent.putExtra("web_url", getIntent().getStringExtra("web_url"));
        }
        startActivity(intent);
        // Finishing right after startActivity means back from the dashboard does not return here.
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        forwardToHome();

    }
}
