// Stand-in for the QuickBlox SDK's QBRTCSession (not served by any registry): records a call's caller, opponents,
// conference type, user info and state; closing it (reject / hang up) tells the client's listeners.
package com.quickblox.videochat.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Only the recorded state changes here: acceptCall ignores its userInfo and no opponent is told of
 * any call, while rejectCall and hangUp close the session at once and tell the client's listeners
 * on the calling thread.
 */
public class QBRTCSession {

    public enum QBRTCSessionState {
        QB_RTC_SESSION_NEW,
        QB_RTC_SESSION_PENDING,
        QB_RTC_SESSION_CONNECTED,
        QB_RTC_SESSION_CLOSED
    }

    private final QBRTCClient client;
    private final Integer callerID;
    private final List<Integer> opponents;
    private final QBRTCTypes.QBConferenceType conferenceType;
    private Map<String, String> userInfo;
    private QBRTCSessionState state = QBRTCSessionState.QB_RTC_SESSION_NEW;

    QBRTCSession(QBRTCClient client, Integer callerID, List<Integer> opponents, QBRTCTypes.QBConferenceType conferenceType, Map<String, String> userInfo) {
        this.client = client;
        this.callerID = callerID;
        this.opponents = new ArrayList<>(opponents);
        this.conferenceType = conferenceType;
        this.userInfo = userInfo;
    }

    public Integer getCallerID() {
        return callerID;
    }

    public List<Integer> getOpponents() {
        return opponents;
    }

    public QBRTCTypes.QBConferenceType getConferenceType() {
        return conferenceType;
    }

    public Map<String, String> getUserInfo() {
        return userInfo;
    }

    public QBRTCSessionState getState() {
        return state;
    }

    public void startCall(Map<String, String> userInfo) {
        this.userInfo = userInfo;
        state = QBRTCSessionState.QB_RTC_SESSION_PENDING;
    }

    public void acceptCall(Map<String, String> userInfo) {
        state = QBRTCSessionState.QB_RTC_SESSION_CONNECTED;
    }

    public void rejectCall(Map<String, String> userInfo) {
        close();
    }

    public void hangUp(Map<String, String> userInfo) {
        close();
    }

    private void close() {
        if (state == QBRTCSessionState.QB_RTC_SESSION_CLOSED) {
            return;
        }
        state = QBRTCSessionState.QB_RTC_SESSION_CLOSED;
        for (QBRTCClientSessionCallbacks listener : new ArrayList<>(client.listeners)) {
            listener.onSessionClosed(this);
        }
    }
}
