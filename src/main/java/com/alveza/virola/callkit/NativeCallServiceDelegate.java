/*
 * Java-side wrapper around a native call service identified by a long handle. Each public method
 * forwards its arguments, with the handle prepended, to the matching native method. Through it,
 * received pushes and the start, accept, end and mute commands reach native code.
 */
package com.alveza.virola.callkit;

import java.util.UUID;

public class NativeCallServiceDelegate {
    /**
     * Set once in the constructor and passed unchanged to every native call.
     */
    private long handle;

    public NativeCallServiceDelegate(long handle) {
        this.handle = handle;
    }

    public void onVoIPPushReceived(UUID callId, long roomId, long callerUserId, long calleeUserId) {
        onVoIPPushReceived(handle, callId, roomId, callerUserId, calleeUserId);
    }

    public void sendStartCallCommand(UUID callId) { sendStartCallCommand(handle, callId); }
    public void sendAcceptCallCommand(UUID callId) { sendAcceptCallCommand(handle, callId); }
    public void sendEndCallCommand(UUID callId) { sendEndCallCommand(handle, callId); }

    public void setMicrophoneMuted(UUID callId, boolean isMuted) {
        setMicrophoneMuted(handle, callId, isMuted);
    }

    private native void onVoIPPushReceived(long handle, UUID callId, long roomId, long callerUserId, long calleeUserId);
    private native void sendStartCallCommand(long handle, UUID callId);
    private native void sendAcceptCallCommand(long handle, UUID callId);
    private native void sendEndCallCommand(long handle, UUID callId);
    private native void setMicrophoneMuted(long handle, UUID callId, boolean isMuted);
}
