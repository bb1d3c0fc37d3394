/*
 * Holds one form element's settings, read by row position from a query on the ZCElement table, and
 * turns stored values into display text. The static helpers pass page-level lookups to ZCDaoImpl,
 * except for the option-list name query, which reads the database directly. load passes the
 * element to ZCDaoImpl.loadElement. processData fills the fields, then also loads the dependent
 * element ids, the validated dynamic attributes and, for assign-to elements, the user choices.
 * getDisplayData chooses a formatter by data type: option labels (loaded lazily), a sorted
 * multi-select list, dates in the device time zone, or decimal numbers.
 */
package com.dalledor.apps.iform.core.data;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalledor.apps.apisdk.ResponseObjects.DynamicAttribute;
import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.util.AttributeValidator;

import net.sqlcipher.database.SQLiteDatabase;

import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.ZoneId;
import org.threeten.bp.format.DateTimeFormatter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One form element, read from the ZCElement table (label from ZCElementLabel for the current
 * language). Queries shared with ZCDaoImpl go through it; saving is SqlElementDao.saveElement.
 */
public class ZCElement {
    /**
     * Table name kept beside the literal "ZCElement" used in the raw query below.
     */
    public static final String TABLE_NAME = "ZCElement";

    /** Position in the list returned by the page queries. */
    public int internalIndex;
    /** Subform shown on its own screen rather than inline; the method below returns the same value. */
    public boolean isDividedSubFormView = true;

    /**
     * The only field set at construction; all others keep their defaults until processData or the
     * setters fill them.
     */
    private long _primaryKey;
    /**
     * Set by processData, even when the element's cursor had no row.
     */
    private boolean _loaded;
    private int _pageId;
    private String _name;
    private String _description;
    private int _version;
    private Date _createdDate;
    private String _createdBy;
    private Date _modifiedDate;
    private String _modifiedBy;
    private String _columnName;
    private int _dataType;
    private int _dataSize;
    private String _widgetType;
    private String _label;
    private String _unitOfMeasurement;
    private int _sortOrder;
    /**
     * Values of 0 or less mean no option list: initializeOptionList and getDisplayData check for >
     * 0.
     */
    private long _optionListId;
    private String _defaultValue;
    private String _lowValue;
    private String _highValue;
    private boolean _isRequired;
    private String _conditionalValue;
    private String _clientValidation;
    private boolean _isDisabled;
    private String _referenceId1;
    private String _referenceId2;
    private String _referenceId3;
    private String _referenceId4;
    private String _referenceId5;
    private String _dynamicValue;
    private String _attachmentLink;
    private boolean _isReadOnly;
    private String _validationMessage;
    private String _smartTblSearch;
    private String _smartTblSearchCol;
    private boolean _isEncrypt;
    private boolean _shouldHideTyping;
    private Bitmap _labelIcon;
    private int _keyboardType;
    private String _dynamicLabel;

    /**
     * Validated dynamic attributes; date display reads the time setting from here when no map is
     * passed in.
     */
    private Map<String, String> mDynamicAttributesMap;
    /**
     * Built lazily by initializeOptionList, so it stays null for elements whose display never
     * needs labels.
     */
    private ZCOptionList mOptionList;
    private ZCUser[] mActionOptionList;
    /**
     * Ids of elements listed in ZCElementDependency with this element as parent; rebuilt by each
     * processData.
     */
    private List<Long> mNotifyElementList;
    private boolean mIsShowing;
    private boolean mIsUpdated;

    public ZCElement(long primaryKey) {
        _primaryKey = primaryKey;
    }

    public static ZCElement[] getElementForPageByDataType(long pageId, int dataType) {
        return new ZCDaoImpl().getElementForPageByDataType(pageId, dataType);
    }

    public static ZCElement[] getElementForPageBySortOrder(long pageId) {
        return new ZCDaoImpl().getElementsForPageBySortOrder(pageId);
    }

    /** Returns 0 when the page has no element with that name. */
    public static long getElementIdFromElementName(String elementName, long pageId) {
        return new ZCDaoImpl().getElementIdFromElementName(elementName, pageId);
    }

    public static HashMap<Long, ZCElement> getElementsForPage(long pageId) {
        return new ZCDaoImpl().getElementsForPage(pageId);
    }

