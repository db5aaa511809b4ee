/*
 * Base activity that subclasses extend to get permission prompts, a progress dialog, toasts,
 * camera and gallery pickers, interstitial ads, an in-app purchase dialog and a two-pass
 * pitch-shift pipeline. onCreate sets up the Nammu permission helper, the BillingManager and, when
 * shouldShowAds is true, an interstitial ad. createSoundEffects starts a chain that must run in
 * order: ProcessTask writes a +10 semitone WAV, AudioFormatOperation(0) turns it into M4A and
 * starts a -5 semitone ProcessTask, and AudioFormatOperation(1) converts that one and closes the
 * progress dialog. The tasks share state through checkCompletedTaskCounter, currentFile and the
 * effect file fields. When billing setup finishes, the full-version price is queried into
 * iap_full_price, which showBuyPremiumDialog displays.
 */
package club.dalsatro.app.activities.base;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import club.dalsatro.app.R;
import club.dalsatro.app.activities.RecordAudioActivity;
import club.dalsatro.app.billing.BillingManager;
import club.dalsatro.app.events.VideoCreationEvent;
import club.dalsatro.app.helpers.DalsatroUtils;
import club.dalsatro.app.listeners.InterstitialClosedListener;
import club.dalsatro.app.models.objects.Dalsatro;
import club.dalsatro.app.dalsaTroApplication;
import club.dalsatro.app.utils.AudioUtils;
import club.dalsatro.app.utils.Constants;
import club.dalsatro.app.utils.FileUtils;
import club.dalsatro.app.utils.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import net.surina.soundtouch.SoundTouch;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

/**
 * Implementing BillingUpdatesListener lets BillingManager, built with this activity as its
 * listener, call onBillingClientSetupFinished and onPurchasesUpdated below.
 */
public abstract class BaseActivity extends AppCompatActivity implements BillingManager.BillingUpdatesListener {

    // Request codes
    protected static final int REQUEST_RECORD_AUDIO_FILE = 1;
    protected static final int REQUEST_DALSATRO = 2;
    /**
     * Results from startActivityForResult arrive under these codes: recordAudio uses 1, the camera
     * uses 3 and the gallery uses 4.
     */
    protected static final int REQUEST_CAMERA = 3;
    protected static final int REQUEST_GALLERY = 4;

    /**
     * Sizes in dp for showCustomDialog: width is fixed at 300 and height is items times 50 plus
     * 105, so 3 items give 255 dp.
     */
    private static final int DIALOG_WIDTH = 300;
    private static final int DIALOG_HEIGHT_ITEM = 50;
    private static final int DIALOG_MIN_HEIGHT = 105;
    /**
     * When false, mInterstitialAd is never created, so showInterstitialAd checks this flag before
     * it touches the ad.
     */
    protected boolean shouldShowAds = false;
    private InterstitialAd mInterstitialAd;
    /**
     * Holds 0 during the high-pitch pass and 1 during the low-pitch pass; both tasks read it to
     * pick the output field and the next step.
     */
    private Integer checkCompletedTaskCounter = 0;
    protected Activity context;
    /**
     * initializeSounds fills this with three null slots, so each index exists before any value is
     * placed there.
     */
    protected List<File> sounds;
    /**
     * Set when createSoundEffects starts, so callbackTaskCompleted can log the total time in
     * milliseconds.
     */
    protected long startTime;
    /**
     * Cache file the camera app writes into through EXTRA_OUTPUT; it is null when the temp file
     * could not be created.
     */
    protected File pictureFile;
    /**
     * WAV outputs of the two SoundTouch passes; each is deleted once its M4A conversion finishes.
     */
    public File effect1File;
    public File effect2File;
    protected dalsaTroApplication application;
    private ProgressDialog progress;
    /**
     * M4A targets, created empty in advance and filled by AudioFormatOperation before they are
     * inserted into Constants.sounds.
     */
    private File effectFile1m4a;
    private File effectFile2m4a;
    /**
     * Source recording, kept so the second pass can process the original audio again rather than
     * the first effect.
     */
    private File currentFile;
    /**
     * Kept as a field so onPurchasesUpdated can dismiss it once the purchase arrives.
     */
    AlertDialog premiumDialog;
    private BillingManager mBillingManager;
    /**
     * Shown in the premium dialog until checkFullIAPPPrice replaces it with the store's price.
     */
    private String iap_full_price = "$$$";

