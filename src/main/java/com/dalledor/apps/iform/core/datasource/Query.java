/*
 * Supplies the SQL text that a data source runs against the database.
 */
package com.dalledor.apps.iform.core.datasource;

public interface Query {
    String buildQuery();
}
