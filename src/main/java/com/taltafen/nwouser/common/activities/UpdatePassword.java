/*
 * Sets a new password for the account tied to the "mobile" intent extra. onClick checks the two
 * fields in order and stops at the first failure with a dialog. When all checks pass it sends a
 * PUT to users/password, with this activity as the reply callback. A true status closes the
 * screen; a false status, a parse error or a failure leaves the user here with no message.
 */
package com.taltafen.nwouser.common.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;

import com.android.volley.Request;
import com.google.gson.JsonObject;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import com.taltafen.nwouser.common.common.CallBackInterface;
import com.taltafen.nwouser.common.common.CallWebService;
import com.taltafen.nwouser.common.common.CommonTasks;
import com.taltafen.nwouser.common.common.Constants;
import com.taltafen.nwouser.common.common.UserPreference;

import in.workarounds.typography.AppCompatTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePassword extends AppCompatActivity implements View.OnClickListener, CallBackInterface {
    private AppCompatEditText password;
    private AppCompatEditText confirmPassword;
    private AppCompatButton update;
    /**
     * Read once in onCreate from the "mobile" extra and sent unchanged as phone_number; it stays
     * null when no extras were passed.
     */
    private String mobileNumber;
    private ApplicationGlobal applicationGlobal;
    private UserPreference userPreference;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        applicationGlobal = ApplicationGlobal.getInstance();
        userPreference = applicationGlobal.getPreference();
        password = (AppCompatEditText) findViewById(R.id.password);
        confirmPassword = (AppCompatEditText) findViewById(R.id.confirmPassword);

        update = (AppCompatButton) findViewById(R.id.update);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mobileNumber = extras.getString("mobile");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * The same single-message dialog as on the sign-up screen: the title shows text and both
     * buttons only dismiss.
     */
    private void errordialog(String text) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custom_ride_later_dialog, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        AppCompatTextView yes = (AppCompatTextView) dialogView.findViewById(R.id.dialogButtonYes);
        AppCompatTextView no = (AppCompatTextView) dialogView.findViewById(R.id.dialogButtonNo);
        AppCompatTextView sms_id = (AppCompatTextView) dialogView.findViewById(R.id.title);
        sms_id.setText(text);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.update:
                if (CommonTasks.isEmpty(password)) {
                    password.requestFocus();
                    errordialog(getResources().getString(R.string.password_req));
                } else if (password.length() < 6) {
                    password.requestFocus();
                    errordialog(getResources().getString(R.string.password_condition));
                } else if (CommonTasks.isEmpty(confirmPassword)) {
                    confirmPassword.requestFocus();
                    errordialog(getResources().getString(R.string.password_req));
                } else if (!CommonTasks.isPasswordMatching(password.getText().toString(), confirmPassword.getText().toString())) {
                    // When the two entries differ, focus returns to the first password field.
                    password.requestFocus();
                    errordialog(getResources().getString(R.string.password_match));
                } else {
                    // Uses PUT, unlike the sign-up POST; addParams yields null if building the
                    // JSON fails.
                    CallWebService.getInstance(this, true).hitJSONObjectVolleyWebServiceforPost(Request.Method.PUT, ApplicationGlobal.BASE_URL + "users/password", addParams(), this);

                }
                break;
        }
    }

    /**
     * Sends only the new password and the phone number, wrapped as {"user": {...}}; no token or id
     * from UserPreference is included.
     */
    private JSONObject addParams() {
        JSONObject pack = null;
        try {
            JSONObject user = new JSONObject();
            user.put("password", password.getText().toString());
            user.put("phone_number", mobileNumber);
            pack = new JSONObject();
            pack.put("user", user);
        } catch (Exception e) {
            pack = null;
        }
        return pack;
    }

    @Override
    public void onJsonObjectSuccess(JSONObject response) {
        try {
            if (response.getBoolean(Constants.STATUS)) {
                // Success leaves through onBackPressed so the reverse slide plays.
                onBackPressed();
                finish();
            }
        } catch (JSONException e) {
            // A missing or non-boolean status only logs the stack trace and keeps the screen open.
            e.printStackTrace();
        }
    }

    @Override
    public void onJsonArrarSuccess(JSONArray response) {

    }

    /**
     * Failures are not shown to the user here, unlike on the sign-up screen.
     */
    @Override
    public void onFailure(String message) {

    }

    @Override
    public void onJsonObjectSuccess(JsonObject jsonObject) {

    }
}
