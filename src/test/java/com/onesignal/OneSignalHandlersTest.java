/*
 * Tests the app's push handling by building OneSignal notification objects from JSON and passing
 * them straight to the received and opened handlers stored on OneSignal.currentBuilder. Received
 * payloads are checked through the app's notification table and the sound flag. Opened payloads
 * must first start HomeDashboard; that intent is then given to a freshly built dashboard to see
 * which screen it opens next. Every handler call relies on the app having registered its handlers
 * while AppTest started it.
 */
package com.onesignal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import letest.ncertbooks.AppTest;
import letest.ncertbooks.DailyUpdateFullDesActivity;
import letest.ncertbooks.HomeDashboard;
import letest.ncertbooks.MCQSubjectActivity;
import letest.ncertbooks.model.Chapter;
import letest.ncertbooks.result.ContentActivity;

/** Delivers OneSignal notifications to the handlers the app registered, as the push SDK does. */
public class OneSignalHandlersTest extends AppTest {

    /**
     * Only additionalData is filled in; the payload's other fields keep their defaults.
     */
    private static OSNotification notification(String json) throws Exception {
        OSNotification notification = new OSNotification();
        notification.payload = new OSNotificationPayload();
        notification.payload.additionalData = new JSONObject(json);
        return notification;
    }

    /**
     * Calls the received handler as on arrival, with no user action involved.
     */
    private static void receive(String json) throws Exception {
        OneSignal.currentBuilder.notificationReceivedHandler.notificationReceived(notification(json));
    }

    /** Opens the notification and returns the intent the app starts. */
    private Intent open(String json) throws Exception {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = notification(json);
        result.action = new OSNotificationAction();
        // An Opened action, rather than a button action, is what a tap on the notification itself
        // produces.
        result.action.type = OSNotificationAction.ActionType.Opened;
        OneSignal.currentBuilder.notificationOpenedHandler.notificationOpened(result);
        // The handler starts the activity from the application context, so the app's shadow
        // records it; getNextStartedActivity also removes it from the queue.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeDashboard.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Starts the dashboard with the intent and returns what it opens on its own. */
    private static Intent dashboardOpens(Intent intent) {
        // setup runs create, start and resume, so the dashboard acts on the intent's extras before
        // the next started activity is read.
        HomeDashboard home = Robolectric.buildActivity(HomeDashboard.class, intent).setup().get();
        return shadowOf(home).getNextStartedActivity();
    }

    private int storedNotifications(int id) {
        // Counts the rows stored under the id; try-with-resources closes the cursor even when an
        // assertion fails.
        try (Cursor c = app.getDbHelper().getReadableDatabase().rawQuery(
                "SELECT title FROM notification WHERE id = ?", new String[] {String.valueOf(id)})) {
            return c.getCount();
        }
    }

    @Test
    public void receivedUpdateIsStoredOnceAndOpeningItShowsTheUpdate() throws Exception {
        String update = "{\"type\":2,\"id\":5001,\"cat_id\":999,\"title\":\"नया सत्र शुरू\",\"sound\":\"0\"}";
        receive(update);
        // Receiving the same payload twice checks that a repeated id is stored only once.
        receive(update);
        assertEquals(1, storedNotifications(5001));
        // Sound "0" turns the flag off, and a payload holding only sound "1" turns it back on
        // without any type or id.
        assertFalse(OneSignal.soundEnabled);
        receive("{\"sound\":\"1\"}");
        assertTrue(OneSignal.soundEnabled);

        Intent opened = open(update);
        // The opened intent carries the payload's id as an int extra, which the dashboard then
        // passes on to the update screen.
        assertEquals(5001, opened.getIntExtra("id", 0));
        Intent next = dashboardOpens(opened);
        assertEquals(DailyUpdateFullDesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5001, next.getIntExtra("id", 0));
    }

    @Test
    public void openedPayloadsRouteByTypeBoardAppAndWebLink() throws Exception {
        String test = "{\"type\":1,\"id\":2001,\"class_id\":1972,\"class_title\":\"इतिहास\",\"chapter_id\":2001,"
                + "\"chapter_title\":\"Test 1\",\"subject_id\":1972}";
        receive(test);
        // A type 1 payload is not stored in the notification table, unlike the type 2 update
        // above.
        assertEquals(0, storedNotifications(2001));
        Intent mcq = dashboardOpens(open(test));
        assertEquals(MCQSubjectActivity.class.getName(), mcq.getComponent().getClassName());
        // The payload's subject_id and class_id are both 1972, and the screen receives that value
        // as cat_id.
        assertEquals(1972, mcq.getIntExtra("cat_id", 0));
        assertTrue(mcq.getBooleanExtra("from_notification", false));
        Chapter chapter = (Chapter) mcq.getSerializableExtra("notification");
        assertEquals("Test 1", chapter.getTitle());
        assertEquals(2001, chapter.getChapterId());

        // This payload has both board_category_id and app_id; the board wins, and its string "11"
        // arrives as the int 11.
        Intent board = dashboardOpens(open("{\"board_category_id\":\"11\",\"app_id\":\"com.example.other\"}"));
        assertEquals(ContentActivity.class.getName(), board.getComponent().getClassName());
        assertEquals(11, board.getIntExtra("board_category_id", 0));

        Intent store = dashboardOpens(open("{\"app_id\":\"com.example.other\"}"));
        // app_id alone opens the store app's market link for that package.
        assertEquals("market://details?id=com.example.other", store.getDataString());

        Intent web = dashboardOpens(open("{\"web_url\":\"https://www.example.com/news\"}"));
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.example.com/news", web.getDataString());
        // A null component means an implicit view intent, left to whichever app handles the link.
        assertNull(web.getComponent());
    }
}
