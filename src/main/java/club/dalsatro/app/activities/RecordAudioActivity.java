/*
 * Records a voice clip to a WAV file in the app cache, plays it back, and returns its path as the
 * activity result. Start and stop go through clickedRecord. Recording runs on a background thread,
 * and a one-second handler timer advances the seek bar as a counter. When the counter reaches the
 * maximum, the recording stops. The Play and Select buttons are enabled only while the output file
 * exists, so a recording left by an earlier session can be played or selected right away.
 */
package club.dalsatro.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatSeekBar;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import club.dalsatro.app.R;
import club.dalsatro.app.activities.base.BaseActivity;
import club.dalsatro.app.helpers.DalsatroUtils;
import club.dalsatro.app.widgets.IconTextButton;

import java.io.File;
import java.io.IOException;

import omrecorder.AudioRecordConfig;
import omrecorder.OmRecorder;
import omrecorder.PullTransport;
import omrecorder.PullableSource;
import omrecorder.Recorder;

public class RecordAudioActivity extends BaseActivity {

    @BindView(R.id.itbRecordAudio)
    IconTextButton itbRecordAudio;

    @BindView(R.id.sbProgress)
    AppCompatSeekBar sbProgress;

    @BindView(R.id.itbPlay)
    IconTextButton itbPlay;

    @BindView(R.id.itbSelect)
    IconTextButton itbSelect;

    /**
     * Subfolder of the cache directory and the base file name; ".wav" is added in onCreate, giving
     * recordings/recording.wav.
     */
    public static final String RECORDING_FOLDER = "recordings";
    public static final String RECORDING_FILE = "recording";
    /**
     * Intent extra key under which clickedSelect returns the file's absolute path.
     */
    public static final String PATH = "path";

    private File normalFile;
    private boolean isRecording = false;

    private Recorder mRecorder;
    private MediaPlayer mPlayer;
    /**
     * Timer interval in milliseconds, so each seek bar step is one second.
     */
    final int second = 1000;
    private final Handler handler = new Handler();
    /**
     * Adds 1 to the progress every second and reschedules itself only while recording and below
     * the maximum. With a maximum of 30, the thirtieth tick sets progress to 30; the listener set
     * in recordSound then stops the recording, and no further tick is posted.
     */
    private final Runnable timer = new Runnable() {
        @Override
        public void run() {
            if (sbProgress.getProgress() + 1 <= sbProgress.getMax() && isRecording) {
                sbProgress.setProgress(sbProgress.getProgress() + 1);
                handler.postDelayed(timer, second);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_audio);
        ButterKnife.bind(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The seek bar's maximum is the record time limit in seconds, read from a resource.
        sbProgress.setMax(getResources().getInteger(R.integer.maximum_sound_record_time));
        sbProgress.setProgress(0);

        normalFile = new File(getOutputFileName() + ".wav");
        checkOutputFileExists();

        checkRecordAudioPermission();
    }

    @Override
    protected void onPause() {
        //Stop the audio recording if recording when the activity is on pause state.
        if (isRecording) {
            // Goes through clickedRecord rather than stopRecording so the button text and icon
            // also go back to Record.
            clickedRecord();
        }
        super.onPause();
    }

    private String getOutputFileName() {
        File largeSoundsPath = new File(getCacheDir(), RECORDING_FOLDER);
        // mkdir's result is ignored; an existing folder is left as it is.
        largeSoundsPath.mkdir();

        return largeSoundsPath.getAbsolutePath() + File.separator + RECORDING_FILE;
    }

    private void checkOutputFileExists() {
        if (normalFile.exists()) {
            itbPlay.setEnabled(true);
            itbSelect.setEnabled(true);
        } else {
            itbPlay.setEnabled(false);
            itbSelect.setEnabled(false);
        }
    }

    @OnClick(R.id.itbRecordAudio)
    public void clickedRecord() {
        if (isRecording) {
            stopRecording();
            itbRecordAudio.setText(R.string.record);
            itbRecordAudio.setIcon(R.drawable.selector_ic_record_audio);
            checkOutputFileExists();
        } else {
            recordSound();
            itbRecordAudio.setText(R.string.stop);
            itbRecordAudio.setIcon(R.drawable.selector_ic_stop);
        }
    }

    private void recordSound() {

        itbSelect.setEnabled(false);
        itbPlay.setEnabled(false);

        // This listener is what enforces the time limit. stopRecording removes it, so resetting
        // progress to 0 does not trigger it again.
        sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                if (i >= seekBar.getMax()) {
                    clickedRecord();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Recording starts off the UI thread. If setup throws, stopRecording runs back on the UI
        // thread to reset the counter and buttons. The timer is posted through a handler created
        // on the main thread, so its ticks run there.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    recordWav();
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(RecordAudioActivity.this::stopRecording);
                }
            }
        };
        thread.start();
    }

    private void recordWav(){
        // Each recording replaces normalFile, so only the most recent clip is kept.
        mRecorder = OmRecorder.wav(new PullTransport.Default(getMic()), normalFile);
        mRecorder.startRecording();
        isRecording = true;
        startProgressCounter();
    }

    private PullableSource getMic(){
        return new PullableSource.Default(
                new AudioRecordConfig.Default(
                        MediaRecorder.AudioSource.VOICE_RECOGNITION, AudioFormat.ENCODING_PCM_16BIT,
                        AudioFormat.CHANNEL_IN_MONO, 44100
                )
        );
    }

    private void stopRecording() {
        isRecording = false;
        // Removes any pending timer tick before the seek bar is reset, so the counter cannot
        // advance after the stop.
        handler.removeCallbacks(timer);
        if (mRecorder != null) {
            try {
                mRecorder.stopRecording();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        sbProgress.setOnSeekBarChangeListener(null);
        sbProgress.setProgress(0);
        // Enables Play and Select only if the stop left a file behind.
        checkOutputFileExists();
    }

    private void startProgressCounter() {
        sbProgress.setProgress(0);
        handler.postDelayed(timer, second);
    }

    private void stopPlayer() {
        if (mPlayer != null) {
            // Stops, resets and releases the player, and then drops the reference so clickedPlay
            // creates a new one.
            mPlayer.stop();
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
    }

    @OnClick(R.id.itbPlay)
    public void clickedPlay() {
        // With no player, or one that has finished, a new player is created and prepare blocks
        // until the file is ready; tapping during playback stops it. If setup fails, the player is
        // released and set to null, so the next tap starts fresh.
        if (mPlayer == null || !mPlayer.isPlaying()) {
            stopPlayer();
            mPlayer = new MediaPlayer();
            try {
                mPlayer.setDataSource(normalFile.getAbsolutePath());
                mPlayer.prepare();
                mPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
                mPlayer.release();
                mPlayer = null;
                showToast(R.string.error_failed_play_audio);
            }
        } else {
            stopPlayer();
        }
    }

    @OnClick(R.id.itbSelect)
    public void clickedSelect() {
        if (normalFile != null) {
            Intent data = new Intent();
            // The caller reads the WAV path from the PATH extra when the result is RESULT_OK.
            data.putExtra(PATH, normalFile.getAbsolutePath());
            setResult(Activity.RESULT_OK, data);
            finish();
        } else {
            DalsatroUtils.showToast(getApplicationContext(), R.string.error_file_selected_is_null);

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops directly without touching the buttons, as the screen is no longer visible, and
        // also releases any playback.
        if (isRecording) {
            stopRecording();
        }
        stopPlayer();
    }
}
