/*
 * Package-private enum with three constants naming how far data has been loaded.
 */
package com.dalledor.apps.iform.core.data;

enum LoadType {
    NOT_LOADED,
    LOADED_CONDITION,
    LOADED_ALL
}
