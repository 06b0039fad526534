// Stand-in for Android's launcher: starts the app in its host, Robolectric, as a launcher does
// (the package's launch intent from the manifest opens its activity), and prints what it started.
package com.alveza.virola.nativeclient;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

public class Launcher {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // Unlike a device launcher, the launch runs as a JUnit test under Robolectric, failures
        // are printed as stack traces to stderr, and the JVM exits with 1 on any failure,
        // otherwise 0.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> activityClass =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
            System.out.println("started " + activity.getComponentName().flattenToShortString()
                    + ", resumed: " + !activity.isFinishing());
            for (NotificationChannel channel : context.getSystemService(NotificationManager.class).getNotificationChannels()) {
                System.out.println("notification channel " + channel.getId() + " (" + channel.getName() + ")");
            }
        }
    }
}
