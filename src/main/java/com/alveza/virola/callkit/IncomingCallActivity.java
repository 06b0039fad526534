/*
 * Presents an incoming call with the caller's name and picture, plays the ringtone while it is
 * shown, and offers accept and decline buttons. start chooses how to show the screen. It starts it
 * directly when VoIPPushHandler reports the app was launched for this call; otherwise it shows a
 * full-screen call notification, routed through MainActivity when the phone is locked. The buttons
 * only send commands to CallManager. The screen then reacts to the CallObserver callbacks: it
 * moves to ActiveCallActivity when the call becomes active and closes when the call disconnects.
 */
package com.alveza.virola.callkit;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.telecom.DisconnectCause;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alveza.virola.R;

import java.util.UUID;

public class IncomingCallActivity extends Activity implements CallObserver {
    private static final String CALL_ID = "callId";
    private static final String USER_NAME = "userName";
    private static final String USER_PICTURE = "userPicture";

    private final CallManager callManager = CallManager.getInstance();
    private final RingtonePlayer ringtonePlayer = RingtonePlayer.getInstance();

    private UUID callId;
    /**
     * Kept only to hand on to ActiveCallActivity once the call is answered.
     */
    private String userName;
    private Bitmap userPicture;

    public static void start(Context context, UUID callId, String userName, Bitmap userPicture) {
        Intent intent = new Intent(context, IncomingCallActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(CALL_ID, callId);
        intent.putExtra(USER_NAME, userName);
        intent.putExtra(USER_PICTURE, userPicture);

        if(VoIPPushHandler.getInstance().isAppLaunchedByIncomingCall(callId)) {
            context.startActivity(intent);
        }
        else if(isPhoneLocked(context)) {
            // When the phone is locked, the notification opens MainActivity with this intent
            // nested under "intent". MainActivity.onNewIntent keeps it, and processPendingIntent
            // starts it later.
            Intent mainActivityIntent = Intent.makeMainActivity(ComponentName.createRelative("com.alveza.virola", ".MainActivity"));
            mainActivityIntent.putExtra("intent", intent);
            CallNotification.showFullScreenNotification(context, callId, mainActivityIntent, userName, "Virola Call", userPicture);
        }
        else {
            CallNotification.showFullScreenNotification(context, callId, intent, userName, "Virola Call", userPicture);
        }
    }

    private static boolean isPhoneLocked(Context context) {
        PowerManager powerManager = context.getSystemService(PowerManager.class);
        // A screen that is not interactive counts as locked, without asking the keyguard.
        if(!powerManager.isInteractive()) {
            return true;
        }

        KeyguardManager keyguardManager = context.getSystemService(KeyguardManager.class);
        // Android 9 and later use isKeyguardLocked; older releases use
        // inKeyguardRestrictedInputMode.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return keyguardManager.isKeyguardLocked();
        }
        else {
            return keyguardManager.inKeyguardRestrictedInputMode();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showWhenLockedAndTurnScreenOn();

        Intent intent = getIntent();
        onCreate(
            (UUID)intent.getSerializableExtra(CALL_ID),
            intent.getStringExtra(USER_NAME),
            intent.getParcelableExtra(USER_PICTURE)
        );

        // The ringtone starts after the views and observer are set up. onDestroy stops it, which
        // covers decline, accept and hang-up, since each of these ends in finish.
        ringtonePlayer.play();
    }

    private void onCreate(UUID callId, String userName, Bitmap userPicture) {
        this.callId = callId;
        this.userName = userName;
        this.userPicture = userPicture;

        setContentView(R.layout.activity_incoming_call);
        initControls(userName, userPicture);

        callManager.addCallObserver(this);
    }

    private void showWhenLockedAndTurnScreenOn() {
        int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        flags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().addFlags(flags);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        callManager.removeCallObserver(this);
        ringtonePlayer.stop();
    }

    private void initControls(String userName, Bitmap userPicture) {
        TextView userNameLabel = findViewById(R.id.userNameLabel);
        userNameLabel.setText(userName);

        ImageView userPictureView = findViewById(R.id.userPictureView);
        userPictureView.setImageBitmap(userPicture);

        ImageButton endCallButton = findViewById(R.id.endCallButton);
        endCallButton.setBackground(createButtonBackground("end-call-button.svg"));
        endCallButton.setOnClickListener(this::onEndCallButtonClicked);

        ImageButton acceptCallButton = findViewById(R.id.acceptCallButton);
        acceptCallButton.setBackground(createButtonBackground("accept-call-button.svg"));
        acceptCallButton.setOnClickListener(this::onAcceptCallButtonClicked);
    }

    private Drawable createButtonBackground(String fileName) {
        return Utility.createButtonBackground(getResources(), fileName, 70, 70);
    }

    private void onEndCallButtonClicked(View view) {
        // Declining sends REJECTED; the screen stays open until onCallDisconnected reports that
        // this call ended.
        callManager.sendEndCallCommand(callId, new DisconnectCause(DisconnectCause.REJECTED));
    }

    private void onAcceptCallButtonClicked(View view) {
        // Do not finish the activity here. It finishes itself in onCallActive
        // once the call manager reports that the call is active.
        callManager.sendAcceptCallCommand(callId);
    }

    @Override
    public void onCallActive(UUID callId) {
        // Callbacks for other call ids are ignored.
        if(this.callId.equals(callId)) {
            runOnUiThread(() -> {
                // ActiveCallActivity is started with this activity as context before finish runs;
                // the call's notification is removed in between.
                ActiveCallActivity.start(this, callId, userName, userPicture);
                CallNotification.dismissCallNotification(this, callId);
                finish();
            });
        }
    }

    @Override
    public void onCallDisconnected(UUID callId) {
        if(this.callId.equals(callId)) {
            runOnUiThread(() -> finish());
        }
    }
}
