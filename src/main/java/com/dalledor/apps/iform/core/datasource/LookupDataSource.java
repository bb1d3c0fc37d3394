/*
 * Pages lookup records out of the temporary lookup table, with an extra Add Record row ahead of
 * the real rows. countItems adds one for that row, and loadInitial puts a record with id -1 at
 * position 0. loadRange moves positions down by one, so list position n reads table row n-1.
 * convertRows turns each row into a loaded ZCDataRecord.
 */
package com.dalledor.apps.iform.core.datasource;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.paging.PositionalDataSource;

import com.dalledor.apps.iform.core.data.ZCDataRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class LookupDataSource extends SqliteDataSource<ZCDataRecord> {
    private LookupQuery mLookupQuery;
    private List<Long> mElementIds;

    public LookupDataSource(SQLiteDatabase database, LookupQuery lookupQuery, List<Long> elementIds) {
        super(database, lookupQuery);
        mLookupQuery = lookupQuery;
        mElementIds = elementIds;
    }

    @Override
    public List<ZCDataRecord> convertRows(Cursor cursor) {
        List<ZCDataRecord> dataRecords = new ArrayList<>();
        // For each row, reads RECORD_ID, loads that record and calls getDataField for every
        // requested element id before adding the record. The returned fields are not kept here.
        while (cursor.moveToNext()) {
            int recordId = cursor.getInt(cursor.getColumnIndex("RECORD_ID"));
            ZCDataRecord dataRecord = new ZCDataRecord(recordId);
            dataRecord.load();

            for (Long elementId : mElementIds) {
                dataRecord.getDataField(elementId);
            }
            dataRecords.add(dataRecord);
        }

        return dataRecords;
    }

    @Override
    public int countItems() {
        int count;
        String sql = "SELECT COUNT(*) FROM (" + mLookupQuery.buildQuery() + ")";
        // The "0" and "-1" fill the LIMIT offset and count. SQLite treats a negative limit as no
        // limit, so every matching row is counted.
        Cursor cursor = getDatabase().rawQuery(sql, new String[] { "0", "-1" });
        try {
            if (!cursor.moveToFirst()) {
                return 0;
            }
            count = cursor.getInt(0);
        } finally {
            cursor.close();
        }
        // One extra for the Add Record row: 5 matching rows give 6, and no rows give 1.
        return count + 1;
    }

    @Override
    public void loadInitial(@NonNull LoadInitialParams params, @NonNull LoadInitialCallback<ZCDataRecord> callback) {
        final int totalCount = countItems();
        if (totalCount == 0) {
            callback.onResult(Collections.emptyList(), 0, 0);
            return;
        }

        final int position = PositionalDataSource.computeInitialLoadPosition(params, totalCount);
        final int loadSize = PositionalDataSource.computeInitialLoadSize(params, position, totalCount);
        // For position 0, table rows are read from row 0 and the placeholder is put in front. For
        // any later position p, reading starts at table row p-1.
        List<ZCDataRecord> list = loadRange(position == 0 ? 0 : position - 1, loadSize);
        if (position == 0) {
            ZCDataRecord dataRecord = new ZCDataRecord(-1L);
            list.add(0, dataRecord);
        }

        callback.onResult(list, position);
    }

    @Override
    public void loadRange(@NonNull LoadRangeParams params, @NonNull LoadRangeCallback<ZCDataRecord> callback) {
        // Shift by one to account for the Add Record row at position 0.
        params = new LoadRangeParams(params.startPosition - 1, params.loadSize);
        super.loadRange(params, callback);
    }

    /**
     * position becomes the SQL offset and loadSize the row count for LIMIT ?,?. The cursor is
     * closed even when conversion throws.
     */
    @Override
    public List<ZCDataRecord> loadRange(int position, int loadSize) {
        Cursor cursor = getDatabase().rawQuery(mLookupQuery.buildQuery(), new String[] {
            String.valueOf(position), String.valueOf(loadSize) });

        try {
            return convertRows(cursor);
        } finally {
            cursor.close();
        }
    }
}
