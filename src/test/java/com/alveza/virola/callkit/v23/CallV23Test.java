/*
 * Tests the API 23 to 25 path. NativeCallService_v23 with native handle 9 is wired to
 * CallManager_v23, whose commands reach the native client before its observers hear of them.
 * CallNotification_v23 shows full-screen call notifications that ring until dismissed. The
 * observer tags each event with the number of native commands recorded at that moment, so the
 * order of commands and callbacks is checked.
 */
package com.alveza.virola.callkit.v23;

import android.app.Notification;
import android.content.Intent;
import android.telecom.DisconnectCause;

import com.alveza.virola.AppTest;
import com.alveza.virola.MainActivity;
import com.alveza.virola.callkit.CallEndReason;
import com.alveza.virola.callkit.CallObserver;
import com.alveza.virola.callkit.IncomingCallActivity;
import com.alveza.virola.callkit.VoIPPushHandler;
import com.alveza.virola.nativeclient.NativeClient;
import com.alveza.virola.nativeclient.NativeClient.Call;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The API 23 to 25 path, run as the factory runs it below API 26. */
public class CallV23Test extends AppTest {
    private final UUID callId = UUID.randomUUID();
    private final List<String> observed = new ArrayList<>();
    private final CallObserver observer = new CallObserver() {
        @Override
        public void onCallActive(UUID callId) {
            // The count taken here shows how many native commands came before this callback.
            observed.add("active after " + NativeClient.calls().size());
        }

        @Override
        public void onCallDisconnected(UUID callId) {
            observed.add("disconnected after " + NativeClient.calls().size());
        }
    };

    private void showCallNotification() {
        CallNotification_v23.showFullScreenNotification(context, callId,
                new Intent(context, IncomingCallActivity.class).putExtra("callId", callId), "Bob", "Virola Call", picture());
    }

    @Test
    public void commandsReachTheClientThenTheObservers() {
        MainActivity main = startApp().get();
        // Constructing the service is enough: it is never kept, yet later commands reach handle 9.
        new NativeCallService_v23(main, 9);
        CallManager_v23 callManager = CallManager_v23.getInstance();
        callManager.addCallObserver(observer);

        callManager.placeCall(main, callId);
        callManager.sendAcceptCallCommand(callId);
        callManager.sendEndCallCommand(callId, new DisconnectCause(DisconnectCause.LOCAL));
        VoIPPushHandler.handleCallNotification(context, MainActivity.class, Map.of("callkit.callId", callId.toString(),
                "callkit.callerUserId", "11", "callkit.calleeUserId", "12", "callkit.roomId", "13"));

        // The push map becomes onVoIPPushReceived with room id, caller id and callee id as longs,
        // in that order: 13, 11, 12.
        assertEquals(List.of(new Call("sendStartCallCommand", 9, callId), new Call("sendAcceptCallCommand", 9, callId),
                new Call("sendEndCallCommand", 9, callId), new Call("onVoIPPushReceived", 9, callId, 13L, 11L, 12L)),
                NativeClient.calls());
        // Active comes after start and accept, 2 commands; disconnected comes after the end
        // command, 3.
        assertEquals(List.of("active after 2", "disconnected after 3"), observed);
    }

    @Test
    public void theClientsAcceptAndEndReachTheObserversOnlyAndDismissTheNotification() {
        NativeCallService_v23 service = new NativeCallService_v23(startApp().get(), 9);
        CallManager_v23.getInstance().addCallObserver(observer);

        showCallNotification();
        service.setCallAccepted(callId);
        assertNull(callNotification(callId));
        assertFalse(ringing());

        showCallNotification();
        service.setCallEnded(callId, CallEndReason.RemoteEnded);
        assertNull(callNotification(callId));
        assertFalse(ringing());

        // Accept and end from the native side notify observers but send no command back, hence
        // both counts are 0.
        assertEquals(List.of("active after 0", "disconnected after 0"), observed);
    }

    @Test
    public void callNotificationRingsUntilDismissed() {
        showCallNotification();

        Notification notification = callNotification(callId);
        assertEquals("Bob", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Virola Call", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(IncomingCallActivity.class.getName(),
                shadowOf(notification.fullScreenIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(ringing());

        CallNotification_v23.dismissCallNotification(context, callId);
        assertNull(callNotification(callId));
        assertFalse(ringing());

        UUID nextCallId = UUID.randomUUID();
        CallNotification_v23.showFullScreenNotification(context, nextCallId,
                new Intent(context, IncomingCallActivity.class).putExtra("callId", nextCallId), "Eve", "Virola Call", null);
        // A second notification, here without a picture, must not alter the first one's
        // full-screen intent.
        assertEquals(callId, shadowOf(notification.fullScreenIntent).getSavedIntent().getSerializableExtra("callId"));
    }
}
