// Stand-in for the OneSignal push SDK's OneSignal entry point: init() only registers the app's
// handlers and settings; there is no push service here. Delivering a notification is the host's
// part and is done from package code through the registered builder's handlers.
package com.onesignal;

import android.content.Context;

public class OneSignal {

    /** The builder registered by the last init() call, or null before any. */
    static volatile Builder currentBuilder;

    static volatile boolean soundEnabled = true;

    private OneSignal() {
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static void enableSound(boolean enable) {
        soundEnabled = enable;
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    public static class Builder {

        final Context context;
        NotificationReceivedHandler notificationReceivedHandler;
        NotificationOpenedHandler notificationOpenedHandler;
        OSInFocusDisplayOption displayOption = OSInFocusDisplayOption.InAppAlert;
        boolean promptLocation;
        boolean unsubscribeWhenNotificationsAreDisabled;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            notificationReceivedHandler = handler;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            notificationOpenedHandler = handler;
            return this;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            this.displayOption = displayOption;
            return this;
        }

        public Builder autoPromptLocation(boolean enable) {
            // Stored only. In OneSignal, true makes init ask for location permission, and the
            // unsubscribe flag below changes the push subscription; neither has any effect here.
            promptLocation = enable;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            unsubscribeWhenNotificationsAreDisabled = set;
            return this;
        }

        public void init() {
            currentBuilder = this;
        }
    }
}
