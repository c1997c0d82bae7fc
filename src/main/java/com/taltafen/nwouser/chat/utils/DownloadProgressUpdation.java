/*
 * Pairs an int progress value with a message id, both fixed at construction and exposed through
 * getters.
 */
package com.taltafen.nwouser.chat.utils;

public class DownloadProgressUpdation {
    int progress_update,message_id;

    public DownloadProgressUpdation(int progress_update, int message_id) {
        this.progress_update = progress_update;
        this.message_id = message_id;
    }

    public int getProgress_update() {
        return progress_update;
    }

    public int getMessage_id() {
        return message_id;
    }
}
