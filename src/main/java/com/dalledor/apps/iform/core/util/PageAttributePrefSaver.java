package com.dalledor.apps.iform.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalledor.apps.iform.core.Constants;
import com.dalledor.apps.iform.core.EMApplication;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The user's own page attributes (e.g. "map_priority"): one JSON object per page, stored under the
 * page id in Constants.PREFERENCE_FILE_SAVED_PAGED_ATTRIBUTES and read back by ZCMapController.
 */
public class PageAttributePrefSaver {
    private final String mKey;
    private final SharedPreferences mPrefs;

    public PageAttributePrefSaver(long pageId) {
        mKey = String.valueOf(pageId);
        mPrefs = EMApplication.getInstance().getSharedPreferences(Constants.PREFERENCE_FILE_SAVED_PAGED_ATTRIBUTES, Context.MODE_PRIVATE);
    }

    private JsonObject read() {
        String stored = mPrefs.getString(mKey, null);
        return stored == null || stored.isEmpty() ? new JsonObject() : JsonParser.parseString(stored).getAsJsonObject();
    }

    public void savePreference(String name, JsonElement value) {
        JsonObject attributes = read();
        attributes.add(name, value);
        mPrefs.edit().putString(mKey, attributes.toString()).apply();
    }

    /** Removes one attribute; nothing is written when it is not stored. */
    public void deletePreference(String name) {
        JsonObject attributes = read();
        if (attributes.remove(name) != null)
            mPrefs.edit().putString(mKey, attributes.toString()).apply();
    }
}
