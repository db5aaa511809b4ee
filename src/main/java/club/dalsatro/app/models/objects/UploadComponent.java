/*
 * Converts a Component into the form sent for upload: a catalogue layer keeps its part id, while a
 * custom layer has its image file read and embedded as a base64 data URI, and the geometry values
 * are copied as they are. The public constructor forwards to the private one, which picks between
 * the two cases.
 */
package club.dalsatro.app.models.objects;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A representation of Component layer for upload
 */
public class UploadComponent {
    /**
     * Boxed so it stays null for a custom-image layer; customimage is likewise null for a part
     * layer.
     */
    Integer part_id;
    String  customimage;
    int     top;
    int     left;
    int     width;
    int     height;
    int     rotation;

    public Integer getPart_id() {
        return part_id;
    }

    public String getCustomimage() {
        return customimage;
    }

    public int getTop() {
        return top;
    }

    public int getLeft() {
        return left;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    private UploadComponent(int partId, String customImage, int top, int left, int width,
                            int height, int rotation) {
        // A part_id of 0, as left by Component(String), selects the custom-image branch; any other
        // id skips reading the file.
        if (partId != 0) {
            this.part_id = partId;
        }
        else {
            this.customimage = getStringFile(customImage);
        }
        this.top = top;
        this.left = left;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    public UploadComponent(Component component) {
        this(component.getPart_id(), component.getCustomimagefile(), component
                        .getTop(), component.getLeft(), component.getWidth(), component.getHeight(),
                component.getRotation());
    }

    // Encodes the file at the given path as a base64 data URI
    private String getStringFile(String uri) {
        // A null path, an unrecognised extension or an unreadable file gives null.
        if (uri == null) return null;
        String mimeForFilePath = getMimeForFilePath(uri);
        if (mimeForFilePath == null) return null;
        File file = new File(uri);
        // The MIME type goes into the prefix, for example data:image/png;base64, followed by the
        // encoded bytes.
        String result = "data:" + mimeForFilePath + ";base64,";
        try (InputStream inputStream = new FileInputStream(file.getAbsolutePath())) {
            // Reads in 10,240-byte chunks, so the file is fed to the encoder in pieces rather than
            // in one read call.
            byte[] buffer = new byte[10240];
            int bytesRead;
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Base64.DEFAULT wraps output lines at 76 characters, so the encoded text contains
            // newlines.
            Base64OutputStream output64 = new Base64OutputStream(output, Base64.DEFAULT);
            while (-1 != (bytesRead = inputStream.read(buffer))) {
                output64.write(buffer, 0, bytesRead);
            }
            // Closing the encoder flushes its final bytes and padding; reading output before this
            // would cut off the tail.
            output64.close();
            result = result + output.toString();
        } catch (IOException e1) {
            e1.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * Tries to guess the mime type based on the extension of the <param>fileToUploadName</param>
     */
    private static String getMimeForFilePath(@NonNull String fileToUploadName) {
        if (!TextUtils.isEmpty(fileToUploadName)) {

            // Takes the extension from the path, for example photo.png gives png, which the
            // singleton maps to image/png; an unknown extension gives null.
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(fileToUploadName);

            if (fileExtension != null) {
                return MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        fileExtension);
            }
        }
        return null;
    }
}
