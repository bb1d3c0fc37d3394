/*
 * Builds a single-choice group out of separate SelectButtons inside a LinearLayout. Each bind
 * clears the layout and refills it from the element's option list. Each click comes back through
 * onSelectButtonClick, which keeps at most one button checked by walking the layout's children. It
 * then writes the key, or null, through the controller.
 */
package com.dalledor.apps.iform.core.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dalledor.apps.iform.core.R;
import com.dalledor.apps.iform.core.data.ZCElement;
import com.dalledor.apps.iform.core.data.ZCOptionList;
import com.dalledor.apps.iform.core.data.ZCOptionListItem;
import com.dalledor.apps.iform.core.util.Util;

/**
 * Row of a select element (type 7): one SelectButton per option of the element's option list.
 * Tapping an option saves its key and unchecks the others; tapping the checked one clears the
 * value.
 */
public class SelectListViewItem extends ZCInlineEditListViewItem implements SelectButton.SelectButtonClickListener {

    private LinearLayout mOptionList;

    public SelectListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mOptionList = (LinearLayout) findViewById(R.id.option_list);
    }

    /**
     * The buttons are rebuilt on every bind, since a dependency change reloads the option list.
     */
    @Override
    public void setElementAndDataObject(ZCElement element, Object dataObject) {
        super.setElementAndDataObject(element, dataObject);
        // Clearing first keeps a rebind from stacking a second set of buttons; when the option
        // list or its item array is null, the row stays empty.
        mOptionList.removeAllViews();
        element.initializeOptionList();
        ZCOptionList optionList = element.getOptionList();
        if (optionList == null || optionList.getOptionListItemsArray() == null)
            return;
        for (ZCOptionListItem item : optionList.getOptionListItemsArray()) {
            SelectButton button = new SelectButton(mContext);
            button.setKeyValue(item.getKeyValue());
            button.setLabel(item.getLabel());
            // Items without icon bytes skip decoding, and a null drawable from either path leads
            // to clearIcon.
            BitmapDrawable icon = item.getIconBlob() == null ? null
                    : Util.createDrawableFromBytes(mContext, item.getIconBlob(), "select");
            if (icon != null)
                button.setIcon(icon);
            else
                button.clearIcon();
            // The match uses the key's equals, so the stored value must be of the key's own type
            // to check a button, and a null value checks none.
            button.setChecked(item.getKeyValue().equals(dataObject));
            button.setEnabled(!isReadOnly());
            button.setButtonListener(this);
            mOptionList.addView(button);
        }
    }

    @Override
    public void onSelectButtonClick(SelectButton selectButton, boolean isChecked) {
        // Each child is cast to SelectButton, which holds because the bind method adds nothing
        // else to mOptionList.
        for (int i = 0; i < mOptionList.getChildCount(); i++) {
            SelectButton button = (SelectButton) mOptionList.getChildAt(i);
            if (button != selectButton)
                button.setChecked(false);
        }
        // isChecked comes from the clicked button, so unchecking the current choice stores null
        // and checking a new one stores its key.
        mDataObject = isChecked ? selectButton.getKeyValue() : null;
        mController.saveObject(mDataObject, mElement.getPrimaryKey());
    }
}
