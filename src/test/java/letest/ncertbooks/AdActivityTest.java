/*
 * Checks that two AdActivity screens each show a banner ad and that their back presses share one
 * counter on the App. That counter decides when the interstitial appears. The interstitial is read
 * through reflection after each press.
 */
package letest.ncertbooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ncert.books.ncertbookshindi.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import letest.ncertbooks.result.AllBoardsActivity;
import letest.ncertbooks.result.ContentActivity;

public class AdActivityTest extends AppTest {

    @Test
    public void bannerShowsAndEveryFifthBackPressAcrossScreensGoesThroughInterstitial() throws Exception {
        // Starting at -1, the first press counts as 0 and shows the ad, presses two to five do
        // not, and the sixth, at 5, shows it again.
        app.counter = -1;
        Field ad = AdActivity.class.getDeclaredField("interstitialAd");
        ad.setAccessible(true);
        List<Boolean> shown = new ArrayList<>();
        for (int press = 0; press < 6; press++) {
            // Alternating the screen type shows that the counter lives on the App, not on each
            // screen.
            Class<? extends AdActivity> screenClass = press % 2 == 0 ? AllBoardsActivity.class : ContentActivity.class;
            AdActivity screen = Robolectric.buildActivity(screenClass).setup().get();
            RelativeLayout banner = screen.findViewById(R.id.adViewtop);
            assertTrue(banner.getChildAt(0) instanceof AdView);
            screen.onBackPressed();
            // Back always finishes the screen, whether an ad was shown or not.
            assertTrue(screen.isFinishing());
            // The stand-in interstitial is no longer loaded once it has been shown.
            shown.add(!((InterstitialAd) ad.get(screen)).isLoaded());
        }
        assertEquals(Arrays.asList(true, false, false, false, false, true), shown);
    }
}
