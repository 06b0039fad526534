/*
 * Implements NativeCallService for API 23 and later by linking a native object, given as a
 * pointer, to CallManager_v23 and VoIPPushHandler and by opening the call screens. The constructor
 * wraps the pointer in a NativeCallServiceDelegate and registers it with both singletons; shutdown
 * removes it from both, and without that call the delegate stays registered. Start methods launch
 * the outgoing or incoming call activity. endCall sends an end command to every registered
 * delegate, including this one, before dismissing the notification. setCallAccepted and
 * setCallEnded only notify CallManager observers and dismiss the notification.
 */
package com.alveza.virola.callkit.v23;

import android.content.Context;
import android.graphics.Bitmap;
import android.telecom.DisconnectCause;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.alveza.virola.callkit.CallEndReason;
import com.alveza.virola.callkit.IncomingCallActivity;
import com.alveza.virola.callkit.NativeCallService;
import com.alveza.virola.callkit.NativeCallServiceDelegate;
import com.alveza.virola.callkit.OutgoingCallActivity;
import com.alveza.virola.callkit.RingtonePlayer;
import com.alveza.virola.callkit.VoIPPushHandler;

import java.util.UUID;

@RequiresApi(23)
public class NativeCallService_v23 implements NativeCallService {

    private final Context context;
    private final CallManager_v23 callManager = CallManager_v23.getInstance();
    private final VoIPPushHandler voIPPushHandler = VoIPPushHandler.getInstance();
    private final NativeCallServiceDelegate delegate;

    public NativeCallService_v23(Context context, long nativeServicePointer) {
        Log.d("VirolaClient", "NativeCallService_v23 created");
        this.context = context;
        // The pointer is used only to build this delegate; this class never reads it again.
        delegate = new NativeCallServiceDelegate(nativeServicePointer);
        // The same delegate object goes to both singletons, so shutdown can remove it from each.
        callManager.addCallServiceDelegate(delegate);
        voIPPushHandler.addCallServiceDelegate(delegate);

        // Prepares the shared player with this context; CallNotification_v23 prepares it again
        // each time it shows a notification.
        RingtonePlayer.getInstance().initializeRingtone(context);
    }

    @Override
    public void shutdown() {
        voIPPushHandler.removeCallServiceDelegate(delegate);
        callManager.removeCallServiceDelegate(delegate);
    }

    @Override
    public void startOutgoingCall(UUID callId, String remoteUserName, Bitmap remoteUserPicture) {
        Log.d("VirolaClient", "NativeCallService_v23.startOutgoingCall"
                + " callId: " + callId.toString() + ", userName: " + remoteUserName + ", picture: " + remoteUserPicture);
        // Only opens the screen; no notification or command is sent from here.
        OutgoingCallActivity.start(context, callId, remoteUserName, remoteUserPicture);
    }

    @Override
    public void startIncomingCall(UUID callId, String remoteUserName, Bitmap remoteUserPicture) {
        Log.d("VirolaClient", "NativeCallService_v23.startIncomingCall"
                + " callId: " + callId.toString() + ", userName: " + remoteUserName + ", picture: " + remoteUserPicture);
        // The activity is started directly here; CallNotification_v23 is not used in this method.
        IncomingCallActivity.start(context, callId, remoteUserName, remoteUserPicture);
    }

    @Override
    public void endCall(UUID callId) {
        Log.d("VirolaClient", "NativeCallService_v23.endCall"
                + " callId: " + callId.toString());

        // Goes to every registered delegate, including this service's own, then tells observers of
        // the disconnect; the cause is LOCAL because the end comes from this side.
        callManager.sendEndCallCommand(callId, new DisconnectCause(DisconnectCause.LOCAL));
        CallNotification_v23.dismissCallNotification(context, callId);
    }

    @Override
    public void setCallAccepted(UUID callId) {
        Log.d("VirolaClient", "NativeCallService_v23.setCallAccepted"
                + " callId: " + callId.toString());
        // Unlike CallManager_v23.sendAcceptCallCommand, this only notifies observers and sends
        // nothing to the delegates, then removes the notification and stops the ringtone.
        callManager.setCallAccepted(callId);
        CallNotification_v23.dismissCallNotification(context, callId);
    }

    @Override
    public void setCallEnded(UUID callId, CallEndReason reason) {
        Log.d("VirolaClient", "NativeCallService_v23.setCallEnded"
                + " callId: " + callId.toString() + ", reason: " + reason.name());
        // Only notifies observers, so the delegates get no end command.
        callManager.setCallEnded(callId);
        CallNotification_v23.dismissCallNotification(context, callId);
    }
}
