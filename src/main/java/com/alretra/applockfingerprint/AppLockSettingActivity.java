/*
 * Runs the app lock settings screen. It binds the fingerprint and new-app-alert switches to stored
 * state, shows the current lock mode, and sends each settings row through an interstitial ad
 * before opening its screen. onCreate also fills an image slider from a remote-config JSON list.
 * On a first visit with no recovery question stored, it shows a dialog where a radio group sets
 * selectedQuestion and the save button stores the answer under that key. onClick dispatches every
 * click listener registered here by view id, including the dialog buttons.
 */
package com.alretra.applockfingerprint;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import app.activity.AppLockItemListType;
import app.activity.BaseActivity;
import app.adapters.BannerSliderAdapter;
import app.ads.AdInitListener;
import app.ads.InterstitialAdManager;
import app.ads2.AppUtils;
import app.ads2.RemoteConfigHolder;
import app.model.AppLockItem;

import com.alretra.applockfingerprint.common.SettingsItem;
import com.alretra.applockfingerprint.common.SwitchView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import java.util.ArrayList;
import java.util.List;

public class AppLockSettingActivity extends BaseActivity implements View.OnClickListener, SwitchView.CheckedChangeListener, RadioGroup.OnCheckedChangeListener {
    public SettingsItem modeItem;
    public SettingsItem changePassItem;
    public SettingsItem questionItem;
    public SettingsItem newAppAlertItem;
    public SettingsItem reLockTimeItem;
    /**
     * Set in onCreate and refreshed in onResume; openPassCodeSetup and openPatternSetup read it to
     * decide whether a setup screen is needed.
     */
    public Boolean isPassCodeMode;
    public SwitchView fingerSwitch;
    public SwitchView alertSwitch;
    public InterstitialAdManager adManager;

    public Button skipButton;
    public Button saveButton;
    public EditText answerEdit;
    public RadioGroup questionGroup;
    /**
     * Created only on the first-visit branch of onCreate and null otherwise, which is why btnSkip
     * and onDestroy test for null.
     */
    public AlertDialog passwordRecoverDialog;

