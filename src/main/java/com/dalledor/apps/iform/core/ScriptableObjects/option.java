/*
 * A script-visible object, registered with Rhino under the class name "option", that counts how
 * many form elements on a page hold a given option value. The two-argument constructor or
 * updateOptionVariables records the page id and a path to the record that holds the values. count
 * resolves that path through ZCFormula, walking subform arrays when the path contains brackets. It
 * then checks each element's display-key property, or its multi-selection array for data type 9,
 * on that record.
 */
package com.dalledor.apps.iform.core.ScriptableObjects;

import com.dalledor.apps.iform.core.data.ZCElement;
import com.dalledor.apps.iform.core.data.ZCFormula;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;

public class option extends ScriptableObject {

    private static final long serialVersionUID = 895646548411562l;
    /**
     * Read by count on every call; set by the JS constructor and replaced by
     * updateOptionVariables.
     */
    private Long mPageId;
    private String parentNamePath;
    /**
     * Set only by the two-argument constructor; count and parseSubformPath both look objects up
     * through it.
     */
    private ZCFormula mFormula;

    private final static String TAG = "option";

    @SuppressWarnings("unused")
    public option() {

    }

    /**
     * Any '[' anywhere in the path makes it a subform path, e.g. "parent.sub[0]" is one and
     * "parent" is not.
     */
    private boolean isSubform(String path) {
        if (path.contains("[")) {
            return true;
        } else {
            return false;
        }
    }

    // Walks a path like "parent.sub[0].inner[1]" down to the addressed subform record
    private NativeObject parseSubformPath(String path) {
        String[] list = path.split("\\.");
        NativeObject parent = (NativeObject) mFormula.getObject(list[0], mFormula.getGlobalScope());

        // Each step looks the array up on the record found by the previous step. For
        // "p.sub[0].inner[1]", p comes from global scope, then element 0 of p's sub, then element
        // 1 of that record's inner.
        for (int a = 1; a < list.length; a++) {
            // For "inner[12]", the digits between '[' and ']' give idx 12 and the part before '['
            // gives "inner".
            int open = list[a].lastIndexOf('[');
            // The end index assumes the segment ends with ']', so a segment without brackets after
            // the first one fails here.
            int idx = Integer.parseInt(list[a].substring(open + 1, list[a].length() - 1));
            String arrayName = list[a].substring(0, open);

            NativeArray array = (NativeArray) mFormula.getObject(arrayName, parent);
            parent = (NativeObject) array.get(idx);

        }

        return parent;
    }

    @SuppressWarnings("unused")
    @JSFunction
    public int count(Double optionListId, String value, NativeArray elements) {
        int count = 0;
        List<String> elementNames;
        if (elements != null) {
            elementNames = new ArrayList<>(elements);
        } else {
            // With no explicit element list, the names come from every element on this page that
            // uses the given option list.
            elementNames = ZCElement.getElementNamesThatUseOptionListsByPageId(mPageId.longValue(), optionListId.longValue());
        }

        Map<String, Integer> nameTypeMap = ZCElement.getElementNameDataTypeMapFromNamesAndPageId(mPageId, elementNames);
        Object object;
        if (isSubform(parentNamePath)) {
            object = parseSubformPath(parentNamePath);
        } else {
            object = mFormula.getObject(parentNamePath, mFormula.getGlobalScope());
        }
        // If the path resolves to something that is not a ScriptableObject, such as null, the
        // count stays 0.
        if (object instanceof ScriptableObject) {
            ScriptableObject s = (ScriptableObject) object;
            String[] ids = Arrays.copyOf(s.getIds(), s.getIds().length, String[].class);
            // The ids are copied into a list so that each element's property can be tested for
            // presence before it is read.
            List<String> properties = new ArrayList<>(Arrays.asList(ids));
            String displayKey;
            for (Map.Entry<String, Integer> f : nameTypeMap.entrySet()) {
                // data type 9 is a multi-select element
                if (f.getValue() == 9) {
                    displayKey = "ZCMultiSelections_" + f.getKey();
                    if (properties.contains(displayKey)) {
                        Object multiSel = s.get(displayKey);
                        if (multiSel instanceof NativeArray) {
                            @SuppressWarnings("resource")
                            NativeArray newArray = (NativeArray) multiSel;
                            // A multi-select element adds at most one even if the value appears in
                            // its array more than once.
                            if (newArray.size() > 0 && newArray.contains(value)) {
                                count++;
                            }
                        }
                    }
                } else {
                    displayKey = "ZCDisplayKey_" + f.getKey();
                    // Example: value "Red", element a whose display key holds "Red" and
                    // multi-select b holding ["Red","Blue"] gives 2.
                    if (properties.contains(displayKey) && value.equals((String) s.get(displayKey))) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    @SuppressWarnings("unused")
    @JSFunction
    public void updateOptionVariables(String parentNamePath, Double pageId) {
        this.mPageId = pageId.longValue();
        this.parentNamePath = parentNamePath;
    }

    @SuppressWarnings("unused")
    @Override
    public String getClassName() {
        return "option";
    }

    @SuppressWarnings("unused")
    @JSConstructor
    public option(Double pageId, String parentNamePath) {
        this.mPageId = pageId.longValue();
        this.parentNamePath = parentNamePath;
        mFormula = ZCFormula.getInstance();
    }
}
