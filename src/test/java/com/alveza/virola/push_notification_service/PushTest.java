/*
 * Exercises the push path from end to end under Robolectric. Each test builds the data map a push
 * would carry and hands it to MessagingService.onMessageReceived, then checks the posted
 * notifications and the native calls recorded in NativeClient. The @Before step stores a fresh
 * random AES key through PushNotificationService.setEncryptionKey, and encrypt seals payloads with
 * that same array. Call pushes come in two shapes, plain callkit.* entries and one encrypted
 * virola.call entry, and each test expects both shapes to give the same result. The call service
 * is made with handle 7, so forwarded calls carry 7, while token updates carry the push service's
 * handle 5.
 */
package com.alveza.virola.push_notification_service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;
import android.util.Base64;

import com.alveza.virola.AppTest;
import com.alveza.virola.MainActivity;
import com.alveza.virola.callkit.IncomingCallActivity;
import com.alveza.virola.callkit.NativeCallService;
import com.alveza.virola.callkit.NativeCallServiceFactory;
import com.alveza.virola.nativeclient.NativeClient;
import com.alveza.virola.nativeclient.NativeClient.Call;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowTelecomManager.CallRequestMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes as the push service delivers them, with the native client's part played here. */
public class PushTest extends AppTest {
    /**
     * Filled with random bytes before each test; 16 bytes make an AES-128 key, and this same array
     * is both handed to the service and used by encrypt.
     */
    private final byte[] key = new byte[16];
    /**
     * One id per test instance, carried by both plainCallPush and encryptedCallPush, so it can be
     * matched against the forwarded call and the incoming-call intent's extra.
     */
    private final UUID callId = UUID.randomUUID();
    private MessagingService messagingService;
    private ShadowNotificationManager notifications;

    @Before
    public void clientGivesTheKey() {
        new SecureRandom().nextBytes(key);
        // Stored before the messaging service is set up and before any push, so every encrypted
        // payload built by encrypt meets the key it was sealed with.
        new PushNotificationService(context, 5).setEncryptionKey(key);
        messagingService = Robolectric.setupService(MessagingService.class);
        notifications = shadowOf(context.getSystemService(NotificationManager.class));
    }

