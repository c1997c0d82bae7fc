/*
 * Overloaded click callback that takes either a whole message model or just a URL string.
 */
package com.taltafen.nwouser.chat.interfaces;

import com.taltafen.nwouser.chat.model.MessageModel;

public interface RecyclerViewListener {
    void itemClickListener(MessageModel messageModel);
    void itemClickListener(String url);
}
