/*
 * Persists rows of the ZCUser table and answers a query that joins users, groups, pages and page
 * groups. An instance starts from a primary key, is filled by load or processData, and tracks
 * changes with a dirty flag. The setters raise that flag only on a real change, and save then
 * rewrites every column with an UPDATE keyed on the primary key. Static helpers delete users
 * missing from a list of IDs to keep, find an ID by user name, test whether a row exists, and list
 * the active users who may collect on a page. Empty-string defaults keep the name and email fields
 * non-null for equals and the setters' comparisons.
 */
package com.dalledor.apps.iform.core.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.dalledor.apps.iform.core.EMApplication;

import java.util.ArrayList;
import java.util.Objects;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Represents a user in the system.
 */
public class ZCUser {

    private long _primaryKey;
    private String mUserName = "";
    private long mProfileId;
    private boolean mIsActive;
    private boolean mIsGroup;
    private String mFirstName = "";
    private String mLastName = "";
    private String mEmail = "";
    /**
     * Both constructors set this to -1. No database method here reads or writes it; only
     * setVersion, equals and hashCode use it.
     */
    private int mVersion;
    /**
     * Selection state only: it is not stored in any column and is left out of equals and hashCode.
     */
    private boolean mIsSelected;

    private boolean mLoaded = false;
    private boolean mDirty = false;

    /**
     * Runs one query that reads just USERNAME. If no row has this key, mUserName stays "" and the
     * other fields keep their defaults until load is called.
     */
    public ZCUser(long primaryKey) {
        mVersion = -1;
        _primaryKey = primaryKey;
        SQLiteDatabase db = EMApplication.getInstance().getDatabase();

        Cursor cursor = db.rawQuery("SELECT USERNAME FROM ZCUser WHERE ID=?", new String[]{Long.toString(_primaryKey)});
        try {
            if (cursor.moveToFirst()) {
                mUserName = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }

    }

    /**
     * Takes the name as given and does not touch the database; the other fields stay at their
     * defaults.
     */
    public ZCUser(long primaryKey, String userName) {
        mVersion = -1;
        _primaryKey = primaryKey;
        mUserName = userName;
    }

    /**
     * Delete all users whose IDs are not in the given array.
     *
     * @param assignedIDs Array of user IDs to keep in the database.
     */
    public static void deleteUsersNotAssigned(Object[] assignedIDs) {
        // IDs are joined in their string form, so {4, 9} gives "ID NOT IN (4,9)". A null or empty
        // array removes every user row.
        EMApplication app = EMApplication.getInstance();
        SQLiteDatabase db = app.getWriteableDatabase();
        String whereClause;
        if (assignedIDs != null && assignedIDs.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (Object id : assignedIDs
            ) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(id);
            }
            whereClause = "ID NOT IN (" + sb.toString() + ")";
            db.delete("ZCUser", whereClause, null);
        } else {
            db.delete("ZCUser", null, null);
        }
    }

