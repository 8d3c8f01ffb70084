/*
 * Covers the first-run choice screen and the passcode and pattern editors under Robolectric, using
 * the "app_lock" preferences. open() starts an editor the way the first-run choice does, with
 * return_main set to 1. type() clicks digit keys, and draw() sends a touch path across the 3 × 3
 * pattern grid. see() checks a view's text against a formatted string resource and that the view
 * is visible. savedAndOpensMain() checks that the success toast arrives only a second after
 * confirmation and that MainActivity starts.
 */
package com.alretra.applockfingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.ads2.AppLockToast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;

/** Issue 3: the first-run choice, and creating and changing the passcode and the pattern. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    /**
     * Index i holds digit i's button, so type() turns a character c into KEYS[c - '0']; any
     * character other than '0' to '9' would go outside the array.
     */
    private static final int[] KEYS = {R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3,
            R.id.button_4, R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9};
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("app_lock", 0);

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs a screen from its start; setup screens get return_main 1, as the first-run choice gives them. */
    private <T extends Activity> T open(Class<T> type) {
        // Sends return_main 1, as the first-run choice does; setup() runs the screen up to resumed
        // and laid out, which draw() needs.
        return Robolectric.buildActivity(type, new Intent(app, type).putExtra("return_main", 1)).setup().get();
    }

    private String next() {
        // Reads the application's queue of started activities and throws a NullPointerException if
        // nothing was started.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void see(Activity a, int id, int string, Object... args) {
        // The string resource is formatted with args, so pass_code_failed with 1 must give the
        // exact text shown; the view must also be visible.
        assertEquals(app.getString(string, args), text(a, id));
        assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
    }

    private static void type(Activity a, String digits) {
        for (char c : digits.toCharArray()) a.findViewById(KEYS[c - '0']).performClick();
    }

    private static void touch(View v, int action, float x, float y) {
        // Both event times are 0. The event is recycled after dispatch, since each call obtains a
        // new one.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Draws through the dots with these ids (row × 3 + column); with none, touches off the dots. */
    private static void draw(Activity a, int... dots) {
        View v = a.findViewById(R.id.patternLock);
        float w = v.getWidth() / 3f, h = v.getHeight() / 3f;
        assertTrue("pattern view not laid out", w > 0 && h > 0);
        // Example: dots 0, 1, 2, 5 give n = 4 and last = 4. Step 0 is DOWN on dot 0, steps 1 to 3
        // MOVE over dots 1, 2 and 5, and step 4 is UP, still on dot 5 because the index stops at n
        // - 1. Dot 5 is row 1, column 2, so its center is (2.5w, 1.5h). With no dots, last = 1
        // gives just DOWN and UP at pixel (1, 1), away from every dot center.
        int n = dots.length, last = Math.max(n, 1);
        for (int i = 0; i <= last; i++) {
            int d = n == 0 ? -1 : dots[Math.min(i, n - 1)];
            touch(v, i == 0 ? MotionEvent.ACTION_DOWN : i == last ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
                    d < 0 ? 1 : (d % 3 + .5f) * w, d < 0 ? 1 : (d / 3 + .5f) * h);
        }
    }

    /** The success toast, 1 s after the confirmation, then MainActivity (the interstitial has no fill). */
    private void savedAndOpensMain() {
        // Nothing may be toasted at the moment of confirmation. The latest toast must be an
        // AppLockToast, or the cast fails.
        assertNull(ShadowToast.getLatestToast());
        idle(1000);
        AppLockToast toast = (AppLockToast) ShadowToast.getLatestToast();
        assertEquals(app.getString(R.string.setup_passcode_success), toast.nameView.getText().toString());
        assertEquals(MainActivity.class.getName(), next());
    }

    @Test
    public void firstRunChoicesOpenTheirSetup() {
        int[] rows = {R.id.pincode_4_digits, R.id.pincode_6_digits, R.id.pattern};
        Class<?>[] opens = {ChangePassCodeActivity.class, ChangePassCodeActivity.class, ChangePatternActivity.class};
        for (int i = 0; i < 3; i++) {
            open(PreConditionActivity.class).findViewById(rows[i]).performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(opens[i].getName(), started.getComponent().getClassName());
            assertEquals(1, started.getIntExtra("return_main", 0));
            // The two passcode rows store pass_type as 4 + 2 × i: 4 for the first row and 6 for
            // the second. The pattern row's stored type is not checked.
            if (i < 2) assertEquals(4 + 2 * i, prefs.getInt("pass_type", 0));
        }
    }

    private PreConditionActivity withFingerprint(boolean hardware, int fingers) {
        ActivityController<PreConditionActivity> c = Robolectric.buildActivity(PreConditionActivity.class);
        // The shadow is set up before setup(), so the screen sees this fingerprint state from
        // onCreate.
        ShadowFingerprintManager f = Shadow.extract(c.get().getSystemService(FingerprintManager.class));
        f.setIsHardwareDetected(hardware);
        f.setDefaultFingerprints(fingers);
        return c.setup().get();
    }

    private static void tap(View v) {
        // A DOWN and an UP at (1, 1), both with event time 0.
        touch(v, MotionEvent.ACTION_DOWN, 1, 1);
        touch(v, MotionEvent.ACTION_UP, 1, 1);
    }

    @Test
    public void fingerprintSwitchFollowsTheSystemStatus() {
        // Status 0: on from the start; a tap turns it off and stores that.
        PreConditionActivity a = withFingerprint(true, 1);
        // With a sensor and one enrolled fingerprint, the switch starts on and finger_enable is
        // already stored as true.
        assertTrue(a.fingerprintSwitch.checked && prefs.getBoolean("finger_enable", false));
        tap(a.fingerprintSwitch);
        assertFalse(a.fingerprintSwitch.checked);
        assertFalse(prefs.getBoolean("finger_enable", true));
        assertEquals(0, ShadowToast.shownToastCount());
        // Status 1 (no finger enrolled) and 2 (no sensor): the switch turns itself off, with its toast.
        int[][] cases = {{1, 0, R.string.fingerprint_suggest}, {0, 0, R.string.fingerprint_warning}};
        for (int[] k : cases) {
            // Stored as true before each screen opens, so the assertions show that the tap writes
            // false.
            prefs.edit().putBoolean("finger_enable", true).commit();
            a = withFingerprint(k[0] == 1, k[1]);
            tap(a.fingerprintSwitch);
            assertFalse(a.fingerprintSwitch.checked);
            assertFalse(prefs.getBoolean("finger_enable", true));
            assertEquals(app.getString(k[2]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void passcodeIsCreatedAndConfirmed() {
        ChangePassCodeActivity a = open(ChangePassCodeActivity.class);
        see(a, R.id.description, R.string.enter_new_pass_code);
        type(a, "1234");
        see(a, R.id.description, R.string.confirm_new_pass_code);
        type(a, "1235");
        // The warning counts failed confirmations; the first mismatch shows 1.
        see(a, R.id.warning, R.string.pass_code_failed, 1);
        type(a, "1234");
        // Delete and its long press change nothing while the confirmed code waits to be saved.
        a.findViewById(R.id.delete).performClick();
        a.findViewById(R.id.delete).performLongClick();
        // Nothing is stored at the moment of confirmation; the code is saved together with the
        // delayed toast.
        assertNull(prefs.getString("pass_code", null));
        savedAndOpensMain();
        assertEquals("1234", prefs.getString("pass_code", null));
        // lock_type true marks the passcode as the lock in use; the pattern test expects false.
        assertTrue(prefs.getBoolean("lock_type", false));
    }

    @Test
    public void storedPasscodeIsAskedFirst() {
        prefs.edit().putString("pass_code", "1111").commit();
        ChangePassCodeActivity a = open(ChangePassCodeActivity.class);
        see(a, R.id.description, R.string.enter_your_pass_code);
        // With a stored code, the 4/6 toggle stays hidden until the old code is entered. After
        // that, the toggle's label names the length not in use (6 while 4 is set).
        assertNotEquals("no 4/6 toggle before the old code", View.VISIBLE, a.findViewById(R.id.pass_code_type).getVisibility());
        type(a, "2222");
        see(a, R.id.warning, R.string.pass_code_failed, 1);
        type(a, "1111");
        see(a, R.id.description, R.string.enter_new_pass_code);
        see(a, R.id.pass_code_type, R.string.pass_code_type_6);
        a.findViewById(R.id.action_back).performClick();
        assertEquals("leaving before a new code keeps the old one", "1111", prefs.getString("pass_code", null));
    }

    @Test
    @Config(qualifiers = "night")
    public void nightModeKeepsTheStatusBarIconsLight() {
        ChangePassCodeActivity a = open(ChangePassCodeActivity.class);
        // In night mode, the light-status-bar flag must be clear, so the status bar icons are
        // drawn light.
        assertEquals(0, a.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Test
    public void typeToggleDeleteAndLongPress() {
        ChangePassCodeActivity a = open(ChangePassCodeActivity.class);
        View toggle = a.findViewById(R.id.pass_code_type), delete = a.findViewById(R.id.delete);
        toggle.performClick();
        // The toggle stores the new length and its label then offers the other one. Five digits
        // toward a 6-digit code leave the screen still asking for a new code.
        assertEquals(6, prefs.getInt("pass_type", 0));
        assertEquals(app.getString(R.string.pass_code_type_4), text(a, R.id.pass_code_type));
        type(a, "12345");
        see(a, R.id.description, R.string.enter_new_pass_code);
        // Toggling back to 4 discards the partly typed code: after 1, 2 and delete, only one dot
        // is filled.
        toggle.performClick();
        assertEquals(4, prefs.getInt("pass_type", 0));
        // GAPS §5: 1, 2, delete, 3, 4, 5 is four dots, the code 1345.
        type(a, "12");
        delete.performClick();
        assertEquals(1, a.passCodeView.filledCount);
        type(a, "345");
        see(a, R.id.description, R.string.confirm_new_pass_code);
        type(a, "13");
        // A long press on delete empties every filled dot, going from 2 to 0.
        delete.performLongClick();
        assertEquals(0, a.passCodeView.filledCount);
        type(a, "1345");
        idle(1000);
        assertEquals("1345", prefs.getString("pass_code", null));
    }

    @Test
    public void patternIsCreatedAndConfirmed() {
        ChangePatternActivity a = open(ChangePatternActivity.class);
        see(a, R.id.description, R.string.draw_to_create_pattern);
        draw(a);
        // A touch that reaches no dot leaves the prompt unchanged.
        see(a, R.id.description, R.string.draw_to_create_pattern);
        draw(a, 0, 1, 2, 5);
        see(a, R.id.description, R.string.draw_to_confirm_pattern);
        draw(a, 0, 1, 2, 4);
        see(a, R.id.warning, R.string.pattern_failed, 1);
        see(a, R.id.description, R.string.draw_to_confirm_pattern);
        draw(a, 0, 1, 2, 5);
        // The pattern is stored as its dot ids in drawing order, "0125", and saved straight away,
        // unlike the passcode, with lock_type false; the toast and MainActivity still follow after
        // a second.
        assertEquals("0125", prefs.getString("pattern", null));
        assertFalse(prefs.getBoolean("lock_type", true));
        savedAndOpensMain();
    }

    @Test
    public void storedPatternIsAskedFirst() {
        prefs.edit().putString("pattern", "0125").commit();
        ChangePatternActivity a = open(ChangePatternActivity.class);
        see(a, R.id.description, R.string.draw_your_pattern);
        draw(a, 0, 1, 2, 4);
        // A wrong old pattern warns with a count of 1; the right one moves on to drawing a new
        // pattern.
        see(a, R.id.warning, R.string.pattern_failed, 1);
        draw(a, 0, 1, 2, 5);
        see(a, R.id.description, R.string.draw_to_create_pattern);
    }

    @Test
    public void recoverySkipsLoginOnce() {
        // recover_pass lets a single opening skip the old-pattern step; the flag is cleared, so
        // the next opening asks for the old pattern again.
        prefs.edit().putString("pattern", "0125").putBoolean("recover_pass", true).commit();
        see(open(ChangePatternActivity.class), R.id.description, R.string.draw_to_create_pattern);
        assertFalse(prefs.getBoolean("recover_pass", true));
        see(open(ChangePatternActivity.class), R.id.description, R.string.draw_your_pattern);

        // The same rule holds for the passcode editor: one opening goes straight to a new code,
        // and the next asks for the old one.
        prefs.edit().putString("pass_code", "1111").putBoolean("recover_pass", true).commit();
        see(open(ChangePassCodeActivity.class), R.id.description, R.string.enter_new_pass_code);
        assertFalse(prefs.getBoolean("recover_pass", true));
        see(open(ChangePassCodeActivity.class), R.id.description, R.string.enter_your_pass_code);
    }
}
