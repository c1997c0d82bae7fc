/*
 * Receives Firebase Cloud Messaging data pushes and routes each one by its payload keys to ride,
 * group membership, group chat or one-to-one chat handlers. onCreate sets up the DbHelper and
 * preferences those handlers use, so it must run before any message arrives. Shared state sits in
 * the ApplicationGlobal singleton. Handlers record the call number and the last conversation that
 * received something, and they compare against the open conversation to decide whether to notify.
 * Membership handlers store an info line and post a RefreshUserChatActivity event on EventBus.
 * Message handlers store the message and raise a custom-layout notification. downloadFile yields a
 * local attachment path and refuses any path outside its folder.
 */
package com.taltafen.nwouser.common.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.widget.RemoteViews;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.cab.Models.DriverModel;
import com.taltafen.nwouser.cab.fragments.MapCabFragment;
import com.taltafen.nwouser.chat.activities.UserChatActivity;
import com.taltafen.nwouser.chat.activities.UserChatSecondActivity;
import com.taltafen.nwouser.chat.model.Contact;
import com.taltafen.nwouser.chat.model.MessageModel;
import com.taltafen.nwouser.chat.services.CallService;
import com.taltafen.nwouser.chat.utils.NotificationUtil;
import com.taltafen.nwouser.common.activities.MainActivity;
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import com.taltafen.nwouser.common.common.UserPreference;
import com.taltafen.nwouser.common.helpers.DbHelper;
import com.taltafen.nwouser.common.utils.RefreshUserChatActivity;
import com.quickblox.messages.services.fcm.QBFcmPushListenerService;
import com.quickblox.sample.core.utils.SharedPrefsHelper;
import com.quickblox.users.model.QBUser;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Subclasses QBFcmPushListenerService and overrides onCreate and onMessageReceived. The private
 * handlers below are reached only through onMessageReceived; downloadFile is the one public
 * helper.
 */
public class FCMMessageHandler extends QBFcmPushListenerService {

    /**
     * Every notify call in this class passes this id, so a new notification replaces whichever one
     * this service posted before instead of adding a second entry.
     */
    private static final int NOTIFICATION_ID = 0;
    /**
     * All three notification builders use this one channel. On API 26 and later the channel is
     * created with this id just before each post, because a notification aimed at a channel that
     * does not exist is not shown there.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "my_notification_channel";
    public NotificationUtil notificationUtil;
    ApplicationGlobal applicationGlobal;
    /**
     * Filled when the service object is constructed and filled again in onCreate from the same
     * ApplicationGlobal preference. The handlers read the "id" and "pushStatus" values through it.
     */
    UserPreference userPreference = ApplicationGlobal.getInstance().getPreference();
    DbHelper mDbHandler;
    private static final String TAG = "FCMMessage";


    /**
     * Kind codes passed as downloadFile's type argument, one per attachment kind.
     */
    private static final int MEDIA_TYPE_IMAGE = 1;
    private static final int MEDIA_TYPE_VIDEO = 2;
    private static final int MEDIA_TYPE_AUDIO = 3;
    private static final int MEDIA_TYPE_GIF = 4;
    private static final int MEDIA_TYPE_DOC = 5;
    private static final int MEDIA_TYPE_RECORDING = 6;

    @Override
    public void onCreate() {
        // The base service's setup runs first. The fields set after it must be ready before
        // onMessageReceived, since the group and chat routes write through mDbHandler and read
        // userPreference.
        super.onCreate();
        notificationUtil = NotificationUtil.getInstance(this);
        applicationGlobal = ApplicationGlobal.getInstance();
        userPreference = applicationGlobal.getPreference();
        // The helper is built on the application context rather than on this service instance.
        mDbHandler = new DbHelper(getApplicationContext());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // The call number is copied into ApplicationGlobal before any routing, for every message
        // that carries it. A message without the key leaves the previously stored number in place.
        String number = remoteMessage.getData().get("number");

        if (number != null) {
            ApplicationGlobal.getInstance().setCall_number(number);

        }


        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance();

        // When a chat user is saved locally and the payload carries thread_id, CallService is
        // started for that user. This is independent of the routing below, so the same message may
        // also be stored or shown.
        if (sharedPrefsHelper.hasQbUser()) {
            QBUser qbUser = sharedPrefsHelper.getQbUser();
            if (remoteMessage.getData().containsKey("thread_id")) {
                startLoginService(qbUser);
            }
        }


        if (remoteMessage.getNotification() != null) {

        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            remoteMessage.toString();
            // Routing follows key order: a "detail" key wins, then a "type" of exactly Cancel,
            // then the body text. Data with none of these is ignored. Both ride routes go to
            // sendRideNotification, which decides again from the JSON held inside body.
            if (remoteMessage.getData().containsKey("detail")) {
                sendRideNotification(remoteMessage);

            } else if (remoteMessage.getData().containsKey("type") && remoteMessage.getData().get("type").equals("Cancel")) {
                sendRideNotification(remoteMessage);
            } else if (remoteMessage.getData().get("body") != null) {
                // The lower-case form must match exactly, while the capitalised form is compared
                // after trimming. So " Add in group " is accepted, but " add in group " is not.
                if (remoteMessage.getData().get("body").toString().equals("add in group") || remoteMessage.getData().get("body").toString().trim().equals("Add in group")) {//group_created
                    group_created(remoteMessage);
                } else {
                    // Once notifaction_type is present (key spelled as is), only its value
                    // decides. group_type goes to group chat and any other value goes to
                    // one-to-one chat, so the membership texts below are checked only on messages
                    // without that key.
                    if (remoteMessage.getData().containsKey("notifaction_type")) {
                        if (remoteMessage.getData().get("notifaction_type").equals("group_type")) {
                            group_chat_message(remoteMessage);
                        } else {
                            sendNotification(remoteMessage);
                        }
                    } else if (remoteMessage.getData().get("body").toString().trim().equalsIgnoreCase("Remove In Group")) {
                        // These membership commands compare the trimmed body case-insensitively,
                        // so " remove in group " also reaches remove_participant.
                        remove_participant(remoteMessage);
                    } else if (remoteMessage.getData().get("body").toString().trim().equalsIgnoreCase("update_name_image")) {
                        update_name_image_ofGroup(remoteMessage);
                    } else if (remoteMessage.getData().get("body").toString().trim().equalsIgnoreCase("Exit Group")) {
                        exit_group(remoteMessage);
                    } else if (remoteMessage.getData().get("body").toString().trim().equalsIgnoreCase("Make Admin")) {
                        make_group_admin(remoteMessage);
                    } else if (remoteMessage.getData().get("body").toString().trim().equalsIgnoreCase("Remove Admin"))
                        remove_admin(remoteMessage);
                    else {
                        // Any other body text is handled as a one-to-one chat message.
                        sendNotification(remoteMessage);
                    }
                }


            }
        }

    }

