/*
 * Delivers the current selections as a raw, untyped SparseArray.
 */
package com.dalledor.apps.iform.core.interfaces;

import android.util.SparseArray;

public interface SelectedItemsListener {
    void itemsSelected(SparseArray selections);
}
