/*
 * Supplies a paged, observable list of lookup records for one lookup query. The constructor
 * rebuilds the query's lookup table in the writable database, then gives the query and current
 * element values to a data source factory wrapped by a LivePagedListBuilder. Later calls replace
 * the factory's query or invalidate its current source, and the paged list reloads from a new
 * source.
 */
package com.dalledor.apps.iform.core.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.data.ZCDataRecord;
import com.dalledor.apps.iform.core.datasource.LookupDataSource;
import com.dalledor.apps.iform.core.datasource.LookupDataSourceFactory;
import com.dalledor.apps.iform.core.datasource.LookupQuery;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class LookupViewModel extends ViewModel {

    private LookupDataSourceFactory mLookupDataSourceFactory;
    private LiveData<LookupDataSource> mLookupDataSourceLiveData;

    private LiveData<PagedList<ZCDataRecord>> mRecordsPagedList;

    public LookupViewModel(LookupQuery query, List<Long> currentElementValues) {

        SQLiteDatabase db = EMApplication.getInstance().getWriteableDatabase();

        // Put these elements into a temporary table.
        db.execSQL("DROP TABLE IF EXISTS " + query.getTempTableName());
        db.execSQL(query.buildTempLookupTableStatement());

        mLookupDataSourceFactory = new LookupDataSourceFactory(query, currentElementValues);
        mLookupDataSourceLiveData = mLookupDataSourceFactory.getLookupDataSourceMutableLiveData();

        // Without placeholders the list holds only loaded rows; the first load asks for about 100
        // records, two pages of 50.
        PagedList.Config config = new PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setPageSize(50)
                .setInitialLoadSizeHint(100)
                .build();

        mRecordsPagedList = new LivePagedListBuilder<>(mLookupDataSourceFactory, config)
                .build();
    }

    /**
     * Invalidating after the query is replaced makes the paged list ask the factory for a new data
     * source.
     */
    public void updateData(LookupQuery query) {
        mLookupDataSourceFactory.setQuery(query);
        invalidateDataSource();
    }

    public LiveData<PagedList<ZCDataRecord>> getRecordsPagedList() {
        return mRecordsPagedList;
    }

    public void invalidateDataSource() {
        mLookupDataSourceFactory.invalidateDataSource();
    }
}
