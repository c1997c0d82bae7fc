/*
 * Callbacks for leaving a group: the parsed response with a message, or an error string.
 */
package com.taltafen.nwouser.chat.interfaces;

import com.google.gson.JsonObject;

public interface ExitGroupInterface {


    void onExitGroupSuccess(JsonObject jobj, String message);

    void onExitFailure(String errorresponce);
}
