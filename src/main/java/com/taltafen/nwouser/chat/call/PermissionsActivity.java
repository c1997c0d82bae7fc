/*
 * Runs as a short-lived screen that only requests permissions. It checks the passed list with
 * PermissionsChecker and shows the system prompt if any are missing. It closes as soon as the user
 * answers, or at once if nothing is missing.
 */
package com.taltafen.nwouser.chat.call;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import com.taltafen.nwouser.chat.utils.PermissionsChecker;

/**
 * Asks for the call permissions that are still missing, then finishes. With checkOnlyAudio only
 * the audio entry (index 1 of the given list) is asked for.
 */
public class PermissionsActivity extends AppCompatActivity {
    /**
     * A single request code; the result handler does not look at it.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String CHECK_ONLY_AUDIO = "checkOnlyAudio";

    public static void startActivity(Activity activity, boolean checkOnlyAudio, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(CHECK_ONLY_AUDIO, checkOnlyAudio);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        if (getIntent().getBooleanExtra(CHECK_ONLY_AUDIO, false)) {
            // Callers that pass checkOnlyAudio must supply at least two permissions, since index 1
            // is read.
            permissions = new String[]{permissions[1]};
        }
        if (new PermissionsChecker(this).lacksPermissions(permissions)) {
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Finishes whatever the user chose, so callers have to check the permissions again
        // themselves.
        finish();
    }
}
