/*
 * Receives the bitmap Glide loads for WallpaperActivity: on success it stores it in the activity's
 * currentBitmap, shows it in the preview image and fades the preview in; on failure it only hides
 * the loading indicator.
 */
package app.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.alretra.applockfingerprint.WallpaperActivity;

public class WallpaperLoadTarget extends CustomTarget<Bitmap> {
    public final WallpaperActivity activity;

    public WallpaperLoadTarget(WallpaperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        activity.currentBitmap = resource;
        activity.previewImage.setImageBitmap(resource);
        WallpaperActivity.fadeInPreview(activity);
        // The progress is hidden both here and in onLoadFailed, so the spinner stops on whichever path runs.
        activity.showLoading(false);
    }

    @Override
    public void onLoadFailed(Drawable placeholder) {
        activity.showLoading(false);
    }

    /**
     * Nothing is released here, so currentBitmap keeps referring to the last loaded bitmap.
     */
    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
