/*
 * Main screen with two tabs, all apps and locked apps, held in a ViewPager2. onCreate loads the
 * app list, builds the tabs, starts AppLockService in the foreground and records app lock as
 * enabled; an init_param of 1 opens the locked tab. onResume looks for a pending package in
 * preferences and, when both usage-stats and overlay permissions are granted, offers to lock it in
 * a dialog. Opening settings sets returningFromSettings so that onStop keeps the activity; any
 * other stop finishes it.
 */
package com.alretra.applockfingerprint;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import app.activity.BaseActivity;
import app.adapters.SliderPagerAdapter;
import app.lock.core.manager.AppLockManager;
import app.ads2.AppUtils;

import com.alretra.applockfingerprint.fragments.AllAppFragment;
import com.alretra.applockfingerprint.fragments.LockFragment;
import com.alretra.applockfingerprint.service.AppLockService;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.Set;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    public int initParam;
    public ViewPager2 pager;
    /**
     * True only from opening settings until the next onResume; onStop reads it to decide whether
     * to finish.
     */
    public boolean returningFromSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as 0, and an exception also falls back to 0, which leaves the
        // all-apps tab showing.
        try {
            initParam = getIntent().getIntExtra("init_param", 0);
        } catch (Exception e) {
            initParam = 0;
        }
        setContentView(R.layout.activity_main);
        // The apps are listed as installed now, each time this screen opens.
        AppLockManager.getInstance(this).loadApps();

        loadBannerAd();

        findViewById(R.id.action_setting).setOnClickListener(this);

        final TabLayout tabLayout = findViewById(R.id.main_tab);
        pager = findViewById(R.id.main_pager);
        // The order fragments are added fixes the tab positions, with index 0 for all apps and
        // index 1 for locked; the mediator switch and setCurrentItem(1) both rely on this order.
        final SliderPagerAdapter adapter = new SliderPagerAdapter(getSupportFragmentManager(), getLifecycle());
        AllAppFragment allAppFragment = new AllAppFragment();
        adapter.fragments.add(allAppFragment);
        // Titles stay empty because the mediator sets each tab's text and icon by position.
        adapter.titles.add("");

        LockFragment lockFragment = new LockFragment();
        adapter.fragments.add(lockFragment);
        adapter.titles.add("");
        pager.setAdapter(adapter);

        final TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, pager, (tab, position) -> {
            switch (position) {
                case 0:
                    tab.setText(R.string.all_apps);
                    tab.setIcon(R.drawable.ic_baseline_lock_open_16);
                    break;
                case 1:
                    tab.setText(R.string.locked);
                    tab.setIcon(R.drawable.ic_baseline_lock_16);
                    break;
                default:
                    break;
            }
        });
        // Attach the mediator: keep tabs and pager in sync in both directions
        tabLayoutMediator.attach();
        final Intent intent = new Intent(this, AppLockService.class);
        // On API 26 and up this uses startForegroundService, so the service has to call
        // startForeground shortly after it starts.
        ContextCompat.startForegroundService(this, intent);
        AppUtils.setAppLockEnabled(this, true);
        // A value of 1 opens the locked tab, which PassCodeActivity requests when enter_locked is
        // 1.
        if (initParam == 1) {
            pager.setCurrentItem(1, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset on every resume, so a later stop that was not caused by opening settings finishes
        // the activity.
        returningFromSettings = false;
        // Acts only when a pending package is stored and both permissions are granted; otherwise
        // the stored entry is left for a later resume.
        if (!AppUtils.getPendingApp(this).isEmpty()
                && AppUtils.hasUsageStatsPermission(this) && AppUtils.canDrawOverlays(this)) {
            String pending = AppUtils.getPendingApp(this);
            // Removes the "app_lock_pending" preference before the dialog is built.
            getApplicationContext().getSharedPreferences("app_lock", MODE_PRIVATE).edit().remove("app_lock_pending").apply();
            if (pending != null && !pending.isEmpty()) {
                final Set<String> lockedPackages = AppUtils.getLockedApps(this);
                // A package that is already locked gets no suggestion.
                if (!lockedPackages.contains(pending)) {
                    String appName = null;
                    try {
                        final PackageManager pm = getPackageManager();
                        // If the package cannot be resolved, appName stays null and the title
                        // shows no name.
                        appName = pm.getApplicationLabel(pm.getApplicationInfo(pending, 0)).toString();
                    } catch (Exception e) {
                    }
                    final Dialog dialog = new Dialog(MainActivity.this, android.R.style.Theme_Dialog);
                    final View dialogMessage = LayoutInflater.from(MainActivity.this).inflate(R.layout.suggestion_lock_layout, null);

                    dialog.setContentView(dialogMessage);

                    final Drawable appIcon = AppUtils.getAppIcon(this, pending, getPackageManager());
                    ((ImageView) dialog.findViewById(R.id.app_icon)).setImageDrawable(appIcon);
                    ((TextView) dialog.findViewById(R.id.title)).setText(appName);

                    final int displayWidth = getResources().getDisplayMetrics().widthPixels;
                    // Width is a percentage of the screen width in integer arithmetic; for
                    // example, 1080 px with a dialog_default_width of 90 gives 1080*90/100 = 972
                    // px.
                    final int dialogWindowWidth = (int) (displayWidth * getResources().getInteger(R.integer.dialog_default_width) / 100);

                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    // Starts from the activity window's attributes, then overrides width, height
                    // and dim amount.
                    layoutParams.copyFrom(getWindow().getAttributes());

                    layoutParams.width = dialogWindowWidth;
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    layoutParams.dimAmount = 0.5f;
                    dialog.getWindow().setAttributes(layoutParams);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    final String finalPending = pending;
                    // Applying records the package in both AppUtils and AppLockManager, then
                    // switches to the locked tab.
                    dialog.findViewById(R.id.apply).setOnClickListener(v -> {
                        AppUtils.addLockedApp(getApplicationContext(), finalPending);
                        AppLockManager.getInstance(MainActivity.this).lockPackage(finalPending);
                        pager.setCurrentItem(1, true);

                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_setting) {
            Intent intent = new Intent(this, AppLockSettingActivity.class);
            // With FLAG_ACTIVITY_CLEAR_TOP, an existing settings instance in the task is brought
            // forward and the activities above it are cleared.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Set after starting settings so the onStop that follows does not finish this screen.
            returningFromSettings = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Any other stop finishes the activity, so it does not stay in the back stack once the
        // user leaves it.
        if (!returningFromSettings) {
            finish();
        }
    }
}
