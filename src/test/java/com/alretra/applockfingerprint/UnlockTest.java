/*
 * Robolectric tests that drive the unlock flow from start to end. The splash, opened from the
 * launcher, routes to the pre-condition, setup, passcode or pattern screen according to the stored
 * lock settings. Those screens are then fed key clicks, synthetic touch gestures and biometric
 * prompt results. Each test seeds preferences with store or AppUtils, then moves the main looper's
 * fake clock forward with idle so that posted delays and animations run. It reads the activities
 * that were started from the application shadow, one at a time, through next. Static state that
 * outlives a test is reset in setUp before each one.
 */
package com.alretra.applockfingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.ads2.AppUtils;
import app.lock.pattern.listener.PatternListener;

import com.airbnb.lottie.LottieTask;
import com.andrognito.patternlockview.PatternLockView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnlockTest {
    /**
     * The Robolectric application; the activities and broadcasts it started are read back from its
     * shadow.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // lastPackage is static and outlives a test, so clearing it keeps a package set by one
        // test from reaching the next test's lock screen.
        AppUtils.lastPackage = "";
        // Lottie loads the splash animation on the calling thread, so the looper's clock covers it.
        LottieTask.EXECUTOR = Runnable::run;
        // A spring left running by an earlier test keeps the dynamicanimation handler waiting for
        // a frame that the reset looper dropped; start every test with a fresh handler.
        Field handler = Class.forName("androidx.dynamicanimation.animation.AnimationHandler")
                .getDeclaredField("sAnimatorHandler");
        // Reflection may read the field whatever its access modifier; get(null) reads it as a
        // static field, and removing the ThreadLocal value drops the handler bound to this thread.
        handler.setAccessible(true);
        ((ThreadLocal<?>) handler.get(null)).remove();
    }

    private void idle(long ms) {
        // Moves the fake clock forward by ms and runs every main-thread task that falls due up to
        // then, including delayed posts and animation frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Intent next() {
        // Pops the oldest started activity that has not been read yet, or returns null when there
        // is none, so a null after a read proves that nothing further was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private void store(boolean passCodeType, String code, String pattern) {
        // first_open_app_lock true marks the app as already set up, so the splash skips
        // PreConditionActivity, unlike in freshInstallOpensPreConditionAndMarksTheAppInstalled.
        app.getSharedPreferences("app_lock", Context.MODE_PRIVATE).edit()
                .putBoolean("first_open_app_lock", true).apply();
        // true selects the passcode lock and false the pattern lock. Both secrets are always
        // written, so a test can leave the active one empty and check the setup route.
        AppUtils.setLockType(app, passCodeType);
        AppUtils.setPassType(app, 4);
        AppUtils.setPassCode(app, code);
        AppUtils.setPattern(app, pattern);
    }

    /** Launches the splash as the home screen does; setup() plays its animation to the end. */
    private Activity launch() {
        // The launch intent from the package manager carries the launcher action and category that
        // the splash sees when it is opened from the home screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(AppLockSplashActivity.class, launch).setup().get();
    }

    private Intent routeFromLauncher() {
        Activity splash = launch();
        // 5000 ms covers both the animation and the 1000 ms remote delay. The splash must have
        // finished before the single activity it started is returned.
        idle(5000);
        assertTrue(splash.isFinishing());
        return next();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // 100 ms lets the work that the screen posts during setup run before the test touches it.
        idle(100);
        return activity;
    }

    private Intent lockIntent(Class<?> type) {
        // init_param 1 marks the screen as opened for a guarded app, as the lock service opens it.
        // The right secret then only finishes the screen and starts nothing.
        return new Intent(app, type).putExtra("init_param", 1).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private void type(Activity a, String digits) {
        for (char c : digits.toCharArray()) {
            // The button id is looked up by the name button_<digit> at run time, so each character
            // must be a digit that has a matching button in the layout.
            int id = a.getResources().getIdentifier("button_" + c, "id", a.getPackageName());
            a.findViewById(id).performClick();
        }
    }

    /** Draws a finger from dot centre to dot centre (ids as row * 3 + column), then lifts it. */
    private void draw(PatternLockView view, String ids) {
        // Sends n + 1 events. For "0124" it sends a down on dot 0, moves to dots 1, 2 and 4, and
        // then an up on dot 4.
        int n = ids.length();
        for (int i = 0; i <= n; i++) {
            // Math.min clamps the index, so the final up event (i == n) reuses the last dot's
            // position.
            int id = ids.charAt(Math.min(i, n - 1)) - '0';
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < n ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            // Event time i keeps the timestamps rising. Dot 4 is column 4 % 3 = 1 and row 4 / 3 =
            // 1, so it maps to (1.5 * width / 3, 1.5 * height / 3), the centre of the view.
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, action,
                    (id % 3 + 0.5f) * view.getWidth() / 3, (id / 3 + 0.5f) * view.getHeight() / 3, 0));
        }
    }

    /** Runs the next frames one by one; true once the view has left its place. */
    private boolean shakes(View view) {
        float x = view.getX();
        for (int i = 0; i < 10; i++) {
            // runOneTask runs the next queued task and moves the clock to it, so the loop checks
            // the position after each animation frame. The method returns false if ten tasks pass
            // without any movement.
            shadowOf(Looper.getMainLooper()).runOneTask();
            if (view.getX() != x) return true;
        }
        return false;
    }

    private static void assertOpens(Class<?> type, Intent intent) {
        // Only the component class is compared. A null intent throws when its component is read,
        // so a missing start still fails the test.
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    private long vibrated() {
        // The duration in milliseconds of the last vibration that the shadow recorded; a wrong
        // entry is expected to give 50.
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    @Test
    public void launcherOpensPassCodeAndTheRightCodeOpensMain() {
        store(true, "1234", "");
        Intent intent = routeFromLauncher();
        assertOpens(PassCodeActivity.class, intent);

        PassCodeActivity lock = open(PassCodeActivity.class, intent);
        type(lock, "1234");
        Intent main = next();
        assertOpens(MainActivity.class, main);
        // The launcher route carries no init_param onward, unlike a screen opened with
        // enter_locked, whose main intent gets init_param 1.
        assertFalse(main.hasExtra("init_param"));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void launcherOpensPatternAndTheRightPatternOpensMain() {
        store(false, "", "0124");
        Intent intent = routeFromLauncher();
        assertOpens(PatternActivity.class, intent);

        PatternActivity lock = open(PatternActivity.class, intent);
        // 0124 is the whole top row followed by the centre dot.
        draw(lock.patternLockView, "0124");
        assertOpens(MainActivity.class, next());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void splashWaitsForAnimationAndDelayThenOpensSetupOfATypeWithoutSecret() {
        store(true, "", "0124");
        launch();
        idle(900); // the remote delay (1000 ms) follows the animation
        assertNull(next());
        // 900 + 200 = 1100 ms, which passes the 1000 ms delay, so exactly one start is now due.
        idle(200);
        Intent setup = next();
        assertOpens(ChangePassCodeActivity.class, setup);
        assertEquals(1, setup.getIntExtra("return_main", 0));

        // The type is switched to pattern and the pattern is left empty; the passcode that is now
        // set plays no part because the pattern type is active.
        store(false, "1234", "");
        Intent setupPattern = routeFromLauncher();
        assertOpens(ChangePatternActivity.class, setupPattern);
        assertEquals(1, setupPattern.getIntExtra("return_main", 0));
    }

    @Test
    public void freshInstallOpensPreConditionAndMarksTheAppInstalled() {
        // store is not called, so first_open_app_lock stays unset, and even with a passcode
        // present the route goes to PreConditionActivity.
        AppUtils.setLockType(app, true);
        AppUtils.setPassCode(app, "1234");
        Intent intent = routeFromLauncher();
        assertOpens(PreConditionActivity.class, intent);
        assertTrue(AppUtils.isFirstOpenAppLock(app));
    }

    @Test
    public void guardedAppStartShowsItsIconWrongCodeIsRefusedRightCodeOnlyFinishes() {
        store(true, "1234", "");
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.chat";
        shadowOf(app.getPackageManager()).installPackage(info);
        // A distinct drawable instance, so assertSame proves that the screen shows the package
        // manager's icon for lastPackage.
        Drawable icon = new ColorDrawable(0xFF00FF00);
        shadowOf(app.getPackageManager()).setApplicationIcon("com.example.chat", icon);
        AppUtils.lastPackage = "com.example.chat";

        PassCodeActivity lock = open(PassCodeActivity.class, lockIntent(PassCodeActivity.class));
        assertSame(icon, lock.lockIcon.getDrawable());

        // One wrong code must shake the dots, vibrate for 50 ms, clear both the input and the
        // filled dots, count one failure and keep the screen open.
        type(lock, "1235");
        assertTrue(shakes(lock.passCodeView));
        assertEquals(50, vibrated());
        assertEquals("", lock.input);
        assertEquals(0, lock.passCodeView.filledCount);
        assertEquals(1, lock.failedAttempts);
        assertFalse(lock.isFinishing());

        type(lock, "1234");
        assertTrue(lock.isFinishing());
        assertNull(next());

        // This package is not installed, so the screen falls back to the bundled lock icon, which
        // is checked by the resource it was created from.
        AppUtils.lastPackage = "com.example.gone";
        PassCodeActivity other = open(PassCodeActivity.class, lockIntent(PassCodeActivity.class));
        assertEquals(R.drawable.ic_app_lock_screen,
                shadowOf(other.lockIcon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void deleteRemovesTheLastDigitAndEnterLockedAsksForTheLockedTab() {
        store(true, "1234", "");
        PassCodeActivity lock = open(PassCodeActivity.class,
                new Intent(app, PassCodeActivity.class).putExtra("enter_locked", 1));
        View del = lock.findViewById(R.id.buttonDel);
        // Deleting with an empty input leaves the count at 0 and does not drop below it.
        del.performClick();
        assertEquals(0, lock.passCodeView.filledCount);
        // Typing 129 and deleting the 9 leaves 12; typing 34 afterwards completes the right code,
        // 1234.
        type(lock, "129");
        del.performClick();
        assertEquals("12", lock.input);
        assertEquals(2, lock.passCodeView.filledCount);
        type(lock, "34");
        Intent main = next();
        assertOpens(MainActivity.class, main);
        assertEquals(1, main.getIntExtra("init_param", 0));
    }

    @Test
    public void fifthWrongCodeOpensRecoveryOnlyWithASecurityQuestion() {
        store(true, "1234", "");
        PassCodeActivity lock = open(PassCodeActivity.class, lockIntent(PassCodeActivity.class));
        // Without a security question, five wrong codes start nothing and the screen stays open.
        for (int i = 0; i < 5; i++) type(lock, "0000");
        assertNull(next());
        assertFalse(lock.isFinishing());

        AppUtils.setKeyQuestion(app, "First pet?");
        // A new screen is opened after the question is stored. Its first four wrong codes start
        // nothing and the fifth opens recovery.
        lock = open(PassCodeActivity.class, lockIntent(PassCodeActivity.class));
        for (int i = 0; i < 4; i++) type(lock, "0000");
        assertNull(next());
        type(lock, "0000");
        assertOpens(RecoverPasswordActivity.class, next());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void passCodeFingerprintButtonOpensThePromptWhoseResultsCountOrUnlock() {
        store(true, "1234", "");
        PassCodeActivity lock = open(PassCodeActivity.class, new Intent(app, PassCodeActivity.class));
        // The fingerprint button stays hidden until fingerprint unlock is enabled.
        assertEquals(View.GONE, lock.findViewById(R.id.fingerPrint).getVisibility());

        AppUtils.setFingerprintEnabled(app, true);
        lock = open(PassCodeActivity.class, new Intent(app, PassCodeActivity.class));
        View finger = lock.findViewById(R.id.fingerPrint);
        assertEquals(View.VISIBLE, finger.getVisibility());
        finger.performClick();
        // 1000 ms lets the prompt that the click posted appear.
        idle(1000);
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        ShadowBiometricPrompt.failCurrentSessionOnce();
        idle(100);
        assertEquals(1, lock.failedAttempts);
        // Errors from the prompt are counted as failures just as a rejected finger is, bringing
        // the count to 2.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(7, "Too many attempts");
        idle(1000);
        assertEquals(2, lock.failedAttempts);

        // A second prompt from the same button can still unlock, so the earlier error did not
        // disable it.
        finger.performClick();
        idle(1000);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle(100);
        assertOpens(MainActivity.class, next());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void guardedAppStartWrongPatternIsRefusedRightPatternOnlyFinishes() {
        store(false, "", "0124");
        PatternActivity lock = open(PatternActivity.class, lockIntent(PatternActivity.class));
        assertEquals(R.drawable.ic_app_lock_screen,
                shadowOf(lock.iconLock.getDrawable()).getCreatedFromResId());
        List<String> events = new ArrayList<>();
        // The listener records only clears; it is expected to fire exactly once after a wrong
        // pattern.
        lock.patternLockView.addPatternLockListener(new PatternListener() {
            public void onPatternDetected(List<PatternLockView.Dot> p) {}
            public void onPatternStarted() {}
            public void onPatternCleared() { events.add("cleared"); }
            public void onPatternProgress(List<PatternLockView.Dot> p) {}
        });
        draw(lock.patternLockView, "0125");
        assertEquals("[cleared]", events.toString());
        // A wrong pattern shakes the lock icon, not the pattern view.
        assertTrue(shakes(lock.iconLock));
        assertEquals(50, vibrated());
        assertEquals(1, lock.failedAttempts);
        assertFalse(lock.isFinishing());

        draw(lock.patternLockView, "0124");
        assertTrue(lock.isFinishing());
        assertNull(next());
    }

    @Test
    public void fifthWrongPatternWithQuestionOpensRecoveryAndPromptResultsCount() {
        store(false, "", "0124");
        AppUtils.setKeyQuestion(app, "First pet?");
        AppUtils.setFingerprintEnabled(app, true);
        PatternActivity lock = open(PatternActivity.class, lockIntent(PatternActivity.class));
        View finger = lock.findViewById(R.id.fingerPrint);
        assertEquals(View.VISIBLE, finger.getVisibility());
        finger.performClick();
        idle(1000);
        ShadowBiometricPrompt.failCurrentSessionOnce();
        idle(100);
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(7, "Too many attempts");
        idle(1000);
        // The prompt's failure and its error count together as 2 failures.
        assertEquals(2, lock.failedAttempts);
        // 876 is the bottom row drawn from right to left. Two wrong draws bring the shared counter
        // to 4 and start nothing, and the next draw is the fifth failure, which opens recovery.
        for (int i = 0; i < 2; i++) draw(lock.patternLockView, "876");
        assertNull(next());
        draw(lock.patternLockView, "876");
        assertOpens(RecoverPasswordActivity.class, next());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void patternPromptSuccessUnlocks() {
        store(false, "", "0124");
        AppUtils.setFingerprintEnabled(app, true);
        // Opened without init_param, so a successful prompt is expected to start MainActivity
        // rather than only finish the screen.
        PatternActivity lock = open(PatternActivity.class, new Intent(app, PatternActivity.class));
        lock.findViewById(R.id.fingerPrint).performClick();
        idle(1000);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle(100);
        assertOpens(MainActivity.class, next());
    }

    @Test
    public void fingerActivityPromptsAtOnceAndBroadcastsEachResultToItsOwnPackage() {
        // FingerActivity shows its prompt as soon as it opens, with no click.
        open(FingerActivity.class, new Intent(app, FingerActivity.class));
        ShadowBiometricPrompt.failCurrentSessionOnce();
        idle(100);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle(100);
        // A second FingerActivity is needed for the error, after the first instance has reported
        // its success.
        open(FingerActivity.class, new Intent(app, FingerActivity.class));
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(7, "Too many attempts");
        idle(1000);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        String[] actions = {"app_lock_action_failed", "app_lock_action_success", "app_lock_action_error"};
        assertEquals(3, sent.size());
        // The three broadcasts are expected in the order failed, success, error, each limited to
        // this app's own package.
        for (int i = 0; i < 3; i++) {
            assertEquals(actions[i], sent.get(i).getAction());
            assertEquals(app.getPackageName(), sent.get(i).getPackage());
        }
    }
}