    /**
     * Return all active users that may collect data on the given page.
     *
     * @param pageId The ID of the page whose users are returned.
     */
    public static ZCUser[] getAllUsersForUser(long pageId) {

        ArrayList<ZCUser> list = new ArrayList<ZCUser>();

        SQLiteDatabase db = EMApplication.getInstance().getDatabase();

        // The four branches collect users with IS_COLLECT=1 in four ways: assigned directly to the
        // page, members of a group assigned to the page, assigned to a page group
        // (ZCUserPage.PAGEID holding the GROUP_ID) that contains the page, and members of a group
        // assigned to such a page group. The outer IS_ACTIVE=1 filter applies to all four, and
        // DISTINCT with ORDER BY USERNAME yields each ID once, sorted by name.
        String query = "SELECT distinct ID FROM ZCUser WHERE IS_ACTIVE=1 AND " +
                "(" +
                "ID IN (SELECT distinct USERID FROM ZCUserPage up, ZCUser u1 WHERE up.PAGEID = ? AND up.IS_COLLECT = 1 AND " +
                "up.USERID = u1.ID AND u1.IS_ACTIVE = 1 AND u1.IS_GROUP = 0) " +

                "OR " +

                "ID IN(SELECT distinct u1.ID FROM ZCUserPage up, ZCUser u1, ZCUserGroup ug WHERE up.PAGEID = ? AND " +
                "up.IS_COLLECT = 1 AND up.USERID = ug.GROUP_ID AND ug.USER_ID = u1.ID AND u1.IS_ACTIVE = 1 AND u1.IS_GROUP =0) " +

                "OR ID IN (SELECT distinct up.USERID FROM ZCUserPage up, ZCUser u, ZCPageGroup pg, ZCPage p " +
                "WHERE p.ID = ? AND pg.PAGE_ID = p.ID AND pg.GROUP_ID = up.PAGEID AND up.USERID = u.ID " +
                "AND up.IS_COLLECT = 1 AND u.IS_ACTIVE = 1 AND u.IS_GROUP = 0) " +

                "OR ID IN (SELECT distinct ug.USER_ID FROM ZCUserPage up, ZCUserGroup ug, ZCPageGroup pg, ZCPage p " +
                "WHERE p.ID = ? AND pg.PAGE_ID = p.ID AND pg.GROUP_ID = up.PAGEID AND up.USERID = ug.GROUP_ID " +
                "AND up.IS_COLLECT = 1) " +
                ") " +
                "ORDER BY ZCUser.USERNAME";

        // The same page ID is bound four times, once for each ? in the order the placeholders
        // appear.
        Cursor cursor = db.rawQuery(query, new String[]{Long.toString(pageId), Long.toString(pageId), Long.toString(pageId), Long.toString(pageId)});

        try {
            if (cursor.moveToFirst()) {
                do {
                    // Each user is built with the key constructor, which runs one more query per
                    // row to fetch USERNAME. Other fields remain at their defaults until load is
                    // called.
                    ZCUser user = new ZCUser(cursor.getLong(0));
                    list.add(user);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return list.toArray(new ZCUser[list.size()]);
    }

    public static long getUserIdByUserName(String userName) {
        SQLiteDatabase db = EMApplication.getInstance().getDatabase();
        // COLLATE NOCASE lets "Bob" match "bob". Returns 0 when no row matches, and the first
        // returned row's ID when several do.
        Cursor cursor = db.rawQuery("SELECT ID FROM ZCUser WHERE USERNAME=? COLLATE NOCASE", new String[]{userName});
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * True means no row with this ID exists yet.
     */
    public static boolean shouldDownloadUser(long id) {
        boolean stored = false;
        SQLiteDatabase db = EMApplication.getInstance().getDatabase();
        Cursor cursor = db.rawQuery("SELECT ID FROM ZCUser where ID=?", new String[]{Long.toString(id)});
        try {
            stored = cursor.moveToFirst();
        } finally {
            cursor.close();
        }
        return !stored;
    }


    public void deleteFromDatabase() {
        SQLiteDatabase db = EMApplication.getInstance().getWriteableDatabase();
        db.delete("ZCUser", "ID=?", new String[]{Long.toString(_primaryKey)});
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        final ZCUser other = (ZCUser) obj;
        // Compares the key, profile, both flags, version and the four strings, but not the
        // selection or loaded/dirty state. hashCode uses the same fields, so users that are equal
        // hash alike.
        return this._primaryKey == other._primaryKey
                && this.mProfileId == other.mProfileId
                && this.mIsActive == other.mIsActive
                && this.mIsGroup == other.mIsGroup
                && this.mVersion == other.mVersion
                && Objects.equals(this.mUserName, other.mUserName)
                && Objects.equals(this.mFirstName, other.mFirstName)
                && Objects.equals(this.mLastName, other.mLastName)
                && Objects.equals(this.mEmail, other.mEmail);
    }

    @Override
    public int hashCode() {
        return Objects.hash(_primaryKey, mUserName, mProfileId, mIsActive,
                mIsGroup, mFirstName, mLastName, mEmail, mVersion);
    }

    public void insertIntoDatabase() {
        SQLiteDatabase db = EMApplication.getInstance().getWriteableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("USERNAME", mUserName);
        contentValues.put("PROFILE_ID", mProfileId);
        contentValues.put("IS_ACTIVE", mIsActive);
        contentValues.put("IS_GROUP", mIsGroup);
        contentValues.put("FIRSTNAME", mFirstName);
        contentValues.put("LASTNAME", mLastName);
        contentValues.put("EMAIL", mEmail);

        // The returned row ID, or -1 on failure, becomes the key. mVersion and mIsSelected are not
        // stored.
        _primaryKey = db.insert("ZCUser", null, contentValues);
        mLoaded = true;
    }

    public void load() {
        SQLiteDatabase db = EMApplication.getInstance().getDatabase();
        Cursor cursor = db.rawQuery("SELECT USERNAME, PROFILE_ID, IS_ACTIVE, IS_GROUP, FIRSTNAME, LASTNAME," +
                " EMAIL FROM ZCUser WHERE ID=?", new String[]{Long.toString(_primaryKey)});
        try {
            if (cursor.moveToFirst()) {
                mUserName = cursor.getString(0);
                mProfileId = cursor.getLong(1);
                // Only the value 1 counts as true; 0 or any other integer gives false.
                mIsActive = cursor.getInt(2) == 1;
                mIsGroup = cursor.getInt(3) == 1;
                // Null columns become "" so the getters return non-null strings and the setters'
                // equals calls are safe. USERNAME is not converted and may be null.
                mFirstName = cursor.getString(4) == null ? "" : cursor.getString(4);
                mLastName = cursor.getString(5) == null ? "" : cursor.getString(5);
                mEmail = cursor.getString(6) != null ? cursor.getString(6) : "";

            }
            mLoaded = true;
            mDirty = false;
        } finally {
            cursor.close();
        }

    }

    /**
     * Expects the columns in load's order (USERNAME, PROFILE_ID, IS_ACTIVE, IS_GROUP, FIRSTNAME,
     * LASTNAME, EMAIL) and reads only the first row. It closes the cursor itself, so the caller
     * must not use that cursor afterwards.
     */
    public void processData(Cursor cursor) {
        try {
            if (cursor.moveToFirst()) {
                mUserName = cursor.getString(0);
                mProfileId = cursor.getLong(1);
                mIsActive = cursor.getInt(2) == 1;
                mIsGroup = cursor.getInt(3) == 1;
                mFirstName = cursor.getString(4) == null ? "" : cursor.getString(4);
                mLastName = cursor.getString(5) == null ? "" : cursor.getString(5);
                mEmail = cursor.getString(6) != null ? cursor.getString(6) : "";

            }
            mLoaded = true;
            mDirty = false;
        } finally {
            cursor.close();
        }

    }

    public void save() {
        if (mDirty) {
            SQLiteDatabase db = EMApplication.getInstance().getWriteableDatabase();
            ContentValues contentValues = new ContentValues();

            contentValues.put("USERNAME", mUserName);
            contentValues.put("PROFILE_ID", mProfileId);
            contentValues.put("IS_ACTIVE", mIsActive);
            contentValues.put("IS_GROUP", mIsGroup);
            contentValues.put("FIRSTNAME", mFirstName);
            contentValues.put("LASTNAME", mLastName);
            contentValues.put("EMAIL", mEmail);

            db.update("ZCUser", contentValues, "ID=?", new String[]{Long.toString(_primaryKey)});
            mDirty = false;
        }

        // Cleared on every call, whether or not an UPDATE ran.
        mLoaded = false;
    }

    /**
     * The isActive property for the user.
     *
     * @param aIsActive True if the user is active.
     */
    public void setActive(boolean aIsActive) {
        if (mIsActive == aIsActive) return;
        mDirty = true;
        mIsActive = aIsActive;
    }

    public void setEmail(String aEmail) {
        // Null becomes "", so mEmail stays non-null, and setting null over an empty email does not
        // mark the user dirty.
        if (aEmail == null) {
            aEmail = "";
        }
        if (mEmail.equals(aEmail)) return;
        mDirty = true;
        mEmail = aEmail;
    }

    public void setFirstName(String aFirstName) {
        if (aFirstName == null) {
            aFirstName = "";
        }
        if (mFirstName.equals(aFirstName)) return;
        mDirty = true;
        mFirstName = aFirstName;
    }

    public void setLastName(String aLastName) {
        if (aLastName == null) {
            aLastName = "";
        }
        if (mLastName.equals(aLastName)) return;
        mDirty = true;
        mLastName = aLastName;
    }

    public void setProfileId(long aProfileId) {
        if (mProfileId == aProfileId) return;
        mDirty = true;
        mProfileId = aProfileId;
    }

    public void setUserName(String aUserName) {
        // Objects.equals is used because mUserName can be null after a load.
        if (Objects.equals(mUserName, aUserName))
            return;
        mDirty = true;
        mUserName = aUserName;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public long getPrimaryKey() {
        return _primaryKey;
    }

    public long getProfileId() {
        return mProfileId;
    }

    /**
     * @return the isSelected
     */
    public boolean getSelected() {
        return this.mIsSelected;
    }

    /**
     * The userName property.
     *
     * @return the userName property value.
     */
    public String getUserName() {
        return mUserName;
    }

    public int getVersion() {
        return mVersion;
    }

    /**
     * The isActive property for the user.
     *
     * @return True if the user is active.
     */
    public boolean isActive() {
        return mIsActive;
    }

    public boolean isGroup() {
        return this.mIsGroup;
    }

    /**
     * @param isGroup the isGroup to set
     */
    public void setGroup(boolean isGroup) {
        // Sets the field directly without raising the dirty flag, so a change made only through
        // this setter is not written by save.
        this.mIsGroup = isGroup;
    }

    public void setPrimaryKey(long aPrimaryKey) {
        _primaryKey = aPrimaryKey;
    }

    /**
     * @param aSelected whether this user is currently selected.
     */
    public void setSelected(boolean aSelected) {
        this.mIsSelected = aSelected;
    }

    public void setVersion(int aVersion) {
        this.mVersion = aVersion;
    }

    @Override
    public String toString() {
        return "ZCUser{" +
                "_primaryKey=" + _primaryKey +
                ", mUserName='" + mUserName + '\'' +
                ", mProfileId=" + mProfileId +
                ", mIsActive=" + mIsActive +
                ", mIsGroup=" + mIsGroup +
                ", mFirstName='" + mFirstName + '\'' +
                ", mLastName='" + mLastName + '\'' +
                ", mEmail='" + mEmail + '\'' +
                ", mVersion=" + mVersion +
                '}';
    }
}