    private void startLoginService(QBUser qbUser){
        // Delegates to CallService.start with this service as the Context and the locally saved
        // chat user.
        CallService.start(this, qbUser);
    }

    /**
     * "user" holds a JSON object as text and must have id and user_name. group_id must be a plain
     * decimal integer, or Integer.parseInt throws and the exception leaves onMessageReceived
     * uncaught.
     */
    private void make_group_admin(RemoteMessage remoteMessage) {
        Gson gson = new Gson();
        JsonObject user = gson.fromJson(remoteMessage.getData().get("user"), JsonObject.class);
        int user_id = user.get("id").getAsInt();
        String current_user = remoteMessage.getData().get("current_user").toString();
        String user_name = user.get("user_name").getAsString();

        String from_which_group = remoteMessage.getData().get("group_id").toString();


        // The admin flag is changed for whichever user the payload names. The info line is written
        // only when the DB reports a changed row and that user is the local account (preference
        // "id"), so promoting someone else changes only the stored flag.
        if (mDbHandler.makeas_groupAdmin(Integer.parseInt(from_which_group), user_id) > 0) {
            if (user_id == ApplicationGlobal.getInstance().getPreference().getIntData("id")) {
                MessageModel messageModel = new MessageModel();
                messageModel.setMessageType("info");
                messageModel.setMessageText(StringEscapeUtils.unescapeJava(" You are now admin "));
                messageModel.setConversationId(Integer.parseInt(from_which_group));


                // The literal 'Z' suffix is truthful only because the zone is forced to UTC on the
                // next line. A moment at 14:05:09.120 UTC gives a time part of T14:05:09.120Z.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                String date = df.format(Calendar.getInstance().getTime());

                messageModel.setCreateAt(date);
                messageModel.setUpdateAt(date);
                messageModel.setReceiver_id(Integer.parseInt(from_which_group));
                // The info line is stored as sent by the local account, named "You" and flagged as
                // the current user, with the group id as receiver.
                messageModel.setSender_id(ApplicationGlobal.getInstance().getPreference().getIntData("id"));
                messageModel.setCurrentUser(true);
                messageModel.setUserProfilePic(ApplicationGlobal.getInstance().getPreference().getStringData("image"));
                messageModel.setSenderName("You");
                // Marks this group as the last conversation that received something, before the
                // row is inserted.
                ApplicationGlobal.getInstance().setReceived_conversationId(Integer.parseInt(from_which_group));
                long message_id = mDbHandler.insertGroupChatData(messageModel, from_which_group);
                // The refresh event is posted only when the insert returned a positive row id. It
                // carries the group id for EventBus subscribers.
                if (message_id > 0) {
                    RefreshUserChatActivity model = new RefreshUserChatActivity(Integer.parseInt(from_which_group));
                    EventBus.getDefault().post(model);
                }
            }

        }
    }

    /**
     * Same flow as make_group_admin with the flag cleared instead of set. Only when the named user
     * is the local account is an info line written, naming current_user as the one who removed the
     * role.
     */
    private void remove_admin(RemoteMessage remoteMessage) {
        Gson gson = new Gson();
        JsonObject user = gson.fromJson(remoteMessage.getData().get("user"), JsonObject.class);
        int user_id = user.get("id").getAsInt();
        String current_user = remoteMessage.getData().get("current_user").toString();
        String user_name = user.get("user_name").getAsString();

        String from_which_group = remoteMessage.getData().get("group_id").toString();


        if (mDbHandler.remove_as_groupAdmin(Integer.parseInt(from_which_group), user_id) > 0) {
            if (user_id == ApplicationGlobal.getInstance().getPreference().getIntData("id")) {
                MessageModel messageModel = new MessageModel();
                messageModel.setMessageType("info");
                messageModel.setMessageText(StringEscapeUtils.unescapeJava(" you are removed as admin by " + current_user));
                messageModel.setConversationId(Integer.parseInt(from_which_group));


                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                String date = df.format(Calendar.getInstance().getTime());

                messageModel.setCreateAt(date);
                messageModel.setUpdateAt(date);
                messageModel.setReceiver_id(Integer.parseInt(from_which_group));
                messageModel.setSender_id(ApplicationGlobal.getInstance().getPreference().getIntData("id"));
                messageModel.setCurrentUser(true);
                messageModel.setUserProfilePic(ApplicationGlobal.getInstance().getPreference().getStringData("image"));
                messageModel.setSenderName("You");
                ApplicationGlobal.getInstance().setReceived_conversationId(Integer.parseInt(from_which_group));
                long message_id = mDbHandler.insertGroupChatData(messageModel, from_which_group);
                if (message_id > 0) {
                    RefreshUserChatActivity model = new RefreshUserChatActivity(Integer.parseInt(from_which_group));
                    EventBus.getDefault().post(model);
                }
            }

        }
    }

