package club.dalsatro.app.activities.animated;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import club.dalsatro.app.R;
import club.dalsatro.app.activities.HomeActivity;
import club.dalsatro.app.activities.base.BaseActivity;
import club.dalsatro.app.activities.normal.CreateNormalDalsatroActivity;
import club.dalsatro.app.adapters.CustomSpinnerAdapter;
import club.dalsatro.app.events.VideoCreationEvent;
import club.dalsatro.app.glide.GlideApp;
import club.dalsatro.app.helpers.MyDalsatroHandler;
import club.dalsatro.app.helpers.PinHandler;
import club.dalsatro.app.helpers.DalsatroUtils;
import club.dalsatro.app.listeners.MouthLevelsListener;
import club.dalsatro.app.models.objects.Component;
import club.dalsatro.app.models.objects.Dalsatro;
import club.dalsatro.app.models.objects.UploadComponent;
import club.dalsatro.app.models.responses.UploadResponse;
import club.dalsatro.app.retrofit.ApiClient;
import club.dalsatro.app.retrofit.RetryCallback;
import club.dalsatro.app.utils.AssetsUtils;
import club.dalsatro.app.utils.AudioUtils;
import club.dalsatro.app.utils.BitmapToVideoEncoder;
import club.dalsatro.app.utils.Constants;
import club.dalsatro.app.utils.Log;
import club.dalsatro.app.viewmodel.Layer;
import club.dalsatro.app.widgets.CustomSpinner;
import club.dalsatro.app.widgets.MotionView;
import club.dalsatro.app.widgets.entity.ImageEntity;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.splunk.mint.Mint;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class EditAudioAnimatedDalsatroActivity extends BaseActivity {

    private static int FPS;
    private static int HALF_FPS;
    public static final String DALSATRO = "dalsatro";

    //views
    @BindView(R.id.mvCanvas)
    MotionView mvCanvas;
    @BindView(R.id.sEffect)
    CustomSpinner sEffect;
    @BindView(R.id.bSend)
    Button bSend;
    @BindView(R.id.cbAutoUpload)
    CheckBox cbAutoUpload;

    //other helpers
    AsyncTask currentTask;
    private File currentSoundFile;
    private File previewImage;
    private MediaPlayer mp;
    private ArrayList<Bitmap[]> componentBitmaps;
    private Dalsatro dalsatro;
    private int[] calculatedMouthLevels = null;
    private int maxDurationMs;
    private long taskStartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_audio_animated_dalsatro);
        ButterKnife.bind(this);

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        checkStoragePermission();

        FPS = getResources().getInteger(R.integer.animated_video_fps);
        // HALF_FPS is used as a divisor and modulus in updateWholeCanvas, so the fps resource must
        // be at least 2. For example, at 24 fps HALF_FPS is 12, and non-mouth components change
        // image every 12 frames, which is twice a second.
        HALF_FPS = FPS / 2;

        maxDurationMs = getResources().getInteger(R.integer.maximum_sound_record_time) * 1000; //sec to ms conversion

        //noinspection ConstantConditions
        if (getIntent().getExtras() != null &&
                getIntent().getExtras().getParcelable(DALSATRO) != null) {
            dalsatro = getIntent().getExtras().getParcelable(DALSATRO);
            fillInterfaceWith(dalsatro);
        } else {
            // The activity finishes, but onCreate still continues and sets the spinner adapter
            // below.
            unrecoverableFailure(); //Missing dalsatro data.
        }

        sEffect.setAdapter(new CustomSpinnerAdapter(this, 0, context.getResources().getStringArray(R.array.sound_effects)));
        sEffect.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {

            @Override
            public void onSpinnerOpened() {
                // Opening the effect list stops a running preview, so a newly chosen effect starts
                // from the first frame.
                cancelCurrentTask();
            }

            @Override
            public void onSpinnerClosed() {

            }
        });
    }

    /**
     * Called if intent data is missing or the dalsatro resources fail to download.
     */
    private void unrecoverableFailure() {
        showToast(R.string.error_missing_dalsatro_data);
        finish();
    }

    /**
     * Fills views with dalsatro data
     *
     * @param dalsatro Dalsatro object to show
     */
    private void fillInterfaceWith(final Dalsatro dalsatro) {
        this.dalsatro = dalsatro;
        runOnUiThread(() -> {
            // Local-only semojis cannot be auto-uploaded, so the box is forced off and locked.
            // Otherwise it follows the saved preference.
            if (this.dalsatro.isOnlyLocal()) {
                cbAutoUpload.setChecked(false);
                cbAutoUpload.setEnabled(false);
            } else {
                //noinspection ConstantConditions
                cbAutoUpload.setChecked(PreferenceManager
                        .getDefaultSharedPreferences(context)
                        .getBoolean(getString(R.string.key_auto_upload),
                                getResources().getBoolean(R.bool.default_value_autoupload)));
            }
        });
        mvCanvas.setSelectable(false);
        updateSpinner();
        // Bitmaps must be loaded before any drawing, because updateWholeCanvas reads
        // componentBitmaps.
        new DownloadResourcesAsyncTask(this.dalsatro).execute(); //downloads necessary resources then loads the components
    }

    private void firstLoadComponents() {
        updateWholeCanvas(dalsatro.getComponents(), 0, 0);
    }

    /**
     * Downloads audio file of the dalsatro.
     *
     * @param url URL of the audio file
     */
    private void downloadAudioFile(String url) {
        OutputStream output = null;
        InputStream input = null;
        boolean result = false;
        File outputFile = null;
        // Keeps the URL's extension so selectSound can route by .m4a or .wav. The URL must contain
        // a dot, because this runs before the try block and would throw there.
        String fileName = UUID.randomUUID().toString() + url.substring(url.lastIndexOf("."), url.length());
        try {
            File storageDir = AssetsUtils.getStorageDir(context);
            //noinspection ResultOfMethodCallIgnored
            storageDir.mkdirs();

            URL audioUrl = new URL(url);
            audioUrl.openConnection().connect();
            input = new BufferedInputStream(audioUrl.openStream(), 8192);
            outputFile = new File(storageDir, fileName);
            try {
                //noinspection ResultOfMethodCallIgnored
                outputFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            output = new FileOutputStream(outputFile);

            byte[] data = new byte[1024];
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();
            result = true; //Successful Download

        } catch (final Exception e) {
            Log.e(e.getMessage());
        } finally {
            // Closed again here, so a failed copy leaves no stream open.
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (result) {
            if (outputFile.exists()) {
                selectSound(outputFile);
                // Returns without closing the progress bar, because the format conversion started
                // by selectSound keeps it open.
                return;
            } else {
                showToast(R.string.error_could_not_find_file);
            }
        } else {
            showToast(R.string.error_something_wrong);
        }
        closeProgressBar();
    }

    private String getPath(Component component, int index) {
        String path = null;
        // A custom image overrides the image list for every index. With several images the index
        // wraps, so with 3 images index 5 gives image 2. Returns null when the component has
        // neither.
        if (component.getCustomimagefile() != null && component.getCustomimagefile().length() > 0) {
            path = component.getCustomimagefile();
        } else if (component.getImages() != null && component.getImages().length > 0) {
            //The component has number of resources, choose one by the current circle phase.
            if (component.getImages().length == 1) {
                index = 0;
            } else {
                index = index % component.getImages().length;
            }
            path = component.getImages()[index];
        }
        return path;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_audio_dalsatro, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.save) {
            if (isDataSet()) {
                if (isShouldShowAds()) {
                    showInterstitialAd(this::save);
                } else {
                    save();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick({R.id.itbRecordAudio, R.id.itbPreview, R.id.bSend})
    public void onViewClicked(View view) {
        // Any click, spinner opening or pause stops the running task first, so only one task works
        // on the canvas at a time.
        cancelCurrentTask();
        //noinspection SimplifiableIfStatement
        switch (view.getId()) {

            case R.id.bSend:
                if (isDataSet()) {
                    if (isShouldShowAds()) {
                        // Stays disabled until send() runs after the ad closes, so a second tap
                        // cannot start a second send.
                        bSend.setEnabled(false);//To enable to click after ad is shown. to prevent double click.
                        showInterstitialAd(this::send);
                    } else {
                        send();
                    }
                }
                break;
            case R.id.itbPreview:
                currentTask = new PreviewAsyncTask().execute();
                break;
            case R.id.itbRecordAudio:
                recordAudio();
                break;
        }
    }

    private void send() {
        currentTask = new SendAsyncTask().execute();
        // Re-enabled right after the task starts. A tap during encoding is then handled by
        // cancelCurrentTask at the start of onViewClicked.
        bSend.setEnabled(true);
    }

    private void save() {
        cancelCurrentTask();
        currentTask = new SaveAsyncTask().execute();
    }

    private void cancelCurrentTask() {
        Log.d("cancelCurrentTask");
        if (currentTask != null) {
            closeProgressBar();
            // Cancelling a preview also resets the canvas to its first frame and stops its sound.
            // Save and send tasks are only cancelled.
            if (currentTask instanceof PreviewAsyncTask) {
                currentTask.cancel(true);
                firstLoadComponents();
                stopPlayer();
            } else {
                currentTask.cancel(true);
            }
            // Cleared so a second call, for example from onPause after a click, does nothing.
            currentTask = null;
        }
    }

    /**
     * The method that generates the video file and the image file after the media has been loaded.
     *
     * @param shouldSave boolean value indicating whether the dalsatro is only saved
     *                   instead of being shared.
     */
    private void generateAnimatedDalsatro(final boolean shouldSave) throws InterruptedException, ExecutionException {
        // The thumbnail is captured before any frame changes the canvas, so it shows the
        // first-load state. It is only made once per activity, because previewImage is reused
        // after that.
        createThumbnail();

        File storageDir = AssetsUtils.getStorageDir(context); //Local storage of app.
        //noinspection ResultOfMethodCallIgnored
        storageDir.mkdirs();
        File soundFileSource = getSoundFileSource();
        File selectedFileSound = getSelectedFileSound();
        // Requires calculatedMouthLevels to be set. isDataSet ensures this, since currentSoundFile
        // is only set after selectSound has allocated the array.
        int totalNumberOfFrames = calculatedMouthLevels.length;
        Log.d("Number of frames Generate:" + calculatedMouthLevels.length);
        File outputVideoFile = new File(storageDir, "outputVideo.mp4");
        BitmapToVideoEncoder bitmapToVideoEncoder = new BitmapToVideoEncoder(newFile -> {
            if (newFile != null) {
                // The source file is the unprocessed sound at index 0. The selected effect index
                // is stored as a byte alongside it.
                onVideoCreationEvent(new VideoCreationEvent(dalsatro, previewImage, newFile, soundFileSource,
                        (byte) getSelectedSound(), mvCanvas.getComponents(), shouldSave, 4));
            } else {
                onVideoCreationEvent(new VideoCreationEvent());
            }
        });
        bitmapToVideoEncoder.startEncoding(getResources().getInteger(R.integer.maximum_square_image_width),
                getResources().getInteger(R.integer.maximum_square_image_width),
                outputVideoFile, selectedFileSound, getResources().getInteger(R.integer.animated_video_fps));
        startTime = System.currentTimeMillis();
        for (int i = 0; i < totalNumberOfFrames; i++) {
            // Frame 0 is queued as the canvas already stands after firstLoadComponents.
            if (i > 0) {
                //Skip the first frame to show selected components.
                updateWholeCanvas(dalsatro.getComponents(), i, calculatedMouthLevels[i]);
            }
            // Taken on the UI thread after the canvas update posted above, so the frame shows it. A
            // cancel doesn't stop the encoding (see cancelCurrentTask), so the wait outlasts it.
            FutureTask<Bitmap> frame = new FutureTask<>(mvCanvas::getFrame);
            runOnUiThread(frame);
            while (!frame.isDone()) {
                try {
                    frame.get();
                } catch (InterruptedException ignored) {
                }
            }
            bitmapToVideoEncoder.queueFrame(frame.get());
        }
        // Restores the initial component images once every frame is queued, so the editor stops on
        // the first frame and not the last.
        firstLoadComponents();
        bitmapToVideoEncoder.stopEncoding();
        Log.d("Video Encoding Time:" + (System.currentTimeMillis() - startTime));
    }

    /**
     * @param audioFile audio file
     * @return the number of frames
     */
    private int getNumberOfFrames(File audioFile) {
        // Adds half a frame before rounding up, so an exact length still gains a frame. For
        // example, 2300 ms at 24 fps gives 55.2 + 0.5, which rounds up to 56 frames. 2000 ms gives
        // 48.5, which rounds up to 49. A missing file counts as the maximum duration, never zero.
        return (int) Math.ceil((getSoundDuration(audioFile) * FPS) / 1000.0f + 0.5f);
    }

    /**
     * @return First sound file in list
     */
    private File getSoundFileSource() {
        return Constants.sounds.size() > 0 ? Constants.sounds.get(0) : null;
    }

    /**
     * @return Selected sound file
     */
    private File getSelectedFileSound() {
        // Returns null when the spinner points past the sounds produced so far, for example while
        // effects are still missing.
        return Constants.sounds.size() > getSelectedSound() ? Constants.sounds.get(getSelectedSound()) : null;
    }

    /**
     * @return Index of the selected sound
     */
    private int getSelectedSound() {
        // A negative position, meaning no selection, is treated as the first sound.
        return sEffect.getSelectedItemPosition() >= 0 ? sEffect.getSelectedItemPosition() : 0;
    }

    /**
     * Updates canvas based on the given parameters
     *
     * @param components       Components of the dalsatro
     * @param circlePhase      Current phase of the circle
     * @param mouthLevel       calculated mouth level for the current frame
     */
    private void updateWholeCanvas(final Component[] components, final int circlePhase, final int mouthLevel) {
        // Posted to the canvas thread because callers run on AsyncTask threads. The Glide context
        // check stops drawing after the activity is finishing or destroyed.
        this.mvCanvas.post(() -> {
            if (isValidContextForGlide(context)) {
                for (int i = 0; i < components.length; i++) {
                    Component component = components[i];
                    int categoryId = component.getCategory_id();
                    if (categoryId > 0 && categoryId < 10) {
                        // Category 1 components are drawn only when the phase is 0. Category 4 is
                        // the mouth and follows the per-frame level. Other categories are replaced
                        // only on multiples of HALF_FPS, and the image index is the phase divided
                        // by HALF_FPS, so at 24 fps frame 36 shows image 3.
                        if (!(categoryId == 1 && circlePhase != 0)) { //category 1 components are only drawn on the first frame.
                            Bitmap bitmap;
                            if (categoryId == 4) {
                                //index of mouth component is i
                                bitmap = getBitmap(i, mouthLevel);
                            } else if (circlePhase % HALF_FPS == 0) {
                                bitmap = getBitmap(i, circlePhase / HALF_FPS);
                            } else {
                                continue;
                            }
                            ImageEntity imageEntity = mvCanvas.getEntity(component);
                            if (imageEntity == null) {
                                imageEntity = new ImageEntity(new Layer(), bitmap, mvCanvas.getWidth(), mvCanvas.getHeight(),
                                        component, getResources().getInteger(R.integer.maximum_square_image_width));
                                mvCanvas.addEntityAndPosition(imageEntity);
                                mvCanvas.moveEntityTo(component);
                            } else {
                                imageEntity.setBitmap(bitmap);
                                mvCanvas.updateUI();
                            }
                        }
                    } else {
                        Log.e("Invalid category id");
                    }
                }
            }
        });
    }

    /**
     * Gets the corresponding bitmap from the downloaded bitmaps.
     *
     * @param componentIndex Index of the component
     * @param bitmapPhase    Phase of the bitmap for each component
     * @return the bitmap
     */
    private Bitmap getBitmap(int componentIndex, int bitmapPhase) {
        // componentBitmaps is indexed by the component's position in dalsatro.getComponents(). Each
        // component therefore needs exactly one entry, in the same order. The phase wraps around
        // the array, so with 3 images phase 4 shows image 1.
        return componentBitmaps.get(componentIndex)[bitmapPhase % componentBitmaps.get(componentIndex).length];
    }

    /**
     * Creates and saves the first frame of the video, as a thumbnail. This image will be set to the
     * dalsatro as thumbnail.
     */
    private void createThumbnail() {
        if (previewImage == null) {
            Log.i("Created Thumbnail.");
            previewImage = new File(AssetsUtils.getStorageDir(context), "previewImage.jpg");
            try {
                AssetsUtils.saveImage(mvCanvas, previewImage);
            } catch (IOException e) {
                e.printStackTrace();
                // No thumbnail: nothing is made, and the next save or send tries again.
                previewImage = null;
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Check if the context is valid for Glide to work.
     *
     * @param context the context to check
     * @return boolean value indicating whether the context is valid
     */
    private boolean isValidContextForGlide(final Context context) {
        return context != null &&
                !(context instanceof BaseActivity && (((BaseActivity) context).isDestroyed() || ((BaseActivity) context).isFinishing()));
    }

    /**
     * @param selectedSoundFile sound file to get duration from
     * @return duration of the audio file
     */
    private int getSoundDuration(File selectedSoundFile) {
        int duration;
        if (selectedSoundFile != null && selectedSoundFile.exists()) {
            // Falls back to the maximum duration when the file is missing or cannot be prepared. A
            // readable file is capped at that maximum.
            duration = maxDurationMs;
            // Uses the shared player field, so measuring a duration also stops any sound that is
            // playing.
            stopPlayer();
            mp = new MediaPlayer();
            try {
                mp.setDataSource(selectedSoundFile.getAbsolutePath());
                mp.prepare();
                duration = Math.min(mp.getDuration(), maxDurationMs);
            } catch (Exception e) {
                e.printStackTrace();
                mp.release();
                mp = null;
            }
            stopPlayer();
        } else {
            duration = maxDurationMs;
        }
        return duration;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The recorder returns the recorded file in the "path" extra.
        if (requestCode == REQUEST_RECORD_AUDIO_FILE && resultCode == RESULT_OK) {
            final String path = data.getStringExtra("path");
            if (path != null) {
                selectSound(new File(path));
            } else {
                DalsatroUtils.showToast(context, R.string.error_failed_audio_path);
            }
        }
    }

    /**
     * Loads the given sound file, converting it between m4a and wav.
     *
     * @param file Selected file
     */
    public void selectSound(File file) {
        // The shared sound list is reset before conversion. A spinner index left from the previous
        // sound therefore cannot pick a stale effect, and the spinner returns to the dalsatro's
        // stored effect.
        Constants.sounds = new ArrayList<>();
        updateSpinner();
        // Allocated zero-filled at the final frame count, so preview and encoding have a valid
        // array before MouthLevelsAsyncTask replaces it with real levels. A null file gives the
        // maximum-duration frame count.
        calculatedMouthLevels = new int[getNumberOfFrames(file)];
        Log.d("Number of frames:" + calculatedMouthLevels.length);
        if (file != null && file.exists()) {
            // Both branches end in processAudioFile with the m4a as the first argument and the wav
            // as the second. The current sound is always m4a, and effects are always built from
            // wav.
            if (file.getAbsolutePath().toLowerCase().endsWith(".m4a")) {
                Log.d("Current file is m4a");
                File outputFile = new File(getOutputFileName(file) + ".wav");
                showProgressBar();
                new AudioM4A2WAVFormatOperation(file, outputFile).execute();
            } else if (file.getAbsolutePath().toLowerCase().endsWith(".wav")) {
                Log.d("Current file is wav");
                File outputFile = new File(getOutputFileName(file) + ".m4a");
                showProgressBar();
                new AudioWAV2M4aFormatOperation(file, outputFile).execute();
            } else {
                // No conversion starts here, so currentSoundFile keeps its previous value and
                // isDataSet still blocks save and send until a sound has been processed.
                Log.d("Unknown format selected.");
            }
        } else {
            Log.d("File not found.");
            closeProgressBar();
        }
    }

    private void updateSpinner() {
        runOnUiThread(() -> sEffect.setSelection(dalsatro.getAudioeffect(), false));
    }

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

    private class AudioM4A2WAVFormatOperation extends AsyncTask<String, Void, String> {

        File inputM4aFile;
        File outputWavFile;

        AudioM4A2WAVFormatOperation(File inputFile, File outputFile) {
            this.inputM4aFile = inputFile;
            this.outputWavFile = outputFile;
        }

        @Override
        protected String doInBackground(String... strings) {
            AudioUtils.convertM4A2WAV(inputM4aFile, outputWavFile);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            processAudioFile(inputM4aFile, outputWavFile);
        }
    }

    /**
     * Encodes sound files, and processes the audio file.
     *
     * @param file    m4a sound file
     * @param wavFile wav version of the sound file, used to create the sound effects
     */
    private void processAudioFile(File file, File wavFile) {
        currentSoundFile = file;
        // Index 0 of Constants.sounds is always the m4a form of the chosen sound. Later entries
        // are effects, and the spinner position selects among all of them.
        Constants.sounds.add(currentSoundFile);
        // The effects are made apart from this thread; their files join Constants.sounds as each
        // one is ready.
        new Thread(() -> createSoundEffects(wavFile)).start();
        new MouthLevelsAsyncTask().execute();
    }

    /**
     * @param file audio file to be played
     */
    private void playMedia(@NonNull File file) {
        stopPlayer();
        mp = new MediaPlayer();
        try {
            mp.setDataSource(file.getAbsolutePath());
            mp.prepareAsync();
            mp.setOnPreparedListener(MediaPlayer::start);
            mp.setOnCompletionListener(mediaPlayer -> stopPlayer());
        } catch (Exception e) {
            e.printStackTrace();
            showToast(R.string.error_failed_play_audio);
        }
    }

    /**
     * Stops media player
     */
    private void stopPlayer() {
        if (mp != null) {
            mp.stop();
            mp.reset();
            mp.release();
            mp = null;
        }
    }

    private class MouthLevelsAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            int numberOfFrames = getNumberOfFrames(currentSoundFile);
            ImageEntity mouthEntity = mvCanvas.getMouthEntity();
            AudioUtils.getMouthLevels(currentSoundFile, mouthEntity, numberOfFrames, new MouthLevelsListener() {
                @Override
                public void onMouthLevelsCalculated(int[] mouthLevels) {
                    EditAudioAnimatedDalsatroActivity.this.calculatedMouthLevels = mouthLevels;
                }
            });
            return null;
        }
    }

    private class SaveAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressBar();
            Log.i("Dalsatro Save Started: " + System.currentTimeMillis());
            taskStartTime = System.currentTimeMillis();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                generateAnimatedDalsatro(true);
            } catch (Exception e) {
                e.printStackTrace();
                showToast(R.string.error_failed_create_dalsatro);
                cancelCurrentTask();
            }
            return null;
        }
    }

    private class SendAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressBar();
            Log.i("Dalsatro Send Started: " + System.currentTimeMillis());
            taskStartTime = System.currentTimeMillis();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                generateAnimatedDalsatro(false);
            } catch (Exception e) {
                e.printStackTrace();
                showToast(R.string.error_failed_create_dalsatro);
                cancelCurrentTask();
            }
            return null;
        }
    }

    private class PreviewAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            int numberOfFrames = calculatedMouthLevels.length;
            File selectedFileSound = getSelectedFileSound();
            //Play sound
            if (selectedFileSound != null && selectedFileSound.exists()) {
                // Playback starts before the first frame. The frames are not synchronised to the
                // player after that.
                playMedia(selectedFileSound);
            }
            for (int f = 0; f < numberOfFrames; f++) {
                if (f > 0) {
                    //Skip first frame to show component selection.
                    updateWholeCanvas(dalsatro.getComponents(), f, calculatedMouthLevels[f]);
                }
                try {
                    //noinspection BusyWait
                    Thread.sleep(1000 / FPS);
                } catch (InterruptedException e) {
                    Log.e("Got Interrupted.");
                    break;
                }
            }
            firstLoadComponents();
            return null;
        }
    }

    /**
     * Downloads resources that are needed to show the dalsatro on the screen
     */
    private class DownloadResourcesAsyncTask extends AsyncTask<Void, Void, Void> {

        Dalsatro dalsatro;

        DownloadResourcesAsyncTask(Dalsatro dalsatro) {
            this.dalsatro = dalsatro;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressBar(getString(R.string.dialog_title_download_resources), getString(R.string.dialog_title_wait));
        }

        @Override
        protected Void doInBackground(Void... voids) {
            downloadDalsatroResources(dalsatro);
            return null;
        }
    }

    /**
     * @param dalsatro Dalsatro object
     */
    private void downloadDalsatroResources(Dalsatro dalsatro) {
        //Phase One: Components
        componentBitmaps = new ArrayList<>(dalsatro.getComponents().length);
        for (int i = 0; i < dalsatro.getComponents().length; i++) {
            // getPath is called with each j. When a custom image is also set, every slot receives
            // that same custom image.
            if (dalsatro.getComponents()[i].getImages() != null) {
                Bitmap[] bitmaps = new Bitmap[dalsatro.getComponents()[i].getImages().length];
                for (int j = 0; j < dalsatro.getComponents()[i].getImages().length; j++) {
                    String imagePath = getPath(dalsatro.getComponents()[i], j);
                    try {
                        // A failed load leaves a null slot here. The check below then ends the
                        // activity.
                        bitmaps[j] = GlideApp.with(context).asBitmap().load(imagePath).
                                diskCacheStrategy(DiskCacheStrategy.ALL).into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                    } catch (InterruptedException | ExecutionException e) {
                        e.printStackTrace();
                    }
                }
                componentBitmaps.add(bitmaps);
            } else if (dalsatro.getComponents()[i].getCustomimagefile() != null) {
                String imagePath = dalsatro.getComponents()[i].getCustomimagefile();
                // A failed load leaves a null slot, as above.
                Bitmap bitmap = null;
                try {
                    bitmap = GlideApp.with(context).asBitmap().load(imagePath).diskCacheStrategy(DiskCacheStrategy.ALL).
                            into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                }
                componentBitmaps.add(new Bitmap[]{bitmap});
            }
        }
        // Any missing bitmap ends the activity. Drawing depends on every component having all of
        // its images.
        for (Bitmap[] bitmapList : componentBitmaps) {
            for (Bitmap bitmap : bitmapList) {
                if (bitmap != null) {
                    continue;
                }
                Log.e("Failed to download image resource.");
                Mint.logEvent("Bitmap from componentBitmaps is null.");
                unrecoverableFailure(); //Exit activity.
                return;
            }
        }
        // Components are shown before the audio is fetched, so the first-frame layout exists for
        // the thumbnail and mouth levels.
        firstLoadComponents();
        //Last Phase: audio
        if (dalsatro.isOnlyLocal()) {
            // Local-only semojis keep their audio on disk. Other semojis download it first. With
            // no audio, selectSound(null) only closes the progress bar.
            selectSound(dalsatro.getAudio() != null ? new File(dalsatro.getAudio()) : null);
        } else {
            if (dalsatro.getAudio() != null) {
                downloadAudioFile(dalsatro.getAudio());
            } else {
                selectSound(null);
            }
        }
    }

    /**
     * Checks if the audioData are set correctly
     *
     * @return true or false
     */
    private boolean isDataSet() {
        if (currentSoundFile == null) {
            showToast(R.string.error_select_audio_file);
            return false;
        }
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoCreationEvent(VideoCreationEvent event) {
        closeProgressBar();
        Log.i("Dalsatro creation duration:" + (System.currentTimeMillis() - taskStartTime) + "ms");
        if (event.isSuccess()) {
            showToast(R.string.dalsatro_created);
            // Sharing happens only for send. Both save and send then store the result, either on
            // the server or locally.
            if (!event.isSave()) {
                DalsatroUtils.shareVideo(context, event.getVideoPath());
            }
            if (cbAutoUpload.isChecked()) {
                uploadOrUpdateDalsatro(event);
            } else {
                createOrUpdateLocal(event);
            }
        } else {
            showToast(R.string.error_failed_create_dalsatro);
        }
    }

    /**
     * Updates or creates local dalsatro based on event parameters.
     *
     * @param event Video creation event
     */
    private void createOrUpdateLocal(final VideoCreationEvent event) {
        if (event.getDalsatro() != null) {
            // A stored local dalsatro is updated in place. Anything else gets a new folder and a new
            // list entry.
            if (event.getDalsatro().getId() != null && event.getDalsatro().isOnlyLocal()) {
                Dalsatro storedDalsatro = MyDalsatroHandler.getInstance(context).getItem(event.getDalsatro().getIdInt());
                storedDalsatro.setComponents(event.getComponents());
                storedDalsatro.setAudioEffect(event.getAudioEffectByte());
                copyFilesFromTo(event, storedDalsatro);
                MyDalsatroHandler.getInstance(context).updateItem(storedDalsatro);
            } else {
                String folderName = getNewFolderName();
                File imageFile = getLocalPathOnFolder(folderName, event.getImagePath());
                File audioFile = getLocalPathOnFolder(folderName, event.getAudioPath());
                File videoFile = getLocalPathOnFolder(folderName, event.getVideoPath());
                // The image and video files are required. The audio file may be null.
                if (imageFile != null && videoFile != null) {
                    //noinspection ConstantConditions
                    final Dalsatro newDalsatro = new Dalsatro(imageFile, videoFile, audioFile, event.getAudioEffectByte(), event.getComponents(), event.getCategory());
                    MyDalsatroHandler.getInstance(context).addItem(newDalsatro);
                    // Reloads the editor with the new dalsatro. This downloads its resources again
                    // and selects its sound again.
                    fillInterfaceWith(newDalsatro); //update UI according to the dalsatro.
                } else {
                    Log.e("One of the files was null");
                }
            }
        } else {
            Log.d("Could not create local dalsatro.");
        }
    }

    /**
     * Uploads or updates dalsatro into the server
     *
     * @param event Video creation event
     */
    private void uploadOrUpdateDalsatro(VideoCreationEvent event) {
        // An update is sent only for a server dalsatro whose pin is stored on this device. Anything
        // else is uploaded as a new dalsatro.
        if (event.getDalsatro() != null && event.getDalsatro().getId() != null && !dalsatro.isOnlyLocal() &&
                PinHandler.getInstance(context).contains(dalsatro.getId())) {
            updateDalsatro(event.getImagePath(), event.getVideoPath(), event.getAudioPath(),
                    event.getAudioEffect(), event.getComponents(), event.isSave());
        } else {
            uploadDalsatro(event.getImagePath(), event.getVideoPath(), event.getAudioPath(),
                    event.getAudioEffect(), event.getComponents(), event.isSave());
        }
    }

    /**
     * Updates Dalsatro
     *
     * @param imageFile    thumbnail image file
     * @param videoFile    video file
     * @param audioFile    optional audio file
     * @param audioEffect  optional audio effect
     * @param components   optional components used to create the dalsatro video and picture
     * @param isShouldSave boolean value indicating if we should save when operation is complete
     */
    private void updateDalsatro(File imageFile, File videoFile, File audioFile, String audioEffect, Component[] components, final boolean isShouldSave) {
        // send multipart form data necessary after file data..
        MultipartBody.Part deviceid = MultipartBody.Part.createFormData("deviceid", application.getAppDeviceId());
        // create RequestBody instance from file
        RequestBody requestBodyVideo =
                RequestBody.create(CreateNormalDalsatroActivity.MEDIA_TYPE_VIDEO, videoFile);
        RequestBody requestBodyImage =
                RequestBody.create(CreateNormalDalsatroActivity.MEDIA_TYPE_IMAGE, imageFile);
        RequestBody requestBodyAudio = (audioFile != null) ?
                RequestBody.create(CreateNormalDalsatroActivity.MEDIA_TYPE_SOUND, audioFile) : null;
        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part multipartVideo = MultipartBody.Part.createFormData("file_attachment_1", videoFile.getName(), requestBodyVideo);
        MultipartBody.Part multipartImage = MultipartBody.Part.createFormData("file_attachment_2", imageFile.getName(), requestBodyImage);
        MultipartBody.Part multipartAudio = (audioFile != null) ?
                MultipartBody.Part.createFormData("file_attachment_3", audioFile.getName(), requestBodyAudio) : null;
        // create more multipart form data progress necessary for edit (not the same as upload)
        MultipartBody.Part dalsatroId = MultipartBody.Part.createFormData("id", dalsatro.getId());
        // Admins send no pin. Other users send the pin kept for this dalsatro id.
        MultipartBody.Part pin = (!application.isAdmin()) ?
                MultipartBody.Part.createFormData("pin", PinHandler.getInstance(context).getPin(dalsatro.getId())) : null;
        // create anymore data for the upload (optional)
        MultipartBody.Part audioEffectPart = (audioEffect != null) ?
                MultipartBody.Part.createFormData("audioeffect", audioEffect) : null;
        List<MultipartBody.Part> part_array = getComponentsMultiPartList(components);

        ApiClient.getInstance().getApiService().updateEmoji(deviceid, dalsatroId, pin, multipartVideo,
                multipartImage, multipartAudio, audioEffectPart, part_array).enqueue(
                new RetryCallback<UploadResponse>() {

                    @Override
                    public void onResponse(Call<UploadResponse> call, Response<UploadResponse> response) {
                        UploadResponse responseBody = response.body();
                        if (responseBody != null) {
                            Log.d("Success");
                            if (isShouldSave) {
                                navigateToHomeScreen();
                            }
                        } else {
                            onFailure(call, new Throwable("Null Response"));
                        }
                    }

                    @Override
                    public void onFailedAfterRetry(Throwable t) {
                        showToast(getString(R.string.error_) + t.getMessage());
                    }
                });
    }

    /**
     * Uploads Dalsatro
     *
     * @param imageFile    thumbnail image file
     * @param videoFile    video file
     * @param audioFile    optional audio file
     * @param audioEffect  optional audio effect
     * @param components   optional components used to create the dalsatro video and picture
     * @param isShouldSave boolean value indicating if we should save when operation is complete
     */
    private void uploadDalsatro(File imageFile, File videoFile, File audioFile, String audioEffect, Component[] components, final boolean isShouldSave) {
        // send multipart form data necessary after file data..
        MultipartBody.Part deviceid = MultipartBody.Part.createFormData("deviceid", application.getAppDeviceId());
        // create RequestBody instance from file
        RequestBody requestBodyVideo =
                RequestBody.create(CreateNormalDalsatroActivity.MEDIA_TYPE_VIDEO, videoFile);
        RequestBody requestBodyImage =
                RequestBody.create(CreateNormalDalsatroActivity.MEDIA_TYPE_IMAGE, imageFile);
        RequestBody requestBodyAudio = (audioFile != null) ?
                RequestBody.create(CreateNormalDalsatroActivity.MEDIA_TYPE_SOUND, audioFile) : null;
        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part multipartVideo = MultipartBody.Part.createFormData("file_attachment_1", videoFile.getName(), requestBodyVideo);
        MultipartBody.Part multipartImage = MultipartBody.Part.createFormData("file_attachment_2", imageFile.getName(), requestBodyImage);
        MultipartBody.Part multipartAudio = (audioFile != null) ?
                MultipartBody.Part.createFormData("file_attachment_3", audioFile.getName(), requestBodyAudio) : null;
        // create anymore data for the upload (optional)
        MultipartBody.Part audioEffectPart = (audioEffect != null) ?
                MultipartBody.Part.createFormData("audioeffect", audioEffect) : null;
        List<MultipartBody.Part> part_array = getComponentsMultiPartList(components);

        ApiClient.getInstance().getApiService().uploadEmoji(deviceid, multipartVideo,
                multipartImage, multipartAudio, audioEffectPart, part_array).enqueue(
                new RetryCallback<UploadResponse>() {

                    @Override
                    public void onResponse(Call<UploadResponse> call, Response<UploadResponse> response) {
                        UploadResponse responseBody = response.body();
                        if (responseBody != null) {
                            Log.d("Success");
                            // The returned id and pin are stored, so the next save of this dalsatro
                            // takes the update path instead of creating a duplicate.
                            PinHandler.getInstance(context)
                                    .addPin(responseBody.getId(), responseBody.getPin());
                            dalsatro.setId(responseBody.getId());
                            if (isShouldSave) {
                                navigateToHomeScreen();
                            }
                        } else {
                            onFailure(call, new Throwable("Null Response"));
                        }
                    }

                    @Override
                    public void onFailedAfterRetry(Throwable t) {
                        showToast(getString(R.string.error_) + t.getMessage());
                    }
                });
    }

    /**
     * Navigates user to home screen.
     */
    private void navigateToHomeScreen() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * @param components components to be included in the return list.
     * @return Multi Part Body List
     */
    private List<MultipartBody.Part> getComponentsMultiPartList(Component[] components) {
        // Set components as List of Multipart
        List<MultipartBody.Part> partList = new ArrayList<>();
        if (components != null) {
            for (int i = 0; i < components.length; i++) {
                UploadComponent component = new UploadComponent(components[i]);
                // part_id takes precedence over customimage. Position, size and rotation are sent
                // for every component, even when it has neither.
                if (component.getPart_id() != null) {
                    partList.add(MultipartBody.Part.
                            createFormData("components[" + i + "][part_id]", String.valueOf(component.getPart_id())));
                } else if (component.getCustomimage() != null) {
                    partList.add(MultipartBody.Part.
                            createFormData("components[" + i + "][customimage]", component.getCustomimage()));
                } else {
                    Log.e("Error: Missing partid or custom image!");
                }
                partList.add(MultipartBody.Part.
                        createFormData("components[" + i + "][top]", String.valueOf(component.getTop())));
                partList.add(MultipartBody.Part.
                        createFormData("components[" + i + "][left]", String.valueOf(component.getLeft())));
                partList.add(MultipartBody.Part.
                        createFormData("components[" + i + "][width]", String.valueOf(component.getWidth())));
                partList.add(MultipartBody.Part.
                        createFormData("components[" + i + "][height]", String.valueOf(component.getHeight())));
                partList.add(MultipartBody.Part.
                        createFormData("components[" + i + "][rotation]", String.valueOf(component.getRotation())));
            }
        }
        return partList;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started. onStop unregisters, so events arriving while stopped are
        // not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Releases the player when the screen is left during playback.
        stopPlayer(); //Stop player in case of interruption.
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("onPause");
        // A task running in the background is cancelled whenever the activity pauses.
        cancelCurrentTask();
    }

}
