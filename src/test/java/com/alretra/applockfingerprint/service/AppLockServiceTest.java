/*
 * Tests of the foreground lock service that MainActivity starts. Each test creates the service
 * from the intent MainActivity sent, then fakes apps coming to the front by adding usage events
 * stamped with the fake clock and idling so the service's periodic checks see them. When a locked
 * app is in front, the service records it in AppUtils.lastPackage, starts a lock screen with
 * init_param 1 and shows a passcode overlay that later fades. The tests also cover unlocking,
 * leaving, the relock window, and package-added broadcasts that leave a pending app for
 * MainActivity to offer. setUp clears static state, then installs the locked package with its icon
 * and marks it as locked.
 */
package com.alretra.applockfingerprint.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ads2.AppUtils;
import app.lock.core.manager.AppLockManager;
import app.lock.overlay.PassCodeOverlayView;

import com.alretra.applockfingerprint.MainActivity;
import com.alretra.applockfingerprint.PassCodeActivity;
import com.alretra.applockfingerprint.PatternActivity;
import com.alretra.applockfingerprint.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/**
 * Issue 7. AppUtils and the service read System.currentTimeMillis(); Robolectric maps it to its
 * fake clock only in classes it instruments, which app classes are not by default, so they are
 * instrumented here and the usage events carry the fake clock's time (ShadowSystem).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.ads2", "com.alretra.applockfingerprint.service"})
public class AppLockServiceTest {
    private static final String LOCKED = "com.example.bank";
    private static final String OTHER = "com.example.news";

    private Application app;
    // A distinct drawable instance, so assertSame proves that the lock screen takes the locked
    // app's icon from the package manager.
    private final Drawable icon = new ColorDrawable(0xff00ff00);

    @Before
    public void setUp() {
        // Clearing the static instance keeps state left by a previous test out of this one.
        AppLockManager.instance = null;
        AppUtils.lastPackage = "";
        app = RuntimeEnvironment.getApplication();
        install(LOCKED, "Bank");
        shadowOf(app.getPackageManager()).setApplicationIcon(LOCKED, icon);
        AppUtils.addLockedApp(app, LOCKED);
    }

    @Test
    public void startsInTheForegroundOnItsChannel() {
        AppLockService service = startService();
        assertFalse(shadowOf(service).isForegroundStopped());
        // The service must stay in the foreground with its notification on CHANNEL_ID, and that
        // channel must be registered.
        assertEquals(AppLockService.CHANNEL_ID, shadowOf(service).getLastForegroundNotification().getChannelId());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel(AppLockService.CHANNEL_ID));
    }

    @Test
    public void lockedAppInFrontOpensLockScreenWithItsIcon() {
        usePassCode();
        AppLockService service = startService();
        front(LOCKED);
        Intent lock = lockScreen(PassCodeActivity.class);
        assertEquals(LOCKED, AppUtils.lastPackage);
        View overlay = overlay(service);
        assertTrue(overlay.isAttachedToWindow());

        PassCodeActivity screen = Robolectric.buildActivity(PassCodeActivity.class, lock).setup().get();
        assertSame(icon, ((ImageView) screen.findViewById(R.id.icon_lock)).getDrawable());
        // The overlay is still attached after front; within 1000 ms more it has faded and been
        // removed.
        idle(1000);
        assertFalse(overlay.isAttachedToWindow());
    }

    @Test
    public void stayingInItAfterTheUnlockOpensNothingMore() {
        usePassCode();
        startService();
        front(LOCKED);
        PassCodeActivity screen = Robolectric.buildActivity(PassCodeActivity.class,
                lockScreen(PassCodeActivity.class)).setup().get();
        // The app's own package comes to the front, as it does when the lock screen is shown,
        // before the code is typed.
        front(app.getPackageName());
        for (int id : new int[]{R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4}) {
            screen.findViewById(id).performClick();
        }
        assertTrue(screen.isFinishing());
        // Returning to the unlocked app after the right code must not open the lock again.
        front(LOCKED);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void leavingAndComingBackLocksAgain() {
        // usePassCode is not called here, so the pattern screen is the one expected.
        startService();
        front(LOCKED);
        lockScreen(PatternActivity.class);
        front(OTHER);
        assertNull(shadowOf(app).getNextStartedActivity());
        front(LOCKED);
        lockScreen(PatternActivity.class);
    }

    @Test
    public void withinTheRelockTimeItComesBackWithoutTheLock() {
        AppUtils.setStatusRelockTime(app, true);
        AppUtils.setRelockTime(app, 30000L);
        startService();
        front(LOCKED);
        lockScreen(PatternActivity.class);
        front(OTHER);
        // front has already idled 600 ms, so about 20600 ms have passed since leaving, which is
        // within the 30000 ms window.
        idle(20000);
        front(LOCKED);
        assertNull(shadowOf(app).getNextStartedActivity());
        front(OTHER);
        // 600 + 31000 = 31600 ms since leaving, which is past the 30000 ms window, so the lock
        // returns.
        idle(31000);
        front(LOCKED);
        lockScreen(PatternActivity.class);
    }

    @Test
    public void newAppIsPendingAndMainActivityOffersIt() {
        install("com.example.game", "Game");
        startService();
        // This broadcast comes while the new-app alert is still off, and nothing becomes pending.
        added("com.example.chat", false);
        assertEquals("", AppUtils.getPendingApp(app));
        AppUtils.setNewAppAlert(app, true);
        // A replacing install is an update, and it leaves nothing pending even with the alert on.
        added("com.example.update", true);
        assertEquals("", AppUtils.getPendingApp(app));
        added("com.example.game", false);
        assertEquals("com.example.game", AppUtils.getPendingApp(app));

        ((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Usage access and overlay permission are both granted before MainActivity is built; its
        // latest dialog must then offer the pending app by its label.
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Game", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // Applying locks the offered app and clears the pending entry.
        dialog.findViewById(R.id.apply).performClick();
        assertTrue(AppUtils.getLockedApps(app).contains("com.example.game"));
        assertEquals("", AppUtils.getPendingApp(app));
    }

    private AppLockService startService() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity starts the service; its intent is taken from the application shadow.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(AppLockService.class.getName(), intent.getComponent().getClassName());
        AppLockService service = Robolectric.buildService(AppLockService.class, intent).create().get();
        // The service must ask to be restarted if it is killed, and 1000 ms lets its first checks
        // run.
        assertEquals(Service.START_STICKY, service.onStartCommand(intent, 0, 1));
        idle(1000);
        return service;
    }

    private void usePassCode() {
        AppUtils.setLockType(app, true);
        AppUtils.setPassCode(app, "1234");
    }

    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // nonLocalizedLabel supplies the label, such as Game, that the dialog title shows.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The package comes to the front. The next check (within 500 ms) sees it; an overlay it adds
     * fades only 500 ms after attaching, so after 600 ms it is still up. */
    private void front(String pkg) {
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(pkg, ShadowSystem.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        idle(600);
    }

    private void added(String pkg, boolean replacing) {
        Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", pkg, null));
        // The package: URI carries the package name and EXTRA_REPLACING tells an update from a new
        // install; idle(0) runs the queued receivers without moving the clock forward.
        app.sendBroadcast(intent.putExtra(Intent.EXTRA_REPLACING, replacing));
        idle(0);
    }

    private Intent lockScreen(Class<?> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Exactly one start is expected: the lock screen with init_param 1, and nothing after it,
        // so a second start from a repeated check fails the test.
        assertNotNull("no lock screen", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("init_param", 0));
        assertNull(shadowOf(app).getNextStartedActivity());
        return intent;
    }

    private View overlay(Service service) {
        // Searches the views that the window manager of the service's context holds for the
        // passcode overlay, and fails if none is attached.
        ShadowWindowManagerImpl wm = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        for (View view : wm.getViews()) {
            if (view instanceof PassCodeOverlayView) {
                return view;
            }
        }
        throw new AssertionError("no overlay");
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
