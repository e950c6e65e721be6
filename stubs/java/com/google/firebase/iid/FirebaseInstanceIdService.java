// Stand-in for Firebase's FirebaseInstanceIdService: the service base class notified when the
// instance id token changes (no backend here, so it is never refreshed from outside).
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
