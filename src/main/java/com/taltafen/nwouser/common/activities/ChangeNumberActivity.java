/*
 * Lets the user request a phone number change: onCreate splits the current number, passed as the
 * "phnNum" extra, into a country code and a 10-digit local part, and a tap on the code field opens
 * SelectCountryActivity to pick a new code. sendNumber requires exactly 10 characters, posts
 * {"temp_phone": {"phone_number", "phone_code"}} to temp_phones, and on success
 * onJsonObjectSuccess opens VerifyOtpActivity with the new local number. selectedCode starts as
 * the existing code and is replaced only when the picker returns RESULT_OK, so the request carries
 * the old code unless a new one was picked.
 */
package com.taltafen.nwouser.common.activities;

import com.android.volley.Request;
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import android.content.Intent;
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

public class ChangeNumberActivity extends AppCompatActivity implements CallBackInterface, View.OnClickListener {
    AppCompatEditText numberEdt;
    AppCompatEditText phnCodeTxt;
    AppCompatButton sendNumber;
    String updatedPhnNum;
    String selectedCode;
    String phnNum;
    ImageView backImgNumber;
    /**
     * Static, so the last request body outlives this activity and is shared by every instance;
     * sendNumber replaces it on each valid submit.
     */
    public static JSONObject userobj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // phnNum must be at least 10 characters long, because the substring calls below count back
        // 10 characters from its end.
        phnNum = getIntent().getStringExtra("phnNum");
        setContentView(R.layout.change_number_layout);
        numberEdt = (AppCompatEditText) findViewById(R.id.numberEdt);
        sendNumber = (AppCompatButton) findViewById(R.id.sendNumber);
        phnCodeTxt = (AppCompatEditText) findViewById(R.id.phnCodeTxt);
        backImgNumber = (ImageView) findViewById(R.id.backImgNumber);
        backImgNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sendNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendNumber();
            }
        });

        // Last 10 digits are the number, the rest is the country code
        numberEdt.setHint(phnNum.substring(phnNum.length() - 10));
        // For example, "+11234567890" (12 characters) gives the code "+1" here and the hint
        // "1234567890" above.
        phnCodeTxt.setText(phnNum.substring(0, phnNum.length() - 10));
        selectedCode = phnNum.substring(0, phnNum.length() - 10);
        phnCodeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ChangeNumberActivity.this, SelectCountryActivity.class);
                // Request code 123 must match the check in onActivityResult, which reads the
                // picked code from the "result" extra.
                startActivityForResult(i, 123);
            }
        });
    }

    void sendNumber() {
        if (CommonTasks.isEmpty(numberEdt)) {
            numberEdt.requestFocus();
            Toast.makeText(ChangeNumberActivity.this, R.string.ten_digit, Toast.LENGTH_SHORT).show();
        } else if (numberEdt.getText().toString().length() != 10) {
            numberEdt.requestFocus();
            Toast.makeText(ChangeNumberActivity.this, R.string.ten_digit, Toast.LENGTH_SHORT).show();
        } else {
            try {
                userobj = new JSONObject();
                JSONObject emailobj = new JSONObject();
                updatedPhnNum = numberEdt.getText().toString();
                emailobj.accumulate("phone_number", updatedPhnNum);
                emailobj.put("phone_code", selectedCode);
                userobj.accumulate("temp_phone", emailobj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CallWebService hitWebservice = CallWebService.getInstance(this, true);
            hitWebservice.hitJSONObjectVolleyWebServiceforPost(Request.Method.POST,
                    ApplicationGlobal.BASE_URL + "temp_phones", userobj,
                    true, this);
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onJsonObjectSuccess(JSONObject response) {
        try {
            // If the response has no "message" key, getString throws here, so no toast appears,
            // the screen stays open and no verification step starts. Otherwise only the 10-digit
            // local part is passed on as "phnNo", since the code already went to the server in the
            // request.
            Toast.makeText(ChangeNumberActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
            Intent i =new Intent(ChangeNumberActivity.this,VerifyOtpActivity.class);
            i.putExtra("phnNo",updatedPhnNum);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onJsonArrarSuccess(JSONArray response) {

    }

    @Override
    public void onFailure(String errorCode) {
        Toast.makeText(ChangeNumberActivity.this, errorCode, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onJsonObjectSuccess(JsonObject response) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 123) {
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("result");
                phnCodeTxt.setText(result);
                selectedCode = result;
            }
        }
    }
}
