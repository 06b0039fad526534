/*
 * Robolectric tests of the API 26+ call path. A NativeCallService made by NativeCallServiceFactory
 * with native handle 7 starts calls, which appear as self-managed Telecom connections held by
 * CallManager_v26 and as outgoing, incoming and active call screens. Each test drives either the
 * service, acting as the native client, or the buttons on a screen. It then checks connection
 * state and disconnect cause, the commands recorded by NativeClient, the call notification and the
 * ringtone. Robolectric does not launch started activities, so open() builds each screen from the
 * intent its predecessor or the notification saved.
 */
package com.alveza.virola.callkit;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.telecom.Connection;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccount;
import android.telecom.TelecomManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alveza.virola.AppTest;
import com.alveza.virola.MainActivity;
import com.alveza.virola.nativeclient.NativeClient;
import com.alveza.virola.nativeclient.NativeClient.Call;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTelecomManager.CallRequestMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Calls as the native client runs them on API 26+: through the factory's service and Telecom. */
public class CallTest extends AppTest {
    /**
     * Native handle given to the factory; every recorded native command must carry it.
     */
    private static final long HANDLE = 7;
    private final UUID callId = UUID.randomUUID();
    private final Bitmap picture = picture();
    private ActivityController<MainActivity> app;
    private MainActivity main;
    private NativeCallService service;

    @Before
    public void clientMakesItsCallService() {
        TelecomManager telecomManager = context.getSystemService(TelecomManager.class);
        // Makes the shadow TelecomManager grant call requests, so outgoing and incoming calls get
        // connections.
        shadowOf(telecomManager).setCallRequestMode(CallRequestMode.ALLOW_ALL);
        app = startApp();
        main = app.get();
        service = NativeCallServiceFactory.createCallService(main, HANDLE);
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> activityClass, Intent started) {
        // Checks the target class before building, so a wrong screen fails here rather than as a
        // missing view later.
        assertEquals(activityClass.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(activityClass, started).setup();
    }

    private ActivityController<OutgoingCallActivity> startOutgoingCall() {
        service.startOutgoingCall(callId, "Alice", picture);
        return open(OutgoingCallActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** Telecom adds the call and the host asks for the incoming call UI. */
    private Connection startIncomingCall(UUID callId) {
        service.startIncomingCall(callId, "Bob", picture);
        // The connection comes from CallManager_v26's map; the test then plays Telecom by asking
        // for the incoming call UI, which is what makes the call ring and post its notification.
        Connection connection = connection(callId);
        connection.onShowIncomingCallUi();
        return connection;
    }

    private static void assertShows(Activity screen, String userName, Bitmap picture) {
        assertEquals(userName, ((TextView) screen.findViewById(R.id.userNameLabel)).getText().toString());
        // assertSame: the screen must show the very Bitmap passed to the service, not a copy.
        assertSame(picture, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.userPictureView)).getDrawable()).getBitmap());
    }

    @Test
    public void outgoingCallDialsThroughTelecomAndTurnsActiveWhenAccepted() {
        ActivityController<OutgoingCallActivity> outgoing = startOutgoingCall();

        assertShows(outgoing.get(), "Alice", picture);
        // The end button's background is a state list, like the one Utility.createButtonBackground
        // builds in ScreenPartsTest.
        assertTrue(outgoing.get().findViewById(R.id.endCallButton).getBackground() instanceof StateListDrawable);
        Connection connection = connection(callId);
        assertEquals(Connection.STATE_DIALING, connection.getState());
        assertEquals(Connection.PROPERTY_SELF_MANAGED, connection.getConnectionProperties());
        // The app must have registered exactly one self-managed phone account.
        List<PhoneAccount> accounts = context.getSystemService(TelecomManager.class).getSelfManagedPhoneAccounts().stream()
                .map(handle -> context.getSystemService(TelecomManager.class).getPhoneAccount(handle)).toList();
        assertEquals(1, accounts.size());
        assertTrue(accounts.get(0).hasCapabilities(PhoneAccount.CAPABILITY_SELF_MANAGED));
        assertEquals(List.of(new Call("sendStartCallCommand", HANDLE, callId)), NativeClient.calls());

        // The native side accepts: the connection turns active, the outgoing screen starts the
        // active screen and finishes itself.
        service.setCallAccepted(callId);

        assertEquals(Connection.STATE_ACTIVE, connection.getState());
        assertShows(open(ActiveCallActivity.class, shadowOf(outgoing.get()).getNextStartedActivity()).get(), "Alice", picture);
        assertTrue(outgoing.get().isFinishing());
    }

