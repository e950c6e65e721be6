// Stand-in for the OneSignal push SDK's OSNotificationAction: how a notification was opened
// (body tap or action button, with the button's id).
package com.onesignal;

public class OSNotificationAction {

    public ActionType type;
    public String actionID;

    public OSNotificationAction() {
    }

    public enum ActionType {
        Opened, ActionTaken
    }
}
