/*
 * Lets chat screens hide the soft keyboard by handing the Activity to CommonTasks.hideKeyBoard.
 */
package com.taltafen.nwouser.chat.utils;

import android.app.Activity;

import com.taltafen.nwouser.common.common.CommonTasks;

public class AppUtils {

    public static void hideKeyBoard(Activity activity) {
        CommonTasks.hideKeyBoard(activity);
    }
}
