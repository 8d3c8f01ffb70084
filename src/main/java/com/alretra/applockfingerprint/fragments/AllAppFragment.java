/*
 * Shows every installed app in a searchable list and toggles an app's lock when it is tapped,
 * through the shared AppLockManager. A toggle needs both usage-stats access and overlay
 * permission. When either is missing, a permission dialog opens, the tapped package is stored, and
 * onResume applies the toggle once both are granted. Each request method opens a settings screen
 * and a guide activity, and watches an app-op so the activity is relaunched when that permission
 * changes. The fragment registers as a manager listener in onCreate and unregisters in onDestroy,
 * refreshing rows from the load and lock-change callbacks.
 */
package com.alretra.applockfingerprint.fragments;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.Fragment;

import app.adapters.AppListAdapter;
import app.lock.core.manager.AppLockManager;
import app.model.AppItem;
import app.ads2.AppUtils;

import com.alretra.applockfingerprint.GuildPermissionActivity;
import com.alretra.applockfingerprint.MainActivity;
import com.alretra.applockfingerprint.R;

import java.util.ArrayList;
import java.util.List;

public class AllAppFragment extends Fragment implements AppListAdapter.AppSelectionListener,
        AppLockManager.AppLockListener, View.OnClickListener {

    /**
     * Refreshed from getAllApps() on load callbacks and on each search edit.
     */
    public List<AppItem> appList;
    public AppListAdapter appAdapter;
    public AlertDialog permissionDialog;
    public AppLockManager appLockManager;
    public  InputMethodManager inputMethodManager;
    public EditText searchView;
    /**
     * The manager's position value, handed to the adapter with the full list; a filtered list is
     * given -1 instead.
     */
    public int lastPosition;
    /**
     * The three box fields and three layout fields below stay null until showPermissionDialog
     * runs, then point into the latest dialog built.
     */
    public CheckBox usagePermissionBox;
    public CheckBox overlayPermissionBox;
    public CheckBox autoStartPermissionBox;
    public Button agreeButton;
    public ConstraintLayout usageLayout;
    public ConstraintLayout overlayLayout;
    public ConstraintLayout autoStartLayout;
    /**
     * Set only when a toggle succeeds; onResume reuses it as the position when it applies a stored
     * selection.
     */
    public int clickedPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter gets the list and position as they are now; later loads arrive through
        // onAppsLoaded.
        appLockManager = AppLockManager.getInstance(getContext());
        appList = appLockManager.getAllApps();
        lastPosition = appLockManager.position;

        appAdapter = new AppListAdapter(getContext(), appList, lastPosition, this);
        // Added directly to the manager's listener list; onDestroy removes it.
        appLockManager.listeners.add(this);
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Every tap sets the item-click flag first. Without both permissions, the tapped app is not
     * toggled; its package is stored, and onResume toggles it once both are granted.
     */
    @Override
    public void toggleAppLock(AppItem appItem, int position) {

        AppUtils.setItemClickLock(getContext(), true);
        if (!AppUtils.hasUsageStatsPermission(getContext())
                || !AppUtils.canDrawOverlays(getContext())) {
            showPermissionDialog();

            String packageSelect = appItem.resolveInfo.activityInfo.packageName;
            AppUtils.setSelectedApp(getContext(), packageSelect);
        } else {
            appItem.locked = !appItem.locked;
            appLockManager.saveAppLock(getContext(), appItem, position);
            clickedPosition = position;
        }
    }

    /**
     * Flags the host activity as returning from settings, watches the usage-stats op for this app,
     * then opens the usage access screen with the guide activity on top. Both launches share one
     * try, so if the settings screen fails to start, the guide is skipped too and nothing is
     * reported.
     */
    public final void requestUsageAccessPermission() {
        ((MainActivity) getActivity()).returningFromSettings = true;

        AppOpsManager appOpsManager = (AppOpsManager) requireActivity().getSystemService(
                Context.APP_OPS_SERVICE);
        // Restart the activity once the permission state changes
        appOpsManager.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, "com.alretra.applockfingerprint",
                new AppOpsManager.OnOpChangedListener() {
                    @Override
                    public void onOpChanged(String op, String packageName) {
                        // Unregistering on the first change means later changes to the op don't
                        // relaunch the activity again.
                        appOpsManager.stopWatchingMode(this);
                        // A fragment already gone has no activity to restart.
                        if (!isAdded()) return;
                        // The activity's own intent, started with NEW_TASK and CLEAR_TASK, gives a
                        // fresh instance in a cleared task.
                        Intent intent = requireActivity().getIntent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        requireContext().startActivity(intent);
                    }
                });
        try {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            startActivity(intent);
            Intent intent1 = new Intent(getActivity(), GuildPermissionActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // init_param differs per request path: 1 here, 2 for auto-start and for the overlay
            // path when isXiaomiDevice() is false, and 3 for the overlay path when it is true.
            intent1.putExtra("init_param", 1);
            startActivity(intent1);
        } catch (Exception e) {

        }
    }

    /**
     * Uses the same relaunch-on-change watch as the overlay request, keyed to the overlay op. When
     * isXiaomiDevice() is true, it opens the vendor auto-start manager and records the auto-start
     * flag as set before anything is chosen there. The guide activity is launched on every device.
     */
    public final void requestAutoStartPermission() {
        ((MainActivity) getActivity()).returningFromSettings = true;

        AppOpsManager appOpsManager = (AppOpsManager) requireActivity().getSystemService(
                Context.APP_OPS_SERVICE);
        appOpsManager.startWatchingMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                "com.alretra.applockfingerprint",
                new AppOpsManager.OnOpChangedListener() {
                    @Override
                    public void onOpChanged(String op, String packageName) {
                        appOpsManager.stopWatchingMode(this);
                        if (!isAdded()) return;
                        Intent intent = requireActivity().getIntent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        requireContext().startActivity(intent);
                    }
                });
        if (isXiaomiDevice()) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            ComponentName componentName = new ComponentName("com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity");
            intent.setComponent(componentName);
            AppUtils.setAutoStart(getContext(), true);
            startActivity(intent);
        }
        Intent intent1 = new Intent(getActivity(), GuildPermissionActivity.class);
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent1.putExtra("init_param", 2);
        startActivity(intent1);
    }

    /**
     * Opens the overlay permission screen for this app. When isXiaomiDevice() is true, it first
     * tries the vendor permission editor with the package as an extra. If that editor is missing,
     * it falls back to the app details screen, and on any other exception it falls back to the
     * standard overlay screen. The guide activity follows in both branches.
     */
    public final void requestOverlayPermission() {
        ((MainActivity) getActivity()).returningFromSettings = true;

        AppOpsManager appOpsManager = (AppOpsManager) requireActivity().getSystemService(
                Context.APP_OPS_SERVICE);
        appOpsManager.startWatchingMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                "com.alretra.applockfingerprint",
                new AppOpsManager.OnOpChangedListener() {
                    @Override
                    public void onOpChanged(String op, String packageName) {
                        appOpsManager.stopWatchingMode(this);
                        if (!isAdded()) return;
                        Intent intent = requireActivity().getIntent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        requireContext().startActivity(intent);
                    }
                });
        if (isXiaomiDevice()) {
            try {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                ComponentName componentName = new ComponentName("com.miui.securitycenter",
                        "com.miui.permcenter.permissions.PermissionsEditorActivity");
                intent.setComponent(componentName);
                intent.putExtra("extra_pkgname", "com.alretra.applockfingerprint");
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", "com.alretra.applockfingerprint", null));
                startActivity(intent);
            } catch (Exception e) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + requireContext().getPackageName()));
                // resolveActivity skips the launch on devices with no overlay settings screen,
                // where startActivity would throw ActivityNotFoundException.
                if (intent.resolveActivity(requireContext().getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
            Intent intent1 = new Intent(getActivity(), GuildPermissionActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.putExtra("init_param", 3);
            startActivity(intent1);
        } else {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + requireContext().getPackageName()));
            if (intent.resolveActivity(requireContext().getPackageManager()) != null) {
                startActivity(intent);
            }
            Intent intent1 = new Intent(getActivity(), GuildPermissionActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.putExtra("init_param", 2);
            startActivity(intent1);
        }
    }

    /**
     * Pairs with listeners.add in onCreate. Without the removal, the manager would keep calling back into
     * this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        appLockManager.removeListener(this);
    }

    /**
     * Reloads the full list and position from the manager, which discards any search filter being
     * shown.
     */
    @Override
    public void onAppsLoaded() {
        appList = appLockManager.getAllApps();
        lastPosition = appLockManager.position;
        appAdapter.updateList(appList, lastPosition);
        appAdapter.notifyDataSetChanged();
    }

    /**
     * Maps the item's index in the adapter's list to its row by counting the section rows. Changes
     * to items not in the current, possibly filtered, list are ignored.
     */
    @Override
    public void onLockChanged(AppItem appItem, int position) {
        if (appAdapter.items.contains(appItem)) {
            int index = appAdapter.items.indexOf(appItem);
            int dividerPosition = appAdapter.titlePosition;
            // Shift the index past the section rows shown by the adapter
            if (dividerPosition != -1) {
                // Example with titlePosition 5: index 2 is below 4, so it becomes row 3, and index
                // 4 is not, so it becomes row 6. A titlePosition of -1 leaves the index as it is.
                if (index < dividerPosition - 1) {
                    index++;
                } else {
                    index += 2;
                }
            }
            // Rebinds a single row rather than the whole list.
            appAdapter.notifyItemRangeChanged(index, 1);
        }
    }

    /**
     * Runs after each return from the settings screens. It refreshes the dialog boxes and shows
     * the dialog again while permissions are missing after a tap. Once both permissions are
     * granted, it dismisses the dialog and applies the stored tap. Where isXiaomiDevice() is true
     * and auto-start isn't recorded, it asks again for auto-start.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The package stored by toggleAppLock while permissions were missing.
        String selectedPackage = AppUtils.getSelectedApp(getContext());
        // By Java precedence, this is (both boxes set) OR (isXiaomiDevice, auto-start not recorded
        // and the auto-start box set).
        if ((usagePermissionBox != null && overlayPermissionBox != null)
                || isXiaomiDevice()
                && !AppUtils.isAutoStart(getContext())
                && autoStartPermissionBox != null) {
            updatePermissionCheckBoxes();
        }
        // Read directly from the app_lock preferences under click_item_app_lock, not through
        // AppUtils.
        boolean itemClickLock = getContext().getApplicationContext().getSharedPreferences("app_lock",
                Context.MODE_PRIVATE).getBoolean("click_item_app_lock", false);
        if ((!AppUtils.hasUsageStatsPermission(getContext()) || !AppUtils.canDrawOverlays(getContext())) &&
                itemClickLock) {
            showPermissionDialog();
        }

        if (AppUtils.hasUsageStatsPermission(getContext())
                && AppUtils.canDrawOverlays(getContext())) {
            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }

            // Apply the selection made before the permissions were granted
            if (selectedPackage != null) {
                // The app is found by package in the manager's map, so a list position doesn't
                // decide which app flips; clickedPosition is only passed along.
                AppItem appItem = AppLockManager.getInstance(getContext()).appsByPackage.get(selectedPackage);
                if (appItem != null) {
                    appItem.locked = !appItem.locked;
                    appLockManager.saveAppLock(getContext(), appItem, clickedPosition);
                    // Overwritten with an empty string after being applied, so the same package is
                    // not flipped on the next resume.
                    AppUtils.setSelectedApp(getContext(), "");
                }
            }

        } else {
            if (permissionDialog != null) {
                // Shows the last dialog built again, which may already be on screen if
                // showPermissionDialog ran above.
                permissionDialog.show();
            }
        }

        if (isXiaomiDevice() && !AppUtils.isAutoStart(getContext())) {
            showPermissionDialog();
        }
    }

    /**
     * An exact, case-sensitive match on Build.MANUFACTURER.
     */
    public final boolean isXiaomiDevice() {
        return Build.MANUFACTURER.equals("Xiaomi");
    }

    /**
     * Dereferences all three box fields, so showPermissionDialog must have run first. A granted
     * permission checks and disables its box, while a missing one unchecks its box and leaves its
     * enabled state unchanged.
     */
    public final void updatePermissionCheckBoxes() {
        if (AppUtils.hasUsageStatsPermission(getContext())) {
            usagePermissionBox.setChecked(true);
            usagePermissionBox.setEnabled(false);
        } else {
            usagePermissionBox.setChecked(false);
        }
        if (AppUtils.canDrawOverlays(getContext())) {
            overlayPermissionBox.setChecked(true);
            overlayPermissionBox.setEnabled(false);
        } else {
            overlayPermissionBox.setChecked(false);
        }

        if (AppUtils.isAutoStart(getContext())) {
            autoStartPermissionBox.setChecked(true);
            autoStartPermissionBox.setEnabled(false);
        } else {
            autoStartPermissionBox.setChecked(false);
        }
    }

    /**
     * Builds a new dialog on each call, in place of one still showing, and rebinds the box and
     * layout fields to its views. The auto-start row is made visible only when isXiaomiDevice() is
     * true.
     */
    public final void showPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.applock_permissions_dialog,null,
                false);

        usagePermissionBox = view.findViewById(R.id.usage_permission);
        overlayPermissionBox = view.findViewById(R.id.overlay_permission);
        autoStartPermissionBox = view.findViewById(R.id.auto_start_permission);
        usageLayout = view.findViewById(R.id.layout_usage);
        overlayLayout = view.findViewById(R.id.layout_overlay);
        autoStartLayout = view.findViewById(R.id.layout_auto_start);
        agreeButton = view.findViewById(R.id.btn_agree);

        if (isXiaomiDevice()) {
            autoStartLayout.setVisibility(View.VISIBLE);
        }

        usageLayout.setOnClickListener(this);
        overlayLayout.setOnClickListener(this);
        autoStartLayout.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
        alertDialogBuilder.setView(view);

        permissionDialog = alertDialogBuilder.create();
        // A transparent window background lets only the inflated layout's own shape show.
        permissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        permissionDialog.show();

        // Boxes show the current grant state as soon as the dialog appears.
        updatePermissionCheckBoxes();
    }

    /**
     * Wires the list to the shared adapter, filters it by the typed text, and hides the keyboard
     * when the list is touched.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lock, container, false);

        RecyclerView recyclerView = rootView.findViewById(R.id.recycle_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        searchView = rootView.findViewById(R.id.searchView);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String searchText = s.toString();
                appList = appLockManager.getAllApps();
                lastPosition = appLockManager.position;
                // Each edit re-reads the full list and keeps labels that contain the query,
                // ignoring case; for example, "ma" matches "Maps". While a filter is shown, -1 is
                // passed in place of the manager position. An empty box restores the full list
                // with lastPosition.
                if (!searchText.isEmpty()) {
                    List<AppItem> dataList = appList;
                    String query = s.toString().toLowerCase();
                    ArrayList<AppItem> listFilter = new ArrayList<>();
                    if (query.isEmpty()) {
                        listFilter.addAll(dataList);
                    } else {
                        for (AppItem info : dataList) {
                            if (info.label.toLowerCase().contains(query)) {
                                listFilter.add(info);
                            }
                        }
                    }
                    appAdapter.updateList(listFilter, -1);
                    // Filtered results always start from the top.
                    recyclerView.scrollToPosition(0);
                } else {
                    appAdapter.updateList(appList, lastPosition);
                }
            }
        });

        recyclerView.setAdapter(appAdapter);
        recyclerView.scrollToPosition(0);
        // Returning false lets the touch reach the list, so it still scrolls while the keyboard
        // closes.
        recyclerView.setOnTouchListener((view, event) -> {
            searchView.clearFocus();
            inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            return false;
        });
        return rootView;
    }

    /**
     * The agree button requests each missing permission in turn, so up to three settings flows can
     * start from one tap. Each row requests only its own permission.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_agree:
                if (!AppUtils.hasUsageStatsPermission(getContext())) {
                    requestUsageAccessPermission();
                }
                if (!AppUtils.canDrawOverlays(getContext())) {
                    requestOverlayPermission();
                }
                if (!AppUtils.isAutoStart(getContext()) && isXiaomiDevice()) {
                    requestAutoStartPermission();
                }
                break;
            case R.id.layout_usage:
                if (!AppUtils.hasUsageStatsPermission(getContext())) {
                    requestUsageAccessPermission();
                }
                break;
            case R.id.layout_overlay:
                if (!AppUtils.canDrawOverlays(getContext())) {
                    requestOverlayPermission();
                }
                break;
            case R.id.layout_auto_start:
                if (!AppUtils.isAutoStart(getContext())) {
                    requestAutoStartPermission();
                }
                break;
        }
    }
}