    /**
     * Both ids are bound as string parameters. The cursor is closed in finally even if reading
     * fails, and no match gives an empty list.
     */
    public static List<String> getElementNamesThatUseOptionListsByPageId(long pageId, long optionListId) {
        List<String> names = new ArrayList<>();
        SQLiteDatabase db = EMApplication.getInstance().getDatabase();
        Cursor c = db.rawQuery("SELECT NAME FROM ZCElement WHERE PAGE_ID=? AND OPTION_LIST_ID=?", new String[]{Long.toString(pageId), Long.toString(optionListId)});
        try {
            while (c.moveToNext())
                names.add(c.getString(0));
        } finally {
            c.close();
        }
        return names;
    }

    public static Map<String, Integer> getElementNameDataTypeMapFromNamesAndPageId(Long pageId, List<String> names) {
        // The DAO takes an array, so the list is copied into a new String array first.
        return new ZCDaoImpl().getElementNameDataTypeMapFromNamesAndPageId(pageId, names.toArray(new String[0]));
    }

    public void load() {
        new ZCDaoImpl().loadElement(this);
    }

    /**
     * Fills the element from the first row of a cursor laid out like ZCDaoImpl.loadElement's query
     * and from a second cursor holding IS_ENCRYPT, IS_HIDE_TYPING. Both cursors are closed here.
     */
    public void processData(Cursor c, Cursor encryptCols) {
        // Columns are read by fixed position, so the query's column order must not change.
        // Positions 0, 20, 22, 23 and 25 are not read here.
        try {
            if (c.moveToFirst()) {
                _pageId = c.getInt(1);
                _name = c.getString(2);
                _description = c.getString(3);
                _version = c.getInt(4);
                // Dates are stored in seconds.
                _createdDate = new Date((long) (c.getDouble(5) * 1000));
                _createdBy = c.getString(6);
                _modifiedDate = new Date((long) (c.getDouble(7) * 1000));
                _modifiedBy = c.getString(8);
                _columnName = c.getString(9);
                _dataType = c.getInt(10);
                _dataSize = c.getInt(11);
                // A null widget type is stored as "", so callers can compare it without a null
                // check.
                _widgetType = c.getString(12) == null ? "" : c.getString(12);
                _label = c.getString(13);
                _unitOfMeasurement = c.getString(14);
                _sortOrder = c.getInt(15);
                _optionListId = c.getLong(16);
                _defaultValue = c.getString(17);
                _lowValue = c.getString(18);
                _highValue = c.getString(19);
                // Flags are stored as integers, and only 1 counts as true.
                _isRequired = c.getInt(21) == 1;
                _conditionalValue = c.getString(24);
                _clientValidation = c.getString(26);
                _isDisabled = c.getInt(27) == 1;
                _referenceId1 = c.getString(28);
                _referenceId2 = c.getString(29);
                _referenceId3 = c.getString(30);
                _referenceId4 = c.getString(31);
                _referenceId5 = c.getString(32);
                _dynamicValue = c.getString(33);
                _attachmentLink = c.getString(34);
                _isReadOnly = c.getInt(35) == 1;
                _validationMessage = c.getString(36);
                _smartTblSearch = c.getString(37);
                _smartTblSearchCol = c.getString(38);
                byte[] icon = c.getBlob(39);
                // A null or empty blob means no icon; bytes that do not decode leave a null
                // bitmap.
                _labelIcon = icon != null && icon.length > 0 ? BitmapFactory.decodeByteArray(icon, 0, icon.length) : null;
                _keyboardType = c.getInt(40);
                _dynamicLabel = c.getString(41);
            }
            // The encrypt and hide-typing flags come from their own cursor; with no row they stay
            // false.
            if (encryptCols.moveToFirst()) {
                _isEncrypt = encryptCols.getInt(0) == 1;
                _shouldHideTyping = encryptCols.getInt(1) == 1;
            }
            _loaded = true;
        } finally {
            // Both cursors are closed even when reading throws, as the doc above promises callers.
            c.close();
            encryptCols.close();
        }

        // A fresh list on each call, so running processData again does not duplicate the ids.
        mNotifyElementList = new ArrayList<>();
        Cursor d = EMApplication.getInstance().getDatabase().rawQuery("SELECT NOTIFY_ELEMENT_ID FROM ZCElementDependency WHERE PARENT_ELEMENT_ID=?", new String[]{Long.toString(_primaryKey)});
        try {
            while (d.moveToNext())
                mNotifyElementList.add(d.getLong(0));
        } finally {
            d.close();
        }

        List<DynamicAttribute> attributes = ZCElementAttribute.getAttributeArrayForElement(_pageId, _primaryKey);
        // A null attribute list is validated as empty, so the map is built either way.
        mDynamicAttributesMap = new AttributeValidator(attributes == null ? new ArrayList<DynamicAttribute>() : attributes).validateAttributes();

        // Only assign-to elements need the user choices, so other types skip this query.
        if (_dataType == ZCTypes.ZC_TYPE_ASSIGN_TO)
            loadActionOptionList();
    }

