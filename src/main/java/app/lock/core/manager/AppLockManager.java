package app.lock.core.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import app.ads2.AppUtils;
import app.model.AppItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The launchable apps and their lock state, shared by the app's screens. MainActivity loads the apps
 * off the main thread each time it opens; the listeners hear when they are loaded and when an app is
 * locked or unlocked.
 */
public class AppLockManager {
    /**
     * Apps people commonly guard; the installed ones are listed first as recommended.
     */
    public static final List<String> RECOMMENDED_PACKAGES = Arrays.asList(
            "com.android.settings", "com.android.gallery3d", "com.google.android.apps.photos",
            "com.android.mms", "com.google.android.apps.messaging", "com.android.contacts",
            "com.google.android.contacts", "com.android.email", "com.google.android.gm",
            "com.android.packageinstaller", "com.google.android.packageinstaller", "com.android.vending");

    public static AppLockManager instance;

    public final Context context;
    public final Map<String, AppItem> appsByPackage = new HashMap<>();
    public final Set<String> lockedPackages = new HashSet<>();
    public final List<AppLockListener> listeners = new ArrayList<>();
    /**
     * The row of the "all apps" title in the all-apps list, or -1 when no recommended app is
     * installed.
     */
    public int position = -1;

    public interface AppLockListener {
        void onAppsLoaded();

        void onLockChanged(AppItem appItem, int position);
    }

    public AppLockManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppLockManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppLockManager(context);
        }
        return instance;
    }

    public void loadApps() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        AppUtils.EXECUTOR.execute(() -> {
            PackageManager pm = context.getPackageManager();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Map<String, AppItem> apps = new HashMap<>();
            for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
                String packageName = info.activityInfo.packageName;
                if (packageName.equals(context.getPackageName()) || apps.containsKey(packageName)) {
                    continue;
                }
                AppItem item = new AppItem();
                item.resolveInfo = info;
                item.label = info.loadLabel(pm).toString();
                apps.put(packageName, item);
            }
            mainHandler.post(() -> onAppsLoaded(apps));
        });
    }

    public void onAppsLoaded(Map<String, AppItem> apps) {
        Set<String> locked = AppUtils.getLockedApps(context);
        synchronized (this) {
            appsByPackage.clear();
            appsByPackage.putAll(apps);
            lockedPackages.clear();
            for (AppItem item : apps.values()) {
                item.locked = locked.contains(item.resolveInfo.activityInfo.packageName);
                if (item.locked) {
                    lockedPackages.add(item.resolveInfo.activityInfo.packageName);
                }
            }
        }
        for (AppLockListener listener : new ArrayList<>(listeners)) {
            listener.onAppsLoaded();
        }
    }

    /**
     * The recommended apps, then the others, each part by label.
     */
    public synchronized List<AppItem> getAllApps() {
        List<AppItem> recommended = new ArrayList<>();
        List<AppItem> others = new ArrayList<>();
        for (AppItem item : appsByPackage.values()) {
            if (RECOMMENDED_PACKAGES.contains(item.resolveInfo.activityInfo.packageName)) {
                recommended.add(item);
            } else {
                others.add(item);
            }
        }
        recommended.sort(BY_LABEL);
        others.sort(BY_LABEL);
        position = recommended.isEmpty() ? -1 : recommended.size() + 1;
        recommended.addAll(others);
        return recommended;
    }

    public synchronized List<AppItem> getLockedApps() {
        List<AppItem> locked = new ArrayList<>();
        for (AppItem item : appsByPackage.values()) {
            if (lockedPackages.contains(item.resolveInfo.activityInfo.packageName)) {
                locked.add(item);
            }
        }
        locked.sort(BY_LABEL);
        return locked;
    }

    /**
     * Stores the item's new lock state, then tells the listeners.
     */
    public void saveAppLock(Context context, AppItem appItem, int position) {
        String packageName = appItem.resolveInfo.activityInfo.packageName;
        synchronized (this) {
            if (appItem.locked) {
                lockedPackages.add(packageName);
                AppUtils.addLockedApp(context, packageName);
            } else {
                lockedPackages.remove(packageName);
                AppUtils.removeLockedApp(context, packageName);
            }
        }
        notifyLockChanged(appItem, position);
    }

    /**
     * Locks a package that MainActivity offered. One installed after the list was loaded is picked
     * up by loading the list again, which reads the stored locked set.
     */
    public void lockPackage(String packageName) {
        AppItem item = appsByPackage.get(packageName);
        if (item == null) {
            loadApps();
            return;
        }
        item.locked = true;
        saveAppLock(context, item, -1);
    }

    public void notifyLockChanged(AppItem appItem, int position) {
        for (AppLockListener listener : new ArrayList<>(listeners)) {
            listener.onLockChanged(appItem, position);
        }
    }

    public void removeListener(AppLockListener listener) {
        listeners.remove(listener);
    }

    public static final Comparator<AppItem> BY_LABEL = (a, b) -> a.label.compareToIgnoreCase(b.label);
}
