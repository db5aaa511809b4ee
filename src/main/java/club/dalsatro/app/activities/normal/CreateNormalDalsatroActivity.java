/*
 * Builds a square video from one picture and a recorded sound, then either saves it, uploads it or
 * shares it. The user picks an image (precast, gallery or camera) and records a WAV clip. The clip
 * is converted to M4A and becomes entry 0 of the static Constants.sounds list, and the spinner
 * position selects which entry is used. GenerateDalsatroTask composites the picture onto a white
 * square and queues one copy per frame for the sound's duration into BitmapToVideoEncoder. The
 * encoder's callback posts a VideoCreationEvent, which onVideoCreationEvent turns into an upload,
 * a local entry or a share. The single MediaPlayer field is shared by playback and by duration
 * probing.
 */
package club.dalsatro.app.activities.normal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import club.dalsatro.app.R;
import club.dalsatro.app.activities.base.BaseActivity;
import club.dalsatro.app.adapters.CustomSpinnerAdapter;
import club.dalsatro.app.adapters.ImageTextAdapter;
import club.dalsatro.app.events.VideoCreationEvent;
import club.dalsatro.app.helpers.MyDalsatroHandler;
import club.dalsatro.app.helpers.PinHandler;
import club.dalsatro.app.helpers.DalsatroUtils;
import club.dalsatro.app.models.ListOption;
import club.dalsatro.app.models.objects.Dalsatro;
import club.dalsatro.app.models.responses.UploadResponse;
import club.dalsatro.app.retrofit.ApiClient;
import club.dalsatro.app.retrofit.RetryCallback;
import club.dalsatro.app.utils.AssetsUtils;
import club.dalsatro.app.utils.AudioUtils;
import club.dalsatro.app.utils.BitmapToVideoEncoder;
import club.dalsatro.app.utils.Constants;
import club.dalsatro.app.utils.Log;
import club.dalsatro.app.widgets.CustomSpinner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class CreateNormalDalsatroActivity extends BaseActivity {

    /**
     * Frame rate read from resources in onCreate. getNumberOfFrames depends on it, so it is only
     * meaningful after onCreate has run.
     */
    private static int FPS;

    /**
     * Content types for the multipart upload parts built in uploadDalsatro.
     */
    public static final MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/jpg");
    public static final MediaType MEDIA_TYPE_VIDEO = MediaType.parse("video/mp4");
    public static final MediaType MEDIA_TYPE_SOUND = MediaType.parse("audio/m4a");
    @BindView(R.id.tvAddPicture)
    TextView tvAddPicture;
    @BindView(R.id.ivPicture)
    ImageView ivPicture;
    @BindView(R.id.tvAddAudio)
    TextView tvAddAudio;
    @BindView(R.id.tvSoundName)
    TextView tvSoundName;
    @BindView(R.id.rlAudioPlayer)
    View rlAudioPlayer;
    @BindView(R.id.sEffect)
    CustomSpinner sEffect;
    @BindView(R.id.bSave)
    Button bSave;
    @BindView(R.id.bSend)
    Button bSend;
    @BindView(R.id.sbProgress)
    SeekBar sbProgress;
    @BindView(R.id.cbAutoUpload)
    CheckBox cbAutoUpload;
    /**
     * Picture and converted sound chosen so far. isDataSet requires both before a save or a send.
     */
    private File currentImageFile;
    private File currentSoundFile;
    private String deviceId;
    private MediaPlayer mp;
    /**
     * Recording limit in milliseconds. It caps the seek bar maximum, playback polling and the
     * duration used to count video frames.
     */
    private int maxDurationMs;
    /**
     * Runs updateSeekBarRunnable on the UI thread while a sound plays.
     */
    private final Handler mHandler = new Handler();

    @Override
    @SuppressLint({"ResourceType", "ClickableViewAccessibility"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create);
        ButterKnife.bind(this);

        deviceId = application.getAppDeviceId();

        // The resource holds seconds, so 10 becomes 10000 ms.
        maxDurationMs = getResources().getInteger(R.integer.maximum_sound_record_time) * 1000;
        FPS = getResources().getInteger(R.integer.animated_video_fps);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Disable touch on the seek bar
        sbProgress.setOnTouchListener((v, event) -> true);

        // The checkbox starts from the stored auto-upload preference, or from the resource default
        // when nothing is stored. onVideoCreationEvent reads the checkbox, not the preference.
        cbAutoUpload.setChecked(PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(getString(R.string.key_auto_upload), getResources().getBoolean(R.bool.default_value_autoupload)));

        checkStoragePermission();

        configureSpinner();
    }

    private void configureSpinner() {
        // Spinner positions line up with Constants.sounds indexes, and getSelectedFileSound
        // depends on that.
        sEffect.setAdapter(new CustomSpinnerAdapter(this, 0, context.getResources().getStringArray(R.array.sound_effects)));
        sEffect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The label only changes when the list holds a file at the selected position;
                // otherwise the previous name stays.
                runOnUiThread(() -> {
                    if (getSelectedFileSound() != null)
                        tvSoundName.setText(getSelectedFileSound().getName());
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop, so a video that finishes while the
        // activity is stopped is not handled here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @OnClick({R.id.bSave, R.id.bSend, R.id.ivPicture, R.id.tvAddPicture, R.id.tvAddAudio, R.id.tvSoundName})
    public void onViewClicked(View view) {
        // Playback is stopped before any action, so a generation or dialog never starts while a
        // sound plays.
        stopSound();
        switch (view.getId()) {
            case R.id.bSave:
                if (isDataSet()) {
                    if (isShouldShowAds()) {
                        // Both buttons stay disabled while the ad shows, which blocks a second
                        // generation. save or send enables them again.
                        bSave.setEnabled(false);
                        bSend.setEnabled(false);
                        showInterstitialAd(() -> save());
                    } else
                        save();
                }
                break;
            case R.id.bSend:
                if (isDataSet()) {
                    if (isShouldShowAds()) {
                        bSend.setEnabled(false);
                        bSave.setEnabled(false);
                        showInterstitialAd(() -> send());
                    } else
                        send();
                }
                break;
            case R.id.tvAddAudio:
            case R.id.tvSoundName:
                recordAudio();
                break;
            case R.id.tvAddPicture:
            case R.id.ivPicture:
                showPictureDialogPicker();
                break;
            default:
                break;
        }
    }

    /**
     * Acts only while playing and rewinds the seek bar. A paused or finished player is left to
     * stopPlayer or the completion listener.
     */
    private void stopSound() {
        if (mp != null && mp.isPlaying()) {
            mp.seekTo(0);
            sbProgress.setProgress(0);
            mp.stop();
            mp.release();
            mp = null;
        }
    }

    private void send() {
        // false asks for a share after generation. The buttons are enabled again right after the
        // task is queued, not when it ends.
        new GenerateDalsatroTask().execute(false);
        bSave.setEnabled(true);
        bSend.setEnabled(true);
    }

    private void save() {
        new GenerateDalsatroTask().execute(true);
        bSave.setEnabled(true);
        bSend.setEnabled(true);
    }


    /**
     * Runs on the task's background thread. The preview JPEG is written first, and if that fails
     * it returns without posting an event. The encoder receives the selected effect file, while
     * the event carries entry 0 of Constants.sounds as the audio source.
     */
    private void generateDalsatro(final boolean isSave) {
        Log.d("Starts Generating Dalsatro");
        showProgressBar(getString(R.string.dialog_title_wait), getString(R.string.dialog_message_generating_dalsatro));

        // Prepare files
        File storageDir = AssetsUtils.getStorageDir(context);
        // The preview and video files below live in this directory, and each run overwrites the
        // same two names.
        storageDir.mkdirs();
        final File soundFileSource = getSoundFileSource();
        final File sound = getSelectedFileSound();
        final int numberOfFrames = getNumberOfFrames();

        // Preview image
        final File outputImageFile = new File(storageDir, "previewImage.jpg");

        // Raw video file
        final File outputVideoFile = new File(storageDir, "outputVideo.mp4");

        // Save preview image
        try {
            AssetsUtils.saveImage(getBitmapFromView(ivPicture), outputImageFile);
        } catch (IOException e) {
            e.printStackTrace();
            closeProgressBar();
            showToast(R.string.error_failed_creation_preview);
            return;
        }
        // Completion is reported asynchronously through EventBus. A null result posts the
        // no-argument event that onVideoCreationEvent reports as a creation failure.
        final BitmapToVideoEncoder specialEncoder = new BitmapToVideoEncoder(encodedVideo -> {
            if (encodedVideo != null) {
                EventBus
                        .getDefault()
                        .post(new VideoCreationEvent(null, outputImageFile, encodedVideo, soundFileSource, ((byte) sEffect.getSelectedItemPosition()), null, isSave, 2));
            } else {
                EventBus
                        .getDefault()
                        .post(new VideoCreationEvent());
            }
        });
        specialEncoder.startEncoding(getResources().getInteger(R.integer.maximum_square_image_width),
                                     getResources().getInteger(R.integer.maximum_square_image_width),
                                     outputVideoFile, sound,
                                     getResources().getInteger(R.integer.animated_video_fps));

        Log.d("Total number of frames: " + numberOfFrames);


        // A fresh composite is made here rather than reusing the preview bitmap, because saveImage
        // only received that bitmap.
        Bitmap image = getBitmapFromView(ivPicture);

        // Queue a copy of the image for every frame of the video
        for (int i = 0; i < numberOfFrames; i++) {
            // Each frame gets its own mutable copy, so the source can be recycled after the loop
            // while the encoder still holds the frames.
            Bitmap imageCopy = image.copy(image.getConfig(), true);
            specialEncoder.queueFrame(imageCopy);
        }
        image.recycle();
        // Called only after every frame is queued, so the video contains numberOfFrames frames.
        specialEncoder.stopEncoding();
        closeProgressBar();
    }

    /**
     * Draws the view at its current on-screen size into an ARGB bitmap. It then passes that bitmap
     * with a white square of maximum_square_image_width on each side to
     * AssetsUtils.bitmapOverlayToCenter, whose result is returned.
     */
    private Bitmap getBitmapFromView(View iv) {
        Bitmap background = Bitmap.createBitmap(getResources().getInteger(R.integer.maximum_square_image_width),
                                         getResources().getInteger(R.integer.maximum_square_image_width), Bitmap.Config.ARGB_8888);

        background.eraseColor(Color.WHITE);

        // Store view drawable into an actual BITMAP
        Bitmap viewBitmap = Bitmap.createBitmap(iv.getWidth(), iv.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(viewBitmap);
        iv.draw(c);

        return AssetsUtils.bitmapOverlayToCenter(background, viewBitmap);
    }

    /**
     * Image is checked before sound, so the toast always names the first missing item.
     */
    private boolean isDataSet() {
        if (currentImageFile != null) {
            Log.d("Current image: " + currentImageFile.getAbsolutePath());
            if (currentSoundFile != null) {
                Log.d("Current sound: " + currentSoundFile.getAbsolutePath());
                return true;
            } else
                showToast(R.string.error_select_audio_file);
        } else
            showToast(R.string.error_select_picture);
        return false;
    }

    private void showPictureDialogPicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View title = getLayoutInflater().inflate(R.layout.dialog_custom_title, null);
        ((TextView) title.findViewById(R.id.tvTitle)).setText(R.string.dialog_select_picture);
        ImageTextAdapter adapter = new ImageTextAdapter(context, getListOptions(R.array.image_sources, R.array.image_sources_icons));
        // The choice follows the order of R.array.image_sources. 0 opens precast creations
        // (REQUEST_DALSATRO), 1 opens the gallery and 2 the camera.
        builder.setSingleChoiceItems(adapter, -1, (dialog, which) -> {
            switch (which) {
                case 0:
                    openPrecastCreations();
                    break;
                case 1:
                    checkGalleryPermission();
                    break;
                case 2:
                    checkCameraPermission();
                    break;
            }
            dialog.dismiss();
        }).setCustomTitle(title);
        showCustomDialog(builder.create(), adapter.getCount());
    }

    private void openPrecastCreations() {
        Intent intent = new Intent(this, SelectPrecastCreationsNormalActivity.class);
        startActivityForResult(intent, REQUEST_DALSATRO);
    }

    /**
     * Pairs each text with the icon at the same index. The icon array must have at least as many
     * entries as the text array, and a non-resource icon entry becomes 0.
     */
    private ListOption[] getListOptions(int textArrayId, int iconsArrayId) {
        String[] texts = context.getResources().getStringArray(textArrayId);
        TypedArray ta = context.getResources().obtainTypedArray(iconsArrayId);
        int[] icons = new int[ta.length()];
        for (int i = 0; i < ta.length(); i++)
            icons[i] = ta.getResourceId(i, 0);
        // A TypedArray must be recycled once its values are read.
        ta.recycle();

        ListOption[] options = new ListOption[texts.length];

        for (int i = 0; i < options.length; i++)
            options[i] = new ListOption(texts[i], icons[i]);

        return options;
    }

    /**
     * Only RESULT_OK results are used. The camera reads the inherited pictureFile, audio recording
     * reads the "path" extra, and gallery and precast need a non-null intent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Camera
            if (requestCode == REQUEST_CAMERA && pictureFile != null && pictureFile.exists()) {
                selectPhoto(pictureFile);
            }

            // Audio recording
            if (requestCode == REQUEST_RECORD_AUDIO_FILE) {
                // The recorder is expected to return the WAV path in the "path" extra; a missing
                // path shows an error toast.
                String path = data.getStringExtra("path");
                if (path != null)
                    selectSound(new File(path));
                else
                    showToast(R.string.error_failed_audio_path);
            }

            if (data != null) {
                // Gallery
                if (requestCode == REQUEST_GALLERY) {
                    Uri uri = data.getData();
                    // The content URI is resolved to a file path, because selectPhoto needs a
                    // File.
                    if (uri != null)
                        selectPhoto(new File(getRealPathFromURI(uri)));
                }

                // Precast creations
                if (requestCode == REQUEST_DALSATRO) {
                    String path = data.getStringExtra("path");
                    if (path != null)
                        selectPhoto(new File(path));
                }
            }
        }
    }

    /**
     * Clears Constants.sounds and resets the spinner before validating, so a rejected file still
     * discards the previous sound list. Only paths ending in .wav, in any letter case, are
     * converted.
     */
    private void selectSound(File file) {
        Constants.sounds = new ArrayList<>();
        updateSpinner();
        if (file != null && file.exists()) {
            if (file.getAbsolutePath().toLowerCase().endsWith(".wav")) {
                // The converted file takes the name from getOutputFileName with an .m4a suffix
                // added.
                File m4aFile = new File(getOutputFileName(file) + ".m4a");
                showProgressBar();
                new AudioWAV2M4aFormatOperation(file, m4aFile).execute();
            } else
                Log.d("Wrong format found");
        } else
            Log.d("File not found.");
    }

    private void updateSpinner() {
        // Posted to the UI thread, so it is safe from any thread. The false argument turns off the
        // selection animation.
        runOnUiThread(() -> sEffect.setSelection(0, false));
    }

    /**
     * Converts on a background thread, then hands both files to processAudioFile on the UI thread.
     * The string result is not used.
     */
    private class AudioWAV2M4aFormatOperation extends AsyncTask<String, Void, String> {
        File inputWavFile;
        File outM4aFile;

        AudioWAV2M4aFormatOperation(File inputWavFile, File outM4aFile) {
            this.inputWavFile = inputWavFile;
            this.outM4aFile = outM4aFile;
        }

        @Override
        protected String doInBackground(String... strings) {
            AudioUtils.convertWAV2M4A(inputWavFile, outM4aFile);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            processAudioFile(outM4aFile, inputWavFile);
        }
    }

    /**
     * Makes the converted file entry 0 of Constants.sounds, which getSoundFileSource always reads.
     * The original WAV then goes to createSoundEffects on a separate thread.
     */
    private void processAudioFile(File outAACFile, File wavFile) {
        currentSoundFile = outAACFile;
        Constants.sounds.add(currentSoundFile);
        tvAddAudio.setVisibility(View.GONE);
        tvSoundName.setText(currentSoundFile.getName());
        rlAudioPlayer.setVisibility(View.VISIBLE);
        sEffect.setVisibility(View.VISIBLE);

        new Thread(() -> createSoundEffects(wavFile)).start();
    }

    @OnClick(R.id.ibPlay)
    void clickedPlay() {
        // A tap on a playing sound restarts it from zero, and a tap on an existing stopped player
        // starts it again. Otherwise a new player is prepared synchronously, and its completion
        // listener releases it and clears the field.
        File selected_file = getSelectedFileSound();
        if (selected_file != null &&
                selected_file.exists()) {
            if (mp != null) {
                if (!mp.isPlaying())
                    mp.start();
                else {
                    mp.seekTo(0);
                    sbProgress.setProgress(0);
                }
            } else {
                mp = new MediaPlayer();
                try {
                    mp.setDataSource(selected_file.getAbsolutePath());
                    mp.prepare();
                    // Example: a 14000 ms file with a 10000 ms limit gives a seek bar maximum of
                    // 10000.
                    sbProgress.setMax(Math.min(mp.getDuration(), maxDurationMs));
                    sbProgress.setProgress(0);
                    mp.start();
                    mHandler.post(updateSeekBarRunnable);
                    mp.setOnCompletionListener(mPlayer -> {
                        mPlayer.release();
                        mp = null;
                        sbProgress.setProgress(0);
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("prepare() failed");
                    // The player is released and nulled on failure, so the next tap builds a new
                    // one.
                    mp.release();
                    mp = null;
                }
            }
        }
    }

    private void selectPhoto(File imageFile) {
        currentImageFile = imageFile;
        if (currentImageFile.exists()) {
            Bitmap selected_image = DalsatroUtils.decodeFile(context, currentImageFile);
            ivPicture.setImageBitmap(selected_image);
            ivPicture.setVisibility(View.VISIBLE);
            tvAddPicture.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Stops the seek bar polling so it does not keep running while the activity is paused.
            mHandler.removeCallbacks(updateSeekBarRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }

        stopSound();
    }

    /**
     * Sends the files and effect name carried by the event to the multipart overload.
     */
    private void uploadDalsatro(VideoCreationEvent event) {
        uploadDalsatro(event.getImagePath(), event.getVideoPath(), event.getAudioPath(), event.getAudioEffect());
    }

    /**
     * Only when both files get a path in the new folder is a Dalsatro added and the screen left.
     * Otherwise nothing is stored and an error is only logged.
     */
    private void createLocal(VideoCreationEvent event) {
        Log.d("Create local");
        String folderName = getNewFolderName();
        File movedImagePath = getLocalPathOnFolder(folderName, event.getImagePath());
        File movedVideoPath = getLocalPathOnFolder(folderName, event.getVideoPath());
        if (movedImagePath != null && movedVideoPath != null) {
            Dalsatro dalsatro = new Dalsatro(movedImagePath, movedVideoPath, event.getCategory());
            MyDalsatroHandler.getInstance(context).addItem(dalsatro);
            onBackPressed();
        } else
            Log.e("One of the files was null");
    }

    /**
     * Sends the device id, video and image parts. The sound and audio effect parts are passed as
     * null when absent.
     */
    private void uploadDalsatro(File outputImageFile, File outputVideoFile, File sound, String audio_effect) {
        MultipartBody.Part deviceIdPart = MultipartBody.Part.createFormData("deviceid", deviceId);
        MultipartBody.Part videoPart = MultipartBody.Part.createFormData("file_attachment_1",
                                                                         outputVideoFile.getName(), RequestBody.create(MEDIA_TYPE_VIDEO, outputVideoFile));
        MultipartBody.Part imagePart = MultipartBody.Part.createFormData("file_attachment_2",
                                                                         outputImageFile.getName(), RequestBody.create(MEDIA_TYPE_IMAGE, outputImageFile));
        MultipartBody.Part soundPart = sound != null ? MultipartBody.Part.createFormData("file_attachment_3",
                                                                                         sound.getName(), RequestBody.create(MEDIA_TYPE_SOUND, sound)) :
                null;

        MultipartBody.Part soundEffectPart = audio_effect != null ? MultipartBody.Part.createFormData("audioeffect", audio_effect) : null;

        ApiClient.getInstance().getApiService().uploadEmoji(deviceIdPart, videoPart, imagePart, soundPart, soundEffectPart).enqueue(new RetryCallback<UploadResponse>() {
            @Override
            public void onResponse(Call<UploadResponse> call, Response<UploadResponse> response) {
                UploadResponse uploadResponse = response.body();
                // A null body is passed to onFailure as an error. On success the returned id and
                // pin are stored before the screen is left.
                if (uploadResponse != null) {
                    PinHandler.getInstance(context).addPin(uploadResponse.getId(), uploadResponse.getPin());
                    onBackPressed();
                } else
                    onFailure(call, new Throwable("Null Response"));
            }

            @Override
            public void onFailedAfterRetry(Throwable t) {
                showToast(getString(R.string.error_) + t.getMessage());
            }
        });
    }


    /**
     * Delivered on the main thread, so UI calls are allowed even though the event is posted from
     * the encoder or background task. Sharing happens only when the save flag is false.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoCreationEvent(VideoCreationEvent event) {
        closeProgressBar();
        if (event.isSuccess()) {
            showToast(R.string.dalsatro_created);
            if (event.isSave()) {
                if (cbAutoUpload.isChecked()) {
                    Log.d("Will upload dalsatro");
                    uploadDalsatro(event);
                } else
                    createLocal(event);
            } else {
                DalsatroUtils.shareVideo(context, event.getVideoPath());
            }
        } else
            DalsatroUtils.showToast(context, R.string.error_failed_create_dalsatro);
    }

    /**
     * Called with one Boolean, the save flag. onPreExecute shows a progress bar on the UI thread
     * before generateDalsatro runs in the background.
     */
    private class GenerateDalsatroTask extends AsyncTask<Boolean, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressBar();
        }

        @Override
        protected Void doInBackground(Boolean... booleans) {
            // The single argument is the save flag. An exception from generation is reported like
            // a failed encoding.
            boolean isSave = booleans[0];
            try {
                generateDalsatro(isSave);
            } catch (Exception e) {
                e.printStackTrace();
                EventBus.getDefault().post(new VideoCreationEvent());
            }
            return null;
        }
    }

    /**
     * Updates the seek bar every 50 ms until the player is gone or reaches maxDurationMs. At the
     * limit it seeks to the end and stops rescheduling.
     */
    private final Runnable updateSeekBarRunnable = new Runnable() {
        @Override
        public void run() {
            if (mp != null) {
                if (mp.getCurrentPosition() < maxDurationMs) {
                    sbProgress.setProgress(mp.getCurrentPosition());
                    mHandler.postDelayed(this, 50);
                } else
                    mp.seekTo(mp.getDuration());
            }
        }
    };

    /**
     * Returns null when the list has no entry at the selected position, for example before any
     * recording or while effects are still being added.
     */
    final File getSelectedFileSound() {
        return Constants.sounds.size() > getSelectedSound() ? Constants.sounds.get(getSelectedSound()) : null;
    }

    private int getSelectedSound() {
        // A negative position, which means no selection, is treated as 0.
        return sEffect.getSelectedItemPosition() >= 0 ? sEffect.getSelectedItemPosition() : 0;
    }

    /**
     * Entry 0 is the converted recording that processAudioFile stores.
     */
    private File getSoundFileSource() {
        return Constants.sounds.size() > 0 ? Constants.sounds.get(0) : null;
    }

    /**
     * Example: 2500 ms at 12 fps gives 30000 / 1000 = 30.0, then 30.5, then a ceiling of 31. The
     * added 0.5 means an exact result always gets one extra frame.
     */
    private int getNumberOfFrames() {
        return (int) Math.ceil((getSoundDuration(getSelectedSound()) * FPS) / 1000f + 0.5f);
    }

    /**
     * Finds the duration by preparing the file in the shared player, which stops any current
     * playback. Any failure, or a missing entry, returns maxDurationMs, and the result never
     * exceeds it.
     */
    private int getSoundDuration(int position) {
        if (position >= Constants.sounds.size())
            return maxDurationMs;
        File sound = Constants.sounds.get(position);
        if (sound == null)
            return maxDurationMs;

        stopPlayer();

        int duration = maxDurationMs;
        mp = new MediaPlayer();
        try {
            mp.setDataSource(sound.getAbsolutePath());
            mp.prepare();
            duration = Math.min(mp.getDuration(), maxDurationMs);
        } catch (Exception e) {
            e.printStackTrace();
            mp.release();
            mp = null;
        }
        // The probe player is released at once, so mp is null after this method.
        stopPlayer();
        return duration;
    }

    /**
     * Unlike stopSound, this releases the player whether or not it is playing and leaves the seek
     * bar unchanged.
     */
    private void stopPlayer() {
        if (mp != null) {
            mp.stop();
            mp.reset();
            mp.release();
            mp = null;
        }
    }
}
