/*
 * Shows one animated dalsatro read from its parcelable argument. onCreateView sets up a
 * FrameVideoView, whose prepared MediaPlayer is kept in mp and started at once, and each resume
 * re-enables or disables editing and deleting and refreshes the favourite heart. Buttons go
 * through onViewClicked to play or stop, send (through showInterstitialAd when the activity wants
 * ads), open the edit activities, toggle the favourite or delete. A local-only dalsatro is deleted
 * directly with its records and files, and a shared one through the API; on success both paths
 * post RemovedDalsatroEvent and leave the screen.
 */
package club.dalsatro.app.fragments.animated;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import club.dalsatro.app.R;
import club.dalsatro.app.activities.animated.CreateAnimatedDalsatroActivity;
import club.dalsatro.app.activities.animated.EditAudioAnimatedDalsatroActivity;
import club.dalsatro.app.activities.base.BaseActivity;
import club.dalsatro.app.asynctasks.DownloadAndSendFileAsyncTask;
import club.dalsatro.app.events.FavouriteClickedEvent;
import club.dalsatro.app.events.RemovedDalsatroEvent;
import club.dalsatro.app.fragments.base.BaseFragment;
import club.dalsatro.app.helpers.FavouritesHandler;
import club.dalsatro.app.helpers.MyDalsatroHandler;
import club.dalsatro.app.helpers.PinHandler;
import club.dalsatro.app.helpers.DalsatroUtils;
import club.dalsatro.app.models.objects.Dalsatro;
import club.dalsatro.app.models.responses.DeleteResponse;
import club.dalsatro.app.retrofit.ApiClient;
import club.dalsatro.app.retrofit.RetryCallback;
import club.dalsatro.app.utils.FileUtils;
import club.dalsatro.app.widgets.IconTextButton;

import com.mklimek.frameviedoview.FrameVideoView;
import com.mklimek.frameviedoview.FrameVideoViewListener;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Detail screen for one animated dalsatro: plays its video, toggles favourite, sends, edits and
 * deletes it. Requires the dalsatro argument, which nearly every method reads.
 */
public class AnimatedDalsatroFragment extends BaseFragment {

    /**
     * Key for both the fragment argument and the intent extra given to the edit activities.
     */
    private static final String DALSATRO = "dalsatro";

    public static AnimatedDalsatroFragment newInstance(Dalsatro dalsatro) {

        AnimatedDalsatroFragment fragment = new AnimatedDalsatroFragment();

        Bundle args = new Bundle();
        args.putParcelable(DALSATRO, dalsatro);
        fragment.setArguments(args);

        return fragment;
    }

    private Dalsatro dalsatro;

    @BindView(R.id.vvVideo)
    FrameVideoView vvVideo;
    @BindView(R.id.ibFavourite)
    ImageButton ibFavourite;
    @BindView(R.id.itbPlay)
    IconTextButton itbPlay;
    @BindView(R.id.itbDelete)
    IconTextButton itbDelete;
    @BindView(R.id.itbEditAudio)
    IconTextButton itbEditAudio;
    @BindView(R.id.itbEditFace)
    IconTextButton itbEditFace;

    /**
     * Host activity, cast in onCreate and used only for the ad check before sending.
     */
    private BaseActivity base;

