/*
 * Runs a pattern-change flow in three steps: check the current pattern, draw a new one, then draw
 * it again to confirm. onCreate picks the first step from the "recover_pass" preference and
 * whether a pattern is already saved. onPatternDetected is called by the PatternLockView listener.
 * It moves the step field forward and keeps the drawn pattern in the pattern field between the
 * create and confirm steps. When the confirmation matches, it saves the pattern, and one second
 * later finishSetup shows a toast. finishSetup then either finishes or opens MainActivity,
 * possibly after an interstitial ad.
 */
package com.alretra.applockfingerprint;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.ads.AdInitListener;
import app.ads.InterstitialAdManager;
import app.ads2.AppLockToast;
import app.ads2.AppUtils;
import app.ads2.RemoteConfigHolder;
import app.lock.pattern.listener.PatternListener;

import com.andrognito.patternlockview.PatternLockView;
import com.google.android.gms.ads.MobileAds;

import compat.util.PatternUtils;

import java.util.List;

public class ChangePatternActivity extends BaseActivity implements PatternListener {
    /**
     * Current step of the flow; onPatternDetected branches on it, and any value other than LOGIN
     * or CREATE_PASS is handled as confirmation.
     */
    public PatternStep step;
    public TextView descriptionView, warningView, actionBarLabel;
    public PatternLockView patternLockView;
    /**
     * After CREATE_PASS this holds the new pattern as a string, and the confirm step compares
     * against it; during LOGIN it holds the last attempt.
     */
    public String pattern;
    /**
     * True only when the "return_main" extra equals 1; finishSetup opens MainActivity only in that
     * case.
     */
    public boolean returnToMain;
    /**
     * Wrong attempts in the current step, shown through the pattern_failed string; it returns to
     * zero whenever a step starts.
     */
    public int failCount;
    public InterstitialAdManager adManager;

