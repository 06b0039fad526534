package com.alveza.virola.callkit;

import android.graphics.Bitmap;

import java.util.UUID;

/**
 * Operations on a platform-level call, created per Android version by NativeCallServiceFactory:
 * start, accept, end, mark ended, shut down.
 */
public interface NativeCallService {
    void setCallAccepted(UUID callId);
    void endCall(UUID callId);
    void setCallEnded(UUID callId, CallEndReason callEndReason);
    void startIncomingCall(UUID callId, String userName, Bitmap userPicture);
    void startOutgoingCall(UUID callId, String userName, Bitmap userPicture);
    void shutdown();
}
