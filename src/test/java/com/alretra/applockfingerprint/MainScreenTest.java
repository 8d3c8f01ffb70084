/*
 * Drives MainActivity, the screen with an "All apps" tab and a "Locked" tab, under Robolectric
 * against a shadow package manager seeded with four launcher apps. Each test clears static state
 * and then starts the activity through start(), which waits until AppLockManager has loaded the
 * expected number of apps. It then reads the tab lists with rows(), clicks app rows with tap() and
 * checks the "app_lock" preferences through stored(). grant() sets usage access and overlay
 * permission together. Every interaction is followed by idle(), so that main-looper work runs
 * before the assertions look at views or preferences.
 */
package com.alretra.applockfingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alretra.applockfingerprint.service.AppLockService;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import app.adapters.SliderPagerAdapter;
import app.ads2.AppUtils;
import app.lock.core.manager.AppLockManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MainScreenTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Static fields keep their values between tests in the same JVM, so the manager singleton
        // and the last-package marker are cleared before every test.
        AppLockManager.instance = null;
        AppUtils.lastPackage = "";
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("app_lock", Context.MODE_PRIVATE);
        // Four apps, so most tests wait for a count of 4; the lowercase "notes" label lets the
        // search tests show that matching ignores case, since "OT" finds it.
        install("com.example.camera", "Camera");
        install("com.example.notes", "notes");
        install("com.example.bank", "Bank");
        install("com.android.settings", "Settings");
    }

    /**
     * Registers the package twice: as an installed PackageInfo, and as a ResolveInfo for the
     * MAIN/LAUNCHER intent. It therefore shows up both in package lookups and in queries for
     * launcher activities, with both records sharing one ApplicationInfo and so one label.
     */
    private void install(String pkg, String label) {
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.nonLocalizedLabel = label;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        shadowOf(app.getPackageManager()).installPackage(pi);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        ri.activityInfo.applicationInfo = ai;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
    }

    /**
     * One flag sets both permissions: the usage-stats app op for this uid and package
     * (MODE_ALLOWED, or MODE_DEFAULT when false) and the overlay permission.
     */
    private void grant(boolean granted) {
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_DEFAULT);
        ShadowSettings.setCanDrawOverlays(granted);
    }

    /**
     * Advances the main looper's clock by ms and runs every task that falls due in that time.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts MainActivity as the unlock screens open it and waits until the manager holds apps. */
    private ActivityController<MainActivity> start(int initParam, int apps) throws InterruptedException {
        Intent intent = new Intent(app, MainActivity.class);
        // Only the value 1 adds the extra; any other initParam leaves it out. With it, the screen
        // is expected to open on the Locked tab.
        if (initParam == 1) {
            intent.putExtra("init_param", 1);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        waitForApps(apps);
        return controller;
    }

    /**
     * Each round runs the main looper's queued tasks and then sleeps 10 ms of real time, for up to
     * 500 rounds, about 5 s in all. The assertion after the loop turns a timeout into a plain
     * count mismatch, and the final second of idling lets the lists bind.
     */
    private void waitForApps(int apps) throws InterruptedException {
        // AppLockManager.instance must be set by the time setup() returns; a null here fails with
        // a NullPointerException rather than a clear assertion.
        for (int i = 0; i < 500 && AppLockManager.instance.appsByPackage.size() != apps; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(apps, AppLockManager.instance.appsByPackage.size());
        idle(1000);
    }

    private RecyclerView list(MainActivity activity, int page) {
        // Page 0 is the All apps tab and page 1 the Locked tab. requireView() throws if that
        // fragment has no view yet.
        return ((SliderPagerAdapter) activity.pager.getAdapter()).fragments.get(page)
                .requireView().findViewById(R.id.recycle_list);
    }

    /** Each row's text, a title in brackets, an app followed by " *" when shown locked. */
    private List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            TextView name = holder.itemView.findViewById(R.id.app_name);
            // A row with no app_name view is a header, and its item view is itself the TextView.
            if (name == null) {
                rows.add("[" + ((TextView) holder.itemView).getText() + "]");
            } else {
                // The lock state comes from the resource the lock icon's drawable was created
                // from; any drawable other than ic_baseline_lock counts as unlocked.
                boolean locked = shadowOf(((ImageView) holder.itemView.findViewById(R.id.lock_icon))
                        .getDrawable()).getCreatedFromResId() == R.drawable.ic_baseline_lock;
                rows.add(name.getText() + (locked ? " *" : ""));
            }
        }
        return rows;
    }

    private void tap(RecyclerView list, String label) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            TextView name = holder.itemView.findViewById(R.id.app_name);
            // Matches the label exactly and skips headers. Only the first matching row is clicked,
            // and the second of idling lets the click's work finish.
            if (name != null && name.getText().toString().equals(label)) {
                holder.itemView.performClick();
                idle(1000);
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    private void search(MainActivity activity, int page, String text) {
        // Types into the search box of the given tab's fragment; the 500 ms of idling lets the
        // list refilter before it is read.
        EditText box = ((SliderPagerAdapter) activity.pager.getAdapter()).fragments.get(page)
                .requireView().findViewById(R.id.searchView);
        box.setText(text);
        idle(500);
    }

    private HashSet<String> stored() {
        // A missing key reads as an empty set. The copy gives the assertions a plain HashSet of
        // their own to compare.
        return new HashSet<>(prefs.getStringSet("app_lock_list", new HashSet<>()));
    }

    @Test
    public void showsTwoTabsStartsServiceAndOpensSettings() throws Exception {
        MainActivity activity = start(0, 4).get();
        TabLayout tabs = activity.findViewById(R.id.main_tab);
        // Counts and names both tabs, checks each has an icon, and expects the All apps tab to be
        // current on a plain start.
        assertEquals(2, tabs.getTabCount());
        assertEquals("All apps", tabs.getTabAt(0).getText().toString());
        assertEquals("Locked", tabs.getTabAt(1).getText().toString());
        assertNotNull(tabs.getTabAt(0).getIcon());
        assertNotNull(tabs.getTabAt(1).getIcon());
        assertEquals(0, activity.pager.getCurrentItem());
        assertEquals(AppLockService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(prefs.getBoolean("app_lock_enable", false));

        activity.findViewById(R.id.action_setting).performClick();
        assertEquals(AppLockSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void allAppsListsTitlesAndLockStateAndSearchesByLabel() throws Exception {
        // Bank is stored as locked before the screen opens, so its row must carry the lock mark
        // from the first load.
        prefs.edit().putStringSet("app_lock_list", new HashSet<>(Collections.singleton("com.example.bank"))).commit();
        MainActivity activity = start(0, 4).get();
        RecyclerView all = list(activity, 0);
        // Settings is listed under the recommended header and the other three under All apps, in
        // label order. That makes six rows: two headers and four apps.
        assertEquals(Arrays.asList("[Recommended apps]", "Settings", "[All apps]", "Bank *", "Camera", "notes"),
                rows(all));

        search(activity, 0, "OT");
        // During a search the headers drop out and only matching apps stay; clearing the search
        // brings back all six rows.
        assertEquals(Collections.singletonList("notes"), rows(all));
        search(activity, 0, "");
        assertEquals(6, rows(all).size());
    }

    @Test
    public void lockFromAllAppsShowsInLockedAndUnlockFromLockedRemovesIt() throws Exception {
        grant(true);
        // Permissions are granted first, so taps lock at once instead of asking for them.
        MainActivity activity = start(1, 4).get();
        assertEquals(1, activity.pager.getCurrentItem());
        RecyclerView locked = list(activity, 1);
        // A search cleared while nothing is locked gives the tab a fresh list apart from its rows,
        // as apps loaded after the tab was made do.
        search(activity, 1, "x");
        search(activity, 1, "");
        assertEquals(Collections.singletonList("[" + app.getString(R.string.no_locked_apps) + "]"), rows(locked));

        // Passing false for smooth scrolling switches pages at once, and the idle lets the new
        // page bind.
        activity.pager.setCurrentItem(0, false);
        idle(1000);
        RecyclerView all = list(activity, 0);
        tap(all, "Camera");
        // Each tap on an unlocked row adds its package to the stored set straight away.
        assertEquals(Collections.singleton("com.example.camera"), stored());
        assertTrue(rows(all).contains("Camera *"));
        tap(all, "notes");
        tap(all, "Bank");

        activity.pager.setCurrentItem(1, false);
        idle(1000);
        // The Locked tab lists apps in the order they were locked (Camera, notes, Bank), not in
        // label order.
        assertEquals(Arrays.asList("Camera *", "notes *", "Bank *"), rows(locked));
        tap(locked, "Camera");
        // The toast uses a custom view, so its text is read from the toast_name TextView rather
        // than from the toast's text.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_name);
        assertEquals("Camera is unlocked", toast.getText().toString());
        assertEquals(new HashSet<>(Arrays.asList("com.example.notes", "com.example.bank")), stored());
        assertEquals(Arrays.asList("notes *", "Bank *"), rows(locked));
        search(activity, 1, "OT");
        assertEquals(Collections.singletonList("notes *"), rows(locked));
        search(activity, 1, "");
        assertEquals(2, rows(locked).size());
        activity.pager.setCurrentItem(0, false);
        idle(1000);
        assertTrue(rows(all).contains("Camera"));
        // Unlocking must update both the stored set and AppLockManager's lockedPackages in memory.
        assertFalse(AppLockManager.instance.lockedPackages.contains("com.example.camera"));
    }

    @Test
    public void withoutPermissionsTapAsksAndTogglesOnceGranted() throws Exception {
        grant(false);
        ActivityController<MainActivity> controller = start(0, 4);
        MainActivity activity = controller.get();
        RecyclerView all = list(activity, 0);
        // Without permissions, a tap remembers the package under app_lock_selected and shows a
        // dialog instead of locking anything.
        tap(all, "Bank");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("com.example.bank", prefs.getString("app_lock_selected", ""));
        assertTrue(stored().isEmpty());

        dialog.findViewById(R.id.btn_agree).performClick();
        List<String> started = new ArrayList<>();
        // Every started activity is drained from the queue, because the agree button may start
        // more than one; only their actions are kept.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(i.getAction());
        }
        assertTrue(started.contains(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        // Usage access granted through MODE_DEFAULT's permission: a mode change would call the
        // fragment's watchers, which stop watching inside the call, and Robolectric's AppOpsManager
        // iterates them in an ArrayMap that this breaks.
        shadowOf(app).grantPermissions(Manifest.permission.PACKAGE_USAGE_STATS);
        ShadowSettings.setCanDrawOverlays(true);
        // Runs the full lifecycle of leaving for the settings screen and coming back, which is
        // when the remembered selection is expected to be applied.
        controller.pause().stop().restart().start().resume();
        idle(1000);
        assertFalse(activity.isFinishing());
        assertEquals(Collections.singleton("com.example.bank"), stored());
        // The default "x" tells a stored empty string apart from a removed key. Asserting ""
        // requires the key to be written back as empty.
        assertEquals("", prefs.getString("app_lock_selected", "x"));
        assertTrue(rows(all).contains("Bank *"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void usageAccessGrantedAfterTheScreenIsGoneIsNoCrash() throws Exception {
        grant(false);
        ActivityController<MainActivity> controller = start(0, 4);
        tap(list(controller.get(), 0), "Bank");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.layout_usage).performClick();
        controller.pause().stop().destroy();
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
    }

    @Test
    public void xiaomiPermissionDialogIsNotStackedOnResume() throws Exception {
        // The manufacturer string selects a different permission-dialog path. Pausing and resuming
        // must leave exactly one dialog showing.
        ShadowBuild.setManufacturer("Xiaomi");
        grant(false);
        ActivityController<MainActivity> controller = start(0, 4);
        controller.pause().resume();
        long showing = ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count();
        assertEquals(1, showing);
    }

    @Test
    public void pendingAppIsOfferedAndApplyLocksIt() throws Exception {
        grant(true);
        // A package stored under app_lock_pending is expected to be offered in a dialog that shows
        // its label.
        prefs.edit().putString("app_lock_pending", "com.example.bank").commit();
        MainActivity activity = start(0, 4).get();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals("Bank", ((TextView) offer.findViewById(R.id.title)).getText().toString());
        // The pending key is cleared as soon as the offer is shown, before the user answers.
        assertEquals("", prefs.getString("app_lock_pending", ""));

        offer.findViewById(R.id.apply).performClick();
        idle(1000);
        assertFalse(offer.isShowing());
        assertEquals(Collections.singleton("com.example.bank"), stored());
        // Apply locks the app, closes the dialog and moves to the Locked tab, whose only row is
        // Bank.
        assertEquals(1, activity.pager.getCurrentItem());
        assertEquals(Collections.singletonList("Bank *"), rows(list(activity, 1)));
    }

    @Test
    public void appInstalledLaterIsListedWhenTheScreenOpensAgain() throws Exception {
        // Only the activity is recreated; AppLockManager.instance is not reset between the two
        // openings. The count of five must therefore come from the second opening reading the
        // installed apps again.
        start(0, 4).pause().stop().destroy();
        install("com.example.chat", "Chat");
        MainActivity activity = start(0, 5).get();
        // Chat takes its place in label order among the other apps under All apps.
        assertEquals(Arrays.asList("[Recommended apps]", "Settings", "[All apps]", "Bank", "Camera", "Chat", "notes"),
                rows(list(activity, 0)));
    }

    @Test
    public void noOfferWithoutPermissionsOrForALockedApp() throws Exception {
        // Without permissions, nothing is offered and the pending package is kept for later.
        grant(false);
        prefs.edit().putString("app_lock_pending", "com.example.bank").commit();
        start(0, 4);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("com.example.bank", prefs.getString("app_lock_pending", ""));

        grant(true);
        // With permissions granted but Bank already locked, the second opening must not offer it
        // either, yet it still clears the pending key.
        prefs.edit().putStringSet("app_lock_list", new HashSet<>(Collections.singleton("com.example.bank"))).commit();
        start(0, 4);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("", prefs.getString("app_lock_pending", ""));
    }
}
