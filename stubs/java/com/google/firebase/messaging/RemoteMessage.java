// Stand-in for Firebase Messaging's RemoteMessage (served only as AndroidX builds this code can't link with): a push
// message carrying its data map; a run builds one from a Map.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }

    // Data messages only: there is never a notification part.
    public Notification getNotification() {
        return null;
    }

    public static class Notification {
    }
}
