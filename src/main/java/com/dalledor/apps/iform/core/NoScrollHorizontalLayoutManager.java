package com.dalledor.apps.iform.core;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Lays items out in one horizontal row that the user cannot scroll.
 */
public class NoScrollHorizontalLayoutManager extends LinearLayoutManager {

    public NoScrollHorizontalLayoutManager(Context context) {
        super(context, HORIZONTAL, false);
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }
}
