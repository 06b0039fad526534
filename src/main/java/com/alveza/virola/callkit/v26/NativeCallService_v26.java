/*
 * The entry point the native layer uses on API 26. Each instance wraps the native service pointer
 * in one NativeCallServiceDelegate and registers it with both CallManager_v26 and VoIPPushHandler,
 * so commands from those sides reach native code. Outgoing calls open OutgoingCallActivity
 * directly, while incoming ones go through CallManager_v26 and telecom. Accept, end and
 * ended-by-remote each update the connection and dismiss the call notification. shutdown removes
 * the delegate from both registries again.
 */
package com.alveza.virola.callkit.v26;

import android.content.Context;
import android.graphics.Bitmap;
import android.telecom.DisconnectCause;
import android.util.Log;

import com.alveza.virola.callkit.CallEndReason;
import com.alveza.virola.callkit.NativeCallService;
import com.alveza.virola.callkit.NativeCallServiceDelegate;
import com.alveza.virola.callkit.OutgoingCallActivity;
import com.alveza.virola.callkit.RingtonePlayer;
import com.alveza.virola.callkit.VoIPPushHandler;

import java.util.UUID;

public class NativeCallService_v26 implements NativeCallService {

    private final Context context;
    private final CallManager_v26 callManager = CallManager_v26.getInstance();
    private final VoIPPushHandler voIPPushHandler = VoIPPushHandler.getInstance();
    private final NativeCallServiceDelegate delegate;

    public NativeCallService_v26(Context context, long nativeServicePointer) {
        Log.d("VirolaClient", "NativeCallService created");
        this.context = context;
        // The delegate holds the native pointer; every command the call manager sends to native
        // code goes through it.
        delegate = new NativeCallServiceDelegate(nativeServicePointer);
        callManager.addCallServiceDelegate(delegate);
        voIPPushHandler.addCallServiceDelegate(delegate);
        RingtonePlayer.getInstance().initializeRingtone(context);
    }

    @Override
    public void shutdown() {
        voIPPushHandler.removeCallServiceDelegate(delegate);
        callManager.removeCallServiceDelegate(delegate);
    }

    @Override
    public void startOutgoingCall(
            final UUID callId,
            final String userName,
            final Bitmap userPicture) {

        Log.d("VirolaClient",
                "NativeCallService.startOutgoingCall callId: "
                        + callId.toString()
                        + ", userName: "
                        + userName
                        + ", picture: "
                        + userPicture);

        // Only opens the outgoing-call screen with the caller's details; this method makes no
        // telecom request.
        OutgoingCallActivity.start(context, callId, userName, userPicture);
    }


    @Override
    public void startIncomingCall(
            UUID callId,
            String userName,
            Bitmap userPicture) {

        Log.d("VirolaClient",
                "NativeCallService.startIncomingCall callId: "
                        + callId.toString()
                        + ", userName: "
                        + userName
                        + ", picture: "
                        + userPicture);

        callManager.startIncomingCall(context, callId, userName, userPicture);
    }

    @Override
    public void endCall(UUID callId) {

        Log.d("VirolaClient", "NativeCallService.endCall callId: " + callId.toString());

        // The LOCAL cause marks the end as this side's own; the delegates are told as well before
        // the connection is disconnected.
        callManager.sendEndCallCommand(callId,
                new DisconnectCause(DisconnectCause.LOCAL));

        CallNotification_v26.dismissCallNotification(context, callId);
    }

    @Override
    public void setCallAccepted(UUID callId) {

        Log.d("VirolaClient", "NativeCallService.setCallAccepted callId: " + callId.toString());

        // Sets the connection active without telling the delegates, unlike sendAcceptCallCommand.
        callManager.setCallAccepted(callId);
        CallNotification_v26.dismissCallNotification(context, callId);
    }

    @Override
    public void setCallEnded(UUID callId, CallEndReason reason) {

        Log.d("VirolaClient",
                "NativeCallService.setCallEnded callId: " + callId.toString()
                        + ", reason: " + reason.name());

        // Maps the end reason to a telecom DisconnectCause and removes the connection; an unknown
        // id changes nothing, but the notification is still dismissed.
        callManager.setCallEnded(callId, reason);
        CallNotification_v26.dismissCallNotification(context, callId);
    }
}
