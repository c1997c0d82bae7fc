/*
 * A started, not bound, Service. start packs the user's id, login, password, full name and an
 * optional PendingIntent into the Intent, and onStartCommand rebuilds a QBUser from these extras.
 * When chat is already logged in, the login is skipped and success is reported at once; otherwise
 * the result arrives later through the login callback. On success WebRtcSessionManager.getInstance
 * runs, which creates the shared listener the first time and returns the same one afterwards, and
 * sendResult then passes the outcome to the PendingIntent.
 */
package com.taltafen.nwouser.chat.services;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;
import com.taltafen.nwouser.chat.utils.WebRtcSessionManager;

/**
 * Logs the QuickBlox user in to chat and keeps WebRtcSessionManager listening for calls coming in.
 * The optional PendingIntent gets RESULT_OK or RESULT_CANCELED with the login's outcome.
 */
public class CallService extends Service {
    private static final String EXTRA_QB_USER_ID = "qb_user_id";
    private static final String EXTRA_QB_USER_LOGIN = "qb_user_login";
    private static final String EXTRA_QB_USER_PASSWORD = "qb_user_password";
    private static final String EXTRA_QB_USER_FULL_NAME = "qb_user_full_name";
    private static final String EXTRA_PENDING_INTENT = "pending_intent";

    /**
     * The id goes in as an Integer, which selects the Serializable overload of putExtra, so
     * onStartCommand reads it back with getSerializableExtra. A user without an id stores null.
     */
    public static void start(Context context, QBUser qbUser, PendingIntent pendingIntent) {
        Intent intent = new Intent(context, CallService.class);
        intent.putExtra(EXTRA_QB_USER_ID, qbUser.getId());
        intent.putExtra(EXTRA_QB_USER_LOGIN, qbUser.getLogin());
        intent.putExtra(EXTRA_QB_USER_PASSWORD, qbUser.getPassword());
        intent.putExtra(EXTRA_QB_USER_FULL_NAME, qbUser.getFullName());
        intent.putExtra(EXTRA_PENDING_INTENT, pendingIntent);
        context.startService(intent);
    }

    public static void start(Context context, QBUser qbUser) {
        start(context, qbUser, null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final PendingIntent pendingIntent = intent.getParcelableExtra(EXTRA_PENDING_INTENT);
        if (QBChatService.getInstance().isLoggedIn()) {
            WebRtcSessionManager.getInstance(getApplicationContext());
            sendResult(pendingIntent, Activity.RESULT_OK);
            // START_REDELIVER_INTENT makes the system deliver this Intent again if the process is
            // killed, so the login repeats with the same extras.
            return START_REDELIVER_INTENT;
        }
        QBUser qbUser = new QBUser();
        Integer id = (Integer) intent.getSerializableExtra(EXTRA_QB_USER_ID);
        // A null id is left unset on the QBUser rather than unboxed, which would throw.
        if (id != null) {
            qbUser.setId(id);
        }
        qbUser.setLogin(intent.getStringExtra(EXTRA_QB_USER_LOGIN));
        qbUser.setPassword(intent.getStringExtra(EXTRA_QB_USER_PASSWORD));
        qbUser.setFullName(intent.getStringExtra(EXTRA_QB_USER_FULL_NAME));
        QBChatService.getInstance().login(qbUser, new QBEntityCallback<Void>() {
            @Override
            public void onSuccess(Void result, Bundle params) {
                WebRtcSessionManager.getInstance(getApplicationContext());
                sendResult(pendingIntent, Activity.RESULT_OK);
            }

            @Override
            public void onError(QBResponseException e) {
                sendResult(pendingIntent, Activity.RESULT_CANCELED);
            }
        });
        return START_REDELIVER_INTENT;
    }

    /**
     * A null PendingIntent means no one asked for the result. A cancelled one only gets its stack
     * trace printed.
     */
    private void sendResult(PendingIntent pendingIntent, int resultCode) {
        if (pendingIntent == null) {
            return;
        }
        try {
            pendingIntent.send(resultCode);
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /**
     * null because the Service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
