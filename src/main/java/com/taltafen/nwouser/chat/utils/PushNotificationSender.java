package com.taltafen.nwouser.chat.utils;

import android.os.Bundle;
import android.util.Log;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.messages.QBPushNotifications;
import com.quickblox.messages.model.QBEvent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Sends the call push to the called users. Its "number" (the caller's phone number) and
 * "thread_id" keys make FCMMessageHandler store the number and start CallService; it has no
 * "body", so it is not taken for a chat message.
 */
public class PushNotificationSender {

    public static void sendPushMessage(ArrayList<Integer> recipients, String senderName) {
        JSONObject data = new JSONObject();
        try {
            data.put("message", senderName + " is calling you");
            data.put("number", senderName);
            data.put("thread_id", "call");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringifyArrayList<Integer> userIds = new StringifyArrayList<>();
        userIds.addAll(recipients);
        QBEvent qbEvent = new QBEvent();
        qbEvent.setUserIds(userIds);
        qbEvent.setMessage(data.toString());
        QBPushNotifications.createEvent(qbEvent).performAsync(new QBEntityCallback<QBEvent>() {
            @Override
            public void onSuccess(QBEvent qbEvent, Bundle bundle) {
            }

            @Override
            public void onError(QBResponseException e) {
                Log.e("PushNotificationSender", "call push not sent: " + e.getMessage());
            }
        });
    }
}
