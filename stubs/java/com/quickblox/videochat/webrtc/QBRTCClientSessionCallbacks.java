// Stand-in for the QuickBlox SDK's QBRTCClientSessionCallbacks (not served by any registry): told of a call coming in
// and of a session closing.
package com.quickblox.videochat.webrtc;

public interface QBRTCClientSessionCallbacks {

    void onReceiveNewSession(QBRTCSession session);

    void onSessionClosed(QBRTCSession session);
}
