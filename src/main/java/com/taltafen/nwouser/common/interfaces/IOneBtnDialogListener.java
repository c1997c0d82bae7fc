/*
 * Callback contract with one method that receives the CustomDialog for its positive action.
 */
package com.taltafen.nwouser.common.interfaces;

import com.taltafen.nwouser.common.views.CustomDialog;

public interface IOneBtnDialogListener {

    void onPositiveClickListener(CustomDialog dialog);
}
