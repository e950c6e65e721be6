/*
 * Handles an incoming OneSignal notification. A sound key of "1" turns OneSignal sound on, and any
 * other sound value turns it off. A payload whose type is not 1 and whose id is non-zero is saved
 * through DatabaseHelper inside a transaction.
 */
package letest.ncertbooks.notification2;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import java.util.concurrent.Callable;

import letest.ncertbooks.App;
import letest.ncertbooks.database.DatabaseHelper;
import letest.ncertbooks.utils.Logger;

import org.json.JSONObject;

public class NotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {

    @Override
    public void notificationReceived(OSNotification notification) {

        JSONObject data = notification.payload.additionalData;

        Logger.log("OneSignalExample", "data: " + data);
        if (data != null) {
            String sound = data.optString("sound", null);

            if (sound != null) {
                // The comparison ignores case. When the sound key is absent, the sound setting is
                // left as it was.
                if(sound.equalsIgnoreCase("1")){
                    OneSignal.enableSound(true);
                }
                else {
                    OneSignal.enableSound(false);
                }

                Logger.log("OneSignalExample", "customkey set with value: " + sound);
            }
            // A missing type reads as 0 and passes the first test. A missing or non-numeric id
            // reads as 0 and skips the insert.
            if(data.optInt("type") != 1 && data.optInt("id", 0) != 0) {


                final DatabaseHelper db = App.getInstance().getDbHelper();
                db.runInTransaction(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {

                        // A missing cat_id or sub_cat_id is stored as 0, and a missing title is
                        // stored as an empty string.
                        db.insertNotification(data.optInt("cat_id", 0), data.optInt("id", 0)
                                , data.optString("title", ""), data.optInt("sub_cat_id", 0));

                        return null;
                    }
                });

            }

        }

    }
}
