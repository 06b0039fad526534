/*
 * Shows the screen for a call the user is placing: it reads the call id, name and picture from the
 * launch intent, switches audio to communication mode, holds a proximity wake lock and asks the
 * call manager to place the call. Button handlers change mute and speaker state or send an end
 * command. The observer callbacks, for the same call id only, either hand over to the active-call
 * screen or close this one.
 */
package com.alveza.virola.callkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.telecom.DisconnectCause;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.UUID;

public class OutgoingCallActivity extends Activity implements CallObserver {
    private static final String CALL_ID = "callId";
    private static final String USER_NAME = "userName";
    private static final String USER_PICTURE = "userPicture";

    private final CallManager callManager = CallManager.getInstance();
    private PowerManager.WakeLock wakeLock;

    private AudioManager audioManager;

    private OnOffButton microphoneButton;
    private OnOffButton speakerButton;

    private UUID callId;
    private String userName;
    private Bitmap userPicture;

    /**
     * Packs the three values under the keys onCreate reads back; the id travels as a Serializable
     * and the bitmap as a Parcelable, so the extra types must match on both sides.
     */
    public static void start(Context context, UUID callId, String userName, Bitmap userPicture) {
        Intent intent = new Intent(context, OutgoingCallActivity.class);
        intent.putExtra(CALL_ID, callId);
        intent.putExtra(USER_NAME, userName);
        intent.putExtra(USER_PICTURE, userPicture);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        UUID callId = (UUID) intent.getSerializableExtra(CALL_ID);
        String userName = intent.getStringExtra(USER_NAME);
        Bitmap userPicture = intent.getParcelableExtra(USER_PICTURE);

        onCreate(callId, userName, userPicture);
    }

    private void onCreate(UUID callId, String userName, Bitmap userPicture) {
        // The call details are stored before the observer is registered, so every callback can
        // compare against callId.
        this.callId = callId;
        this.userName = userName;
        this.userPicture = userPicture;

        setContentView(R.layout.activity_outgoing_call);

        audioManager = getSystemService(AudioManager.class);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

        // initControls reads audioManager for the initial button modes, so the audio service must
        // be fetched before this call.
        initControls(userName, userPicture);

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // The proximity lock lets the screen switch off while the sensor is covered; it is held
        // from here until onDestroy releases it.
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, this.getClass().getName() + ".Call");
        wakeLock.acquire();

        // The observer is added before placeCall, so any callback the manager makes for this call
        // from then on reaches this activity.
        callManager.addCallObserver(this);
        callManager.placeCall(this, callId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        wakeLock.release();

        // Undoes the registration made in onCreate.
        callManager.removeCallObserver(this);
    }

    private void initControls(String userName, Bitmap userPicture) {
        TextView userNameLabel = findViewById(R.id.userNameLabel);
        userNameLabel.setText(userName);

        ImageView userPictureView = findViewById(R.id.userPictureView);
        userPictureView.setImageBitmap(userPicture);

        ImageButton endCallButton = findViewById(R.id.endCallButton);
        endCallButton.setBackground(createButtonBackground("end-call-button.svg"));
        endCallButton.setOnClickListener(this::onEndCallButtonClicked);

        ImageButton chatButton = findViewById(R.id.chatButton);
        chatButton.setBackground(createButtonBackground("chat-button.svg"));
        chatButton.setOnClickListener(this::onChatButtonClicked);

        microphoneButton = findViewById(R.id.microphoneButton);
        // The microphone button's on mode mirrors the mute flag: on means muted.
        microphoneButton.setOnMode(audioManager.isMicrophoneMute());
        microphoneButton.setOnModeButtonBackground(createButtonBackground("mic-on-button.svg"));
        microphoneButton.setOffModeButtonBackground(createButtonBackground("mic-off-button.svg"));
        microphoneButton.setOnClickListener(this::onMicrophoneButtonClicked);

        speakerButton = findViewById(R.id.speakerButton);
        // The speaker button's on mode is the inverse of the speakerphone flag: on means the
        // speaker is off.
        speakerButton.setOnMode(!audioManager.isSpeakerphoneOn());
        speakerButton.setOnModeButtonBackground(createButtonBackground("speaker-on-button.svg"));
        speakerButton.setOffModeButtonBackground(createButtonBackground("speaker-off-button.svg"));
        speakerButton.setOnClickListener(this::onSpeakerButtonClicked);
    }

    private Drawable createButtonBackground(String svgName) {
        // Every button background is built at the same fixed 70 by 70 size.
        int buttonWidth = 70;
        int buttonHeight = 70;

        return Utility.createButtonBackground(getResources(), svgName, buttonWidth, buttonHeight);
    }

    private void onEndCallButtonClicked(View view) {
        // Only asks the manager to end the call as cancelled; this screen closes when
        // onCallDisconnected later reports this id.
        callManager.sendEndCallCommand(callId, new DisconnectCause(DisconnectCause.CANCELED));
    }

    private void onChatButtonClicked(View view) {
        // Closes the screen without sending any end-call command.
        finish();
    }

    private void onMicrophoneButtonClicked(View view) {
        // Flips the current state: if the button is on (muted), the microphone is unmuted, the
        // button turned off and the manager told false.
        boolean muteMicrophone = !microphoneButton.isOnMode();
        audioManager.setMicrophoneMute(muteMicrophone);
        microphoneButton.setOnMode(muteMicrophone);

        callManager.setMicrophoneMuted(callId, muteMicrophone);
    }

    private void onSpeakerButtonClicked(View view) {
        // The mode is read before it is flipped: on mode (speaker off) turns the speaker on and
        // then the button goes off, and the reverse.
        audioManager.setSpeakerphoneOn(speakerButton.isOnMode());
        speakerButton.setOnMode(!speakerButton.isOnMode());
    }

    // `CallObserver` conformance

    @Override
    public void onCallActive(UUID callId) {
        // Callbacks for other calls are ignored.
        if (this.callId.equals(callId)) {
            // The switch runs on the UI thread whatever thread calls the observer; the active
            // screen gets the same name and picture this one received.
            runOnUiThread(() -> {
                ActiveCallActivity.start(this, callId, userName, userPicture);
                finish();
            });
        }
    }

    @Override
    public void onCallDisconnected(UUID callId) {
        if (this.callId.equals(callId)) {
            runOnUiThread(this::finish);
        }
    }
}
