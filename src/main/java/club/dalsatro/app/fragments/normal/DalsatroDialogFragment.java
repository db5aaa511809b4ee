/*
 * Shows one dalsatro in a dialog. The dialog plays its video and lets the user send, favourite,
 * delete or replay it. Arguments set in newInstance are read in onCreate, and onCreateView binds
 * the views and prepares the player. Once the player is ready, the video starts at once. The
 * shared MediaPlayer field mp stays null until then, so the replay and stop paths do nothing
 * before preparation. Each action button first stops playback. Deletions post a
 * RemovedDalsatroEvent and close the dialog, and favourite changes post a FavouriteClickedEvent so
 * other screens can refresh.
 */
package club.dalsatro.app.fragments.normal;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import club.dalsatro.app.R;
import club.dalsatro.app.activities.base.BaseActivity;
import club.dalsatro.app.asynctasks.DownloadAndSendFileAsyncTask;
import club.dalsatro.app.events.FavouriteClickedEvent;
import club.dalsatro.app.events.RemovedDalsatroEvent;
import club.dalsatro.app.helpers.FavouritesHandler;
import club.dalsatro.app.helpers.MyDalsatroHandler;
import club.dalsatro.app.helpers.PinHandler;
import club.dalsatro.app.helpers.DalsatroUtils;
import club.dalsatro.app.models.objects.Dalsatro;
import club.dalsatro.app.models.responses.DeleteResponse;
import club.dalsatro.app.retrofit.ApiClient;
import club.dalsatro.app.retrofit.RetryCallback;
import club.dalsatro.app.dalsaTroApplication;
import club.dalsatro.app.utils.Log;

import com.mklimek.frameviedoview.FrameVideoView;
import com.mklimek.frameviedoview.FrameVideoViewListener;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

import static club.dalsatro.app.helpers.DalsatroUtils.showToast;

/**
 * Viewer for one dalsatro. It plays the video and offers send, favourite (download in QR mode),
 * delete and replay.
 */
public class DalsatroDialogFragment extends DialogFragment {

    /**
     * Argument keys used by newInstance when writing and by onCreate when reading.
     */
    private static final String IS_QR_CODE = "is_qr_code";
    private static final String DALSATRO = "dalsatro";

    @BindView(R.id.ibClose)
    ImageButton ibClose;
    @BindView(R.id.ibDelete)
    ImageButton ibDelete;
    @BindView(R.id.ibFavourite)
    ImageButton ibFavourite;
    @BindView(R.id.vvVideo)
    FrameVideoView vvVideo;
    @BindView(R.id.ibReplay)
    ImageButton ibReplay;

    /**
     * Returned by ButterKnife.bind and released in onDestroyView; after that the bound view fields
     * are null.
     */
    private Unbinder unbinder;

    private Dalsatro dalsatro;
    /**
     * In QR mode the favourite button works as a one-way "download into favourites" and delete
     * only removes the favourite entry.
     */
    private boolean isQRCode = false;

    /**
     * Admins see the delete button for every dalsatro, not only for pinned or local ones.
     */
    private boolean isAdmin = false;

    /**
     * Sent with the stored pin on server deletes.
     */
    private String deviceId;
    /**
     * Set by the player's prepared callback; null means playback is not ready, and every use
     * checks it first.
     */
    MediaPlayer mp;
    private BaseActivity base;

    /**
     * Same as newInstance(dalsatro, false): the normal, non-QR viewer.
     */
    public static DalsatroDialogFragment newInstance(Dalsatro dalsatro) {
        return newInstance(dalsatro, false);
    }

