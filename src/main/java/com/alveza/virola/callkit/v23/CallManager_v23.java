/*
 * Fans call commands out to every registered NativeCallServiceDelegate and reports call state
 * changes to CallObserver listeners. NativeCallService_v23 adds its delegate when constructed and
 * removes it on shutdown, while observers register through the CallManager methods. Accept and end
 * commands first go to every delegate and then notify the observers. setCallAccepted and
 * setCallEnded only notify observers; NativeCallService_v23 calls them directly. One instance is
 * shared by the whole process.
 */
package com.alveza.virola.callkit.v23;

import android.content.Context;
import android.telecom.DisconnectCause;

import androidx.annotation.RequiresApi;

import com.alveza.virola.callkit.CallManager;
import com.alveza.virola.callkit.CallObserver;
import com.alveza.virola.callkit.NativeCallServiceDelegate;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RequiresApi(23)
public class CallManager_v23 extends CallManager {

    /**
     * Duplicates are kept, so a delegate added twice receives each command twice, and each remove
     * drops only one occurrence.
     */
    private final List<NativeCallServiceDelegate> serviceDelegates = new ArrayList<>();
    private final List<CallObserver> observers = new ArrayList<>();

    /**
     * The holder class is initialized on the first call, so the instance is created lazily and
     * exactly once under the JVM's class-initialization locking.
     */
    public static CallManager_v23 getInstance() {
        return CallManager_v23.InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final CallManager_v23 INSTANCE = new CallManager_v23();
    }

    private CallManager_v23() {}

    void addCallServiceDelegate(NativeCallServiceDelegate serviceDelegate) {
        serviceDelegates.add(serviceDelegate);
    }

    void removeCallServiceDelegate(NativeCallServiceDelegate serviceDelegate) {
        serviceDelegates.remove(serviceDelegate);
    }

    @Override
    public void addCallObserver(CallObserver observer) {
        observers.add(observer);
    }

    @Override
    public void removeCallObserver(CallObserver observer) {
        observers.remove(observer);
    }

    @Override
    public void placeCall(Context context, UUID uuid) {
        sendStartCallCommand(uuid);
    }

    void sendStartCallCommand(UUID uuid) {
        for (NativeCallServiceDelegate delegate : serviceDelegates) {
            delegate.sendStartCallCommand(uuid);
        }
    }

    @Override
    public void sendAcceptCallCommand(UUID uuid) {
        for (NativeCallServiceDelegate delegate : serviceDelegates) {
            delegate.sendAcceptCallCommand(uuid);
        }
        // Runs after every delegate has the command, so observers see onCallActive only once the
        // delegates were told.
        setCallAccepted(uuid);
    }

    void setCallAccepted(UUID uuid) {
        notifyCallActive(uuid);
    }

    @Override
    public void sendEndCallCommand(UUID uuid, DisconnectCause disconnectCause) {
        for (NativeCallServiceDelegate delegate : serviceDelegates) {
            delegate.sendEndCallCommand(uuid);
        }
        // Observers hear onCallDisconnected after all delegates received the end command; only the
        // uuid reaches the delegates.
        setCallEnded(uuid);
    }

    void setCallEnded(UUID uuid) {
        notifyCallEnded(uuid);
    }

    @Override
    public void setMicrophoneMuted(UUID uuid, boolean isMuted) {
        // Intentionally does nothing.
    }

    private void notifyCallActive(UUID callId) {
        // Iterates over a snapshot so an observer that adds or removes itself from its callback
        // cannot cause ConcurrentModificationException; an observer added during the loop is first
        // notified on the next event.
        List<CallObserver> notifyList = new ArrayList<>(observers);
        for (CallObserver observer : notifyList) {
            observer.onCallActive(callId);
        }
    }

    private void notifyCallEnded(UUID callId) {
        List<CallObserver> notifyList = new ArrayList<>(observers);
        for (CallObserver observer : notifyList) {
            observer.onCallDisconnected(callId);
        }
    }
}
