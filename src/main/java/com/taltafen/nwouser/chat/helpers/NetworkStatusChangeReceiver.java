/*
 * Resends locally stored unsent chat messages when a broadcast arrives and the device has
 * internet. onReceive checks connectivity and shows a toast if it fails. Otherwise it loads the
 * unsent list from the shared DbHelper and posts each message as a multipart request, with results
 * coming back to this same receiver. Each parsed success response becomes a MessageModel with
 * status 2 and is written back through updateMessage; failures are only logged. onReceive must run
 * before any callback, because it sets the database and context fields the callbacks use.
 */
package com.taltafen.nwouser.chat.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.taltafen.nwouser.chat.model.MessageModel;
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import com.taltafen.nwouser.common.common.CallBackInterface;
import com.taltafen.nwouser.common.common.CallWebService;
import com.taltafen.nwouser.common.helpers.DbHelper;
import com.taltafen.nwouser.common.utils.ConnectionDetector;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkStatusChangeReceiver extends BroadcastReceiver implements CallBackInterface {
    /**
     * Taken from ApplicationGlobal on every broadcast and read later by onJsonObjectSuccess when
     * server responses arrive.
     */
    private DbHelper mDbHandler;
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mDbHandler = ApplicationGlobal.getInstance().getmDbHelperInstance();
        mContext = context;
        // With no connection nothing is loaded or sent; the only effect is the toast.
        boolean status = ConnectionDetector.isConnectingToInternet(context);
        if (!status) {
            Toast.makeText(context, "Network Error !", Toast.LENGTH_SHORT).show();
        } else {
            // Each message goes out in its own request without waiting for the previous one, so
            // responses can arrive in any order; each response carries its own temp_id and ids.
            ArrayList<MessageModel> unSentMessagesList = mDbHandler.getAllUnSentMessageList();
            Log.e("unsend message: ", "" + unSentMessagesList.size());
            for (MessageModel message : unSentMessagesList) {
                sentMessage(message);
            }
        }
    }

    /**
     * Both branches post to BASE_URL + "conversations/<id>/messages", so conversation 42 gives
     * ...conversations/42/messages; only the file Uri passed differs.
     */
    private void sentMessage(MessageModel message) {

        // A null or empty path means no attachment, so a null Uri is passed instead of a file.
        if (message.getFilePath() != null && !message.getFilePath().equals("")) {
            File file = new File(message.getFilePath());
            final Uri fileUri = Uri.fromFile(file);
            CallWebService.getInstance(mContext, false, false).makeMultiPartRequest(mContext, ApplicationGlobal.BASE_URL + "conversations/" + message.getConversationId() + "/messages", fileUri, addChatUserParams(message), this);
        } else {
            CallWebService.getInstance(mContext, false, false).makeMultiPartRequest(mContext, ApplicationGlobal.BASE_URL + "conversations/" + message.getConversationId() + "/messages", null, addChatUserParams(message), this);
        }
    }

    /**
     * Builds the text fields for one message. Int ids become strings by concatenation with "", so
     * receiver 7 is sent as "7". If building fails it returns null, and that null is passed to the
     * request unchanged.
     */
    private HashMap<String, String> addChatUserParams(MessageModel message) {
        HashMap<String, String> receiverParams = null;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            sdf.format(Calendar.getInstance().getTime());
            try {
                receiverParams = new HashMap<String, String>();
                receiverParams.put("receiver_id", "" + message.getReceiver_id());
                receiverParams.put("temp_id", "" + message.getMessageTemp_id());
                receiverParams.put("body", message.getMessageText());
                receiverParams.put("message_type", message.getMessageType());

            } catch (Exception e) {
                Log.e("Exception: ", "" + e.getLocalizedMessage());
                receiverParams = null;
            }
        } catch (Exception ex) {
            Log.e("Excep while sending: ", "" + ex.getLocalizedMessage());
            receiverParams = null;
        }
        return receiverParams;
    }

    /**
     * Maps the server's message back onto a MessageModel. Any missing or wrongly typed key throws
     * JSONException, which skips the whole update and only logs it.
     */
    @Override
    public void onJsonObjectSuccess(JSONObject jobj) {
        try {
            MessageModel message = new MessageModel();
            message.setMessageId(jobj.getInt("id"));
            message.setConversationId(jobj.getInt("conversation_id"));
            message.setMessageType(jobj.getString("message_type"));
            message.setMessageText(jobj.getString("body"));
            // For non-text types the file URL sits in a nested object named after the type, so
            // type "image" is read from image.url.
            if (!jobj.getString("message_type").equals("text"))
                message.setFilePath(jobj.getJSONObject(jobj.getString("message_type")).getString("url"));
            message.setMessageTemp_id(jobj.getInt("temp_id"));
            // Every response that parses this far gets status 2 before it is stored.
            message.setMessageStatus(2);
            message.setCreateAt(jobj.getString("created_at"));
            message.setUpdateAt(jobj.getString("updated_at"));
            message.setReceiver_id(jobj.getInt("receiver_id"));
            message.setSender_id(jobj.getInt("user_id"));
            mDbHandler.updateMessage(message);
        } catch (JSONException e) {
            Log.e("JsonException: ", "" + e.getLocalizedMessage());
        }
    }

    /**
     * Gson JsonObject responses are ignored; only the org.json variant updates the store.
     */
    @Override
    public void onJsonObjectSuccess(JsonObject jobj) {

    }

    /**
     * Array responses are ignored.
     */
    @Override
    public void onJsonArrarSuccess(JSONArray jArray) {

    }

    /**
     * Only logs; the stored message is not touched here.
     */
    @Override
    public void onFailure(String errorresponce) {
        Log.e("unsentfailure Respo: ", "" + errorresponce);

    }
}
