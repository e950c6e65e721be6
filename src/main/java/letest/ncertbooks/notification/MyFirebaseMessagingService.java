/*
 * Receives Firebase Cloud Messaging messages while this service runs. Each message's sender is
 * logged, and so is its data payload when it has one. Only messages with a notification part go on
 * to sendNotification, which builds a system notification titled with the app name, shows the
 * notification body as its text and opens HomeDashboard when tapped. A message with only a data
 * payload is logged and not shown.
 */
package letest.ncertbooks.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ncert.books.ncertbookshindi.R;

import letest.ncertbooks.HomeDashboard;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
        }
        // A notification part is the only trigger for a visible notification; the data payload
        // alone never reaches sendNotification.
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            sendNotification(remoteMessage);
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("MyFirebaseMsgService", "onCreate: ");
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     */
    private void sendNotification(RemoteMessage messageBody)
    {
        Intent intent = null;
        if (messageBody != null && messageBody.getData() != null) {
                intent = new Intent(MyFirebaseMessagingService.this, HomeDashboard.class);
        }
        // REORDER_TO_FRONT brings an existing HomeDashboard instance to the top of the task
        // instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once, so tapping the notification
        // opens the dashboard a single time.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(messageBody.getNotification().getBody())
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed ID 0 means each new message replaces the notification already shown instead of
        // adding a second one.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
