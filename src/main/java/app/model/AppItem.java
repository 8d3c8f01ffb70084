package app.model;

import android.content.pm.ResolveInfo;

/**
 * One launchable app in the lists: its launcher entry, its label and whether it is locked.
 */
public class AppItem {
    public ResolveInfo resolveInfo;
    public String label;
    public boolean locked;
}
