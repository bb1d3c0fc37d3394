/*
 * Callback that receives the downloaded list of industry names.
 */
package com.dalledor.apps.iform.core.util;

import java.util.ArrayList;

public interface IndustryListCallback {
    void onIndustriesDownLoaded(ArrayList<String> list);
}
