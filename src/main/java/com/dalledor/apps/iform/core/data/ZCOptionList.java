/*
 * Loads one option list's header row and its ordered options from the app database, and keeps them
 * in parallel key, label and sort-order arrays. The arrays hold either every option or only those
 * whose condition formula evaluates true. load and loadAll both go through
 * loadOptionsWithCondition, which skips the reload when the requested mode is already loaded,
 * until invalidate resets the flag. A static map shared by all instances passes a jump index from
 * a source list's option to a target list, so a later conditional load of the target starts at
 * that sort order. Labels come from ZCOptionsLabel for the current language when a row exists
 * there, and from the base LABEL otherwise.
 */
package com.dalledor.apps.iform.core.data;

import android.database.Cursor;

import com.dalledor.apps.iform.core.EMApplication;
import com.dalledor.apps.iform.core.util.Util;
import com.dalledor.apps.iform.core.util.ZLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;

public class ZCOptionList {
    /**
     * Static and shared by every instance: it maps a target option list id to the sort order that
     * its next conditional load starts from. It is created lazily by
     * setJumpIndexForTargetOptionList, so it stays null until the first jump is recorded.
     */
    private static HashMap<Long, Integer> _jumpIndexDictionary;
    /**
     * Set from whether the header query found a row; it stays null until this instance first
     * loads.
     */
    public Boolean isExist;
    private String mCreatedBy;
    private Date mCreatedDate;
    private boolean mIsDownloadable;
    private boolean mIsLocked;
    /**
     * The key, label and sort-order arrays are filled together by the last load, so position i in
     * each describes the same option, in ascending SORT_ORDER.
     */
    private String[] mKeyValueArray;
    private String[] mLabelArray;
    /**
     * Records which mode last filled the arrays; loadOptionsWithCondition compares it to skip a
     * reload, and invalidate resets it.
     */
    private LoadType mLoaded;
    private final long mOptionListId;
    /**
     * Only the conditional load fills this list; the unconditional load leaves it as it was.
     */
    private ArrayList<ZCOptionListItem> mOptionListItemsArray;
    private String mModifiedBy;
    private Date mModifiedDate;
    private String mName;
    private String mReferenceId;
    private Integer[] mSortOrderArray;
    /**
     * Evaluates each option's CONDITION_VALUE text; loadOptionsWithCondition fetches it again if
     * it is null.
     */
    private ZCFormula zcFormula;
    private int mVersion;
    public int mStructureStatus;

    public ZCOptionList(long optionListId) {

        mOptionListId = optionListId;
        this.zcFormula = ZCFormula.getInstance();
    }

