/*
 * Sets up a numeric pass code in a three-step flow. If a code exists, LOGIN verifies it first;
 * CREATE_PASS then takes the new code and CONFIRM_PASS must repeat it. Number keys append to
 * inputPassCode and add dots to the PassCode view, whose listener calls onPinComplete, where the
 * step switch decides what happens. A matching confirmation locks input and, after one second,
 * finishSetup stores the code and type. When launched with return_main=1, finishSetup also goes on
 * to MainActivity, optionally through an interstitial ad.
 */
package com.alretra.applockfingerprint;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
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

import com.alretra.applockfingerprint.common.PassCode;
import com.alretra.applockfingerprint.common.TextViewNumber;
import com.google.android.gms.ads.MobileAds;

public class ChangePassCodeActivity extends BaseActivity implements TextViewNumber.NumberClickListener, View.OnClickListener, View.OnLongClickListener, PassCode.PassCodeListener {
    public PassCodeStep step;
    public TextView warningText;
    public TextView descriptionText;
    public TextView typeToggle;
    /**
     * The code entered in CREATE_PASS, kept so CONFIRM_PASS can compare against it.
     */
    public String firstEntry;
    /**
     * Either 4 or 6 once loaded from storage; the type toggle flips between them.
     */
    public int passCodeLength;
    public String inputPassCode;
    public PassCode passCodeView;
    /**
     * Counts full entries in the current step, is reset when a step starts, and is shown in the
     * failure message.
     */
    public int attemptCount = 0;
    public TextView actionBarLabel;
    /**
     * Set after a matching confirmation; number keys, delete and long delete then do nothing until
     * finishSetup ends the screen.
     */
    public boolean isLocked;
    public InterstitialAdManager adManager;

