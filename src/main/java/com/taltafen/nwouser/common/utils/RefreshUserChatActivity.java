/*
 * Holds a single int sender id, set at construction and exposed through getSender_id.
 */
package com.taltafen.nwouser.common.utils;

public class RefreshUserChatActivity {

    int sender_id;

    public RefreshUserChatActivity(int sender_id) {
        this.sender_id = sender_id;
    }

    public int getSender_id() {
        return sender_id;
    }
}
