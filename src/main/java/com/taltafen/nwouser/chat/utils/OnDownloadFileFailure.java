/*
 * Wraps a single message id, set once in the constructor and read through getMessage_id.
 */
package com.taltafen.nwouser.chat.utils;

public class OnDownloadFileFailure {
    int message_id;

    public OnDownloadFileFailure(int message_id) {
        this.message_id = message_id;
    }

    public int getMessage_id() {
        return message_id;
    }
}
