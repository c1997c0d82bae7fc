/*
 * Collects a name, email and password for a new account, checks them in a fixed order, then
 * registers in two stages. First it creates a QuickBlox user through the shared request executor.
 * Only when that succeeds does it POST to the app's own users endpoint, carrying the new QuickBlox
 * id and the phone number and code taken from intent extras. On a true status reply, the returned
 * profile and session flags are written to UserPreference, which SplashScreen later reads to pick
 * the start screen, and MainActivity replaces this one. Every validation or server error is shown
 * through the same one-message dialog.
 */
package com.taltafen.nwouser.common.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.google.gson.JsonObject;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.chat.services.CallService;
import com.taltafen.nwouser.chat.utils.QBResRequestExecutor;
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import com.taltafen.nwouser.common.common.CallBackInterface;
import com.taltafen.nwouser.common.common.CallWebService;
import com.taltafen.nwouser.common.common.CommonTasks;
import com.taltafen.nwouser.common.common.Constants;
import com.taltafen.nwouser.common.common.UserPreference;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.sample.core.utils.SharedPrefsHelper;
import com.quickblox.sample.core.utils.Toaster;
import com.quickblox.users.model.QBUser;

import in.workarounds.typography.AppCompatEditText;
import in.workarounds.typography.AppCompatTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity implements View.OnClickListener, CallBackInterface {

    /**
     * Filled from the "mobile" and "mobileCode" extras in onCreate and sent only in the backend
     * packet; both stay null if the activity was started without extras.
     */
    private String mobileNumber, mobileCode;
    private AppCompatEditText username;
    private AppCompatEditText emailAddress;
    private AppCompatEditText password;
    private AppCompatEditText confirmPassword;

    private UserPreference userPreference;
    private ApplicationGlobal applicationGlobal;
    /**
     * Taken from ApplicationGlobal, so the QuickBlox sign-up goes through the app-wide executor
     * rather than a per-screen one.
     */
    protected QBResRequestExecutor requestExecutor;

    RelativeLayout mainSignUpLayout;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The shared singletons must be fetched here, before any click can reach
        // startSignUpNewUser or getRegisterPacket, since those use requestExecutor and
        // userPreference.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        applicationGlobal = ApplicationGlobal.getInstance();
        requestExecutor = applicationGlobal.getQbResRequestExecutor();
        userPreference = applicationGlobal.getPreference();
        initView();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mobileNumber = extras.getString("mobile");
            mobileCode = extras.getString("mobileCode");
        }
    }

    private void initView() {
        username = (AppCompatEditText) findViewById(R.id.userName);
        emailAddress = (AppCompatEditText) findViewById(R.id.emailAddress);
        password = (AppCompatEditText) findViewById(R.id.password);
        confirmPassword = (AppCompatEditText) findViewById(R.id.confirmPassword);

        mainSignUpLayout = (RelativeLayout) findViewById(R.id.mainsignUplayout);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            }
        }
    }

    @Override
    public void onClick(View view) {
        // In the sign-up branch each check stops at the first failure: it focuses that field and
        // shows its message. Only when every check passes is the QuickBlox sign-up started.
        switch (view.getId()) {
            case R.id.signUp:

                if (CommonTasks.isEmpty(emailAddress)) {
                    emailAddress.requestFocus();
                    errordialog(getResources().getString(R.string.email_req));
                } else if (!CommonTasks.isEmailValid(emailAddress.getText().toString())) {
                    emailAddress.requestFocus();
                    errordialog(getResources().getString(R.string.email_valid));
                } else if (CommonTasks.isEmpty(password)) {
                    password.requestFocus();
                    errordialog(getResources().getString(R.string.password_req));
                } else if (password.length() < 6) {
                    password.requestFocus();
                    errordialog(getResources().getString(R.string.password_condition));
                } else if (CommonTasks.isEmpty(confirmPassword)) {
                    confirmPassword.requestFocus();
                    errordialog(getResources().getString(R.string.password_req));
                } else if (!CommonTasks.isPasswordMatching(password.getText().toString(), confirmPassword.getText().toString())) {
                    // On a mismatch focus goes to the first password field, not the confirmation
                    // field.
                    password.requestFocus();
                    errordialog(getResources().getString(R.string.password_match));
                } else {
                    // The email was checked non-empty above, so createQBUserWithCurrentData
                    // returns a user here, not null.
                    startSignUpNewUser(createQBUserWithCurrentData());
                }

                break;

            case R.id.signIn:
                // onBackPressed already sets the reverse slide, and the same transition is set
                // again right after.
                onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

                break;

            case R.id.mainsignUplayout:
                // Tapping the background layout dismisses the soft keyboard.
                CommonTasks.hideKeyBoard(this);
                break;

        }
    }



    /**
     * On QuickBlox success it stores the user locally, starts the call service, then posts the
     * backend registration with this activity as the callback, so the outcome arrives in
     * onJsonObjectSuccess or onFailure.
     */
    private void startSignUpNewUser(final QBUser newUser) {
        requestExecutor.signUpNewUser(newUser, new QBEntityCallback<QBUser>() {
                    @Override
                    public void onSuccess(QBUser result, Bundle params) {
                        // The password typed on this screen is put on the returned user before
                        // that user is saved and handed to CallService.
                        result.setPassword(password.getText().toString());
                        System.out.println("qbdetails " + result.getFullName());


                        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance();
                        // The first tag of the returned user is kept as the room name;
                        // createQBUserWithCurrentData gave the user the single tag "nwo".
                        sharedPrefsHelper.save("current_room_name", result.getTags().get(0));
                        sharedPrefsHelper.saveQbUser(result);

                        CallService.start(ApplicationGlobal.getInstance().getApplicationContext(), result);
                        // The QuickBlox id from the result links the two accounts in the packet;
                        // getRegisterPacket yields null if building the JSON fails.
                        CallWebService.getInstance(SignUpActivity.this,true).hitJSONObjectVolleyWebServiceforPost(Request.Method.POST, ApplicationGlobal.BASE_URL + "users", getRegisterPacket(result.getId()), SignUpActivity.this);

                        }



                    @Override
                    public void onError(QBResponseException e) {
                        // HTTP 422 from QuickBlox is reported as an already registered account in
                        // a dialog; every other error gets only a long toast.
                        if(e.getHttpStatusCode() == 422){
                            errordialog(getResources().getString(R.string.alreadyRegistered));
                        }
                        else {
                            Toaster.longToast(R.string.sign_up_error);
                        }

                    }
                }
        );
    }

    /**
     * Returns null when the email field is empty. Otherwise it returns a user whose login is the
     * email, with the typed full name and password and one tag, "nwo".
     */
    private QBUser createQBUserWithCurrentData() {
        QBUser qbUser = null;
        if (!TextUtils.isEmpty(emailAddress.getText().toString())) {
            StringifyArrayList<String> userTags = new StringifyArrayList<>();
            userTags.add("nwo");
            qbUser = new QBUser();
            qbUser.setFullName(username.getText().toString());
            qbUser.setLogin(emailAddress.getText().toString());
            qbUser.setPassword(password.getText().toString());
            qbUser.setTags(userTags);
        }
        return qbUser;
    }

    /**
     * Builds {"user": {...}} from the form fields, the phone extras, the QuickBlox id and the
     * stored device token, with fixed user_type "user" and device_type "Android". Any exception
     * while building yields null instead of a partial packet.
     */
    private JSONObject getRegisterPacket(int userQbid) {
        JSONObject pack = null;
        try {
            JSONObject user = new JSONObject();
            user.put("email", emailAddress.getText().toString());
            user.put("password", password.getText().toString());
            user.put("user_name", username.getText().toString());
            user.put("phone_number", mobileNumber);
            user.put("phone_code", mobileCode);
            user.put("quickblox_id", userQbid);
            user.put("user_type", "user");
            user.put("device_token", userPreference.getStringData("device_token"));
            user.put("device_type", "Android");
            pack = new JSONObject();
            pack.put("user", user);
        } catch (Exception e) {
            pack = null;
        }
        return pack;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    @Override
    public void onJsonObjectSuccess(JSONObject response) {
        try {
            // Only a true status goes on; a false status does nothing. A missing key throws
            // JSONException, which sets logged_id false and shows the network error, while values
            // saved before the failing key stay saved.
            if (response.getBoolean(Constants.STATUS)) {
                JSONObject jsonUser = response.getJSONObject("user");
                // With firstTime false and logged_id true, SplashScreen goes straight to
                // MainActivity on the next launch.
                userPreference.saveData("firstTime",  false);
                userPreference.saveData("logged_id",  true);
                userPreference.saveData("email", jsonUser.getString("email"));
                userPreference.saveData("user_name", jsonUser.getString("user_name"));
                userPreference.saveData("pushStatus",  true);
                // Code and number are joined with no separator, for example "44" and "7000000000"
                // become "447000000000".
                userPreference.saveData("phone_number", jsonUser.getString("phone_code") + jsonUser.getString("phone_number"));
                userPreference.saveData("id", jsonUser.getInt("id"));
                userPreference.saveData("image", jsonUser.getString("image"));
                userPreference.saveData("authentication_token",  jsonUser.getString("authentication_token"));



                Intent newActivity = new Intent(SignUpActivity.this, MainActivity.class);
                newActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and drops
                // the screens above it; finish() then removes this one.
                newActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(newActivity);
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);


            }
        } catch (JSONException e) {
            e.printStackTrace();
            userPreference.saveData("logged_id", false);
            errordialog(getResources().getString(R.string.network_error));
        }
    }

    @Override
    public void onJsonArrarSuccess(JSONArray response) {

    }

    @Override
    public void onFailure(String message) {
        // Errors reported by CallWebService are shown with their message text as it is.
        errordialog(message);
    }

    @Override
    public void onJsonObjectSuccess(JsonObject jsonObject) {

    }


    /**
     * Inflates a two-button layout and puts text in its title. Both buttons only dismiss, so it
     * acts as a plain message box. The views are looked up after show(), which works because they
     * belong to the already inflated dialogView.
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

}
