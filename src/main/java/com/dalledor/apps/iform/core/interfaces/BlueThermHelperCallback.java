/*
 * Single no-argument callback asking the implementer to create its BlueThermHelper.
 */
package com.dalledor.apps.iform.core.interfaces;

public interface BlueThermHelperCallback {
    void createBlueThermHelper();
}
