/*
 * Two no-argument callbacks: one sends the current data, the other cancels the selected values.
 */
package com.taltafen.nwouser.chat.interfaces;

public interface SendDataToOtherUser {

    void SendData();
    void cancelSelectValues();
}