    public boolean returnToMain = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pass_code_lock);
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
        findViewById(R.id.delete).setOnClickListener(this);
        findViewById(R.id.delete).setOnLongClickListener(this);
        findViewById(R.id.action_back).setOnClickListener(this);

        typeToggle = findViewById(R.id.pass_code_type);
        typeToggle.setOnClickListener(this);
        passCodeView = findViewById(R.id.pass_code_view);
        passCodeView.setPassCodeLength(passCodeLength);
        passCodeView.setCheckPassListener(this);
        warningText = findViewById(R.id.warning);
        descriptionText = findViewById(R.id.description);

        // Dots are drawn white in night mode and black in every other mode, including undefined.
        int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_YES:
                passCodeView.setupColor(Color.WHITE);
                break;

            case Configuration.UI_MODE_NIGHT_NO:
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
            default:
                passCodeView.setupColor(Color.BLACK);
                break;
        }

        actionBarLabel = findViewById(R.id.action_bar_label);
        // The label becomes the setup title only while the passcode-setup flag is unset.
        if (!AppUtils.isFirstOpenPasscodeSetup(this)) {
            actionBarLabel.setText(getText(R.string.setup_passcode));
        }

        step = PassCodeStep.CREATE_PASS;
        passCodeLength = AppUtils.getPassType(this);

        // A pending recovery skips LOGIN even when a code is stored. The flag is cleared right
        // away, so this happens only once.
        if(getApplicationContext().getSharedPreferences("app_lock", Context.MODE_PRIVATE).getBoolean("recover_pass", false)) {
            showEnterNewPassCode();
            AppUtils.setRecoverPass(getApplicationContext(), false);
        }else {
            // With no stored code, entry starts at CREATE_PASS; otherwise the old code must be
            // entered first.
            if (AppUtils.getPassCode(this).equals("")) {
                showEnterNewPassCode();
            } else {
                step = PassCodeStep.LOGIN;
                inputPassCode = "";
                descriptionText.setText(getText(R.string.enter_your_pass_code));
                // The toggle names the other length: with a 6-digit type it offers the 4-digit
                // option, and vice versa.
                typeToggle.setText(getText(passCodeLength == 6 ? R.string.pass_code_type_4 : R.string.pass_code_type_6));
                warningText.setVisibility(View.INVISIBLE);
                passCodeView.setPassCodeLength(passCodeLength);
                attemptCount = 0;
            }
        }

        try{
            // Only an extra equal to 1 enables the jump to MainActivity after setup; a missing
            // extra gives 0.
            returnToMain = getIntent().getIntExtra("return_main", 0) == 1;
        }catch (Exception ignored){}

        // The ad loads here so it can be shown from finishSetup's MainActivity branch.
        adManager = new InterstitialAdManager();
        adManager.activity = this;
        MobileAds.initialize(this, AdInitListener.INSTANCE);
        adManager.loadAd();
    }

    /**
     * The stored pass code stays until finishSetup saves the new one, so leaving the screen early
     * keeps the old code.
     */
    public final void showEnterNewPassCode() {
        typeToggle.setVisibility(View.VISIBLE);
        inputPassCode = "";
        descriptionText.setText(getText(R.string.enter_new_pass_code));
        typeToggle.setText(getText(passCodeLength == 6 ? R.string.pass_code_type_4 : R.string.pass_code_type_6));
        passCodeView.setPassCodeLength(passCodeLength);
        attemptCount = 0;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.delete:
                // Input stays fixed while isLocked is set, as for the number keys.
                if (isLocked) break;
                // drop the last entered dot
                if (passCodeView.filledCount > 0) {
                    passCodeView.filledCount--;
                }
                passCodeView.invalidate();
                inputPassCode = AppUtils.removeLastChar(inputPassCode);
                break;
            case R.id.pass_code_type:
                // Flipping the length also persists it right away and clears the typed digits, so
                // a partial entry never carries over to the new length.
                passCodeLength = passCodeLength == 4 ? 6 : 4;
                typeToggle.setText(getText(passCodeLength == 6 ? R.string.pass_code_type_4 : R.string.pass_code_type_6));
                passCodeView.setPassCodeLength(passCodeLength);
                AppUtils.setPassType(this, passCodeLength);
                inputPassCode = "";
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == R.id.delete && !isLocked) {
            passCodeView.reset();
            inputPassCode = "";
        }
        // Returning false leaves the long press unconsumed, so a regular click may also reach
        // onClick on release.
        return false;
    }

    @Override
    public void onNumberClick(String number) {
        if (isLocked) {
            return;
        }

        // Digits accumulate as a string; for example, typing 1, 2 and 3 gives "123".
        inputPassCode = inputPassCode + number;
        passCodeView.addDot();
    }

    @Override
    public void onPinComplete() {
        // Counted before the switch, so the first wrong try shows 1 in the failure text.
        attemptCount++;

        switch (step) {
            case LOGIN:
                if (inputPassCode.equals(AppUtils.getPassCode(this))) {
                    // slideOutPassCode clears the input and dots before showEnterNewPassCode sets
                    // the next prompt.
                    slideOutPassCode();
                    step = PassCodeStep.CREATE_PASS;
                    showEnterNewPassCode();
                } else {
                    showPassCodeFailed();
                }
                break;
            case CREATE_PASS:
                // Captured before slideOutPassCode, because that call empties inputPassCode.
                firstEntry = inputPassCode;
                slideOutPassCode();
                step = PassCodeStep.CONFIRM_PASS;
                // The toggle is hidden in CONFIRM_PASS so the length cannot change between the two
                // entries.
                typeToggle.setVisibility(View.INVISIBLE);
                inputPassCode = "";
                descriptionText.setText(R.string.confirm_new_pass_code);
                typeToggle.setText(getText(passCodeLength == 6 ? R.string.pass_code_type_4 : R.string.pass_code_type_6));
                warningText.setVisibility(View.INVISIBLE);
                passCodeView.setPassCodeLength(passCodeLength);
                attemptCount = 0;
                break;
            case CONFIRM_PASS:
                // On a match, inputPassCode still holds the confirmed code when finishSetup runs a
                // second later. isLocked blocks the keys that could change it in the meantime.
                if (inputPassCode.equals(firstEntry)) {
                    showLoading(true);
                    isLocked = true;
                    findViewById(R.id.key_board).setClickable(false);
                    findViewById(R.id.key_board).setFocusable(false);
                    Handler handler = new Handler();
                    handler.postDelayed(this::finishSetup, 1000);
                } else {
                    // A mismatch stays in CONFIRM_PASS with firstEntry kept, so only the
                    // confirmation has to be retyped.
                    showPassCodeFailed();
                }
                break;
        }
    }

    /**
     * The exit animation plays on the dots and description, and the enter animation starts when it
     * ends. Input and dots are cleared at once, not after the animation.
     */
    public final void slideOutPassCode() {
        Animation leftToRightExitAnim = AnimationUtils.loadAnimation(this, R.anim.right_to_left_exit);
        Animation leftToRightEnterAnim = AnimationUtils.loadAnimation(this, R.anim.right_to_left_enter);
        leftToRightExitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                passCodeView.startAnimation(leftToRightEnterAnim);
                descriptionText.startAnimation(leftToRightEnterAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        passCodeView.startAnimation(leftToRightExitAnim);
        descriptionText.startAnimation(leftToRightExitAnim);
        warningText.setVisibility(View.INVISIBLE);

        inputPassCode = "";
        passCodeView.reset();
    }

    public void finishSetup() {
        // Stores the code, sets the lock type flag to true and persists the chosen length, so
        // later screens read pass code mode with this length.
        AppUtils.setPassCode(this, inputPassCode);
        AppUtils.setLockType(this, true);
        showLoading(false);
        AppUtils.setPassType(this, passCodeLength);
        AppUtils.setFirstOpenPasscodeSetup(this, true);
        AppLockToast appLockToast = new AppLockToast(this);
        appLockToast.nameView.setText(getString(R.string.setup_passcode_success));
        appLockToast.iconView.setImageResource(R.drawable.ic_app_lock);
        appLockToast.show();
        // Applies only when launched with return_main=1 and a code is stored. If the remote flag
        // is on, the ad callback opens MainActivity and finishes, and the early return avoids
        // finishing before the ad. Without the flag, MainActivity starts and the finish below
        // runs.
        if(returnToMain) {
            if(!AppUtils.getPassCode(this).equals("")){
                if (RemoteConfigHolder.getInstance().remoteConfig.getBoolean("ad_inter_app_lock_setup_pass_config")) {
                    adManager.showAd(this, () -> {
                        startActivity(new Intent(this, MainActivity.class));
                        finish();
                    });
                    return;
                }else {
                    startActivity(new Intent(this, MainActivity.class));
                }
            }
        }
        finish();
    }

    /**
     * Feedback for a wrong entry: vibration, bounce, and a warning carrying attemptCount. The
     * input is then cleared while the step stays unchanged.
     */
    public final void showPassCodeFailed() {
        AppUtils.vibrate(this);
        AppUtils.bounceView(passCodeView);
        AppUtils.bounceView(descriptionText);
        warningText.setVisibility(View.VISIBLE);
        warningText.setText(getString(R.string.pass_code_failed, attemptCount));
        inputPassCode = "";
        passCodeView.reset();
    }

    /**
     * Entry flows LOGIN to CREATE_PASS to CONFIRM_PASS; onCreate starts at LOGIN only when a code
     * is already stored and no recovery is pending.
     */
    public enum PassCodeStep {
        LOGIN,
        CREATE_PASS,
        CONFIRM_PASS
    }

}
