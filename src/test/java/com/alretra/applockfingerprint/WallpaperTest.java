/*
 * Robolectric tests of the wallpaper picker as it is opened from the settings row. They cover
 * bundled rows, a gallery pick made through ACTION_OPEN_DOCUMENT, and online rows described by a
 * JSON list in remote config. Native graphics mode gives the bitmaps real pixels, so their colours
 * and contents can be compared. Images load off the main thread while the activity's processing
 * flag is set; await polls for the result by idling the main looper and sleeping in real time. The
 * saved wallpaper file is read back by the passcode and pattern lock screens, which both show it.
 */
package com.alretra.applockfingerprint;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.ads2.AppUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // commit writes the flag synchronously, so it is stored before any activity is built and
        // reads it.
        app.getSharedPreferences("app_lock", Context.MODE_PRIVATE).edit().putBoolean("first_recover_pass", true).commit();
    }

    /** WallpaperActivity as the settings row opens it. */
    private WallpaperActivity open() {
        AppLockSettingActivity settings = Robolectric.buildActivity(AppLockSettingActivity.class).setup().get();
        // Going through the settings click means the picker gets whatever extras the settings
        // screen adds to its intent.
        settings.findViewById(R.id.wallpaper).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(WallpaperActivity.class, intent).setup().get();
    }

    /** The wallpaper view of a lock screen as the launcher route opens it. */
    private ImageView lockScreen(Class<? extends Activity> type) {
        return Robolectric.buildActivity(type).setup().get().findViewById(R.id.wallpaper);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Runs at most 200 rounds of 25 ms of real sleep, about 5 s, and idles the looper each
        // round so results posted from background threads are delivered; the final assertion fails
        // the test if the condition never holds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    private static View row(Activity a, int position) {
        RecyclerView list = a.findViewById(R.id.wallpaper_list);
        // Scrolling makes the list bind the row, and 50 ms lets layout run; a row that is still
        // unbound gives a null holder and fails the test.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Bitmap shown(ImageView view) {
        Drawable d = view.getDrawable();
        // Returns null for an empty view or for any drawable that is not a bitmap.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    private String png(String name, int color) throws Exception {
        // Writes a 40 by 60 PNG of one solid colour to the cache directory and returns its file
        // URI, which serves both as a picked document and as an online URL.
        Bitmap b = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f).toString();
    }

    /** Shows the full picture of a gallery pick or an online row, then checks its colour. */
    private static void awaitPreview(WallpaperActivity w, int color) throws InterruptedException {
        // processing must still be true straight after the pick or click, which shows that loading
        // runs in the background.
        assertTrue(w.processing);
        await(() -> !w.processing);
        assertSame(w.currentBitmap, shown(w.previewImage));
        // The image is one solid colour, so checking its top-left pixel is enough.
        assertEquals(color, w.currentBitmap.getPixel(0, 0));
    }

    @Test
    public void bundledWallpaperIsShownAndSavedToTheWallpaperFile() throws Exception {
        WallpaperActivity w = open();
        assertNull(shown(w.previewImage));
        // Row 0 is the gallery pick and rows 1 and 2 are the bundled images; online rows start at
        // position 3.
        row(w, 2).performClick();
        Bitmap two = BitmapFactory.decodeResource(w.getResources(), R.drawable.wallpaper_default_two);
        assertTrue(two.sameAs(shown(w.previewImage)));
        row(w, 1).performClick();
        Bitmap one = BitmapFactory.decodeResource(w.getResources(), R.drawable.wallpaper_default_one);
        assertSame(w.currentBitmap, shown(w.previewImage));
        assertTrue(one.sameAs(w.currentBitmap));

        assertNull("no wallpaper saved yet", shown(lockScreen(PassCodeActivity.class)));
        File file = AppUtils.getWallpaperFile(w);
        w.findViewById(R.id.btn_save).performClick();
        // Saving writes the file in the background, so the test waits until the decoded file
        // matches the chosen image.
        await(() -> one.sameAs(BitmapFactory.decodeFile(file.getPath())));
        assertTrue(one.sameAs(shown(open().previewImage)));
        assertTrue(one.sameAs(shown(lockScreen(PassCodeActivity.class))));
        assertTrue(one.sameAs(shown(lockScreen(PatternActivity.class))));
    }

    @Test
    public void pickedImageIsShownInThePreview() throws Exception {
        WallpaperActivity w = open();
        row(w, 0).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(w).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        shadowOf(w).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(png("picked.png", Color.RED))));
        awaitPreview(w, Color.RED);
    }

    @Test
    public void onlineWallpapersShowThumbnailsAndPreviewTheFullPicture() throws Exception {
        int[] colors = {Color.BLUE, Color.GREEN, Color.YELLOW, Color.MAGENTA};
        String list = "[";
        // With i = 0 and 2, this builds two entries: a blue thumb with a green image, and a yellow
        // thumb with a magenta image.
        for (int i = 0; i < 4; i += 2) {
            list += (i > 0 ? "," : "") + "{\"thumbUrl\":\"" + png("w" + i + ".png", colors[i])
                    + "\",\"imageUrl\":\"" + png("w" + (i + 1) + ".png", colors[i + 1]) + "\"}";
        }
        // The app's defaults are kept and only wallpaper_list is replaced; they are set before the
        // picker opens, so it reads the list when it is created.
        Map<String, Object> defaults = AppLockApplication.remoteConfigDefaults();
        defaults.put("wallpaper_list", list + "]");
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(defaults);

        WallpaperActivity w = open();
        for (int i = 0; i < 2; i++) {
            // The two online entries sit at positions 3 and 4. Both values are declared inside the
            // loop because the lambda below needs effectively final locals.
            int position = 3 + i, color = colors[2 * i];
            await(() -> {
                Bitmap thumb = shown(row(w, position).findViewById(R.id.image_thumb_view));
                return thumb != null && thumb.getPixel(0, 0) == color;
            });
        }
        // Clicking row 4 must replace its yellow thumb with the full magenta image.
        row(w, 4).performClick();
        awaitPreview(w, Color.MAGENTA);
    }
}
