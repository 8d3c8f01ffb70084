/*
 * Shows installed apps with a lock or unlock icon in a RecyclerView. The list can be split into
 * two sections by title rows. When titlePosition is -1 there are no title rows, and each adapter
 * position is a list index. Otherwise title rows sit at adapter position 0 and at titlePosition,
 * and every app row is shifted to skip the titles before it. A tap on an app row passes the item
 * and its adapter position to the AppSelectionListener. updateList refills the same list object
 * and resets the section split.
 */
package app.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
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

public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context context;
    /**
     * updateList clears and refills this list object, so the list passed to the constructor
     * changes along with it.
     */
    public List<AppItem> items;
    /**
     * -1 means no title rows. Any other value is the adapter position of the second title row.
     */
    public int titlePosition;
    public AppSelectionListener listener;

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if ((holder instanceof AppViewHolder)) {

            // Maps the adapter position to a list index. For example, with titlePosition 3,
            // adapter positions 1 and 2 become indices 0 and 1, and position 4 becomes index 2,
            // because two title rows come before it.
            int pos;
            if (titlePosition != -1) {
                if (position > 0 && position <= titlePosition)
                    pos = position - 1;
                else
                    pos = (position - 2);

            } else pos = position;

            AppItem item = items.get(pos);
            if (item == null) return;

            // The icon is looked up by the package name of the item's resolved activity, so items
            // need a non-null resolveInfo.
            Drawable drawable = AppUtils.getAppIcon(context, item.resolveInfo.activityInfo.packageName, context.getPackageManager());
            ((AppViewHolder) holder).appIcon.setImageDrawable(drawable);

            ((AppViewHolder) holder).appName.setText(item.label);
            ((AppViewHolder) holder).lockIcon.setImageResource(item.locked ? R.drawable.ic_baseline_lock : R.drawable.ic_lock_open);

            // The listener receives the adapter position, not the list index.
            holder.itemView.setOnClickListener(view -> {
                listener.toggleAppLock(item, position);
            });
        } else if (holder instanceof TitleViewHolder) {
            // Position 0 gets the recommended-apps heading and titlePosition gets the all-apps
            // heading.
            if (position == 0)
                ((TitleViewHolder) holder).title.setText(context.getText(R.string.recommend_apps));
            else if (position == titlePosition)
                ((TitleViewHolder) holder).title.setText(context.getText(R.string.all_apps));
       }
    }

    /**
     * The two extra rows are the title rows. For example, 5 items with titles give 7 rows.
     */
    @Override
    public int getItemCount() {
        if (titlePosition != -1)
            return items.size() + 2;
        else
            return items.size();
    }

    /**
     * 0 marks a title row and 1 marks an app row. onCreateViewHolder chooses the layout by these
     * same values.
     */
    @Override
    public int getItemViewType(int position) {
        if (titlePosition != -1 && (position == 0 || position == titlePosition)){
            return 0;
        }else {
            return 1;
         }
    }

    /**
     * notifyDataSetChanged rebinds every row, because a new titlePosition can move every index
     * mapping at once.
     */
    public void updateList(List<AppItem> items, int titlePosition){
        this.items.clear();
        this.items.addAll(items);
        this.titlePosition = titlePosition;
        notifyDataSetChanged();
    }

    public AppListAdapter(Context context, List<AppItem> items, int titlePosition,AppSelectionListener listener) {
        this.context = context;
        this.items = items;
        this.titlePosition = titlePosition;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 inflates the title layout. Any other type gets an app row.
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.lock_item_title, parent, false);
            return new TitleViewHolder(view);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.lock_item, parent, false);
        return new AppViewHolder(view);
    }

    public interface AppSelectionListener {
        void toggleAppLock(AppItem appItem, int position);
    }


    public class AppViewHolder extends RecyclerView.ViewHolder {

        public ImageView appIcon;
        public ImageView lockIcon;
        public TextView appName;

        public AppViewHolder(View view) {
            super(view);
            appIcon = view.findViewById(R.id.app_icon);
            lockIcon = view.findViewById(R.id.lock_icon);
            appName = view.findViewById(R.id.app_name);

        }
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public TitleViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.lock_item_title);
            // The text color is picked once, when the holder is created. White is used in night
            // mode and black otherwise, based on the current UI mode.
            if ((view.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                title.setTextColor(Color.WHITE);
            } else {
                title.setTextColor(Color.BLACK);
            }
        }
    }

}
