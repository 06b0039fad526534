/*
 * The incoming-call form of CallConnection. It keeps the caller's name and picture and the service
 * context, opens IncomingCallActivity when the framework asks for the incoming-call screen, and
 * plays the shared ringtone only while the state is ringing.
 */
package com.alveza.virola.callkit.v26;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.alveza.virola.callkit.IncomingCallActivity;
import com.alveza.virola.callkit.RingtonePlayer;

import java.util.UUID;

class IncomingCallConnection extends CallConnection {

    private final Context context;
    private final String userName;
    private final Bitmap userPicture;
    private final RingtonePlayer ringtonePlayer = RingtonePlayer.getInstance();

    public IncomingCallConnection(Context context,
                                  UUID callId,
                                  String userName,
                                  Bitmap userPicture) {
        super(callId);
        this.context = context;
        this.userName = userName;
        this.userPicture = userPicture;
        // The player is prepared here so that play works when the state becomes ringing.
        ringtonePlayer.initializeRingtone(context);
    }

    @Override
    public void onShowIncomingCallUi() {
        Log.d("VirolaClient",
                "CallService: CallConnection.onShowIncomingCallUi");

        IncomingCallActivity.start(
                context,
                getCallId(),
                userName,
                userPicture);
    }

    @Override
    public void onStateChanged(int state) {
        // The base class runs first, so observers hear of active or disconnected before the
        // ringtone stops.
        super.onStateChanged(state);

        if (state == STATE_RINGING) {
            ringtonePlayer.play();
        } else {
            // Any state other than ringing stops the ringtone, including dialing, active and
            // disconnected.
            ringtonePlayer.stop();
        }
    }
}
