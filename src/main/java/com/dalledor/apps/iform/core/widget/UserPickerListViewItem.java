package com.dalledor.apps.iform.core.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.dalledor.apps.iform.core.data.ZCElement;
import com.dalledor.apps.iform.core.data.ZCUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of an assign-to element shown as a spinner of the users the element offers (layout
 * list_item_element_userpicklist). The value saved is the user's primary key, as the formula
 * engine's assign-to values are.
 */
public class UserPickerListViewItem extends PickerListViewItem {

    public UserPickerListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected List<String> loadChoices(ZCElement element) {
        List<String> labels = new ArrayList<>();
        mValues.clear();
        mValues.add(null);
        labels.add("");
        if (element.getActionOptionList() == null)
            element.loadActionOptionList();
        if (element.getActionOptionList() != null) {
            for (ZCUser user : element.getActionOptionList()) {
                mValues.add(user.getPrimaryKey());
                labels.add(user.getUserName());
            }
        }
        return labels;
    }

    @Override
    public void setElementAndDataObject(ZCElement element, Object dataObject) {
        // A stored id may come back as another Number type than the Long the list holds.
        super.setElementAndDataObject(element, dataObject instanceof Number ? (Object) ((Number) dataObject).longValue() : dataObject);
    }
}
