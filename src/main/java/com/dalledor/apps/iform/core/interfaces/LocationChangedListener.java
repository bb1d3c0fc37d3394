/*
 * Single callback that delivers an updated android.location.Location to the implementer.
 */
package com.dalledor.apps.iform.core.interfaces;

import android.location.Location;

public interface LocationChangedListener {
    void onLocationChange(Location location);
}
