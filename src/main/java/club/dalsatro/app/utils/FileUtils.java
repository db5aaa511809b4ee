/*
 * Static helpers for copying and deleting files: a failed copy reaches the caller as an
 * IOException, while a failed delete is only written to the app's log.
 */
package club.dalsatro.app.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Overwrites destination with the bytes of source.
     */
    public static void copyFileToFile(File source, File destination) throws IOException {
        // FileOutputStream creates or truncates destination, and try-with-resources closes both
        // streams even when a read or write throws, which can leave destination partly written.
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
    }

    /**
     * A null or missing file is left alone.
     */
    public static void deleteFile(File file) {
        if (file != null && file.exists() && !file.delete()) {
            Log.e("Could not delete " + file.getAbsolutePath());
        }
    }

    public static void deleteFile(String path) {
        if (path != null) {
            deleteFile(new File(path));
        }
    }
}
