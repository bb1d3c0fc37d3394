/*
 * Passes the names of the permissions that the implementer should request.
 */
package com.dalledor.apps.iform.core.interfaces;

public interface PermissionsNeededCallback {
    void needToRequestPermissions(String[] permissions);
}
