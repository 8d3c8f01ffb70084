/*
 * Shows a wallpaper grid in a RecyclerView. Three fixed rows come first: pick from the gallery,
 * default wallpaper one and default wallpaper two. After them comes one row per WallpaperItem.
 * Every action casts listener to WallpaperActivity and reads its processing flag, displayMetrics
 * and loading indicator. The listener passed in must therefore be that activity, because
 * WallpaperClickListener declares no methods. A tap on a remote thumbnail loads the full image as
 * a bitmap at screen size into a WallpaperLoadTarget. A tap on the gallery row opens the system
 * document picker for images.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.WallpaperLoadTarget;
import app.model.WallpaperItem;

import com.alretra.applockfingerprint.R;
import com.alretra.applockfingerprint.WallpaperActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class WallpaperAdapter extends RecyclerView.Adapter {

    public ArrayList<WallpaperItem> wallpapers;
    public Context context;
    /**
     * Created once from the constructor's context and reused for every row.
     */
    public LayoutInflater inflater;
    /**
     * Each click path casts this to WallpaperActivity. Any other implementation throws
     * ClassCastException on the first tap.
     */
    public WallpaperClickListener listener;

    public WallpaperAdapter(ArrayList<WallpaperItem> wallpapers, Context context, WallpaperClickListener listener) {
        this.wallpapers = wallpapers;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.wallpaper_item, parent, false);
        return new WallpaperViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WallpaperViewHolder viewHolder = (WallpaperViewHolder) holder;
        // Positions 0 to 2 are the fixed rows and never read the wallpapers list.
        if (position < 3) {
            if (position == 0) {
                viewHolder.thumb.setImageResource(R.drawable.ic_add_from_other);
                viewHolder.itemView.setOnClickListener(this::onAddFromGallery);
                return;
            } else if (position == 1) {
                viewHolder.thumb.setImageResource(R.drawable.wallpaper_default_one);
                // Passes 1 or 2, the adapter position, to tell the activity which default
                // wallpaper was chosen.
                viewHolder.itemView.setOnClickListener(view -> ((WallpaperActivity) listener).selectDefaultWallpaper(position));
                return;
            } else if (position == 2) {
                viewHolder.thumb.setImageResource(R.drawable.wallpaper_default_two);
                viewHolder.itemView.setOnClickListener(view -> ((WallpaperActivity) listener).selectDefaultWallpaper(position));
                return;
            } else {
                return;
            }
        } else if (!this.wallpapers.isEmpty()) {
            // Loads the thumbnail center-cropped into the item's image view.
            // Example: position 5 shows wallpapers.get(2).
            String thumbUrl = this.wallpapers.get(position - 3).thumbUrl;
            Glide.with(this.context).load(thumbUrl).centerCrop().into(viewHolder.thumb);

            // The bound position is converted back to a list index inside previewWallpaper.
            viewHolder.itemView.setOnClickListener(view -> previewWallpaper(position, view));
        } else {
            return;
        }
    }

    /**
     * The three fixed rows are always present, so an empty list still shows 3 rows.
     */
    public int getItemCount() {
        return this.wallpapers.size() + 3;
    }

    /**
     * Ignored while the activity is processing. Otherwise it starts an openable image picker whose
     * result comes back to the activity with request code 5.
     */
    public void onAddFromGallery(View view) {
        if (!((WallpaperActivity) listener).processing) {
            try {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                ((WallpaperActivity) listener).startActivityForResult(intent, 5);
            } catch (Throwable e) {
                // Shown when no app can handle the picker intent.
                Toast.makeText(((WallpaperActivity) listener), "Activity not found!", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Shows the loading state first, then loads the full image at the display's pixel size.
     * skipMemoryCache keeps that bitmap out of Glide's memory cache. For example, position 4
     * previews wallpapers.get(1). Any exception while starting the request is dropped.
     */
    public void previewWallpaper(int position, View view) {
        WallpaperItem wallpaper = this.wallpapers.get(position - 3);
        if (!((WallpaperActivity) listener).processing) {
            try {
                ((WallpaperActivity) listener).showLoading(true);
                RequestBuilder<Bitmap> requestBuilder = Glide.with((WallpaperActivity) listener).asBitmap().skipMemoryCache(true).load(wallpaper.imageUrl).apply(new RequestOptions().override(((WallpaperActivity) listener).displayMetrics.widthPixels, ((WallpaperActivity) listener).displayMetrics.heightPixels));
                requestBuilder.into(new WallpaperLoadTarget((WallpaperActivity) listener));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Declares no methods. The adapter only uses it to carry the WallpaperActivity it casts to.
     */
    public interface WallpaperClickListener {

    }

    public class WallpaperViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumb;

        public WallpaperViewHolder(View itemView) {
            super(itemView);
            this.thumb = itemView.findViewById(R.id.image_thumb_view);
        }
    }

}
