package com.dalledor.apps.iform.core.util;

import com.dalledor.apps.apisdk.ResponseObjects.DynamicAttribute;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts the dynamic attributes to a map of attribute name to value.
 */
public class AttributeValidator {
    /* List of attribute names that are sent to the client from the server */
    public static final String MAP_TOP_LOCATION_DISABLE = "map_top_location_disable";
    public static final String LOOKUP_LIMIT = "lookup_limit";
    public static final String LOOKUP_FILTER = "lookup_filter";
    public static final String LOOKUP_ORDER_BY = "lookup_order_by";
    public static final String LOOKUP_AUTO_SELECT = "lookup_auto_select";
    public static final String LOOKUP_READ_ONLY = "lookup_read_only";
    public static final String DISABLE_PHOTO_LIBRARY = "disable_photo_library";
    public static final String DISABLE_CAMERA = "disable_camera";

    public static final String MULTIPHOTO_LIMIT = "multi_photo_element_limit";
    public static final String DISABLE_DELETE_RECORDS = "delete_records_button_disable";
    public static final String UPDATE_ASSIGNED_COMPLETED_RECORDS = "update_assigned_completed_records";
    public static final String TIME_SETTING = "12_24_hour_time";

    public static final String REQUEST_URL = "request_url";
    public static final String THIRD_PARTY_DYNAMIC_URI = "3rd_party_uri_android";
    public static final String MAP_PRIORITY = "map_priority";

    private List<DynamicAttribute> mDynamicAttributes;

    public AttributeValidator(List<DynamicAttribute> dynamicAttributes){
        mDynamicAttributes = dynamicAttributes;
    }

    /**
     * Convert each attribute in the list of dynamic attributes to a string value
     *
     * @return map of attribute name to attribute value
     */
    public Map<String, String> validateAttributes(){
        Map<String, String> attributes = new HashMap<>();
        for (DynamicAttribute attr : mDynamicAttributes) {
            String value;
            switch (attr.getType()){
                // toString keeps the nested structure as text, where getAsString would only fit a
                // single value.
                case("json"):
                    value = attr.getValue().toString();
                    break;
                default:
                    value = attr.getValue().getAsString();
                    break;
            }
            // The key is the raw attribute name, so it matches the constants above only when the
            // server sends exactly those names.
            attributes.put(attr.getAttributeName(), value);
        }

        return attributes;
    }
}
