/*
 * A process-wide singleton that links the telecom framework, the native call-service delegates and
 * app-level call observers. It registers a self-managed phone account when first needed and asks
 * TelecomManager to place or add calls. It keeps each created connection, keyed by call id, until
 * the call ends. Commands go out to every registered delegate. Connection state changes come back
 * through onCallActive and onCallDisconnected, which it passes on to every observer.
 */
package com.alveza.virola.callkit.v26;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import com.alveza.virola.callkit.CallEndReason;
import com.alveza.virola.callkit.CallManager;
import com.alveza.virola.callkit.CallObserver;
import com.alveza.virola.callkit.NativeCallServiceDelegate;
import com.alveza.virola.callkit.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class CallManager_v26 extends CallManager implements CallObserver {

    /**
     * The holder class is loaded on the first getInstance call, so the instance is created lazily
     * and exactly once.
     */
    private static class InstanceHolder {
        private static final CallManager_v26 INSTANCE = new CallManager_v26();
    }

    public static CallManager_v26 getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Each entry gets every outgoing command; NativeCallService_v26 adds one when it is created
     * and removes it in shutdown.
     */
    private final List<NativeCallServiceDelegate> serviceDelegates =
            new ArrayList<>();
    private final List<CallObserver> observers = new ArrayList<>();
    /**
     * Holds an entry from connection creation until setCallEnded; a second connection with the
     * same id replaces the first.
     */
    private final Map<UUID, CallConnection> connections = new TreeMap<>();

    private CallManager_v26() {
    }

    @Override
    public void placeCall(Context context, UUID callId) {
        // Registration comes first, so the handle put in the extras names an existing account.
        ensurePhoneAccountRegistered(context);

        Uri address = Utility.addressFromCallId(callId);
        Bundle extras = new Bundle();
        extras.putParcelable(
                TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE,
                getAccountHandle(context));
        TelecomManager telecomManager =
                (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        // The framework then calls CallConnectionService.onCreateOutgoingConnection, which leads
        // back to onOutgoingConnectionCreated.
        telecomManager.placeCall(address, extras);
    }

    void startIncomingCall(Context context, UUID callId, String userName, final Bitmap userPicture) {
        ensurePhoneAccountRegistered(context);

        Bundle extras = new Bundle();
        extras.putSerializable("callId", callId);
        extras.putString("userName", userName);
        extras.putParcelable("userPicture", userPicture);

        TelecomManager telecomManager =
                (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        // The framework passes these extras to CallConnectionService.onCreateIncomingConnection.
        telecomManager.addNewIncomingCall(getAccountHandle(context), extras);
    }

    void onOutgoingConnectionCreated(CallConnection connection, UUID callId) {
        // The connection is stored and observed before any state is set, so its state changes
        // already reach the observers.
        onConnectionCreated(connection, callId);
        connection.setDialing();
        sendStartCallCommand(callId);
    }

    void onIncomingConnectionCreated(CallConnection connection, UUID callId) {
        onConnectionCreated(connection, callId);
        connection.setRinging();
    }

    private void onConnectionCreated(CallConnection connection, UUID callId) {
        connections.put(callId, connection);
        connection.setObserver(this);
    }

    void setCallAccepted(UUID callId) {
        CallConnection connection = connections.get(callId);
        // An unknown or already ended call id is ignored.
        if (connection != null) {
            connection.setActive();
        }
    }

    void setCallEnded(UUID callId, CallEndReason reason) {
        setCallEnded(callId, toDisconnectCause(reason));
    }

    void setCallEnded(UUID callId, DisconnectCause cause) {
        // Removing before disconnecting makes a repeated end for the same id a no-op; the
        // connection is disconnected with its cause before it is destroyed.
        CallConnection connection = connections.remove(callId);
        if (connection != null) {
            connection.setDisconnected(cause);
            connection.destroy();
        }
    }

    void sendStartCallCommand(UUID callId) {
        for (NativeCallServiceDelegate delegate : serviceDelegates) {
            delegate.sendStartCallCommand(callId);
        }
    }

    @Override
    public void sendAcceptCallCommand(UUID callId) {
        for (NativeCallServiceDelegate delegate : serviceDelegates) {
            delegate.sendAcceptCallCommand(callId);
        }
        // The delegates are told first, then the local connection goes active, which reaches
        // observers through onStateChanged.
        setCallAccepted(callId);
    }

    @Override
    public void sendEndCallCommand(UUID callId, DisconnectCause cause) {
        for (NativeCallServiceDelegate delegate : serviceDelegates) {
            // The delegates get no cause; the cause is used only for the local connection.
            delegate.sendEndCallCommand(callId);
        }
        setCallEnded(callId, cause);
    }

    @Override
    public void setMicrophoneMuted(UUID callId, boolean isMuted) {
        for (NativeCallServiceDelegate delegate : serviceDelegates) {
            delegate.setMicrophoneMuted(callId, isMuted);
        }
    }

    private static DisconnectCause toDisconnectCause(CallEndReason reason) {

        // Declined and DeclinedElsewhere both map to REJECTED, Unanswered maps to MISSED, and any
        // other reason maps to UNKNOWN.
        switch (reason) {
            case Failed:
                return new DisconnectCause(DisconnectCause.ERROR);
            case RemoteEnded:
                return new DisconnectCause(DisconnectCause.REMOTE);
            case Canceled:
                return new DisconnectCause(DisconnectCause.CANCELED);
            case Declined:
            case DeclinedElsewhere:
                return new DisconnectCause(DisconnectCause.REJECTED);
            case AnsweredElsewhere:
                return new DisconnectCause(DisconnectCause.ANSWERED_ELSEWHERE);
            case Unanswered:
                return new DisconnectCause(DisconnectCause.MISSED);
            default:
                return new DisconnectCause(DisconnectCause.UNKNOWN);
        }
    }

    void addCallServiceDelegate(NativeCallServiceDelegate delegate) {
        serviceDelegates.add(delegate);
    }

    void removeCallServiceDelegate(NativeCallServiceDelegate delegate) {
        serviceDelegates.remove(delegate);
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
    public void onCallActive(UUID callId) {
        // Looping over a copy lets an observer remove itself inside its callback without breaking
        // the loop.
        for (CallObserver observer : new ArrayList<>(observers)) {
            observer.onCallActive(callId);
        }
    }

    @Override
    public void onCallDisconnected(UUID callId) {
        for (CallObserver observer : new ArrayList<>(observers)) {
            observer.onCallDisconnected(callId);
        }
    }

    private void ensurePhoneAccountRegistered(Context context) {
        PhoneAccountHandle accountHandle = getAccountHandle(context);
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        PhoneAccount account = telecomManager.getPhoneAccount(accountHandle);

        // Registers only when telecom has no account for this handle; the account is labelled
        // "Virola" and is self-managed.
        if (account == null) {
            PhoneAccount.Builder builder = PhoneAccount.builder(accountHandle, "Virola");
            builder.setCapabilities(PhoneAccount.CAPABILITY_SELF_MANAGED);
            telecomManager.registerPhoneAccount(builder.build());
        }
    }

    private PhoneAccountHandle getAccountHandle(Context context) {
        // The handle comes from the service component and the package name, so each call yields an
        // equal handle.
        ComponentName componentName =
                new ComponentName(context, CallConnectionService.class);
        return new PhoneAccountHandle(componentName, context.getPackageName());
    }
}
