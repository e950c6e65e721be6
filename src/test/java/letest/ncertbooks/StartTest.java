/*
 * Drives the launch path end to end. The launcher intent starts SplashActivity, which must hand
 * off to HomeDashboard and finish itself. The dashboard is then built from that same hand-off
 * intent, and its tabs and class grid are checked.
 */
package letest.ncertbooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ncert.books.ncertbookshindi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppTest {

    @Test
    public void launcherOpensDashboardWithTabsAndClassGrid() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(PACKAGE)).setup();
        // getNextStartedActivity pops the intent the splash asked to start; if it started nothing,
        // the next line fails with a NullPointerException rather than an assertion.
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(HomeDashboard.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // The dashboard is built from the intent the splash actually fired, so whatever that
        // intent carries reaches the dashboard as in a real launch.
        HomeDashboard home = Robolectric.buildActivity(HomeDashboard.class, next).setup().get();
        settle();
        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("HINDI", tabs.getTabAt(0).getText());
        RecyclerView grid = home.findViewById(R.id.container).findViewById(R.id.card_recycler_view);
        assertEquals(12, grid.getAdapter().getItemCount());
        // getChildAt returns a laid-out child view, so this checks the first visible card's label
        // on screen, not only the adapter's data.
        TextView first = grid.getChildAt(0).findViewById(R.id.tv_class_text);
        assertEquals("कक्षा XII", first.getText().toString());
    }
}
