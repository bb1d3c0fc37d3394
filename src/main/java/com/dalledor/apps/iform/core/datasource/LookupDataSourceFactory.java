/*
 * Creates LookupDataSource instances on demand for the Paging library and publishes the newest one
 * through LiveData. A query set with setQuery reaches only sources created afterwards, so
 * invalidateDataSource is needed to make paging ask create for a new source.
 */
package com.dalledor.apps.iform.core.datasource;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;

import com.dalledor.apps.iform.core.EMApplication;

import java.util.List;

public class LookupDataSourceFactory extends DataSource.Factory {
    private LookupDataSource mLookupDataSource;
    private LookupQuery mQuery;
    private MutableLiveData<LookupDataSource> mLookupDataSourceMutableLiveData = new MutableLiveData<>();
    private List<Long> mElementIds;

    public LookupDataSourceFactory(LookupQuery query, List<Long> elementIds) {
        mQuery = query;
        mElementIds = elementIds;
    }

    @NonNull
    @Override
    public DataSource create() {
        mLookupDataSource = new LookupDataSource(EMApplication.getInstance().getWriteableDatabase(), mQuery, mElementIds);
        // postValue delivers on the main thread later, so observers may see the new source after
        // create has already returned it.
        mLookupDataSourceMutableLiveData.postValue(mLookupDataSource);
        return mLookupDataSource;
    }

    public void invalidateDataSource() {
        if (mLookupDataSource != null) {
            mLookupDataSource.invalidate();
        }
    }

    public MutableLiveData<LookupDataSource> getLookupDataSourceMutableLiveData() {
        return mLookupDataSourceMutableLiveData;
    }

    public void setQuery(LookupQuery query) {
        mQuery = query;
    }
}
