/*
 * Collects a 10-digit phone number, sends it to the backend and then opens OTP confirmation.
 * onCreate reads the isRegister extra and presets the dialing prefix from the SIM country. Tapping
 * the prefix label opens SelectCountryActivity, and its result replaces the prefix in
 * onActivityResult. The send button validates the number and posts it to temp_phones or
 * users/password. The CallBackInterface methods receive the reply: a true status opens
 * ConfirmOtpActivity, and a failure shows the error dialog. The selectedCode and isRegister fields
 * carry state from setup into the request body and the next screen.
 */
package com.taltafen.nwouser.common.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.JsonObject;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.common.Models.CountryModel;
import com.taltafen.nwouser.common.adapters.SpinnerAdapter;
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import com.taltafen.nwouser.common.common.CallBackInterface;
import com.taltafen.nwouser.common.common.CallWebService;
import com.taltafen.nwouser.common.common.CommonTasks;
import com.taltafen.nwouser.common.common.Constants;
import com.taltafen.nwouser.common.common.UserPreference;
import com.taltafen.nwouser.common.utils.ConnectionDetector;

import in.workarounds.typography.AppCompatEditText;
import in.workarounds.typography.AppCompatTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterMobileActivity extends AppCompatActivity implements View.OnClickListener, CallBackInterface {

    private AppCompatEditText mobileNumber;
    private ApplicationGlobal applicationGlobal;
    ConnectionDetector cd;
    UserPreference userPreference;
    AppCompatTextView phnCodeTxt;
    /**
     * Dialing prefix including the leading "+". It is sent as phone_code and passed to the OTP
     * screen as mobileCode. GetCountryZipCode and onActivityResult set it.
     */
    String selectedCode;
    /**
     * When true, onJsonObjectSuccess parses a country list instead of treating the reply as the
     * phone-submission result.
     */
    boolean apicountryFlag = false;
    String phoneNumber;
    TelephonyManager tMgr;
    ArrayAdapter<String> spinner_countries;
    private String[] countries_list = {"+1", "+41", "+91"};
    SpinnerAdapter adapter;

    /**
     * Static, so the latest request body is shared by every instance. Each packet builder replaces
     * it.
     */
    public static JSONObject userObject;
    LinearLayout mainPhoneLayout;
    ArrayList<CountryModel> countryModelArrayList;
    /**
     * Stays false when the launching intent has no extras. It selects the endpoint, the wrapper
     * key in the body, and whether phone_id is saved.
     */
    boolean isRegister;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile);

        applicationGlobal = ApplicationGlobal.getInstance();
        userPreference = applicationGlobal.getPreference();
        cd = new ConnectionDetector(this);
        // Kept for reading the line number once the phone permissions are granted.
        tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // initView must run before GetCountryZipCode, because that method writes to phnCodeTxt.
        initView();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isRegister = extras.getBoolean("isRegister");
        }

        GetCountryZipCode();


    }

    /**
     * Each R.array.CountryCodes entry is split on a comma: the first part is the dialing code and
     * the second is compared with the upper-cased SIM country ISO. For example, the entry "91,IN"
     * with SIM ISO "in" gives "91", so the label shows "+91" and selectedCode becomes "+91". With
     * no match, selectedCode falls back to "+1" but the label is left unchanged. The method
     * returns the code without "+", or an empty string.
     */
    public String GetCountryZipCode() {
        String CountryZipCode = "";
        TelephonyManager manager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        String CountryID = manager.getSimCountryIso().toUpperCase();
        String[] rl = this.getResources().getStringArray(R.array.CountryCodes);
        for (int i = 0; i < rl.length; i++) {
            String[] g = rl[i].split(",");
            if (g[1].trim().equals(CountryID.trim())) {
                CountryZipCode = g[0];
                break;
            }
        }
        if (CountryZipCode.equals("")) {
            this.selectedCode = "+1";
        } else {
            phnCodeTxt.setText("+" + CountryZipCode);
            this.selectedCode = "+" + CountryZipCode;
        }
        return CountryZipCode;
    }

    /**
     * Only READ_SMS decides whether a request is made. The request asks for perm plus READ_SMS,
     * and only when no rationale is due for READ_SMS or CAMERA. If READ_SMS is already held and
     * requestCode is 100, the line number is read at once.
     */
    private void loadPermissions(String perm, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_SMS) && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{perm, Manifest.permission.READ_SMS},
                        requestCode);
            }
        } else {
            switch (requestCode) {

                case 100:
                    phoneNumber = tMgr.getLine1Number();
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {

            // The line number is read only if the first result was granted and both READ_SMS and
            // READ_PHONE_STATE are now held. Any other outcome leaves phoneNumber unchanged.
            case 100:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS)
                            == PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                                    == PackageManager.PERMISSION_GRANTED) {
                        phoneNumber = tMgr.getLine1Number();
                        return;
                    }
                }
                break;

        }
    }

    private void initView() {
        mobileNumber = (AppCompatEditText) findViewById(R.id.mobile);
        phnCodeTxt = (AppCompatTextView) findViewById(R.id.phnCodeTxt);
        mainPhoneLayout = (LinearLayout) findViewById(R.id.mainPhonelayout);
        countryModelArrayList = new ArrayList<>();

        // Choosing a country requires a connection, since SelectCountryActivity loads its list
        // from the server. Request code 123 is matched in onActivityResult.
        phnCodeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ConnectionDetector.isConnectingToInternet(RegisterMobileActivity.this)) {
                    Toast.makeText(RegisterMobileActivity.this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent i = new Intent(RegisterMobileActivity.this, SelectCountryActivity.class);
                startActivityForResult(i, 123);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // After this activity finishes, LoginActivity is started explicitly with a right-sliding
        // transition.
        super.onBackPressed();
        final Intent register = new Intent(this, LoginActivity.class);
        startActivity(register);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.mainPhonelayout:
                CommonTasks.hideKeyBoard(this);
                break;

            case R.id.sendMobile:
                // Validation order: an empty field focuses the input and reports mobile_req. Any
                // length other than exactly 10 characters reports mobile_requiredten. Only a
                // 10-character value is posted.
                if (CommonTasks.isEmpty(mobileNumber)) {
                    mobileNumber.requestFocus();
                    errordialog(getResources().getString(R.string.mobile_req));
                } else if (mobileNumber.getText().toString().length() != 10) {
                    errordialog(getResources().getString(R.string.mobile_requiredten));
                } else {

                    // Both branches pass this activity as callback, so the reply arrives in
                    // onJsonObjectSuccess or onFailure.
                    if (isRegister) {
                        CallWebService.getInstance(this, true).hitJSONObjectVolleyWebServiceforPost(Request.Method.POST,
                                ApplicationGlobal.BASE_URL + "temp_phones", getPhoneRegisterPacket(), this);
                    } else {
                        CallWebService.getInstance(this, true).hitJSONObjectVolleyWebServiceforPost(Request.Method.POST,
                                ApplicationGlobal.BASE_URL + "users/password", getRegisterPacket(), this);
                    }

                }


                break;

            default:
                break;
        }
    }

    /**
     * Wraps phone_number and phone_code under "user" when isRegister is false, which is the case
     * on the users/password path, and under "temp_phone" otherwise. On an exception it shows the
     * message and returns null.
     */
    private JSONObject getRegisterPacket() {
        try {
            JSONObject packet = new JSONObject();
            packet.put("phone_number", mobileNumber.getText().toString());
            packet.put("phone_code", this.selectedCode);
            userObject = new JSONObject();
            if (isRegister) {
                userObject.put("temp_phone", packet);
            }else {
                userObject.put("user", packet);
            }

            return userObject;

        } catch (Exception e) {
            errordialog(e.toString());
        }
        return null;
    }

    /**
     * Builds the same body shape as getRegisterPacket. When called from the temp_phones path
     * isRegister is true, so the wrapper key is "temp_phone".
     */
    private JSONObject getPhoneRegisterPacket() {
        try {
            JSONObject packet = new JSONObject();
            packet.put("phone_number", mobileNumber.getText().toString());
            packet.put("phone_code", this.selectedCode);
            userObject = new JSONObject();
            if (isRegister) {
                userObject.put("temp_phone", packet);
            }else {
                userObject.put("user", packet);
            }

            return userObject;

        } catch (Exception e) {
            errordialog(e.toString());
        }
        return null;
    }

    /**
     * Uses the custom_ride_later_dialog layout with the message in its title view. Both buttons
     * only dismiss the dialog, so it takes no further action.
     */
    private void errordialog(String message) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(RegisterMobileActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.custom_ride_later_dialog, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        AppCompatTextView dialogButtonYes = (AppCompatTextView) dialogView.findViewById(R.id.dialogButtonYes);
        AppCompatTextView dialogButtonNo = (AppCompatTextView) dialogView.findViewById(R.id.dialogButtonNo);
        AppCompatTextView title = (AppCompatTextView) dialogView.findViewById(R.id.title);

        title.setText(message);
        dialogButtonYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        dialogButtonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

            }
        });


    }

    @Override
    public void onJsonObjectSuccess(JSONObject jsonObject) {
        // In this branch each country becomes a CountryModel with "+" prefixed to phonecode, a
        // full image URL built from BASE_URL, and a "name (+code)" label. A JSONException is only
        // printed.
        if (apicountryFlag) {
            try {
                JSONObject results = jsonObject.getJSONObject("results");
                JSONArray countryArray = results.getJSONArray("countries");
                for (int l = 0; l < countryArray.length(); l++) {
                    JSONObject object = countryArray.getJSONObject(l);
                    CountryModel countryModel = new CountryModel();
                    countryModel.setId(object.getString("id"));
                    countryModel.setCountry_code("+" + object.getString("phonecode"));
                    countryModel.setCountry_Img(ApplicationGlobal.BASE_URL + object.getJSONObject("image").getString("url"));
                    countryModel.setCountry_name(object.getString("name"));
                    countryModel.setText_to_show(object.getString("name") + " (+" + object.getString("phonecode") + ")");
                    countryModelArrayList.add(countryModel);
                }
                adapter = new SpinnerAdapter(getApplicationContext(), countryModelArrayList);
                apicountryFlag = false;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // A false status does nothing: no dialog is shown and the user stays on this
                // screen.
                if (jsonObject.getBoolean(Constants.STATUS)) {
                    if (isRegister) {
                        // Only registration replies are read for phone_id. A missing key throws
                        // the JSONException caught below, which also skips the navigation.
                        userPreference.saveData("phone_id", jsonObject.getInt("phone_id"));
                    }
                    Intent confirm = new Intent(this, ConfirmOtpActivity.class);
                    confirm.putExtra("mobile", mobileNumber.getText().toString());
                    confirm.putExtra("mobileCode", this.selectedCode);

                    confirm.putExtra("isRegister", isRegister);
                    startActivity(confirm);
                    // The activity finishes so that back from the OTP screen does not return here.
                    this.finish();
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onJsonArrarSuccess(JSONArray jsonArray) {

    }

    @Override
    public void onFailure(String s) {
        // Failure text from the web-service layer is shown as is in the error dialog.
        errordialog(s);

    }

    @Override
    public void onJsonObjectSuccess(JsonObject jobj) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return carries data, so a cancelled selection keeps the current prefix.
        // The returned string becomes both the label and the phone_code that is sent.
        if (requestCode == 123) {
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("result");
                phnCodeTxt.setText(result);
                this.selectedCode = result;
            }
        }
    }
}
