/*
 * Wraps one self-managed telecom connection for a call id and reports its moves to the active and
 * disconnected states to one observer, which CallManager_v26 sets to itself when it records the
 * connection. The answer, reject, disconnect and abort callbacks only log.
 */
package com.alveza.virola.callkit.v26;

import android.telecom.Connection;
import android.util.Log;

import com.alveza.virola.callkit.CallObserver;

import java.util.UUID;

class CallConnection extends Connection {

    private final UUID callId;
    /**
     * Must be set before the state becomes active or disconnected, because onStateChanged calls it
     * without a null check.
     */
    private CallObserver observer;

    public CallConnection(UUID callId) {
        this.callId = callId;
        // Marks the connection as app-managed, matching the self-managed phone account
        // CallManager_v26 registers.
        this.setConnectionProperties(PROPERTY_SELF_MANAGED);
    }

    UUID getCallId() {
        return callId;
    }

    void setObserver(CallObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onAnswer() {
        Log.d("VirolaClient", "CallService: CallConnection.onAnswer");
    }

    @Override
    public void onReject() {
        Log.d("VirolaClient", "CallService: CallConnection.onReject");
    }

    @Override
    public void onDisconnect() {
        Log.d("VirolaClient", "CallService: CallConnection.onDisconnect");
    }

    @Override
    public void onAbort() {
        Log.d("VirolaClient", "CallService: CallConnection.onAbort");
    }

    @Override
    public void onStateChanged(int state) {
        // The base class runs first; only the active and disconnected states are forwarded, and
        // any other state is ignored.
        super.onStateChanged(state);
        switch (state) {
            case STATE_ACTIVE:
                observer.onCallActive(callId);
                break;
            case STATE_DISCONNECTED:
                observer.onCallDisconnected(callId);
                break;
        }
    }
}
