/*
 * Hosts the Qt application and prepares it for calls. Before the window is created, it asks to
 * show over the lock screen and to wake the display. It then registers the notification channels
 * on Android 8 and later, and tells VoIPPushHandler that the activity is running; onDestroy clears
 * that flag again. When a call arrives while the phone is locked, IncomingCallActivity.start nests
 * its own launch intent under the "intent" extra of a MainActivity intent. onNewIntent keeps that
 * intent in pendingIntent until processPendingIntent starts it.
 */
package com.alveza.virola;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.alveza.virola.callkit.IncomingCallActivity;
import com.alveza.virola.callkit.VoIPPushHandler;

import java.util.HashMap;
import java.util.Map;

import org.qtproject.qt5.android.bindings.QtActivity;

public class MainActivity extends QtActivity
{
    /**
     * Incoming-call intent held back until processPendingIntent runs; null when nothing is
     * waiting.
     */
    private Intent pendingIntent = null;
    private static final String TAG = "MainActivity";

    @Override
	public void onCreate(Bundle savedInstanceState) {
		// The flags are added ahead of super.onCreate, so they are already on the window while the
		// Qt activity starts up.
		showWhenLockedAndTurnScreenOn();
        super.onCreate(savedInstanceState);

		// Notification channels exist only from Android 8 (API 26); older releases post
		// notifications without them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            String id = getString(R.string.default_notification_channel_id);
            String name = getString(R.string.default_notification_channel_name);
			notificationManager.createNotificationChannel(new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH));

            notificationManager.createNotificationChannel(new NotificationChannel("virola-voip", "Virola VoIP", NotificationManager.IMPORTANCE_LOW));
		}

		VoIPPushHandler.setMainActivityRunning(true);
	}

	private void showWhenLockedAndTurnScreenOn() {
		int flags = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
		flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
		getWindow().addFlags(flags);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		VoIPPushHandler.setMainActivityRunning(false);
	}

    @Override
    public void onResume() {
        super.onResume();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Removes every notification this app has posted, including any call notification,
            // each time the activity comes to the front.
            notificationManager.cancelAll();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, such as the one in getNotificationData, see this
        // newest intent instead of the launch intent.
        setIntent(intent);
        Bundle extras = intent.getExtras();
        if(extras != null && extras.containsKey("intent")) {
            Intent nestedIntent = extras.getParcelable("intent");
            // Only an explicit intent aimed at this package's IncomingCallActivity is kept; any
            // other nested intent is ignored.
            if(isIncomingCallIntent(nestedIntent)) {
                // The URI grant flags are dropped, so starting the stored intent later passes no
                // URI read, write, persistable or prefix access.
                nestedIntent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                pendingIntent = nestedIntent;
            }
        }
    }

    private boolean isIncomingCallIntent(Intent intent) {
        if(intent == null) {
            return false;
        }
        ComponentName component = intent.getComponent();
        return component != null
                && getPackageName().equals(component.getPackageName())
                && IncomingCallActivity.class.getName().equals(component.getClassName());
    }

    public void processPendingIntent() {
        // The field is read and cleared on the UI thread, where onNewIntent also runs, so each
        // stored intent starts at most once; a second call finds null and does nothing.
        runOnUiThread(() -> {
            if(pendingIntent != null) {
                startActivity(pendingIntent);
                pendingIntent = null;
            }
        });
    }

    private boolean isServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

    // Collects the launch intent extras whose keys start with "virola."
    private Map<String, String> getNotificationData() {
        Map<String, String> data = new HashMap<String, String>();
        Bundle dataBundle = getIntent().getExtras();
        if(dataBundle != null) {
            for (String key : dataBundle.keySet()) {
                if(key.startsWith("virola.")) {
                    data.put(key, dataBundle.getString(key));
                }
            }
        }
        return data;
    }
}
