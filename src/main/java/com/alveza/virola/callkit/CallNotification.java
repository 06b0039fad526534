/*
 * Shows or removes the full-screen notification for an incoming call. Each call is forwarded
 * unchanged to CallNotification_v26 on Android 8 and later, or to CallNotification_v23 before
 * that. Both methods take the callId, so callers dismiss a notification with the same id they
 * showed it with.
 */
package com.alveza.virola.callkit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import com.alveza.virola.callkit.v23.CallNotification_v23;
import com.alveza.virola.callkit.v26.CallNotification_v26;

import java.util.UUID;

class CallNotification {
    public static void showFullScreenNotification(Context context, UUID callId, Intent fullScreenIntent, String userName, String userDescription, Bitmap userPicture) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CallNotification_v26.showFullScreenNotification(context, callId, fullScreenIntent, userName, userDescription, userPicture);
        }
        else {
            CallNotification_v23.showFullScreenNotification(context, callId, fullScreenIntent, userName, userDescription, userPicture);
        }
    }

    public static void dismissCallNotification(Context context, UUID callId) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CallNotification_v26.dismissCallNotification(context, callId);
        }
        else {
            CallNotification_v23.dismissCallNotification(context, callId);
        }
    }
}
