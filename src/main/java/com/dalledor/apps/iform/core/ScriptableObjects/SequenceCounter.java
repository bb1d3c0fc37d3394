/*
 * A Rhino object that keeps a named integer counter in a private shared-preferences file.
 * jsConstructor loads the stored value, or 0 if absent. getNextSequence increments only the
 * in-memory copy. writeCurrent must be called to store the new value under the object's name.
 */
package com.dalledor.apps.iform.core.ScriptableObjects;

import android.content.Context;

import com.dalledor.apps.iform.core.Constants;
import com.dalledor.apps.iform.core.EMApplication;

import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSFunction;

/**
 * Sequence counter whose value is kept in shared preferences under the object's name.
 */
public class SequenceCounter extends ScriptableObject {
    private static final long serialVersionUID = 4962872138563975251L;
    private static final String TAG = "SequenceCounter";

    private String objectName;
    private int current;

    public void jsConstructor(String objName) {
        objectName = objName;
        current = EMApplication.getInstance().getSharedPreferences(Constants.PREFERENCE_FILE_NEXT_SEQUENCE, Context.MODE_PRIVATE).getInt(objectName, 0);
    }

    @JSFunction
    public void subtract() {
        current = EMApplication.getInstance().getSharedPreferences(Constants.PREFERENCE_FILE_NEXT_SEQUENCE, Context.MODE_PRIVATE).getInt(objectName, 0);
    }

    public void writeCurrent() {
        // apply writes asynchronously, and the in-memory value remains the one in use.
        EMApplication.getInstance().getSharedPreferences(Constants.PREFERENCE_FILE_NEXT_SEQUENCE, Context.MODE_PRIVATE).edit().putInt(objectName, current).apply();
    }

    @Override
    public String getClassName() {
        return "SequenceCounter";
    }

    /**
     * Increments the current sequence value and returns it.
     */
    @JSFunction
    public int getNextSequence() {
        // Pre-increment, so the first call after loading 0 returns 1. Nothing is stored until
        // writeCurrent runs.
        return ++current;
    }
}
