/*
 * Routes incoming-call pushes to the native call service. A payload, either a push data map or a
 * JSON object, is parsed into call details; if the main activity is marked running, every
 * registered delegate is told at once, otherwise the details become the pending call and a
 * full-screen notification launches the app. Delegates registered while a call is pending get it
 * replayed, and isAppLaunchedByIncomingCall later consumes it. The running flag and the pending
 * call are shared state on the single instance.
 */
package com.alveza.virola.callkit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VoIPPushHandler {
    /**
     * Only setMainActivityRunning changes this; it decides which path handleCallNotification
     * takes.
     */
    private boolean isMainActivityRunning = false;
    private CallInfo pendingIncomingCall = null;

    /**
     * A copy-on-write list lets the Timer thread iterate while delegates are added or removed;
     * each loop walks a snapshot.
     */
    private final List<NativeCallServiceDelegate> serviceDelegates = new CopyOnWriteArrayList<>();

    private VoIPPushHandler() {
    }

    private static class InstanceHolder {
        private static final VoIPPushHandler INSTANCE = new VoIPPushHandler();
    }

    public static VoIPPushHandler getInstance() {
        return VoIPPushHandler.InstanceHolder.INSTANCE;
    }

    public static void setMainActivityRunning(boolean isMainActivityRunning) {
        getInstance().isMainActivityRunning = isMainActivityRunning;
    }

    public static boolean isDecryptedCallNotification(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // Map payloads carry the type under a callkit-prefixed key; the match ignores case, and a
        // missing key gives false.
        String messageType = data.get("callkit.messageType");
        if (messageType != null) {
            return messageType.equalsIgnoreCase("incoming-call");
        }
        return false;
    }

    /**
     * @param payload JSONObject or Map<String, String>
     */
    public static <Payload> void handleCallNotification(Context context, Class launchActivity, Payload payload) {
        VoIPPushHandler handler = VoIPPushHandler.getInstance();
        // While the flag is true, no notification is shown and no pending call is stored.
        if (handler.isMainActivityRunning) {
            handler.processIncomingCall(payload);
        } else {
            handler.processIncomingCallAfterAppLaunch(context, launchActivity, payload);
        }
    }

    /**
     * True only while the stored pending call has the given id. The pending call is set only on
     * the launch path, and a true answer clears it, so the launch is handled once.
     */
    public boolean isAppLaunchedByIncomingCall(UUID remoteCallId) {
        boolean isAppLaunched = pendingIncomingCall != null && pendingIncomingCall.callId.equals(remoteCallId);
        if (isAppLaunched) {
            pendingIncomingCall = null;
        }
        return isAppLaunched;
    }

    /**
     * @param payload JSONObject or Map<String, String>
     */
    private <Payload> void processIncomingCallAfterAppLaunch(Context context, Class launchActivity, Payload payload) {
        // The field is overwritten even when parsing fails, so an invalid payload clears any
        // earlier pending call.
        pendingIncomingCall = CallInfo.fromPayload(payload);

        if (pendingIncomingCall != null) {
            Intent launchIntent = new Intent(context, launchActivity);
            launchIntent.setAction(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // The new-task flag lets the activity start from a context that may not be an
            // activity; the main/launcher pair starts the app as its launcher icon would.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The title may be null, since the caller name is optional in the payload.
            String contentTitle = pendingIncomingCall.callerUserName;
            String contentText = "Incoming Call";
            Bitmap largeIcon = null;
            CallNotification.showFullScreenNotification(context, pendingIncomingCall.callId, launchIntent, contentTitle, contentText, largeIcon);
        }
    }

    /**
     * @param payload JSONObject or Map<String, String>
     */
    private <Payload> void processIncomingCall(Payload payload) {
        // An invalid payload is dropped without notifying anyone.
        CallInfo incomingCall = CallInfo.fromPayload(payload);
        if (incomingCall != null) {
            notifyVoIPPushReceived(incomingCall);
        }
    }

    public void addCallServiceDelegate(NativeCallServiceDelegate delegate) {
        serviceDelegates.add(delegate);

        // A pending call is replayed to every registered delegate, not just the new one. This
        // happens 100 ms later on the Timer's own thread, not the caller's, and then the Timer
        // ends.
        if (pendingIncomingCall != null) {
            // The local copy keeps the scheduled replay on this call even if the field is cleared
            // before the timer fires. The field itself stays set, so each delegate added before
            // the launch check triggers another replay to all delegates.
            CallInfo incomingCall = pendingIncomingCall;
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    notifyVoIPPushReceived(incomingCall);
                    timer.cancel();
                }
            }, 100);
        }
    }

    public void removeCallServiceDelegate(NativeCallServiceDelegate delegate) {
        serviceDelegates.remove(delegate);
    }

    private void notifyVoIPPushReceived(CallInfo incomingCall) {
        for (NativeCallServiceDelegate delegate : serviceDelegates) {
            // Only the ids are passed; the caller name does not reach delegates.
            delegate.onVoIPPushReceived(incomingCall.callId, incomingCall.roomId, incomingCall.callerUserId, incomingCall.calleeUserId);
        }
    }

    // Private details

    private static class CallInfo {
        private static final String CALL_ID_KEY = "callId";
        private static final String CALLER_USER_NAME_KEY = "callerUserName";
        private static final String CALLER_USER_ID_KEY = "callerUserId";
        private static final String CALLEE_USER_ID_KEY = "calleeUserId";
        private static final String ROOM_ID_KEY = "roomId";

        private final UUID callId;
        private final long callerUserId;
        private final String callerUserName;
        private final long calleeUserId;
        private final long roomId;

        public CallInfo(UUID callId, long callerUserId, String callerUserName, long calleeUserId, long roomId) {
            this.callId = callId;
            this.callerUserId = callerUserId;
            this.callerUserName = callerUserName;
            this.calleeUserId = calleeUserId;
            this.roomId = roomId;
        }

        /**
         * @param payload JSONObject or Map<String, String>
         */
        public static <Payload> CallInfo fromPayload(Payload payload) {
            // Call id, caller id, callee id and room id are required, and a missing one yields
            // null; the caller name is optional and may be null.
            String callIdString = getValue(CALL_ID_KEY, payload);
            if (callIdString == null) {
                return null;
            }

            String callerUserName = getValue(CALLER_USER_NAME_KEY, payload);

            String callerUserIdString = getValue(CALLER_USER_ID_KEY, payload);
            if (callerUserIdString == null) {
                return null;
            }

            String calleeUserIdString = getValue(CALLEE_USER_ID_KEY, payload);
            if (calleeUserIdString == null) {
                return null;
            }

            String roomIdString = getValue(ROOM_ID_KEY, payload);
            if (roomIdString == null) {
                return null;
            }

            // Values that are present but malformed are not caught here: UUID.fromString throws
            // IllegalArgumentException and Long.parseLong NumberFormatException, for example on a
            // room id of "12a", while "42" parses to 42.
            UUID callId = UUID.fromString(callIdString);
            long callerUserId = Long.parseLong(callerUserIdString);
            long calleeUserId = Long.parseLong(calleeUserIdString);
            long roomId = Long.parseLong(roomIdString);

            return new CallInfo(callId, callerUserId, callerUserName, calleeUserId, roomId);
        }

        /**
         * @param payload JSONObject or Map<String, String>
         */
        private static <Payload> String getValue(String key, Payload payload) {
            // Any payload that is not a JSONObject goes to the map overload; one that is not a Map
            // throws ClassCastException at the cast.
            if (payload instanceof JSONObject) {
                return getValue(key, (JSONObject) payload);
            } else {
                return getValue(key, (Map<String, String>) payload);
            }
        }

        private static String getValue(String key, Map<String, String> payload) {
            // Keys of map payloads carry the "callkit." prefix
            return payload.get("callkit." + key);
        }

        /**
         * JSON keys have no prefix; getString turns a non-string value such as the number 42 into
         * "42", and a missing key throws JSONException, which becomes null here.
         */
        private static String getValue(String key, JSONObject payload) {
            try {
                return payload.getString(key);
            } catch (JSONException e) {
                return null;
            }
        }
    }
}
