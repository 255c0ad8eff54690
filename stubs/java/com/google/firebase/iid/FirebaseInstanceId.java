/*
 * Stand-in for Firebase's instance id (no served version still has FirebaseInstanceIdService,
 * and push registration is a cloud service). It hands out one token per install, made on this
 * device; the host's part may replace it, as a refresh from the cloud would.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }

    /** What the cloud does when it rotates the token; then onTokenRefresh runs. */
    public synchronized void setToken(String token) {
        this.token = token;
    }
}
