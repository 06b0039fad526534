// Stand-in for the native Virola client's push side: it keeps the PushNotificationService that
// the client made (getInstance returns it) and records the callbacks in NativeClient.
package com.alveza.virola.nativeclient;

import android.content.Context;

import com.alveza.virola.push_notification_service.PushNotificationService;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(PushNotificationService.class)
public class ShadowPushNotificationService {
    private static PushNotificationService instance;

    @RealObject
    private PushNotificationService realObject;

    @Implementation
    protected void __constructor__(Context context, long handle) {
        Shadow.invokeConstructor(PushNotificationService.class, realObject,
                ClassParameter.from(Context.class, context), ClassParameter.from(long.class, handle));
        instance = realObject;
    }

    @Implementation
    protected static PushNotificationService getInstance() {
        return instance;
    }

    /**
     * Only records the handle and the details map in NativeClient; nothing is passed on to a
     * native client.
     */
    @Implementation
    protected void notifyPushNotificationActivated(long handle, Map<String, String> details) {
        NativeClient.received("notifyPushNotificationActivated", handle, details);
    }

    @Implementation
    protected void notifyDeviceTokenUpdated(long handle, String newToken) {
        NativeClient.received("notifyDeviceTokenUpdated", handle, newToken);
    }
}
