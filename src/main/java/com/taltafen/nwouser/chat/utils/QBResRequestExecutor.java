package com.taltafen.nwouser.chat.utils;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

/**
 * Runs the QuickBlox user requests; the answer comes through the callback.
 */
public class QBResRequestExecutor {

    public void signUpNewUser(QBUser newUser, QBEntityCallback<QBUser> callback) {
        QBUsers.signUp(newUser).performAsync(callback);
    }
}
