/*
 * Lets the user pick a precast creation as an image and returns it to the host activity. It takes
 * the precast list's arguments, and a click downloads the item's image with OkHttp into the cache
 * directory. The activity then finishes with RESULT_OK and the file path under "path". On a failed
 * request, a gone activity or a write error, it finishes with RESULT_CANCELED.
 */
package club.dalsatro.app.fragments.normal;

import android.app.Activity;
import android.content.Intent;

import club.dalsatro.app.models.objects.Dalsatro;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SelectPreCastCreationsNormalFragment extends PrecastCreationsNormalFragment {

    public static SelectPreCastCreationsNormalFragment newInstance() {
        SelectPreCastCreationsNormalFragment fragment = new SelectPreCastCreationsNormalFragment();
        PrecastCreationsNormalFragment preCast = PrecastCreationsNormalFragment.newInstance();
        // Copying the parent's bundle gives the same list settings without repeating the keys.
        fragment.setArguments(preCast.getArguments());
        return fragment;
    }

    @Override
    public void onItemClicked(Dalsatro dalsatro) {
        // Overrides the click to download the item's image instead of any other click behaviour.
        downloadImage(dalsatro.getImage());
    }

    private void downloadImage(final String downloadUrl) {
        OkHttpClient httpClient = new OkHttpClient();
        Request request = new Request.Builder().url(downloadUrl).build();

        // enqueue runs the callbacks on an OkHttp background thread, not on the UI thread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                returnImagePath(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    // The response is closed before the failure is reported, and the failure ends
                    // in RESULT_CANCELED through returnImagePath(null).
                    onFailure(call, new IOException("Failed to download file: " + response));
                    return;
                }

                if (getActivity() == null) {
                    response.close();
                    onFailure(call, new IOException("Activity Is null"));
                    return;
                }

                int index = downloadUrl.lastIndexOf("/");
                // The file name keeps its leading slash. A URL ending in ".../img/b.png" gives
                // "/b.png". If the last slash is at index 0 or there is none, the whole URL is
                // used.
                String filename = index > 0 ? downloadUrl.substring(index, downloadUrl.length()) : downloadUrl;
                String imagePath = getActivity().getCacheDir().getAbsolutePath() + File.separator + filename;
                // The whole body is read into memory and written in one call, and
                // try-with-resources closes the stream. Any exception here, including one from the
                // write, is reported as a failure.
                try (FileOutputStream fos = new FileOutputStream(imagePath)) {
                    fos.write(response.body().bytes());
                    //Return ImagePath
                    returnImagePath(imagePath);
                } catch (Exception e) {
                    onFailure(call, new IOException("Failed to get imagePath"));
                }
            }
        });
    }

    private void returnImagePath(String imagePath) {
        Intent result = new Intent();
        // If the activity is gone there is nothing to return a result to, so the call does
        // nothing.
        if (getActivity() == null) return;
        // The file is checked again on disk, so a path that was never written is reported as
        // cancelled rather than OK.
        if (imagePath == null || !(new File(imagePath).exists())) {
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        } else {
            result.putExtra("path", imagePath);
            getActivity().setResult(Activity.RESULT_OK, result);
            getActivity().finish();
        }
    }

}
