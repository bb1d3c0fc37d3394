/*
 * Typed value of a data field: empty, a number held as a Double, or text.
 */
package com.dalledor.apps.iform.core.repositories

sealed class DataFieldValue {
    class DataFieldEmptyValue : DataFieldValue() {
    }

    class DataFieldNumberValue(val value: Double) : DataFieldValue() {
    }

    class DataFieldTextValue(val value: String) : DataFieldValue() {
    }
}