    /**
     * Here group_id carries a JSON object with id, name and image rather than a plain id. The id
     * is read with JsonElement.toString(), so a JSON number such as 42 yields "42" and parses. A
     * quoted "42" keeps its quotes and makes Integer.parseInt throw. name and image must not be
     * JSON null, since getAsString on a JSON null throws.
     */
    private void update_name_image_ofGroup(RemoteMessage remoteMessage) {
        Gson gson = new Gson();
        JsonObject group = gson.fromJson(remoteMessage.getData().get("group_id"), JsonObject.class);
        String image_url = group.get("image").getAsString();
        String user_name = group.get("name").getAsString();
        String from_which_group = group.get("id").toString();

        String current_user = remoteMessage.getData().get("current_user").toString();
        // The final argument 1 is passed through to DbHelper as given. Unlike the admin handlers,
        // the info line is written whoever made the change, as long as the DB reports an updated
        // row.
        if (mDbHandler.update_name_image_ofGroup(from_which_group, user_name, image_url, 1) > 0) {
            MessageModel messageModel = new MessageModel();
            messageModel.setMessageType("info");
            messageModel.setMessageText(StringEscapeUtils.unescapeJava(" Group info updated by " + current_user));
            messageModel.setConversationId(Integer.parseInt(from_which_group));


            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            String date = df.format(Calendar.getInstance().getTime());

            messageModel.setCreateAt(date);
            messageModel.setUpdateAt(date);
            messageModel.setReceiver_id(Integer.parseInt(from_which_group));
            messageModel.setSender_id(ApplicationGlobal.getInstance().getPreference().getIntData("id"));
            messageModel.setCurrentUser(true);
            messageModel.setUserProfilePic(ApplicationGlobal.getInstance().getPreference().getStringData("image"));
            messageModel.setSenderName("You");
            ApplicationGlobal.getInstance().setReceived_conversationId(Integer.parseInt(from_which_group));
            long message_id = mDbHandler.insertGroupChatData(messageModel, from_which_group);
            if (message_id > 0) {
                RefreshUserChatActivity model = new RefreshUserChatActivity(Integer.parseInt(from_which_group));
                EventBus.getDefault().post(model);
            }


        }
    }

    /**
     * The leaving user is removed from the group's stored participants. The info line naming that
     * user and the refresh event follow only if the delete reported a row.
     */
    private void exit_group(RemoteMessage remoteMessage) {

        Gson gson = new Gson();
        JsonObject user = gson.fromJson(remoteMessage.getData().get("user"), JsonObject.class);
        int user_id = user.get("id").getAsInt();
        String current_user = remoteMessage.getData().get("current_user").toString();
        String user_name = user.get("user_name").getAsString();

        String from_which_group = remoteMessage.getData().get("group_id").toString();


        if (mDbHandler.deleteParticiant(Integer.parseInt(from_which_group), user_id) > 0) {
            MessageModel messageModel = new MessageModel();
            messageModel.setMessageType("info");
            messageModel.setMessageText(StringEscapeUtils.unescapeJava(user_name + " exit group "));
            messageModel.setConversationId(Integer.parseInt(from_which_group));


            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            String date = df.format(Calendar.getInstance().getTime());

            messageModel.setCreateAt(date);
            messageModel.setUpdateAt(date);
            messageModel.setReceiver_id(Integer.parseInt(from_which_group));
            messageModel.setSender_id(ApplicationGlobal.getInstance().getPreference().getIntData("id"));
            messageModel.setCurrentUser(true);
            messageModel.setUserProfilePic(ApplicationGlobal.getInstance().getPreference().getStringData("image"));
            messageModel.setSenderName("You");
            ApplicationGlobal.getInstance().setReceived_conversationId(Integer.parseInt(from_which_group));
            long message_id = mDbHandler.insertGroupChatData(messageModel, from_which_group);
            if (message_id > 0) {
                RefreshUserChatActivity model = new RefreshUserChatActivity(Integer.parseInt(from_which_group));
                EventBus.getDefault().post(model);
            }
        }
    }

    /**
     * Same flow as exit_group, differing only in the text, which names the removed user and then
     * current_user, for example "A removed by B".
     */
    private void remove_participant(RemoteMessage remoteMessage) {

        Gson gson = new Gson();
        JsonObject user = gson.fromJson(remoteMessage.getData().get("user"), JsonObject.class);
        int user_id = user.get("id").getAsInt();
        String current_user = remoteMessage.getData().get("current_user").toString();
        String user_name = user.get("user_name").getAsString();

        String from_which_group = remoteMessage.getData().get("group_id").toString();


        if (mDbHandler.deleteParticiant(Integer.parseInt(from_which_group), user_id) > 0) {
                MessageModel messageModel = new MessageModel();
                messageModel.setMessageType("info");
                messageModel.setMessageText(StringEscapeUtils.unescapeJava(user_name + " removed by " + current_user));
                messageModel.setConversationId(Integer.parseInt(from_which_group));


                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                String date = df.format(Calendar.getInstance().getTime());

                messageModel.setCreateAt(date);
                messageModel.setUpdateAt(date);
                messageModel.setReceiver_id(Integer.parseInt(from_which_group));
                messageModel.setSender_id(ApplicationGlobal.getInstance().getPreference().getIntData("id"));
                messageModel.setCurrentUser(true);
                messageModel.setUserProfilePic(ApplicationGlobal.getInstance().getPreference().getStringData("image"));
                messageModel.setSenderName("You");
            ApplicationGlobal.getInstance().setReceived_conversationId(Integer.parseInt(from_which_group));
                long message_id = mDbHandler.insertGroupChatData(messageModel, from_which_group);
                if (message_id > 0) {
                    RefreshUserChatActivity model = new RefreshUserChatActivity(Integer.parseInt(from_which_group));
                    EventBus.getDefault().post(model);
                }
        }
    }

