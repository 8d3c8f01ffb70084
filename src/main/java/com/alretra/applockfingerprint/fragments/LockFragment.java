package com.alretra.applockfingerprint.fragments;

import a.o.d.l;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.LockedAppsAdapter;
import app.lock.core.manager.AppLockManager;
import app.lock.core.model.AppItem;
import app.ads2.AppLockToast;
import app.ads2.AppUtils;

import com.alretra.applockfingerprint.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists only locked apps and keeps the list in step with lock changes from the manager.
 */
public class LockFragment extends l implements LockedAppsAdapter.LockAdapterListener,
        AppLockManager.AppLockListener {

    public List<AppItem> appList;
    public LockedAppsAdapter appAdapter;
    public AppLockManager appLockManager;
    public InputMethodManager inputMethodManager;
    public EditText searchView;
    public RecyclerView recyclerView;

    @Override
    public void W(Bundle savedInstanceState) {
        super.W(savedInstanceState);

        appLockManager = AppLockManager.getInstance(o());
        appList = appLockManager.getLockedApps();
        appAdapter = new LockedAppsAdapter(o(), this, appList);
        appLockManager.listeners.add(this);
        inputMethodManager = (InputMethodManager) o().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void a0() {
        super.a0();
        appLockManager.removeListener(this);
    }

    @Override
    public void onAppsLoaded() {
        appList = appLockManager.getLockedApps();
        appAdapter.setItems(appList);
        appAdapter.a_5.b();
    }

    @Override
    public void onLockChanged(AppItem appItem, int position) {
        // A newly locked app is appended at the end, and the insertion is reported at that last
        // index. Duplicates are skipped.
        if (appItem.locked) {
            LockedAppsAdapter adapter = appAdapter;
            if (!adapter.items.contains(appItem)) {
                adapter.items.add(appItem);
                int index = adapter.items.indexOf(appItem);
                adapter.a_5.d(index, 1);
            }
        } else {
            Animation anim = AnimationUtils.loadAnimation(y0(),
                    android.R.anim.slide_out_right);
            anim.setDuration(250);
            View viewToRemove = recyclerView.getLayoutManager().t(position);
            if (viewToRemove != null) {
                viewToRemove.startAnimation(anim);
                // Removal is delayed by the animation's 250 ms duration so the slide finishes
                // before the row goes. If no view is found for the position, the item is removed
                // at once.
                new Handler().postDelayed(() -> removeAppFromList(appItem), anim.getDuration());
            } else {
                appAdapter.removeItem(appItem);
            }
        }
    }

    public void removeAppFromList(AppItem appItem) {
        // Does nothing when appList is null or empty.
        if (appList != null && appList.size() > 0) {
            appAdapter.removeItem(appItem);
            appAdapter.a_5.b();
        }
    }

    @Override
    public void unlockApp(AppItem appItem, int position) {
        AppLockManager manager = appLockManager;
        Context context = o();
        String packageName = appItem.resolveInfo.activityInfo.packageName;
        // The in-memory set and the stored list are updated together under the manager's lock.
        synchronized (manager) {
            manager.lockedPackages.remove(packageName);
            AppUtils.removeLockedPackage(context, packageName);
        }
        AppLockToast toast = new AppLockToast(context);
        String message = context.getString(R.string.this_app_unlocked, appItem.label);
        toast.messageView.setText(message);
        toast.show();
        // Notified last, so listeners, including this fragment, see the updated set.
        manager.notifyLockChanged(appItem, position);
    }

    @Override
    public View Z(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lock, container, false);

        recyclerView = rootView.findViewById(R.id.recycle_list);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(o(),
                LinearLayoutManager.VERTICAL, false));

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
                appList = appLockManager.getLockedApps();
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
                    // Fills the adapter's items directly with the filtered list. An empty query
                    // goes through setItems with the full locked list instead.
                    appAdapter.items.clear();
                    appAdapter.items.addAll(listFilter);
                    appAdapter.a_5.b();
                    recyclerView.scrollToPosition(0);
                } else {
                    appAdapter.setItems(appList);
                }
            }
        });

        recyclerView.setAdapter(appAdapter);
        recyclerView.scrollToPosition(0);
        recyclerView.setOnTouchListener((view, event) -> {
            searchView.clearFocus();
            inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            return false;
        });

        return rootView;
    }

    public class WrapContentLinearLayoutManager extends LinearLayoutManager {
        public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(orientation, reverseLayout);
        }

        @Override
        public void u0(RecyclerView.v recycler, RecyclerView.a0 state) {
            try {
                super.u0(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                // Ignore layout errors caused by data changes during layout
            }
        }
    }
}
