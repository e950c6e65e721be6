/*
 * Checks the in-app browser screen twice. Started with no extras, it loads a fixed policy page and
 * takes its title from that page. Its WebView client also handles a tapped link itself and loads
 * it in the same WebView. Started with url and name extras, it loads that url and shows the name
 * as its title.
 */
package letest.ncertbooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.ncert.books.ncertbookshindi.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The browser loads the given url, the privacy policy by default, and keeps links inside. */
public class BrowserActivityTest extends AppTest {

    @Test
    public void browserLoadsTheGivenUrlOrThePrivacyPolicyAndKeepsLinks() {
        BrowserActivity policy = Robolectric.buildActivity(BrowserActivity.class, new Intent(app, BrowserActivity.class))
                .setup().get();
        WebView web = policy.findViewById(R.id.webView);
        assertEquals("http://app-policy.example/privacy-policy/", shadowOf(web).getLastLoadedUrl());
        assertEquals("Privacy Policy", policy.getSupportActionBar().getTitle());
        // A true result from shouldOverrideUrlLoading means the client took the link itself. The
        // next assertion shows it loaded the link in this WebView instead of handing it to another
        // app.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://app-policy.example/terms/"));
        assertEquals("http://app-policy.example/terms/", shadowOf(web).getLastLoadedUrl());

        String url = "https://www.example.com/cbse/class-12-result";
        BrowserActivity link = Robolectric.buildActivity(BrowserActivity.class, new Intent(app, BrowserActivity.class)
                .putExtra("url", url).putExtra("name", "Class 12 Result")).setup().get();
        // Each screen is built separately, so this last-loaded url belongs only to the second
        // screen's WebView.
        assertEquals(url, shadowOf((WebView) link.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Class 12 Result", link.getSupportActionBar().getTitle());
    }
}