    private ActivityController<ActiveCallActivity> acceptOutgoingCall() {
        ActivityController<OutgoingCallActivity> outgoing = startOutgoingCall();
        service.setCallAccepted(callId);
        return open(ActiveCallActivity.class, shadowOf(outgoing.get()).getNextStartedActivity());
    }

    @Test
    public void endButtonsEndTheCallAndTheScreenClosesOnTheDisconnect() {
        ActivityController<OutgoingCallActivity> outgoing = startOutgoingCall();
        Connection connection = connection(callId);
        // Ending from the outgoing screen gives CANCELED, while ending from the active screen
        // further down gives LOCAL; the end command is the second recorded call, after
        // sendStartCallCommand.
        outgoing.get().findViewById(R.id.endCallButton).performClick();
        assertEquals(DisconnectCause.CANCELED, connection.getDisconnectCause().getCode());
        assertEquals(new Call("sendEndCallCommand", HANDLE, callId), NativeClient.calls().get(1));
        assertTrue(outgoing.get().isFinishing());

        // Clearing the record makes index 1 again the end command, now of a second call that
        // reuses the same callId after the first was disconnected.
        NativeClient.clear();
        ActiveCallActivity active = acceptOutgoingCall().get();
        connection = connection(callId);
        active.findViewById(R.id.endCallButton).performClick();
        assertEquals(DisconnectCause.LOCAL, connection.getDisconnectCause().getCode());
        assertEquals(new Call("sendEndCallCommand", HANDLE, callId), NativeClient.calls().get(1));
        assertTrue(active.isFinishing());
    }

    @Test
    public void microphoneSpeakerAndChatButtonsOnTheOutgoingAndActiveScreens() {
        ActivityController<OutgoingCallActivity> outgoing = startOutgoingCall();
        assertCallButtonsWork(outgoing.get());
        service.setCallAccepted(callId);
        assertCallButtonsWork(open(ActiveCallActivity.class, shadowOf(outgoing.get()).getNextStartedActivity()).get());
    }

    private void assertCallButtonsWork(Activity screen) {
        AudioManager audioManager = context.getSystemService(AudioManager.class);
        // Cleared so only this screen's commands are compared at the end; it runs once for each of
        // the two screens.
        NativeClient.clear();
        OnOffButton microphone = screen.findViewById(R.id.microphoneButton);
        OnOffButton speaker = screen.findViewById(R.id.speakerButton);
        assertFalse(microphone.isOnMode());
        // The speaker button's on mode is the opposite of the speakerphone state: on mode while
        // the speakerphone is off, off mode once a click turns it on.
        assertTrue(speaker.isOnMode());

        microphone.performClick();
        assertTrue(audioManager.isMicrophoneMute());
        assertTrue(microphone.isOnMode());
        microphone.performClick();
        assertFalse(audioManager.isMicrophoneMute());
        assertFalse(microphone.isOnMode());

        speaker.performClick();
        assertTrue(audioManager.isSpeakerphoneOn());
        assertFalse(speaker.isOnMode());
        speaker.performClick();
        assertFalse(audioManager.isSpeakerphoneOn());
        assertTrue(speaker.isOnMode());

        // The chat button leaves the screen but keeps the call connected.
        screen.findViewById(R.id.chatButton).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(connection(callId).getState() != Connection.STATE_DISCONNECTED);
        // Only the mute toggles reach the native client; the speaker clicks send no command.
        assertEquals(List.of(new Call("setMicrophoneMuted", HANDLE, callId, true),
                new Call("setMicrophoneMuted", HANDLE, callId, false)), NativeClient.calls());
    }

