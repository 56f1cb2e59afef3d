/*
 * One test runs the SDK's public calls in order on a simulated device and prints each result
 * instead of asserting, so it fails only when something throws. Device state is prepared before
 * the launch because the launch reads it. UI calls are followed by idling the main looper, GCM
 * registration is polled, and each later step reuses the activity launched at the start.
 */
package jp.co.quavilix.asdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.pelromex.plugin.deviceinfo.DeviceInfo;

import java.time.Duration;

import jp.co.quavilix.intentreceiveactivity.ReceiveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: Android (Robolectric) launches the app, then this class calls it as the game's
 * scripts would and prints what comes back. Run with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device has an ANDROID_ID and Play services, and plays sounds.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c9e2a7b3d4e60");
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // The stub checks only that this package is installed; without it, registration would fail
        // and a Play services dialog would appear.
        shadowOf(app.getPackageManager()).installPackage(gms);
        // A 200 ms duration with no preparation delay, so the push's sound can play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        print("GetApplicationVersion", MainActivity.GetApplicationVersion());
        print("GetOsVersion", MainActivity.GetOsVersion());
        print("GetDeviceName", MainActivity.GetDeviceName());
        print("GetDeviceUniqueId", MainActivity.GetDeviceUniqueId());
        print("GetLocale", MainActivity.GetLocale());

        activity.ShowIndicator();
        // UI calls are posted to the main thread; idling runs them before the dialog is read.
        idle();
        Dialog indicator = ShadowDialog.getLatestDialog();
        print("ShowIndicator", "showing " + indicator.isShowing());
        activity.HideIndicator();
        idle();
        print("HideIndicator", "showing " + indicator.isShowing());

        activity.ShowAlertDialog("Notice", "Maintenance at 15:00", "OK");
        idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        print("ShowAlertDialog", shadowOf(alert).getTitle() + " / " + shadowOf(alert).getMessage()
                + " / [" + alert.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");

        activity.RegisterInBackground("123456789012");
        // Up to 100 polls of 50 ms; if registration has not finished by then, null is printed.
        for (int i = 0; i < 100 && activity.GetGcmRegisterId() == null; i++) Thread.sleep(50);
        print("GetGcmRegisterId", activity.GetGcmRegisterId());

        activity.LocalNotify("stamina", "Your stamina is full", "1", 60);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Adding 500 to the remaining milliseconds before the integer division by 1000 rounds to
        // the nearest second; for example, 59990 ms gives 60 s. peek leaves the alarm scheduled.
        print("LocalNotify", "alarm in " + (alarms.peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis() + 500) / 1000 + " s");

        // The window system gives the player view focus.
        shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
        // Without the focus set above, the view size would read 0 and the status bar the whole
        // display height.
        DeviceInfo info = new DeviceInfo();
        print("DeviceInfo display", info.GetDisplayWidth() + "x" + info.GetDisplayHeight());
        print("DeviceInfo hardware", info.GetHardwareWidth() + "x" + info.GetHardwareHeight());
        print("DeviceInfo view", info.GetViewWidth() + "x" + info.GetViewHeight());
        print("DeviceInfo status bar", info.GetStatusBarWidth() + "x" + info.GetStatusBarHeight());

        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message", "A new event has begun").putExtra("badge", "2")
                .putExtra("launch", "event").putExtra("sound", "chime"));
        // Idling lets the receiver run before notification id 0 is read.
        idle();
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        print("push notification", shadowOf(n).getContentTitle() + ": " + shadowOf(n).getContentText() + " (badge " + n.number + ")");

        ReceiveActivity link = Robolectric.buildActivity(ReceiveActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("asdk://login?code=AB12&state=xyz"))).create().get();
        // Moving the clock forward 10 ms lets ReceiveActivity's delayed start of the next activity
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // The same file that ReceiveActivity writes to, named after the package and opened in
        // private mode; it is expected to hold asdk=1, code=AB12 and state=xyz.
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        print("custom-scheme link", "stored " + prefs.getAll() + ", next "
                + shadowOf(link).getNextStartedActivity().getComponent().getShortClassName());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(String call, Object result) {
        System.out.println(call + ": " + result);
    }
}
