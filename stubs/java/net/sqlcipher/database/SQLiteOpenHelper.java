// Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteOpenHelper (opens the stand-in SQLiteDatabase with a key).
package net.sqlcipher.database;

import android.content.Context;

import java.io.File;

public abstract class SQLiteOpenHelper {

    private final Context mContext;
    private final String mName;
    private final int mNewVersion;
    private SQLiteDatabase mDatabase;

    /**
     * The factory argument is ignored in this stub, whereas SQLCipher opens the database with it.
     */
    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        mContext = context;
        mName = name;
        mNewVersion = version;
    }

    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        return getDatabase(password);
    }

    /**
     * Opens the same way as getWritableDatabase here, whereas the library's version can fall back
     * to a read-only open when a writable open fails.
     */
    public synchronized SQLiteDatabase getReadableDatabase(String password) {
        return getDatabase(password);
    }

    private SQLiteDatabase getDatabase(String password) {
        if (mDatabase != null && mDatabase.isOpen()) {
            mDatabase.checkKey(password);
            return mDatabase;
        }
        File file = mContext.getDatabasePath(mName);
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        SQLiteDatabase db = SQLiteDatabase.open(file, password);
        try {
            int version = db.getVersion();
            if (version != mNewVersion) {
                if (version > mNewVersion) {
                    throw new SQLiteException("Can't downgrade database from version " + version + " to " + mNewVersion);
                }
                db.beginTransaction();
                try {
                    if (version == 0) {
                        onCreate(db);
                    } else {
                        onUpgrade(db, version, mNewVersion);
                    }
                    db.setVersion(mNewVersion);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            onOpen(db);
        } catch (RuntimeException e) {
            db.close();
            throw e;
        }
        mDatabase = db;
        return db;
    }

    public synchronized void close() {
        if (mDatabase != null && mDatabase.isOpen()) {
            mDatabase.close();
        }
        mDatabase = null;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void onOpen(SQLiteDatabase db) {
    }
}
