/*
 * Builds LookupViewModel instances for a ViewModelProvider, keeping the query and current element
 * values given at construction so they reach the view model's constructor.
 */
package com.dalledor.apps.iform.core.viewmodels;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.dalledor.apps.iform.core.datasource.LookupQuery;

import java.util.List;

import unnamed.FactoryCreateHelper;

public class LookupViewModelFactory implements ViewModelProvider.Factory {

    private LookupQuery mQuery;
    private List<Long> mElementIds;

    public LookupViewModelFactory(LookupQuery query, List<Long> currentElementValues) {
        mQuery = query;
        mElementIds = currentElementValues;
    }

    /**
     * The overload taking creation extras hands off to a helper, passing this factory along.
     */
    @Override
    public ViewModel create(Class modelClass, CreationExtras extras) {
        return FactoryCreateHelper.createViewModel(this, modelClass, extras);
    }

    /**
     * The requested class is ignored and a LookupViewModel is always built, so the unchecked cast
     * holds only when that class is asked for.
     */
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {

        //noinspection unchecked
        return (T) new LookupViewModel(mQuery, mElementIds);
    }
}