    /**
     * Player handed over by the video view once it is prepared; it is null until then, so play and
     * stop do nothing before that.
     */
    MediaPlayer mp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {

            dalsatro = getArguments().getParcelable(DALSATRO);
        }
        base = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_animated_dalsatro, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Runs on every view creation, so a recreated view sets up playback again.
        updateVideo();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        updateIcons();
    }

    private void updateIcons() {

        // Editing and deleting are allowed only if this device holds a PIN for the dalsatro, the
        // dalsatro exists only locally, or the user is an admin. Rechecked on every resume.
        if (PinHandler.getInstance(getContext()).contains(dalsatro.getId()) ||
                dalsatro.isOnlyLocal() || (application != null && application.isAdmin())) {

            itbEditAudio.setEnabled(true);
            itbEditFace.setEnabled(true);
            itbDelete.setEnabled(true);
        } else {
            itbEditAudio.setEnabled(false);
            itbEditFace.setEnabled(false);
            itbDelete.setEnabled(false);
        }
        updateFavouriteIcon();
    }

    private void updateVideo() {

        try {
            vvVideo.setup(Uri.parse(dalsatro.getVideo()), -1);
            vvVideo.setFrameVideoViewListener(new FrameVideoViewListener() {
                @Override
                public void mediaPlayerPrepared(MediaPlayer mediaPlayer) {

                    // Keeps the player so the buttons and lifecycle methods can control it;
                    // looping is off so that the completion listener runs at the end of each play.
                    mp = mediaPlayer;
                    mp.setLooping(false);

                    mp.setOnCompletionListener(mp -> {
                        // Rewinds and restores the Play label when playback ends, so the next
                        // press starts from the beginning.
                        mp.seekTo(0);
                        showPlayButton();
                    });
                    // Starts playback as soon as the video is ready; mp is already set, so
                    // clickedPlay does not return early.
                    clickedPlay();
                }

                @Override
                public void mediaPlayerPrepareFailed(MediaPlayer mediaPlayer, String errorMessage) {

                    DalsatroUtils.showToast(getContext(), R.string.error_play_video);
                }
            });
        } catch (Exception e) {

            DalsatroUtils.showToast(getContext(), R.string.error_play_video);
        }
    }

    private void updateFavouriteIcon() {
        // Membership is read from the FavouritesHandler singleton, so changes made elsewhere show
        // here on resume or on a FavouriteClickedEvent.
        if (FavouritesHandler.getInstance(getContext()).contains(dalsatro)) {

            ibFavourite.setImageResource(R.drawable.ic_heart_pressed);
        } else {

            ibFavourite.setImageResource(R.drawable.ic_heart_normal);
        }
    }

    @OnClick({R.id.itbEditFace, R.id.itbEditAudio, R.id.ibFavourite, R.id.itbDelete, R.id.itbPlay, R.id.bSend})
    public void onViewClicked(View view) {

        switch (view.getId()) {

            case R.id.itbPlay:

                AnimatedDalsatroFragment.this.clickedPlay();
                break;
            case R.id.itbDelete:

                clickedDelete();
                break;
            case R.id.itbEditAudio:

                // Both edit cases start their activity with this dalsatro as an extra and then go
                // back from this screen through getBack.
                Intent i = new Intent(getContext(), EditAudioAnimatedDalsatroActivity.class);
                i.putExtra(DALSATRO, dalsatro);
                startActivity(i);
                getBack();
                break;
            case R.id.itbEditFace:

                Intent intent = new Intent(getContext(), CreateAnimatedDalsatroActivity.class);
                intent.putExtra(DALSATRO, dalsatro);
                startActivity(intent);
                getBack();
                break;
            case R.id.bSend:

                if (base.isShouldShowAds()) {
                    // Passes send as the callback to showInterstitialAd, so sending depends on
                    // that method calling it.
                    base.showInterstitialAd(this::send);
                } else {
                    send();
                }
                break;
            case R.id.ibFavourite:

                // Toggles membership, then posts FavouriteClickedEvent so that subscribers
                // refresh; this fragment receives the event too while started, and the
                // updateFavouriteIcon call below also updates the heart directly.
                if (FavouritesHandler.getInstance(getContext()).contains(dalsatro)) {
                    FavouritesHandler.getInstance(getContext()).removeItem(dalsatro);
                    DalsatroUtils.showToast(getContext(), R.string.removed_favourite);

                } else {
                    FavouritesHandler.getInstance(getContext()).addItem(dalsatro);
                    DalsatroUtils.showToast(getContext(), R.string.added_favourite);
                }
                EventBus.getDefault().post(new FavouriteClickedEvent());
                updateFavouriteIcon();
                break;
        }
    }

    private void send() {

        // A local-only dalsatro's video string is treated as a file path and shared directly;
        // otherwise DownloadAndSendFileAsyncTask is given the stored video location.
        if (dalsatro.isOnlyLocal()) {

            DalsatroUtils.shareVideo(getActivity(), new File(dalsatro.getVideo()));
        } else {

            new DownloadAndSendFileAsyncTask((BaseActivity) getActivity()).execute(dalsatro.getVideo());
        }
    }

    private void clickedDelete() {

        // Stops playback first, since a local dalsatro's video file is removed below.
        stopVideo();

        if (dalsatro.isOnlyLocal()) {

            deleteFromMyDalsatro(dalsatro);
        } else {

            // Sends the device id and this dalsatro's stored PIN. Favourites, PIN and the screen are
            // cleared only when the answer's status is not "not found".
            ApiClient.getInstance().getApiService().deleteEmoji(dalsatro.getId(), application.getAppDeviceId(),
                    PinHandler.getInstance(getContext()).getPin(dalsatro.getId())).enqueue(new RetryCallback<DeleteResponse>() {
                @Override
                public void onResponse(Call<DeleteResponse> call, Response<DeleteResponse> response) {

                    DeleteResponse body = response.body();
                    // A null body is routed to onFailure as a Null response error.
                    if (body != null) {
                        // In the not-found case the toast shows the server's own message instead
                        // of a fixed string.
                        if (body.getStatus().equals("not found")) {

                            DalsatroUtils.showToast(getContext(), body.getMessage());
                        } else {

                            DalsatroUtils.showToast(getContext(), R.string.api_call_delete_success);
                            FavouritesHandler.getInstance(getContext()).removeItem(dalsatro);
                            PinHandler.getInstance(getContext()).removePin(dalsatro.getId());
                            EventBus.getDefault().post(new RemovedDalsatroEvent(dalsatro.getIdInt()));
                            getBack();
                        }
                    } else {

                        onFailure(call, new Throwable("Null response"));
                    }
                }

                @Override
                public void onFailedAfterRetry(Throwable t) {

                    // Shows a generic failure toast and leaves the screen open.
                    DalsatroUtils.showToast(getContext(), R.string.api_call_failed);
                }
            });
        }
    }

    /**
     * Stored records go and RemovedDalsatroEvent is posted before the files are deleted and the
     * screen closes.
     */
    private void deleteFromMyDalsatro(Dalsatro dalsatro) {

        MyDalsatroHandler.getInstance(getContext()).removeItem(dalsatro);
        FavouritesHandler.getInstance(getContext()).removeItem(dalsatro);
        EventBus.getDefault().post(new RemovedDalsatroEvent(this.dalsatro.getIdInt()));
        deleteLocalFiles(dalsatro);
        getBack();
    }

    private void deleteLocalFiles(Dalsatro dalsatro) {


        FileUtils.deleteFile(dalsatro.getImage());
        FileUtils.deleteFile(dalsatro.getVideo());

        // The audio file is optional
        if (dalsatro.getAudio() != null) {

            FileUtils.deleteFile(dalsatro.getAudio());
        }
    }

    private void getBack() {

        try {
            // Any failure here, such as a fragment no longer attached to an activity, is printed
            // and ignored, so the delete or edit flow still completes.
            getActivity().onBackPressed();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Works as a toggle: while playing it stops and rewinds, otherwise it rewinds and starts, so
     * every play begins from the start.
     */
    final void clickedPlay() {

        if (mp != null) {

            try {
                if (mp.isPlaying()) {

                    stopVideo();
                } else {

                    mp.seekTo(0);
                    mp.start();
                    showStopButton();
                }
            } catch (Exception e) {

                DalsatroUtils.showToast(getContext(), R.string.error_play_video);
            }
        }
    }

    private void stopVideo() {

        // Pauses rather than stops, so the player stays prepared and clickedPlay can start it
        // again.
        if (mp != null) try {
            mp.pause();
            mp.seekTo(0);
            showPlayButton();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void showStopButton() {

        itbPlay.setIcon(R.drawable.selector_ic_stop);
        itbPlay.setText(R.string.b_stop);
    }

    final void showPlayButton() {

        itbPlay.setIcon(R.drawable.selector_ic_play);
        itbPlay.setText(R.string.b_play);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback halts whenever the fragment leaves the foreground.
        stopVideo();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered only between onStart and onStop, so favourite events posted while stopped are
        // missed; onResume refreshes the icon to make up for them.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavouriteClicked(FavouriteClickedEvent event) {
        updateFavouriteIcon();
    }
}
