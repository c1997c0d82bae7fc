/*
 * Callbacks for admin changes in a group. Each success gets the response, a message and the
 * affected user id, with one shared failure callback.
 */
package com.taltafen.nwouser.chat.interfaces;

import com.google.gson.JsonObject;

public interface MakeorRemoveAsAdmin {


    void madeAsGroupAdmin(JsonObject jobj, String message, String userId);

    void removeAsGroupAdmin(JsonObject jobj, String message, String userId);

    void makeorRemoveAsAdminFailure(String errorresponce);

}
