/*
 * Opens HomeDashboard when a OneSignal notification is tapped, copying fields from the payload's
 * additional data into Intent extras. For type 1, it passes the class id and title plus a Chapter
 * built from the chapter fields. For other types, it passes cat_id, id, title and sub_cat_id, but
 * only when an id key is present. board_category_id, app_id and web_url are added for any type
 * whenever present.
 */
package letest.ncertbooks.notification2;

import android.content.Intent;
import android.util.Log;

import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import letest.ncertbooks.App;
import letest.ncertbooks.HomeDashboard;
import letest.ncertbooks.model.Chapter;
import letest.ncertbooks.utils.Logger;

import org.json.JSONObject;

public class NotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

    private String tag = "notificationOpened";

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {

        OSNotificationAction.ActionType actionType = result.action.type;
        JSONObject data = result.notification.payload.additionalData;

        // The last setFlags call replaces the flags set before it.
        Intent intent = new Intent(App.getAppContext(), HomeDashboard.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The final flags are NEW_TASK and CLEAR_TASK. NEW_TASK is needed to start an activity
        // from the application context, and CLEAR_TASK clears any existing task for HomeDashboard
        // before it opens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        if (data != null) {
            // optInt returns 0 when type is missing or not numeric, so such payloads take the else
            // branch.
            int type = data.optInt("type");
            if (type == 1) {

                intent.putExtra("type", type);
                intent.putExtra("cat_id", data.optInt("class_id", 0));
                intent.putExtra("title", data.optString("class_title", ""));
                intent.putExtra("from_notification", true);

                Chapter chapter = new Chapter();
                chapter.setTitle(data.optString("chapter_title", ""));
                // A missing chapter_id or subject_id becomes 0. The Chapter is sent as a
                // Serializable extra under the notification key.
                chapter.setChapterId(data.optInt("chapter_id"));
                chapter.setSubjectId(data.optInt("subject_id"));

                intent.putExtra("notification", chapter);

            } else {
                // optString returns the null fallback only when the key is absent. So an id of any
                // value enters this branch, and a non-numeric id then becomes 0 through optInt.
                if (data.optString("id", null) != null) {
                    intent.putExtra("type", type);
                    intent.putExtra("cat_id", data.optInt("cat_id", 0));
                    intent.putExtra("id", data.optInt("id", 0));
                    intent.putExtra("title", data.optString("title", ""));
                    intent.putExtra("sub_cat_id", data.optInt("sub_cat_id", 0));
                }
            }
            // Both branches above already set type, so this line only adds it for a payload whose
            // type is neither 0 nor 1 and which has no id key.
            if (type != 0) {
                intent.putExtra("type", type);
            }
            // Copied as a string whenever the key is present, whatever the type; app_id and
            // web_url below follow the same rule.
            if (data.optString("board_category_id", null) != null) {
                intent.putExtra("board_category_id", data.optString("board_category_id", null));
                Logger.log(tag, "BOARD_ID : " + data.optString("board_category_id", null));
            }

            if (data.optString("app_id", null) != null) {
                intent.putExtra("app_id", data.optString("app_id", null));
                Logger.log(tag, "APP_ID : " + data.optString("app_id", null));
            }

            if (data.optString("web_url", null) != null) {
                intent.putExtra("web_url", data.optString("web_url", null));
                Logger.log(tag, "WEB_URL : " + data.optString("web_url", null));
            }

        }
        // Also runs when data is null, so a tap always opens HomeDashboard, in that case with no
        // extras.
        App.getAppContext().startActivity(intent);


        // ActionTaken marks a press on a notification button rather than a tap on the notification
        // body; only that case is logged.
        if (actionType == OSNotificationAction.ActionType.ActionTaken)
            Log.i("OneSignalExample", "Button pressed with id: " + result.action.actionID);

    }
}
