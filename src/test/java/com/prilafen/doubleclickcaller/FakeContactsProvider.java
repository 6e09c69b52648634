/*
 * Serves a fixed set of phone rows for the ContactsContract authority through Robolectric, and
 * App.open installs it before each activity is built. query builds a MatrixCursor with the
 * requested columns, taking each value from a row by that column's position in COLUMNS. When
 * selection arguments are given, it keeps only the rows whose _ID or display name equals the first
 * argument. getType, insert, delete and update change nothing.
 */
package com.prilafen.doubleclickcaller;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

/**
 * Test-side stand-in for the phone's contacts database, which Robolectric lacks: a few phone rows,
 * already in display-name order, served for ContactsContract's authority.
 */
public class FakeContactsProvider extends ContentProvider {

    /**
     * A column's index here is also its index in every ROWS entry.
     */
    static final String[] COLUMNS = {Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE, Phone.PHOTO_URI};
    /**
     * Two names carry two numbers each, one mobile and one home, for the change-number cases.
     * Every photo URI is null, so no photo is loaded.
     */
    static final Object[][] ROWS = {
            {11, "Alan", "052 100 0001", Phone.TYPE_MOBILE, null},
            {12, "Alex", "052 100 0002", Phone.TYPE_MOBILE, null},
            {13, "Ali", "052 100 0003", Phone.TYPE_MOBILE, null},
            {14, "Alma", "052 100 0004", Phone.TYPE_MOBILE, null},
            {15, "Alon", "052 100 0005", Phone.TYPE_MOBILE, null},
            {16, "Alva", "052 100 0006", Phone.TYPE_MOBILE, null},
            {1, "Ann Lee", "050 111 1111", Phone.TYPE_MOBILE, null},
            {2, "Ann Lee", "03 222 2222", Phone.TYPE_HOME, null},
            {3, "Ann Smith", "050 333 3333", Phone.TYPE_MOBILE, null},
            {4, "Bob Stone", "050 444 4444", Phone.TYPE_MOBILE, null},
            {5, "Dan Cohen", "050 555 5555", Phone.TYPE_MOBILE, null},
            {6, "Dan Levi", "050 666 6666", Phone.TYPE_MOBILE, null},
            {7, "Eve O'Neil", "050 777 7777", Phone.TYPE_MOBILE, null},
            {8, "Eve O'Neil", "03 888 8888", Phone.TYPE_HOME, null},
    };

    /**
     * Registering under ContactsContract.AUTHORITY makes the app's contact queries resolve to this
     * provider.
     */
    static void install() {
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * The app's selections are _ID=? and DISPLAY_NAME=?, so a selection argument filters by that
     * column.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A null projection returns every column in COLUMNS order.
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        // Any selection that does not begin with _ID filters by display name. For example,
        // "display_name=?" with "Ann Lee" yields the two rows with that name, while a selection
        // starting with _ID and the argument "2" yields row 2 alone, since ids are compared as
        // strings.
        int filtered = selection != null && selection.startsWith(Phone._ID) ? 0 : 1;
        for (Object[] row : ROWS) {
            // Without selection arguments every row is returned, even when a selection string is
            // set. Only the first argument is ever compared.
            if (selectionArgs != null && !String.valueOf(row[filtered]).equals(selectionArgs[0]))
                continue;
            MatrixCursor.RowBuilder builder = cursor.newRow();
            for (String column : columns)
                builder.add(row[java.util.Arrays.asList(COLUMNS).indexOf(column)]);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
