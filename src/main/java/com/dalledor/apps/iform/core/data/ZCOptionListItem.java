/*
 * Holds one option's key, label, sort order, icon bytes, condition text and selection flag, and
 * can insert itself as a new ZCOptions row. Two items are equal when their key and option list id
 * match. hashCode combines the same two values, so the items behave consistently in hash
 * collections.
 */
package com.dalledor.apps.iform.core.data;

import android.content.ContentValues;

import com.dalledor.apps.iform.core.EMApplication;

import net.sqlcipher.database.SQLiteDatabase;

public class ZCOptionListItem {
    private byte[] mIconBlob;
    private String mKeyValue;
    private String mLabel;
    private long mOptionListId;
    private int mSortOder;
    private String mConditionalValue;
    protected boolean mIsSelected;

    /**
     * Leaves the list id and sort order at 0 and the icon and condition null.
     */
    public ZCOptionListItem(String keyValue, String label) {
        super();
        mKeyValue = keyValue;
        mLabel = label;
    }

    public ZCOptionListItem(long optionListId, String keyValue, String label,
                            int sortOrder, String conditionalValue, byte[] iconBlob) {
        super();
        mOptionListId = optionListId;
        mKeyValue = keyValue;
        mSortOder = sortOrder;
        mIconBlob = iconBlob;
        mLabel = label;
        mConditionalValue = conditionalValue;
    }

    /**
     * Builds a new item from otherItem's fields and does not use this instance. The icon array is
     * shared rather than copied, and the selection flag starts false.
     */
    public ZCOptionListItem copyOptionListItem(ZCOptionListItem otherItem) {
        return new ZCOptionListItem(otherItem.getOptionListId(), otherItem.getKeyValue(), otherItem.getLabel(),
                otherItem.getSortOder(), otherItem.getConditionalValue(), otherItem.getIconBlob());
    }

    public String getConditionalValue() {
        return mConditionalValue;
    }

    public byte[] getIconBlob() {
        return mIconBlob;
    }

    public String getKeyValue() {
        return mKeyValue;
    }

    public String getLabel() {
        return mLabel;
    }

    public long getOptionListId() {
        return mOptionListId;
    }

    public int getSortOder() {
        return mSortOder;
    }

    public void setIconBlob(byte[] iconBlob) {
        mIconBlob = iconBlob;
    }

    public void setKeyValue(String keyValue) {
        mKeyValue = keyValue;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public void setOptionListId(long optionListId) {
        mOptionListId = optionListId;
    }

    public void setSortOder(int sortOder) {
        mSortOder = sortOder;
    }

    public void setSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }

    public boolean getSelected() {
        return mIsSelected;
    }

    /**
     * Each call inserts a new row through the writable database; the condition text and the
     * selection flag are not stored.
     */
    public void save() {
        SQLiteDatabase db = EMApplication.getInstance().getWriteableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("OPTION_LIST_ID", mOptionListId);
        cv.put("KEY_VALUE", mKeyValue);
        cv.put("LABEL", mLabel);
        cv.put("ICON", mIconBlob);
        cv.put("SORT_ORDER", mSortOder);
        db.insert("ZCOptions", null, cv);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ZCOptionListItem) {
            return (mKeyValue.equals(((ZCOptionListItem) obj).getKeyValue()) && mOptionListId == ((ZCOptionListItem) obj)
                    .getOptionListId());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = mKeyValue == null ? 0 : mKeyValue.hashCode();
        // Folds the 64-bit id into an int by XOR-ing its high and low halves, as Long.hashCode
        // does, then mixes in the key hash with the factor 31.
        return 31 * result + (int) (mOptionListId ^ (mOptionListId >>> 32));
    }

    @Override
    public String toString() {
        return "Key Value: " + mKeyValue;
    }
}
