/*
 * Runs one call's screen. onCreate takes the shared current session and sets the labels and
 * buttons for its direction, then stores a call record through DbHelper.insertCallData. Taps go to
 * the session's accept, reject or hang-up. The screen also registers with QBRTCClient so that this
 * session's closing reaches onSessionClosed, and onDestroy removes that registration. Before
 * calling start, the caller must put the session into WebRtcSessionManager and, for outgoing
 * calls, the shown name into ApplicationGlobal.
 */
package com.taltafen.nwouser.chat.call;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quickblox.chat.QBChatService;
import com.quickblox.videochat.webrtc.QBRTCClient;
import com.quickblox.videochat.webrtc.QBRTCClientSessionCallbacks;
import com.quickblox.videochat.webrtc.QBRTCSession;
import com.quickblox.videochat.webrtc.QBRTCTypes;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.chat.model.Call;
import com.taltafen.nwouser.chat.utils.WebRtcSessionManager;
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import com.taltafen.nwouser.common.common.Config;
import com.taltafen.nwouser.common.helpers.DbHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * The call screen for WebRtcSessionManager's current session: who is called or calling, audio or
 * video, accept and decline for a call coming in, and hang up. The call is written to the call log
 * when the screen opens, and the screen closes when the session closes.
 */
public class CallActivity extends AppCompatActivity implements View.OnClickListener, QBRTCClientSessionCallbacks {
    private static final String EXTRA_IS_INCOMING_CALL = "is_incoming_call";
    /**
     * Taken from WebRtcSessionManager in onCreate and compared by identity when a session closes.
     */
    private QBRTCSession session;
    private TextView callStatusTxt;
    private Button acceptBtn, declineBtn, hangUpBtn;

    public static void start(Context context, boolean isIncomingCall) {
        Intent intent = new Intent(context, CallActivity.class);
        // Lets start work when the given Context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_IS_INCOMING_CALL, isIncomingCall);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the manager to hold the session already, since the lines below read its type,
        // users and IDs.
        session = WebRtcSessionManager.getInstance(this).getCurrentSession();
        setContentView(R.layout.activity_call);
        boolean isIncomingCall = getIntent().getBooleanExtra(EXTRA_IS_INCOMING_CALL, false);
        boolean isVideoCall = session.getConferenceType() == QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO;
        TextView callerNameTxt = findViewById(R.id.callerNameTxt);
        TextView callTypeTxt = findViewById(R.id.callTypeTxt);
        callStatusTxt = findViewById(R.id.callStatusTxt);
        acceptBtn = findViewById(R.id.acceptBtn);
        declineBtn = findViewById(R.id.declineBtn);
        hangUpBtn = findViewById(R.id.hangUpBtn);
        acceptBtn.setOnClickListener(this);
        declineBtn.setOnClickListener(this);
        hangUpBtn.setOnClickListener(this);

        DbHelper dbHelper = ApplicationGlobal.getInstance().getmDbHelperInstance();
        Call call = new Call();
        ArrayList<Integer> callerList = new ArrayList<>();
        String name;
        if (isIncomingCall) {
            // The caller is found by the phone number the call carries; the others in a group call
            // are called back too.
            String phone = session.getUserInfo().get("phone_number");
            name = dbHelper.getCallerName(phone);
            if (name == null) {
                name = phone;
            }
            // Caller 5 in a session with opponents [7, 9], where 7 is this user, gives [5, 9]: the
            // caller first, then each other opponent.
            callerList.add(session.getCallerID());
            for (Integer opponent : session.getOpponents()) {
                if (!opponent.equals(QBChatService.getInstance().getUser().getId())) {
                    callerList.add(opponent);
                }
            }
            call.setUserQBID(String.valueOf(session.getCallerID()));
            call.setCall_way("Incoming");
            callStatusTxt.setText(R.string.incoming_call);
            hangUpBtn.setVisibility(View.GONE);
        } else {
            name = ApplicationGlobal.getInstance().getCaller_name();
            // All opponents are listed, and the first one becomes the user ID stored for the call.
            callerList.addAll(session.getOpponents());
            call.setUserQBID(String.valueOf(session.getOpponents().get(0)));
            call.setCall_way("OutGoing");
            callStatusTxt.setText(R.string.calling);
            acceptBtn.setVisibility(View.GONE);
            declineBtn.setVisibility(View.GONE);
        }
        callerNameTxt.setText(Config.capitalizeString(name));
        callTypeTxt.setText(isVideoCall ? R.string.video_call_type : R.string.audio_call_type);

        // Only on first creation: when a rotation recreates the screen, savedInstanceState is
        // non-null and the call is not stored a second time.
        if (savedInstanceState == null) {
            call.setCaller_name(name);
            call.setCaller_list(callerList);
            call.setCall_type(isVideoCall ? "Video" : "Audio");
            // Stored as day/month/year with the hour on a 24-hour clock and minutes, in the
            // device's time zone.
            call.setCall_time(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(Calendar.getInstance().getTime()));
            call.setCall_count("1");
            dbHelper.insertCallData(call);
        }
        QBRTCClient.getInstance(this).addSessionCallbacksListener(this);
    }

    @Override
    public void onClick(View view) {
        // Accepting swaps the answer buttons for hang-up. Declining or hanging up leaves the
        // screen open until onSessionClosed reports this session.
        if (view == acceptBtn) {
            session.acceptCall(new HashMap<String, String>());
            acceptBtn.setVisibility(View.GONE);
            declineBtn.setVisibility(View.GONE);
            hangUpBtn.setVisibility(View.VISIBLE);
            callStatusTxt.setText(R.string.connected);
        }
        if (view == declineBtn) {
            session.rejectCall(new HashMap<String, String>());
        }
        if (view == hangUpBtn) {
            session.hangUp(new HashMap<String, String>());
        }
    }

    /**
     * New sessions are ignored here; this screen follows only the session it opened with.
     */
    @Override
    public void onReceiveNewSession(QBRTCSession newSession) {
    }

    @Override
    public void onSessionClosed(QBRTCSession closedSession) {
        // Identity check, so a different session closing, such as a second incoming call, does not
        // close this screen.
        if (closedSession == session) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the client from calling back into a destroyed screen and from
        // holding a reference to it.
        QBRTCClient.getInstance(this).removeSessionCallbacksListener(this);
    }
}
