/*
 * Shows and removes a full-screen incoming-call notification for one call, and starts or stops the
 * shared ringtone along with it. Each instance is built for one call id. Its constructor prepares
 * the ringtone and creates a high-importance channel with no sound, because the ringing comes from
 * RingtonePlayer. A notification is addressed by the call id as tag plus a fixed id. That lets the
 * static dismissCallNotification cancel one call's notification with only a context and the call
 * id.
 */
package com.alveza.virola.callkit.v26;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import com.alveza.virola.callkit.R;
import com.alveza.virola.callkit.RingtonePlayer;

import java.util.UUID;

public class CallNotification_v26 {

    private static final String CALL_NOTIFICATION_CHANNEL_ID = "incoming-calls";
    private static final String CALL_NOTIFICATION_CHANNEL_NAME = "Incoming Calls";
    /**
     * Every call shares this id. The call id is the notification tag, so tag plus id picks one
     * call's notification.
     */
    private static final int CALL_NOTIFICATION_ID = 12321;

    private final Context context;
    private final UUID callId;
    private final NotificationManager notificationManager;
    /**
     * One shared player, so stopping it for one call also silences any other call that is ringing.
     */
    private final RingtonePlayer ringtonePlayer = RingtonePlayer.getInstance();

    CallNotification_v26(Context context, UUID callId) {
        this.context = context;
        this.callId = callId;
        notificationManager = context.getSystemService(NotificationManager.class);
        ringtonePlayer.initializeRingtone(context);
        // The channel must exist before notify is called with its id; creating it again with the
        // same id on each instance is allowed.
        createNotificationChannel();
    }

    void showFullScreenNotification(Intent intent,
                                    String userName,
                                    String callSubtitle,
                                    Bitmap userPicture) {

        // The request code comes from the call id, so each call keeps its own PendingIntent and
        // extras; FLAG_UPDATE_CURRENT replaces only the same call's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                callId.hashCode(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder =
                new Notification.Builder(context, CALL_NOTIFICATION_CHANNEL_ID);

        builder.setCategory(Notification.CATEGORY_CALL);
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);

        // Ongoing and not auto-cancelled, so neither a swipe nor a tap removes it; only
        // dismissCallNotification does.
        builder.setOngoing(true);
        builder.setAutoCancel(false);
        builder.setContentIntent(pendingIntent);
        // Passing true marks it high priority, so the activity can open over the lock screen or
        // show as a heads-up.
        builder.setFullScreenIntent(pendingIntent, true);
        builder.setSmallIcon(R.drawable.ic_call_notification);
        builder.setLargeIcon(userPicture);

        builder.setContentTitle(userName);
        builder.setContentText(callSubtitle);

        Notification notification = builder.build();

        notificationManager.notify(
                callId.toString(),
                CALL_NOTIFICATION_ID,
                notification);

        // The ringtone starts only after the notification is posted.
        ringtonePlayer.play();
    }

    public static void showFullScreenNotification(Context context,
                                                  UUID callId,
                                                  Intent intent,
                                                  String userName,
                                                  String callSubtitle,
                                                  Bitmap userPicture) {
        new CallNotification_v26(context, callId).showFullScreenNotification(
                intent,
                userName,
                callSubtitle,
                userPicture);
    }

    /**
     * Needs no instance: the call-id tag and the fixed id find the notification, and the ringtone
     * is stopped in every case.
     */
    public static void dismissCallNotification(Context context, UUID callId) {
        NotificationManager notificationManager = context.getSystemService(
                NotificationManager.class);
        notificationManager.cancel(callId.toString(), CALL_NOTIFICATION_ID);
        RingtonePlayer.getInstance().stop();
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(
                    CALL_NOTIFICATION_CHANNEL_ID,
                    CALL_NOTIFICATION_CHANNEL_NAME,
                    importance);
            // A silent channel, so the only sound is the ringtone that RingtonePlayer plays.
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
