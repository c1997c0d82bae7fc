/*
 * Callbacks for adding participants. Success gets the response, the added contacts and an entity
 * id string, and failure gets the error text.
 */
package com.taltafen.nwouser.chat.interfaces;

import com.google.gson.JsonObject;
import com.taltafen.nwouser.chat.model.Contact;

import java.util.ArrayList;

public interface Add_new_participants_interface {


    void onNew_participants_interfaceSuccess(JsonObject jobj, ArrayList<Contact> modellist, String uniq_entity_id);

    void onNew_participants_interfaceFailure(String errorresponce);
}