    /** Builds and loads the option list when the element has one and it is not built yet. */
    public void initializeOptionList() {
        // Builds the list only once, and never for ids of 0 or less.
        if (mOptionList == null && _optionListId > 0) {
            mOptionList = new ZCOptionList(_optionListId);
            mOptionList.load();
        }
    }

    /** The users who may collect on this element's page (assign-to choices). */
    public void loadActionOptionList() {
        mActionOptionList = ZCUser.getAllUsersForUser(_pageId);
    }

    public String getLabelToDisplay() {
        if (hasDynamicLabel()) {
            try {
                // The formula runs on every call, so the label follows current form values. A
                // null, empty or "ZCNull" result, or an evaluation error, falls back to the static
                // label.
                Object value = ZCFormula.getInstance().eval(_dynamicLabel);
                if (value != null && !value.toString().isEmpty() && !"ZCNull".equals(value))
                    return value.toString();
            } catch (ZCFormulaException e) {
                e.printStackTrace();
            }
        }
        return _label;
    }

    public String getDisplayData(Object data, boolean hideTyping, Map<String, String> attributes) {
        // Display text with labels rather than keys.
        return getDisplayData(data, false, hideTyping, attributes);
    }

    /**
     * Text for a value of this element; useKey gives option keys (and user names) instead of
     * labels. Hidden typing shows one '*' per character.
     */
    public String getDisplayData(Object data, boolean useKey, boolean hideTyping, Map<String, String> attributes) {
        // Null gives "". Multi-select is checked first whatever its option list. Select, pick list
        // and image select use labels only when an option list id is set, so without one they fall
        // through to the Date and plain cases.
        if (data == null)
            return "";
        String text;
        if (_dataType == ZCTypes.ZC_TYPE_MULTI_SELECT)
            text = getMultiSelectDisplayData(data, useKey);
        else if (_optionListId > 0 && (_dataType == ZCTypes.ZC_TYPE_SELECT || _dataType == ZCTypes.ZC_TYPE_PICK_LIST || _dataType == ZCTypes.ZC_TYPE_IMAGE_SELECT))
            text = getOptionListDisplayData(data, useKey);
        else if (data instanceof Date)
            text = getDateDisplayData((Date) data, attributes != null ? attributes : mDynamicAttributesMap);
        else
            text = getNonOptionListDisplayData(data);
        // Masking keeps the length: "1234" shows as "****".
        if (hideTyping && text != null) {
            char[] mask = new char[text.length()];
            Arrays.fill(mask, '*');
            text = new String(mask);
        }
        return text;
    }

    public String getOptionListDisplayData(Object data, boolean useKey) {
        if (data == null)
            return "";
        String key = data.toString();
        // Keys are returned without loading the option list; a key with no label also falls back
        // to the key itself.
        if (useKey)
            return key;
        initializeOptionList();
        String label = mOptionList == null ? null : mOptionList.getLabelForKey(key);
        return label == null ? key : label;
    }

