// Stand-in for the OneSignal push SDK's OSNotificationOpenResult: the opened notification and the
// user's action on it.
package com.onesignal;

public class OSNotificationOpenResult {

    public OSNotification notification;
    public OSNotificationAction action;

    public OSNotificationOpenResult() {
    }
}
