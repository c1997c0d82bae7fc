// Stand-in for actioncable-client-java's Subscription (com.hosopy.actioncable, not served): the app implements it
// itself (TypingSubscription); a Consumer's subscriptions implement it too.
package com.hosopy.actioncable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public interface Subscription {

    String getIdentifier();

    Subscription onConnected(ConnectedCallback callback);

    Subscription onDisconnected(DisconnectedCallback callback);

    Subscription onRejected(RejectedCallback callback);

    Subscription onReceived(ReceivedCallback callback);

    Subscription onFailed(FailedCallback callback);

    void perform(String action);

    void perform(String action, JsonObject data);

    interface ConnectedCallback {
    }

    interface DisconnectedCallback {
    }

    interface RejectedCallback {
    }

    interface ReceivedCallback {
        void call(JsonElement data);
    }

    interface FailedCallback {
    }
}
