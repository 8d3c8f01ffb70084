package com.alretra.applockfingerprint.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import app.ads2.AppUtils;
import app.lock.overlay.OverlayHost;

import com.alretra.applockfingerprint.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs in the foreground while the app lock is on. About every half second it looks at the app in
 * front, and covers a locked app with the lock screen when it comes to the front. It also keeps a
 * newly installed app as pending, for MainActivity to offer to lock.
 */
public class AppLockService extends Service {
    public static final String CHANNEL_ID = "app_lock_service";
    public static final long CHECK_INTERVAL = 500L;

    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * When each package was last left, for the relock time.
     */
    public final Map<String, Long> leftTimes = new HashMap<>();

    public final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            if (getSharedPreferences("app_lock", MODE_PRIVATE).getBoolean("app_lock_enable", false)) {
                checkForegroundApp();
            }
            handler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    public final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An update of an installed app is not a new app.
            if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false) || intent.getData() == null) {
                return;
            }
            if (AppUtils.isNewAppAlert(context)) {
                AppUtils.putStringPref(context, "app_lock_pending", intent.getData().getSchemeSpecificPart());
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
        handler.post(checkRunnable);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.service_channel_name), NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_app_lock)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.service_running))
                .setOngoing(true)
                .build();
        startForeground(1, notification);
        return START_STICKY;
    }

    /**
     * This app's own screens, the lock screen among them, change nothing. Any other package in
     * front becomes the last package, so a locked app that is left and opened again is locked
     * again, unless the relock time says it was left only a moment ago.
     */
    public void checkForegroundApp() {
        String current = AppUtils.getForegroundApp(this);
        String last = AppUtils.getLastPackage();
        if (current.isEmpty() || current.equals(getPackageName()) || current.equals(last)) {
            return;
        }
        long now = System.currentTimeMillis();
        leftTimes.put(last, now);
        AppUtils.lastPackage = current;
        if (AppUtils.getLockedApps(this).contains(current) && !withinRelockTime(current, now)) {
            OverlayHost host = new OverlayHost(this);
            host.windowManager.addView(host.overlayView, host.layoutParams);
        }
    }

    public boolean withinRelockTime(String packageName, long now) {
        Long leftTime = leftTimes.get(packageName);
        if (!AppUtils.isStatusRelockTime(this) || leftTime == null) {
            return false;
        }
        // Nothing stored is the 15 s that the relock time screen shows as chosen.
        long relockTime = AppUtils.getRelockTime(this);
        return now - leftTime < (relockTime == 0 ? 15000L : relockTime);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(checkRunnable);
        unregisterReceiver(packageReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
