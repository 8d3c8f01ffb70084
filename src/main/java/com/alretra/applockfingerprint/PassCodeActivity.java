/*
 * Numeric passcode lock screen with an optional fingerprint button. Keypad digits append to input
 * and add dots to the PassCode view. When the view calls onPinComplete, input is compared with the
 * stored passcode, leading to handleCorrectPasscode or handleWrongPasscode. The static trigger
 * methods let code that holds the activity, such as the biometric callback, reach those two
 * handlers. init_param 0 sends a correct unlock on to MainActivity; any other value shows the icon
 * of AppUtils.getLastPackage and only finishes.
 */
package com.alretra.applockfingerprint;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import app.activity.BaseActivity;
import app.activity.PassCodeAuthCallback;
import app.ads2.AppUtils;

import com.alretra.applockfingerprint.common.PassCode;
import com.alretra.applockfingerprint.common.TextViewNumber;

import java.util.concurrent.Executor;

public class PassCodeActivity extends BaseActivity implements TextViewNumber.NumberClickListener,
        PassCode.PassCodeListener, View.OnClickListener
{

    public BiometricPrompt biometricPrompt;
    public BiometricPrompt.PromptInfo promptInfo;

    /**
     * Digits entered so far; cleared after each wrong attempt.
     */
    public String input = "";
    public PassCode passCodeView;
    public ImageView lockIcon;
    /**
     * initParam and enterLocked come from intent extras; failedAttempts counts wrong entries in
     * this instance and is never reset.
     */
    public int initParam, enterLocked, failedAttempts;

    @Override
    public void enterAnimation() {

    }

    @Override
    public void exitAnimation() {

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Missing extras read as 0, and any exception also sets both to 0.
            initParam = getIntent().getIntExtra("init_param", 0);
            enterLocked = getIntent().getIntExtra("enter_locked", 0);
        } catch (Exception e) {
            initParam = 0;
            enterLocked = 0;
        }
        setContentView(R.layout.passcode_screen_layout);
        // The saved wallpaper, when there is one, shows behind the content.
        ((ImageView) findViewById(R.id.wallpaper)).setImageDrawable(Drawable.createFromPath(AppUtils.getWallpaperFile(this).getPath()));

        loadBannerAd();

        setFullScreen();

        final Executor executor = ContextCompat.getMainExecutor(this);
        // The main-thread executor delivers PassCodeAuthCallback results on the UI thread.
        biometricPrompt = new BiometricPrompt(PassCodeActivity.this,
                executor, new PassCodeAuthCallback(this));
        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.fingerprint_unlock))
                .setSubtitle(getString(R.string.fingerprint_unlock_sub))
                .setNegativeButtonText(getString(R.string.cancel))
                .build();
        passCodeView = findViewById(R.id.pass_code_view);
        passCodeView.setCheckPassListener(this);

        findViewById(R.id.buttonDel).setOnClickListener(this);
        final View fingerPrint = findViewById(R.id.fingerPrint);
        fingerPrint.setOnClickListener(this);
        // The fingerprint button shows only when fingerprint is enabled in settings; GONE removes
        // it from the layout entirely.
        fingerPrint.setVisibility(AppUtils.isFingerprintEnabled(this) ? View.VISIBLE : View.GONE);
        passCodeView.setPassCodeType(AppUtils.getPassType(this));
        lockIcon = findViewById(R.id.icon_lock);
        ((TextViewNumber) findViewById(R.id.button_0)).setNumberTextViewClick(this);
        ((TextViewNumber) findViewById(R.id.button_1)).setNumberTextViewClick(this);
        ((TextViewNumber) findViewById(R.id.button_2)).setNumberTextViewClick(this);
        ((TextViewNumber) findViewById(R.id.button_3)).setNumberTextViewClick(this);
        ((TextViewNumber) findViewById(R.id.button_4)).setNumberTextViewClick(this);
        ((TextViewNumber) findViewById(R.id.button_5)).setNumberTextViewClick(this);
        ((TextViewNumber) findViewById(R.id.button_6)).setNumberTextViewClick(this);
        ((TextViewNumber) findViewById(R.id.button_7)).setNumberTextViewClick(this);
        ((TextViewNumber) findViewById(R.id.button_8)).setNumberTextViewClick(this);
        ((TextViewNumber) findViewById(R.id.button_9)).setNumberTextViewClick(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-zero init_param shows the last package's icon; any failure to resolve it falls
        // back to the default lock icon.
        if (initParam != 0) {
            try {
                final String app = AppUtils.getLastPackage();
                final Drawable icon = getPackageManager().getApplicationIcon(app);
                lockIcon.setImageDrawable(icon);
            } catch (Exception e) {
                lockIcon.setImageResource(R.drawable.ic_app_lock_screen);
            }
        } else {
            lockIcon.setImageResource(R.drawable.ic_app_lock_screen);
        }
    }

    @Override
    public void onNumberClick(final String text) {
        // Each digit appends one character and one dot, so the input length and the dot count move
        // together.
        input = input + text;
        passCodeView.addDot();
        setDeleteButtonVisible(!input.isEmpty());
    }

    /**
     * Static entry points that let outside code holding this activity run its wrong-code or
     * correct-code handler.
     */
    public static void triggerWrongPasscode(PassCodeActivity activity) {
        activity.handleWrongPasscode();
    }

    public static void triggerCorrectPasscode(PassCodeActivity activity) {
        activity.handleCorrectPasscode();
    }

    public final void handleWrongPasscode() {
        // On the fifth wrong entry (the count is 4 before this call increments it), and only if a
        // security question is set, this opens RecoverPasswordActivity in a new cleared task; the
        // rest of the method still runs.
        if (failedAttempts == 4 && !TextUtils.isEmpty(AppUtils.getKeyQuestion(getApplicationContext()))) {
            final Intent intent = new Intent(PassCodeActivity.this, RecoverPasswordActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
        AppUtils.vibrate(this);
        AppUtils.bounceView(passCodeView);
        AppUtils.bounceView(lockIcon);
        input = "";
        passCodeView.reset();
        // Incremented after the check above, so the check sees only earlier failures: calls 1 to 4
        // see 0 to 3.
        failedAttempts++;
    }

    public final void handleCorrectPasscode() {
        // 0 means the app's own lock, so a correct code continues to MainActivity; with
        // enter_locked 1 it passes init_param 1 so the locked tab opens.
        if (initParam == 0) {
            Intent intent = new Intent(PassCodeActivity.this, MainActivity.class);
            if (enterLocked == 1) {
                intent.putExtra("init_param", 1);
            }
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onPinComplete() {
        final String pCode = AppUtils.getPassCode(this);
        // The entered digits are compared as a plain string with the stored passcode.
        if (input.equals(pCode)) {
            handleCorrectPasscode();
        } else {
            handleWrongPasscode();
        }
    }

    /**
     * Back is swallowed, so this screen cannot be left with the back button while it is locked.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.buttonDel:
                // Delete drops one character and lowers the dot count directly without going below
                // zero, then invalidate redraws the dots.
                input = AppUtils.removeLastChar(input);
                // Remove the last filled dot
                // The dot count never drops below zero when delete is pressed on empty input.
                if (passCodeView.filledCount > 0) {
                    passCodeView.filledCount--;
                }
                passCodeView.invalidate();
                if (input.isEmpty()) {
                    setDeleteButtonVisible(false);
                }
                break;
            case R.id.fingerPrint:
                biometricPrompt.authenticate(promptInfo);
                break;
        }
    }

    /**
     * Fades the delete button in or out over 168 ms and sets VISIBLE or GONE when the fade ends.
     * It returns early when the button is already in the requested state. A fade-in starts while
     * the button is still GONE, so it appears only once the animation ends.
     */
    public final void setDeleteButtonVisible(final boolean visible) {
        if (visible && findViewById(R.id.buttonDel).getVisibility() == View.VISIBLE) {
            return;
        }

        if (!visible && findViewById(R.id.buttonDel).getVisibility() == View.GONE) {
            return;
        }

        findViewById(R.id.buttonDel).animate().alpha(visible ? 1.0f : 0.0f).setDuration(168).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {

            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                findViewById(R.id.buttonDel).setVisibility(visible ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onAnimationCancel(final Animator animation) {

            }

            @Override
            public void onAnimationRepeat(final Animator animation) {

            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
