/*
 * A title-less dialog with two ready setups: a transparent spinner that can't be cancelled, or a
 * message with two labelled buttons whose clicks are handed to a listener along with this dialog.
 * Neither button dismisses the dialog itself, so closing it is up to the listener.
 */
package com.taltafen.nwouser.common.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltafen.nwouser.R;
import com.taltafen.nwouser.common.interfaces.ITwoBtnDialogListener;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
        // Must come before any content is set, since Android rejects window feature requests once
        // content exists; placing it in the constructor guarantees that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * A spinner that can't be cancelled; the caller dismisses it when the work is done.
     */
    public void displayUiBlockingDialog() {
        setContentView(new ProgressBar(getContext()));
        // Clears the window's own background so only the spinner shows over the screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
        show();
    }

    public void displayTwoButtonsDialog(String message, String positiveText, String negativeText, final ITwoBtnDialogListener listener) {
        setContentView(R.layout.two_buttons_dialog_new);
        TextView txtMessage = (TextView) findViewById(R.id.dialog_msg);
        TextView txtOk = (TextView) findViewById(R.id.txt_ok);
        TextView txtCancel = (TextView) findViewById(R.id.txt_cancel);
        txtMessage.setText(message);
        txtOk.setText(positiveText);
        txtCancel.setText(negativeText);
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPositiveClickListener(CustomDialog.this);
            }
        });
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNegativeClickListener(CustomDialog.this);
            }
        });
        // Back presses and outside touches don't close it, leaving that to the listener's handling
        // or the caller.
        setCancelable(false);
        show();
    }
}
