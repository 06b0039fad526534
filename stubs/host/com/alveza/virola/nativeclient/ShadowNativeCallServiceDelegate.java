// Stand-in for the native Virola client's call service: the native callbacks of
// NativeCallServiceDelegate, recorded in NativeClient.
package com.alveza.virola.nativeclient;

import com.alveza.virola.callkit.NativeCallServiceDelegate;

import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeCallServiceDelegate.class)
public class ShadowNativeCallServiceDelegate {
    /**
     * Only records the name, handle and arguments in NativeClient; no native code runs, as it
     * would for a native method.
     */
    @Implementation
    protected void onVoIPPushReceived(long handle, UUID callId, long roomId, long callerUserId, long calleeUserId) {
        NativeClient.received("onVoIPPushReceived", handle, callId, roomId, callerUserId, calleeUserId);
    }

    @Implementation
    protected void sendStartCallCommand(long handle, UUID callId) {
        NativeClient.received("sendStartCallCommand", handle, callId);
    }

    @Implementation
    protected void sendAcceptCallCommand(long handle, UUID callId) {
        NativeClient.received("sendAcceptCallCommand", handle, callId);
    }

    @Implementation
    protected void sendEndCallCommand(long handle, UUID callId) {
        NativeClient.received("sendEndCallCommand", handle, callId);
    }

    @Implementation
    protected void setMicrophoneMuted(long handle, UUID callId, boolean isMuted) {
        NativeClient.received("setMicrophoneMuted", handle, callId, isMuted);
    }
}
