/*
 * Lets the user change their password: initViews wires the submit and back buttons, and
 * submitNewPassword validates the three fields before sending a PUT to users/update_password
 * through CallWebService with this activity as the callback. On success the screen shows a
 * confirmation and closes; on failure it shows the server's error text and stays open so the user
 * can edit and resubmit.
 */
package com.taltafen.nwouser.common.activities;

import com.android.volley.Request;
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.common.common.CallBackInterface;
import com.taltafen.nwouser.common.common.CallWebService;
import com.taltafen.nwouser.common.common.CommonTasks;

import in.workarounds.typography.AppCompatButton;
import in.workarounds.typography.AppCompatEditText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity implements CallBackInterface, View.OnClickListener {
    AppCompatEditText curPasswordEdt;
    AppCompatEditText newPasswordEdt;
    AppCompatEditText confirmPasswordEdt;
    ImageView backImgPassword;
    AppCompatButton submitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_password);
        initViews();
    }

    void initViews() {
        curPasswordEdt = (AppCompatEditText) findViewById(R.id.input_password);
        newPasswordEdt = (AppCompatEditText) findViewById(R.id.input_newpassword);
        confirmPasswordEdt = (AppCompatEditText) findViewById(R.id.input_cnfpassword);
        backImgPassword = (ImageView) findViewById(R.id.backImgPassword);
        submitBtn = (AppCompatButton) findViewById(R.id.updatePassword);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitNewPassword();
            }
        });
        backImgPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Checks run top to bottom and stop at the first failure, which gets focus and its own
     * message. The current, new and confirm fields must be non-empty, the new password must be at
     * least 6 characters, and the confirm field must match the new one. For example, a 5-character
     * new password that also differs from the confirmation reports only the length rule.
     */
    void submitNewPassword() {
        if (CommonTasks.isEmpty(curPasswordEdt)) {
            curPasswordEdt.requestFocus();
            Toast.makeText(this, R.string.password_reqst, Toast.LENGTH_SHORT).show();
        } else if (CommonTasks.isEmpty(newPasswordEdt)) {
            newPasswordEdt.requestFocus();
            Toast.makeText(this, R.string.password_newreqst, Toast.LENGTH_SHORT).show();
        } else if (CommonTasks.isEmpty(confirmPasswordEdt)) {
            confirmPasswordEdt.requestFocus();
            Toast.makeText(this, R.string.password_cnfreqst, Toast.LENGTH_SHORT).show();
        } else if (newPasswordEdt.getText().toString().length() < 6){
            newPasswordEdt.requestFocus();
            Toast.makeText(this, R.string.password_condition, Toast.LENGTH_SHORT).show();
        } else if (!CommonTasks.isPasswordMatching(newPasswordEdt.getText().toString(), confirmPasswordEdt.getText().toString())) {
            confirmPasswordEdt.requestFocus();
            Toast.makeText(this, R.string.password_match, Toast.LENGTH_SHORT).show();
        } else {
            JSONObject userobj = null;
            try {
                userobj = new JSONObject();
                JSONObject passwordobj = new JSONObject();
                // The confirm value is sent as "password" after passing isPasswordMatching against
                // the new field, giving the body {"user": {"password", "current_password"}}.
                passwordobj.accumulate("password", confirmPasswordEdt.getText().toString());
                passwordobj.accumulate("current_password", curPasswordEdt.getText().toString());
                userobj.accumulate("user", passwordobj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CallWebService hitWebservice = CallWebService.getInstance(this, true);
            hitWebservice.hitJSONObjectVolleyWebServiceforPost(Request.Method.PUT,
                    ApplicationGlobal.BASE_URL + "users/update_password", userobj,
                    true, this);
        }

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onJsonObjectSuccess(JSONObject response) {
        // finish runs after the try, so the screen closes on any successful response, whatever it
        // contains.
        try {
            Toast.makeText(ChangePasswordActivity.this, "Password changed successfully", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    public void onJsonArrarSuccess(JSONArray response) {

    }

    @Override
    public void onFailure(String errorCode) {
        Toast.makeText(ChangePasswordActivity.this, errorCode, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onJsonObjectSuccess(JsonObject response) {

    }
}
