/*
 * Checks whether Google Play services can be used on the device. The Activity overload handles a
 * failure itself, by showing a resolution dialog or finishing the activity. The no-argument
 * overload checks against the application instance from CoreApp and only reports the result.
 */
package com.quickblox.sample.core.gcm;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.quickblox.sample.core.CoreApp;

public class GooglePlayServicesHelper {

    private static final String TAG = GooglePlayServicesHelper.class.getSimpleName();
    private static final int PLAY_SERVICES_REQUEST_CODE = 9000;

    public boolean checkPlayServicesAvailable(Activity activity) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int code = apiAvailability.isGooglePlayServicesAvailable(activity);
        if (code != ConnectionResult.SUCCESS) {
            // A user-resolvable code shows the library's error dialog with request code 9000; any
            // other failure finishes the activity. Both paths return false, so callers should stop
            // their setup.
            if (apiAvailability.isUserResolvableError(code)) {
                apiAvailability.getErrorDialog(activity, code, PLAY_SERVICES_REQUEST_CODE).show();
            } else {
                activity.finish();
            }
            return false;
        }
        return true;
    }

    public boolean checkPlayServicesAvailable() {
        return getPlayServicesAvailabilityResultCode() == ConnectionResult.SUCCESS;
    }

    private int getPlayServicesAvailabilityResultCode(){
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        return apiAvailability.isGooglePlayServicesAvailable(CoreApp.getInstance());
    }
}
