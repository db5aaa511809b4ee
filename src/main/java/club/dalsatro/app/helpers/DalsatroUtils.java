/*
 * Stateless helpers for the UI and media: toasts that swallow their own failures, dp-to-pixel
 * conversion, starting a barcode scan through the ZXing integrator, decoding an image file capped
 * to a square size limit and turned upright from its EXIF orientation, and sharing a video file
 * through a FileProvider content URI. The helpers are independent, except that sharing falls back
 * to a toast on error.
 */
package club.dalsatro.app.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.media.ExifInterface;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import club.dalsatro.app.R;
import club.dalsatro.app.utils.Log;

import com.google.zxing.integration.android.IntentIntegrator;

import java.io.File;

public class DalsatroUtils {

  public static void showToast(Context context, @NonNull String message) {
    // Any exception from making or showing the toast is printed and dropped.
    try {
      Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void showToast(Context context, @StringRes int id) {
    // A null context is skipped here because getString would fail before the guarded overload is
    // reached.
    if (context != null) {
      showToast(context, context.getString(id));
    }
  }

  public static int dpi2pixel(Context context, int dpi) {
    // The factor is densityDpi / 160. At 480 dpi it is 3, so 16 becomes 48. The cast truncates: at
    // 240 dpi the factor is 1.5, so 3 gives 4.5, cut to 4.
    float dpi_rel = context.getResources().getDisplayMetrics().densityDpi / 160f;
    return (int) (dpi * dpi_rel);


  }

  public static void openQRCodeReader(Activity activity) {
    IntentIntegrator integrator = new IntentIntegrator(activity);
    integrator.setOrientationLocked(true);
    integrator.setBeepEnabled(true);
    // The scan result does not come back as a return value; it arrives later through the
    // activity's onActivityResult.
    integrator.initiateScan();
  }

  public static Bitmap decodeFile(Context context, File file) {
    // The upper bound in pixels for both sides, read from an integer resource.
    int maximum_square_image_width = context.getResources().getInteger(R.integer.maximum_square_image_width);
    Bitmap bitmap = null;
    try {
      // decodeFile returns null for a file it cannot decode. The size check then throws, the catch
      // prints it, and null is returned.
      bitmap = BitmapFactory.decodeFile(file.getPath());
      if (bitmap.getHeight() > maximum_square_image_width || bitmap.getWidth() > maximum_square_image_width) {
        float originalWidth = maximum_square_image_width;
        float desiredWidth = maximum_square_image_width;

        // Both variables hold the same limit, so the factor is the limit divided by the larger
        // side. With a limit of 1000, a 4000x3000 image gives min(0.25, 0.333) = 0.25, which
        // yields 1000x750 with the aspect ratio kept.
        float partialYScale = desiredWidth / bitmap.getHeight();
        float scaleFactor = Math.min(originalWidth / bitmap.getWidth(), partialYScale);

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postScale(scaleFactor, scaleFactor);

        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), scaleMatrix, true);
      }
      // EXIF is read from the file, since the decoded bitmap carries none. If this fails, the
      // catch returns the bitmap as far as it got, scaled but unrotated.
      ExifInterface ei = new ExifInterface(file.getPath());
      int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

      // Mirrored and transposed orientations map to 0 and stay as decoded.
      int degreesRotation = getDegreesRotation(orientation);
      if (degreesRotation > 0) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degreesRotation);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return bitmap;
  }

  /**
   * Only the three pure rotation tags give a nonzero result; every other value, including normal
   * and undefined, gives 0.
   */
  private static int getDegreesRotation(int orientation) {
    switch (orientation) {
      case ExifInterface.ORIENTATION_ROTATE_90:
        return 90;

      case ExifInterface.ORIENTATION_ROTATE_180:
        return 180;

      case ExifInterface.ORIENTATION_ROTATE_270:
        return 270;

      default:
        return 0;
    }
  }

  public static void shareVideo(Context context, File videoFile) {
    Log.d("Is going to share video: " + videoFile.getAbsolutePath());
    try {
      // The authority must match a FileProvider declared for the app, and the file must lie in one
      // of its configured paths. Otherwise getUriForFile throws and the error toast is shown.
      Uri videoUri = FileProvider.getUriForFile(context, "club.dalsatro.app.provider", videoFile);
      Intent sharingIntent = new Intent(Intent.ACTION_SEND);
      sharingIntent.putExtra(Intent.EXTRA_TEXT, "S'Emoji");
      sharingIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
      sharingIntent.setType("video/*");
      // setFlags replaces all flags with the read grant, which lets the chosen app open the
      // content URI.
      sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.share_this_video)));
    } catch (Exception e) {
      e.printStackTrace();
      // Any failure while building or starting the share ends in this toast.
      DalsatroUtils.showToast(context, R.string.error_could_not_find_file);
    }
  }
}
