package letest.ncertbooks;

import android.support.v7.app.e;

import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.h;
import com.ncert.books.ncertbookshindi.R;

/**
 * Base for screens where a back press may show an interstitial before closing.
 */
public class AdActivity extends e {
    private h interstitialAd;

    private void loadInterstitial() {
        // A new ad is created and requested every time the screen starts.
        interstitialAd = new h(this);
        interstitialAd.a(getString(R.string.full));
        c_2.a_2 adRequest = new c_2.a_2();
        interstitialAd.a(adRequest.a());
        interstitialAd.a(new a_2() {
            @Override
            public void c() {
                // When the ad is shown, the screen is closed by this listener, not by
                // showAdThenFinish.
                super.c();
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
        // The counter starts at -1, so back presses 1, 6, 11 and so on qualify. The counter is
        // shared by all screens.
        if (interstitialAd != null && interstitialAd.a() && App.getApp().getCounter() % 5 == 0) {
            interstitialAd.b();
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
