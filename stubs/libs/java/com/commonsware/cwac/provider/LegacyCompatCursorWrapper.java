package com.commonsware.cwac.provider;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.provider.MediaStore;

/**
 * Stand-in for cwac-provider's LegacyCompatCursorWrapper: wraps a cursor and, when it has no
 * legacy "_data" column (MediaStore.MediaColumns.DATA), adds one as the last column whose value
 * is always null. A cursor that already has the column is passed through unchanged.
 */
public class LegacyCompatCursorWrapper extends CursorWrapper {

    @SuppressWarnings("deprecation")
    private static final String DATA = MediaStore.MediaColumns.DATA;

    /** Index of the added column, or -1 when the wrapped cursor has its own. */
    private final int dataIndex;

    public LegacyCompatCursorWrapper(Cursor cursor) {
        super(cursor);
        dataIndex = cursor.getColumnIndex(DATA) >= 0 ? -1 : cursor.getColumnCount();
    }

    private boolean isAdded(int columnIndex) {
        return dataIndex >= 0 && columnIndex == dataIndex;
    }

    @Override
    public int getColumnCount() {
        return dataIndex >= 0 ? dataIndex + 1 : super.getColumnCount();
    }

    @Override
    public String[] getColumnNames() {
        String[] names = super.getColumnNames();
        if (dataIndex < 0) {
            return names;
        }
        String[] all = new String[names.length + 1];
        System.arraycopy(names, 0, all, 0, names.length);
        all[names.length] = DATA;
        return all;
    }

    @Override
    public int getColumnIndex(String columnName) {
        if (dataIndex >= 0 && DATA.equals(columnName)) {
            return dataIndex;
        }
        return super.getColumnIndex(columnName);
    }

    @Override
    public int getColumnIndexOrThrow(String columnName) {
        if (dataIndex >= 0 && DATA.equals(columnName)) {
            return dataIndex;
        }
        return super.getColumnIndexOrThrow(columnName);
    }

    @Override
    public String getColumnName(int columnIndex) {
        return isAdded(columnIndex) ? DATA : super.getColumnName(columnIndex);
    }

    @Override
    public String getString(int columnIndex) {
        return isAdded(columnIndex) ? null : super.getString(columnIndex);
    }

    @Override
    public int getType(int columnIndex) {
        return isAdded(columnIndex) ? Cursor.FIELD_TYPE_NULL : super.getType(columnIndex);
    }

    @Override
    public boolean isNull(int columnIndex) {
        return isAdded(columnIndex) || super.isNull(columnIndex);
    }
}
