/*
 * Long-press callback for a participant row, given its position and the pressed view.
 */
package com.taltafen.nwouser.chat.interfaces;

import android.view.View;

public interface ParticipantsLongClickPressed {

    void LongClickPressed(int position, View view);
}
