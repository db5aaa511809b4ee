/*
 * Gives the home-screen tests a shared driver over HomeActivity. startHome builds and sets up the
 * activity and stores it in the home field, which every tab lookup and started-intent check then
 * reads, so each test must call it first. A tab's visible screen is whatever fragment sits in its
 * tabContainer. List rows are located through the adapter's private items field, then scrolled
 * into view and clicked, with idle after each action so the main looper drains before assertions.
 * post and upload send HTTP requests straight to server's base URL, changing data outside the app.
 */
package club.dalsatro.app.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import club.dalsatro.app.AppTestCase;
import club.dalsatro.app.R;
import club.dalsatro.app.activities.HomeActivity;
import club.dalsatro.app.fragments.normal.DalsatroDialogFragment;
import club.dalsatro.app.fragments.tabs.OptionsTabFragment;
import club.dalsatro.app.models.objects.Dalsatro;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.util.List;
import okhttp3.*;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Home screen helpers: tabs, their screens, list items, and creations put on the server over HTTP. */
abstract class HomeTestCase extends AppTestCase {
    HomeActivity home;

    void startHome() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
    }

    /**
     * Returns the first attached fragment of the given type, or null when none is attached, which
     * lets tests assert that a screen has closed.
     */
    static <T> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    <T> T tab(Class<T> type) {
        return find(home.getSupportFragmentManager(), type);
    }

    static Fragment top(OptionsTabFragment tab) {
        return tab.getChildFragmentManager().findFragmentById(R.id.tabContainer);
    }

    static void click(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
        idle();
    }

    static RecyclerView list(Fragment f) {
        return f.getView().findViewById(R.id.rvList);
    }

    static List<Dalsatro> items(RecyclerView rv) {
        // Reads the adapter's private items list by reflection, so it sees all the data the
        // adapter holds, not only the rows laid out on screen.
        return ReflectionHelpers.getField(rv.getAdapter(), "items");
    }

    static View item(RecyclerView rv, int id) {
        // Walks the items until an int id matches; an absent id runs past the end and throws
        // IndexOutOfBoundsException. The scroll and idle that follow make the RecyclerView bind a
        // holder for that position, since an off-screen row would have none and the lookup would
        // give null.
        int i = 0;
        while (items(rv).get(i).getIdInt() != id) i++;
        rv.scrollToPosition(i);
        idle();
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    static void tap(RecyclerView rv, int id) {
        item(rv, id).performClick();
        idle();
    }

    DalsatroDialogFragment viewer() {
        return tab(DalsatroDialogFragment.class);
    }

    Intent started() {
        // Pops the next intent recorded on the application's shadow, so each started activity is
        // seen once and a later call returns the following one or null.
        return shadowOf(app).getNextStartedActivity();
    }

    JsonObject post(String path, RequestBody body) throws Exception {
        Request request = new Request.Builder().url(server.getBaseUrl() + path).post(body).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // try-with-resources closes the response only after its body has been read and parsed
            // as a JSON object.
            return new Gson().fromJson(response.body().string(), JsonObject.class);
        }
    }

    /** A new creation (category 2) of that device; its id. */
    int upload(String deviceId) throws Exception {
        // One three-byte body serves both attachments, named v.mp4 and i.jpg; the reply must carry
        // an integer id field or getAsInt fails.
        RequestBody file = RequestBody.create(MediaType.parse("application/octet-stream"), new byte[] {1, 2, 3});
        return post("emojis", new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("deviceid", deviceId)
                .addFormDataPart("file_attachment_1", "v.mp4", file).addFormDataPart("file_attachment_2", "i.jpg", file)
                .build()).get("id").getAsInt();
    }
}
