/*
 * File helpers for the create screens: a working folder under the files dir, JPEG saving of a
 * bitmap or of what a view draws, and centring one bitmap on another.
 */
package club.dalsatro.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AssetsUtils {
    private static final String STORAGE_FOLDER = "dalsatro";

    /**
     * Working folder of the create screens, inside the app's files dir so that the FileProvider
     * can share what is made there. Made when missing: the thumbnail is saved there before any
     * caller makes it.
     */
    public static File getStorageDir(Context context) {
        File dir = new File(context.getFilesDir(), STORAGE_FOLDER);
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        return dir;
    }

    public static void saveImage(Bitmap bitmap, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 90; compress returning false becomes an IOException, and try-with-resources
            // closes the stream either way.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("Could not write " + file.getAbsolutePath());
            }
        }
    }

    /**
     * Saves what the view draws at its current size.
     */
    public static void saveImage(View view, File file) throws IOException {
        // The view must be laid out, since a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        saveImage(bitmap, file);
        // The bitmap belongs to this method, so it is recycled once written.
        bitmap.recycle();
    }

    /**
     * Draws overlay centred on background and returns background.
     */
    public static Bitmap bitmapOverlayToCenter(Bitmap background, Bitmap overlay) {
        // background must be mutable, since the canvas draws into it. Example: a 100×100
        // background and a 40×60 overlay put the overlay at (30, 20); a larger overlay gets
        // negative offsets and is clipped.
        Canvas canvas = new Canvas(background);
        canvas.drawBitmap(overlay, (background.getWidth() - overlay.getWidth()) / 2f,
                (background.getHeight() - overlay.getHeight()) / 2f, null);
        return background;
    }
}
