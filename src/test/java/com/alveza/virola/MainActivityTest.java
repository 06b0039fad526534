/*
 * Robolectric tests of MainActivity as the launcher starts it. They check that launching creates
 * the notification channels, removes notifications posted earlier, and sets VoIPPushHandler's
 * isMainActivityRunning flag until the activity is destroyed. They also check that a nested
 * "intent" extra is started only when it targets IncomingCallActivity in this package, and that
 * notification data is built from the intent's extras. Nested intents are delivered with newIntent
 * and acted on only after processPendingIntent and idle, because the start shows up only once the
 * main looper has run.
 */
package com.alveza.virola;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;

import com.alveza.virola.callkit.IncomingCallActivity;
import com.alveza.virola.callkit.OutgoingCallActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {
    /**
     * Reads the handler's flag by reflection; the first test shows it true after startApp and
     * false after destroy.
     */
    private boolean appRunning() {
        return ReflectionHelpers.getField(com.alveza.virola.callkit.VoIPPushHandler.getInstance(), "isMainActivityRunning");
    }

    @Test
    public void launcherStartsMainActivityWithChannelsAndClearsNotifications() {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        // Posted before launch on an arbitrary channel, so the zero count below proves launching
        // cleared it.
        notificationManager.notify(7, new Notification.Builder(context, "x").build());
        assertEquals(MainActivity.class.getName(), launcherIntent().getComponent().getClassName());

        ActivityController<MainActivity> controller = startApp();

        // The default channel's id comes from a string resource, while the VoIP channel's id is
        // the literal "virola-voip"; the default one is high importance and the VoIP one low.
        assertEquals("Virola", notificationManager.getNotificationChannel(context.getString(R.string.default_notification_channel_id)).getName());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notificationManager.getNotificationChannel(context.getString(R.string.default_notification_channel_id)).getImportance());
        assertEquals(NotificationManager.IMPORTANCE_LOW, notificationManager.getNotificationChannel("virola-voip").getImportance());
        assertEquals(0, shadowOf(notificationManager).size());
        assertTrue(appRunning());

        controller.pause().stop().destroy();
        assertFalse(appRunning());
    }

    @Test
    public void keepsALockedPhoneCallIntentUntilProcessPendingIntent() {
        ActivityController<MainActivity> controller = startApp();
        // The read-URI grant is added on purpose: the started intent must carry only
        // FLAG_ACTIVITY_NEW_TASK, so that flag is dropped on the way.
        Intent call = new Intent(context, IncomingCallActivity.class)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        controller.newIntent(new Intent().putExtra("intent", call));

        controller.get().processPendingIntent();
        idle();
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(IncomingCallActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());

        // A second processPendingIntent starts nothing, so a pending intent is used once and then
        // forgotten.
        controller.get().processPendingIntent();
        idle();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void ignoresOtherNestedIntents() {
        ActivityController<MainActivity> controller = startApp();
        // Three rejected cases: another activity of the app, the right class name under a foreign
        // package, and an action with no component.
        controller.newIntent(new Intent().putExtra("intent", new Intent(context, OutgoingCallActivity.class)));
        controller.newIntent(new Intent().putExtra("intent", new Intent().setComponent(
                new ComponentName("org.example", IncomingCallActivity.class.getName()))));
        controller.newIntent(new Intent().putExtra("intent", new Intent("virola.CALL")));

        controller.get().processPendingIntent();
        idle();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void notificationDataHoldsTheVirolaExtrasOnly() {
        // Two "virola." extras are kept, while "google.sent_time" must not reach the returned map.
        Intent intent = launcherIntent().putExtra("virola.message", "hi").putExtra("virola.chat", "42")
                .putExtra("google.sent_time", "1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        Map<String, String> data = ReflectionHelpers.callInstanceMethod(activity, "getNotificationData");

        assertEquals(Map.of("virola.message", "hi", "virola.chat", "42"), data);
    }
}
