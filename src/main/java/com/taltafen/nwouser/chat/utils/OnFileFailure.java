/*
 * Holds one message id, fixed at construction, with a getter.
 */
package com.taltafen.nwouser.chat.utils;

public class OnFileFailure {
    int message_id;

    public OnFileFailure(int message_id) {
        this.message_id = message_id;
    }

    public int getMessage_id() {
        return message_id;
    }
}
