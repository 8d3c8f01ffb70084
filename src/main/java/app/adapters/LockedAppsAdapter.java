/*
 * Lists locked apps in a RecyclerView. When the list is empty it shows a single empty-state row
 * instead. Tapping an app row sets the item's locked flag to false and passes the item and its
 * adapter position to the LockAdapterListener. setItems refills the shared list in place.
 * removeItem takes one item out and picks the change notification that matches the row count rule
 * used by getItemCount.
 */
package app.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ads2.AppUtils;
import app.model.AppItem;

import com.alretra.applockfingerprint.R;

import java.util.List;

public class LockedAppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context context;
    /**
     * Held by reference, so the list passed to the constructor is the one that setItems and
     * removeItem change.
     */
    public List<AppItem> items;
    public LockAdapterListener listener;

    /**
     * Marks the item unlocked before handing it on.
     */
    public void onLockClick(AppItem item, int position, View view) {
        item.locked = false;
        listener.unlockApp(item, position);
    }

    public void removeItem(AppItem item) {
        // The index is taken before removal, so the position passed on is the row's old index.
        // Items not in the list are ignored. Removing the last item turns its row into the
        // empty-state row, so the count stays one.
        if (items.contains(item)) {
            int position = items.indexOf(item);
            items.remove(item);
            if (items.isEmpty()) notifyItemChanged(position);
            else notifyItemRangeRemoved(position, 1);
        }
    }

    /**
     * notifyDataSetChanged rebinds every row, which also covers switching to or from the
     * empty-state row.
     */
    public void setItems(List<AppItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public LockedAppsAdapter(Context context, LockAdapterListener listener, List<AppItem> apps) {
        this.context = context;
        this.listener = listener;
        this.items = apps;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 is the empty-state row. getItemViewType returns it only for position 0 of an
        // empty list.
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.lock_empty, parent, false);
            return new EmptyViewHolder(view);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.lock_item, parent, false);
        return new LockedAppViewHolder(view);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The empty-state row has no data, so only app rows are bound.
        if (!(holder instanceof LockedAppViewHolder)) return;

        AppItem item = items.get(position);
        if (item == null) return;

        // The icon lookup needs the package name from resolveInfo, so items without it are left
        // unbound.
        if (item.resolveInfo == null) return;

        Drawable drawable = AppUtils.getAppIcon(context, item.resolveInfo.activityInfo.packageName, context.getPackageManager());
        ((LockedAppViewHolder) holder).appIcon.setImageDrawable(drawable);

        ((LockedAppViewHolder) holder).appName.setText(item.label);
        ((LockedAppViewHolder) holder).lockIcon.setImageResource(R.drawable.ic_baseline_lock);

        // The position is the one captured at bind time. It is passed on through onLockClick.
        holder.itemView.setOnClickListener(view -> onLockClick(item, position, view));
    }

    @Override
    public int getItemCount() {
        // An empty list still gives one row, the empty-state row. For example, 0 items give 1 and
        // 3 items give 3.
        if (items.size() == 0) {
            return 1;
        }
        else
            return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items.size() == 0 && position == 0)
            return 1;
        else
            return 0;

    }

    public interface LockAdapterListener {
        void unlockApp(AppItem appItem, int position);
    }

    public static class LockedAppViewHolder extends RecyclerView.ViewHolder {

        public ImageView appIcon;
        public ImageView lockIcon;
        public TextView appName;

        public LockedAppViewHolder(View view) {
            super(view);
            appIcon = view.findViewById(R.id.app_icon);
            lockIcon = view.findViewById(R.id.lock_icon);
            appName = view.findViewById(R.id.app_name);

        }
    }

    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View view) {
            super(view);
        }
    }
}
