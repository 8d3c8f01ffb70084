package app.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import b.e.a.r.j.c_2;
import b.e.a.r.k.b_2;

import com.alretra.applockfingerprint.WallpaperActivity;

public class WallpaperLoadTarget extends c_2 {
    public final WallpaperActivity activity;

    public WallpaperLoadTarget(WallpaperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void b(Object resource, b_2 transition) {
        Bitmap bitmap = (Bitmap) resource;
        // The bitmap is stored on the activity before it is shown, so the activity keeps a
        // reference to what is previewed.
        activity.currentBitmap = bitmap;
        activity.previewImage.setImageBitmap(bitmap);
        WallpaperActivity.fadeInPreview(activity);
        // The progress is hidden both here and in c, so the spinner stops on whichever path runs.
        activity.showSignInProgress(false);
    }

    @Override
    public void c(Drawable placeholder) {
        activity.showSignInProgress(false);
    }

    @Override
    public void f(Drawable placeholder) {
    }
}
