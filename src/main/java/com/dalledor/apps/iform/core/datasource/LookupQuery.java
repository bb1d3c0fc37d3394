/*
 * Builds the SQL for lookup searches in two steps. buildTempLookupTableStatement creates a
 * temporary table with one row per record of the lookup page and one column per element.
 * buildQuery then reads from that table with an optional text filter and a LIMIT with two
 * placeholders, for offset and count. Settings come from the Builder once at construction; only
 * the search string can change afterwards, so the same object can rebuild the read query for each
 * new search text.
 */
package com.dalledor.apps.iform.core.datasource;

import java.util.List;
import java.util.Map;

public class LookupQuery implements Query {
    private long mLookupPageId;
    private long mLookupElementId;

    // Map between ElementId to ColumnName using DCN
    // ElementId = key, DataColumnName = value
    private Map<Long, String> mAllElementIdDcnMap;
    /**
     * Columns of the temp table that the search string is matched against.
     */
    private List<String> mDisplayElementNames;
    /**
     * Null until setSearchString is called; null means buildQuery adds no WHERE clause.
     */
    private String mSearchString;
    private String mHaving;
    private String mOrderBy;
    private String mLimit;

    public LookupQuery(Builder builder) {
        mLookupPageId = Builder.getLookupPageId(builder);
        mLookupElementId = Builder.getLookupElementId(builder);
        mAllElementIdDcnMap = Builder.getAllElementIdDcnMap(builder);
        mDisplayElementNames = Builder.getDisplayElementNames(builder);
        mHaving = Builder.getHaving(builder);
        mOrderBy = Builder.getOrderBy(builder);
        mLimit = Builder.getLimit(builder);
    }

    @Override
    public String buildQuery() {
        // SELECT * FROM the temp lookup table
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * ");
        sb.append("FROM ");
        sb.append(getTempTableName());

        // WHERE Element with display names contains search string
        if (mSearchString != null) {
            sb.append(" WHERE ");

            // Each display column gets a LIKE term, and the terms are joined with OR, so a row
            // matches if any column contains the text. For columns A and B and text ab, the clause
            // is A LIKE "%ab%" OR B LIKE "%ab%".
            for (String name : mDisplayElementNames) {
                sb.append(name);
                sb.append(" LIKE \"%");
                // Double any quote so the search text cannot end the literal
                sb.append(mSearchString.replace("\"", "\"\""));
                sb.append("%\"");

                if (mDisplayElementNames.indexOf(name) != mDisplayElementNames.size() - 1) {
                    sb.append(" OR ");
                }
            }
        }

        // The caller must bind two arguments: the row offset, then the row count.
        sb.append(" LIMIT ").append("?,?");
        return sb.toString();
    }

    public String buildTempLookupTableStatement() {
        StringBuilder sb = new StringBuilder();
        // IF NOT EXISTS keeps any existing table with this name, so a changed HAVING, ORDER BY or
        // LIMIT takes effect only once that table is gone.
        sb.append("CREATE TEMP TABLE IF NOT EXISTS\n");
        sb.append(getTempTableName()).append("\n");
        sb.append("AS SELECT RECORD_ID,\n");

        // For each element, get the data values
        for (Long elementId : mAllElementIdDcnMap.keySet()) {
            sb.append("max(CASE(ZCDataField.ELEMENT_ID=");
            sb.append(elementId);
            sb.append(") WHEN (ZCDataField.VALUE_TXT is null) THEN ZCDataField.VALUE_NUM ELSE ZCDataField.VALUE_TXT END) AS ");
            sb.append(mAllElementIdDcnMap.get(elementId));
            sb.append(",\n");
        }

        sb.append("ZCDataRecord.SERVER_ID\n");
        sb.append("FROM ZCDataField\n");
        sb.append("INNER JOIN ZCDataRecord on ZCDataRecord.ID = ZCDataField.RECORD_ID\n");
        sb.append("WHERE ZCDataField.PAGE_ID=");
        sb.append(mLookupPageId).append("\n");

        sb.append("GROUP BY ZCDataField.RECORD_ID\n");

        // The HAVING string should be in sqlite format
        if (mHaving != null) {
            sb.append("HAVING ").append(mHaving).append("\n");
        }

        sb.append("ORDER BY ");
        if (mOrderBy != null) {
            sb.append(mOrderBy);
        } else {
            // With no ORDER BY given, records with the highest SERVER_ID come first.
            sb.append("ZCDataRecord.SERVER_ID DESC");
        }

        if (mLimit != null) {
            sb.append("\n");
            sb.append("LIMIT ");
            sb.append(mLimit);
        }

        return sb.toString();
    }

    public long getLookupPageId() {
        return mLookupPageId;
    }

    public String getTempTableName() {
        // The table is named after the lookup element id in double quotes, so a numeric name such
        // as "42" is a valid identifier.
        return "\"" + mLookupElementId + "\"";
    }

    public void setSearchString(String searchString) {
        mSearchString = searchString;
    }

    public static class Builder {
        private Map<Long, String> allElementIdDcnMap;
        private List<String> displayElementNames;
        private String having;
        private String limit;
        /**
         * Stays 0 unless setLookupElementId is called, in which case the temp table is named "0".
         */
        private long lookupElementId;
        private long lookupPageId;
        private String orderBy;

        public Builder(long lookupPageId) {
            this.lookupPageId = lookupPageId;
        }

        /**
         * These static getters return raw types, which the LookupQuery constructor assigns to its
         * generic fields unchecked.
         */
        public static Map getAllElementIdDcnMap(Builder builder) {
            return builder.allElementIdDcnMap;
        }

        public static List getDisplayElementNames(Builder builder) {
            return builder.displayElementNames;
        }

        public static String getHaving(Builder builder) {
            return builder.having;
        }

        public static String getLimit(Builder builder) {
            return builder.limit;
        }

        public static long getLookupElementId(Builder builder) {
            return builder.lookupElementId;
        }

        public static long getLookupPageId(Builder builder) {
            return builder.lookupPageId;
        }

        public static String getOrderBy(Builder builder) {
            return builder.orderBy;
        }

        public LookupQuery build() {
            return new LookupQuery(this);
        }

        public Builder setAllElementIdDcnMap(Map<Long, String> allElementIdDcnMap) {
            this.allElementIdDcnMap = allElementIdDcnMap;
            return this;
        }

        public Builder setDisplayElementNames(List<String> displayElementNames) {
            this.displayElementNames = displayElementNames;
            return this;
        }

        public Builder setHaving(String having) {
            this.having = having;
            return this;
        }

        public Builder setLimit(String limit) {
            this.limit = limit;
            return this;
        }

        public Builder setLookupElementId(long lookupElementId) {
            this.lookupElementId = lookupElementId;
            return this;
        }

        public Builder setOrderBy(String orderBy) {
            this.orderBy = orderBy;
            return this;
        }
    }
}
