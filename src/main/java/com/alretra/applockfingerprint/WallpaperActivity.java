/*
 * Lets the user choose a lock screen wallpaper and write it to the wallpaper file. The preview
 * starts from that file when it exists. The remote list fills a horizontal strip whose clicks come
 * back to this activity, and a gallery pick returns through onActivityResult and loads through
 * Glide into a WallpaperLoadTarget. currentBitmap holds the picture Save writes, and processing
 * mirrors the loading progress.
 */
package com.alretra.applockfingerprint;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.BaseActivity;
import app.activity.WallpaperLoadTarget;
import app.adapters.WallpaperAdapter;
import app.ads2.AppUtils;
import app.ads2.RemoteConfigHolder;
import app.decor.SpacingItemDecoration;
import app.lock.wallpaper.SaveBitmapTask;
import app.model.WallpaperItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks the lock screen wallpaper: from the gallery, one of the two bundled ones or the online
 * list of remote config wallpaper_list. Save writes the previewed picture to the wallpaper file.
 */
public class WallpaperActivity extends BaseActivity implements WallpaperAdapter.WallpaperClickListener {
    public DisplayMetrics displayMetrics;
    public ImageView previewImage;
    public Bitmap currentBitmap;
    /**
     * True from the start of a gallery load until the progress is hidden again; only showLoading
     * sets it.
     */
    public boolean processing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);
        loadBannerAd();
        displayMetrics = getResources().getDisplayMetrics();
        findViewById(R.id.action_back).setOnClickListener(v -> finish());
        previewImage = findViewById(R.id.preview_image);

        // Without a saved file the preview stays empty and currentBitmap stays null until a
        // wallpaper is chosen.
        File saved = AppUtils.getWallpaperFile(this);
        if (saved.exists()) {
            currentBitmap = BitmapFactory.decodeFile(saved.getPath());
            previewImage.setImageBitmap(currentBitmap);
        }

        String wallpaperStr = RemoteConfigHolder.getInstance().remoteConfig.getString("wallpaper_list");
        // The anonymous TypeToken subclass carries the element type, so Gson builds WallpaperItem
        // objects. The default "[]" gives an empty list, and a null result falls back to one
        // below.
        ArrayList<WallpaperItem> wallpapers = new Gson().fromJson(wallpaperStr, new TypeToken<ArrayList<WallpaperItem>>() {
        }.getType());
        RecyclerView list = findViewById(R.id.wallpaper_list);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Four density-independent pixels as pixels, e.g. density 2.75 gives 11.
        list.addItemDecoration(new SpacingItemDecoration((int) (4 * displayMetrics.density)));
        list.setAdapter(new WallpaperAdapter(wallpapers != null ? wallpapers : new ArrayList<>(), this, this));

        // currentBitmap and the file are read when Save is tapped, so it writes whichever picture
        // was previewed last.
        findViewById(R.id.btn_save).setOnClickListener(v -> new SaveBitmapTask(currentBitmap, AppUtils.getWallpaperFile(this)).execute());
    }

    /**
     * Keeps processing in step with the progress, which WallpaperLoadTarget hides when a picture
     * has loaded or failed.
     */
    @Override
    public void showLoading(boolean show) {
        processing = show;
        super.showLoading(show);
    }

    public static void fadeInPreview(WallpaperActivity activity) {
        activity.previewImage.setAlpha(0f);
        activity.previewImage.animate().alpha(1f).setDuration(300).start();
    }

    /**
     * Row 1 is the first bundled wallpaper and row 2 the second.
     */
    public void selectDefaultWallpaper(int position) {
        // Any position other than 1 picks the second bundled picture.
        currentBitmap = BitmapFactory.decodeResource(getResources(), position == 1 ? R.drawable.wallpaper_default_one : R.drawable.wallpaper_default_two);
        previewImage.setImageBitmap(currentBitmap);
        fadeInPreview(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            showLoading(true);
            // The override caps the decoded size at the screen's pixels, e.g. 1080 × 2340, rather
            // than the picked image's full size.
            Glide.with(this).asBitmap().load(data.getData())
                    .apply(new RequestOptions().override(displayMetrics.widthPixels, displayMetrics.heightPixels))
                    .into(new WallpaperLoadTarget(this));
        }
    }
}