    /**
     * Navigation methods
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Must run before any check*Permission call, because those use Nammu.askForPermission.
        Nammu.init(this);
        application = (dalsaTroApplication) getApplication();

        initializeSounds();

        // Released in onDestroy; passing this activity as the listener routes billing callbacks to
        // the overrides below.
        mBillingManager = new BillingManager(this,this);

        // Sets the flag that the next check reads, so this call must come first.
        shouldShowAds();
        if (shouldShowAds) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.interstitial_id));
            loadAdRequest();
        }
    }

    private void loadAdRequest() {
        // Loading is asynchronous, so showInterstitialAd checks isLoaded instead of assuming the
        // ad is ready.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("C8FD5E182948C6AE005E880607FAE092").build();
        mInterstitialAd.loadAd(adRequest);
    }

    public boolean isShouldShowAds() {
        return shouldShowAds;
    }

    /**
     * On every path the listener's completed() runs exactly once: at once when ads are off or not
     * yet loaded, otherwise when the ad is closed.
     */
    public void showInterstitialAd(final InterstitialClosedListener listener) {
        if (shouldShowAds) {
            if (mInterstitialAd.isLoaded()) {
                Log.d("The interstitial was loaded.");
                // The listener is replaced on each show so the current caller is the one notified;
                // after closing, a new ad is loaded for the next call.
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        listener.completed();
                        loadAdRequest();
                    }
                });
                mInterstitialAd.show(); // Show the interstitial ad
            } else {
                Log.d("The interstitial wasn't loaded yet.");
                listener.completed();
            }
        } else {
            listener.completed();
        }
    }

    private void shouldShowAds() {
        //Always Show the Ads
        shouldShowAds = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing here keeps a progress dialog from staying attached once the activity leaves the
        // foreground.
        closeProgressBar();
    }

    @Override
    protected void onDestroy() {
        // The billing connection is released before the activity is torn down.
        mBillingManager.destroy();
        super.onDestroy();
    }

    protected void initializeSounds() {
        sounds = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            sounds.add(null);
        }
    }

    /**
     * Helper Methods
     */
    public void showProgressBar() {
        // Null title and message give the default wait title and no message.
        showProgressBar(null, null);
    }

    protected void showProgressBar(final String title, final String message) {
        // Posted to the UI thread so background tasks may call it; if a dialog is already showing,
        // it returns instead of stacking a second one.
        runOnUiThread(() -> {
            if (progress != null && progress.isShowing()) {
                return;
            }
            progress = new ProgressDialog(context);
            if (title != null) {
                progress.setTitle(title);
            } else {
                progress.setTitle(R.string.dialog_title_wait);
            }
            if (message != null) {
                progress.setMessage(message);
            }
            progress.setIndeterminate(true);
            // Cancelable, so the user can dismiss it with back while work continues.
            progress.setCancelable(true);
            progress.show();
        });
    }

    public void closeProgressBar() {
        // The reference is also cleared so the next showProgressBar builds a fresh dialog.
        runOnUiThread(() -> {
            if (progress != null) {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
                progress = null;
            }
        });
    }

    protected void showCustomDialog(AlertDialog dialogToShow, int counterRadioButtons) {
        // The layout is applied after show(); if the window is null, requireNonNull throws, the
        // catch logs it and the dialog keeps its default size.
        dialogToShow.show();

        // Size the dialog to the number of items it shows
        try {
            Objects.requireNonNull(dialogToShow.getWindow()).setLayout(
                    DalsatroUtils.dpi2pixel(context, DIALOG_WIDTH),
                    DalsatroUtils.dpi2pixel(context, (counterRadioButtons * DIALOG_HEIGHT_ITEM) + DIALOG_MIN_HEIGHT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Internet connection
     */
    protected void checkInternetConnection() {
        // Connecting also counts as online; being offline only shows an alert and does not stop
        // the caller.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        if (!isConnected) {
            showAlertDialog(R.string.error_internet_offline);
        }
    }

    private void showAlertDialog(@StringRes int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Get the layout inflater
        LayoutInflater inflater = getLayoutInflater();
        // Custom title view with the platform's standard alert title; the OK button only closes
        // the dialog.
        final View titleView = inflater.inflate(R.layout.dialog_custom_title, null);
        ((TextView) titleView.findViewById(R.id.tvTitle)).setText(android.R.string.dialog_alert_title);
        builder.setMessage(messageId);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
        });
        builder.setCustomTitle(titleView);
        // Create the AlertDialog object and show it
        builder.create().show();
    }

    /**
     * Select Image
     */
    protected void checkCameraPermission() {

        // When the permission is already granted the camera opens at once; otherwise it opens only
        // on grant, and refusal does nothing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Nammu.askForPermission(BaseActivity.this, Manifest.permission.CAMERA, new PermissionCallback() {
                @Override
                public void permissionGranted() {
                    openCameraActivity();
                }

                @Override
                public void permissionRefused() {

                }
            });
        } else {
            openCameraActivity();
        }
    }

    protected void checkGalleryPermission() {
        // The gallery is gated on WRITE_EXTERNAL_STORAGE; the flow mirrors the camera check.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Nammu.askForPermission(BaseActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
                @Override
                public void permissionGranted() {
                    openGalleryActivity();
                }

                @Override
                public void permissionRefused() {

                }
            });
        } else {
            openGalleryActivity();
        }
    }

    private void openGalleryActivity() {
        final Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Checking for a handler first avoids ActivityNotFoundException and shows a toast instead.
        if (context.getPackageManager().queryIntentActivities(galleryIntent, 0).size() > 0) {
            startActivityForResult(galleryIntent, REQUEST_GALLERY);
        } else {
            showToast(R.string.error_no_activity_to_handle_request);
        }
    }

    protected String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        // Queried with a null projection, so every column comes back and the DATA column is looked
        // up by name.
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        // With no cursor, row, column or path, it falls back to the URI's own path.
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            // getColumnIndex gives -1 when the provider has no DATA column, and the next line then
            // falls back.
            int column_index = cursor.getColumnIndex(proj[0]);

            // A URI whose row has a DATA value returns that file path; an empty cursor, missing
            // column or null value returns contentUri.getPath().
            String path = cursor.moveToFirst() && column_index != -1 ? cursor.getString(column_index) : null;
            cursor.close();
            return path != null ? path : contentUri.getPath();
        }
    }

    private void openCameraActivity() {
        final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ask for the front camera
        cameraIntent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
        cameraIntent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);

        if (context.getPackageManager().queryIntentActivities(cameraIntent, 0).size() > 0) {
            // Reset so a failed creation leaves no file from an earlier capture in place.
            pictureFile = null;
            try {
                pictureFile = getTemporaryImageFile();
            } catch (IOException e) {
                e.printStackTrace();
                pictureFile = null;
            }
            if (pictureFile != null) {
                // The authority string must match a FileProvider declared by the app, or
                // getUriForFile throws.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(this,
                                "club.dalsatro.app.provider", pictureFile));
                // If the temp file could not be created, the camera is not started and no message
                // appears.
                startActivityForResult(cameraIntent, REQUEST_CAMERA);
            }
        } else {
            showToast(R.string.error_no_activity_to_handle_request);
        }
    }

    private File getTemporaryImageFile() throws IOException {
        final File tempFileDIR = getCacheDir();
        tempFileDIR.mkdirs();
        // createTempFile adds a unique part between the prefix and the .jpg suffix, so each
        // capture gets a new file.
        return File.createTempFile("camera_picture", ".jpg", tempFileDIR);
    }

    /**
     * Permission methods
     */
    protected void checkRecordAudioPermission() {
        // Granting does nothing more, refusing finishes the activity, and an existing grant skips
        // the prompt entirely.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            Nammu.askForPermission(BaseActivity.this, Manifest.permission.RECORD_AUDIO, new PermissionCallback() {
                @Override
                public void permissionGranted() {

                }

                @Override
                public void permissionRefused() {
                    finish();
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up button acts like the back button.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Same as the audio check: refusal closes the activity and granting does nothing more.
            Nammu.askForPermission(BaseActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
                @Override
                public void permissionGranted() {

                }

                @Override
                public void permissionRefused() {
                    finish();
                }
            });
        }
    }

    // Start the voice recording activity
    protected void recordAudio() {
        Intent intent = new Intent(this, RecordAudioActivity.class);
        // The recording screen's result comes back under REQUEST_RECORD_AUDIO_FILE.
        startActivityForResult(intent, REQUEST_RECORD_AUDIO_FILE);
    }


    //Overriding the permission results,
    //We have to tell Nammu about this here.
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Nammu only calls its PermissionCallback methods once it receives the results here.
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Auxiliary methods
     */
    protected void showToast(final String message) {
        // Posted to the UI thread so it works from background callbacks.
        runOnUiThread(() -> DalsatroUtils.showToast(context, message));
    }

    protected void showToast(@StringRes int messageID) {
        showToast(context.getString(messageID));
    }


    public void createSoundEffects(File audioSource) {
        // Both fields are set before the chain starts: the second pass reads currentFile and
        // callbackTaskCompleted reads startTime.
        currentFile = audioSource;
        startTime = System.currentTimeMillis();
        try {
            // If a file cannot be created, the IOException is logged and no task is started.
            newCreateSoundEffectsFromSource(audioSource);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void newCreateSoundEffectsFromSource(File audioSource) throws IOException {

        // A source named rec.3gp gives cacheDir/rec_high_pitch.wav here and rec_low_pitch.wav on
        // the next line.
        effect1File = new File(getOutputFileName(audioSource) + "_high_pitch" + ".wav");
        effect2File = new File(getOutputFileName(audioSource) + "_low_pitch" + ".wav");

        // createNewFile returns false without error when a file is already there, so files from a
        // previous run are reused.
        effect1File.createNewFile();
        effect2File.createNewFile();

        effectFile1m4a = new File(getOutputFileName(audioSource) + "_high_pitch" + ".m4a");
        effectFile2m4a = new File(getOutputFileName(audioSource) + "_low_pitch" + ".m4a");

        effectFile1m4a.createNewFile();
        effectFile2m4a.createNewFile();

        // Zero marks the coming completion as the high-pitch pass.
        checkCompletedTaskCounter = 0;
        // The first pass raises the pitch by 10 semitones; AudioFormatOperation later starts the
        // -5 pass.
        process(audioSource.getAbsolutePath(), effect1File.getAbsolutePath(), 10);
    }

    protected void process(String inFileName, String outFileName, float pitch) {
        try {
            ProcessTask task = new ProcessTask();
            ProcessTask.Parameters p = task.new Parameters();
            p.inFileName = inFileName;
            p.outFileName = outFileName;
            // A tempo of 1 keeps the speed unchanged, so only the pitch shifts.
            p.tempo = 1;
            p.pitch = pitch;
            task.execute(p);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void callbackTaskCompleted() {
        closeProgressBar();
        // End of the effect chain: it closes the dialog and logs the elapsed milliseconds since
        // createSoundEffects.
        Log.d("Audio Conversion Time:" + (System.currentTimeMillis() - startTime));
    }

    public String getOutputFileName(File audioSource) {
        // Only a dot after the first character counts as an extension: rec.3gp gives rec, a.b.c
        // gives a.b, and .hidden stays whole.
        int i = audioSource.getName().lastIndexOf(".");
        String file = i > 0 ? audioSource.getName().substring(0, i) : audioSource.getName();
        // The base path has no extension; callers append a suffix and extension.
        return getCacheDir() + File.separator + file;
    }

    /**
     * A non-static inner class, so it can read and set the activity's effect fields and counter;
     * Parameters is inner too, hence task.new.
     */
    public class ProcessTask extends AsyncTask<ProcessTask.Parameters, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Parameters... params) {
            // Any number of parameters other than one returns false, and onPostExecute then closes
            // the progress dialog.
            if (params.length == 1) {
                Parameters pars = params[0];

                SoundTouch s = new SoundTouch();
                s.setTempo(pars.tempo);
                s.setPitchSemiTones(pars.pitch);

                Log.i("process file " + pars.inFileName);

                long startTime = System.currentTimeMillis();
                // SoundTouch processes the whole file in this background call; a result of 0
                // counts as success below.
                int res = s.processFile(pars.inFileName, pars.outFileName);

                // Converts milliseconds to seconds, so 2500 ms logs 2.5.
                float duration = (System.currentTimeMillis() - startTime) * 0.001f;
                Log.i("process file done, duration = " + duration);

                if (res != 0) {
                    SoundTouch.getErrorString();
                    return false;
                } else {
                    // The counter chooses the field: 0 stores the high-pitch output and 1 stores
                    // the low-pitch output.
                    if (checkCompletedTaskCounter == 0) {
                        effect1File = new File(pars.outFileName);
                        Log.d("HIGH_Pitch_Path" + pars.outFileName);
                    } else {
                        effect2File = new File(pars.outFileName);
                        Log.d("LOW_Pitch_Path" + pars.outFileName);
                    }
                }
                return true;

            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On success it starts the M4A conversion matching the current pass; on failure it
            // closes the dialog and the chain stops.
            if (result) {
                if (checkCompletedTaskCounter == 1) {
                    Log.d("onPostExecute---Starts Converting");
                    new AudioFormatOperation(1).execute();
                } else {
                    new AudioFormatOperation(0).execute();
                }
            } else {
                closeProgressBar();
            }
        }

        // Parameters for the sound processing task
        final class Parameters {
            String inFileName;
            String outFileName;
            float tempo;
            float pitch;
        }
    }

    public File getLocalPathOnFolder(String folderName, File localimageFile) {
        File filesDir = getFilesDir();
        if (localimageFile != null) {
            // mkdir returns false when the folder already exists, and that is not an error.
            File imageDir = new File(filesDir, folderName);
            if (imageDir.mkdir()) {
                Log.d("Directory Created");
            }
            // Substring from the last separator keeps it, so /a/b/pic.jpg yields /pic.jpg, and
            // File(imageDir, child) still resolves to imageDir/pic.jpg.
            String fileName = localimageFile.getAbsolutePath().
                    substring(localimageFile.getAbsolutePath()
                            .lastIndexOf(File.separator));
            File localImageFile = new File(imageDir, fileName);
            try {
                // The target must exist before overwriteFile, which copies only into an existing
                // destination.
                if (localImageFile.createNewFile()) {
                    Log.d("File created:" + localImageFile.getAbsolutePath());
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("Error creating file.");
            }
            overwriteFile(localimageFile, localImageFile);

            return localImageFile;
        }
        // A null source gives null and creates nothing.
        return null;
    }

    private void overwriteFile(File sourceFile, File destinationFile) {
        // Nothing happens unless both files already exist; copy errors are logged and not
        // rethrown.
        if (destinationFile != null && sourceFile != null && sourceFile.exists() && destinationFile.exists()) {
            try {
                FileUtils.copyFileToFile(sourceFile, destinationFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void copyFilesFromTo(VideoCreationEvent event, Dalsatro dalsatro) {
        // All 3 keep their names
        final File imageToWrite = new File(dalsatro.getImage());
        File imageToRead = event.getImagePath();
        overwriteFile(imageToRead, imageToWrite);
        FileUtils.deleteFile(imageToRead);

        if (dalsatro.getAudio() != null) {
            final File audioToWrite = new File(dalsatro.getAudio());
            File audioToRead = event.getAudioPath();
            // When both paths name the same file, the copy is skipped, so a file is never copied
            // onto itself; the audio source is not deleted.
            if (!audioToWrite.equals(audioToRead)) {
                overwriteFile(audioToRead, audioToWrite);
            }
        }

        final File videoToWrite = new File(dalsatro.getVideo());
        File videoToRead = event.getVideoPath();
        overwriteFile(videoToRead, videoToWrite);
        FileUtils.deleteFile(videoToRead);
    }

    public void showBuyPremiumDialog() {
        Log.d("Buy Premium");

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final BaseActivity activity = this;
        View view = getLayoutInflater().inflate(R.layout.dialog_premium_buy, null);
        // The buy button starts the purchase flow for the full-version SKU taken from resources.
        view.findViewById(R.id.bBuy).setOnClickListener(v -> {
            Log.d("Start Buy Process");
            mBillingManager.initiatePurchaseFlow(activity.getString(R.string.iap_full_version), SkuType.INAPP);
        });
        TextView tvPrice = view.findViewById(R.id.tvPrice);
        // The price is read once when the dialog opens, so a later price update does not change a
        // dialog that is already showing.
        tvPrice.setText(iap_full_price);
        builder.setView(view);

        premiumDialog = builder.create();
        premiumDialog.show();

        try {
            // The dialog is sized to 320 by 550 dp after show; a missing window is caught and
            // logged.
            Objects.requireNonNull(premiumDialog.getWindow()).setLayout(
                    DalsatroUtils.dpi2pixel(context, 320),
                    DalsatroUtils.dpi2pixel(context, 550));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class AudioFormatOperation extends AsyncTask<String, Void, String> {
        /**
         * 0 converts the high-pitch WAV and 1 converts the low-pitch WAV.
         */
        int val = 0;

        AudioFormatOperation(int val) {
            this.val = val;
        }

        @Override
        protected String doInBackground(String... strings) {
            if (val == 0) {
                // The blocking WAV-to-M4A conversion runs off the UI thread.
                AudioUtils.convertWAV2M4A(effect1File, effectFile1m4a);
            } else {
                AudioUtils.convertWAV2M4A(effect2File, effectFile2m4a);
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            if (val == 1) {
                // add(index, element) inserts and shifts later items, and throws unless the shared
                // list already holds at least 2 items here or at least 1 item at index 1.
                Constants.sounds.add(2, effectFile2m4a);
                effect2File.delete();
                // Last step of the chain.
                callbackTaskCompleted();
            } else {
                Constants.sounds.add(1, effectFile1m4a);
                checkCompletedTaskCounter = 1; // Now its 1, so it will create -5 pitch sound
                effect1File.delete();
                // Reuses the low-pitch path made in newCreateSoundEffectsFromSource and runs -5
                // semitones on the original source.
                process(currentFile.getAbsolutePath(), effect2File.getAbsolutePath(), -5);
            }
        }
    }

    @Override
    public void onBillingClientSetupFinished() {
        // The price query is delayed by 100 ms and runs once on the Timer's thread, which then
        // cancels itself.
        final Timer timer = new Timer();
        final BaseActivity activity = this;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                activity.checkFullIAPPPrice();
                timer.cancel();
            }
        }, 100);
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        Log.d("onPremiumPurchasesUpdated");
        // Ignored while the activity is finishing; otherwise the first purchase of the
        // full-version SKU closes an open premium dialog.
        if(context.isFinishing())
            return;
        for (Purchase purchase : purchases) {
            if (purchase.getSku().equals(getString(R.string.iap_full_version))) {
                if (premiumDialog != null && premiumDialog.isShowing()) {
                    premiumDialog.dismiss();
                }
                return;
            }
        }
    }
    private void checkFullIAPPPrice() {
        final String SKU_FULL_VERSION = getString(R.string.iap_full_version);
        List<String> skus = new ArrayList<>();
        skus.add(SKU_FULL_VERSION);
        if (mBillingManager != null) {
            final BaseActivity activity = this;
            mBillingManager.querySkuDetailsAsync(SkuType.INAPP, skus,
                    (responseCode, skuDetailsList) -> {
                        // Nothing changes unless the response is OK and the list is present; the
                        // loop stops at the first matching SKU.
                        if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                            for (SkuDetails details : skuDetailsList) {
                                if (SKU_FULL_VERSION.equals(details.getSku())) {
                                    // A price that does not start with its currency code gets the
                                    // code appended, so $1.99 with USD becomes "$1.99 USD", while
                                    // "USD 1.99" stays as it is.
                                    if (details.getPrice().startsWith(details.getPriceCurrencyCode())) {
                                        activity.iap_full_price = details.getPrice();
                                    } else {
                                        activity.iap_full_price = String.format("%s %s", details.getPrice(), details.getPriceCurrencyCode());
                                    }
                                    break;
                                }
                            }
                        }
                    });
        }
    }

    public String getNewFolderName() {
        // A 14-digit stamp from year to second; two calls within the same second return the same
        // name.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
    }
}
