/*
 * Lists only the locked apps from AppLockManager, with text search and an unlock action on each
 * row. Unlocking removes the package under the manager's lock, shows a toast and notifies the
 * manager. Lock-change callbacks then add newly locked items, or slide unlocked rows out before
 * removing them. The fragment registers as a manager listener in onCreate and unregisters in
 * onDestroy.
 */
package com.alretra.applockfingerprint.fragments;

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
import androidx.fragment.app.Fragment;

import app.adapters.LockedAppsAdapter;
import app.lock.core.manager.AppLockManager;
import app.model.AppItem;
import app.ads2.AppLockToast;
import app.ads2.AppUtils;

import com.alretra.applockfingerprint.R;

import java.util.ArrayList;
import java.util.List;

public class LockFragment extends Fragment implements LockedAppsAdapter.LockAdapterListener,
        AppLockManager.AppLockListener {

    public List<AppItem> appList;
    public LockedAppsAdapter appAdapter;
    public AppLockManager appLockManager;
    public InputMethodManager inputMethodManager;
    public EditText searchView;
    /**
     * Kept as a field so onLockChanged can find a row's view for the slide-out animation.
     */
    public RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appLockManager = AppLockManager.getInstance(getContext());
        appList = appLockManager.getLockedApps();
        appAdapter = new LockedAppsAdapter(getContext(), this, appList);
        appLockManager.listeners.add(this);
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appLockManager.removeListener(this);
    }

    /**
     * Replaces the adapter's list with a fresh locked list, which discards any search filter.
     */
    @Override
    public void onAppsLoaded() {
        appList = appLockManager.getLockedApps();
        appAdapter.setItems(appList);
        appAdapter.notifyDataSetChanged();
    }

    /**
     * A newly locked item is appended at the end unless it is already present. An unlocked item
     * slides out when its row is on screen and is otherwise removed at once.
     */
    @Override
    public void onLockChanged(AppItem appItem, int position) {
        if (appItem.locked) {
            if (!appAdapter.items.contains(appItem)) {
                appAdapter.items.add(appItem);
                int index = appAdapter.items.indexOf(appItem);
                appAdapter.notifyItemRangeInserted(index, 1);
            }
        } else {
            Animation anim = AnimationUtils.loadAnimation(requireContext(),
                    android.R.anim.slide_out_right);
            anim.setDuration(250);
            // findViewByPosition returns null when that row is not laid out, for example when it
            // is scrolled off screen.
            View viewToRemove = recyclerView.getLayoutManager().findViewByPosition(position);
            if (viewToRemove != null) {
                viewToRemove.startAnimation(anim);
                // Removal waits the 250 ms of the animation, so the row finishes sliding before
                // the list changes.
                new Handler().postDelayed(() -> removeAppFromList(appItem), anim.getDuration());
            } else {
                appAdapter.removeItem(appItem);
            }
        }
    }

    /**
     * Called after the slide-out delay; the whole list is redrawn after the removal.
     */
    public void removeAppFromList(AppItem appItem) {
        // Does nothing when the adapter's list is empty.
        if (appAdapter.items.size() > 0) {
            appAdapter.removeItem(appItem);
            appAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The package leaves both the in-memory set and the stored data inside one lock on the
     * manager, so other code synchronizing on it sees both changes or neither. The row itself is
     * not removed here; onLockChanged handles rows of unlocked items.
     */
    @Override
    public void unlockApp(AppItem appItem, int position) {
        Context context = getContext();
        String packageName = appItem.resolveInfo.activityInfo.packageName;
        synchronized (appLockManager) {
            appLockManager.lockedPackages.remove(packageName);
            AppUtils.removeLockedApp(context, packageName);
        }
        AppLockToast toast = new AppLockToast(context);
        String message = context.getString(R.string.this_app_unlocked, appItem.label);
        toast.nameView.setText(message);
        toast.show();
        // The position is passed through so listeners can locate the row.
        appLockManager.notifyLockChanged(appItem, position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lock, container, false);

        recyclerView = rootView.findViewById(R.id.recycle_list);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(),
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
                // The filter runs over a fresh locked list and matches labels that contain the
                // query, ignoring case. Results are copied into the adapter's own list in place,
                // and an empty box restores the list through setItems.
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
                    appAdapter.items.clear();
                    appAdapter.items.addAll(listFilter);
                    appAdapter.notifyDataSetChanged();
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

    /**
     * A layout manager that swallows IndexOutOfBoundsException during layout, so a pass that runs
     * while items are changing is dropped instead of crashing.
     */
    public class WrapContentLinearLayoutManager extends LinearLayoutManager {
        public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                // Ignore layout errors caused by data changes during layout
            }
        }
    }
}
