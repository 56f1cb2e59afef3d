/*
 * Unity host activity that gives the game device and app details, a progress indicator, alert
 * dialogs, alarm-based local notifications and GCM registration. onCreate runs Initialize, which
 * fills static fields (version, device id, UUID) and prepares the indicator dialog and the alert
 * runnable. It then checks Play services, and onResume repeats that check. UI work is posted to
 * mUIHandler, created on the main thread in Initialize, so these methods can be called from any
 * thread. RegisterInBackground sets mSenderID, which GCMIntentService passes to its superclass as
 * its name, and a worker thread stores registrationId for GetGcmRegisterId.
 */
package jp.co.quavilix.asdk;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.io.IOException;
import java.util.Calendar;
import java.util.UUID;

import jp.co.quavilix.asdk.billing.BillingManager;
import jp.co.quavilix.asdk.billing.core.IabHelper;

public class MainActivity extends UnityPlayerNativeActivity {
    /**
     * Stays "1.0" when the package lookup in Initialize fails.
     */
    private static String mAppVersion = "1.0";
    private static String mSenderID;
    /**
     * Filled once in Initialize from ANDROID_ID, then the telephony device id, then "" if both are
     * empty, so after onCreate it is never null.
     */
    private static String mUid;
    private static String mUUID;

    /**
     * Static and set in Initialize; GetLocale dereferences it, so it must not be called before
     * onCreate.
     */
    public static Activity currentActivity = null;

    private GoogleCloudMessaging gcm;
    /**
     * Written by the register and unregister worker threads and read by GetGcmRegisterId.
     */
    private String registrationId = null;

    private Dialog mIndicatorDialog;
    private Handler mUIHandler;

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    // アラート
    private String mAlertTitle;
    /**
     * Title, body and button text are written just before mAlertRunner runs, which reads them when
     * it builds the dialog.
     */
    private String mAlertBody;
    private String mAlertOk;
    private Runnable mAlertRunner;
    /**
     * Records the requested state on the calling thread before the post runs, so a second
     * ShowIndicator is rejected even if the dialog has not appeared yet.
     */
    private boolean mIndicatorShowing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize must run before CheckPlayServices, because the check may call finish() and
        // the static fields should already be filled.
        Initialize();

