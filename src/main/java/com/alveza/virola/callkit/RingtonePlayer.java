/*
 * Keeps one lazily created player for the system default ringtone, tagged as ringtone sound.
 * initializeRingtone must run before play and stop do anything, since both skip a null ringtone.
 */
package com.alveza.virola.callkit;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

public class RingtonePlayer {
    private static class InstanceHolder {
        private static final RingtonePlayer INSTANCE = new RingtonePlayer();
    }

    private Ringtone ringtone;

    private  RingtonePlayer() {
    }

    public void initializeRingtone(Context context) {
        // Repeated calls keep the first ringtone, so the context passed later is ignored.
        if (ringtone == null) {
            Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            ringtone = RingtoneManager.getRingtone(context, defaultRingtoneUri);

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            ringtone.setAudioAttributes(audioAttributes);
        }
    }

    public static RingtonePlayer getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void play() {
        // Play and stop each check isPlaying, so calling either twice in a row has no extra
        // effect.
        if (ringtone != null && !ringtone.isPlaying()) {
            ringtone.play();
        }
    }

    public void stop() {
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }
    }
}
