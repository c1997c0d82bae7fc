/*
 * Verifies a one-time code typed for a mobile number, then moves on to sign-up or to a password
 * update. The number, its country code and the register/reset mode arrive as intent extras. On
 * confirm, the code is sent to one of two server endpoints depending on the mode. A countdown
 * keeps the resend link disabled until it runs out; resending reposts the registration object and
 * restarts the countdown. Both verify and resend replies come back through the same callbacks, so
 * a flag tells them apart.
 */
package com.taltafen.nwouser.common.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.JsonObject;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import com.taltafen.nwouser.common.common.CallBackInterface;
import com.taltafen.nwouser.common.common.CallWebService;
import com.taltafen.nwouser.common.common.CommonTasks;
import com.taltafen.nwouser.common.common.Constants;
import com.taltafen.nwouser.common.common.UserPreference;

import in.workarounds.typography.AppCompatEditText;
import in.workarounds.typography.AppCompatTextView;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmOtpActivity extends AppCompatActivity implements View.OnClickListener, CallBackInterface {

    private boolean isRegister;
    private UserPreference userPreference;
    private AppCompatEditText otp;
    private String mobileNumber;
    private String mobileCode;

    CountDownTimer countDownTimer;
    AppCompatTextView resendTxt;
    AppCompatTextView timerTxt;
    private ApplicationGlobal applicationGlobal;
    /**
     * Cleared only by onFinish and set again on each tick; while true, taps on the resend link are
     * ignored.
     */
    Boolean timerOn = true;
    /**
     * Set just before a resend request and cleared by whichever callback answers it, so a success
     * reply can be told apart from a verify reply.
     */
    Boolean isResendRequest = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_otp);
        applicationGlobal = ApplicationGlobal.getInstance();
        userPreference = applicationGlobal.getPreference();
        initView();
        // Extras are read after initView, so the first countdown is already running even when no
        // extras were passed; the mode then defaults to false (password reset).
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mobileNumber = bundle.getString("mobile");
            mobileCode = bundle.getString("mobileCode");
            isRegister = bundle.getBoolean("isRegister");
        }

    }

    private void initView() {
        otp = findViewById(R.id.otp);
        resendTxt = findViewById(R.id.resendTxt);
        timerTxt = findViewById(R.id.timerTxt);
        resendTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts once the countdown has finished; the colour switches back from the
                // tint set in onFinish.
                if (!timerOn) {
                    resendTxt.setTextColor(getResources().getColor(R.color.black));

                    isResendRequest = true;
                    // setting default time for resend otp
                    startTimer(120000);
                    CallWebService.getInstance(ConfirmOtpActivity.this, true).hitJSONObjectVolleyWebServiceforPost(Request.Method.POST, ApplicationGlobal.BASE_URL + "temp_phones", RegisterMobileActivity.userObject, true, ConfirmOtpActivity.this);

                }
            }
        });
        // setting default time for resend otp
        startTimer(120000);


    }


    /**
     * The argument is in milliseconds despite its name: 120000 is two minutes, ticking once per
     * second.
     */
    private void startTimer(int noOfMinutes) {
        countDownTimer = new CountDownTimer(noOfMinutes, 1000) {
            public void onTick(long millisUntilFinished) {
                // Whole hours are removed from the minute count and whole minutes from the second
                // count; for example, 95000 ms left gives 1 minute and 95 - 60 = 35 seconds, shown
                // as "(01:35)".
                String hms = String.format("(%02d:%02d)",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                timerTxt.setText(hms);
                timerOn = true;

            }

            public void onFinish() {
                timerOn = false;
                timerTxt.setText("0:00");
                // Dropping the finished timer means onDestroy has nothing to cancel.
                countDownTimer = null;
                resendTxt.setTextColor(getResources().getColor(R.color.tint_color));
            }
        }.start();

    }

    @Override
    protected void onDestroy() {
        // Stops ticks from writing to views after the activity is gone.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverses the slide used when moving forward.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.confirmOtp:
                if (CommonTasks.isEmpty(otp)) {
                    otp.requestFocus();
                    errordialog(getResources().getString(R.string.otp_req));

                } else {
                    // The stored id becomes a path segment; for example, id 42 gives
                    // "temp_phones/42".
                    int phoneId = userPreference.getIntData("phone_id");
                    if (isRegister) {
                        CallWebService.getInstance(ConfirmOtpActivity.this, true)
                                .hitJSONObjectVolleyWebServiceforPost(Request.Method.PUT, ApplicationGlobal.BASE_URL + "temp_phones/" + phoneId, getRegisterPacket(), ConfirmOtpActivity.this);
                    } else {
                        CallWebService.getInstance(ConfirmOtpActivity.this, true)
                                .hitJSONObjectVolleyWebServiceforPost(Request.Method.POST, ApplicationGlobal.BASE_URL + "users/user_otp", getRegisterPacket(), ConfirmOtpActivity.this);

                    }

                }
                break;
        }
    }

    /**
     * Shows the message in the title of a reused two-button layout; both buttons just dismiss it.
     */
    private void errordialog(final String message) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final View dialogView = getLayoutInflater().inflate(R.layout.custom_ride_later_dialog, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        final AppCompatTextView positiveTxt = dialogView.findViewById(R.id.dialogButtonYes);
        final AppCompatTextView negativeTxt = dialogView.findViewById(R.id.dialogButtonNo);
        final AppCompatTextView title = dialogView.findViewById(R.id.title);
        title.setText(message);
        positiveTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        negativeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });


    }

    /**
     * Wraps the typed code under "temp_phone" in register mode or "user" otherwise, to match the
     * endpoint chosen in onClick. On any exception it shows the error and returns null, and the
     * caller still sends the request.
     */
    private JSONObject getRegisterPacket() {
        JSONObject jsonObject = null;
        try {
            JSONObject otpObject = new JSONObject();
            otpObject.put("otp", otp.getText().toString());
            jsonObject = new JSONObject();
            if (isRegister) {
                jsonObject.put("temp_phone", otpObject);

            } else {
                jsonObject.put("user", otpObject);

            }

        } catch (Exception e) {
            errordialog(e.toString());
            jsonObject = null;
        }
        return jsonObject;

    }

    @Override
    public void onJsonObjectSuccess(JSONObject jsonObject) {
        try {
            if (isResendRequest) {
                isResendRequest = false;
                Toast.makeText(this, getResources().getString(R.string.otp_reqSent), Toast.LENGTH_SHORT).show();
            } else {
                // A false status does nothing here, so the user stays on this screen with no
                // message. A missing status key lands in the catch and is only logged.
                if (jsonObject.getBoolean(Constants.STATUS)) {

                    if (isRegister) {
                        Intent registerIntent = new Intent(this, SignUpActivity.class);
                        registerIntent.putExtra("mobile", mobileNumber);
                        registerIntent.putExtra("mobileCode", mobileCode);
                        startActivity(registerIntent);
                        // Finishing removes this screen, so going back from the next screen skips
                        // it.
                        finish();

                    } else {
                        Intent i = new Intent(this, UpdatePassword.class);
                        i.putExtra("mobile", mobileNumber);
                        startActivity(i);
                        finish();

                    }
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);


                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onJsonArrarSuccess(JSONArray jsonArray) {

    }

    @Override
    public void onFailure(String msg) {
        // Clears the resend flag so the next success reply is treated as a verify result.
        isResendRequest = false;
        errordialog(msg);

    }

    @Override
    public void onJsonObjectSuccess(JsonObject resBundle) {

    }
}
