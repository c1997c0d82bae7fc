// Stand-in for the QuickBlox SDK's QBRTCTypes (not served by any registry): the conference types.
package com.quickblox.videochat.webrtc;

public class QBRTCTypes {

    public enum QBConferenceType {
        QB_CONFERENCE_TYPE_VIDEO,
        QB_CONFERENCE_TYPE_AUDIO
    }
}
