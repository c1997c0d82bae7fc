/*
 * Success and failure callbacks for a group name or image change.
 */
package com.taltafen.nwouser.chat.interfaces;

import com.google.gson.JsonObject;

public interface Change_group_image_or_name {


    void onSuccess(JsonObject res);

    void onFailure(String errorresponce);
}