        CheckPlayServices();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1999 is offered to BillingManager; any other code is dropped without
        // calling super.
        switch( requestCode ){
            case 1999: {
                // 課金SDKに処理の一部を委託
                if (!BillingManager.GetInstance().onActivityResult(requestCode, resultCode, data)) {
                    // Not handled - let parent (or activity) deal with it
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
            }

            default:
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a recoverable-error dialog can appear again each time the
        // activity returns.
        CheckPlayServices();
    }

    private void Initialize() {

        currentActivity = this;
        mUIHandler = new Handler();
        InitializeAlert();
        InitializeIndicator();

        // バージョンの取得
        try {
            String packageName = getPackageName();
            // versionName from the manifest replaces the "1.0" default; on NameNotFoundException
            // the default stays.
            mAppVersion = getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // ANDROID_ID is tried first, and the telephony device id is used only when that returns
        // null or "".
        mUid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (mUid == null || mUid.equals("")) {
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            mUid = tm.getDeviceId();
        }
        // それでも取れなかったら空文字
        if (mUid == null || mUid.equals("")) {
            // After this point mUid is never null, so callers of GetDeviceUniqueId only need to
            // handle "".
            mUid = "";
        }

        // A new random UUID on each Initialize, so it changes on every onCreate.
        mUUID = UUID.randomUUID().toString();
    }

    private void InitializeIndicator() {
        mIndicatorShowing = false;

        // ProgressBarを構成したLayoutを設定
        LinearLayout ll = new LinearLayout(this);
        // The default progressBarStyle is the indeterminate spinner, so no progress value is ever
        // set.
        ProgressBar pb = new ProgressBar(this, null, android.R.attr.progressBarStyle);
        ll.addView(pb, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // VIEWを設定
        mIndicatorDialog = new Dialog(this);
        mIndicatorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back cannot dismiss it, so HideIndicator is the only way to close it.
        mIndicatorDialog.setCancelable(false);
        mIndicatorDialog.setContentView(ll);
    }

    private void InitializeAlert() {
        // Built once and reused by every ShowAlertDialog call; it reads the alert fields when it
        // runs, not when it was created.
        mAlertRunner = new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder db = new AlertDialog.Builder(MainActivity.this);
                db.setTitle(mAlertTitle);
                db.setMessage(mAlertBody);
                // The listener is empty because an AlertDialog button dismisses the dialog on its
                // own.
                db.setPositiveButton(mAlertOk, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                // Back cannot close the alert, so the OK button is the only way out.
                db.setCancelable(false);
                AlertDialog dlg = db.create();
                dlg.show();
            }
        };
    }

    /** インディケータの表示 */
    public void ShowIndicator() {
        if (mIndicatorDialog != null) {
            if (mIndicatorShowing) {
                Debug.LogWarning("ShowIndicator : Already show");
            } else {
                mIndicatorShowing = true;
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Debug.LogInfo("ShowIndicator");
                        mIndicatorDialog.show();
                    }
                });
            }
        }
    }

    /** インディケータの非表示 */
    public void HideIndicator() {
        if (mIndicatorDialog != null) {
            if (mIndicatorShowing == false) {
                Debug.LogWarning("HideIndicator : Already hide");
            } else {
                mIndicatorShowing = false;
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Debug.LogInfo("HideIndicator");
                        // hide rather than dismiss keeps the dialog so that a later ShowIndicator
                        // can show it again.
                        mIndicatorDialog.hide();
                    }
                });
            }
        }
    }


    /** アラートの表示 */
    public void ShowAlertDialog(final String title, final String body, final String ok) {
        // The fields are set on the UI thread just before the dialog is built, so each call keeps
        // its own text.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                mAlertTitle = title;
                mAlertBody = body;
                mAlertOk = ok;
                mAlertRunner.run();
            }
        });
    }

    //GCM
    public String GetGcmRegisterId() {
        // Null until a background register succeeds, and null again once unregister completes.
        return registrationId;
    }

    // アプリバージョンの取得
    public static String GetApplicationVersion() {
        return mAppVersion;
    }

    // OSバージョンの取得
    public static String GetOsVersion() {
        return Build.VERSION.RELEASE;
    }

    // デバイス名の取得
    public static String GetDeviceName() {
        return Build.MODEL;
    }

    // 端末の一意IDを取得
    public static String GetDeviceUniqueId() {
        return mUid;
    }

    // SenderID取得
    public static String GetSenderId() {
        // Null before RegisterInBackground, and "" after UnregisterInBackground.
        return mSenderID;
    }

    // ロケールの取得
    public static String GetLocale() {
        return currentActivity.getResources().getConfiguration().locale.toString();
    }

    // ログの有効無効化
    public static void EnableLog(boolean enable) {
        // Turns logging on or off for all three components together.
        Debug.EnableLog(enable);
        IabHelper.EnableLog(enable);
        BillingManager.EnableLog(enable);
    }

    public void TestBroadcast() {
        // Fires the receiver after 3 seconds with only "type" and "test", so analyzeIntent takes
        // the normal branch with a null message.
        Intent i = new Intent(getApplicationContext(), GcmBroadcastReceiver.class);
        i.putExtra("type", 9999);
        i.putExtra("test", "TEST VALUE");
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, i, 0);

        Calendar calendar = Calendar.getInstance();

        // ＴＥＳＴ用 すぐに起動させる
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, 3);

        // 起動する
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
    }

    /**
     * Posts at once with fixed texts; status and body are only logged.
     */
    public void TestLocalNotify(String status, String body) {
        Debug.LogInfo("TestLocalNotify title:" + status + " body:" + body);
        // デフォルトのNotification Manager を取得する
        NotificationManager man = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Notificationを作成する
        Notification notify = new Notification(R.drawable.ic_launcher, "通知情報が届きました", System.currentTimeMillis());

        // 通知したときの挙動（起動クラスの設定）
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // NEW_TASK with MULTIPLE_TASK lets a tap start MainActivity in a new task even when one
        // already exists.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // CANCEL_CURRENT drops any earlier PendingIntent with request code 0 before creating this
        // one.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // 通知バーをクリックした時に自動的に消える
        notify.flags = Notification.FLAG_AUTO_CANCEL;

        // Notificationの設定を行う
        notify.setLatestEventInfo(getApplicationContext(), "TestTitle", "TestContext", contentIntent);

        // Notificationで通知する
        man.notify(R.string.app_name, notify);

        Debug.LogInfo("TestLocalNotify End");
    }

    /**
     * Schedules a broadcast to GcmBroadcastReceiver duration seconds from now; of the extras set
     * here, analyzeIntent reads "message" and "badge" and only logs the rest. For example,
     * duration 60 and badge "3" give a notification about a minute later with number 3.
     */
    public void LocalNotify(String status, String body, String badge, int duration) {
        Intent i = new Intent(getApplicationContext(), GcmBroadcastReceiver.class);
        i.putExtra("type", 0);
        i.putExtra("app_id", R.string.app_name);
        i.putExtra("status", status);
        i.putExtra("message", body);
        i.putExtra("badge", badge);
        int id = getResources().getIdentifier("notification_icon", "drawable", getPackageName());
        i.putExtra("icon", id);

        //既にPending生成済みの場合は同じものは登録されない 後で別のIDを作る処理を
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // A duration of 0 or less gives a time that is now or past, and the alarm then fires right
        // away.
        calendar.add(Calendar.SECOND, duration);

        // 起動する
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // AlarmManager.set replaces an alarm with an equal PendingIntent, so calling this twice
        // keeps only the second time and text.
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
    }



    public void RegisterInBackground(String senderID) {
        // Set before the thread starts, so GetSenderId returns the new value at once.
        mSenderID = senderID;
        Debug.LogInfo("RegisterInBackground: " + senderID);
        final Context context = getApplicationContext();
        new Thread(new Runnable() {
            public void run() {
                String msg = "";
                try {
                    // Created lazily and shared with UnregisterInBackground, so whichever runs
                    // first creates the instance.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    // register blocks on network I/O, which is why this runs on a separate thread;
                    // on IOException registrationId keeps its old value.
                    registrationId = gcm.register(MainActivity.mSenderID);
                    msg = "Device registered, registration ID =" + registrationId;

                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }

                Debug.LogInfo(msg);
            }
        }).start();

    }

    public void UnregisterInBackground() {
        // Cleared immediately, before the unregister call on the worker thread has finished.
        mSenderID = "";
        final Context context = getApplicationContext();
        new Thread(new Runnable() {
            public void run() {
                String msg = "";
                try {
                    // GCMをunregister
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    gcm.unregister();

                    msg = "Device unregistered, registration ID =" + registrationId;
                    // Only reached when unregister did not throw, so a failed call keeps the old
                    // id.
                    registrationId = null;
                    Debug.LogDebug(msg);

                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                Debug.LogDebug(msg);
            }
        }).start();
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS; each other result shows a dialog, logs, or
     * finishes the activity.
     */
    public boolean CheckPlayServices() {
        boolean ret = false;
        // check gcm client

        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (result != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(result)) {
                Debug.LogError("user recoverable ");
                // getErrorDialog may return null, and that case is checked below.
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(result, this, 0);
                if (dialog != null) {
                    Debug.LogError("dialog is ok ");
                    dialog.show();
                } else {
                    Debug.LogError("dialog is null ");
                }

            } else {
                Debug.LogError("This device is not supported.");
                // Play services cannot be made available here, so the activity closes.
                finish();
            }
        } else {
            ret = true;
        }
        return ret;
    }
}
