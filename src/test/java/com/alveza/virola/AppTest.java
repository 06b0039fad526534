package com.alveza.virola;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.telecom.Connection;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;

import com.alveza.virola.callkit.RingtonePlayer;
import com.alveza.virola.callkit.VoIPPushHandler;
import com.alveza.virola.callkit.v23.CallManager_v23;
import com.alveza.virola.callkit.v26.CallManager_v26;
import com.alveza.virola.nativeclient.NativeClient;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setField;

/**
 * Each test starts as a new process on a device that has a default ringtone and a ring volume.
 * Robolectric keeps the app's singletons from one test to the next, so they are emptied here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final Application context = RuntimeEnvironment.getApplication();

    /** The intent with which the launcher starts the app. */
    protected Intent launcherIntent() {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /** MainActivity as the launcher starts it. */
    protected ActivityController<MainActivity> startApp() {
        return Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup();
    }

    /** The incoming-call notification of a call, while it is shown. */
    protected Notification callNotification(UUID callId) {
        return shadowOf(context.getSystemService(NotificationManager.class)).getNotification(callId.toString(), 12321);
    }

    /** Runs what the app posted to its main thread. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static boolean ringing() {
        Ringtone ringtone = getField(RingtonePlayer.getInstance(), "ringtone");
        return ringtone != null && ringtone.isPlaying();
    }

    /** The Telecom connection of a call, while CallManager_v26 holds it. */
    protected static Connection connection(UUID callId) {
        Map<UUID, Connection> connections = getField(CallManager_v26.getInstance(), "connections");
        return connections.get(callId);
    }

    protected static Bitmap picture() {
        return Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    }

    @Before
    public void newProcessOnDevice() {
        NativeClient.clear();
        VoIPPushHandler handler = VoIPPushHandler.getInstance();
        setField(handler, "isMainActivityRunning", false);
        setField(handler, "pendingIncomingCall", null);
        ((Collection<?>) getField(handler, "serviceDelegates")).clear();
        for (Object manager : List.of(CallManager_v26.getInstance(), CallManager_v23.getInstance())) {
            ((Collection<?>) getField(manager, "serviceDelegates")).clear();
            ((Collection<?>) getField(manager, "observers")).clear();
        }
        ((Map<?, ?>) getField(CallManager_v26.getInstance(), "connections")).clear();
        setField(RingtonePlayer.getInstance(), "ringtone", null);

        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(60_000, 0));
        context.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
    }
}