    public SliderView imageSlider;
    public BannerSliderAdapter sliderAdapter;
    /**
     * Replaced by "question_1" just before the recovery dialog shows, so saving without touching
     * the radio group stores the answer under that key.
     */
    public String selectedQuestion = "";
    public List<AppLockItem> crossLinkApps = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock_setting);

        // The activity is assigned before loadAd, and before any showAd call that onClick later
        // makes.
        adManager = new InterstitialAdManager();
        adManager.activity = this;
        MobileAds.initialize(this, AdInitListener.INSTANCE);
        adManager.loadAd();

        loadBannerAd();

        findViewById(R.id.wallpaper).setOnClickListener(this);
        findViewById(R.id.secureQuestion).setOnClickListener(this);
        findViewById(R.id.action_back).setOnClickListener(this);

        fingerSwitch = findViewById(R.id.switchFinger);
        fingerSwitch.setOnCheckedChangeListener(this);
        int systemFingerStatus = AppUtils.getFingerprintStatus(this);
        boolean appEnableFinger = AppUtils.isFingerprintEnabled(this);
        // Checked only when the app setting is on and the system status is 0; any other status
        // leaves it unchecked and disabled, so the user cannot toggle it.
        fingerSwitch.setChecked(appEnableFinger && systemFingerStatus == 0);
        fingerSwitch.setEnabled(systemFingerStatus == 0);

        alertSwitch = findViewById(R.id.switchAlert);
        alertSwitch.setOnCheckedChangeListener(this);
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("app_lock", Context.MODE_PRIVATE);
        // Defaults to false when the key was never written, so the alert switch starts off.
        boolean isNewAppAlert = prefs.getBoolean("new_app_alert", false);
        alertSwitch.setChecked(isNewAppAlert);

        newAppAlertItem = findViewById(R.id.new_app_alert);
        newAppAlertItem.setDescription((String) getText(R.string.description_new_app_alert));

        changePassItem = findViewById(R.id.changePass);
        changePassItem.setOnClickListener(this);
        modeItem = findViewById(R.id.change_Mode);
        questionItem = findViewById(R.id.changeQuestion);
        modeItem.setOnClickListener(this);
        reLockTimeItem = findViewById(R.id.reLock_time);
        reLockTimeItem.setOnClickListener(this);
        // Same label logic as onResume, so the first frame already shows the stored mode.
        isPassCodeMode = AppUtils.isPassCodeLock(this);
        modeItem.setDescription((String) getText(isPassCodeMode ? R.string.pass_code : R.string.pattern));
        changePassItem.setText((String) getText(isPassCodeMode ? R.string.change_pass_code : R.string.change_pattern));

        questionItem.setOnClickListener(this);

        imageSlider = findViewById(R.id.imageSlider);
        sliderAdapter = new BannerSliderAdapter(this);

        imageSlider.setSliderAdapter(sliderAdapter);

        // Cleared first so the list holds only what the current config value yields.
        crossLinkApps.clear();
        String crossLinkStr = RemoteConfigHolder.getInstance().remoteConfig.getString("apps_genz_cross_link");
        Gson gson = new Gson();
        ArrayList<AppLockItem> crossLinkList = gson.fromJson(crossLinkStr, new AppLockItemListType(this).getType());
        // A null or empty parse result leaves the adapter's existing banners untouched; otherwise
        // the adapter's list is replaced wholesale and redrawn.
        if (crossLinkList != null && !crossLinkList.isEmpty()) {
            crossLinkApps.addAll(crossLinkList);
            sliderAdapter.banners.clear();
            sliderAdapter.banners.addAll(crossLinkApps);
            sliderAdapter.notifyDataSetChanged();
        }

        imageSlider.setIndicatorAnimation(IndicatorAnimationType.WORM);
        imageSlider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        imageSlider.setAutoCycleDirection(2);
        imageSlider.setIndicatorSelectedColor(Color.WHITE);
        imageSlider.setIndicatorUnselectedColor(Color.GRAY);

        long slideTimeInterval = RemoteConfigHolder.getInstance().remoteConfig.getLong("banner_slide_time_interval_second");
        // The config value is a whole number of seconds per slide, narrowed from long to int for
        // the slider.
        imageSlider.setScrollTimeInSec((int) slideTimeInterval);

        // restart the slider's auto cycle
        imageSlider.startAutoCycle();

        // Both conditions must hold: the one-time flag is unset and no key question is stored. If
        // a question already exists, the dialog never appears.
        if (!prefs.getBoolean("first_recover_pass", false) && TextUtils.isEmpty(AppUtils.getKeyQuestion(this))) {
            selectedQuestion = "question_1";
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            View dialogView = inflater.inflate(R.layout.recover_password_dialog, null, false);
            questionGroup = dialogView.findViewById(R.id.rgGroup);
            answerEdit = dialogView.findViewById(R.id.edAnswer);
            skipButton = dialogView.findViewById(R.id.btnSkip);
            saveButton = dialogView.findViewById(R.id.btnSave);
            questionGroup.setOnCheckedChangeListener(this);
            saveButton.setOnClickListener(this);
            skipButton.setOnClickListener(this);
            builder.setView(dialogView);
            passwordRecoverDialog = builder.create();
            // A transparent window background lets only the inflated layout's own drawing show.
            passwordRecoverDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            passwordRecoverDialog.show();
            // The flag is written as soon as the dialog shows, not on save, so a skipped or
            // dismissed dialog is never offered again.
            SharedPreferences.Editor editor =  getApplicationContext().getSharedPreferences("app_lock", Context.MODE_PRIVATE).edit();
            editor.putBoolean("first_recover_pass", true);
            editor.apply();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every return so the labels follow a mode change made in a setup screen
        // launched from here.
        isPassCodeMode = AppUtils.isPassCodeLock(this);
        modeItem.setDescription((String) getText(isPassCodeMode ? R.string.pass_code : R.string.pattern));
        changePassItem.setText((String) getText(isPassCodeMode ? R.string.change_pass_code : R.string.change_pattern));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animation is applied after the default back handling finishes the activity.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.change_Mode:
                // The ad is hidden while the sheet is open. The dismiss listener turns it back on
                // whether the user cancels, picks a mode, or dismisses the sheet another way.
                setAdVisible(false);
                final BottomSheetDialog dialog = new BottomSheetDialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
                dialog.setContentView(R.layout.bottom_dialog_select_lock_type);
                dialog.setOnDismissListener(dialog1 -> setAdVisible(true));

                int width = getResources().getDisplayMetrics().widthPixels;
                final int dialogWidth = width * getResources().getInteger(R.integer.dialog_default_width) / 100;
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                dialog.findViewById(R.id.pass_code_view).setOnClickListener((View view) -> openPassCodeSetup(dialog, view));
                dialog.findViewById(R.id.cancel_view).setOnClickListener(view -> dialog.dismiss());
                dialog.findViewById(R.id.pattern_view).setOnClickListener(view -> openPatternSetup(dialog, view));
                dialog.show();
                break;
            case R.id.wallpaper:
                // Each navigation row waits for showAd's callback before starting its screen, so
                // the ad runs first.
                adManager.showAd(this, () -> startActivity(new Intent(this, WallpaperActivity.class)));
                break;
            case R.id.changeQuestion:
                adManager.showAd(this, () -> startActivity(new Intent(this, ForgotPasswordActivity.class)));
                break;
            case R.id.changePass:
                // The lock type is read when the callback runs, so the target matches the mode
                // stored at that moment.
                adManager.showAd(this, () -> startActivity(new Intent(this, AppUtils.isPassCodeLock(this) ? ChangePassCodeActivity.class : ChangePatternActivity.class)));
                break;
            case R.id.reLock_time:
                adManager.showAd(this, () -> startActivity(new Intent(this, ReLockTimeActivity.class)));
                break;
            case R.id.action_back:
                onBackPressed();
                break;
            case R.id.btnSave:
                // An empty answer only shows a warning and leaves the dialog open for another try.
                if(TextUtils.isEmpty(answerEdit.getText())) {
                    Toast.makeText(this, getText(R.string.warning_fill_out_answer), Toast.LENGTH_LONG).show();
                }else {
                    // The key question name doubles as the preference key for the answer; for
                    // example, choosing the second radio stores the trimmed answer under
                    // "question_2".
                    AppUtils.setKeyQuestion(getApplicationContext(), selectedQuestion);
                    AppUtils.putStringPref(getApplicationContext(), selectedQuestion, answerEdit.getText().toString().trim());
                    Toast.makeText(this, getText(R.string.answer_is_saved), Toast.LENGTH_LONG).show();
                    passwordRecoverDialog.dismiss();
                }
                break;
            case R.id.btnSkip:
                // Skip stores nothing, so the question stays unset; the first_recover_pass flag
                // still keeps the dialog from returning.
                if(passwordRecoverDialog != null && passwordRecoverDialog.isShowing()) {
                    passwordRecoverDialog.dismiss();
                }
                break;
        }
    }

    /**
     * Picking the mode already in use just closes the sheet. For example, with isPassCodeMode
     * false, this opens ChangePassCodeActivity, while with true it only dismisses.
     */
    public void openPassCodeSetup(BottomSheetDialog dialog, View view) {
        if (!isPassCodeMode) {
            startActivity(new Intent(AppLockSettingActivity.this, ChangePassCodeActivity.class));
        }
        dialog.dismiss();
    }

    /**
     * Mirror of openPassCodeSetup: the pattern screen opens only when pass code mode is the
     * current one.
     */
    public void openPatternSetup(BottomSheetDialog dialog, View view) {
        if (isPassCodeMode) {
            startActivity(new Intent(AppLockSettingActivity.this, ChangePatternActivity.class));
        }
        dialog.dismiss();
    }

    @Override
    public void onCheckedChanged(SwitchView view, boolean isChecked) {
        switch (view.getId()) {
            case R.id.switchFinger:
                int systemFingerStatus = AppUtils.getFingerprintStatus(this);
                // -1 marks "no message"; resource ids are positive, so the > 0 test shows a toast
                // only when status 1 or 2 set a string.
                int systemFingerprintMsg = -1;
                switch (systemFingerStatus) {
                    case 0:
                        // Only status 0 stores the user's choice. Statuses 1 and 2 force the
                        // switch and the stored flag off. Any other status stores nothing and
                        // shows no toast.
                        AppUtils.setFingerprintEnabled(this, isChecked);
                        break;
                    case 1:
                        fingerSwitch.setChecked(false);
                        AppUtils.setFingerprintEnabled(this, false);
                        systemFingerprintMsg = R.string.fingerprint_suggest;
                        break;
                    case 2:
                        fingerSwitch.setChecked(false);
                        AppUtils.setFingerprintEnabled(this, false);
                        systemFingerprintMsg = R.string.fingerprint_warning;
                        break;
                }
                if (systemFingerprintMsg > 0) {
                    Toast.makeText(this, getString(systemFingerprintMsg), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.switchAlert:
                AppUtils.setNewAppAlert(this, isChecked);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        String key;
        switch (id) {
            case R.id.question1:
                key = "question_1";
                break;
            case R.id.question2:
                key = "question_2";
                break;
            case R.id.question3:
                key = "question_3";
                break;
            case R.id.question4:
                key = "question_4";
                break;
            default:
                return;
        }
        selectedQuestion = key;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed on destroy so its window does not outlive the activity.
        if(passwordRecoverDialog != null && passwordRecoverDialog.isShowing()) {
            passwordRecoverDialog.dismiss();
        }
    }
}
