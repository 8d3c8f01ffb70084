/*
 * Collects the app's shared helpers. Every setting lives in the private "app_lock" preferences
 * file, opened through the application context. Setters write with apply(), and getters return a
 * fixed default when a key is absent. The locked-app list is a string set that addLockedApp and
 * removeLockedApp rewrite whole, after copying it through getLockedApps. Other helpers query
 * system services for the foreground package, fingerprint state, overlay access and usage-stats
 * access. The rest report ad revenue to two analytics backends and run small UI effects, while the
 * static block fixes the SDK flag and a shared thread pool before any method runs.
 */
package app.ads2;

import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.alretra.applockfingerprint.R;
import com.google.android.gms.ads.AdValue;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularAdData;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AppUtils {
    /**
     * A shared pool sized from the CPU count. For example, 4 processors give 5 core threads and a
     * maximum of 9, and extra idle threads are kept for 1 second. Waiting tasks sit in an
     * unbounded queue.
     */
    public static final Executor EXECUTOR;
    public static final boolean isOreoOrLater;
    /**
     * Starts as an empty string, not null. getLastPackage reads it under the class lock.
     */
    public static String lastPackage = "";

    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    public static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    public static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;

    static {
        // OverlayHost picks its window type from this flag.
        isOreoOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    }

    /**
     * True means passcode and false means pattern; false is also the default when lock_type was
     * never written. OverlayHost uses this value to choose between PassCodeOverlayView and
     * PatternOverlayView, and setLockType writes the same key.
     */
    public static boolean isPassCodeLock(Context context) {
        return context
                .getApplicationContext()
                .getSharedPreferences("app_lock", Context.MODE_PRIVATE)
                .getBoolean("lock_type", false);
    }

    /**
     * Reads a copy of the list, adds the package and writes the whole set back. Adding a package
     * that is already present leaves the set unchanged. apply() updates the in-memory preferences
     * at once and writes to disk later.
     */
    public static void addLockedApp(Context context, String packageName) {
        Set<String> lockedApps = getLockedApps(context);
        lockedApps.add(packageName);
        context.getApplicationContext().getSharedPreferences("app_lock", Context.MODE_PRIVATE).edit()
                .putStringSet("app_lock_list", lockedApps)
                .apply();
    }

    // Starts a spring animation on the view's x position
    public static void bounceView(View view) {
        if (view == null) {
            return;
        }

        // The final position equals the current x, so the view ends where it started. The start
        // velocity of 5000 pixels per second pushes it off that spot. A damping ratio of 0.2, well
        // below 1, lets it overshoot and swing back several times before it settles.
        SpringForce spring = new SpringForce(view.getX());
        spring.setDampingRatio(0.2f);
        // A stiffness of 1500 gives a natural frequency of Math.sqrt(1500), about 38.73.
        spring.setStiffness(1500f);

        SpringAnimation springAnimation = new SpringAnimation(view, DynamicAnimation.X, view.getX());
        springAnimation.setStartVelocity(5000f);
        springAnimation.setSpring(spring);
        springAnimation.start();
    }

    public static void setSelectedApp(Context context, String packageName) {
        context.getApplicationContext()
                .getSharedPreferences("app_lock", Context.MODE_PRIVATE)
                .edit()
                .putString("app_lock_selected", packageName)
                .apply();
    }

    /**
     * Uses the same copy, change and write-back cycle as addLockedApp. Removing a package that is
     * not in the list still rewrites the unchanged set.
     */
    public static void removeLockedApp(Context context, String packageName) {
        Set<String> lockedApps = getLockedApps(context);
        lockedApps.remove(packageName);
        context
                .getApplicationContext()
                .getSharedPreferences("app_lock", Context.MODE_PRIVATE)
                .edit()
                .putStringSet("app_lock_list", lockedApps)
                .apply();
    }

    /**
     * The generic counterpart of getStringPref, for keys that have no dedicated setter.
     */
    public static void putStringPref(Context context, String key, String value) {
        SharedPreferences.Editor edit = context.getApplicationContext()
                .getSharedPreferences("app_lock", Context.MODE_PRIVATE)
                .edit();
        edit.putString(key, value);
        edit.apply();
    }

    public static void setAutoStart(Context context, boolean isEnabled) {
        SharedPreferences.Editor edit = context.getApplicationContext()
                .getSharedPreferences("app_lock", Context.MODE_PRIVATE)
                .edit();
        edit.putBoolean("auto_start", isEnabled);
        edit.apply();
    }

    public static void setBlurEnabled(Context context, boolean isEnabled) {
        SharedPreferences.Editor edit = context.getApplicationContext()
                .getSharedPreferences("app_lock", Context.MODE_PRIVATE)
                .edit();
        edit.putBoolean("enable_blur", isEnabled);
        edit.apply();
    }

    public static void setItemClickLock(Context context, boolean isEnabled) {
        context.getApplicationContext()
                .getSharedPreferences("app_lock", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("click_item_app_lock", isEnabled)
                .apply();
    }

    public static void setFingerprintEnabled(Context context, boolean isEnabled) {
        SharedPreferences.Editor edit = context.getApplicationContext()
                .getSharedPreferences("app_lock", Context.MODE_PRIVATE)
                .edit();
        edit.putBoolean("finger_enable", isEnabled);
        edit.apply();
    }

    public static void setFirstOpenPasscodeSetup(Context context, boolean isFirstOpen) {
        context.getApplicationContext()
                .getSharedPreferences("app_lock", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("first_open_setup_passcode", isFirstOpen)
                .apply();
    }

    public static void setFirstOpenPatternSetup(Context context, boolean isFirstOpen) {
        context.getApplicationContext()
                .getSharedPreferences("app_lock", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("first_open_setup_pattern", isFirstOpen)
                .apply();
    }

    public static void setKeyQuestion(Context context, String question) {
        SharedPreferences.Editor edit = context.getApplicationContext()
                .getSharedPreferences("app_lock", Context.MODE_PRIVATE)
                .edit();
        edit.putString("key_question", question);
        edit.apply();
    }

    /**
     * Takes a boxed Boolean, so passing null throws NullPointerException when the value is unboxed
     * for putBoolean.
     */
    public static void setLockType(Context context, Boolean isPassCodeLock) {
        SharedPreferences.Editor edit = context.getApplicationContext()
                .getSharedPreferences("app_lock", Context.MODE_PRIVATE)
                .edit();
        edit.putBoolean("lock_type", isPassCodeLock);
        edit.apply();
    }

    public static void setNewAppAlert(Context context, boolean isEnabled) {
        SharedPreferences.Editor edit = context.getApplicationContext()
                .getSharedPreferences("app_lock", Context.MODE_PRIVATE)
                .edit();
        edit.putBoolean("new_app_alert", isEnabled);
        edit.apply();
    }

    public static void setPassCode(Context context, String code) {
        SharedPreferences.Editor edit = context.getApplicationContext()
                .getSharedPreferences("app_lock", Context.MODE_PRIVATE)
                .edit();
        edit.putString("pass_code", code);
        edit.apply();
    }

    /**
     * getPassType returns 4 when this setter has never been called.
     */
    public static void setPassType(Context context, int type) {
        SharedPreferences.Editor edit = context.getApplicationContext()
                .getSharedPreferences("app_lock", Context.MODE_PRIVATE)
                .edit();
        edit.putInt("pass_type", type);
        edit.apply();
    }

    public static void setPattern(Context context, String pattern) {
        SharedPreferences.Editor edit = context.getApplicationContext()
                .getSharedPreferences("app_lock", Context.MODE_PRIVATE)
                .edit();
        edit.putString("pattern", pattern);
        edit.apply();
    }

    /**
     * Stored as a long; getRelockTime returns 0 until this is set.
     */
    public static void setRelockTime(Context context, long relockTime) {
        SharedPreferences.Editor edit = context.getApplicationContext()
                .getSharedPreferences("app_lock", Context.MODE_PRIVATE)
                .edit();
        edit.putLong("relock_time", relockTime);
        edit.apply();
    }

    public static void setRecoverPass(Context context, boolean isEnabled) {
        SharedPreferences.Editor edit = context.getApplicationContext()
                .getSharedPreferences("app_lock", Context.MODE_PRIVATE)
                .edit();
        edit.putBoolean("recover_pass", isEnabled);
        edit.apply();
    }

    public static void setStatusRelockTime(Context context, boolean isEnabled) {
        SharedPreferences.Editor edit = context.getApplicationContext()
                .getSharedPreferences("app_lock", Context.MODE_PRIVATE)
                .edit();
        edit.putBoolean("status_relock_time", isEnabled);
        edit.apply();
    }

    public static void setAppLockEnabled(Context context, boolean isEnabled) {
        context.getApplicationContext()
                .getSharedPreferences("app_lock", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("app_lock_enable", isEnabled)
                .apply();
    }

    /**
     * Copies the stored set into a new HashSet because the set returned by getStringSet must not
     * be changed in place. addLockedApp and removeLockedApp change this copy and write it back. An
     * absent key gives an empty set.
     */
    public static Set<String> getLockedApps(Context context) {
        Set<String> data = new HashSet<>();
        Set<String> strings = context.getApplicationContext()
                .getSharedPreferences("app_lock", Context.MODE_PRIVATE)
                .getStringSet("app_lock_list", new HashSet<>());
        data.addAll(strings);
        return data;
    }

    /**
     * Returns an empty string when the key is absent.
     */
    public static String getStringPref(Context context, String key) {
        return context.getApplicationContext()
                .getSharedPreferences("app_lock", Context.MODE_PRIVATE)
                .getString(key, "");
    }

    public static String getKeyQuestion(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences("app_lock", Context.MODE_PRIVATE)
                .getString("key_question", "");
    }

    public static String getPassCode(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences("app_lock", Context.MODE_PRIVATE)
                .getString("pass_code", "");
    }

    /**
     * Defaults to 4 when no type has been stored.
     */
    public static int getPassType(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences("app_lock", Context.MODE_PRIVATE)
                .getInt("pass_type", 4);
    }

    public static String getPattern(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences("app_lock", Context.MODE_PRIVATE)
                .getString("pattern", "");
    }

    /**
     * In this class, only putStringPref can write app_lock_pending, by passing that key.
     */
    public static String getPendingApp(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences("app_lock", Context.MODE_PRIVATE)
                .getString("app_lock_pending", "");
    }

    public static String getSelectedApp(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences("app_lock", Context.MODE_PRIVATE)
                .getString("app_lock_selected", "");
    }

    public static long getRelockTime(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences("app_lock", Context.MODE_PRIVATE)
                .getLong("relock_time", 0L);
    }

    public static boolean isStatusRelockTime(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences("app_lock", Context.MODE_PRIVATE)
                .getBoolean("status_relock_time", false);
    }

    public static boolean isAutoStart(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences("app_lock", Context.MODE_PRIVATE)
                .getBoolean("auto_start", false);
    }

    public static boolean isBlurEnabled(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences("app_lock", Context.MODE_PRIVATE)
                .getBoolean("enable_blur", false);
    }

    public static boolean isFingerprintEnabled(Context context) {
        return context
                .getApplicationContext()
                .getSharedPreferences("app_lock", Context.MODE_PRIVATE)
                .getBoolean("finger_enable", false);
    }

    public static boolean isFirstOpenAppLock(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences("app_lock", Context.MODE_PRIVATE)
                .getBoolean("first_open_app_lock", false);
    }

    public static boolean isFirstOpenPasscodeSetup(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences("app_lock", Context.MODE_PRIVATE)
                .getBoolean("first_open_setup_passcode", false);
    }

    public static boolean isFirstOpenPatternSetup(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences("app_lock", Context.MODE_PRIVATE)
                .getBoolean("first_open_setup_pattern", false);
    }

    public static boolean isNewAppAlert(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences("app_lock", Context.MODE_PRIVATE)
                .getBoolean("new_app_alert", false);
    }

    /**
     * The Singular record and the Firebase event are built from the same AdValue.
     */
    public static void reportAdRevenue(Context context, AdValue value, String adUnitId, String networkName) {
        // Any exception from either SDK is swallowed, so a failed report never reaches the caller.
        try {
            // Converts micros to whole currency units for Singular, so 2,500,000 micros becomes
            // 2.5. The Firebase bundle below keeps the raw micros.
            SingularAdData revenue = new SingularAdData("Admob", value.getCurrencyCode(), value.getValueMicros() / 1000000d);
            revenue.withAdUnitId(adUnitId).withNetworkName(networkName);
            Singular.adRevenue(revenue);
            Bundle bundle = new Bundle();
            bundle.putLong("valuemicros", value.getValueMicros());
            bundle.putString("currency", value.getCurrencyCode());
            bundle.putInt("precision", value.getPrecisionType());
            bundle.putString("adunitid", adUnitId);
            // The network key is added only when a name is given; the other four keys are always
            // present.
            if (networkName != null) {
                bundle.putString("network", networkName);
            }
            FirebaseAnalytics.getInstance(context).logEvent("admob_ad_revenue", bundle);
        } catch (Exception ex) {
        }
    }

    /**
     * Vibrates for 50 ms, and returns without doing anything when the vibrator service is
     * unavailable.
     */
    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Amplitude 1 is the weakest non-zero strength on the 1 to 255 scale. Older versions
            // use the duration-only call at the default strength.
            vibrator.vibrate(VibrationEffect.createOneShot(50, 1));
        } else {
            vibrator.vibrate(50);
        }
    }

    /**
     * Drops the final character, so "1234" becomes "123". A null, empty or one-character input
     * returns an empty string.
     */
    public static String removeLastChar(String str) {
        if (str != null && str.length() > 1) {
            return str.substring(0, str.length() - 1);
        }
        return "";
    }

    /**
     * Scans usage events from the last 10 seconds and returns the package of the latest
     * move-to-foreground event. It returns an empty string if no such event occurred in that
     * window, or if both queries fail, which includes a null usage stats service. Results depend
     * on the usage access that hasUsageStatsPermission checks. The method is synchronized on the
     * class, so concurrent callers run one at a time.
     */
    public static synchronized String getForegroundApp(Context context) {
        String currentApp = "";

        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);

        long time = System.currentTimeMillis();
        UsageEvents usageEvents = null;

        try {
            usageEvents = usm.queryEvents(time - 1000 * 10, time);
        } catch (Exception e) {
            e.printStackTrace();
            // After a failure, retries once with a shorter 3 second window before giving up.
            try {
                usageEvents = usm.queryEvents(time - 1000 * 3, time);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        // One Event object is reused for every getNextEvent call, which avoids creating an object
        // per event.
        UsageEvents.Event event = new UsageEvents.Event();
        if (usageEvents != null) {
            while (usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(event);
                // Later events overwrite earlier ones, so the newest wins.
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    currentApp = event.getPackageName();
                }
            }
        }
        return currentApp;
    }

    /**
     * Falls back to the bundled settings icon when the package is not installed or the lookup
     * throws.
     */
    public static Drawable getAppIcon(Context context, String pkg, PackageManager packageManager) {
        try {
            return packageManager.getApplicationIcon(pkg);
        } catch (Exception ignored) {
            return context.getResources().getDrawable(R.drawable.ic_setting);
        }
    }

    public static synchronized String getLastPackage() {
        return lastPackage;
    }

    /**
     * Creates the Wallpaper folder under the internal files directory on first use, but only
     * returns the path of wallpaperImage.png. The image file itself exists only after something
     * writes to that path.
     */
    public static File getWallpaperFile(Context context) {
        File filesDir = context.getFilesDir();
        File internalDir = new File(filesDir, "/Wallpaper");
        if (!internalDir.exists()) {
            internalDir.mkdir();
        }
        return new File(internalDir, "/wallpaperImage.png");
    }

    /**
     * Returns 0 when the sensor exists and at least one finger is enrolled. Returns 1 when the
     * hardware exists but nothing is enrolled. Returns 2 when there is no hardware or the check
     * throws, for example when the service is missing and the cast gives null.
     */
    public static int getFingerprintStatus(Context context) {
        try {
            FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            if (!fingerprintManager.isHardwareDetected()) {
                return 2;
            }
            if (!fingerprintManager.hasEnrolledFingerprints()) {
                return 1;
            }
            return 0;
        } catch (Exception e) {
            return 2;
        }
    }

    /**
     * Returns false instead of throwing if the settings check fails. OverlayHost's window types
     * need this access.
     */
    public static boolean canDrawOverlays(Context context) {
        try {
            return Settings.canDrawOverlays(context);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The app-op mode decides first: allowed means true. The default mode falls back to whether
     * PACKAGE_USAGE_STATS is granted. Any other mode, such as ignored or errored, means false.
     */
    public static boolean hasUsageStatsPermission(Context context) {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), context.getPackageName());

        if (mode == AppOpsManager.MODE_ALLOWED) {
            return true;
        }

        if (mode == AppOpsManager.MODE_DEFAULT) {
            return (context.checkCallingOrSelfPermission(android.Manifest.permission.PACKAGE_USAGE_STATS)
                    == PackageManager.PERMISSION_GRANTED);
        }
        return false;
    }
}