    @Test
    public void activeCallTimeCountsUpUntilTheScreenIsDestroyed() throws InterruptedException {
        ActivityController<ActiveCallActivity> active = acceptOutgoingCall();
        TextView callTime = active.get().findViewById(R.id.callTimeLabel);
        // Real sleeps followed by idle: after about 50 ms the label reads 00:00:00, and after
        // about 1.25 s it reads 00:00:01.
        Thread.sleep(50);
        idle();
        assertEquals("00:00:00", callTime.getText().toString());

        Thread.sleep(1200);
        idle();
        assertEquals("00:00:01", callTime.getText().toString());

        active.pause().stop().destroy();
        // One idle after destroy flushes updates already posted; the label must then stay
        // unchanged for another second, so the updates stop with the screen.
        idle();
        String shownAtDestroy = callTime.getText().toString();
        Thread.sleep(1000);
        idle();
        assertEquals(shownAtDestroy, callTime.getText().toString());
    }

    @Test
    public void incomingCallRingsAndItsNotificationOpensTheIncomingScreen() {
        Connection connection = startIncomingCall(callId);

        assertEquals(Connection.STATE_RINGING, connection.getState());
        assertTrue(ringing());
        Notification notification = callNotification(callId);
        assertEquals("incoming-calls", notification.getChannelId());
        assertEquals("Bob", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Virola Call", notification.extras.getString(Notification.EXTRA_TEXT));
        // A second incoming call must leave the first notification's full-screen intent pointing
        // at the first callId.
        startIncomingCall(UUID.randomUUID());
        Intent opened = shadowOf(notification.fullScreenIntent).getSavedIntent();
        assertEquals(callId, opened.getSerializableExtra("callId"));
        assertShows(open(IncomingCallActivity.class, opened).get(), "Bob", picture);
    }

    @Test
    public void onALockedPhoneTheNotificationGoesThroughMainActivity() {
        // Two device states: first the screen is off and the keyguard unlocked, then the screen is
        // on and the keyguard locked; in both, the notification routes through MainActivity.
        for (boolean screenOff : new boolean[] {true, false}) {
            shadowOf(context.getSystemService(android.os.PowerManager.class)).setIsInteractive(!screenOff);
            shadowOf(context.getSystemService(android.app.KeyguardManager.class)).setKeyguardLocked(!screenOff);
            UUID call = UUID.randomUUID();
            startIncomingCall(call);

            Intent opened = shadowOf(callNotification(call).fullScreenIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
            app.newIntent(opened);
            // Same unwrap as in MainActivityTest: new intent, processPendingIntent, then idle
            // before the started intent can be read.
            main.processPendingIntent();
            idle();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(call, started.getSerializableExtra("callId"));
            open(IncomingCallActivity.class, started);
        }
    }

    @Test
    public void acceptingOnTheIncomingScreenMakesTheCallActive() {
        Connection connection = startIncomingCall(callId);
        IncomingCallActivity incoming = open(IncomingCallActivity.class,
                shadowOf(callNotification(callId).fullScreenIntent).getSavedIntent()).get();

        incoming.findViewById(R.id.acceptCallButton).performClick();

        // The list holds only the accept command, so starting an incoming call sends nothing to
        // the native client.
        assertEquals(List.of(new Call("sendAcceptCallCommand", HANDLE, callId)), NativeClient.calls());
        assertEquals(Connection.STATE_ACTIVE, connection.getState());
        assertShows(open(ActiveCallActivity.class, shadowOf(incoming).getNextStartedActivity()).get(), "Bob", picture);
        assertNull(callNotification(callId));
        assertFalse(ringing());
        assertTrue(incoming.isFinishing());
    }

    @Test
    public void decliningOnTheIncomingScreenRejectsTheCall() {
        Connection connection = startIncomingCall(callId);
        ActivityController<IncomingCallActivity> incoming = open(IncomingCallActivity.class,
                shadowOf(callNotification(callId).fullScreenIntent).getSavedIntent());

        incoming.get().findViewById(R.id.endCallButton).performClick();

        assertEquals(DisconnectCause.REJECTED, connection.getDisconnectCause().getCode());
        assertEquals(List.of(new Call("sendEndCallCommand", HANDLE, callId)), NativeClient.calls());
        assertTrue(incoming.get().isFinishing());
        assertFalse(ringing());
    }

    @Test
    public void theClientEndsACall() {
        Connection connection = startIncomingCall(callId);
        IncomingCallActivity incoming = open(IncomingCallActivity.class,
                shadowOf(callNotification(callId).fullScreenIntent).getSavedIntent()).get();

        // An end from the native side still records sendEndCallCommand and gives the LOCAL cause.
        service.endCall(callId);

        assertEquals(DisconnectCause.LOCAL, connection.getDisconnectCause().getCode());
        assertEquals(List.of(new Call("sendEndCallCommand", HANDLE, callId)), NativeClient.calls());
        assertTrue(incoming.isFinishing());
        assertNull(callNotification(callId));
        assertFalse(ringing());

        // Ending the same call again, or ending an unknown id, must leave the first disconnect
        // cause in place.
        service.endCall(callId);
        service.setCallEnded(UUID.randomUUID(), CallEndReason.Failed);
        assertEquals(DisconnectCause.LOCAL, connection.getDisconnectCause().getCode());
    }

    @Test
    public void setCallEndedDisconnectsWithTheCauseOfItsReason() {
        // Expected cause for each reason; both kinds of decline map to REJECTED. A reason without
        // an entry makes the (int) unboxing below throw.
        Map<CallEndReason, Integer> causes = Map.of(CallEndReason.Failed, DisconnectCause.ERROR,
                CallEndReason.RemoteEnded, DisconnectCause.REMOTE, CallEndReason.Canceled, DisconnectCause.CANCELED,
                CallEndReason.Declined, DisconnectCause.REJECTED, CallEndReason.DeclinedElsewhere, DisconnectCause.REJECTED,
                CallEndReason.AnsweredElsewhere, DisconnectCause.ANSWERED_ELSEWHERE, CallEndReason.Unanswered, DisconnectCause.MISSED);
        for (CallEndReason reason : CallEndReason.values()) {
            UUID call = UUID.randomUUID();
            Connection connection = startIncomingCall(call);
            IncomingCallActivity incoming = open(IncomingCallActivity.class,
                    shadowOf(callNotification(call).fullScreenIntent).getSavedIntent()).get();

            service.setCallEnded(call, reason);
            // A second end with another reason must not replace the cause set by the first.
            service.setCallEnded(call, CallEndReason.Failed);

            assertEquals(reason.name(), (int) causes.get(reason), connection.getDisconnectCause().getCode());
            assertTrue(incoming.isFinishing());
            assertNull(callNotification(call));
            assertFalse(ringing());
        }
        // No reason, across all seven calls, sends any command to the native client.
        assertEquals(List.of(), NativeClient.calls());
    }

    @Test
    public void afterShutdownTheServiceGetsNoCommandsOrPushes() {
        // After shutdown the outgoing screen still opens, but starting, muting, ending and a VoIP
        // push all leave the native record empty.
        service.shutdown();
        startOutgoingCall();
        CallManager.getInstance().setMicrophoneMuted(callId, true);
        CallManager.getInstance().sendEndCallCommand(callId, new DisconnectCause(DisconnectCause.LOCAL));
        VoIPPushHandler.handleCallNotification(context, MainActivity.class, Map.of(
                "callkit.callId", callId.toString(), "callkit.callerUserId", "1", "callkit.calleeUserId", "2", "callkit.roomId", "3"));

        assertEquals(List.of(), NativeClient.calls());
    }
}
