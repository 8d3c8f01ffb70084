/*
 * Covers the settings screen, opened the way MainActivity's settings button opens it, and the
 * screens reached from it: security question, passcode recovery, relock time and the permission
 * guide. setUp clears the static singleton and last package and pre-sets first_recover_pass;
 * tearDown switches ad test fill off again. Switches are driven with real touch events through
 * tap(), other views with performClick(). Helpers read the next started activity by class name and
 * the text of the latest toast. Fingerprint state is set on Robolectric's ShadowFingerprintManager
 * before a settings screen is opened.
 */
package com.alretra.applockfingerprint;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alretra.applockfingerprint.common.SwitchView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import app.ads2.AppUtils;
import app.lock.core.manager.AppLockManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        AppLockManager.instance = null;
        AppUtils.lastPackage = "";
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("app_lock", Context.MODE_PRIVATE);
        // Pre-set for every test. recoveryDialogAsksOnceForAnAnswer clears all preferences when it
        // needs the recovery dialog, so the other tests open settings with this flag in place.
        prefs.edit().putBoolean("first_recover_pass", true).commit();
    }

    @After
    public void tearDown() {
        // Ad test fill is global static state that the interstitial test switches on, so it is
        // switched off after each test.
        MobileAds.setFillForTesting(false);
    }

    /** Settings as MainActivity's settings button opens it. */
    private ActivityController<AppLockSettingActivity> openSettings() {
        // Builds MainActivity and clicks its settings button, so the settings screen gets the same
        // intent and extras as in the app. The extra idle runs work the screen posts after
        // setup().
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.action_setting).performClick();
        ActivityController<AppLockSettingActivity> c = Robolectric.buildActivity(AppLockSettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private static String next(Activity activity) {
        // Takes the next started activity off the queue, so each call sees a newer one; returns
        // null when nothing was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static void tap(View v) {
        // A DOWN and then an UP 50 ms later at (5, 5) in view coordinates, so the view's own touch
        // handling runs rather than only its click listener.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void rowsOpenTheirScreensWhenTheInterstitialCallsBack() {
        // With test fill on, the first row click is expected to show an interstitial before any
        // screen opens.
        MobileAds.setFillForTesting(true);
        AppLockSettingActivity s = openSettings().get();
        // A loaded ad is shown first; the screen opens when it is dismissed.
        s.findViewById(R.id.reLock_time).performClick();
        assertNull(next(s));
        // Idling runs the callbacks that follow the ad; only then does the relock-time screen
        // start.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ReLockTimeActivity.class.getName(), next(s));
        // Within the interval no ad shows, and the rows open at once.
        s.findViewById(R.id.changePass).performClick();
        assertEquals(ChangePatternActivity.class.getName(), next(s));
        s.findViewById(R.id.changeQuestion).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(), next(s));
        s.findViewById(R.id.wallpaper).performClick();
        assertEquals(WallpaperActivity.class.getName(), next(s));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void switchSetAgainToItsValueStaysDrawnOn() {
        // The stored value and the value set again are both true, so setChecked must not change
        // the drawn state.
        prefs.edit().putBoolean("new_app_alert", true).commit();
        SwitchView sw = openSettings().get().alertSwitch;
        sw.setChecked(true);
        // Draws the switch into a bitmap and samples one row at 45% of its height. On a 100 px
        // wide switch, x = 30 must be the on colour of the track and x = 70 the white thumb.
        Bitmap b = Bitmap.createBitmap(sw.getWidth(), sw.getHeight(), Bitmap.Config.ARGB_8888);
        sw.draw(new Canvas(b));
        int y = (int) (sw.getHeight() * 0.45f);
        assertEquals("track at the left", sw.onColor, b.getPixel((int) (sw.getWidth() * 0.3f), y));
        assertEquals("thumb at the right", Color.WHITE, b.getPixel((int) (sw.getWidth() * 0.7f), y));
    }

    @Test
    public void modeSheetOpensTheOtherTypeAndRowsFollowTheStoredType() {
        ActivityController<AppLockSettingActivity> c = openSettings();
        AppLockSettingActivity s = c.get();
        TextView description = s.modeItem.findViewById(R.id.description);
        assertEquals(s.getString(R.string.pattern), description.getText().toString());
        // The two arrays are paired by index: choosing pattern while the pattern is already in use
        // opens nothing, cancel opens nothing, and pass code opens the passcode editor.
        String[] expected = {null, null, ChangePassCodeActivity.class.getName()};
        int[] choices = {R.id.pattern_view, R.id.cancel_view, R.id.pass_code_view};
        for (int i = 0; i < choices.length; i++) {
            s.modeItem.performClick();
            Dialog sheet = ShadowDialog.getLatestDialog();
            assertTrue(sheet.isShowing());
            sheet.findViewById(choices[i]).performClick();
            assertFalse(sheet.isShowing());
            assertEquals(expected[i], next(s));
        }
        // The pass code setup stored its type and returns here.
        AppUtils.setLockType(s, true);
        c.pause().stop().restart().start().resume();
        assertEquals(s.getString(R.string.pass_code), description.getText().toString());
        s.changePassItem.performClick();
        assertEquals(ChangePassCodeActivity.class.getName(), next(s));
        s.modeItem.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pattern_view).performClick();
        // Once the passcode is in use, the change row opens the passcode editor, and choosing
        // pattern in the sheet opens the pattern editor.
        assertEquals(ChangePatternActivity.class.getName(), next(s));
    }

    @Test
    public void switchesStoreTheChoiceAndFingerprintFollowsTheSystemStatus() {
        // The fingerprint shadow is configured before the screen opens: a sensor with one enrolled
        // fingerprint, which leaves the switch enabled.
        ShadowFingerprintManager fm = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fm.setIsHardwareDetected(true);
        fm.setDefaultFingerprints(1);
        AppLockSettingActivity s = openSettings().get();
        assertTrue(s.fingerSwitch.isEnabled());
        tap(s.fingerSwitch);
        assertTrue(prefs.getBoolean("finger_enable", false));
        // A tap with a working sensor stores the choice and shows no toast.
        assertNull(toast());
        tap(s.alertSwitch);
        assertTrue(prefs.getBoolean("new_app_alert", false));

        // No enrolled fingerprint (1), then no sensor (2): shown off; a tap stores off and says why.
        fm.setDefaultFingerprints(0);
        for (int message : new int[] {R.string.fingerprint_suggest, R.string.fingerprint_warning}) {
            s = openSettings().get();
            assertFalse(s.fingerSwitch.checked || s.fingerSwitch.isEnabled());
            // Forces the stored value to true, so the assertion shows that the tap writes false
            // rather than leaving a default in place.
            prefs.edit().putBoolean("finger_enable", true).commit();
            tap(s.fingerSwitch);
            assertFalse(s.fingerSwitch.checked);
            assertFalse(prefs.getBoolean("finger_enable", true));
            assertEquals(s.getString(message), toast());
            fm.setIsHardwareDetected(false);
        }
    }

    @Test
    public void bannerSliderShowsTheCrossLinkAppsAndOpensTheirUrl() {
        // With the built-in defaults, the slider has no slides.
        assertEquals(0, openSettings().get().imageSlider.getChildCount());
        Map<String, Object> defaults = AppLockApplication.remoteConfigDefaults();
        // A JSON array of two slides, each with an image and a url, added to the Remote Config
        // defaults under the cross-link key before a new settings screen opens.
        defaults.put("apps_genz_cross_link", "[{\"image\":\"file:///a.png\",\"url\":\"https://example.com/a\"},"
                + "{\"image\":\"file:///b.png\",\"url\":\"https://example.com/b\"}]");
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(defaults);
        AppLockSettingActivity s = openSettings().get();
        for (String url : new String[] {"https://example.com/a", "https://example.com/b"}) {
            // Always clicks child 0. After 5 s of idling, that child is expected to show the next
            // slide, so the second round opens the second url.
            s.imageSlider.getChildAt(0).findViewById(R.id.iv_auto_image_slider).performClick();
            Intent view = shadowOf(s).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW + " " + url, view.getAction() + " " + view.getDataString());
            idleFor(5000);
        }
    }

    @Test
    public void recoveryDialogAsksOnceForAnAnswer() {
        // Clearing every preference, first_recover_pass included, makes the settings screen show
        // the recovery dialog.
        prefs.edit().clear().commit();
        Dialog dialog = openSettings().get().passwordRecoverDialog;
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnSave).performClick();
        // Saving with no answer shows a warning toast and leaves the dialog open.
        assertEquals(app.getString(R.string.warning_fill_out_answer), toast());
        assertTrue(dialog.isShowing());
        ((RadioButton) dialog.findViewById(R.id.question3)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.edAnswer)).setText(" Hue ");
        dialog.findViewById(R.id.btnSave).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("question_3", prefs.getString("key_question", ""));
        // The answer is stored trimmed (" Hue " becomes "Hue") under the chosen question's key,
        // and key_question names that question.
        assertEquals("Hue", prefs.getString("question_3", ""));

        // Skip closes it, and it never comes back, even with no question saved.
        prefs.edit().clear().commit();
        dialog = openSettings().get().passwordRecoverDialog;
        dialog.findViewById(R.id.btnSkip).performClick();
        assertFalse(dialog.isShowing());
        assertNull(openSettings().get().passwordRecoverDialog);
    }

    @Test
    public void securityQuestionSavesTheAnswerUnderTheChosenQuestion() {
        ForgotPasswordActivity f = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        // With no stored question, question 1 is preselected. Saving with an empty answer warns
        // and keeps the screen open.
        assertEquals(R.id.question1, f.questionGroup.getCheckedRadioButtonId());
        f.saveButton.performClick();
        assertEquals(f.getString(R.string.warning_fill_out_answer), toast());
        assertFalse(f.isFinishing());
        f.question4Button.setChecked(true);
        f.answerInput.setText("Smith");
        f.saveButton.performClick();
        assertTrue(f.isFinishing());
        assertEquals("question_4", prefs.getString("key_question", ""));
        assertEquals("Smith", prefs.getString("question_4", ""));

        // A stored key_question decides which radio button a new screen preselects.
        AppUtils.setKeyQuestion(app, "question_2");
        f = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        assertEquals(R.id.question2, f.questionGroup.getCheckedRadioButtonId());
    }

    @Test
    public void fifthWrongUnlockLeadsToRecoveryAndTheEditorSkipsLogin() {
        AppUtils.setLockType(app, true);
        AppUtils.setPassCode(app, "1234");
        AppUtils.setKeyQuestion(app, "question_3");
        AppUtils.putStringPref(app, "question_3", "Hue");
        PassCodeActivity lock = Robolectric.buildActivity(PassCodeActivity.class).setup().get();
        Intent recover = null;
        for (int attempt = 1; attempt <= 5; attempt++) {
            assertNull(recover);
            // Four presses of button_9 enter 9999, which does not match the stored 1234. The
            // assertion at the top of the loop requires that attempts one to four start nothing,
            // so only the fifth wrong code starts recovery.
            for (int d = 0; d < 4; d++) lock.findViewById(R.id.button_9).performClick();
            recover = shadowOf(lock).getNextStartedActivity();
        }
        assertEquals(RecoverPasswordActivity.class.getName(), recover.getComponent().getClassName());

        RecoverPasswordActivity r = Robolectric.buildActivity(RecoverPasswordActivity.class, recover).setup().get();
        assertEquals(r.getString(R.string.question_3), r.questionText.getText().toString());
        r.answerInput.setText("Hanoi");
        // A wrong answer shows a toast and empties the field. "Hue " with a trailing space still
        // matches the stored "Hue" and opens MainActivity.
        r.continueButton.performClick();
        assertEquals(r.getString(R.string.answer_not_correct), toast());
        assertEquals("", r.answerInput.getText().toString());
        r.answerInput.setText("Hue ");
        r.continueButton.performClick();
        assertEquals(MainActivity.class.getName(), next(r));

        ChangePassCodeActivity change = Robolectric.buildActivity(ChangePassCodeActivity.class).setup().get();
        // After a successful recovery, the passcode editor must not start at its LOGIN step.
        assertNotEquals(ChangePassCodeActivity.PassCodeStep.LOGIN, change.step);

        r = Robolectric.buildActivity(RecoverPasswordActivity.class, recover).setup().get();
        // Back on the recovery screen is expected to send the user to the home screen, not into
        // the app.
        r.onBackPressed();
        assertTrue(shadowOf(r).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void relockSwitchShowsTheTimesAndSaveStoresTheChosenOne() {
        ReLockTimeActivity r = Robolectric.buildActivity(ReLockTimeActivity.class).setup().get();
        // Relock is off by default, so the time choices are hidden and the first one is
        // preselected.
        assertEquals(View.GONE, r.timeSettingsLayout.getVisibility());
        assertEquals(R.id.setting1, r.timeGroup.getCheckedRadioButtonId());
        tap(r.relockSwitch);
        assertTrue(prefs.getBoolean("status_relock_time", false));
        assertEquals(View.VISIBLE, r.timeSettingsLayout.getVisibility());
        r.setting6Button.setChecked(true);
        r.saveButton.performClick();
        // The sixth choice stores 600000 ms, which is ten minutes, and saving closes the screen.
        assertEquals(600000L, prefs.getLong("relock_time", 0));
        assertTrue(r.isFinishing());

        // 180000 ms (three minutes) stored beforehand is shown as the fourth choice. Tapping the
        // switch, now on, hides the choices again.
        AppUtils.setRelockTime(app, 180000L);
        r = Robolectric.buildActivity(ReLockTimeActivity.class).setup().get();
        assertEquals(R.id.setting4, r.timeGroup.getCheckedRadioButtonId());
        tap(r.relockSwitch);
        assertEquals(View.GONE, r.timeSettingsLayout.getVisibility());
    }

    private GuildPermissionActivity guide(int param, int picture) {
        // Opens the guide with the given init_param and checks which drawable resource its center
        // image was created from.
        GuildPermissionActivity g = Robolectric.buildActivity(GuildPermissionActivity.class,
                new Intent(app, GuildPermissionActivity.class).putExtra("init_param", param)).setup().get();
        ImageView image = g.findViewById(R.id.center_image);
        assertEquals(picture, shadowOf(image.getDrawable()).getCreatedFromResId());
        return g;
    }

    @Test
    public void guideShowsThePictureOfItsPermissionAndCloses() {
        // Guide 3 closes when its root view is clicked.
        GuildPermissionActivity g = guide(3, R.drawable.preview_over_xiaomi_guild);
        g.findViewById(R.id.rootView).performClick();
        assertTrue(g.isFinishing());

        long start = SystemClock.uptimeMillis();
        g = guide(2, R.drawable.preview_appusage_guild);
        // The wait is measured from the time taken before the guide was built, so setup time
        // counts. The guide must still be open 3900 ms after that and closed by 4100 ms.
        idleFor(start + 3900 - SystemClock.uptimeMillis());
        assertFalse(g.isFinishing());
        idleFor(200);
        assertTrue(g.isFinishing());
    }
}
