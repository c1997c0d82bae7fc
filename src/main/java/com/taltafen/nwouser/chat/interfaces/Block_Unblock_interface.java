/*
 * Callbacks for block, unblock and spam-report results, each given the raw response, plus one
 * shared failure callback.
 */
package com.taltafen.nwouser.chat.interfaces;

import com.google.gson.JsonElement;

public interface Block_Unblock_interface {


    void Block(JsonElement response);

    void Unblock(JsonElement response);

    void Block_Unblock_Failure(String errorresponce);

    void ReportSpam(JsonElement response);
}
