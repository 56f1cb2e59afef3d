/*
 * Robolectric tests of MainActivity's static device queries, its dialogs, the Play services check,
 * GCM registration, the log switch and the routing of activity results to billing. Each test
 * launches an activity with setup(), and values such as currentActivity and the device id are
 * refreshed by each launch. Play services counts as absent unless a test installs its package,
 * which the GooglePlayServicesUtil stub then treats as available. GCM work runs off the main
 * thread, so those tests poll for a result or a log line instead of idling the looper.
 */
package jp.co.quavilix.asdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The device's Play services app, which the host installs. */
    private static void installPlayServices() {
        // Only the package name is set, because the stub checks nothing but the package's
        // presence.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static boolean logged(String tag, String msg) {
        // Requires an exact match; ShadowLog keeps the logs of the whole test until they are
        // cleared.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(msg));
    }

    private static boolean waitForLog(String tag, String msg) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 s, for work on a background thread. It returns
        // the last check, so a timeout gives false instead of throwing.
        for (int i = 0; i < 100 && !logged(tag, msg); i++) Thread.sleep(50);
        return logged(tag, msg);
    }

    @Test
    public void launchReadsVersionAndAndroidId() {
        Context app = RuntimeEnvironment.getApplication();
        // Set before launch, because the id is read when the activity starts.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        MainActivity activity = launch();
        assertSame(activity, MainActivity.currentActivity);
        assertEquals("1.0.3", MainActivity.GetApplicationVersion());
        assertEquals("a1b2c3", MainActivity.GetDeviceUniqueId());
        assertEquals(android.os.Build.VERSION.RELEASE, MainActivity.GetOsVersion());
        assertEquals(android.os.Build.MODEL, MainActivity.GetDeviceName());
        // Robolectric's default locale gives en_US, the language and the country joined by an
        // underscore.
        assertEquals("en_US", MainActivity.GetLocale());
    }

    @Test
    public void deviceIdFallsBackToPhoneThenEmpty() {
        Context app = RuntimeEnvironment.getApplication();
        // With no ANDROID_ID the telephony device id is used, and with neither the result is an
        // empty string, not null.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("356938035643809");
        // Launched again after each change, because the id is read at launch and not on every
        // call.
        launch();
        assertEquals("356938035643809", MainActivity.GetDeviceUniqueId());

        shadowOf(tm).setDeviceId(null);
        launch();
        assertEquals("", MainActivity.GetDeviceUniqueId());
    }

    @Test
    public void indicatorShowsAndHidesOnce() {
        MainActivity activity = launch();
        activity.ShowIndicator();
        // The second call is expected to log "Already show" while the first dialog stays up.
        activity.ShowIndicator();
        // The dialog is shown and hidden on the main thread, so the looper is idled before the
        // dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog indicator = ShadowDialog.getLatestDialog();
        assertTrue(indicator.isShowing());
        // The dialog is not cancelable, so the back key does not dismiss it.
        assertFalse(shadowOf(indicator).isCancelable());
        assertTrue(logged("ASDK", "ShowIndicator : Already show"));

        activity.HideIndicator();
        activity.HideIndicator();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(indicator.isShowing());
        assertTrue(logged("ASDK", "HideIndicator : Already hide"));
    }

    @Test
    public void alertShowsTitleBodyAndButton() {
        MainActivity activity = launch();
        activity.ShowAlertDialog("Title", "Body", "OK");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Title", shadowOf(alert).getTitle().toString());
        assertEquals("Body", shadowOf(alert).getMessage().toString());
        assertEquals("OK", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The alert is not cancelable either, so it stays up until its button is pressed.
        assertFalse(shadowOf(alert).isCancelable());
    }

    @Test
    public void playServicesCheckedOnCreateAndResume() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Missing: the recoverable error's dialog, once on create and once on resume; the activity stays.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals("Google Play services is missing.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(activity.isFinishing());

        installPlayServices();
        // Pausing and resuming runs the check again; Play services is now present, so no new
        // dialog appears and the count stays at 2.
        controller.pause().resume();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(activity.CheckPlayServices());
    }

    @Test
    public void gcmRegistersAndUnregisters() throws InterruptedException {
        installPlayServices();
        MainActivity activity = launch();
        activity.RegisterInBackground("123456789");
        // Registration runs on a background thread, so the test polls for the id for up to about 5
        // s.
        for (int i = 0; i < 100 && activity.GetGcmRegisterId() == null; i++) Thread.sleep(50);
        assertNotNull(activity.GetGcmRegisterId());
        // The sender id is kept for later calls, and unregistering resets it to an empty string.
        assertEquals("123456789", MainActivity.GetSenderId());
        assertTrue(logged("ASDK", "Device registered, registration ID =" + activity.GetGcmRegisterId()));

        // Saved before unregistering, because the expected log line names the old id.
        String registrationId = activity.GetGcmRegisterId();
        activity.UnregisterInBackground();
        // The sender id is checked without waiting, so it must be cleared before the background
        // unregister finishes.
        assertEquals("", MainActivity.GetSenderId());
        assertTrue(waitForLog("ASDK", "Device unregistered, registration ID =" + registrationId));
    }

    @Test
    public void gcmRegistrationFailsWithoutPlayServices() throws InterruptedException {
        MainActivity activity = launch();
        activity.RegisterInBackground("123456789");
        // Without Play services, the GCM stub throws an IOException whose message is
        // SERVICE_NOT_AVAILABLE, and that message is logged after "Error :".
        assertTrue(waitForLog("ASDK", "Error :SERVICE_NOT_AVAILABLE"));
        // On failure the id stays null rather than becoming empty.
        assertNull(activity.GetGcmRegisterId());
    }

    @Test
    public void enableLogSwitchesAllThreeLogs() {
        MainActivity activity = launch();
        Intent noStoreResult = new Intent();
        // MainActivity.EnableLog is expected to switch Debug, IabHelper and BillingManager
        // together, because all three tags must stay silent.
        MainActivity.EnableLog(false);
        // Cleared after the launch, so messages from the launch do not count.
        ShadowLog.clear();
        activity.ShowIndicator();
        // An empty intent has no RESPONSE_CODE, so IabHelper returns false, and both billing
        // classes would log if they were enabled.
        activity.onActivityResult(1999, Activity.RESULT_OK, noStoreResult);
        assertTrue(ShadowLog.getLogsForTag("ASDK").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("IabHelper").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("BillingManager").isEmpty());

        MainActivity.EnableLog(true);
        // The indicator is still up from the call above, so this call logs "Already show".
        activity.ShowIndicator();
        activity.onActivityResult(1999, Activity.RESULT_OK, noStoreResult);
        assertTrue(logged("ASDK", "ShowIndicator : Already show"));
        assertTrue(logged("IabHelper", "No store response in the activity result."));
        // RESULT_OK is -1, which is why the message reads (1999,-1).
        assertTrue(logged("BillingManager", "onActivityResult(1999,-1) handled: false"));
    }

    @Test
    public void billingResultGoesToBillingManagerOnlyFor1999() {
        MainActivity activity = launch();
        Intent storeResult = new Intent()
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gem_100\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2ln");
        // Request 1999 goes to BillingManager. With all three extras present, IabHelper logs the
        // purchase as received but not verified, and returns true.
        activity.onActivityResult(1999, Activity.RESULT_OK, storeResult);
        assertTrue(logged("IabHelper", "Purchase result: resultCode -1, response 0, purchase data received, not verified without the store's key"));
        assertTrue(logged("BillingManager", "onActivityResult(1999,-1) handled: true"));

        ShadowLog.clear();
        // Any other request code, here 1001, is expected to skip billing entirely, so neither
        // billing tag logs even though the intent carries a full store result.
        activity.onActivityResult(1001, Activity.RESULT_OK, storeResult);
        assertTrue(ShadowLog.getLogsForTag("IabHelper").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("BillingManager").isEmpty());
    }
}
