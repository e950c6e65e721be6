// Stand-in for the OneSignal push SDK's OSNotification: a received notification and its payload.
package com.onesignal;

/**
 * Only payload, of OneSignal's fields.
 */
public class OSNotification {

    public OSNotificationPayload payload;

    public OSNotification() {
    }
}
