/*
 * Bridges Firebase token registration to native code. registerForPushNotifications starts an
 * asynchronous token fetch; on success the token is cached and reported through a native call with
 * the handle given at construction. setEncryptionKey stores the key that JsonDecryptor later uses.
 */
package com.alveza.virola.push_notification_service;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Map;

public class PushNotificationService {
    private static final String TAG = "VirolaClient";

    private final Context context;
    /**
     * Opaque value handed back to the native token-update call.
     */
    private final long handle;
    private String deviceToken;

    public PushNotificationService(Context context, long handle) {
        this.context = context;
        this.handle = handle;
    }


    public void registerForPushNotifications() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(this::onFetchDeviceTokenComplete);
    }

    /**
     * Null until the first fetch succeeds; a failed fetch keeps the previous value.
     */
    public String getDeviceToken() {
        return deviceToken;
    }

    public void setEncryptionKey(byte[] key) {
        SecureKeyStorage.saveKey(context, key);
    }

    private void onFetchDeviceTokenComplete(Task<String> task) {
        if (!task.isSuccessful()) {
            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
            return;
        }

        // Get new FCM registration token
        deviceToken = task.getResult();

        notifyDeviceTokenUpdated(handle, deviceToken);
    }

    public static native PushNotificationService getInstance();

    public native void notifyPushNotificationActivated(long handle, Map<String, String> details);

    private native void notifyDeviceTokenUpdated(long handle, String newToken);
}
