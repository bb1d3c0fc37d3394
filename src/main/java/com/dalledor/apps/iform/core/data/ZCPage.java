/*
 * Maps one row of the ZCPage table in the app's SQLCipher database onto an object, alongside
 * static queries over the whole table. An instance starts as a bare id; load() or processData()
 * fills its fields, setters mark it dirty, and save() writes it back with an UPDATE and then
 * clears the loaded state. Reference id 2 is parsed into cached display-field indexes and signed
 * sort element ids. Structure validation walks the page's elements, option lists, lookup targets
 * and child pages, and stores its verdict in the STRUCTURE_STATUS column, which later calls read
 * back instead of repeating the walk.
 */
package com.dalledor.apps.iform.core.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalledor.apps.apisdk.ResponseObjects.DynamicAttribute;
import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.util.AttributeValidator;
import com.dalledor.apps.iform.core.util.Util;
import com.dalledor.apps.iform.core.util.ZLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.commons.lang3.ArrayUtils;

/**
 * The usual order is constructor, load(), getters and setters, then save(). save() clears _loaded,
 * so a later load() re-reads the row.
 */
public class ZCPage {
    /**
     * Set to true by load(), processData() or loadPageStructureStatus() only when the row is
     * found. load() and loadPageStructureStatus() first reset it to false.
     */
    public boolean isExsit;
    public static final String TABLE_NAME = "ZCPage";

    public static final String PAGETYPE_SINGLESUBMISSION = "PAGETYPE_SINGLESUBMISSION";
    public static final String PAGETYPE_NEWFROMLASTRECORD = "PAGETYPE_NEWFROMLASTRECORD";

    /**
     * The ID column value. It is the key of every query, update and delete this object issues.
     */
    private long _primaryKey;
    /**
     * When true, load() returns at once without querying. load(), processData() and
     * setLoaded(true) set it; save() clears it.
     */
    private boolean _loaded;
    /**
     * Set by any setter that changes a value. save() writes only when it is true; load(),
     * processData() and save() clear it.
     */
    private boolean _dirty;

    private String _name;
    private String _description;
    private int _version;
    private Date _createdDate;
    private String _createdBy;
    private Date _modifiedDate;
    private String _modifiedBy;
    private boolean _isDisabled;
    private String _referenceId1;
    private String _referenceId2;
    private String _referenceId3;
    private String _referenceId4;
    private String _referenceId5;
    private boolean _isLocked;
    private Bitmap _icon;
    private int _sortOrder;
    private String _label;
    private boolean _isSub;
    private Date _lastRecordDate;
    private boolean _isLookup;
    private String _pageJavascript;
    private String _labelIconsUrl;

    /**
     * -1 is written by isValidPageStructure; -2 by isValidPageStructureSimpleCheck, and
     * loadPageStructureStatus also uses it when no row matches.
     */
    public int mStructureStatus; //-2, -1 - page structure is invalid, 0 - we don't know, 1 - page structure is valid

    /**
     * Filled from ZCPageAttribute at the end of load() and processData(). It stays null until one
     * of them runs.
     */
    private Map<String, String> mDynamicAttributesMap;

    /**
     * Null means not computed yet. getDisplayFieldIndex and getSortFieldElementIdList fill these
     * once, and they then keep that result for the life of the instance.
     */
    private int[] mDisplayFieldIndexList = null;
    private long[] mSortFieldElementIdList = null;

    /**
     * Only stores the key; no database access happens until load() or another query method is
     * called.
     */
    public ZCPage(long primaryKey) {
        _primaryKey = primaryKey;
    }


    /**
     * delete all the pages from database which are not listed in pageIdList.
     *
     * @param pageIdList
     */
    public static void deletePagesNotAssigned(ArrayList<Long> pageIdList) {
        // Builds one unloaded ZCPage per row, so each delete below uses only the id. An empty
        // pageIdList deletes every page.
        ZCPage[] pagesList = getPages();
        for (int i = 0; i < pagesList.length; i++) {
            ZCPage page = pagesList[i];
            // contains() compares boxed Long values, so ids must be added to the list as Long.
            if (!pageIdList.contains(page.getPrimaryKey())) {
                page.deleteFromDatabase();
            }
        }
    }

