/*
 * Runs one download off the main thread between the activity's progress-bar calls. onPreExecute
 * shows the bar, and doInBackground streams the first URL into a cache file. onPostExecute closes
 * the bar, then shares the file or shows an error toast.
 */
package club.dalsatro.app.asynctasks;

import android.os.AsyncTask;

import club.dalsatro.app.R;
import club.dalsatro.app.activities.base.BaseActivity;
import club.dalsatro.app.helpers.DalsatroUtils;
import club.dalsatro.app.utils.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the video at the given URL into the cache (which the FileProvider shares), with the
 * activity's progress dialog, then offers it to share.
 */
public class DownloadAndSendFileAsyncTask extends AsyncTask<String, Void, File> {
    private static final String DOWNLOAD_FOLDER = "downloads";

    private final BaseActivity activity;

    public DownloadAndSendFileAsyncTask(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.showProgressBar();
    }

    @Override
    protected File doInBackground(String... urls) {
        String url = urls[0];
        File folder = new File(activity.getCacheDir(), DOWNLOAD_FOLDER);
        folder.mkdirs();
        // The file takes the text after the last slash, e.g. .../clips/abc.mp4 gives abc.mp4; a
        // later download with the same name overwrites it.
        File file = new File(folder, url.substring(url.lastIndexOf('/') + 1));
        try (InputStream input = new BufferedInputStream(new URL(url).openStream());
             OutputStream output = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            return file;
        } catch (Exception e) {
            Log.e("Download failed: " + e.getMessage());
            // A partly written file is removed, and null tells onPostExecute to show the error.
            file.delete();
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        activity.closeProgressBar();
        if (file != null) {
            DalsatroUtils.shareVideo(activity, file);
        } else {
            DalsatroUtils.showToast(activity, R.string.error_something_wrong);
        }
    }
}