    /**
     * Finds the source list's options whose SORT_ORDER equals currentIndex and, for each matching
     * row, stores its JUMP_OPTION_LIST_INDEX in the shared map under the target list id. When
     * isConditionChanged is true the stored index is forced to 0, so the target list then loads
     * from its start. Example: a row with target 7 and jump index 3 stores 7→3, or 7→0 after a
     * condition change.
     */
    public static void findAndSetJumpIndexIfNecessaryForSourceOptionList(
            long optionListId, int currentIndex, boolean isConditionChanged) {
        Cursor c = EMApplication
                .getInstance()
                .getDatabase()
                .query("ZCOptions",
                        new String[]{"JUMP_OPTION_LIST_ID",
                                "JUMP_OPTION_LIST_INDEX"},
                        "OPTION_LIST_ID=? and SORT_ORDER=?",
                        new String[]{Long.toString(optionListId),
                                Integer.toString(currentIndex)}, null, null,
                        null);

        try {
            if (c.moveToFirst()) {
                do {
                    long targetOptionListId = c.getLong(0);
                    int jumpIndex = c.getInt(1);
                    if (isConditionChanged) {
                        jumpIndex = 0;
                    }
                    setJumpIndexForTargetOptionList(targetOptionListId,
                            jumpIndex);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Returns 0 when no jump has been recorded at all or none exists for this target, so a
     * conditional load then uses SORT_ORDER>=0.
     */
    private static int getJumpIndexForTargetOptionList(long targetOptionListId) {
        if (_jumpIndexDictionary == null)
            return 0;

        int index = 0;
        if (_jumpIndexDictionary.containsKey(targetOptionListId)) {
            index = _jumpIndexDictionary.get(targetOptionListId);
        }
        return index;
    }

    /**
     * Builds one item for the given key, with its sort order, icon bytes and raw condition text,
     * and with the localized label or the base label. Returns null when no option in the list has
     * that key, and uses only the first matching row.
     */
    public static ZCOptionListItem getOptionListItem(final long optionListId,
                                                     final String keyValue) {
        Cursor c = EMApplication
                .getInstance()
                .getDatabase()
                .rawQuery(
                        "Select ZCOptions.SORT_ORDER, ZCOptions.ICON, ZCOptions.CONDITION_VALUE, "
                                + "ifnull(ZCOptionsLabel.LABEL, ZCOptions.LABEL) AS LOCALIZED_LABEL "
                                + "from ZCOptions left join ZCOptionsLabel on "
                                + "ZCOptions.OPTION_ID = ZCOptionsLabel.OPTION_ID AND ZCOptionsLabel.LANG_CODE=? "
                                + "where ZCOptions.OPTION_LIST_ID=? AND KEY_VALUE=?",
                        new String[]{Util.langWithRegionFiltered(),
                                String.valueOf(optionListId), keyValue});

        ZCOptionListItem item = null;
        try {
            if (c.moveToFirst()) {

                int sortOrder = c.getInt(c
                        .getColumnIndex("SORT_ORDER"));
                byte[] iconData = c.getBlob(c
                        .getColumnIndex("ICON"));
                String label = c.getString(c.getColumnIndex("LOCALIZED_LABEL"));
                String conditionStr = c.getString(c.getColumnIndex("CONDITION_VALUE"));
                item = new ZCOptionListItem(optionListId, keyValue, label,
                        sortOrder, conditionStr, iconData);
            }
        } finally {
            if (c != null)
                c.close();
        }
        return item;
    }

    public static void processSegmentedOptionList(Long local_id) {
    }

    /**
     * Fills the arrays and the item list with the options whose condition holds, starting at the
     * jump index recorded for this list.
     */
    private void loadConditionalOptionArray() {
        ArrayList<String> optionArray = new ArrayList<>();
        ArrayList<String> labelArray = new ArrayList<>();
        ArrayList<Integer> sortOrderArray = new ArrayList<>();
        mOptionListItemsArray = new ArrayList<>();
        boolean isSegmentedList;
        // Segmented behaviour depends on mReferenceId, which loadOptionsWithCondition reads from
        // the header just before calling this method.
        if (mReferenceId != null && mReferenceId.equals("OPTIONLISTTYPE_SEGMENTED_LIST")) {
            isSegmentedList = true;
        } else {
            isSegmentedList = false;
        }

        int jumpIndex = getJumpIndexForTargetOptionList(this.mOptionListId);
        ZLog.d(
                "ZCOptionList",
                String.format(Locale.US, "Jumping to index %d",
                        jumpIndex));
        String lang = Util.langWithRegionFiltered();
        // The bind order follows the placeholders: the language twice for the two label joins,
        // then the list id, then the lowest sort order to include.
        String[] conditionalOptionsCondition = new String[]{
                lang, lang,
                Long.toString(this.mOptionListId), Integer.toString(jumpIndex)};
        String SQL = "SELECT o.KEY_VALUE, ifnull(ol.LABEL, ifnull(ol2.LABEL, o.LABEL)), "
                + "o.CONDITION_VALUE, o.SORT_ORDER, o.ICON FROM ZCOptions  AS o "
                + "left join ZCOptionsLabel AS ol ON o.OPTION_LIST_ID = ol.OPTION_LIST_ID "
                + "AND o.OPTION_ID = ol.OPTION_ID AND ol.LANG_CODE=? "
                + "left join ZCOptionsLabel AS ol2 ON o.OPTION_LIST_ID = ol2.OPTION_LIST_ID "
                + "AND o.OPTION_ID = ol2.OPTION_ID AND ol2.LANG_CODE=? "
                + "WHERE o.OPTION_LIST_ID=? AND o.SORT_ORDER>=? ORDER BY o.SORT_ORDER";
        Cursor c = EMApplication.getInstance().getDatabase()
                .rawQuery(SQL, conditionalOptionsCondition);

        try {
            if (c.moveToFirst()) {
                do {
                    // An option with a null or empty condition is always kept; if the formula
                    // throws, cond stays true and the option is kept as well.
                    boolean cond = true;
                    String conditionStr = c.getString(2);
                    if (conditionStr != null && conditionStr.length() > 0) {
                        try {
                            cond = this.zcFormula
                                    .evalBoolean(conditionStr);
                        } catch (ZCFormulaException e) {
                            e.printStackTrace();
                        }
                    }

                    if (cond) {
                        optionArray.add((c.getString(0)));
                        labelArray.add(c.getString(1));
                        sortOrderArray.add(c.getInt(3));
                        byte[] iconData = c.getBlob(4);
                        // Items are stored with a null condition, because only options that passed
                        // are added here.
                        mOptionListItemsArray.add(new ZCOptionListItem(
                                this.mOptionListId, c.getString(0),
                                c.getString(1), c.getInt(3),
                                null, iconData));
                    }
                    // Example: in a segmented list with conditions true, true, false, true, only
                    // the first two options are kept. A false condition met before any option has
                    // passed is skipped, and the scan continues.
                    if (isSegmentedList && !cond && labelArray.size() > 0) {
                        // A segmented list stops at the first failing condition
                        // once options have been collected
                        break;
                    }
                } while (c.moveToNext());
            }
        } finally {
            if (c != null)
                c.close();
        }

        mKeyValueArray = optionArray.toArray(new String[optionArray.size()]);
        mLabelArray = labelArray.toArray(new String[labelArray.size()]);
        mSortOrderArray = sortOrderArray.toArray(new Integer[sortOrderArray
                .size()]);
    }

    /**
     * Fills the key, label and sort-order arrays with every option of the list, ordered by
     * SORT_ORDER, ignoring conditions and the jump index.
     */
    private void loadOptionArray() {
        ArrayList<String> optionArray = new ArrayList<>();
        ArrayList<String> labelArray = new ArrayList<>();
        ArrayList<Integer> sortOrderArray = new ArrayList<>();
        String lang = Util.langWithRegionFiltered();
        String[] allOptionsCondition = new String[]{
                lang, lang,
                Long.toString(this.mOptionListId)};
        String SQL = "SELECT o.KEY_VALUE, ifnull(ol.LABEL, ifnull(ol2.LABEL, o.LABEL)), "
                + "o.CONDITION_VALUE, o.SORT_ORDER FROM ZCOptions AS o "
                + "left join ZCOptionsLabel AS ol ON o.OPTION_LIST_ID = ol.OPTION_LIST_ID "
                + "AND o.OPTION_ID = ol.OPTION_ID AND ol.LANG_CODE=? "
                + "left join ZCOptionsLabel AS ol2 ON o.OPTION_LIST_ID = ol2.OPTION_LIST_ID "
                + "AND o.OPTION_ID = ol2.OPTION_ID AND ol2.LANG_CODE=? "
                + "WHERE o.OPTION_LIST_ID=? ORDER BY o.SORT_ORDER";
        Cursor c = EMApplication.getInstance().getDatabase()
                .rawQuery(SQL, allOptionsCondition);

        try {
            if (c.moveToFirst()) {
                do {
                    optionArray.add((c.getString(0)));
                    labelArray.add(c.getString(1));
                    sortOrderArray.add(c.getInt(3));
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }

            mKeyValueArray = optionArray.toArray(new String[optionArray.size()]);
            mLabelArray = labelArray.toArray(new String[labelArray.size()]);
            mSortOrderArray = sortOrderArray.toArray(new Integer[sortOrderArray
                    .size()]);

        }
    }

    /**
     * Reads the list header into the fields, then fills the option arrays in the requested mode
     * and records that mode. Asking for the mode that is already loaded returns at once. Switching
     * between load and loadAll always reloads, because mLoaded holds only one mode.
     */
    private void loadOptionsWithCondition(boolean withCondition) {
        if (this.zcFormula == null) {
            this.zcFormula = ZCFormula.getInstance();
        }
        if (withCondition && this.mLoaded == LoadType.LOADED_CONDITION) {
            return;
        }


        if (!withCondition && this.mLoaded == LoadType.LOADED_ALL) {

            return;
        }


        SQLiteDatabase database = EMApplication.getInstance().getDatabase();
        Cursor c = database
                .query("ZCOptionList",
                        new String[]{"NAME",
                                "VERSION",
                                "IS_LOCKED",
                                "CREATED_DATE",
                                "CREATED_BY",
                                "MODIFIED_DATE",
                                "MODIFIED_BY",
                                "IS_DOWNLOADABLE",
                                "REFERENCE_ID",
                                "STRUCTURE_STATUS"},
                        "OPTION_LIST_ID=?",
                        new String[]{Long.toString(mOptionListId)}, null, null,
                        null);

        try {
            // When no header row exists, the earlier field values are kept and the option query
            // still runs.
            isExist = c.moveToFirst();
            if (isExist) {
                mName = c.getString(0);
                mVersion = c.getInt(1);
                // Only the value 1 counts as true; any other integer, 2 included, reads as false.
                mIsLocked = (c.getInt(2) == 1 ? true : false);
                // The stored value is multiplied by 1000 to give the milliseconds that Date
                // expects; for example, 60 becomes 60000 ms.
                mCreatedDate = new Date(c.getLong(3) * 1000);
                mCreatedBy = c.getString(4);
                mModifiedDate = new Date(c.getLong(5) * 1000);
                mModifiedBy = c.getString(6);
                mIsDownloadable = (c.getInt(7) == 1 ? true : false);
                mReferenceId = c.getString(8);
                mStructureStatus = c.getInt(9);
            }
        } finally {
            ZLog.d("ZCOptionList", "ZCOptionList get STRUCTURE_STATUS = " + mStructureStatus + " mVersion = " + mVersion + " mOptionListId = " + mOptionListId);
            if (c != null)
                c.close();
        }
        // The header must be read first, because the conditional load decides segmented behaviour
        // from mReferenceId.
        if (withCondition) {
            loadConditionalOptionArray();
        } else {
            loadOptionArray();
        }

        if (withCondition) {
            mLoaded = LoadType.LOADED_CONDITION;
        } else {
            mLoaded = LoadType.LOADED_ALL;
        }
    }

    /**
     * A later call for the same target overwrites the index stored earlier.
     */
    private static void setJumpIndexForTargetOptionList(
            long targetOptionListId, int index) {
        if (_jumpIndexDictionary == null)
            _jumpIndexDictionary = new HashMap<>();

        _jumpIndexDictionary.put(targetOptionListId, index);

    }

    /**
     * Returns true when no local row for the list has a VERSION at least the given one. Example:
     * with local version 3, asking with 4 returns true and asking with 3 returns false.
     */
    public static boolean shouldDownloadOptionList(long optionListId, int version) {
        Cursor c = EMApplication
                .getInstance()
                .getDatabase()
                .rawQuery(
                        "SELECT OPTION_LIST_ID FROM ZCOptionList where OPTION_LIST_ID=? and VERSION>=?",
                        new String[]{Long.toString(optionListId),
                                Long.toString(version)});
        try {
            return !c.moveToFirst();
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Queries the database directly instead of the cached arrays, so it works before any load;
     * returns null when no option has that sort order.
     */
    public String getKeyForSortOrder(int sortOrder) {
        Cursor c = EMApplication
                .getInstance()
                .getDatabase()
                .rawQuery(
                        "SELECT KEY_VALUE FROM ZCOptions WHERE OPTION_LIST_ID=? AND SORT_ORDER=?",
                        new String[]{Long.toString(mOptionListId),
                                Integer.toString(sortOrder)});
        String key = null;
        try {
            if (c.moveToFirst()) {
                key = c.getString(0);
            }
        } finally {
            if (c != null)
                c.close();
        }
        return key;
    }

    /**
     * Resolves a key to its label with the same language fallback as the loads, or returns null
     * when the key is not in this list.
     */
    public String getLabelForKey(String keyValue) {
        SQLiteDatabase database = EMApplication.getInstance().getDatabase();
        String lang = Util.langWithRegionFiltered();
        Cursor c = database
                .rawQuery(
                        "SELECT ifnull(ol.LABEL, ifnull(ol2.LABEL, o.LABEL)) FROM ZCOptions AS o "
                                + "left join ZCOptionsLabel AS ol ON o.OPTION_LIST_ID = ol.OPTION_LIST_ID "
                                + "AND o.OPTION_ID = ol.OPTION_ID AND ol.LANG_CODE=? "
                                + "left join ZCOptionsLabel AS ol2 ON o.OPTION_LIST_ID = ol2.OPTION_LIST_ID "
                                + "AND o.OPTION_ID = ol2.OPTION_ID AND ol2.LANG_CODE=? "
                                + "WHERE o.OPTION_LIST_ID=? AND o.KEY_VALUE=?",
                        new String[]{lang, lang, Long.toString(mOptionListId),
                                keyValue});
        String label = null;
        try {
            if (c.moveToFirst()) {
                label = c.getString(0);
            }
        } finally {
            if (c != null)
                c.close();
        }
        return label;
    }

    /**
     * Uses the same label lookup as getLabelForKey but matches on sort order; returns null when
     * none matches.
     */
    public String getLabelForSortOrder(int sortOrder) {
        String lang = Util.langWithRegionFiltered();
        Cursor c = EMApplication
                .getInstance()
                .getDatabase()
                .rawQuery(
                        "SELECT ifnull(ol.LABEL, ifnull(ol2.LABEL, o.LABEL)) FROM ZCOptions AS o "
                                + "left join ZCOptionsLabel AS ol ON o.OPTION_LIST_ID = ol.OPTION_LIST_ID "
                                + "AND o.OPTION_ID = ol.OPTION_ID AND ol.LANG_CODE=? "
                                + "left join ZCOptionsLabel AS ol2 ON o.OPTION_LIST_ID = ol2.OPTION_LIST_ID "
                                + "AND o.OPTION_ID = ol2.OPTION_ID AND ol2.LANG_CODE=? "
                                + "WHERE o.OPTION_LIST_ID=? AND o.SORT_ORDER=?",
                        new String[]{lang, lang, Long.toString(mOptionListId),
                                Integer.toString(sortOrder)});
        String label = null;
        try {
            if (c.moveToFirst()) {
                label = c.getString(0);
            }
        } finally {
            if (c != null)
                c.close();
        }
        return label;
    }

    /**
     * Returns -1 when no option in this list has the key.
     */
    public int getSortOrderForKey(String key) {
        Cursor c = EMApplication
                .getInstance()
                .getDatabase()
                .rawQuery(
                        "SELECT SORT_ORDER FROM ZCOptions WHERE OPTION_LIST_ID=? AND KEY_VALUE=?",
                        new String[]{Long.toString(mOptionListId), key});
        int sortOrder = -1;
        try {
            if (c.moveToFirst()) {
                sortOrder = c.getInt(0);
            }
        } finally {
            if (c != null)
                c.close();
        }
        return sortOrder;
    }

    /**
     * Refreshes only mStructureStatus and leaves the load state alone; if the header row is
     * missing, the old value is kept and logged.
     */
    public void loadStructrueStatus() {
        Cursor c = EMApplication
                .getInstance()
                .getDatabase()
                .query("ZCOptionList",
                        new String[]{"STRUCTURE_STATUS"},
                        "OPTION_LIST_ID=?",
                        new String[]{Long.toString(mOptionListId)}, null, null,
                        null);

        try {
            if (c.moveToFirst()) {

                mStructureStatus = c.getInt(0);

            }
        } finally {
            ZLog.d("ZCOptionList", "load option list structure status = " + mStructureStatus + " for option list = " + mOptionListId);
            if (c != null)
                c.close();
        }
    }

    /**
     * Counts every option of the list in the database, whatever its condition, so after a
     * conditional load the count can differ from the length of the arrays.
     */
    public int size() {
        Cursor c = EMApplication
                .getInstance()
                .getDatabase()
                .rawQuery(
                        "SELECT COUNT(SORT_ORDER) FROM ZCOptions WHERE OPTION_LIST_ID=?",
                        new String[]{Long.toString(mOptionListId)});
        int size = 0;
        try {
            if (c.moveToFirst()) {
                size = c.getInt(0);
            }
        } finally {
            if (c != null)
                c.close();
        }
        return size;
    }

    /**
     * Returns the field itself rather than a copy; it is null until a load has run.
     */
    public String[] getKeyValueArray() {
        return mKeyValueArray;
    }

    public String[] getLabelArray() {
        return mLabelArray;
    }

    public LoadType getLoaded() {
        return mLoaded;
    }

    public long getOptionListId() {
        return mOptionListId;
    }

    /**
     * Null until load has run, because loadAll does not fill it.
     */
    public ArrayList<ZCOptionListItem> getOptionListItemsArray() {
        return mOptionListItemsArray;
    }

    public Integer[] getSortOrderArray() {
        return mSortOrderArray;
    }

    /**
     * Resets only the mode flag; the arrays keep their contents until the next load or loadAll
     * replaces them.
     */
    public void invalidate() {
        mLoaded = LoadType.NOT_LOADED;
    }

    /**
     * Loads only the options whose conditions hold, starting at any recorded jump index.
     */
    public void load() {
        loadOptionsWithCondition(true);
    }

    /**
     * Loads every option, ignoring conditions and the jump index.
     */
    public void loadAll() {
        loadOptionsWithCondition(false);
    }

}