    /** Selected keys (map entries that are true) in option order, joined with ", ". */
    public String getMultiSelectDisplayData(Object data, boolean useKey) {
        // A value that is not a map is shown through toString, for example a single key that was
        // stored as a string.
        if (!(data instanceof Map))
            return data == null ? "" : data.toString();
        Map<?, ?> map = (Map<?, ?>) data;
        initializeOptionList();
        List<String> keys = new ArrayList<>();
        // Any entry whose value is not Boolean.FALSE counts as selected, including a null value.
        for (Map.Entry<?, ?> e : map.entrySet())
            if (e.getKey() != null && !Boolean.FALSE.equals(e.getValue()))
                keys.add(e.getKey().toString());
        if (mOptionList != null)
            Collections.sort(keys, (a, b) -> Integer.compare(mOptionList.getSortOrderForKey(a), mOptionList.getSortOrderForKey(b)));
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0)
                sb.append(", ");
            String label = useKey || mOptionList == null ? null : mOptionList.getLabelForKey(key);
            sb.append(label == null ? key : label);
        }
        return sb.toString();
    }

    /** Values without an option list; an assign-to user id gives the user name. */
    public String getNonOptionListDisplayData(Object data) {
        if (data == null)
            return "";
        // An assign-to value that is a number is treated as a user id and shown as that user's
        // name.
        if (_dataType == ZCTypes.ZC_TYPE_ASSIGN_TO && data instanceof Number)
            return new ZCUser(((Number) data).longValue()).getUserName();
        if (data instanceof Date)
            return getDateDisplayData((Date) data, mDynamicAttributesMap);
        if (data instanceof Number) {
            // NaN is shown as empty rather than the formatter's NaN symbol.
            if (data instanceof Double && ((Double) data).isNaN())
                return "";
            // Grouped format, so 1234.5 becomes "1,234.5".
            return getNumberDecimalFormat().format(data);
        }
        return data.toString();
    }

    private String getDateDisplayData(Date date, Map<String, String> attributes) {
        EMApplication app = EMApplication.getInstance();
        // The 24-hour formatters are used only when the time setting is exactly "24hr"; a missing
        // map or setting gives 12-hour.
        boolean is24Hour = attributes != null && "24hr".equals(attributes.get(AttributeValidator.TIME_SETTING));
        DateTimeFormatter formatter;
        if (_dataType == ZCTypes.ZC_TYPE_TIME)
            formatter = is24Hour ? app.sTimeFormat24Hour : app.sTimeFormat12Hour;
        else if (_dataType == ZCTypes.ZC_TYPE_TIMESTAMP)
            formatter = is24Hour ? app.sDateTimeFormat24Hour : app.sDateTimeFormat12Hour;
        else
            formatter = app.sDateFormat;
        // Converted to the device's default time zone before formatting.
        return DateTimeUtils.toInstant(date).atZone(ZoneId.systemDefault()).format(formatter);
    }

    public DecimalFormat getNumberDecimalFormat() {
        return getNumberDecimalFormat(true);
    }

    /** Up to 13 fraction digits, '.' as separator; grouping of thousands only when asked. */
    public DecimalFormat getNumberDecimalFormat(boolean grouping) {
        // A fixed US format, so '.' is always the decimal point. 3.0 becomes "3", and 1234567.25
        // becomes "1,234,567.25", or "1234567.25" without grouping. Fraction digits past the
        // thirteenth are rounded off.
        DecimalFormat format = new DecimalFormat("#,##0.#############", new DecimalFormatSymbols(Locale.US));
        format.setGroupingUsed(grouping);
        return format;
    }

    public boolean isDividedSubFormView() {
        // Returns the public field, so a direct write to it changes this result.
        return isDividedSubFormView;
    }

    public boolean isLookUp() {
        // An element is a lookup when its smart table search is set and not empty.
        return _smartTblSearch != null && !_smartTblSearch.isEmpty();
    }

    public boolean hasDynamicValue() {
        return _dynamicValue != null && !_dynamicValue.isEmpty();
    }

    public boolean hasDynamicLabel() {
        return _dynamicLabel != null && !_dynamicLabel.isEmpty();
    }

    public boolean getLoaded() { return _loaded; }
    public long getPrimaryKey() { return _primaryKey; }
    public int getPageId() { return _pageId; }
    public void setPageId(int pageId) { _pageId = pageId; }
    public String getName() { return _name; }
    public void setName(String name) { _name = name; }
    public String getDescription() { return _description; }
    public void setDescription(String description) { _description = description; }
    public int getVersion() { return _version; }
    public void setVersion(int version) { _version = version; }
    public Date getCreatedDate() { return _createdDate; }
    public void setCreatedDate(Date createdDate) { _createdDate = createdDate; }
    public String getCreatedBy() { return _createdBy; }
    public void setCreatedBy(String createdBy) { _createdBy = createdBy; }
    public Date getModifiedDate() { return _modifiedDate; }
    public void setModifiedDate(Date modifiedDate) { _modifiedDate = modifiedDate; }
    public String getModifiedBy() { return _modifiedBy; }
    public void setModifiedBy(String modifiedBy) { _modifiedBy = modifiedBy; }
    public String getColumnName() { return _columnName; }
    public void setColumnName(String columnName) { _columnName = columnName; }
    public int getDataType() { return _dataType; }
    public void setDataType(int dataType) { _dataType = dataType; }
    /** For a subform (type 18) this is the subform's page id. */
    public int getDataSize() { return _dataSize; }
    public void setDataSize(int dataSize) { _dataSize = dataSize; }
    public String getWidgetType() { return _widgetType; }
    public void setWidgetType(String widgetType) { _widgetType = widgetType; }
    public String getLabel() { return _label; }
    public void setLabel(String label) { _label = label; }
    public String getUnitOfMeasurement() { return _unitOfMeasurement; }
    public void setUnitOfMeasurement(String unitOfMeasurement) { _unitOfMeasurement = unitOfMeasurement; }
    public int getSortOrder() { return _sortOrder; }
    public void setSortOrder(int sortOrder) { _sortOrder = sortOrder; }
    public long getOptionListId() { return _optionListId; }
    public void setOptionListId(long optionListId) { _optionListId = optionListId; }
    public String getDefaultValue() { return _defaultValue; }
    public void setDefaultValue(String defaultValue) { _defaultValue = defaultValue; }
    public String getLowValue() { return _lowValue; }
    public void setLowValue(String lowValue) { _lowValue = lowValue; }
    public String getHighValue() { return _highValue; }
    public void setHighValue(String highValue) { _highValue = highValue; }
    public boolean isRequired() { return _isRequired; }
    public void setIsRequired(boolean isRequired) { _isRequired = isRequired; }
    public String getConditionalValue() { return _conditionalValue; }
    public void setConditionalValue(String conditionalValue) { _conditionalValue = conditionalValue; }
    public String getClientValidation() { return _clientValidation; }
    public void setClientValidation(String clientValidation) { _clientValidation = clientValidation; }
    public boolean isDisabled() { return _isDisabled; }
    public void setIsDisabled(boolean isDisabled) { _isDisabled = isDisabled; }
    public String getReferenceId1() { return _referenceId1; }
    public void setReferenceId1(String referenceId) { _referenceId1 = referenceId; }
    public String getReferenceId2() { return _referenceId2; }
    public void setReferenceId2(String referenceId) { _referenceId2 = referenceId; }
    public String getReferenceId3() { return _referenceId3; }
    public void setReferenceId3(String referenceId) { _referenceId3 = referenceId; }
    public String getReferenceId4() { return _referenceId4; }
    public void setReferenceId4(String referenceId) { _referenceId4 = referenceId; }
    public String getReferenceId5() { return _referenceId5; }
    public void setReferenceId5(String referenceId) { _referenceId5 = referenceId; }
    public String getDynamicValue() { return _dynamicValue; }
    public void setDynamicValue(String dynamicValue) { _dynamicValue = dynamicValue; }
    public String getAttachmentLink() { return _attachmentLink; }
    public void setAttachmentLink(String attachmentLink) { _attachmentLink = attachmentLink; }
    public boolean isReadOnly() { return _isReadOnly; }
    public void setIsReadOnly(boolean isReadOnly) { _isReadOnly = isReadOnly; }
    public String getValidationMessage() { return _validationMessage; }
    public void setValidationMessage(String validationMessage) { _validationMessage = validationMessage; }
    public String getSmartTblSearch() { return _smartTblSearch; }
    public void setSmartTblSearch(String smartTblSearch) { _smartTblSearch = smartTblSearch; }
    /** A JSON array string of column names. */
    public String getSmartTblSearchCol() { return _smartTblSearchCol; }
    public void setSmartTblSearchCol(String smartTblSearchCol) { _smartTblSearchCol = smartTblSearchCol; }
    /**
     * Read from the second cursor in processData, not from the main element row.
     */
    public boolean isElementEncrypted() { return _isEncrypt; }
    public void setEncrypt(boolean encrypt) { _isEncrypt = encrypt; }
    public boolean shouldHideTyping() { return _shouldHideTyping; }
    public void setShouldHideTyping(boolean shouldHideTyping) { _shouldHideTyping = shouldHideTyping; }
    public Bitmap getLabelIcon() { return _labelIcon; }
    public void setLabelIcon(Bitmap labelIcon) { _labelIcon = labelIcon; }
    public int getKeyboardType() { return _keyboardType; }
    public void setKeyboardType(int keyboardType) { _keyboardType = keyboardType; }
    public String getDynamicLabel() { return _dynamicLabel; }
    public void setDynamicLabel(String dynamicLabel) { _dynamicLabel = dynamicLabel; }
    /**
     * Null until processData or the setter has run.
     */
    public Map<String, String> getDynamicAttributesMap() { return mDynamicAttributesMap; }
    public void setDynamicAttributesMap(Map<String, String> map) { mDynamicAttributesMap = map; }
    public ZCOptionList getOptionList() { return mOptionList; }
    public void setOptionList(ZCOptionList optionList) { mOptionList = optionList; }
    public ZCUser[] getActionOptionList() { return mActionOptionList; }
    /**
     * Null until processData has run.
     */
    public List<Long> getNotifyElementList() { return mNotifyElementList; }
    public boolean isShowing() { return mIsShowing; }
    public void setIsShowing(boolean isShowing) { mIsShowing = isShowing; }
    public void setIsUpdated(boolean isUpdated) { mIsUpdated = isUpdated; }
}
