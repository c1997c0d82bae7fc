// Stand-in for the QuickBlox SDK's QBRTCClient (not served by any registry): one client per process that creates call
// sessions (the caller is the user logged in to QBChatService) and tells its listeners about sessions. No media or
// signalling: receiveNewSession is where a call coming in is handed over (what the signalling would deliver).
package com.quickblox.videochat.webrtc;

import android.content.Context;

import com.quickblox.chat.QBChatService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QBRTCClient {

    private static QBRTCClient instance;

    final List<QBRTCClientSessionCallbacks> listeners = new ArrayList<>();

    private QBRTCClient() {
    }

    public static synchronized QBRTCClient getInstance(Context context) {
        if (instance == null) {
            instance = new QBRTCClient();
        }
        return instance;
    }

    public QBRTCSession createNewSessionWithOpponents(List<Integer> opponents, QBRTCTypes.QBConferenceType conferenceType) {
        Integer callerID = QBChatService.getInstance().isLoggedIn() ? QBChatService.getInstance().getUser().getId() : null;
        return new QBRTCSession(this, callerID, opponents, conferenceType, null);
    }

    public QBRTCSession receiveNewSession(Integer callerID, List<Integer> opponents, QBRTCTypes.QBConferenceType conferenceType, Map<String, String> userInfo) {
        QBRTCSession session = new QBRTCSession(this, callerID, opponents, conferenceType, userInfo);
        for (QBRTCClientSessionCallbacks listener : new ArrayList<>(listeners)) {
            listener.onReceiveNewSession(session);
        }
        return session;
    }

    public void addSessionCallbacksListener(QBRTCClientSessionCallbacks listener) {
        listeners.add(listener);
    }

    public void removeSessionCallbacksListener(QBRTCClientSessionCallbacks listener) {
        listeners.remove(listener);
    }
}
