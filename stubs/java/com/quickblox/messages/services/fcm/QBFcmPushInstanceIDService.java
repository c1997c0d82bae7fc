// Stand-in for the QuickBlox SDK's QBFcmPushInstanceIDService (not served by any registry): a plain Service whose
// onTokenRefresh the push host calls when it hands over a new token (see FirebaseInstanceId).
package com.quickblox.messages.services.fcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class QBFcmPushInstanceIDService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}
