/*
 * Receives Firebase data messages and routes them by payload. An encrypted chat message is
 * decrypted with JsonDecryptor and shown as a system notification. An encrypted call payload is
 * decrypted and handed to VoIPPushHandler. A call payload that VoIPPushHandler recognises as
 * already plain is passed on as the raw data map. Both the call path and the notification tap
 * target resolve the main activity by class name at runtime.
 */
package com.alveza.virola.push_notification_service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.alveza.virola.callkit.VoIPPushHandler;

import java.util.Map;

import org.json.JSONObject;

public class MessagingService extends FirebaseMessagingService {

    private static final String TAG = "VirolaClient";

    private static final String MAIN_ACTIVITY_CLASS_NAME = "com.alveza.virola.MainActivity";

    private static final String CALL_PAYLOAD_KEY = "virola.call";
    private static final String MESSAGE_PAYLOAD_KEY = "virola.message";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Checks run in this order, so data carrying both the message and call keys is handled
        // only as a message, and data matching none of them is dropped.
        if (isEncryptedMessageNotification(remoteMessage)) {
            handleEncryptedMessageNotification(remoteMessage);
        }
        else if (isEncryptedCallNotification(remoteMessage)) {
            handleEncryptedCallNotification(remoteMessage);
        }
        else if (isDecryptedCallNotification(remoteMessage)) {
            handleDecryptedCallNotification(remoteMessage);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }

    private boolean isEncryptedMessageNotification(RemoteMessage notification) {
        return notification.getData().containsKey(MESSAGE_PAYLOAD_KEY);
    }

    private boolean isEncryptedCallNotification(RemoteMessage notification) {
        return notification.getData().containsKey(CALL_PAYLOAD_KEY);
    }

    private boolean isDecryptedCallNotification(RemoteMessage notification) {
        return VoIPPushHandler.isDecryptedCallNotification(notification);
    }

    /**
     * Returns null when decryption or JSON parsing fails inside JsonDecryptor.
     */
    private JSONObject decryptPayload(String payloadKey, RemoteMessage notification) {
        String payload = notification.getData().get(payloadKey);
        return JsonDecryptor.decryptPayload(this, payload);
    }

    private void handleEncryptedCallNotification(RemoteMessage notification) {
        final JSONObject decryptedPayload = decryptPayload(CALL_PAYLOAD_KEY, notification);
        handleCallNotification(decryptedPayload);
    }

    private void handleDecryptedCallNotification(RemoteMessage notification) {
        final Map<String, String> decryptedPayload = notification.getData();
        handleCallNotification(decryptedPayload);
    }

    /**
     * Generic so the decrypted JSONObject and the plain data map share one path; the payload goes
     * through untouched to VoIPPushHandler, together with the activity class to launch, and a
     * missing class is only logged.
     */
    private <Payload> void handleCallNotification(Payload payload) {
        try {
            Class activityClass = Class.forName(MAIN_ACTIVITY_CLASS_NAME);
            VoIPPushHandler.handleCallNotification(this, activityClass, payload);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void handleEncryptedMessageNotification(RemoteMessage notification) {
        final JSONObject decryptedMessage = decryptPayload(MESSAGE_PAYLOAD_KEY, notification);
        handleMessageNotification(decryptedMessage);
    }

    private void handleMessageNotification(JSONObject payload) {
        try {
            // A null payload from a failed decrypt, or a missing title or body, throws here and is
            // caught below, so no notification is shown.
            String title = payload.getString("title");
            String body = payload.getString("body");
            sendNotification(title, body);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendNotification(String title, String messageBody) throws ClassNotFoundException {
        Class activityClass = Class.forName(MAIN_ACTIVITY_CLASS_NAME);
        Intent intent = new Intent(this, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent fire once; request code 0 is shared by every
        // message notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; creating one again with the same id does not add a
        // second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 makes each new message notification replace the previous one instead of
        // stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
