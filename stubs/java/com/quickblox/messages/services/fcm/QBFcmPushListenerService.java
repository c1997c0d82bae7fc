// Stand-in for the QuickBlox SDK's QBFcmPushListenerService (not served by any registry): a plain Service that the
// push host hands each RemoteMessage to through onMessageReceived.
package com.quickblox.messages.services.fcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.messaging.RemoteMessage;

public class QBFcmPushListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
