/*
 * Lets the user replace their account email: onCreate shows the current address, received as the
 * "emailId" extra, as the field's hint and wires the send and back buttons. sendEmail validates
 * the input and, only if it passes, posts a JSON body to users/change_email through CallWebService
 * with this activity as the callback. onJsonObjectSuccess stores the returned email in
 * UserPreference and closes the screen, while onFailure only shows the error text and keeps the
 * screen open for another try.
 */
package com.taltafen.nwouser.common.activities;

import android.os.Bundle;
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
import com.taltafen.nwouser.common.common.UserPreference;

import in.workarounds.typography.AppCompatButton;
import in.workarounds.typography.AppCompatEditText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeEmailActivity extends AppCompatActivity implements CallBackInterface, View.OnClickListener {
    ApplicationGlobal applicationGlobal;
    UserPreference userPreference;
    AppCompatEditText emailEdt;
    AppCompatButton sendEmail;
    ImageView backImgEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_email_layout);
        applicationGlobal = ApplicationGlobal.getInstance();
        userPreference = applicationGlobal.getPreference();
        emailEdt = (AppCompatEditText) findViewById(R.id.emailEdt);
        sendEmail = (AppCompatButton) findViewById(R.id.sendEmail);
        backImgEmail = (ImageView) findViewById(R.id.backImgEmail);
        sendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail();
            }
        });
        backImgEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emailEdt.setHint(getIntent().getStringExtra("emailId"));
    }

    /**
     * Checks run in order and stop at the first failure, which focuses the field and shows a
     * toast: first an empty field, then a badly formed address, so an empty field never reaches
     * isEmailValid.
     */
    void sendEmail() {
        if (CommonTasks.isEmpty(emailEdt)){
            emailEdt.requestFocus();
            Toast.makeText(ChangeEmailActivity.this,R.string.email_enter,Toast.LENGTH_SHORT).show();
        }else if (!CommonTasks.isEmailValid(emailEdt.getText().toString())){
            emailEdt.requestFocus();
            Toast.makeText(ChangeEmailActivity.this,R.string.email_valid,Toast.LENGTH_SHORT).show();
        }else {
            // Builds the nested body {"user": {"email": "<typed text>"}}; accumulate on a fresh
            // key stores the value just as put would.
            JSONObject userobj = null;
            try {
                userobj = new JSONObject();
                JSONObject emailobj = new JSONObject();
                emailobj.accumulate("email", emailEdt.getText().toString());
                userobj.accumulate("user", emailobj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CallWebService hitWebservice = CallWebService.getInstance(this, true);
            hitWebservice.hitJSONObjectVolleyWebServiceforPost(Request.Method.POST,
                    ApplicationGlobal.BASE_URL + "users/change_email", userobj,
                    true, this);
        }
    }

    /**
     * The buttons are wired with anonymous listeners in onCreate, so this interface method does
     * nothing.
     */
    @Override
    public void onClick(View view) {

    }

    @Override
    public void onJsonObjectSuccess(JSONObject response) {
        // The toast is shown before "email" is read, so it appears even if the response lacks that
        // key; in that case getString throws, the preference is not updated, and the screen still
        // finishes because finish sits outside the try.
        try {
            Toast.makeText(this,"Email changed successfully",Toast.LENGTH_SHORT).show();
            userPreference.saveData("email", response.getString("email"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    public void onJsonArrarSuccess(JSONArray response) {

    }

    @Override
    public void onFailure(String errorCode) {
        Toast.makeText(this,errorCode,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onJsonObjectSuccess(JsonObject response) {

    }
}
