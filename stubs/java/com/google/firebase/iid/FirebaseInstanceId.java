// Stand-in for Firebase's FirebaseInstanceId (served only as AndroidX builds this code can't link with): the token is
// whatever the push host handed over through setToken (null until then).
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private static String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public static void setToken(String newToken) {
        token = newToken;
    }

    public String getToken() {
        return token;
    }
}
