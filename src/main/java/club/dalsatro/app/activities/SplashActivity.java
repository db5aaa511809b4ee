/*
 * Shows a splash screen that asks the server for the latest version, then either opens
 * HomeActivity after a short delay or offers an update. The server's version string is read as an
 * integer, or as a float truncated to an int, and a prompt appears only when that value is greater
 * than this build's version code; a null body, an unparsable value or a failed request all lead
 * home. Accepting the update runs DownloadUpdateTask, which streams the APK into the cache
 * directory behind a progress dialog, keeps it only if isSignedLikeThisApp accepts it, and then
 * hands it to the installer. A DownloadManager path waits for the completion broadcast and applies
 * the same signature check.
 */
package club.dalsatro.app.activities;

import android.Manifest;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import club.dalsatro.app.BuildConfig;
import club.dalsatro.app.R;
import club.dalsatro.app.models.responses.VersiontResponse;
import club.dalsatro.app.retrofit.ApiClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {
  /**
   * Created in onCreate, then configured and shown by DownloadUpdateTask, fed percentages while
   * bytes arrive, and dismissed when the task ends.
   */
  private ProgressDialog pDialog;
  private Context context;
  DownloadManager dm;
  /**
   * Id returned by DownloadManager.enqueue; the completion receiver filters its query by it so
   * that only this request's row is read.
   */
  private long enqueue;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    pDialog = new ProgressDialog(this);
    context = this;
  }

  @Override
  protected void onStart() {
    super.onStart();

    // Runs on every start, not only on creation; Retrofit on Android delivers these callbacks on
    // the main thread, so dialogs can be shown from them.
    ApiClient.getInstance().getApiService().getVersion().enqueue(new Callback<VersiontResponse>() {
      @Override
      public void onResponse(Call<VersiontResponse> call, Response<VersiontResponse> response) {
        VersiontResponse resp = response.body();
        if (resp != null) {
          int version;
          try {
            // For example, "12" parses directly; "12.7" fails here and becomes 12 through the
            // float parse; "abc" fails both and goes home.
            version = Integer.parseInt(resp.getVersion());
          } catch (NumberFormatException e) {
            try {
              version = (int) Float.parseFloat(resp.getVersion());
            } catch (Exception e1) {
              startHomeActivity();
              return;
            }
          }
          // VERSION_CODE is this build's own version number. Only a strictly greater server value
          // prompts, so the same version goes home.
          if(version > BuildConfig.VERSION_CODE) {
            showUpdateDialog(version, BuildConfig.VERSION_CODE, resp.getUrl());
          } else {
            startHomeActivity();
          }
        } else {
          // Reuses the failure path, so an empty body also leads home.
          onFailure(call, new Throwable("Null response."));
        }
      }

      @Override
      public void onFailure(Call<VersiontResponse> call, Throwable t) {
        startHomeActivity();
      }
    });
  }

  /**
   * Not cancelable, so the user must choose one of the two buttons, and each button leads either
   * to the download or to home; the message receives the old version first, for example 5 then 7.
   */
  private void showUpdateDialog(int newVersion, int oldVersion, String downloadUrl) {
    new AlertDialog.Builder(this)
      .setTitle(R.string.update_available)
      .setMessage(String.format(getString(R.string.update_from_to), oldVersion, newVersion))
      .setPositiveButton(R.string.update, (dialog, which) -> downloadAndUpdateApp(downloadUrl))
      .setNegativeButton(R.string.later, (dialog, which) -> startHomeActivity())
      .setIcon(R.drawable.ic_update)
      .setCancelable(false)
      .create()
      .show();
  }

  private void downloadAndUpdateApp(String downloadUrl) {
    new DownloadUpdateTask().execute(downloadUrl);
  }

  private void downloadWithDownloadManager(String downloadUrl) {
    // Without write permission no download is attempted and the app goes home.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
      Toast.makeText(context, R.string.downloading, Toast.LENGTH_LONG).show();
      DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
      request.setTitle(getString(R.string.downloading));
      String destination = Environment.DIRECTORY_DOWNLOADS;
      final String fileName = "update.apk";
      request.setDestinationInExternalFilesDir(context, destination, fileName);

      dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
      enqueue = dm.enqueue(request);
      // The receiver unregisters itself after it handles the completion action, so it acts on one
      // finished download per registration.
      registerReceiver(new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          String action = intent.getAction();
          if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(enqueue);

            File mFile = null;

            Cursor c = dm.query(query);
            // If there is no row or the status is not successful, mFile stays null and the app
            // goes home.
            if (c.moveToFirst()) {
              int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
              if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                Uri fileUri = Uri.parse(uriString);
                mFile = new File(fileUri.getPath());
              }
            }

            if (mFile != null && mFile.exists() && isSignedLikeThisApp(mFile)) {
              // From Android N onward, a file URI given to another app is rejected, so a
              // FileProvider content URI with a read grant is used instead.
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri cUri = FileProvider.getUriForFile(SplashActivity.this.context, "club.dalsatro.app.provider", mFile);
                Intent promptInstall = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                promptInstall.setData(cUri);
                promptInstall.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                SplashActivity.this.context.startActivity(promptInstall);
              } else {
                Uri mUri = Uri.fromFile(mFile);
                Intent promptInstall = new Intent(Intent.ACTION_VIEW);
                promptInstall.setDataAndType(mUri, "application/vnd.android.package-archive");
                promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SplashActivity.this.context.startActivity(promptInstall);
              }
            } else {
              startHomeActivity();
            }
            SplashActivity.this.unregisterReceiver(this);
          }
        }
      }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    } else {
      startHomeActivity();
    }
  }


  private void startHomeActivity() {
    // TimerTask runs on a background thread after 500 ms; finish removes the splash screen so Back
    // does not return to it.
    final Timer timer = new Timer();
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
        SplashActivity.this.startActivity(intent);
        SplashActivity.this.finish();
      }
    }, 500);
  }

  /**
   * Returns true only when the archive parses, carries at least one signature, declares this app's
   * package name, and its signature array equals the installed one element by element in the same
   * order; a missing package returns false.
   */
  private boolean isSignedLikeThisApp(File file) {
    PackageManager pm = getPackageManager();
    try {
      PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
      PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
      if (archive == null || archive.signatures == null || archive.signatures.length == 0
          || installed.signatures == null) {
        return false;
      }
      return getPackageName().equals(archive.packageName)
          && Arrays.equals(archive.signatures, installed.signatures);
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  private void installUpdate(File file) {
    Intent intent;
    intent = new Intent(Intent.ACTION_VIEW);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    // Uses the same provider authority as the DownloadManager path; the read grant lets the
    // installer open a file inside this app's cache.
    intent.setDataAndType(FileProvider.getUriForFile(this, "club.dalsatro.app.provider", file), "application/vnd.android.package-archive");
    startActivity(intent);
  }

  private class DownloadUpdateTask extends AsyncTask<String, String, File> {
    @Override
    protected File doInBackground(String... params) {
      try {
        URL url = new URL(params[0]);
        URLConnection conexion = url.openConnection();
        conexion.connect();

        // used to show a 0-100% progress bar
        int lenghtOfFile = conexion.getContentLength();

        // download the file
        File cacheDirectory = SplashActivity.this.context.getCacheDir();
        InputStream input = new BufferedInputStream(url.openStream(), 8192);
        File outputFile = new File(cacheDirectory, "update.apk");

        // Removes a leftover file from an earlier attempt before writing.
        if (outputFile.exists()) {
          outputFile.delete();
        }
        OutputStream output = new FileOutputStream(outputFile);

        byte data[] = new byte[1024];

        // A float total keeps the percentage in floating point before the cast truncates it, so
        // 1023 of 2048 bytes gives 49.
        float total = 0.0F;
        int count;
        while ((count = input.read(data)) != -1) {
          total += count;
          // publishing the progress....
          // After this onProgressUpdate will be called
          publishProgress(""+(int)(100.0F * total / lenghtOfFile));

          // writing data to file
          output.write(data, 0, count);
        }

        // flushing output
        output.flush();

        // closing streams
        output.close();
        input.close();

        // Checked only after both streams are closed; a mismatch deletes the file and returns
        // null, which onPostExecute turns into going home.
        if (!isSignedLikeThisApp(outputFile)) {
          outputFile.delete();
          return null;
        }

        return outputFile;

      } catch (Exception e) {
        e.printStackTrace();
        return null;
      }
    }

    @Override
    protected void onPreExecute() {
      // Runs on the UI thread before doInBackground starts, so the dialog is already visible when
      // the first progress arrives.
      pDialog.setMessage(getString(R.string.downloading));
      pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      pDialog.setIndeterminate(false);
      pDialog.setProgress(0);
      pDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... progress) {
      // setting progress percentage
      pDialog.setProgress(Integer.parseInt(progress[0]));
    }

    @Override
    protected void onPostExecute(File file) {
      // Dismissed before either outcome, so the dialog never stays over HomeActivity or the
      // installer.
      pDialog.dismiss();
      if (file == null) {
        startHomeActivity();
      } else {
        installUpdate(file);
      }
    }
  }
}
