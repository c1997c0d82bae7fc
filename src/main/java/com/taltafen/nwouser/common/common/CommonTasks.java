/*
 * Static helpers for screens: hiding the soft keyboard from whichever view holds focus, checking
 * an email against Android's address pattern, testing a field for blank text, and comparing two
 * passwords.
 */
package com.taltafen.nwouser.common.common;

import android.app.Activity;
import android.content.Context;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class CommonTasks {

    public static void hideKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused there is no window token to hide the keyboard from, so the call
        // does nothing.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isEmpty(EditText editText) {
        // Text is trimmed first, so a field holding only spaces counts as empty.
        return editText.getText().toString().trim().length() == 0;
    }

    public static boolean isPasswordMatching(String password, String confirmPassword) {
        // An exact, case-sensitive comparison; a null password throws a NullPointerException.
        return password.equals(confirmPassword);
    }
}
