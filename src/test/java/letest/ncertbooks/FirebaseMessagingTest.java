/*
 * Feeds the messaging service a data-only message, then the same data with a notification body.
 * Only the second posts a notification, titled with the app name and carrying the body as text.
 * Its one-shot pending intent opens the dashboard. The instance-ID service's refresh is then run
 * and expected to log the current token under its tag.
 */
package letest.ncertbooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import letest.ncertbooks.notification.MyFirebaseInstanceIDService;
import letest.ncertbooks.notification.MyFirebaseMessagingService;

public class FirebaseMessagingTest extends AppTest {

    @Test
    public void notificationMessagePostsOneThatOpensDashboardAndTokenRefreshReadsToken() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Bundle dataOnly = new Bundle();
        dataOnly.putString("from", "/topics/1.2");
        dataOnly.putString("type", "2");
        // Without gcm.notification.body the message has no notification part, so nothing is posted
        // even though from and type are set.
        service.onMessageReceived(new RemoteMessage(dataOnly));
        assertEquals(0, shadowOf(manager).size());

        // A copy of the data bundle, so the second message differs from the first only by its
        // body.
        Bundle message = new Bundle(dataOnly);
        message.putString("gcm.notification.body", "नई पुस्तकें उपलब्ध हैं");
        service.onMessageReceived(new RemoteMessage(message));
        assertEquals(1, shadowOf(manager).size());
        Notification posted = shadowOf(manager).getNotification(0);
        assertEquals(app.getString(com.ncert.books.ncertbookshindi.R.string.app_name),
                posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("नई पुस्तकें उपलब्ध हैं", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(HomeDashboard.class.getName(), opens.getComponent().getClassName());
        assertTrue(shadowOf(posted.contentIntent).isActivity());
        // FLAG_ONE_SHOT lets the pending intent be used once; its saved intent above targets the
        // dashboard as an activity.
        assertEquals(PendingIntent.FLAG_ONE_SHOT, shadowOf(posted.contentIntent).getFlags());

        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        // The first entry under the tag holds the token read at refresh time, compared with the
        // token the library returns now.
        assertEquals("Refreshed token: " + FirebaseInstanceId.getInstance().getToken(),
                ShadowLog.getLogsForTag("MyFirebaseIIDService").get(0).msg);
    }
}
