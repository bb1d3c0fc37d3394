/*
 * Declares an empty type with no fields or methods.
 */
package com.dalledor.apps.apisdk;

public class RecordCollection {
}
