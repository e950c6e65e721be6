// Stand-in for Firebase's FirebaseInstanceId: hands out a token made once per process (a random
// UUID) instead of one issued by the Firebase backend.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * Never null, unlike Firebase's, which is null until fetched.
     */
    public String getToken() {
        return token;
    }
}
