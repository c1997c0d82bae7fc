/*
 * Callback reporting an entity's new online status as a string.
 */
package com.taltafen.nwouser.chat.interfaces;

public interface UserOnlineStatusListener {
    void onUserOnlineStatusUpdate(int entity_id, String status);
}
