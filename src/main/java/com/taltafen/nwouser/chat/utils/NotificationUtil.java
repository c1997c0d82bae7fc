/*
 * Posts the app's push notifications, each of which opens UserChatActivity. getInstance must run
 * first, because it is the only place the shared NotificationManager is obtained, from the
 * application context. Each create method sets Config.FromPush, wraps a launch intent in a
 * PendingIntent, builds a high-priority expanded-text notification, lets the ringer mode pick
 * sound or vibration, and posts it under id 0. Because all three methods use the same id and
 * request code, a newer notification replaces an older one of any kind.
 */
package com.taltafen.nwouser.chat.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;

import com.taltafen.nwouser.R;
import com.taltafen.nwouser.chat.activities.UserChatActivity;
import com.taltafen.nwouser.common.common.Config;

public class NotificationUtil {

    /**
     * The vibration pattern {0, 200} starts at once and vibrates for 200 milliseconds.
     */
    private static final long VIBRATOR_DURATION = 200;
    private static NotificationUtil nHandler;
    private static NotificationManager mNotificationManager;
    private String CHANNEL_ID = "NewWorldOrderChannel_id";
    private Fragment fragment;
    Intent alertIntent = new Intent("refresh_data");

    /**
     * The first caller's context supplies the manager; later contexts are ignored once nHandler
     * exists.
     */
    public static NotificationUtil getInstance(@NonNull Context context) {
        if (nHandler == null) {
            nHandler = new NotificationUtil();
            mNotificationManager = (NotificationManager) context.getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return nHandler;
    }

    /**
     * Cancels every notification this app has posted, through cancelAll.
     */
    public static void DismissNotification(@NonNull Context context, String msg_sender_name) {

        NotificationManager nMgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancelAll();
    }

    /**
     * Removes only the notification posted under this id. The create methods post with id 0, so
     * passing 0 clears the one currently showing.
     */
    public static void DismissNotificationById(@NonNull Context context, int sender_id) {

        NotificationManager nMgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(sender_id);
    }

    @NonNull
    private NotificationCompat.Builder updateNotificationWithDefaultSound
            (@NonNull Context context, @NonNull NotificationCompat.Builder mBuilder) {

        AudioManager manager =
                (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Vibrate mode gets a 200 ms buzz and normal mode gets the bundled notification sound.
        // Silent mode matches no case, so the builder is returned unchanged.
        switch (manager.getRingerMode()) {
                case AudioManager.RINGER_MODE_VIBRATE:
                    mBuilder.setVibrate(new long[]{0, VIBRATOR_DURATION});
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    // Builds a resource URI from the package name and the numeric raw resource id,
                    // a form the notification system can load as a sound.
                    Uri path_call = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification);

                    mBuilder.setSound(path_call);
                    if (manager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                        mBuilder.setVibrate(new long[]{0, VIBRATOR_DURATION});
                    }
                    break;
        }

        return mBuilder;

    }

    /**
     * Uses the same ringer-mode handling and sound as updateNotificationWithDefaultSound; the
     * create methods all call this variant.
     */
    @NonNull
    private NotificationCompat.Builder updateNotificationWithAlertSound
            (@NonNull Context context, @NonNull NotificationCompat.Builder mBuilder) {

        AudioManager manager =
                (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        switch (manager.getRingerMode()) {
                case AudioManager.RINGER_MODE_VIBRATE:
                    mBuilder.setVibrate(new long[]{0, VIBRATOR_DURATION});
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    Uri path_call = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification);

                    mBuilder.setSound(path_call);
                    if (manager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                        mBuilder.setVibrate(new long[]{0, VIBRATOR_DURATION});
                    }
                    break;
        }

        return mBuilder;

    }

    /**
     * Repeats the same handling, with the same raw notification sound.
     */
    @NonNull
    private NotificationCompat.Builder updateNotificationWithChatSound
            (@NonNull Context context, @NonNull NotificationCompat.Builder mBuilder) {

        AudioManager manager =
                (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        switch (manager.getRingerMode()) {
                case AudioManager.RINGER_MODE_VIBRATE:
                    mBuilder.setVibrate(new long[]{0, VIBRATOR_DURATION});
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    Uri path_call = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification);

                    mBuilder.setSound(path_call);
                    if (manager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                        mBuilder.setVibrate(new long[]{0, VIBRATOR_DURATION});
                    }
                    break;
        }

        return mBuilder;

    }

    /**
     * Opens UserChatActivity with no TAB extra, unlike the other two create methods.
     */
    public void createInviteCategory(Context context, String title, String message) {


        // The flag stays true after this call; nothing in this class resets it.
        Config.FromPush = true;
        Intent resultIntent = new Intent(context, UserChatActivity.class);
        // Starting an activity from a context that may not be an activity requires NEW_TASK.
        // CLEAR_TASK drops any existing task, so the chat screen starts fresh as its root.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 and the same target class make the PendingIntents of all three methods
        // equal, because extras don't count toward that equality. FLAG_UPDATE_CURRENT then swaps
        // in the newest extras, so after createComment an older invite intent would also carry
        // TAB=FORUM.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Auto-cancel removes the notification when it is tapped. BigTextStyle shows the full
        // message when expanded, while setContentText supplies the collapsed line.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.app_icon)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.eyeicon))
                .setContentText(message);


        // Applies sound or vibration based on the current ringer mode before building.
        mBuilder = updateNotificationWithAlertSound(context, mBuilder);
        // Id 0 is shared with createAcceptRequest and createComment, so this replaces whichever of
        // them is showing.
        mNotificationManager.notify(0, mBuilder.build());

    }

    public void createAcceptRequest(Context context, String title, String message) {


        Config.FromPush = true;
        Intent resultIntent = new Intent(context, UserChatActivity.class);
        // The TAB=CHAT extra is the only difference from createInviteCategory.
        resultIntent.putExtra("TAB", "CHAT");
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.app_icon)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.eyeicon))
                .setContentText(message);


        mBuilder = updateNotificationWithAlertSound(context, mBuilder);
        mNotificationManager.notify(0, mBuilder.build());

    }

    public void createComment(Context context, String title, String message) {


        Config.FromPush = true;
        Intent resultIntent = new Intent(context, UserChatActivity.class);
        // Adds TAB=FORUM; otherwise built and posted exactly like createAcceptRequest, also under
        // id 0.
        resultIntent.putExtra("TAB", "FORUM");
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.app_icon)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.eyeicon))
                .setContentText(message);


        mBuilder = updateNotificationWithAlertSound(context, mBuilder);
        mNotificationManager.notify(0, mBuilder.build());

    }
}