    public static DalsatroDialogFragment newInstance(Dalsatro dalsatro, boolean isQRCode) {
        DalsatroDialogFragment frg = new DalsatroDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_QR_CODE, isQRCode);
        args.putParcelable(DALSATRO, dalsatro);
        frg.setArguments(args);
        return frg;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is cast, so it must be an dalsaTroApplication.
        deviceId = ( (dalsaTroApplication) getActivity().getApplicationContext() ).getAppDeviceId();
        isAdmin = ( (dalsaTroApplication) getActivity().getApplicationContext() ).isAdmin();
        Bundle args = getArguments();
        // Without arguments, dalsatro stays null and the dialog dismisses itself.
        if (args != null) {
            this.dalsatro = args.getParcelable(DALSATRO);
            this.isQRCode = args.getBoolean(IS_QR_CODE, false);
        } else {
            Log.e("No arguments");
            dismiss();
        }
        // Needed for the ad check in clickedSend, so the host activity must be a BaseActivity.
        base = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_dalsatro_viewer, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // Called here rather than in onResume, so the player is set up once per view and not on
        // every return to the foreground.
        updateVideo();
        return rootView;
    }

    /**
     * Icons are refreshed on every resume because favourites and pins can change while the dialog
     * is in the background.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateFavouriteIcon();
        updateDeleteIcon();
    }

    private void updateFavouriteIcon() {
        if (isQRCode) {
            ibFavourite.setImageResource(R.drawable.ic_download);
        } else {
            if (FavouritesHandler.getInstance(getContext()).contains(dalsatro)) {
                ibFavourite.setImageResource(R.drawable.ic_heart_pressed);
            } else {
                ibFavourite.setImageResource(R.drawable.ic_heart_normal);
            }
        }
    }

    private void updateDeleteIcon() {
        // Delete is offered if this device holds a pin for the id, if the item exists only
        // locally, or if the user is an admin; otherwise the button is removed from the layout.
        if (PinHandler.getInstance(getContext()).contains(dalsatro.getId()) || dalsatro.isOnlyLocal() || isAdmin) {
            ibDelete.setVisibility(View.VISIBLE);
        } else {
            ibDelete.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.bSend)
    public void clickedSend() {
        stopVideo();
        if (base.isShouldShowAds()) {
            // send is passed as the callback, so sharing happens through the ad flow instead of
            // right away.
            base.showInterstitialAd(this::send);
        } else {
            send();
        }
    }

    private void send() {
        // Local items hold a file path in getVideo, so they are shared directly. Remote ones hold
        // a URL, which the async task downloads before sending.
        if (dalsatro.isOnlyLocal()) {
            DalsatroUtils.shareVideo(getActivity(), new File(dalsatro.getVideo()));
        } else {
            new DownloadAndSendFileAsyncTask((BaseActivity) getActivity()).execute(dalsatro.getVideo());
        }
    }

    @OnClick(R.id.ibClose)
    public void clickedClose() {
        stopVideo();
        dismiss();
    }

    @OnClick(R.id.ibDelete)
    public void clickedDelete() {
        stopVideo();
        // The QR branch never calls the server or deletes files; it only drops the favourites
        // entry.
        if (isQRCode) {
            deleteFromFavourites(dalsatro);
        } else {
            if (dalsatro.isOnlyLocal()) {
                deleteFromMyDalsatro(dalsatro);
            } else {
                // The server delete sends the item id, this device's id and the pin stored for
                // that id.
                ApiClient.getInstance()
                        .getApiService()
                        .deleteEmoji(
                                dalsatro.getId(),
                                deviceId,
                                PinHandler.getInstance(getContext()).getPin(dalsatro.getId())
                        ).enqueue(new RetryCallback<DeleteResponse>() {
                    @Override
                    public void onResponse(Call<DeleteResponse> call, Response<DeleteResponse> response) {
                        DeleteResponse resp = response.body();
                        if (resp != null) {
                            // Only the status "not found" counts as a refusal, and the server's
                            // own message is shown. Any other status is treated as success, which
                            // clears the local favourite and pin, tells listeners and closes the
                            // dialog.
                            if (resp.getStatus().equals("not found")) {
                                showToast(getContext(), resp.getMessage());
                            } else {
                                showToast(getContext(), R.string.api_call_delete_success);
                                FavouritesHandler.getInstance(getContext()).removeItem(dalsatro);
                                PinHandler.getInstance(getContext()).removePin(dalsatro.getId());
                                EventBus.getDefault().post(new RemovedDalsatroEvent(dalsatro.getIdInt()));
                                dismiss();
                            }
                        } else {
                            // A missing body is routed to onFailure so it takes the callback's
                            // failure path instead of being treated as success.
                            onFailure(call, new Throwable("Null response"));
                        }
                    }

                    @Override
                    public void onFailedAfterRetry(Throwable t) {
                        showToast(getContext(), R.string.api_call_failed);
                    }
                });
            }
        }
    }

    /**
     * Removes the item from both local lists before deleting its image and video files, then
     * notifies listeners with the id and closes.
     */
    private void deleteFromMyDalsatro(Dalsatro dalsatro) {
        MyDalsatroHandler.getInstance(getContext()).removeItem(dalsatro);
        FavouritesHandler.getInstance(getContext()).removeItem(dalsatro);
        EventBus.getDefault().post(new RemovedDalsatroEvent(this.dalsatro.getIdInt()));
        deleteLocalFiles(dalsatro);
        dismiss();
    }

    private void deleteFromFavourites(Dalsatro dalsatro) {
        FavouritesHandler.getInstance(getContext()).removeItem(dalsatro);
        EventBus.getDefault().post(new RemovedDalsatroEvent(this.dalsatro.getIdInt()));
        dismiss();
    }


    @OnClick(R.id.ibFavourite)
    public void clickedFavourite() {
        if (isQRCode) {
            // addItem's boolean picks the toast: true means it was newly stored, false means it
            // was already there. The icon is not refreshed in this branch because QR mode always
            // shows the download icon.
            if (FavouritesHandler.getInstance(getContext()).addItem(dalsatro)) {
                showToast(getContext(), R.string.downloaded);
            } else {
                showToast(getContext(), R.string.error_already_downloaded);
            }
        } else {
            // Outside QR mode the button toggles membership, and the heart icon is redrawn to
            // match.
            if (FavouritesHandler.getInstance(getContext()).contains(dalsatro)) {
                FavouritesHandler.getInstance(getContext()).removeItem(dalsatro);
                showToast(getContext(), R.string.removed_favourite);
            } else {
                FavouritesHandler.getInstance(getContext()).addItem(dalsatro);
                showToast(getContext(), R.string.added_favourite);
            }
            updateFavouriteIcon();
        }
        EventBus.getDefault().post(new FavouriteClickedEvent());
    }

    /**
     * The results of File.delete are ignored, so a missing file does not stop the delete flow.
     */
    private void deleteLocalFiles(Dalsatro dalsatro) {
        new File(dalsatro.getImage()).delete();
        new File(dalsatro.getVideo()).delete();
    }

    /**
     * Works as a toggle. While playing it stops and rewinds; otherwise it hides the replay button,
     * restores full opacity and plays from the start. Any player exception becomes an error toast.
     */
    @OnClick(R.id.ibReplay)
    public void clickedReplay() {
        if (mp != null) {
            try {
                if (mp.isPlaying()) {
                    stopVideo();
                } else {
                    ibReplay.setVisibility(View.GONE);
                    vvVideo.setAlpha(1.0f);
                    mp.seekTo(0);
                    mp.start();
                }
            } catch (Exception e) {
                showToast(getContext(), R.string.error_play_video);
            }
        }
    }

    private void updateVideo() {
        Log.d("setup Video");
        try {
            // The URI comes straight from getVideo, so it may be a local path or a remote URL.
            vvVideo.setup(Uri.parse(dalsatro.getVideo()), -1);
            vvVideo.setFrameVideoViewListener(new FrameVideoViewListener() {
                @Override
                public void mediaPlayerPrepared(MediaPlayer mediaPlayer) {
                    mp = mediaPlayer;
                    // Looping is turned off so the completion listener fires. That listener
                    // rewinds and shows the replay overlay.
                    mp.setLooping(false);
                    mp.setOnCompletionListener(player -> {
                        player.seekTo(0);
                        videoFinished();
                    });
                    // mp is not playing yet at this point, so this takes the start branch and
                    // plays the video automatically once it is prepared.
                    clickedReplay();
                }

                @Override
                public void mediaPlayerPrepareFailed(MediaPlayer mediaPlayer, String s) {
                    showToast(getContext(), R.string.error_play_video);
                }
            });
        } catch (Exception e) {
            showToast(getContext(), R.string.error_play_video);
        }
    }

    /**
     * The replay button, together with a half-transparent video, marks the stopped state;
     * clickedReplay reverses both.
     */
    final void videoFinished() {
        ibReplay.setVisibility(View.VISIBLE);
        vvVideo.setAlpha(0.5f);
    }

    /**
     * Pauses and rewinds, then shows the stopped state. Errors from a player in a bad state are
     * only logged, so the caller's action still goes ahead.
     */
    private void stopVideo() {
        if (mp != null) {
            try {
                mp.pause();
                mp.seekTo(0);
                videoFinished();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the view fields are null; a second unbind throws from the binding class.
        unbinder.unbind();
    }
}
