/*
 * Shows an ongoing call: the caller's name and picture, a running call time, and buttons to end
 * the call, mute the microphone, switch the speakerphone and go back to chat. IncomingCallActivity
 * opens it once the call is active. For its whole life it keeps audio in communication mode, holds
 * a proximity wake lock and ticks a timer. It registers as a CallObserver and closes itself when
 * CallManager reports this call disconnected. onDestroy releases what onCreate acquired.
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
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alveza.virola.R;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class ActiveCallActivity extends Activity implements CallObserver {
    private static final String CALL_ID = "callId";
    private static final String USER_NAME = "userName";
    private static final String USER_PICTURE = "userPicture";

    private final CallManager callManager = CallManager.getInstance();
    private PowerManager.WakeLock wakeLock;
    private AudioManager audioManager;

    private UUID callId;
    private long callStartTimeMillis;
    private Timer timer;
    private TextView callTimeLabel;
    private OnOffButton microphoneButton;
    private OnOffButton speakerButton;

    /**
     * No FLAG_ACTIVITY_NEW_TASK is set, so context should be an Activity, as it is when
     * IncomingCallActivity calls this. The UUID travels as a Serializable extra and the Bitmap as
     * a Parcelable extra, matching how onCreate reads them back.
     */
    protected static void start(Context context, UUID callId, String userName, Bitmap userPicture) {
        Intent intent = new Intent(context, ActiveCallActivity.class);
        intent.putExtra(CALL_ID, callId);
        intent.putExtra(USER_NAME, userName);
        intent.putExtra(USER_PICTURE, userPicture);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showWhenLockedAndTurnScreenOn();

        Intent intent = getIntent();
        onCreate(
            (UUID)intent.getSerializableExtra(CALL_ID),
            intent.getStringExtra(USER_NAME),
            intent.getParcelableExtra(USER_PICTURE)
        );
    }

    private void onCreate(UUID callId, String userName, Bitmap userPicture) {
        this.callId = callId;
        // The displayed call time counts from the moment this screen is created.
        callStartTimeMillis = System.currentTimeMillis();

        setContentView(R.layout.activity_active_call);

        audioManager = getSystemService(AudioManager.class);
        // This is set before initControls, which reads the microphone and speakerphone state to
        // choose the buttons' starting modes.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

        initControls(userName, userPicture);

        PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // A proximity wake lock turns the screen off while something is close to the proximity
        // sensor.
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, getClass().getName() + ".Call");
        wakeLock.acquire();

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the Timer's own thread, so the label update is posted to the
                // UI thread.
                runOnUiThread(() -> updateCallTimeLabel());
            }
        };
        timer = new Timer();
        // The task first fires at once and then every 500 ms. Example: with a start time of 10,000
        // ms, a tick at 75,400 ms passes 65,400 ms to Utility.formatDuration.
        timer.schedule(timerTask, 0, 500);

        // Registered last, after callId and every view used by the callbacks has been set.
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

        // Undoes the wake lock, timer and observer steps of onCreate. It relies on onCreate having
        // completed, because wakeLock and timer stay null otherwise.
        wakeLock.release();
        timer.cancel();
        callManager.removeCallObserver(this);
    }

    private void initControls(String userName, Bitmap userPicture) {
        TextView userNameLabel = findViewById(R.id.userNameLabel);
        userNameLabel.setText(userName);

        ImageView userPictureView = findViewById(R.id.userPictureView);
        userPictureView.setImageBitmap(userPicture);

        callTimeLabel = findViewById(R.id.callTimeLabel);

        ImageButton endCallButton = findViewById(R.id.endCallButton);
        endCallButton.setBackground(createButtonBackground("end-call-button.svg"));
        endCallButton.setOnClickListener(this::onEndCallButtonClicked);

        ImageButton chatButton = findViewById(R.id.chatButton);
        chatButton.setBackground(createButtonBackground("chat-button.svg"));
        chatButton.setOnClickListener(this::onChatButtonClicked);

        microphoneButton = findViewById(R.id.microphoneButton);
        // The microphone button's on mode mirrors the mute state: it is on while muted and off
        // while the microphone is live.
        microphoneButton.setOnMode(audioManager.isMicrophoneMute());
        microphoneButton.setOnModeButtonBackground(createButtonBackground("mic-on-button.svg"));
        microphoneButton.setOffModeButtonBackground(createButtonBackground("mic-off-button.svg"));
        microphoneButton.setOnClickListener(this::onMicrophoneButtonClicked);

        speakerButton = findViewById(R.id.speakerButton);
        // The speaker button's on mode is the reverse: it is on while the speakerphone is off.
        speakerButton.setOnMode(!audioManager.isSpeakerphoneOn());
        speakerButton.setOnModeButtonBackground(createButtonBackground("speaker-on-button.svg"));
        speakerButton.setOffModeButtonBackground(createButtonBackground("speaker-off-button.svg"));
        speakerButton.setOnClickListener(this::onSpeakerButtonClicked);
    }

    private Drawable createButtonBackground(String fileName) {
        return Utility.createButtonBackground(getResources(), fileName, 70, 70);
    }

    private void onEndCallButtonClicked(View view) {
        callManager.sendEndCallCommand(callId, new DisconnectCause(DisconnectCause.LOCAL));
    }

    private void onChatButtonClicked(View view) {
        // Only closes this screen; no command goes to CallManager, so the call itself continues.
        finish();
    }

    private void onMicrophoneButtonClicked(View view) {
        // Flips the mute state, then applies it to the audio system, the button and CallManager,
        // in that order. Example: a button in on mode (muted) gives false, so the microphone is
        // unmuted and the button turns off.
        boolean isMicrophoneMuted = !microphoneButton.isOnMode();
        audioManager.setMicrophoneMute(isMicrophoneMuted);
        microphoneButton.setOnMode(isMicrophoneMuted);
        callManager.setMicrophoneMuted(callId, isMicrophoneMuted);
    }

    private void onSpeakerButtonClicked(View view) {
        // On mode means the speaker is off, so the speakerphone is enabled exactly when the button
        // was on, and flipping the button afterwards keeps the two in step. Example: with on mode
        // true, the speakerphone turns on and the button turns off.
        audioManager.setSpeakerphoneOn(speakerButton.isOnMode());
        speakerButton.setOnMode(!speakerButton.isOnMode());
    }

    private void updateCallTimeLabel() {
        long callTimeMillis = System.currentTimeMillis() - callStartTimeMillis;
        callTimeLabel.setText(Utility.formatDuration(callTimeMillis));
    }

    @Override
    public void onCallActive(UUID callId) {
        // This method is required by the interface but does not do anything here.
    }

    @Override
    public void onCallDisconnected(UUID callId) {
        // Disconnects of other calls are ignored. finish is posted to the UI thread, so the thread
        // the callback arrives on does not matter.
        if(callId.equals(this.callId)) {
            runOnUiThread(this::finish);
        }
    }
}