    /**
     * Returns id-only ZCPage objects for rows with IS_SUB=0, ordered by SORT_ORDER. Callers must
     * call load() before reading any other field.
     */
    public static ZCPage[] getMainPages() {
        ZLog.d("ZCPage", "ZCPage get main pages");
        SQLiteDatabase db = EMApplication.getInstance().getDatabase();

        ArrayList<ZCPage> pageList = new ArrayList<>();

        // The count is known after moveToFirst, so ensureCapacity sizes the list once. An empty
        // result returns a zero-length array.
        Cursor cursor = db.rawQuery("SELECT ID FROM ZCPage WHERE IS_SUB=0 ORDER BY SORT_ORDER", null);
        try {
            if (cursor.moveToFirst()) {
                pageList.ensureCapacity(cursor.getCount());
                do {
                    ZCPage page = new ZCPage(cursor.getLong(0));
                    pageList.add(page);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return pageList.toArray(new ZCPage[pageList.size()]);
    }

    /**
     * Returns 0 when no row has this NAME. If several rows share the name, the id of the last row
     * read wins.
     */
    public static long getPageIdFromPageName(String pageName){
        long pageId = 0;
        EMApplication eMapp = EMApplication.getInstance();
        SQLiteDatabase db  = eMapp.getDatabase();
        String sql = "SELECT ID FROM ZCPage where NAME=?";

        Cursor c = db.rawQuery(sql, new String[] {pageName});

        if(c != null){
            try {
                // With no rows, moveToFirst fails and getLong(0) throws. The catch swallows that,
                // and pageId stays 0.
                c.moveToFirst();
                do{
                    pageId = c.getLong(0);

                }while(c.moveToNext());
            } catch (Exception e) {
                // no matching page, keep the last id read
            } finally {
                c.close();
            }
        }

        return pageId;
    }

    /**
     * Same as getMainPages but includes sub pages. Used only by deletePagesNotAssigned.
     */
    private static ZCPage[] getPages() {
        SQLiteDatabase db = EMApplication.getInstance().getDatabase();

        ArrayList<ZCPage> pageList = new ArrayList<>();

        Cursor cursor = db.rawQuery("SELECT ID FROM ZCPage ORDER BY SORT_ORDER", null);
        try {
            if (cursor.moveToFirst()) {
                pageList.ensureCapacity(cursor.getCount());
                do {
                    ZCPage page = new ZCPage(cursor.getLong(0));
                    pageList.add(page);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return pageList.toArray(new ZCPage[pageList.size()]);
    }


    /**
     * Resetting every row to 0 makes the next isValidPageStructure call on each page run the full
     * check again instead of trusting a stored result.
     */
    public static void initializeAllPagesStructureStatus(){

        ZLog.d("ZCPage", "Initial all pages status = " + 0);

        EMApplication eMapp = EMApplication.getInstance();
        SQLiteDatabase db = eMapp.getWriteableDatabase();
        String sql = "UPDATE ZCPage SET STRUCTURE_STATUS = 0";
        db.execSQL(sql);

    }


    /**
     * Counts local rows with this id and a VERSION at or above the given one. Example: local
     * version 5 with pageVersion 5 gives count 1 and returns false; pageVersion 6 or no local row
     * returns true.
     */
    public static boolean shouldDownloadPage(long pageId, int pageVersion){

        boolean shouldDownload = true;

        EMApplication eMapp = EMApplication.getInstance();
        SQLiteDatabase db = eMapp.getDatabase();
        String sql = "SELECT COUNT(ID) FROM ZCPage where ID=? and VERSION>=?";

        Cursor c = db.rawQuery(sql, new String[] {Long.toString(pageId), Long.toString(pageVersion)});
        if(c != null){
            try {
                c.moveToFirst();
                // The COUNT query always yields one row, so moveToFirst succeeds even when nothing
                // matches.
                if(c.getInt(0) > 0)
                    shouldDownload = false;
            } finally {
                c.close();
            }
        }

        return shouldDownload;
    }



    /**
     * Deletes the page's element dependencies, its elements and then the page row, all keyed by
     * _primaryKey.
     */
    public void deleteFromDatabase() {

        ZLog.d("ZCPage", "Deleting page " + _primaryKey);

        SQLiteDatabase db = EMApplication.getInstance().getWriteableDatabase();

        // Dependencies go first because their subquery finds the page's elements through
        // ZCElement. Deleting the elements first would leave those dependency rows unmatched.
        db.delete("ZCElementDependency", "PARENT_ELEMENT_ID in (SELECT ID FROM ZCElement where PAGE_ID=?)", new String[] { Long.toString(_primaryKey) });
        db.delete("ZCElement", "PAGE_ID=?", new String[] { Long.toString(_primaryKey) });
        db.delete(ZCPage.TABLE_NAME, "ID=?", new String[] { Long.toString(_primaryKey) });
    }


    /**
     * Two pages are equal when every persisted field, the label icons URL and the structure status
     * match. _loaded, _dirty, isExsit, the attribute map and the cached arrays are not compared.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ZCPage zcPage = (ZCPage) o;

        // Negated OR chain: any single field that differs makes the whole expression false.
        // Primitives are boxed for Objects.equals.
        return !(!Objects.equals(_primaryKey, zcPage._primaryKey) ||
                !Objects.equals(_name, zcPage._name) ||
                !Objects.equals(_description, zcPage._description) ||
                !Objects.equals(_version, zcPage._version) ||
                !Objects.equals(_createdDate, zcPage._createdDate) ||
                !Objects.equals(_createdBy, zcPage._createdBy) ||
                !Objects.equals(_modifiedDate, zcPage._modifiedDate) ||
                !Objects.equals(_modifiedBy, zcPage._modifiedBy) ||
                !Objects.equals(_isDisabled, zcPage.isDisabled()) ||
                !Objects.equals(_referenceId1, zcPage._referenceId1) ||
                !Objects.equals(_referenceId2, zcPage._referenceId2) ||
                !Objects.equals(_referenceId3, zcPage._referenceId3) ||
                !Objects.equals(_referenceId4, zcPage._referenceId4) ||
                !Objects.equals(_referenceId5, zcPage._referenceId5) ||
                !Objects.equals(_isLocked, zcPage._isLocked) ||
                !Objects.equals(_icon, zcPage._icon) ||
                !Objects.equals(_sortOrder, zcPage._sortOrder) ||
                !Objects.equals(_label, zcPage._label) ||
                !Objects.equals(_isSub, zcPage._isSub) ||
                !Objects.equals(_lastRecordDate, zcPage._lastRecordDate) ||
                !Objects.equals(_isLookup, zcPage._isLookup) ||
                !Objects.equals(_pageJavascript, zcPage._pageJavascript) ||
                !Objects.equals(_labelIconsUrl, zcPage._labelIconsUrl) ||
                !Objects.equals(mStructureStatus, zcPage.mStructureStatus));
    }




    /**
     * Returns column indexes taken from a DISPLAYFIELD= entry in reference id 2, or 0,1,2 when
     * there is none. Example: "A;DISPLAYFIELD=3,,5" matches "3,,5", the empty piece fails to parse
     * and is skipped, giving [3,5].
     */
    public int[] getDisplayFieldIndex(){
        if(mDisplayFieldIndexList == null){
            // Find the list of values we need to display
            ArrayList<Integer> valuesArrayList = new ArrayList<Integer>();
            // Fallback used when reference id 2 is null, empty or has no DISPLAYFIELD entry.
            String valuesString = "0,1,2";
            if(_referenceId2 != null && !_referenceId2.isEmpty()){
                Pattern displayFieldPattern = Pattern.compile("DISPLAYFIELD=([\\d,]+)");
                Matcher displayFieldMatcher = displayFieldPattern.matcher(_referenceId2);
                // find() takes the first DISPLAYFIELD occurrence. The capture holds only digits
                // and commas, so it stops at the first other character.
                if(displayFieldMatcher.find()){
                    valuesString = displayFieldMatcher.group(1);
                }
            }

            // Now parse out the values
            String[] valuesList = valuesString.split(",");

            // Each piece is parsed on its own, so one bad piece drops only that value. If every
            // piece fails, the result is an empty array.
            for (int i = 0; i < valuesList.length; i++) {
                String value = valuesList[i];
                try {
                    Integer valueInt = Integer.parseInt(value.trim());
                    valuesArrayList.add(valueInt);
                } catch (Exception e) {}
            }

            // Caches the result, so later calls skip the regex work.
            mDisplayFieldIndexList = ArrayUtils.toPrimitive(valuesArrayList.toArray(new Integer[valuesArrayList.size()]));
        }

        return mDisplayFieldIndexList;
    }

    /**
     * Turns a SORTFIELD= entry in reference id 2 into element ids, where a negative id marks
     * descending order. Example: "SORTFIELD=1d,0" gives minus the id of element 1 followed by plus
     * the id of element 0. Each index refers to position in the page's elements by sort order.
     */
    public long[] getSortFieldElementIdList(){
        if(mSortFieldElementIdList == null){
            // Find the list of fields to sort by
            ArrayList<Long> elementIdsArrayList = new ArrayList<Long>();
            String sortString;
            if(_referenceId2 != null && !_referenceId2.isEmpty()){
                // Allows digits, commas and a/A/d/D suffixes. Any other character ends the match.
                Pattern sortFieldPattern = Pattern.compile("SORTFIELD=([\\dAadD,]+)");
                Matcher sortFieldMatcher = sortFieldPattern.matcher(_referenceId2);
                if(sortFieldMatcher.find()){
                    sortString = sortFieldMatcher.group(1);
                } else {
                    sortString = "";
                }
            } else {
                sortString = "";
            }

            if (sortString.length() != 0) {

                // Now parse out the values
                String[] valuesList = sortString.split(",");

                // Fetched only when there is something to parse. Each numeric value indexes into
                // this array.
                ZCElement[] lookupElementList = ZCElement.getElementForPageBySortOrder(_primaryKey);

                // The suffix is optional. With no suffix, group 2 is the empty string, not null,
                // so the equals check below is always safe.
                Pattern valuePattern = Pattern.compile("([0-9]+)([AadD]?)");

                for (int i = 0; i < valuesList.length; ++i) {
                    try {
                        String value = valuesList[i].trim().toLowerCase(Locale.US);

                        Matcher valueMatcher = valuePattern.matcher(value);
                        if (valueMatcher.find()) {
                            // Values were lowercased above, so both "D" and "d" mean descending.
                            // "a" and no suffix both mean ascending.
                            int ascending = valueMatcher.group(2).equals("d") ? 0 : 1; // default is ascending
                            int valueInt = Integer.parseInt(valueMatcher.group(1));
                            // a negative element id means descending order
                            long elementId = lookupElementList[valueInt].getPrimaryKey() * (ascending != 0 ? 1 : -1);
                            // An index beyond the element array throws inside the try. That entry
                            // is logged and skipped, and the rest are still used.
                            elementIdsArrayList.add(elementId);
                        }
                    } catch (Exception e) {
                        ZLog.d("ZCPage", "Could not parse sort field: " + valuesList[i]);
                    }
                }
            }

            // An empty or missing SORTFIELD entry caches an empty array, not null, so the parse is
            // not repeated.
            mSortFieldElementIdList = ArrayUtils.toPrimitive(elementIdsArrayList.toArray(new Long[elementIdsArrayList.size()]));
        }

        return mSortFieldElementIdList;
    }

    /**
     * Matches "PAGETYPE_INFO" anywhere inside reference id 1, not only as the whole value.
     */
    public boolean isInformative(){
        if(_referenceId1 == null)
            return false;

        return _referenceId1.contains("PAGETYPE_INFO");
    }

    /**
     * Status 0 runs the full check and persists 1 or -1 through setStructureStatus. Any other
     * stored status returns without querying: true only for 1. Checks run in three stages, and
     * each stage runs only if the previous stages passed.
     */
    public boolean isValidPageStructure(){

        ZLog.d("ZCPage", "ZCPage check is valid page structure current status = " + mStructureStatus);

        int isValid = 1;

        // The status comes from load() or a load*Status call; a fresh object holds 0 and therefore
        // always runs the full check.
        if(mStructureStatus == 0) {

            boolean validPageStructure = true;

            ArrayList<ZCElement> listElement = new ArrayList<>();

            // elements that reference an option list
            listElement.addAll(new ArrayList<>(Arrays.asList(ZCElement.getElementForPageByDataType(_primaryKey, 8))));
            // Results for each data type are appended to one list, so a single loop checks them
            // all.
            listElement.addAll(new ArrayList<>(Arrays.asList(ZCElement.getElementForPageByDataType(_primaryKey, 7))));
            listElement.addAll(new ArrayList<>(Arrays.asList(ZCElement.getElementForPageByDataType(_primaryKey, 36))));
            listElement.addAll(new ArrayList<>(Arrays.asList(ZCElement.getElementForPageByDataType(_primaryKey, 9))));

            // Elements with an option list id of 0 or less are skipped. Otherwise the list must
            // exist and hold structure status 1.
            for (ZCElement zce : listElement) {
                zce.load();
                Long optionListId = zce.getOptionListId();
                if (optionListId > 0) {
                    ZCOptionList optionList = new ZCOptionList(optionListId);
                    optionList.load();

                    // The first failure stops the loop; the remaining elements are not loaded.
                    if(optionList.isExist == false || (optionList.isExist == true && optionList.mStructureStatus != 1)) {
                        validPageStructure = false;
                        break;
                    }
                }
            }

            listElement.clear();

            if(validPageStructure) {

                // elements that may be lookups
                listElement.addAll(new ArrayList<>(Arrays.asList(ZCElement.getElementForPageByDataType(_primaryKey, 1))));
                listElement.addAll(new ArrayList<>(Arrays.asList(ZCElement.getElementForPageByDataType(_primaryKey, 19))));
                listElement.addAll(new ArrayList<>(Arrays.asList(ZCElement.getElementForPageByDataType(_primaryKey, 16))));
                listElement.addAll(new ArrayList<>(Arrays.asList(ZCElement.getElementForPageByDataType(_primaryKey, 33))));
                listElement.addAll(new ArrayList<>(Arrays.asList(ZCElement.getElementForPageByDataType(_primaryKey, 2))));

                // Only elements whose isLookUp() is true are checked. Their search page name must
                // resolve to a page id, and the search column must resolve to an element id on
                // that page.
                for(ZCElement zce : listElement){
                    zce.load();
                    if(zce.isLookUp()) {
                        String searchPageName = zce.getSmartTblSearch();
                        String searchElementName = zce.getSmartTblSearchCol();

                        // Both lookups return 0 when nothing is found, which the check below
                        // treats as invalid.
                        Long pageId = getPageIdFromPageName(searchPageName);
                        Long elementId = ZCElement.getElementIdFromElementName(searchElementName, pageId);

                        if(pageId == 0 || elementId == 0) {
                            validPageStructure = false;
                            break;
                        }

                    }
                }

                listElement.clear();
            }


            if(validPageStructure){

                // subform elements
                listElement.addAll(new ArrayList<>(Arrays.asList(ZCElement.getElementForPageByDataType(_primaryKey, 18))));

                // For each data type 18 element, the data size is used as a child page id. The
                // child must exist and pass isValidPageStructure itself, which may run and persist
                // the child's own full check.
                for(ZCElement zce : listElement){
                    zce.load();
                    if(listElement.size() > 0) {
                        // A new ZCPage per child, so the child's load and status do not touch this
                        // instance's fields.
                        ZCPage page = new ZCPage(zce.getDataSize());
                        page.load();

                        if(page.isExsit == false || (page.isExsit && page.isValidPageStructure() == false)) {
                            validPageStructure = false;
                            break;
                        }

                    }
                }

                listElement.clear();
            }

            ZLog.d("ZCPage", "ZCPage is valid page structure result = " + validPageStructure);

            // isValid starts at 1, so a passing check stores 1 and a failing one stores -1.
            if(!validPageStructure)
                isValid = -1;

            setStructureStatus(isValid);

            return validPageStructure;
        }else {
            // Covers -1, -2 and any other nonzero status: only 1 counts as valid.
            if(mStructureStatus == 1)
                return true;
            else
                return false;
        }

    }

    /**
     * A lighter check that looks only at this page's status and, recursively, its data type 18
     * child pages' stored statuses, without loading their option lists or lookups. A negative
     * status returns false at once.
     */
    public boolean isValidPageStructureSimpleCheck(){

        boolean validPageStructure = false;
        // Status 0 (unchecked) passes here. With no child elements the result is true.
        if(mStructureStatus >= 0) {

            validPageStructure = true;

            ZCElement[] subForm = ZCElement.getElementForPageByDataType(_primaryKey, 18);

            // Each child is read with loadStructureStatus, so only its STRUCTURE_STATUS is known
            // before the recursive call.
            for (ZCElement zce : subForm) {
                zce.load();

                ZCPage subPage = new ZCPage(zce.getDataSize());
                subPage.loadStructureStatus();

                // Recursion continues down the child tree. The first failing child stops the loop.
                validPageStructure = subPage.isValidPageStructureSimpleCheck();
                if(!validPageStructure){
                    // setStructureStatus already writes the row. save() afterwards writes again
                    // only if the page is dirty, which these status-only objects are not.
                    subPage.setStructureStatus(-2);
                    subPage.save();

                    setStructureStatus(-2);
                    save();
                    break;
                }
            }

        }

        return validPageStructure;
    }


    /**
     * Reads the row with a localized label and the dynamic attributes. If no row matches, isExsit
     * stays false but _loaded still becomes true, so a later load() will not retry.
     */
    public void load() {
        if (_loaded)
            return;

        // Passed twice to the query below, once for each ZCPageLabel join.
        String langCode = Util.langWithRegionFiltered();

        isExsit = false;

        SQLiteDatabase db = EMApplication.getInstance().getDatabase();
        // The LABEL column is the first non-null of the two joined ZCPageLabel labels, then the
        // page's own LABEL. The column order here is what processData() also expects.
        Cursor c = db.rawQuery("SELECT p.ID, p.NAME, p.DESCRIPTION, p.VERSION, p.CREATED_DATE, p.CREATED_BY, p.MODIFIED_DATE, p.MODIFIED_BY, p.IS_DISABLED, p.REFERENCE_ID_1, p.REFERENCE_ID_2, p.REFERENCE_ID_3, p.REFERENCE_ID_4, p.REFERENCE_ID_5, p.IS_LOCKED, p.ICON, p.SORT_ORDER, ifnull(pl.LABEL, ifnull(pl2.LABEL, p.LABEL)) AS LABEL, p.IS_SUB, p.LAST_RECORD_DATE, p.IS_LOOKUP, p.PAGE_JAVASCRIPT, p.STRUCTURE_STATUS FROM " + TABLE_NAME + " AS p left join ZCPageLabel AS pl on p.ID = pl.PAGE_ID AND pl.LANG_CODE=? left join ZCPageLabel AS pl2 on p.ID = pl2.PAGE_ID AND pl2.LANG_CODE=? WHERE p.ID=?", new String[] {langCode, langCode, Long.toString(_primaryKey)});
        try {
            if (c.moveToFirst()) {
                isExsit = true;

                _name = c.getString(1);
                _description = c.getString(2);
                _version = c.getInt(3);
                Date createdDate = new Date();
                // Dates are stored as seconds and multiplied by 1000 for Date, which takes
                // milliseconds. Example: 1500 stored gives 1,500,000 ms.
                createdDate.setTime(c.getLong(4) * 1000);
                _createdDate = createdDate;

                _createdBy = c.getString(5);
                Date modifiedDate = new Date();
                modifiedDate.setTime(c.getLong(6) * 1000);
                _modifiedDate = modifiedDate;

                _modifiedBy = c.getString(7);
                _isDisabled = c.getInt(8) == 1;
                _referenceId1 = c.getString(9);
                _referenceId2 = c.getString(10);
                _referenceId3 = c.getString(11);
                _referenceId4 = c.getString(12);
                _referenceId5 = c.getString(13);
                _isLocked = c.getInt(14) == 1;

                // A null ICON blob leaves _icon null. Otherwise the bytes are decoded into a
                // Bitmap.
                byte[] iconData = c.getBlob(15);
                if (iconData != null)
                    _icon = BitmapFactory.decodeByteArray(iconData, 0, iconData.length);
                else
                    _icon = null;

                _sortOrder = c.getInt(16);
                _label = c.getString(17);
                _isSub = c.getInt(18) == 1;

                Date lastDate = new Date();
                lastDate.setTime(c.getLong(19) * 1000);
                _lastRecordDate = lastDate;

                _isLookup = c.getInt(20) == 1;
                _pageJavascript = c.getString(21);

                mStructureStatus = c.getInt(22);
            }

            // Set inside try after the optional row read, so it becomes true whether or not the
            // row exists.
            _loaded = true;
            _dirty = false;
        } finally {
            if (c != null)
                c.close();
        }

        //Dynamic attributes of this page
        List<DynamicAttribute> attributeList = ZCPageAttribute.getAttributeListForPage(_primaryKey);
        // Runs after the cursor is closed, even when the page row is missing, so the map always
        // reflects whatever attributes are stored for this id.
        AttributeValidator validator = new AttributeValidator(attributeList);
        mDynamicAttributesMap = validator.validateAttributes();
    }


    /**
     * Reads only STRUCTURE_STATUS. When no row matches, the status is left at -2 and isExsit at
     * false, so callers can tell a missing page from an unchecked one.
     */
    public void loadPageStructureStatus(){

        isExsit = false;
        mStructureStatus = -2;

        SQLiteDatabase db = EMApplication.getInstance().getDatabase();
        Cursor c = db.rawQuery("SELECT p.STRUCTURE_STATUS FROM " + TABLE_NAME + " AS p WHERE p.ID=?", new String[] {Long.toString(_primaryKey)});
        try {
            // moveToNext on a fresh cursor moves to the first row, the same as moveToFirst. The
            // log may print a null name because no other field is loaded here.
            if(c.moveToNext()){
                mStructureStatus = c.getInt(0);
                isExsit = true;
                ZLog.d("ZCPage", "load page structure status from DB = " + mStructureStatus + " for page = " + _name);
            }
        }finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Like loadPageStructureStatus, but when no row matches it leaves mStructureStatus and isExsit
     * unchanged.
     */
    public void loadStructureStatus(){
        EMApplication eMapp = EMApplication.getInstance();
        SQLiteDatabase db = eMapp.getDatabase();

        String[] columns = new String[] {
                "STRUCTURE_STATUS"
        };
        String[] args = new String[] {
                String.valueOf(_primaryKey)
        };
        Cursor c = db.query(TABLE_NAME, columns, "ID=?", args, null, null, null);
        try {
            if (c.moveToFirst()) {
                // Looks the column up by name. Only one column is selected, so its index is 0.
                mStructureStatus = c.getInt(c.getColumnIndex("STRUCTURE_STATUS"));
            }
        } finally {
            c.close();
        }
    }

    /**
     * Fills this object from a cursor the caller already ran, which must return the same 23
     * columns in the same order as load()'s query. Only the first row is read, and the cursor is
     * closed here.
     */
    public void processData(Cursor c) {
        try {
            if (c.moveToFirst()) {
                // isExsit is not reset first, so a previous true value stays when the cursor is
                // empty.
                isExsit = true;

                _name = c.getString(1);
                _description = c.getString(2);
                _version = c.getInt(3);
                Date createdDate = new Date();
                createdDate.setTime(c.getLong(4) * 1000);
                _createdDate = createdDate;

                _createdBy = c.getString(5);
                Date modifiedDate = new Date();
                modifiedDate.setTime(c.getLong(6) * 1000);
                _modifiedDate = modifiedDate;

                _modifiedBy = c.getString(7);
                _isDisabled = c.getInt(8) == 1;
                _referenceId1 = c.getString(9);
                _referenceId2 = c.getString(10);
                _referenceId3 = c.getString(11);
                _referenceId4 = c.getString(12);
                _referenceId5 = c.getString(13);
                _isLocked = c.getInt(14) == 1;

                byte[] iconData = c.getBlob(15);
                if (iconData != null)
                    _icon = BitmapFactory.decodeByteArray(iconData, 0, iconData.length);
                else
                    _icon = null;

                _sortOrder = c.getInt(16);
                _label = c.getString(17);
                _isSub = c.getInt(18) == 1;

                Date lastDate = new Date();
                lastDate.setTime(c.getLong(19) * 1000);
                _lastRecordDate = lastDate;

                _isLookup = c.getInt(20) == 1;
                _pageJavascript = c.getString(21);

                mStructureStatus = c.getInt(22);

            }

            // As in load(), marked loaded even when the cursor had no rows.
            _loaded = true;
            _dirty = false;
        } finally {
            if (c != null)
                c.close();
        }

        //Dynamic attributes of this page
        List<DynamicAttribute> attributeList = ZCPageAttribute.getAttributeListForPage(_primaryKey);
        // Same attribute refresh as load(), run after the cursor is closed.
        AttributeValidator validator = new AttributeValidator(attributeList);
        mDynamicAttributesMap = validator.validateAttributes();
    }

    /**
     * Issues an UPDATE only, so the row must already exist; an unknown id changes nothing. The
     * date, icon and loaded flag are cleared afterwards whether or not anything was written.
     */
    public void save() {
        if (_dirty) {
            SQLiteDatabase db = EMApplication.getInstance().getWriteableDatabase();

            ContentValues values = new ContentValues();
            values.put("NAME", _name);
            values.put("DESCRIPTION", _description);
            values.put("VERSION", _version);
            // Milliseconds are divided into fractional seconds as a double, the reverse of load().
            // Example: 1500 ms is stored as 1.5. A null date omits the column and keeps the stored
            // value.
            if (_createdDate != null)
                values.put("CREATED_DATE", _createdDate.getTime() / 1000.0d);
            values.put("CREATED_BY", _createdBy);
            if (_modifiedDate != null)
                values.put("MODIFIED_DATE", _modifiedDate.getTime() / 1000.0d);
            values.put("MODIFIED_BY", _modifiedBy);
            values.put("IS_DISABLED", _isDisabled);
            values.put("REFERENCE_ID_1", _referenceId1);
            values.put("REFERENCE_ID_2", _referenceId2);
            values.put("REFERENCE_ID_3", _referenceId3);
            values.put("REFERENCE_ID_4", _referenceId4);
            values.put("REFERENCE_ID_5", _referenceId5);
            values.put("IS_LOCKED", _isLocked);

            // A null icon omits ICON, so the stored blob is kept rather than cleared.
            if (_icon != null)
                values.put("ICON", Util.getBitmapAsByteArray(_icon));

            values.put("LABEL", _label);
            values.put("IS_SUB", _isSub);
            if (_lastRecordDate != null)
                values.put("LAST_RECORD_DATE", _lastRecordDate.getTime() / 1000d);
            values.put("IS_LOOKUP", _isLookup);
            values.put("SORT_ORDER", _sortOrder);
            values.put("PAGE_JAVASCRIPT",_pageJavascript);

            values.put("STRUCTURE_STATUS", mStructureStatus);

            // mStructureStatus is also written here. This overwrites any status another instance
            // stored for the same id since this one was loaded.
            db.update(TABLE_NAME, values, "ID=?", new String[] { Long.toString(_primaryKey) });

            _dirty = false;
        }

        // After this, getCreatedDate, getModifiedDate and getIcon return null until load() is
        // called again.
        _createdDate = null;
        _modifiedDate = null;
        _icon = null;

        _loaded = false;
    }





    /**
     * Every setter follows this pattern: an equal value returns without marking dirty. A null
     * current value always assigns and marks dirty, even when the new value is also null.
     */
    public void setCreatedBy(String createdBy) {
        if (_createdBy != null && _createdBy.equals(createdBy))
            return;

        _createdBy = createdBy;
        _dirty = true;
    }


    /**
     * Date.equals compares millisecond values, so an equal instant from another Date object is
     * treated as no change.
     */
    public void setCreatedDate(Date createdDate) {
        if (_createdDate != null && _createdDate.equals(createdDate))
            return;

        _createdDate = createdDate;
        _dirty = true;
    }

    public void setDescription(String description) {
        if (_description != null && _description.equals(description))
            return;

        _description = description;
        _dirty = true;
    }

    public void setDisabled(boolean disabled) {
        if (_isDisabled == disabled)
            return;

        _isDisabled = disabled;
        _dirty = true;
    }

    /**
     * Compared with Bitmap's equals, so a different Bitmap object with the same pixels may still
     * mark the page dirty.
     */
    public void setIcon(Bitmap icon) {
        if (_icon != null && _icon.equals(icon))
            return;

        _icon = icon;
        _dirty = true;
    }



    public void setLabel(String label) {
        if (_label != null && _label.equals(label))
            return;

        _label = label;
        _dirty = true;
    }
    public void setLabelIconsUrl(String labelIconsUrl) {
        if (_labelIconsUrl != null && _labelIconsUrl.equals(labelIconsUrl))
            return;

        _labelIconsUrl = labelIconsUrl;
        _dirty = true;
    }

    public void setLastRecordDate(Date lastDate) {
        if (_lastRecordDate != null && _lastRecordDate.equals(lastDate))
            return;

        _lastRecordDate = lastDate;
        _dirty = true;
    }

    public void setLocked(boolean locked) {
        if (_isLocked == locked)
            return;

        _isLocked = locked;
        _dirty = true;
    }

    public void setLookup(boolean value) {
        if (_isLookup == value)
            return;

        _isLookup = value;
        _dirty = true;
    }

    public void setModifiedBy(String modifiedBy) {
        if (_modifiedBy != null && _modifiedBy.equals(modifiedBy))
            return;

        _modifiedBy = modifiedBy;
        _dirty = true;
    }

    public void setModifiedDate(Date modifiedDate) {
        if (_modifiedDate != null && _modifiedDate.equals(modifiedDate))
            return;

        _modifiedDate = modifiedDate;
        _dirty = true;
    }

    public void setName(String name) {
        if (_name != null && _name.equals(name))
            return;

        _name = name;
        _dirty = true;
    }


    public void setPageJavascript(String pageJavascript) {
        if (_pageJavascript != null && _pageJavascript.equals(pageJavascript))
            return;

        _pageJavascript = pageJavascript;
        _dirty = true;
    }

    public void setReferenceId1(String referenceId) {
        if (_referenceId1 != null && _referenceId1.equals(referenceId))
            return;

        _referenceId1 = referenceId;
        _dirty = true;
    }

    public void setReferenceId2(String referenceId) {
        if (_referenceId2 != null && _referenceId2.equals(referenceId))
            return;

        _referenceId2 = referenceId;
        _dirty = true;
    }

    public void setReferenceId3(String referenceId) {
        if (_referenceId3 != null && _referenceId3.equals(referenceId))
            return;

        _referenceId3 = referenceId;
        _dirty = true;
    }

    public void setReferenceId4(String referenceId) {
        if (_referenceId4 != null && _referenceId4.equals(referenceId))
            return;

        _referenceId4 = referenceId;
        _dirty = true;
    }

    public void setReferenceId5(String referenceId) {
        if (_referenceId5 != null && _referenceId5.equals(referenceId))
            return;

        _referenceId5 = referenceId;
        _dirty = true;
    }

    public void setSortOrder(int sortOrder) {
        if (_sortOrder == sortOrder)
            return;

        _sortOrder = sortOrder;
        _dirty = true;
    }

    /**
     * Unlike the other setters, this writes STRUCTURE_STATUS straight to the database and does not
     * set _dirty. An unchanged value skips both the log and the write.
     */
    public void setStructureStatus(int structureStatus){

        if(structureStatus == mStructureStatus)
            return;

        ZLog.d("ZCPage", "Set page structure status = " + structureStatus + " for page = " + _primaryKey);

        mStructureStatus = structureStatus;

        EMApplication eMapp = EMApplication.getInstance();
        SQLiteDatabase db = eMapp.getWriteableDatabase();

        // Construct content values
        ContentValues value = new ContentValues();
        value.put("STRUCTURE_STATUS",structureStatus);

        // Save updated status back to DB
        db.update(ZCPage.TABLE_NAME, value, "ID=?", new String[]{Long.toString(_primaryKey)});

    }

    public void setSub(boolean isSub){
        if(_isSub == isSub)
            return;

        _isSub = isSub;
        _dirty = true;
    }

    public void setVersion(int version) {
        if (_version == version)
            return;

        _version = version;
        _dirty = true;
    }

    /**
     * Lists every field, including the label icons URL and structure status, one per line for
     * logging. The icon is not printed.
     */
    @NonNull
    @Override
    public String toString() {
        return String.format("ID: %s\nName: %s\nDesc: %s\nVersion: %s\nCreated Date: %s\nCreated By: %s\nModified Date: %s\nModified By: %s\nIs Disabled: %s\nReference Id 1: %s\nReference Id 2: %s\nReference Id 3: %s\nReference Id 4: %s\nReference Id 5: %s\nIs Locked: %s\nSort Order: %s\nLabel: %s\nIs Sub: %s\nLast Record Date: %s\nIs Lookup: %s\nPage Javascript: %s\nLabel Icons Url: %s\nStructure Status: %s",
                _primaryKey, _name, _description, _version, _createdDate, _createdBy, _modifiedDate, _modifiedBy,
                _isDisabled, _referenceId1, _referenceId2, _referenceId3, _referenceId4, _referenceId5, _isLocked,
                _sortOrder, _label, _isSub, _lastRecordDate, _isLookup, _pageJavascript, _labelIconsUrl, mStructureStatus);
    }

    public String getCreatedBy() {
        return _createdBy;
    }

    public Date getCreatedDate() {
        return _createdDate;
    }

    public String getDescription() {
        return _description;
    }

    /**
     * Null until load() or processData() has run on this instance.
     */
    public Map<String, String> getDynamicAttributesMap() {
        return this.mDynamicAttributesMap;
    }

    public Bitmap getIcon() {
        return _icon;
    }

    public String getLabel() {
        return _label;
    }
    public String getLabelIconsUrl() {
        return _labelIconsUrl;
    }

    public Date getLastRecordDate() {
        return _lastRecordDate;
    }

    public String getModifiedBy() {
        return _modifiedBy;
    }

    public Date getModifiedDate() {
        return _modifiedDate;
    }

    public String getName() {
        return _name;
    }
    public String getPageJavascript() {
        return _pageJavascript;
    }

    public long getPrimaryKey() {
        return _primaryKey;
    }

    public String getReferenceId1() {
        return _referenceId1;
    }

    public String getReferenceId2() {
        return _referenceId2;
    }

    public String getReferenceId3() {
        return _referenceId3;
    }

    public String getReferenceId4() {
        return _referenceId4;
    }

    public String getReferenceId5() {
        return _referenceId5;
    }

    public int getSortOrder() {
        return _sortOrder;
    }

    public int getVersion() {
        return _version;
    }

    public boolean isDisabled() {
        return _isDisabled;
    }

    public boolean isLoaded() {
        return _loaded;
    }

    /**
     * Queries the elements on every call: true when the page has at least one element of data type
     * 44.
     */
    public boolean isLocationChangeAllowed() {
        ZCElement[] elements = ZCElement.getElementForPageByDataType(_primaryKey, 44);
        return elements.length > 0;
    }

    public boolean isLocked() {
        return _isLocked;
    }

    public boolean isLookup() {
        return _isLookup;
    }

    public boolean isSub(){
        return _isSub;
    }

    /**
     * Setting this to true makes load() skip the query, so fields not set by hand stay at their
     * defaults.
     */
    public void setLoaded(boolean loaded) {
        this._loaded = loaded;
    }
}
