/*
 * Shows an OTP entry screen for a phone number passed in the launching intent, runs a two-minute
 * countdown that gates a resend link, and posts either a resend request or a verification packet
 * through the shared web-service helper. Both requests report back to this activity through the
 * same callbacks, so the isResendRequest flag decides how onJsonObjectSuccess reads a response.
 * The flag is set before a resend and cleared on its reply or on failure. The timerOn flag is set
 * on every tick and cleared only when the countdown finishes, which is what re-enables resending.
 */
package com.taltafen.nwouser.common.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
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

public class VerifyOtpActivity extends AppCompatActivity implements View.OnClickListener,CallBackInterface {

    private ApplicationGlobal applicationGlobal;
    private UserPreference userPreference;
    /**
     * Private and not reassigned in this class, so getOtpPacket wraps the OTP under the "user"
     * key.
     */
    private boolean isRegister = false;
    String phnNo;
    private AppCompatEditText otp;
    AppCompatTextView resendTxt,timerTxt;
    ImageView backImgNumber;
    CountDownTimer countDownTimer;
    private String mobileNumber;
    /**
     * timerOn blocks resend clicks while a countdown runs; isResendRequest marks the next
     * successful response as belonging to a resend rather than to verification.
     */
    Boolean timerOn = true,isResendRequest = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otp_verify_layout);

        applicationGlobal = ApplicationGlobal.getInstance();
        userPreference = applicationGlobal.getPreference();
        // initView starts the first countdown, so the timer is already running before the phone
        // number extra is read.
        initView();

        Bundle extra = getIntent().getExtras();
        if(extra != null){
            // Stays null when there are no extras or no "phnNo" key.
            mobileNumber = extra.getString("phnNo");
        }

    }

    private void initView(){
        otp = findViewById(R.id.otp);
        resendTxt = findViewById(R.id.resendTxt);
        timerTxt = findViewById(R.id.timerTxt);
        backImgNumber = findViewById(R.id.backImgVerify);
        backImgNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        resendTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only once the countdown has finished; taps during the two minutes are
                // ignored.
                if(timerOn == false) {
                    resendTxt.setTextColor(getResources().getColor(R.color.black));
                    // Set before the request so its reply is recognised as a resend in
                    // onJsonObjectSuccess; the link turns black again until onFinish tints it.
                    isResendRequest = true;
                    startTimer(120000);
                    // Re-posts the user object held statically in ChangeNumberActivity to
                    // temp_phones; the reply comes back through this activity's callbacks.
                    CallWebService.getInstance(VerifyOtpActivity.this, true).hitJSONObjectVolleyWebServiceforPost(Request.Method.POST, ApplicationGlobal.BASE_URL + "temp_phones", ChangeNumberActivity.userobj, true, VerifyOtpActivity.this);
                }
            }
        });

       startTimer(120000);

    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so onTick and onFinish no longer update views of a destroyed
        // activity.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.confirmOtp:
                // An empty field shows the error dialog and never reaches the network.
                if(CommonTasks.isEmpty(otp)){
                    otp.requestFocus();
                    errordialog("Otp is required!");
                } else {
                    userPreference.getIntData("phone_id");
                    // Posts whatever getOtpPacket returns, which is null if building the packet
                    // threw.
                    CallWebService.getInstance(this, true).hitJSONObjectVolleyWebServiceforPost(Request.Method.POST, ApplicationGlobal.BASE_URL + "temp_phones/update_phone", getOtpPacket(), this);
                }
                break;
        }
    }

    /**
     * The value is milliseconds despite the parameter name: 120000 gives a two-minute countdown
     * ticking once per second.
     */
    private void startTimer(int noOfMinutes) {
        countDownTimer = new CountDownTimer(noOfMinutes,1000){
            public void onTick(long millisUntilFinished) {
                // Shows minutes within the hour and seconds within the minute, e.g. 95000 ms gives
                // 1 minute and 95 − 60 = 35 seconds, shown as "(01:35)".
                String text = String.format("(%02d:%02d)", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                timerTxt.setText(text);
                timerOn = true;
            }
            public void onFinish() {
                // Clearing timerOn here is the only thing that lets the resend link work again,
                // and the tint colour signals that.
                timerOn = false;
                timerTxt.setText("0:00");
                countDownTimer =null;
                resendTxt.setTextColor(getResources().getColor(R.color.tint_color));
            }
        }.start();
    }

    /**
     * Reuses the ride-later dialog layout as a one-message alert; both of its buttons only dismiss
     * it.
     */
    private void errordialog(String _message){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final View dialogView = getLayoutInflater().inflate(R.layout.custom_ride_later_dialog,null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        AppCompatTextView dialogButtonYes,dialogButtonNo,title;
        dialogButtonYes= dialogView.findViewById(R.id.dialogButtonYes);
        dialogButtonNo = dialogView.findViewById(R.id.dialogButtonNo);
        title= dialogView.findViewById(R.id.title);
        title.setText(_message);
        dialogButtonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        dialogButtonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

    }


    /**
     * Builds {"user": {"otp": ..., "phone_number": ...}}, or the same inner object under
     * "temp_phone" when isRegister is set; on any exception it shows the error text and returns
     * null.
     */
    private JSONObject getOtpPacket()  {
        JSONObject resultObj = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("otp", otp.getText().toString());
            jsonObject.put("phone_number", mobileNumber);

            resultObj = new JSONObject();
            if(isRegister){
                resultObj.put("temp_phone", jsonObject);
            } else {
                resultObj.put("user", jsonObject);
            }

        } catch (Exception e){
            errordialog(e.toString());
            resultObj = null;
        }


        return resultObj;
    }


    @Override
    public void onJsonObjectSuccess(JSONObject jObj) {
        // A resend reply only confirms the request went through; its body is not inspected.
        if(isResendRequest) {
            isResendRequest = false;
            Toast.makeText(this, getResources().getString(R.string.otp_reqSent), Toast.LENGTH_SHORT).show();
        } else {
            try {
                // Verification counts only when the status field is true; then the server message
                // is shown and the screen closes. A false status does nothing, and a missing key
                // is caught and logged.
                if (jObj.getBoolean(Constants.STATUS)){
                    Toast.makeText(VerifyOtpActivity.this, jObj.getString("message"), Toast.LENGTH_SHORT).show();
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onJsonObjectSuccess(JsonObject jobj) {

    }

    @Override
    public void onJsonArrarSuccess(JSONArray jsonArray) {

    }

    @Override
    public void onFailure(String errorString) {
        // Cleared so that a later verification reply is not mistaken for a resend reply.
        isResendRequest = false;
        errordialog(errorString);
    }
}
