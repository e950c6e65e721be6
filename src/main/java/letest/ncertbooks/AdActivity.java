/*
 * Base screen that turns leaving into a chance to show a full-screen ad. Each start loads a fresh
 * interstitial. Each back press bumps the app-wide counter in App and shows the ad when it is
 * loaded and the count is a multiple of five; otherwise the screen finishes at once.
 */
package letest.ncertbooks;

import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ncert.books.ncertbookshindi.R;

public class AdActivity extends AppCompatActivity {
    private InterstitialAd interstitialAd;

    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.full));
        AdRequest.Builder adRequest = new AdRequest.Builder();
        interstitialAd.loadAd(adRequest.build());
        // The screen finishes only when the user closes the ad, so a shown ad delays leaving
        // rather than replacing it.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        showAdThenFinish();
    }

    // Shows the interstitial on every fifth back press if it is ready
    private void showAdThenFinish() {
        App.getApp().incrementCounter();
        // The counter starts at -1, so the first press makes it 0 and qualifies, then the sixth,
        // the eleventh and so on. Presses on any screen extending this class share one count.
        if (interstitialAd != null && interstitialAd.isLoaded() && App.getApp().getCounter() % 5 == 0) {
            interstitialAd.show();
        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadInterstitial();
    }
}