    /**
     * Builds the payload the tests send: a random 16-byte IV, then the AES-CTR ciphertext of the
     * UTF-8 JSON, all Base64 without line breaks. CTR adds no padding, so 30 bytes of JSON give 46
     * bytes in all, which become 64 Base64 characters.
     */
    private String encrypt(String json) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] ciphertext = cipher.doFinal(json.getBytes(StandardCharsets.UTF_8));
        byte[] payload = new byte[16 + ciphertext.length];
        System.arraycopy(iv, 0, payload, 0, 16);
        System.arraycopy(ciphertext, 0, payload, 16, ciphertext.length);
        return Base64.encodeToString(payload, Base64.NO_WRAP);
    }

    private void push(Map<String, String> data) {
        messagingService.onMessageReceived(new RemoteMessage(data));
    }

    /**
     * Wrapped in a HashMap because tests remove or replace single keys, and a Map.of result would
     * throw on that.
     */
    private Map<String, String> plainCallPush() {
        return new HashMap<>(Map.of("callkit.messageType", "Incoming-Call",
                "callkit.callId", callId.toString(), "callkit.callerUserName", "Carol",
                "callkit.callerUserId", "21", "callkit.calleeUserId", "22", "callkit.roomId", "23"));
    }

    /**
     * Carries the same call as plainCallPush, but as JSON under one encrypted key, with the three
     * ids as numbers rather than strings.
     */
    private Map<String, String> encryptedCallPush() throws Exception {
        return Map.of("virola.call", encrypt("{\"callId\": \"" + callId + "\", \"callerUserName\": \"Carol\","
                + " \"callerUserId\": 21, \"calleeUserId\": 22, \"roomId\": 23}"));
    }

    /**
     * Calls createCallService through ReflectionHelpers with the explicit parameter types Context
     * and long; the handle 7L is what each expected onVoIPPushReceived call carries.
     */
    private static NativeCallService clientMakesCallService(Context context) {
        return ReflectionHelpers.callStaticMethod(NativeCallServiceFactory.class, "createCallService",
                ClassParameter.from(Context.class, context), ClassParameter.from(long.class, 7L));
    }

    @Test
    public void theClientGetsTheTokenAndTheKeyIsStored() {
        // The record in NativeClient is static and outlives earlier steps, so it is emptied first,
        // and the assertion below can expect exactly one call.
        NativeClient.clear();
        PushNotificationService service = new PushNotificationService(context, 5);
        service.registerForPushNotifications();
        idle();

        assertTrue(service.getDeviceToken().length() > 0);
        assertEquals(List.of(new Call("notifyDeviceTokenUpdated", 5, service.getDeviceToken())), NativeClient.calls());
        // The key from @Before must have reached the file virola.keystore, and loading it back
        // must give the same 16 bytes.
        assertTrue(new File(context.getFilesDir(), "virola.keystore").exists());
        assertArrayEquals(key, SecureKeyStorage.loadKey(context).getEncoded());
    }

    @Test
    public void aMessagePushPostsItsTitleAndBody() throws Exception {
        push(Map.of("virola.message", encrypt("{\"title\": \"Dave\", \"body\": \"Hello\"}")));

        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Dave", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(com.alveza.virola.R.drawable.ic_notification, notification.getSmallIcon().getResId());
        assertEquals(context.getString(com.alveza.virola.R.string.default_notification_channel_id), notification.getChannelId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aMessagePushThatIsNotAnObjectWithTitleAndBodyPostsNothing() throws Exception {
        // All four must be dropped: a JSON array, an object without body, text that is not JSON,
        // and "AAAA", which decodes to only three bytes, fewer than the 16 of an IV.
        for (String payload : List.of(encrypt("[\"Dave\", \"Hello\"]"), encrypt("{\"title\": \"Dave\"}"),
                encrypt("Hello"), "AAAA")) {
            push(Map.of("virola.message", payload));
        }
        assertEquals(0, notifications.size());

        // A valid message afterwards still posts, so the rejected pushes did not stop later ones.
        push(Map.of("virola.message", encrypt("{\"title\": \"Dave\", \"body\": \"Hello\"}")));
        assertEquals(1, notifications.size());
    }

    @Test
    public void aCallPushWhileTheAppRunsGoesToTheClient() throws Exception {
        startApp();
        clientMakesCallService(context);

        push(plainCallPush());
        push(encryptedCallPush());

        // The argument order is callId, room 23, caller 21, callee 22, which differs from the
        // order of the fields in the push.
        Call received = new Call("onVoIPPushReceived", 7, callId, 23L, 21L, 22L);
        assertEquals(List.of(received, received), NativeClient.calls());
        assertEquals(0, notifications.size());
    }

    @Test
    public void aCallPushLaunchesTheAppWhichOpensTheIncomingScreenAtOnceAndOnlyOnce() throws Exception {
        // Each shape starts from newProcessOnDevice, so the plain and the encrypted push are
        // checked alike from a fresh start.
        for (Map<String, String> data : List.of(plainCallPush(), encryptedCallPush())) {
            newProcessOnDevice();
            push(data);

            Notification notification = callNotification(callId);
            assertEquals("Carol", notification.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Incoming Call", notification.extras.getString(Notification.EXTRA_TEXT));
            assertTrue(ringing());
            Intent launch = shadowOf(notification.fullScreenIntent).getSavedIntent();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
            NativeCallService service = clientMakesCallService(main);
            // Polls at most 100 times at 20 ms, 2 s in all, and stops as soon as any call is
            // recorded.
            for (int i = 0; i < 100 && NativeClient.calls().isEmpty(); i++) {
                Thread.sleep(20);
            }
            assertEquals(List.of(new Call("onVoIPPushReceived", 7, callId, 23L, 21L, 22L)), NativeClient.calls());

            // ALLOW_ALL makes the shadow TelecomManager accept every call request, so
            // startIncomingCall can proceed.
            shadowOf(context.getSystemService(TelecomManager.class)).setCallRequestMode(CallRequestMode.ALLOW_ALL);
            service.startIncomingCall(callId, "Carol", null);
            connection(callId).onShowIncomingCallUi();

            // Showing the incoming-call UI must start IncomingCallActivity with the callId extra
            // and also remove the call notification.
            Intent started = shadowOf(context).getNextStartedActivity();
            assertEquals(IncomingCallActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(callId, started.getSerializableExtra("callId"));
            assertEquals(0, notifications.size());

            // A second call service for the same activity must not forward the push again; the 300
            // ms sleep leaves time for a late duplicate to show up.
            NativeClient.clear();
            clientMakesCallService(main);
            Thread.sleep(300);
            assertEquals(List.of(), NativeClient.calls());
        }
    }

    @Test
    public void anIncompleteOrOtherPushShowsAndForwardsNothing() {
        // Sends every bad push once with no app running, then again with the app running and a
        // call service made; nothing may be posted or forwarded in either case.
        for (boolean appRunning : new boolean[] {false, true}) {
            if (appRunning) {
                startApp();
                clientMakesCallService(context);
            }
            // Leaving out any one of these four fields makes the call push incomplete;
            // callkit.callerUserName is never removed here.
            for (String key : List.of("callkit.callId", "callkit.callerUserId", "callkit.calleeUserId", "callkit.roomId")) {
                Map<String, String> data = plainCallPush();
                data.remove(key);
                push(data);
            }
            Map<String, String> other = plainCallPush();
            // A messageType other than Incoming-Call must be ignored as well.
            other.put("callkit.messageType", "missed-call");
            push(other);
        }
        assertEquals(0, notifications.size());
        assertEquals(List.of(), NativeClient.calls());
    }
}
