package app.activity;

import b.f.e.w.a_2;

import app.ui.activity.model.AppLockItem;

import com.alretra.applockfingerprint.AppLockSettingActivity;

import java.util.ArrayList;

/**
 * Keeps a reference to the settings activity, typed over an ArrayList of AppLockItem, with no
 * behaviour of its own.
 */
public class AppLockListLoader extends a_2<ArrayList<AppLockItem>> {
    public final AppLockSettingActivity activity;

    public AppLockListLoader(AppLockSettingActivity activity) {
        this.activity = activity;
    }
}
