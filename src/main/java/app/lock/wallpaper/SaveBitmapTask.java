/*
 * Writes a bitmap to a file as PNG on AsyncTask's background thread, and does nothing when the
 * bitmap is null.
 */
package app.lock.wallpaper;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;

public class SaveBitmapTask extends AsyncTask<Void, Void, Void> {

    public Bitmap bitmap;
    public File file;

    public SaveBitmapTask(Bitmap bitmap, File file) {
        this.bitmap = bitmap;
        this.file = file;
    }

    @Override
    public Void doInBackground(Void... voids) {
        try {
            if (bitmap != null) {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // Quality 100 has no effect on lossless PNG. The stream is closed by
                    // try-with-resources, and any write error is swallowed.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
        } catch (Exception ex) {
        }
        return null;
    }
}
