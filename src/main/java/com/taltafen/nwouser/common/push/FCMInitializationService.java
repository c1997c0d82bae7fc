/*
 * On each token refresh, fetches the current Firebase instance ID token. When that token is not
 * null, it is saved under the key "device_token" in the UserPreference obtained from
 * ApplicationGlobal. A null token leaves any previously stored value unchanged.
 */
package com.taltafen.nwouser.common.push;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import com.taltafen.nwouser.common.common.UserPreference;
import com.quickblox.messages.services.fcm.QBFcmPushInstanceIDService;

public class FCMInitializationService extends QBFcmPushInstanceIDService{
    private static final String TAG = "FCMToken";

    UserPreference preference;

    @Override
    public void onTokenRefresh() {

        /*
        Fetching the  device token  from Firebase
         */
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // The preference is looked up again on every refresh rather than kept from construction.
        preference =  ApplicationGlobal.getInstance().getPreference();
        Log.d(TAG, "FCM DeviceToken refreshed");


        if(refreshedToken != null){

            preference.saveData("device_token",refreshedToken);
        }

    }
}
