/*
 * Callback contract with separate positive and negative methods, each receiving the CustomDialog
 * it concerns.
 */
package com.taltafen.nwouser.common.interfaces;

import com.taltafen.nwouser.common.views.CustomDialog;

public interface ITwoBtnDialogListener {

    void onPositiveClickListener(CustomDialog dialog);

    void onNegativeClickListener(CustomDialog dialog);
}