    /**
     * "group" holds a JSON object with id, name, image and group_members. The group's stored
     * contact row, looked up with the flag value 1, decides between adding new members to a known
     * group and creating the group locally.
     */
    private void group_created(RemoteMessage remoteMessage) {
        Gson gson = new Gson();
        JsonObject group = gson.fromJson(remoteMessage.getData().get("group"), JsonObject.class);


        Contact user = new Contact();

        int group_id = group.get("id").getAsInt();
        user.setUserId(group_id);
        // The image key must be present, but a JSON null value just leaves the group picture
        // unset.
        if (!group.get("image").isJsonNull()) {
            user.setProfilePic(group.get("image").getAsString());
        }
        user.setUserName(group.get("name").getAsString());

        Contact iscontact = mDbHandler.getContactDetails(group_id, 1);// check group already is in database or not

        if (iscontact != null) {

            // Stored participant ids come back as strings, so each incoming user id goes through
            // String.valueOf before the contains check.
            ArrayList<String> presentParticipants = mDbHandler.getAllParticipantsIds(String.valueOf(group_id));
            JsonArray group_members = group.getAsJsonArray("group_members");
            String addedby_whom = remoteMessage.getData().get("current_user").toString();


            // Each member needs user_name, user_user_id, user_quickblox, phone_number, a boolean
            // is_admin and a user_image object whose url may be JSON null. Example: with stored
            // ids 5 and 7 and members 5, 7 and 9, only 9 is inserted, and one "<current_user>
            // added <name>" line is written.
            for (int i = 0; i < group_members.size(); i++) {
                JsonObject newObj = group_members.get(i).getAsJsonObject();

                String name = newObj.get("user_name").getAsString();
                int user_id = newObj.get("user_user_id").getAsInt();
                int quick_blox_id = newObj.get("user_quickblox").getAsInt();
                String number = newObj.get("phone_number").getAsString();
                int admin;
                // The boolean is stored as 1 for admin and 0 otherwise.
                if (newObj.get("is_admin").getAsBoolean())
                    admin = 1;
                else
                    admin = 0;
                JsonObject user_image = newObj.getAsJsonObject("user_image");
                String url = null;
                if (!user_image.get("url").isJsonNull()) {
                    url = user_image.get("url").getAsString();
                }


                Contact contact = new Contact();
                contact.setUserId(user_id);
                contact.setUserName(name);
                contact.setUser_qbId(quick_blox_id);
                contact.setProfilePic(url);
                contact.setPhone(number);

                // Set for every member in the payload, new or not, so any non-empty member list
                // marks this group as the last conversation.
                ApplicationGlobal.getInstance().setReceived_conversationId(group_id);
                if (!presentParticipants.contains(String.valueOf(user_id))) {

                    // Only a successful participant insert produces the info line and a refresh
                    // event, one of each per new member.
                    if (mDbHandler.insertParticipants(contact, group_id, admin) > 0) {

                        MessageModel messageModel = new MessageModel();
                        messageModel.setMessageType("info");
                        messageModel.setMessageText(StringEscapeUtils.unescapeJava(addedby_whom + " added " + contact.getUserName()));
                        messageModel.setConversationId(user.getUserId());


                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        df.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String date = df.format(Calendar.getInstance().getTime());

                        messageModel.setCreateAt(date);
                        messageModel.setUpdateAt(date);
                        messageModel.setReceiver_id(user.getUserId());
                        messageModel.setSender_id(ApplicationGlobal.getInstance().getPreference().getIntData("id"));
                        messageModel.setCurrentUser(true);
                        messageModel.setUserProfilePic(ApplicationGlobal.getInstance().getPreference().getStringData("image"));
                        messageModel.setSenderName("You");
                        mDbHandler.insertGroupChatData(messageModel, String.valueOf(group_id));



                        RefreshUserChatActivity model = new RefreshUserChatActivity(group_id);
                        EventBus.getDefault().post(model);


                    }
                }

            }

        } else {


            // Group not stored yet: every member is inserted without comparing against existing
            // rows, and then the group gets its own table and its contact row.
            JsonArray group_members = group.getAsJsonArray("group_members");
            for (int i = 0; i < group_members.size(); i++) {
                JsonObject newObj = group_members.get(i).getAsJsonObject();

                String name = newObj.get("user_name").getAsString();
                int user_id = newObj.get("user_user_id").getAsInt();
                int quick_blox_id = newObj.get("user_quickblox").getAsInt();
                String number = newObj.get("phone_number").getAsString();
                int admin;
                if (newObj.get("is_admin").getAsBoolean())
                    admin = 1;
                else
                    admin = 0;


                JsonObject user_image = newObj.getAsJsonObject("user_image");
                String url = null;
                if (!user_image.get("url").isJsonNull()) {
                    url = user_image.get("url").getAsString();
                }

                Contact contact = new Contact();
                contact.setUserId(user_id);
                contact.setUserName(name);
                contact.setUser_qbId(quick_blox_id);
                contact.setProfilePic(url);
                contact.setPhone(number);

                mDbHandler.insertParticipants(contact, group_id, admin);
            }
            // The contact is flagged as a group before insertOrUpdateContact stores it.
            // createGroupTable runs before insertGroupChatData, so the welcome line, inserted
            // under the same id string, has its per-group table to go into.
            user.setIsGroup(1);
            mDbHandler.createGroupTable(String.valueOf(group_id));
            // Only id, name, picture and group flag were set on this Contact, so the other fields
            // pass whatever a fresh Contact holds. "0" is passed as given.
            long row_id = mDbHandler.insertOrUpdateContact(user.getUserId(), user.getUserName(), user.getProfilePic(),
                    user.getPhone(), user.getEmail(), user.getUser_qbId(), "0", user.getIsGroup());
            // The welcome line and the refresh event follow only when the contact row came back
            // with a positive id.
            if (row_id > 0) {

                MessageModel messageModel = new MessageModel();
                messageModel.setMessageType("info");
                messageModel.setMessageText(StringEscapeUtils.unescapeJava("You were  added in Group " + user.getUserName()));
                messageModel.setConversationId(user.getUserId());


                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                String date = df.format(Calendar.getInstance().getTime());

                messageModel.setCreateAt(date);
                messageModel.setUpdateAt(date);
                messageModel.setReceiver_id(user.getUserId());
                messageModel.setSender_id(ApplicationGlobal.getInstance().getPreference().getIntData("id"));
                messageModel.setCurrentUser(true);
                messageModel.setUserProfilePic(ApplicationGlobal.getInstance().getPreference().getStringData("image"));
                messageModel.setSenderName("You");
                mDbHandler.insertGroupChatData(messageModel, String.valueOf(group_id));
                RefreshUserChatActivity model = new RefreshUserChatActivity(group_id);
                EventBus.getDefault().post(model);


            }


        }

    }


