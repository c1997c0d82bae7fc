/*
 * Callbacks for a request's outcome: one JSON object in org.json or Gson form, a JSON array, or an
 * error message.
 */
package com.taltafen.nwouser.common.common;

import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;

public interface CallBackInterface {

    void onJsonObjectSuccess(JSONObject response);

    void onJsonObjectSuccess(JsonObject response);

    void onJsonArrarSuccess(JSONArray response);

    void onFailure(String error);
}
