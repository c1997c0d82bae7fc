/*
 * Holds one CustomDialog reference passed at construction and returns that same reference from
 * getBusyDialogue.
 */
package com.taltafen.nwouser.common.utils;

import com.taltafen.nwouser.common.views.CustomDialog;

public class FinishBusyDialog {
    CustomDialog busyDialogue;

    public FinishBusyDialog(CustomDialog busyDialogue) {
        this.busyDialogue = busyDialogue;
    }

    public CustomDialog getBusyDialogue() {
        return busyDialogue;
    }
}
