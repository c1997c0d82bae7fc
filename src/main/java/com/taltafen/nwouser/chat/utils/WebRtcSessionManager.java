package com.taltafen.nwouser.chat.utils;

import android.content.Context;

import com.quickblox.videochat.webrtc.QBRTCClient;
import com.quickblox.videochat.webrtc.QBRTCClientSessionCallbacks;
import com.quickblox.videochat.webrtc.QBRTCSession;
import com.taltafen.nwouser.chat.call.CallActivity;
import com.taltafen.nwouser.common.common.ApplicationGlobal;

import java.util.HashMap;

/**
 * Holds the call session in progress. It hears the sessions coming in and opens the call screen
 * for one when no other call is going on; a call coming in during a call is rejected.
 */
public class WebRtcSessionManager implements QBRTCClientSessionCallbacks {
    private static WebRtcSessionManager sessionManager;
    private QBRTCSession currentSession;

    private WebRtcSessionManager(Context context) {
        QBRTCClient.getInstance(context).addSessionCallbacksListener(this);
    }

    public static synchronized WebRtcSessionManager getInstance(Context context) {
        if (sessionManager == null) {
            sessionManager = new WebRtcSessionManager(context);
        }
        return sessionManager;
    }

    public QBRTCSession getCurrentSession() {
        return currentSession;
    }

    public void setCurrentSession(QBRTCSession qbCurrentSession) {
        currentSession = qbCurrentSession;
    }

    @Override
    public void onReceiveNewSession(QBRTCSession session) {
        if (currentSession == null) {
            setCurrentSession(session);
            CallActivity.start(ApplicationGlobal.getInstance(), true);
        } else {
            session.rejectCall(new HashMap<String, String>());
        }
    }

    @Override
    public void onSessionClosed(QBRTCSession session) {
        if (session == currentSession) {
            setCurrentSession(null);
        }
    }
}
