/*
 * Signs a user in: the form's email and password are checked locally, posted to the sign-in
 * endpoint, and the JSON reply decides what follows. A reply that flags an existing session stores
 * the email and token, then offers to end that session through a confirm dialog and a logout GET.
 * A fresh login stores the profile in UserPreference, signs the same credentials in to QuickBlox,
 * copies the user's groups and their members into the local database, starts CallService and opens
 * MainActivity. Both web calls report back through CallBackInterface methods, and the error paths
 * end in the one-button dialog.
 */
package com.taltafen.nwouser.common.activities;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.chat.activities.RequestPermissions;
import com.taltafen.nwouser.chat.model.Contact;
import com.taltafen.nwouser.chat.model.MessageModel;
import com.taltafen.nwouser.chat.services.CallService;
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import com.taltafen.nwouser.common.common.CallBackInterface;
import com.taltafen.nwouser.common.common.CallWebService;
import com.taltafen.nwouser.common.common.CommonTasks;
import com.taltafen.nwouser.common.common.Constants;
import com.taltafen.nwouser.common.common.UserPreference;
import com.taltafen.nwouser.common.helpers.DbHelper;
import com.taltafen.nwouser.common.utils.RefreshUserChatActivity;
import com.quickblox.auth.session.QBSettings;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.sample.core.utils.SharedPrefsHelper;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import in.workarounds.typography.AppCompatEditText;
import in.workarounds.typography.AppCompatTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.commons.lang3.StringEscapeUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as the callback for the sign-in request, so the POST sent
 * from onClick is answered in onJsonObjectSuccess(JSONObject) or onFailure below.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, CallBackInterface {


    /**
     * The text of these fields is read again when the reply arrives, so the password given to
     * QuickBlox is whatever the field holds at that moment; logoutUser clears both.
     */
    private AppCompatEditText username,password;
    private ApplicationGlobal applicationGlobal;
    private UserPreference userPreference;
    /**
     * Kept as a field so the permission-result callback reuses the helper that made the request.
     */
    private RequestPermissions requestPermissions;
    RelativeLayout mainLayout;
    DbHelper mDbHandler;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Preferences and database come from the application-wide singleton, so values saved here
        // are read back by other screens through the same UserPreference.
        applicationGlobal = ApplicationGlobal.getInstance();
        userPreference = applicationGlobal.getPreference();
        mDbHandler = applicationGlobal.getmDbHelperInstance();
        initView();
        requestPermissions = new RequestPermissions();
        // Runtime permissions exist only from API 23; below that nothing is asked, and on newer
        // versions the request is made only while READ_CONTACTS is still not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

                requestPermissions.checkPermissions(this);
            }
        }

    }

    /**
     * initializes all views
     *
     */
    private void initView() {
        username = (AppCompatEditText) findViewById(R.id.emailAddress);
        password = (AppCompatEditText) findViewById(R.id.password);
        mainLayout  = (RelativeLayout) findViewById(R.id.main_Signin_layout);
        // Only the background layout gets a listener here; tapping it reaches the
        // main_Signin_layout case in onClick, which hides the keyboard.
        mainLayout.setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Contacts are read only for request code 100 when the first permission in the result was
        // granted; any other code, an empty result from a cancelled request, or a denial does
        // nothing.
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            requestPermissions.ReadPhoneContacts(this);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        // Ids without a case fall through the switch and nothing happens.
        switch (v.getId()) {

            case R.id.termandConditions:
                Intent i = new Intent(this, TermsAndConditions.class);
                startActivity(i);
                break;
            case R.id.signIn:

                // Checks run in the order empty email, malformed email, empty password; the first
                // one that fails focuses its field and shows its message, and the request is sent
                // only when all three pass.
                if(CommonTasks.isEmpty(username))
                {
                    username.requestFocus();
                    errordialog(getResources().getString(R.string.email_req));


                }
                else if(!CommonTasks.isEmailValid(username.getText().toString()))
                {
                    username.requestFocus();
                    errordialog(getResources().getString(R.string.email_valid));


                }else if(CommonTasks.isEmpty(password))
                {
                    password.requestFocus();
                    errordialog(getResources().getString(R.string.password_req));


                }

                else {
                    // The body is built by getLoginPacket from the current field values.
                    CallWebService.getInstance(this,true).hitJSONObjectVolleyWebServiceforPost(Request.Method.POST, ApplicationGlobal.BASE_URL + "users/sign_in.json", getLoginPacket(), this);
                }

                break;
            case R.id.forgotPassword:
                // Forgot password and sign up share RegisterMobileActivity and are told apart by
                // the isRegister extra, false here and true below.
                Intent register1 = new Intent(this, RegisterMobileActivity.class);
                register1.putExtra("isRegister",false);
                startActivity(register1);

                // Finishing this activity means Back from the registration screen does not return
                // to the login form.
                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.signUp:

                Intent register = new Intent(this, RegisterMobileActivity.class);
                register.putExtra("isRegister",true);
                startActivity(register);

                finish();
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;


            case R.id.main_Signin_layout:
                CommonTasks.hideKeyBoard(this);
                break;
        }
    }

    /**
     * Builds {"user": {email, password, app_type "user", device_token, device_type "Android"}}
     * with device_token read from preferences; if any put throws, the method returns null instead
     * of a partial packet.
     */
    private JSONObject getLoginPacket() {
        JSONObject object = null;

        try {


            JSONObject jobj= new JSONObject();
            jobj.put("email",username.getText().toString());
            jobj.put("password",password.getText().toString());
            jobj.put("app_type","user");

            jobj.put("device_token",userPreference.getStringData("device_token"));

            jobj.put("device_type","Android");


            object = new JSONObject();
            object.put("user",jobj);

        } catch (Exception e) {
            object = null;
        }
        return object;
    }

    @Override
    public void onJsonObjectSuccess(JSONObject object) {
        try {
            // A false status does nothing at all; a missing status, is_login or user key throws
            // JSONException and lands in the catch at the end.
            if (object.getBoolean(Constants.STATUS)) {

                // is_login true means the account already has a live session: only email and token
                // are saved, no other profile data is written and no screen is opened; the user is
                // asked whether to log that session out.
                if(object.getBoolean("is_login"))
                {

                        JSONObject user = object.getJSONObject("user");

                        userPreference.saveData("email", user.getString("email"));

                        userPreference.saveData("authentication_token", user.getString("authentication_token"));


                    showTwoBtnerrordialog(getResources().getString(R.string.already_logged_in));
                }
                else
                {

                    JSONObject user = object.getJSONObject("user");

                    // These values are saved before the group step because the info messages below
                    // read id and image back from preferences.
                    userPreference.saveData("firstTime", false);
                    userPreference.saveData("logged_id", true);
                    userPreference.saveData("email", user.getString("email"));
                    userPreference.saveData("user_name", user.getString("user_name"));
                    // Phone code and number are joined with no separator, so "+1" and "5550100"
                    // become "+15550100".
                    userPreference.saveData("phone_number", user.getString("phone_code") + user.getString("phone_number"));
                    userPreference.saveData("id", user.getInt("id"));
                    userPreference.saveData("image", user.getString("image"));
                    userPreference.saveData("pushStatus", true);
                    userPreference.saveData("authentication_token", user.getString("authentication_token"));
                    userPreference.saveData("quickblox_id", user.getInt("quickblox_id"));

                    final QBUser quser = new QBUser();
                    // The chat user reuses the server's quickblox_id, uses the email as login and
                    // the typed password, so chat and app credentials match; it is also stored
                    // through SharedPrefsHelper.
                    quser.setId(user.getInt("quickblox_id"));
                    quser.setLogin(user.getString("email"));
                    quser.setPassword(password.getText().toString());
                    quser.setFullName(user.getString("user_name"));
                    SharedPrefsHelper helper1 = SharedPrefsHelper.getInstance();
                    helper1.save("current_room_name", "nwo");

                    SharedPrefsHelper helper = SharedPrefsHelper.getInstance();
                    helper.saveQbUser(quser);
                    QBSettings.getInstance().setAutoCreateSession(true);

                    // signIn runs asynchronously and its result is not awaited, so the group
                    // import and the screen change below go ahead straight away.
                    QBUsers.signIn(quser).performAsync(new QBEntityCallback<QBUser>() {
                        @Override
                        public void onSuccess(QBUser someUser, Bundle args) {
                        }

                        @Override
                        public void onError(QBResponseException e) {

                        }
                    });

                    // store the groups the user belongs to, with their members, in the local database
                    if (user.has("group")) {
                        // Converted to a Gson tree, where get returns null for an absent key while
                        // a JSON null becomes JsonNull; that is why image, user_quickblox and url
                        // are tested with isJsonNull.
                        JsonArray mainarray = new Gson().fromJson(user.getJSONArray("group").toString(), JsonArray.class);

                        if (mainarray.size() != 0 || mainarray == null) {
                            for (int j = 0; j < mainarray.size(); j++) {
                                JsonObject jsonObject1 = mainarray.get(j).getAsJsonObject();
                                Contact user1 = new Contact();
                                // The group id serves as the contact id, the key for its
                                // participants and the name of its message table.
                                int group_id = jsonObject1.get("id").getAsInt();
                                user1.setUserId(group_id);
                                if (!jsonObject1.get("image").isJsonNull()) {
                                    user1.setProfilePic(jsonObject1.get("image").getAsString());
                                }
                                user1.setUserName(jsonObject1.get("name").getAsString());
                                JsonArray jArray = jsonObject1.getAsJsonArray("group_members");

                                for (int i = 0; i < jArray.size(); i++) {
                                    JsonObject jOBJ = jArray.get(i).getAsJsonObject();
                                    String name = jOBJ.get("user_name").getAsString();
                                    int user_id = jOBJ.get("user_user_id").getAsInt();

                                    // A member whose user_quickblox is JSON null is stored with
                                    // QuickBlox id 0.
                                    int quick_blox_id = 0;
                                    Log.i("jOBJNN", jOBJ.toString());
                                    if(jOBJ.get("user_quickblox").isJsonNull()) {
                                        quick_blox_id = 0;
                                    }else {
                                        quick_blox_id = jOBJ.get("user_quickblox").getAsInt();

                                    }

                                    String number = jOBJ.get("phone_number").getAsString();
                                    boolean isAdmin = jOBJ.get("is_admin").getAsBoolean();
                                    // is_admin is stored as 1 or 0 in the participants table.
                                    int admin = 0;
                                    if (isAdmin) {
                                        admin = 1;
                                    } else {
                                        admin = 0;
                                    }
                                    JsonObject user_image_obj = jOBJ.getAsJsonObject("user_image");


                                    // url stays null when the user_image object holds a JSON null.
                                    String url = null;
                                    if (!user_image_obj.get("url").isJsonNull()) {
                                        url = user_image_obj.get("url").getAsString();
                                    }

                                    Contact contact = new Contact();
                                    contact.setUserId(user_id);
                                    contact.setUserName(name);
                                    contact.setUser_qbId(quick_blox_id);
                                    contact.setProfilePic(url);
                                    contact.setPhone(number);

                                    // Each member row is tied to the group id and its admin flag.
                                    ApplicationGlobal.getInstance().getmDbHelperInstance().insertParticipants(contact, group_id, admin);
                                }
                                // The group itself is saved as a contact with isGroup 1; its
                                // phone, email and QuickBlox id are never set on user1, so
                                // insertOrUpdateContact receives whatever a new Contact holds for
                                // them.
                                user1.setIsGroup(1);
                                // The per-group table is created before insertGroupChatData writes
                                // into it below.
                                ApplicationGlobal.getInstance().getmDbHelperInstance().createGroupTable(String.valueOf(group_id));
                                long id = 0;
                                id = ApplicationGlobal.getInstance().getmDbHelperInstance().insertOrUpdateContact(user1.getUserId(), user1.getUserName(), user1.getProfilePic(), user1.getPhone(),user1.getEmail(), user1.getUser_qbId(), "0", user1.getIsGroup());

                                // The info message is added only when insertOrUpdateContact
                                // returns a positive id; 0 or less skips it and the event post.
                                if (id > 0) {
                                    MessageModel messageModel = new MessageModel();
                                    messageModel.setMessageType("info");
                                    // unescapeJava turns escape sequences such as \n in the string
                                    // resource into real characters; the group name is appended
                                    // before unescaping.
                                    messageModel.setMessageText(StringEscapeUtils.unescapeJava(getResources().getString(R.string.addedInGroup) + user1.getUserName()));
                                    messageModel.setConversationId(user1.getUserId());

                                    // UTC time with a literal Z in the pattern
                                    // yyyy-MM-dd'T'HH:mm:ss.SSS'Z'; the same string is used for
                                    // both the created and updated stamps.
                                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                    df.setTimeZone(TimeZone.getTimeZone("UTC"));
                                    String getCurrentDateTime = df.format(Calendar.getInstance().getTime());


                                    messageModel.setCreateAt(getCurrentDateTime);
                                    messageModel.setUpdateAt(getCurrentDateTime);
                                    messageModel.setReceiver_id(user1.getUserId());
                                    // Sender id and picture come from the preferences saved above,
                                    // so the message is attributed to the user who just signed in
                                    // and labelled "You".
                                    messageModel.setSender_id(ApplicationGlobal.getInstance().getPreference().getIntData("id"));
                                    messageModel.setCurrentUser(true);
                                    messageModel.setUserProfilePic(ApplicationGlobal.getInstance().getPreference().getStringData("image"));
                                    messageModel.setSenderName("You");

                                    ApplicationGlobal.getInstance().getmDbHelperInstance().insertGroupChatData(messageModel, String.valueOf(group_id));

                                    // Subscribers to RefreshUserChatActivity get the group id and
                                    // can reload that chat.
                                    EventBus.getDefault().post(new RefreshUserChatActivity(group_id));


                                }


                            }
                        }
                    }

                    Intent tempIntent = new Intent(this, CallService.class);
                    // CallService gets the QuickBlox user and a PendingIntent from
                    // createPendingResult, whose results would come back to this activity with
                    // request code 1002.
                    PendingIntent pendingIntent = createPendingResult(1002, tempIntent, 0);
                    CallService.start(this, quser, pendingIntent);


                    // MainActivity opens only after preferences and groups are stored; this
                    // activity is finished so Back does not return to login.
                    Intent confirm = new Intent(this, MainActivity.class);
                    startActivity(confirm);

                    finish();
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }

            }
        }catch (JSONException e)
        {
            e.printStackTrace();
            // Any JSONException, even one thrown after some preferences were written, resets
            // logged_id to false and shows the network error; values already saved are not
            // removed.
            userPreference.saveData("logged_id", false);
            errordialog(getResources().getString(R.string.network_error));
        }

    }

    /**
     * Part of CallBackInterface; the sign-in reply is handled only in the JSONObject form.
     */
    @Override
    public void onJsonArrarSuccess(JSONArray array) {

    }

    @Override
    public void onFailure(String message) {
        // Failure text from the web call is shown unchanged.
        errordialog(message);
    }

    @Override
    public void onJsonObjectSuccess(JsonObject jobj) {
    }

    private void errordialog(String message)
    {
        // Each call builds a new dialog, shows it and then sets its message; OK only dismisses.
        // The activity window's background is also set transparent every time.
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        View dialogView = inflater.inflate(R.layout.single_button_dialog_new, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        AppCompatTextView positiveTxt = (AppCompatTextView) dialogView.findViewById(R.id.txt_ok);
        AppCompatTextView title = (AppCompatTextView) dialogView.findViewById(R.id.dialog_msg);
        title.setText(message);
        positiveTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }
    private void showTwoBtnerrordialog(String message)
    {
        // Same construction with two buttons: OK dismisses and then calls logoutUser, Cancel only
        // dismisses and leaves the user on the login form.
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        View dialogView = inflater.inflate(R.layout.two_buttons_dialog_new, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();

        AppCompatTextView positiveTxt = (AppCompatTextView) dialogView.findViewById(R.id.txt_ok);
        AppCompatTextView negativeTxt = (AppCompatTextView) dialogView.findViewById(R.id.txt_cancel);
        AppCompatTextView title = (AppCompatTextView) dialogView.findViewById(R.id.dialog_msg);
        title.setText(message);
        positiveTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                logoutUser();
            }
        });
        negativeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }

    /**
     * Logs the user out on the server and clears the login form.
     */
    private void logoutUser() {

        JSONObject object = new JSONObject();

        // GET with an empty body; the reply goes to this anonymous callback rather than the
        // activity's own onJsonObjectSuccess, so it is never treated as a sign-in reply.
        CallWebService.getInstance(this,true).hitJSONObjectVolleyWebServiceforGet(Request.Method.GET, ApplicationGlobal.BASE_URL + "users/user_logout", object,true,new CallBackInterface() {
            @Override
            public void onJsonObjectSuccess(JSONObject jsonObject) {
                try {

                    // Only a true status clears the form and the logged_id flag; a false status or
                    // a JSONException leaves everything as it was and shows nothing.
                    if (jsonObject.getBoolean(Constants.STATUS)) {

                            Toast.makeText(LoginActivity.this, getResources().getString(R.string.logged_out), Toast.LENGTH_SHORT).show();

                            // Fields are emptied so credentials must be typed again before the
                            // next sign-in.
                            username.setText("");
                            password.setText("");
                            userPreference.saveData("logged_id", false);

                    }

                } catch (JSONException e) {

                }
            }

            @Override
            public void onJsonArrarSuccess(JSONArray jsonArray) {

            }

            @Override
            public void onFailure(String response) {
                // A failed logout shows the message in the one-button dialog and changes no stored
                // values.
                errordialog(response);
            }

            @Override
            public void onJsonObjectSuccess(JsonObject jobj) {

            }
        });
    }

}
