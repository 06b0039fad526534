/*
 * Posts and cancels a full-screen call notification for one call, and starts or stops the ringtone
 * alongside it. Each notification is keyed by the call's UUID string as tag plus the constant
 * CALL_NOTIFICATION_ID, so calls get separate entries, and dismissCallNotification with the same
 * UUID removes only that call's entry. The static showFullScreenNotification builds a throwaway
 * instance whose constructor prepares the ringtone before the notification is posted and played.
 * Dismissal is static and also stops the player obtained from RingtonePlayer.getInstance().
 */
package com.alveza.virola.callkit.v23;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.annotation.RequiresApi;

import com.alveza.virola.callkit.R;
import com.alveza.virola.callkit.RingtonePlayer;

import java.util.UUID;

@RequiresApi(23)
public class CallNotification_v23 {

    /**
     * The same number serves every call; the UUID tag passed to notify and cancel is what keeps
     * notifications apart.
     */
    private final static int CALL_NOTIFICATION_ID = 12321;

    private final Context context;
    private final UUID callId;
    private final NotificationManager notificationManager;
    private final RingtonePlayer ringtonePlayer = RingtonePlayer.getInstance();

    CallNotification_v23(Context context, UUID callId) {
        this.context = context;
        this.callId = callId;
        // Context.getSystemService(Class) exists from API 23, which matches the class's
        // @RequiresApi(23).
        notificationManager = context.getSystemService(NotificationManager.class);
        // Prepares the ringtone with this context before showFullScreenNotification calls play.
        ringtonePlayer.initializeRingtone(context);
    }

    void showFullScreenNotification(Intent launchActivityIntent, String title, String text, Bitmap pictureBitmap) {
        // The request code comes from the call id, so each call keeps its own PendingIntent and
        // extras; FLAG_UPDATE_CURRENT replaces only the same call's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, callId.hashCode(),
                launchActivityIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder = new Notification.Builder(context);

        builder.setCategory(Notification.CATEGORY_CALL);
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        // Ongoing with auto-cancel off, so neither a swipe nor a tap removes the notification; it
        // stays until dismissCallNotification cancels it.
        builder.setOngoing(true);
        builder.setAutoCancel(false);

        builder.setContentIntent(pendingIntent);
        // With the high-priority flag, the system may launch the activity directly, for example
        // when the device is locked, instead of only showing a heads-up alert.
        builder.setFullScreenIntent(pendingIntent, true);
        builder.setSmallIcon(R.drawable.ic_call_notification);
        builder.setLargeIcon(pictureBitmap);
        builder.setContentTitle(title);
        builder.setContentText(text);

        builder.setPriority(Notification.PRIORITY_MAX);

        Notification callNotification = builder.build();
        // The tag plus id pair must match the one used in dismissCallNotification, or cancel will
        // not find this notification.
        notificationManager.notify(callId.toString(), CALL_NOTIFICATION_ID, callNotification);
        // Ringing starts only after the notification is posted.
        ringtonePlayer.play();
    }

    public static void showFullScreenNotification(Context context, UUID callId,
                                                  Intent launchActivityIntent, String title, String text, Bitmap pictureBitmap) {
        new CallNotification_v23(context, callId).showFullScreenNotification(launchActivityIntent, title, text, pictureBitmap);
    }

    public static void dismissCallNotification(Context context, UUID callId) {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        // Cancelling a tag that has no posted notification does nothing, but the ringtone is still
        // stopped on the next line.
        notificationManager.cancel(callId.toString(), CALL_NOTIFICATION_ID);
        RingtonePlayer.getInstance().stop();
    }
}
