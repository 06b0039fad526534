/*
 * One shared call manager whose concrete class depends on the Android version: CallManager_v26
 * from Android 8 on, CallManager_v23 before that. Activities send accept, end and mute commands
 * through it, and register as CallObservers to hear when calls become active or disconnect.
 */
package com.alveza.virola.callkit;

import android.content.Context;
import android.os.Build;
import android.telecom.DisconnectCause;

import com.alveza.virola.callkit.v23.CallManager_v23;
import com.alveza.virola.callkit.v26.CallManager_v26;

import java.util.UUID;

public abstract class CallManager {

    // Singleton

    private static class InstanceHolder {
        /**
         * The holder class is initialised on the first getInstance call, so the version check runs
         * once and JVM class initialisation guards concurrent first access.
         */
        private static final CallManager INSTANCE = createInstance();

        private static CallManager createInstance() {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return CallManager_v26.getInstance();
            }
            else {
                return CallManager_v23.getInstance();
            }
        }
    }

    static CallManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    // Interface

    public abstract void placeCall(Context context, UUID callId);
    public abstract void sendAcceptCallCommand(UUID callId);
    public abstract void sendEndCallCommand(UUID callId, DisconnectCause disconnectCause);
    public abstract void setMicrophoneMuted(UUID callId, boolean isMuted);
    public abstract void addCallObserver(CallObserver observer);
    public abstract void removeCallObserver(CallObserver observer);
}
