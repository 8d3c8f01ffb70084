/*
 * Gson TypeToken subclass that captures the type ArrayList<AppLockItem> for Gson deserialization
 * and holds the settings activity passed to its constructor.
 */
package app.activity;

import app.model.AppLockItem;

import com.alretra.applockfingerprint.AppLockSettingActivity;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class AppLockItemListType extends TypeToken<ArrayList<AppLockItem>> {
    public final AppLockSettingActivity activity;

    public AppLockItemListType(AppLockSettingActivity activity) {
        this.activity = activity;
    }
}
