/*
 * Serves files like the support FileProvider, but wraps each query result in CWAC's
 * LegacyCompatCursorWrapper; if the base query returns a null cursor, requireNonNull throws
 * NullPointerException instead of returning null.
 */
package club.dalsatro.app;

import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;

import com.commonsware.cwac.provider.LegacyCompatCursorWrapper;

import java.util.Objects;

public class GenericFileProvider extends FileProvider {

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection,
                        String selection, String[] selectionArgs,
                        String sortOrder) {
        return new LegacyCompatCursorWrapper(Objects.requireNonNull(super.query(uri, projection, selection, selectionArgs, sortOrder)));
    }
}
