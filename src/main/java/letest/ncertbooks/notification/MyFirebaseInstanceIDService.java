/*
 * Listens for Firebase instance-ID token refreshes, reads the new token from FirebaseInstanceId,
 * logs it under the MyFirebaseIIDService tag and hands it to sendRegistrationToServer.
 */
package letest.ncertbooks.notification;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh()
    {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
         Log.d("MyFirebaseIIDService", "Refreshed token: " + refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }
    private void sendRegistrationToServer(String refreshedToken)
    {

    }
}
