/*
 * Decides the first screen at app start. If a QuickBlox user was saved earlier, it starts the call
 * service with that user at once. After a 2000 ms delay it replaces itself with
 * RegisterMobileActivity, MainActivity or LoginActivity, chosen by the firstTime and logged_id
 * flags in UserPreference.
 */
package com.taltafen.nwouser.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.chat.services.CallService;
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import com.taltafen.nwouser.common.common.UserPreference;
import com.quickblox.sample.core.utils.SharedPrefsHelper;
import com.quickblox.users.model.QBUser;

import io.fabric.sdk.android.Fabric;

/**
 * This activity is a splash activity, which is shown to the user when the app is started
 *
 */
public class SplashScreen extends AppCompatActivity {

    private ApplicationGlobal applicationGlobal;
    private UserPreference userPreference;
    private SharedPrefsHelper sharedPrefsHelper;

    /**
     * This is an overridden method for activity life-cycle
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        applicationGlobal = ApplicationGlobal.getInstance();
        userPreference = applicationGlobal.getPreference();

        sharedPrefsHelper = SharedPrefsHelper.getInstance();
        Fabric.with(this, new Crashlytics());
        // SignUpActivity saves the QuickBlox user after sign-up, so later launches start the call
        // service here, before the delayed navigation runs.
        if (sharedPrefsHelper.hasQbUser()) {
            QBUser qbUser = sharedPrefsHelper.getQbUser();
            startLoginService(qbUser);
        }



        Handler hd = new Handler();
        hd.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Order matters: firstTime is checked before logged_id, so it wins when both are
                // true. SignUpActivity sets firstTime false and logged_id true, which selects
                // MainActivity; any other case falls through to LoginActivity.
                if(userPreference.getBooleanData("firstTime")) {
                    Intent loginPage = new Intent(SplashScreen.this, RegisterMobileActivity.class);
                    startActivity(loginPage);
                    finish();
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                else if (userPreference.getBooleanData("logged_id")){
                    Intent loginPage = new Intent(SplashScreen.this, MainActivity.class);
                    startActivity(loginPage);
                    finish();
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }   else {
                    Intent loginPage = new Intent(SplashScreen.this, LoginActivity.class);
                    startActivity(loginPage);
                    finish();
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }


            }
        }, 2000);
    }

    /**
     * Starts CallService with this activity as the context.
     */
    protected void startLoginService(QBUser qbUser) {
        CallService.start(this, qbUser);
    }

}
