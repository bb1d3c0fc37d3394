/*
 * Turns lookup settings into a LookupQuery and turns one stored record into JavaScript
 * assignments. buildLookupQuery reads the lookup_limit, lookup_filter and lookup_order_by strings.
 * The filter JSON goes through parseFilter, which recurses into nested arrays and calls
 * createSqlString for each condition; each condition value is first tried as a formula through the
 * shared ZCFormula. The order JSON goes through parseOrderBy.
 * createJavascriptStringForLookupElement uses the ZCDao to find the record by its server id, loads
 * its fields and writes each value as a literal both under the parent path and as a bare name.
 */
package com.dalledor.apps.iform.core;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalledor.apps.iform.core.data.ZCDao;
import com.dalledor.apps.iform.core.data.ZCDataField;
import com.dalledor.apps.iform.core.data.ZCDataRecord;
import com.dalledor.apps.iform.core.data.ZCElement;
import com.dalledor.apps.iform.core.data.ZCFormula;
import com.dalledor.apps.iform.core.data.ZCFormulaException;
import com.dalledor.apps.iform.core.data.ZCTypes;
import com.dalledor.apps.iform.core.datasource.LookupQuery;
import com.dalledor.apps.iform.core.util.Util;
import com.dalledor.apps.iform.core.util.ZLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class LookupHelper {

    /**
     * Supplies the page, record and field lookups used only by
     * createJavascriptStringForLookupElement.
     */
    private ZCDao mDao;
    /**
     * Evaluates filter values in createSqlString before they are placed in the SQL text.
     */
    private ZCFormula mFormula;

    public LookupHelper(ZCFormula formula, ZCDao dao) {
        mFormula = formula;
        mDao = dao;
    }

    /**
     * Builds one "column operator value" condition. For example,
     * {"field_name":"city","condition":"Like","field_value":"\"ab\""} skips formula evaluation
     * because of its quotes, has the quotes stripped, and becomes city Like "%ab%".
     */
    private String createSqlString(JsonObject obj) {
        String colName = obj.get("field_name").getAsString();
        String condition = obj.get("condition").getAsString();
        // SQL tests equality with a single "=", so the "==" spelling is rewritten.
        if (condition.equals("==")) condition = "=";
        String value = obj.get("field_value").getAsString();

        // It's possible that this value if for a formula
        // Skip values that already have quotes because those are obviously not formulas.
        if (value != null && value.length() > 0 && !value.contains("\"")) {
            try {
                Object result = mFormula.eval(value);
                // A String result becomes a double-quoted literal with inner quotes doubled, so
                // ab"c is written as "ab""c".
                if (result instanceof String)
                    value = "\"" + ((String) result).replace("\"", "\"\"") + "\"";
                else if (result != null)
                    value = result.toString();
            } catch (ZCFormulaException e) {
                // When evaluation fails, the raw field_value text is used unchanged as the value.
                Timber.e(e, e.getMessage());
            }
        }

        // The match is case-sensitive on "Like". Quotes are removed first so the value can be
        // wrapped as a single "%...%" substring pattern.
        if (condition.contains("Like")) {
            if (value != null)
                value = value.replace("\"", "");

            value = "\"%" + value + "%\"";
        }

        return colName + " " + condition + " " + value;
    }

    /**
     * Converts other fieldtypes to types compatible with Javascript
     *
     * @return datafield value as a String, Double, Date or the raw value
     */
    private Object getDatafieldValueAsJavascript(ZCDataField df, ZCElement ze) {
        // Callers must pass a non-null value, because the text branch calls toString on it.
        Object value = df.getValue();
        switch (df.getFieldType()) {
            case ZCDataField.DATA_FIELD_TYPE_FLOAT:
            case ZCDataField.DATA_FIELD_TYPE_INT:
            case ZCDataField.DATA_FIELD_TYPE_LONG:
                // Every numeric kind becomes a Double, so the caller writes it as a bare number
                // literal.
                value = ((Number) value).doubleValue();
                break;
            case ZCDataField.DATA_FIELD_TYPE_DATE:
                value = (Date) value;
                break;
            case ZCDataField.DATA_FIELD_TYPE_TXT:
                value = Util.escapeForJavascript(value.toString());
                break;
            case ZCDataField.DATA_FIELD_TYPE_JSON:
                break;
            case ZCDataField.DATA_FIELD_TYPE_IMG:
            case ZCDataField.DATA_FIELD_TYPE_TAGGED_IMG:
                // Signature elements yield an empty string, while other image fields yield their
                // media file name.
                if (ze.getDataType() != ZCTypes.ZC_TYPE_SIGNATURE) {
                    value = Util.escapeForJavascript(df.getMediaFile().getName());
                } else {
                    value = "";
                }
                break;
            default:
                // Any other field type also yields "", which the caller writes as an empty string
                // literal.
                value = "";
                break;
        }

        return value;
    }

    /**
     * Joins the conditions of one level with its logical operator, which may stand first
     * (["AND", {..}, {..}]) or between them ([{..}, "AND", {..}]); nested arrays are grouped.
     */
    private String parseFilter(JsonArray filter) {
        // The last operator seen at a level applies to every join at that level, and the default
        // is AND. For example, [{a}, "AND", [{b}, "OR", {c}]] gives a AND (b OR c). An empty array
        // gives "".
        List<String> parts = new ArrayList<>();
        String operator = "AND";
        for (JsonElement el : filter) {
            if (el.isJsonPrimitive()) {
                // logical operator
                operator = el.getAsString();
            } else if (el.isJsonObject()) {
                parts.add(createSqlString(el.getAsJsonObject()));
            } else if (el.isJsonArray()) {
                parts.add("(" + parseFilter(el.getAsJsonArray()) + ")");
            }
        }
        return TextUtils.join(" " + operator + " ", parts);
    }

    /**
     * Builds the ORDER BY clause from a JSON array of field name / direction objects.
     */
    private String parseOrderBy(JsonArray array) {
        // Each object adds "name COLLATE NOCASE direction, ", so sorting ignores case. The
        // trailing comma and space are then deleted, so
        // [{"field_name":"city","field_value":"ASC"}] gives city COLLATE NOCASE ASC. If no objects
        // are present, the method returns null.
        StringBuilder sb = new StringBuilder();
        for (JsonElement el : array) {
            if (el.isJsonObject()) {
                JsonObject obj = el.getAsJsonObject();
                sb.append(obj.get("field_name").getAsString());
                sb.append(" COLLATE NOCASE ");

                sb.append(obj.get("field_value").getAsString());
                sb.append(", ");
            }
        }

        // An empty list keeps the default order
        if (sb.length() == 0) return null;

        // First remove last comma
        sb.deleteCharAt(sb.lastIndexOf(","));

        // Then remove the trailing space
        sb.deleteCharAt(sb.lastIndexOf(" "));

        return sb.toString();
    }

    /**
     * @param smartTableSettings may contain lookup_limit, lookup_filter and lookup_order_by
     */
    public LookupQuery buildLookupQuery(long lookupElementId, Map<Long, String> allElementIdDcnMap, List<String> displaycolumns, long pageId, Map<String, String> smartTableSettings) {

        // smartTableSettings must be non-null here, unlike in isReadOnly, because get is called on
        // it directly.
        String limit = null;
        if (smartTableSettings.get("lookup_limit") != null) {
            limit = smartTableSettings.get("lookup_limit");
        }

        String having = null;
        if (smartTableSettings.get("lookup_filter") != null) {
            String filterString = smartTableSettings.get("lookup_filter");
            JsonParser parser = new JsonParser();
            JsonArray filter;
            if (filterString != null) {
                // The filter string must parse to a JSON array; getAsJsonArray throws on any other
                // shape.
                filter = parser.parse(filterString).getAsJsonArray();
                having = parseFilter(filter);
            }
        }

        String orderBy = null;
        if (smartTableSettings.get("lookup_order_by") != null) {
            String orderByString = smartTableSettings.get("lookup_order_by");
            JsonParser parser = new JsonParser();
            JsonArray order;
            if (orderByString != null) {
                order = parser.parse(orderByString).getAsJsonArray();
                orderBy = parseOrderBy(order);
            }
        }

        // Any setting that is absent reaches the builder as null.
        LookupQuery.Builder buildr = new LookupQuery.Builder(pageId);
        //@formatter:off
        buildr
                .setLookupElementId(lookupElementId)
                .setHaving(having)
                .setOrderBy(orderBy)
                .setLimit(limit)
                .setAllElementIdDcnMap(allElementIdDcnMap)
                .setDisplayElementNames(displaycolumns);
        //@formatter:on
        return buildr.build();
    }//end buildLookupQuery()

    /**
     * Produces JavaScript that creates parentPathName.element and a global element, then assigns
     * each field to both. For example, with parent "form", element "customer" and a text field
     * name equal to Ann, it gives form.customer.name = "Ann"; customer.name = "Ann";. If
     * server_record_id is missing or not positive, both are set to null.
     */
    public String createJavascriptStringForLookupElement(String parentPathName, ZCElement lookupElement, JsonObject record) {

        // The lookup element's smart table search name selects the page, and the server id is
        // resolved to a local record within that page.
        long pid = mDao.getPageIdFromPageName(lookupElement.getSmartTblSearch());
        long serverId = 0;
        if (record.has("server_record_id")) {
            serverId = record.get("server_record_id").getAsLong();
        }

        StringBuilder sb = new StringBuilder();
        ZLog.d("LookupHelper", "parentPathName: " + parentPathName + "\telement name: " + lookupElement.getName());
        if (serverId > 0) {
            long lookupRecordId = mDao.getRecordIdWithServerId(serverId, pid);
            // Placeholder record name
            ZCDataRecord lookupRecord = new ZCDataRecord(lookupRecordId, "No Name");
            mDao.loadDataRecord(lookupRecord);

            ZCDataField[] dataFieldsArray = mDao.getDataFieldsForRecord(lookupRecord.getPrimaryKey());

            // Create the structure of the lookup element prior to the element fields to avoid
            // errors thrown
            sb.append(String.format("%s.%s = new Object();\n", parentPathName, lookupElement.getName()));
            // The objects are created before any field lines, because assigning a property on an
            // undefined object throws in JavaScript.
            sb.append(String.format("%s = new Object();\n", lookupElement.getName()));

            Timber.i("=======javascript START ======");
            StringBuilder elementJs = new StringBuilder();

            for (ZCDataField df : dataFieldsArray) {
                // The per-field buffer is cleared so that sb receives each field's two lines
                // exactly once.
                elementJs.setLength(0);
                mDao.loadDataField(df);

                ZCElement field = df.getElement(mDao);

                Object value = df.getValue();
                StringBuilder sb2 = new StringBuilder();
                // Certain types will not have data fields
                if (value != null && field.getDataType() != ZCTypes.ZC_TYPE_MULTIPHOTO) {
                    value = getDatafieldValueAsJavascript(df, field);
                    if (value instanceof String) {
                        sb2.append("\"");
                        sb2.append((String) value);
                        sb2.append("\"");
                    } else if (value instanceof Number) {
                        sb2.append(value);
                    } else if (value instanceof Date) {
                        sb2.append("new Date(");
                        // A date becomes new Date(ms), built from its epoch milliseconds.
                        sb2.append(((Date) value).getTime());
                        sb2.append(")");
                    } else if (value instanceof LinkedHashMap) {
                        // When writing out checkbox values, 'value' contains a
                        // LinkedHashMap, so we need to get the keys of the hashmap
                        // and then write out those keys.
                        String tmp = Arrays.toString(((LinkedHashMap) value).keySet().toArray());
                        // Arrays.toString gives "[a, b]". Cutting the first and last characters
                        // leaves a, b, which is escaped and quoted as one string.
                        tmp = tmp.substring(1, tmp.length() - 1);    // Remove enclosing braces
                        sb2.append("\"");
                        sb2.append(Util.escapeForJavascript(tmp));
                        sb2.append("\"");
                    } else if (value instanceof JsonObject) {
                        sb2.append("\"");
                        sb2.append(Util.escapeForJavascript(value.toString()));
                        sb2.append("\"");
                    }
                } else {
                    sb2.append("null");
                }

                elementJs.append(String.format("%s.%s.%s = %s;\n", parentPathName, lookupElement.getName(), field.getName(), sb2));

                elementJs.append(String.format("%s.%s = %s;\n", lookupElement.getName(), field.getName(), sb2));

                ZLog.d("LookupHelper", "elementJs: " + elementJs);
                sb.append(elementJs);
            }//end for

            ZLog.d("LookupHelper", "lookup javascript:\n" + sb);
            Timber.i("=======javascript END ======");
        } else {
            // With no server record, both the parent-path property and the bare name are set to
            // null.
            sb.append(String.format("%s.%s = null;\n%s = null;\n", parentPathName, lookupElement.getName(), lookupElement.getName()));
        }

        return sb.toString();
    }

    /**
     * Returns false for a null map or a missing key. Boolean.parseBoolean is true only for "true",
     * ignoring case, so any other text gives false.
     */
    public boolean isReadOnly(Map<String, String> smartTableSettings) {

        boolean readOnly = false;
        // By default, this is false
        if (smartTableSettings != null && smartTableSettings.get("lookup_read_only") != null) {
            readOnly = Boolean.parseBoolean(smartTableSettings.get("lookup_read_only"));
        }
        return readOnly;
    }//end isReadOnly()
}
