/*
 * Adapts a database-backed list to Paging's positional source. Each range request from the paging
 * library is forwarded to the subclass's loadRange(position, size), and that list goes straight to
 * the callback. Subclasses also supply the item count and cursor conversion, and reach the
 * database through getDatabase.
 */
package com.dalledor.apps.iform.core.datasource;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.paging.PositionalDataSource;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Paged rows read from the app database; subclasses count the rows and read one range at a time.
 */
public abstract class SqliteDataSource<T> extends PositionalDataSource<T> {
    private final SQLiteDatabase mDatabase;

    public SqliteDataSource(SQLiteDatabase database, Query query) {
        mDatabase = database;
    }

    public SQLiteDatabase getDatabase() {
        return mDatabase;
    }

    public abstract List<T> convertRows(Cursor cursor);

    public abstract int countItems();

    public abstract List<T> loadRange(int position, int loadSize);

    @Override
    public void loadRange(@NonNull LoadRangeParams params, @NonNull LoadRangeCallback<T> callback) {
        // Runs synchronously on the caller's thread, and the returned list is passed on as it is.
        callback.onResult(loadRange(params.startPosition, params.loadSize));
    }
}
