// Stand-in for the QuickBlox SDK's QBChatService (not served by any registry): the chat login state and the
// privacy lists live in memory.
package com.quickblox.chat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.users.model.QBUser;

/**
 * Login only stores the user and posts success, while the SDK connects to the chat server and can
 * fail.
 */
public class QBChatService {

    private static final QBChatService instance = new QBChatService();

    private final QBPrivacyListsManager privacyListsManager = new QBPrivacyListsManager();
    private QBUser user;

    public static QBChatService getInstance() {
        return instance;
    }

    public void login(QBUser user, final QBEntityCallback<Void> callback) {
        this.user = user;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(null, new Bundle());
            }
        });
    }

    public void logout() {
        user = null;
    }

    public boolean isLoggedIn() {
        return user != null;
    }

    public QBUser getUser() {
        return user;
    }

    public QBPrivacyListsManager getPrivacyListsManager() {
        return privacyListsManager;
    }
}
