/*
 * Pairs an int progress value with a MessageModel; the field named position holds that model
 * object itself, not an index.
 */
package com.taltafen.nwouser.chat.utils;

import com.taltafen.nwouser.chat.model.MessageModel;

public class ProgressUpdation {
    int progress_update;
    MessageModel position;

    public ProgressUpdation(int progress_update, MessageModel position) {
        this.progress_update = progress_update;
        this.position = position;
    }

    public int getProgress_update() {
        return progress_update;
    }

    public MessageModel getPosition() {
        return position;
    }
}
