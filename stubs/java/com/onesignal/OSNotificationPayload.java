// Stand-in for the OneSignal push SDK's OSNotificationPayload: holds the sender's custom data.
package com.onesignal;

import org.json.JSONObject;

/**
 * Only additionalData, of OneSignal's fields.
 */
public class OSNotificationPayload {

    public JSONObject additionalData;

    public OSNotificationPayload() {
    }
}