    public enum PatternStep {LOGIN, CREATE_PASS, CONFIRM_PASS}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pattern);
        descriptionView = findViewById(R.id.description);
        findViewById(R.id.action_back).setOnClickListener(v -> finish());
        warningView = findViewById(R.id.warning);
        patternLockView = findViewById(R.id.patternLock);
        patternLockView.addPatternLockListener(this);
        try {
            // A missing extra reads as 0, and any exception leaves the field false.
            returnToMain = getIntent().getIntExtra("return_main", 0) == 1;
        } catch (Exception e) {
        }
        actionBarLabel = findViewById(R.id.action_bar_label);
        // The label changes only while setup has not yet been completed, that is, while the flag
        // that finishSetup sets is still unset.
        if (!AppUtils.isFirstOpenPatternSetup(this)) {
            actionBarLabel.setText(getText(R.string.setup_pattern));
        }
        // A pending recovery skips the login step and starts straight at creating a new pattern;
        // the flag is cleared at once so it applies a single time.
        boolean recoverPass = getApplicationContext().getSharedPreferences("app_lock", MODE_PRIVATE).getBoolean("recover_pass", false);
        if (recoverPass) {
            resetPattern();
            AppUtils.setRecoverPass(getApplicationContext(), false);
        } else {
            // With no saved pattern there is nothing to check, so creation starts directly.
            if (AppUtils.getPattern(this).equals("")) {
                resetPattern();
            } else {
                step = PatternStep.LOGIN;
                descriptionView.setText(getText(R.string.draw_your_pattern));
                warningView.setVisibility(View.INVISIBLE);
                patternLockView.clearPattern();
                pattern = "";
                failCount = 0;
            }
        }
        // The ad is loaded up front so it may be ready by the time finishSetup asks to show it.
        adManager = new InterstitialAdManager();
        adManager.activity = this;
        MobileAds.initialize(this, AdInitListener.INSTANCE);
        adManager.loadAd();
    }

    /**
     * Puts the screen into CREATE_PASS by clearing the drawn dots, the remembered pattern and the
     * failure count; it is used at start-up and after a correct login.
     */
    public final void resetPattern() {
        step = PatternStep.CREATE_PASS;
        descriptionView.setText(getText(R.string.draw_to_create_pattern));
        warningView.setVisibility(View.INVISIBLE);
        patternLockView.clearPattern();
        pattern = "";
        failCount = 0;
    }

    @Override
    public void onPatternCleared() {

    }

    @Override
    public void onPatternProgress(List<PatternLockView.Dot> progressPattern) {

    }

    @Override
    public void onPatternDetected(List<PatternLockView.Dot> pattern) {
        Animation exit;
        Animation enter;

        if (step == PatternStep.LOGIN) {
            // Login converts the drawn dots to a string and compares it with the saved pattern; a
            // match goes on to creating a new pattern.
            this.pattern = PatternUtils.patternToString(patternLockView, pattern);
            if (this.pattern.equals(AppUtils.getPattern(this))) {
                resetPattern();
            } else {
                failCount++;
                // failCount was just incremented, so it is at least 1 and the warning always
                // shows; for example, a third miss shows pattern_failed with 3.
                warningView.setVisibility(failCount > 0 ? View.VISIBLE : View.INVISIBLE);
                warningView.setText(getString(R.string.pattern_failed, failCount));
            }
        } else if (step == PatternStep.CREATE_PASS) {
            // The new pattern is kept only in this field; nothing is saved until the confirm step
            // matches.
            this.pattern = PatternUtils.patternToString(patternLockView, pattern);
            patternLockView.clearPattern();

            step = PatternStep.CONFIRM_PASS;
            descriptionView.setText(getText(R.string.draw_to_confirm_pattern));
            warningView.setVisibility(View.INVISIBLE);
            patternLockView.clearPattern();

            failCount = 0;

            // The description slides out, and when the exit animation ends the enter animation
            // slides it back in with the confirm prompt that was already set.
            exit = AnimationUtils.loadAnimation(this, R.anim.right_to_left_exit);
            enter = AnimationUtils.loadAnimation(this, R.anim.right_to_left_enter);
            exit.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    descriptionView.startAnimation(enter);
                }
            });
            descriptionView.startAnimation(exit);
        } else {
            String confirmPattern = PatternUtils.patternToString(patternLockView, pattern);
            // An empty value on either side or a mismatch counts as a failure; the step stays
            // CONFIRM_PASS, so the user draws again against the same remembered pattern.
            if (this.pattern.equals("") || confirmPattern.equals("") || !confirmPattern.equals(this.pattern)) {
                failCount++;

                warningView.setVisibility(failCount > 0 ? View.VISIBLE : View.INVISIBLE);
                warningView.setText(getString(R.string.pattern_failed, failCount));
            } else {
                AppUtils.setPattern(this, this.pattern);
                // The pattern and lock type are stored at once; only the toast and navigation wait
                // for the one-second delay.
                AppUtils.setLockType(this, false);
                showLoading(true);
                // finishSetup runs one second later on this thread's looper while the loading
                // indicator is shown.
                new Handler().postDelayed(this::finishSetup, 1000);
            }
            patternLockView.clearPattern();
        }
    }

    /**
     * Marks first setup as done and shows a success toast. If returnToMain is set and a pattern is
     * stored, it opens MainActivity: from the showAd callback when the remote flag is on,
     * otherwise directly. The early return keeps finish from running before that callback.
     */
    public void finishSetup() {
        showLoading(false);
        AppUtils.setFirstOpenPatternSetup(this, true);
        AppLockToast toast = new AppLockToast(this);
        String message = getString(R.string.setup_passcode_success);
        toast.nameView.setText(message);
        toast.iconView.setImageResource(R.drawable.ic_app_lock);
        toast.show();
        if (returnToMain && !AppUtils.getPattern(this).equals("")) {
            // Optionally show an interstitial before returning to the main screen
            if (RemoteConfigHolder.getInstance().remoteConfig.getBoolean("ad_inter_app_lock_setup_pass_config")) {
                adManager.showAd(this, () -> {
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                });
                return;
            }
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    @Override
    public void onPatternStarted() {

    }
}