    /**
     * Needs message_id, group_id, user_id, message_type1 and body. It stores the message under the
     * group and resolves a local path for attachments sent by others. It then posts a notification
     * unless that group is the open conversation or pushes are off in preferences.
     */
    private void group_chat_message(RemoteMessage remoteMessage) {


        Intent intent;
        // An activity-opened value of 1 makes the notification open UserChatSecondActivity, and
        // anything else opens UserChatActivity. Both get from_push set to true.
        if (ApplicationGlobal.getInstance().getActivity_opened() == 1) {
            intent = new Intent(this, UserChatSecondActivity.class);
            intent.putExtra("from_push", true);


        } else {
            intent = new Intent(this, UserChatActivity.class);
            intent.putExtra("from_push", true);
        }


        Bundle extras = new Bundle();

        // Without message_id nothing happens: no storage and no notification.
        if (remoteMessage.getData().containsKey("message_id")) {
           // The group must already be stored locally: its contact row is the notification target
           // and supplies the sender picture stored with the message. A message for a group not
           // stored has no table to go to and is dropped.
           Contact contact1= mDbHandler.getContactDetails(Integer.parseInt(remoteMessage.getData().get("group_id")),1);
           if (contact1 == null)
               return;
           intent.putExtra("contact",contact1);


            // If the group id is not yet known as a contact, the group contact just looked up is
            // written back through insertOrUpdateContact.
            if (!mDbHandler.isContactAvailabe(Integer.parseInt(remoteMessage.getData().get("group_id")))) {

                long row_id = mDbHandler.insertOrUpdateContact(contact1.getUserId(), contact1.getUserName(), contact1.getProfilePic(),
                        contact1.getPhone(), contact1.getEmail(), contact1.getUser_qbId(), "0", contact1.getIsGroup());
            }

            int convid = ApplicationGlobal.getInstance().getConversationId();
            MessageModel messageModel = new MessageModel();
            String receiver_conversationId = remoteMessage.getData().get("group_id");
            // message_id and group_id must be decimal integers. The group id is also kept as text,
            // because updateGroupMessage takes the group key as a string.
            messageModel.setMessageId(Integer.parseInt(remoteMessage.getData().get("message_id")));
            messageModel.setConversationId(Integer.parseInt(remoteMessage.getData().get("group_id")));
            ApplicationGlobal.getInstance().setReceived_conversationId(Integer.parseInt(remoteMessage.getData().get("group_id")));
            messageModel.setMessageType(remoteMessage.getData().get("message_type1"));
            // unescapeJava turns Java escape sequences in the body into characters, so a backslash
            // followed by n in the payload becomes a real line break in the stored text.
            messageModel.setMessageText(StringEscapeUtils.unescapeJava(remoteMessage.getData().get("body")));

            // Attachments are handled only when user_id differs from the local id. For the user's
            // own message echoed back, neither a file path nor the download URL is set.
            if (!(Integer.parseInt(remoteMessage.getData().get("user_id")) == userPreference.getIntData("id"))) {
                if (!remoteMessage.getData().get("message_type1").equals("text")) {

                    // Names are stamped with the current time down to milliseconds: 14:05:09.120
                    // gives _140509120 after the date digits. Locale.US keeps those digits ASCII
                    // whatever the device language.
                    SimpleDateFormat dateFormat = new SimpleDateFormat(
                            "yyyyMMdd_HHmmssSSS", Locale.US);
                    if (remoteMessage.getData().get("message_type1").equals("image")) {

                        String filename = "IMAGE_" + dateFormat.format(new Date()) + ".png";
                        messageModel.setFilePath(downloadFile(remoteMessage.getData().get("doc_file"), filename, UserChatActivity.getImageOutputFile(), MEDIA_TYPE_IMAGE, Integer.parseInt(remoteMessage.getData().get("message_id"))));

                    } else if (remoteMessage.getData().get("message_type1").equals("audio")) {
                        String filename = "AUDIO_" + dateFormat.format(new Date()) + ".mp3";
                        messageModel.setFilePath(downloadFile(remoteMessage.getData().get("doc_file"), filename, UserChatActivity.getAudioOutputFile(), MEDIA_TYPE_AUDIO, Integer.parseInt(remoteMessage.getData().get("message_id"))));

                    } else if (remoteMessage.getData().get("message_type1").equals("video")) {
                        String filename = "VIDEO_" + dateFormat.format(new Date()) + ".mp4";
                        messageModel.setFilePath(downloadFile(remoteMessage.getData().get("doc_file"), filename, UserChatActivity.getVideosOutputFile(), MEDIA_TYPE_VIDEO, Integer.parseInt(remoteMessage.getData().get("message_id"))));
                    } else if (remoteMessage.getData().get("message_type1").equals("gif")) {
                        String filename = "GIF_" + dateFormat.format(new Date()) + ".gif";
                        messageModel.setFilePath(downloadFile(remoteMessage.getData().get("doc_file"), filename, UserChatActivity.getGifOutputFile(), MEDIA_TYPE_GIF, Integer.parseInt(remoteMessage.getData().get("message_id"))));
                    } else if (remoteMessage.getData().get("message_type1").equals("doc")) {

                        // Documents keep their server file name, the text after the last slash:
                        // uploads/docs/report.pdf gives report.pdf. A value with no slash is used
                        // whole, because lastIndexOf returns -1 and substring then starts at 0.
                        String val = remoteMessage.getData().get("doc_file");
                        int slashIndex = val.lastIndexOf("/");

                        String last = val.substring(slashIndex + 1);
                        String extension = FilenameUtils.getExtension(remoteMessage.getData().get("doc_file"));

                        String filename = last;
                        messageModel.setFilePath(downloadFile(remoteMessage.getData().get("doc_file"), filename, UserChatActivity.getDocumentOutputFile(), MEDIA_TYPE_DOC, Integer.parseInt(remoteMessage.getData().get("message_id"))));
                    }
                }
                // The raw doc_file value is stored for every message from another user, text
                // included. It is null when the payload has no doc_file.
                messageModel.setUrl_todownloadFile(remoteMessage.getData().get("doc_file"));
            }
            // Both timestamps come from the key spelled messag_created. The receiver is the local
            // account, and the sender is the payload's user_id.
            messageModel.setCreateAt(remoteMessage.getData().get("messag_created"));
            messageModel.setUpdateAt(remoteMessage.getData().get("messag_created"));
            messageModel.setReceiver_id(userPreference.getIntData("id"));
            messageModel.setSender_id(Integer.parseInt(remoteMessage.getData().get("user_id")));
            messageModel.setCurrentUser(false);
            messageModel.setSenderName(remoteMessage.getData().get("title"));
            // The sender picture stored with the message is the group's picture from its contact
            // row.
            messageModel.setUserProfilePic(contact1.getProfilePic());
            mDbHandler.updateGroupMessage(messageModel,receiver_conversationId);


            if (remoteMessage.getData().containsKey("date"))
                extras.putString("date", remoteMessage.getData().get("date"));


            int colors = ContextCompat.getColor(this, R.color.colorAccent);
            intent.putExtras(extras);
            intent.putExtra("RemoteMessage", remoteMessage.toString());
            // Request code 0 with FLAG_UPDATE_CURRENT means a later push aimed at the same
            // activity class reuses the earlier PendingIntent and replaces its extras, because
            // extras do not make two intents distinct.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /*Request code*/,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // The custom_push layout shows the title as sender name. For image, audio, video, gif
            // and doc the line is a fixed label with an icon, and any other type shows the
            // unescaped body.
            RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_push);//These are custom layout things for push
            contentView.setTextViewText(R.id.push_user_name, remoteMessage.getData().get("title"));

            if (remoteMessage.getData().get("message_type1").equals("image")) {
                contentView.setImageViewResource(R.id.push_text_image, R.drawable.ic_photo);
                contentView.setTextViewText(R.id.push_text, "Image");
            } else if (remoteMessage.getData().get("message_type1").equals("audio")) {
                contentView.setImageViewResource(R.id.push_text_image, R.drawable.ic_audio);
                contentView.setTextViewText(R.id.push_text, "Audio");
            } else if (remoteMessage.getData().get("message_type1").equals("video")) {
                contentView.setImageViewResource(R.id.push_text_image, R.drawable.ic_video);
                contentView.setTextViewText(R.id.push_text, "Video");
            } else if (remoteMessage.getData().get("message_type1").equals("gif")) {
                contentView.setImageViewResource(R.id.push_text_image, R.drawable.ic_gif);
                contentView.setTextViewText(R.id.push_text, "Gif");
            } else if (remoteMessage.getData().get("message_type1").equals("doc")) {
                contentView.setImageViewResource(R.id.push_text_image, R.drawable.document);
                contentView.setTextViewText(R.id.push_text, "Document");
            } else {
                contentView.setTextViewText(R.id.push_text, StringEscapeUtils.unescapeJava(remoteMessage.getData().get("body")));
            }
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // A channel's importance is fixed when it is first created, so repeating this call
            // with the same id does not change it afterwards.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //For Oreo version onwards we need to set notification channel options from here
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "My Notifications", importance);
                notificationChannel.setDescription("Channel description");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                notificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(notificationChannel);
            }


            // The vibration array is milliseconds of off then on, starting with no delay. Sound,
            // vibration and priority set on the builder apply on devices before API 26, where
            // channels do not exist.
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                            .setVibrate(new long[]{0, 100, 100, 100, 100, 100})
                            .setContent(contentView)
                            .setAutoCancel(true)
                            .setColor(colors)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setSmallIcon(R.drawable.eyeicon)
                            .setPriority(Notification.PRIORITY_MAX)
                            .setContentIntent(pendingIntent);
            // The message is already stored by now. The notification is skipped when this group is
            // the open conversation or when the pushStatus preference is false.
            if (ApplicationGlobal.getInstance().getConversationId() != Integer.parseInt(remoteMessage.getData().get("group_id"))) {
                if (userPreference.getBooleanData("pushStatus"))
                    notificationManager.notify(NOTIFICATION_ID /* ID of notification */,
                            notificationBuilder.build());
            }
        }
    }

    /**
     * body must be a JSON object with type and msg. A type of Cancel shows msg and may reset the
     * map screen, and any other type reads detail into a DriverModel for MainActivity. Any
     * exception, such as a missing key or JSON that does not parse, is caught and printed. Since
     * notify is the last step, nothing is posted then.
     */
    private void sendRideNotification(RemoteMessage remoteMessage) {
        Intent intent = new Intent(this, MainActivity.class);
        try {
            JSONObject bodyObj = new JSONObject(remoteMessage.getData().get("body"));
            if (bodyObj.getString("type").equals("Cancel")) {
                int colors = ContextCompat.getColor(this, R.color.colorAccent);
                Bundle extras = new Bundle();
                intent.putExtras(extras);
                // CLEAR_TOP brings an existing MainActivity in the task to the front and finishes
                // the activities above it. NEW_TASK lets it start from outside an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("RemoteMessage", remoteMessage.toString());
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /*Request code*/,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);

                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_cab_push);//These are custom layout things for push
                contentView.setTextViewText(R.id.push_user_name, bodyObj.getString("msg"));

                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    //For Oreo version onwards we need to set notification channel options from here
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "My Notifications", importance);
                    notificationChannel.setDescription("Channel description");
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.RED);
                    notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                    notificationChannel.enableVibration(true);
                    notificationManager.createNotificationChannel(notificationChannel);
                }


                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                                .setVibrate(new long[]{0, 100, 100, 100, 100, 100})
                                .setContent(contentView)
                                .setAutoCancel(true)
                                .setColor(colors)
                                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                .setSmallIcon(R.drawable.eyeicon)
                                .setPriority(Notification.PRIORITY_MAX)
                                .setContentIntent(pendingIntent);
                // currentTag and fragmentManager are static fields read directly. The fragment
                // under myMap is cast to MapCabFragment, and a null tag or missing fragment throws
                // into the catch below before notify runs.
                if (MainActivity.currentTag.equals("myMap")) {
                    MapCabFragment mapFrag = (MapCabFragment) MainActivity.fragmentManager.findFragmentByTag("myMap");
                    mapFrag.showFirstLayout(true);
                }
                if (userPreference.getBooleanData("pushStatus"))
                    notificationManager.notify(NOTIFICATION_ID /* ID of notification */,
                            notificationBuilder.build());

            } else {
                // Driver data lives in the separate detail key. Its top level holds driver_id and
                // user_id, and DriverInfo holds name, phone, email, position, car, rating and a
                // Driverimage object with url and thumb.url.
                JSONObject jobj = new JSONObject(remoteMessage.getData().get("detail"));
                JSONObject driverJsonObject = jobj.getJSONObject("DriverInfo");
                DriverModel driverModel = new DriverModel();
                driverModel.setDriver_id(jobj.getString("driver_id"));
                driverModel.setUser_id(jobj.getString("user_id"));
                driverModel.setDriver_full_name(driverJsonObject.getString("Driverfullname"));
                // Image paths are joined to ApplicationGlobal.BASE_URL by plain string
                // concatenation, so any separating slash must come from one of the two parts.
                driverModel.setDriver_image(ApplicationGlobal.BASE_URL + driverJsonObject.getJSONObject("Driverimage").getString("url"));
                driverModel.setDriver_thumb_image(ApplicationGlobal.BASE_URL + driverJsonObject.getJSONObject("Driverimage").getJSONObject("thumb").getString("url"));
                driverModel.setDriver_phone_number(driverJsonObject.getString("DriverPhoneNumber"));
                driverModel.setDriver_email(driverJsonObject.getString("DriverEmail"));
                driverModel.setDriver_latitude(driverJsonObject.getString("Driverlat"));
                driverModel.setDriver_longitude(driverJsonObject.getString("Driverlong"));
                driverModel.setDriver_car(driverJsonObject.getString("CarName"));
                driverModel.setDriver_rating(driverJsonObject.getString("DriverRating"));
                // The driver model and openFor value travel to MainActivity as intent extras.
                intent.putExtra("driverInfo", driverModel);
                intent.putExtra("openFor", "mapCab");

                int colors = ContextCompat.getColor(this, R.color.colorAccent);
                Bundle extras = new Bundle();
                intent.putExtras(extras);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("RemoteMessage", remoteMessage.toString());
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /*Request code*/,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);

                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_cab_push);//These are custom layout things for push
                contentView.setTextViewText(R.id.push_user_name, bodyObj.getString("msg"));

                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    //For Oreo version onwards we need to set notification channel options from here
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "My Notifications", importance);
                    notificationChannel.setDescription("Channel description");
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.RED);
                    notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                    notificationChannel.enableVibration(true);
                    notificationManager.createNotificationChannel(notificationChannel);
                }


                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                                .setVibrate(new long[]{0, 100, 100, 100, 100, 100})
                                .setContent(contentView)
                                .setAutoCancel(true)
                                .setColor(colors)
                                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                .setSmallIcon(R.drawable.eyeicon)
                                .setPriority(Notification.PRIORITY_MAX)
                                .setContentIntent(pendingIntent);
                // Unlike the chat paths, ride notifications are not held back by the open
                // conversation; only the pushStatus preference gates them.
                if (userPreference.getBooleanData("pushStatus"))
                    notificationManager.notify(NOTIFICATION_ID /* ID of notification */,
                            notificationBuilder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires message_id, then title, user_id, quickblox_id, conversation_id, user_type,
     * message_type1 and body. user_id, quickblox_id, message_id and conversation_id must be
     * decimal integers, and a missing user_type throws at its equals call. The sender becomes a
     * Contact built from the payload, passed to the chat screen and stored if not yet known.
     */
    private void sendNotification(RemoteMessage remoteMessage) {
        Intent intent;

        if (ApplicationGlobal.getInstance().getActivity_opened() == 1) {
            intent = new Intent(this, UserChatSecondActivity.class);
            intent.putExtra("from_push", true);


        } else {
            intent = new Intent(this, UserChatActivity.class);
            intent.putExtra("from_push", true);
        }


        Bundle extras = new Bundle();

        if (remoteMessage.getData().containsKey("message_id")) {
            Contact contact = new Contact();

            contact.setUserName(remoteMessage.getData().get("title"));
            // user_id and quickblox_id go through Integer.parseInt. phone_number, last_message and
            // user_pic may be absent and then pass null.
            contact.setUserId(Integer.parseInt(remoteMessage.getData().get("user_id")));
            contact.setPhone(remoteMessage.getData().get("phone_number"));
            contact.setLastMessage(remoteMessage.getData().get("last_message"));
            contact.setProfilePic(remoteMessage.getData().get("user_pic"));
            contact.setUser_qbId(Integer.parseInt(remoteMessage.getData().get("quickblox_id")));
            intent.putExtra("contact", contact);


            // The contact row is written only when the sender id is not yet known, so a later push
            // with a new name or picture does not update a stored contact here.
            if (!mDbHandler.isContactAvailabe(Integer.parseInt(remoteMessage.getData().get("user_id")))) {

                long row_id = mDbHandler.insertOrUpdateContact(contact.getUserId(), contact.getUserName(), contact.getProfilePic(),
                        contact.getPhone(), contact.getEmail(), contact.getUser_qbId(), "0", contact.getIsGroup());
            }

            int convid = ApplicationGlobal.getInstance().getConversationId();
            MessageModel messageModel = new MessageModel();

            messageModel.setMessageId(Integer.parseInt(remoteMessage.getData().get("message_id")));
            messageModel.setConversationId(Integer.parseInt(remoteMessage.getData().get("conversation_id")));
            ApplicationGlobal.getInstance().setReceived_conversationId(Integer.parseInt(remoteMessage.getData().get("conversation_id")));
            messageModel.setMessageType(remoteMessage.getData().get("message_type1"));
            messageModel.setMessageText(StringEscapeUtils.unescapeJava(remoteMessage.getData().get("body")));
            // A message from a driver records its conversation_id in preferences under
            // driverConversationId, overwriting any earlier value.
            if (remoteMessage.getData().get("user_type").equals("driver")) {
                userPreference.saveData("driverConversationId", remoteMessage.getData().get("conversation_id"));
            }
            if (!(Integer.parseInt(remoteMessage.getData().get("user_id")) == userPreference.getIntData("id"))) {//This check for current sendor not
                // As in group_chat_message, only messages from others get a local path, named per
                // type the same way: timestamped for media and the server name for documents.
                if (!remoteMessage.getData().get("message_type1").equals("text")) {

                    SimpleDateFormat dateFormat = new SimpleDateFormat(
                            "yyyyMMdd_HHmmssSSS", Locale.US);
                    if (remoteMessage.getData().get("message_type1").equals("image")) {

                        String filename = "IMAGE_" + dateFormat.format(new Date()) + ".png";
                        messageModel.setFilePath(downloadFile(remoteMessage.getData().get("doc_file"), filename, UserChatActivity.getImageOutputFile(), MEDIA_TYPE_IMAGE, Integer.parseInt(remoteMessage.getData().get("message_id"))));

                    } else if (remoteMessage.getData().get("message_type1").equals("audio")) {
                        String filename = "AUDIO_" + dateFormat.format(new Date()) + ".mp3";
                        messageModel.setFilePath(downloadFile(remoteMessage.getData().get("doc_file"), filename, UserChatActivity.getAudioOutputFile(), MEDIA_TYPE_AUDIO, Integer.parseInt(remoteMessage.getData().get("message_id"))));

                    } else if (remoteMessage.getData().get("message_type1").equals("video")) {
                        String filename = "VIDEO_" + dateFormat.format(new Date()) + ".mp4";
                        messageModel.setFilePath(downloadFile(remoteMessage.getData().get("doc_file"), filename, UserChatActivity.getVideosOutputFile(), MEDIA_TYPE_VIDEO, Integer.parseInt(remoteMessage.getData().get("message_id"))));
                    } else if (remoteMessage.getData().get("message_type1").equals("gif")) {
                        String filename = "GIF_" + dateFormat.format(new Date()) + ".gif";
                        messageModel.setFilePath(downloadFile(remoteMessage.getData().get("doc_file"), filename, UserChatActivity.getGifOutputFile(), MEDIA_TYPE_GIF, Integer.parseInt(remoteMessage.getData().get("message_id"))));
                    } else if (remoteMessage.getData().get("message_type1").equals("doc")) {

                        String val = remoteMessage.getData().get("doc_file");
                        int slashIndex = val.lastIndexOf("/");

                        String last = val.substring(slashIndex + 1);
                        String extension = FilenameUtils.getExtension(remoteMessage.getData().get("doc_file"));

                        String filename = last;
                        messageModel.setFilePath(downloadFile(remoteMessage.getData().get("doc_file"), filename, UserChatActivity.getDocumentOutputFile(), MEDIA_TYPE_DOC, Integer.parseInt(remoteMessage.getData().get("message_id"))));
                    }
                }
                messageModel.setUrl_todownloadFile(remoteMessage.getData().get("doc_file"));
            }
            messageModel.setCreateAt(remoteMessage.getData().get("messag_created"));
            messageModel.setUpdateAt(remoteMessage.getData().get("messag_created"));
            messageModel.setReceiver_id(userPreference.getIntData("id"));
            messageModel.setSender_id(Integer.parseInt(remoteMessage.getData().get("user_id")));
            messageModel.setCurrentUser(false);
            messageModel.setSenderName(remoteMessage.getData().get("title"));
            messageModel.setUserProfilePic(contact.getProfilePic());
            // updateMessage receives only the model, whose conversation id came from
            // conversation_id. The group path passes its group key separately instead.
            mDbHandler.updateMessage(messageModel);


            if (remoteMessage.getData().containsKey("date"))
                extras.putString("date", remoteMessage.getData().get("date"));


            int colors = ContextCompat.getColor(this, R.color.colorAccent);
            intent.putExtras(extras);
            intent.putExtra("RemoteMessage", remoteMessage.toString());
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /*Request code*/,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_push);//These are custom layout things for push
            contentView.setTextViewText(R.id.push_user_name, remoteMessage.getData().get("title"));

            if (remoteMessage.getData().get("message_type1").equals("image")) {
                contentView.setImageViewResource(R.id.push_text_image, R.drawable.ic_photo);
                contentView.setTextViewText(R.id.push_text, "Image");
            } else if (remoteMessage.getData().get("message_type1").equals("audio")) {
                contentView.setImageViewResource(R.id.push_text_image, R.drawable.ic_audio);
                contentView.setTextViewText(R.id.push_text, "Audio");
            } else if (remoteMessage.getData().get("message_type1").equals("video")) {
                contentView.setImageViewResource(R.id.push_text_image, R.drawable.ic_video);
                contentView.setTextViewText(R.id.push_text, "Video");
            } else if (remoteMessage.getData().get("message_type1").equals("gif")) {
                contentView.setImageViewResource(R.id.push_text_image, R.drawable.ic_gif);
                contentView.setTextViewText(R.id.push_text, "Gif");
            } else if (remoteMessage.getData().get("message_type1").equals("doc")) {
                contentView.setImageViewResource(R.id.push_text_image, R.drawable.document);
                contentView.setTextViewText(R.id.push_text, "Document");
            } else {
                contentView.setTextViewText(R.id.push_text, StringEscapeUtils.unescapeJava(remoteMessage.getData().get("body")));
            }


            int conv_id = ApplicationGlobal.getInstance().getReceived_conversationId();

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //For Oreo version onwards we need to set notification channel options from here
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "My Notifications", importance);
                notificationChannel.setDescription("Channel description");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                notificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            inboxStyle.setBigContentTitle("Enter Content Text");
            inboxStyle.addLine("test");

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                            .setVibrate(new long[]{0, 100, 100, 100, 100, 100})
                            .setContent(contentView)
                            .setAutoCancel(true)
                            .setColor(colors)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setSmallIcon(R.drawable.eyeicon)
                            .setPriority(Notification.PRIORITY_MAX)
                            .setContentIntent(pendingIntent);
            // Skipped when conversation_id is the conversation currently open or pushes are turned
            // off. The message is stored either way.
            if (ApplicationGlobal.getInstance().getConversationId() != Integer.parseInt(remoteMessage.getData().get("conversation_id"))) {
                if (userPreference.getBooleanData("pushStatus"))
                    notificationManager.notify(NOTIFICATION_ID /* ID of notification */,
                            notificationBuilder.build());
            }
        }
    }

    /*
   Builds the local path for a received file; returns null if it cannot be resolved.
    */
    public String downloadFile(String uRl, String filename, File getImageOutputFile, int type, Integer fetched_message_id) {
        // path joins the folder's absolute path with File(filename).getAbsolutePath(), which
        // resolves the name against the process working directory. The result is the folder path
        // followed by that whole absolute path.
        File direct;
        Uri uri;
        String path = null;

        try {


            direct = new File(filename);
            path = getImageOutputFile.getAbsolutePath() + direct.getAbsolutePath();
            // A name that climbs out of the folder makes this return null. With folder /a/b,
            // working directory /w and name ../../x, the path /a/b/w/../../x is canonically /a/x,
            // which fails the prefix check.
            if (!isInsideFolder(new File(path), getImageOutputFile)) {
                return null;
            }
            if (!direct.exists()) {
                direct.mkdirs();
            }


            uri = Uri.parse(ApplicationGlobal.BASE_URL + uRl);

            File file = getApplicationContext().getFileStreamPath(filename);

        } catch (IllegalArgumentException | SecurityException | IOException ex) {
            path = null;
        }

        return path;
    }

    private static boolean isInsideFolder(File file, File folder) throws IOException {
        // Canonical paths resolve "..", "." and symbolic links before comparing. The separator is
        // appended so a sibling sharing the prefix does not pass. For folder /a/b the prefix is
        // /a/b/, so /a/b/x is accepted, while /a/bc/x and /a/b itself are rejected.
        String base = folder.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }

}
