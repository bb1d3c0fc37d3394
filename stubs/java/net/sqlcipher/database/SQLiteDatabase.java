// Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteDatabase, over android.database.sqlite.
// The key is checked against a salted SHA-256 hash kept in "<db file>-key"; an empty key means a plain database.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Data stays in an ordinary unencrypted SQLite file, unlike SQLCipher, which encrypts the database
 * with the key; here the key only decides whether the file may be opened.
 */
public class SQLiteDatabase {

    public static final int CONFLICT_IGNORE = android.database.sqlite.SQLiteDatabase.CONFLICT_IGNORE;
    public static final int CONFLICT_REPLACE = android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

    private static final Pattern REKEY = Pattern.compile("(?is)\\s*PRAGMA\\s+rekey\\s*=\\s*'(.*)'\\s*;?\\s*");

    public interface CursorFactory {
    }

    private static final class CipherCursor extends CursorWrapper implements net.sqlcipher.Cursor {
        CipherCursor(android.database.Cursor c) {
            super(c);
        }
    }

    private final android.database.sqlite.SQLiteDatabase mDb;
    private final File mKeyFile;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db, File keyFile) {
        mDb = db;
        mKeyFile = keyFile;
    }

    /** Nothing to load: there is no native library here. */
    public static void loadLibs(Context context) {
    }

    static SQLiteDatabase open(File file, String password) {
        String key = password == null ? "" : password;
        File keyFile = new File(file.getPath() + "-key");
        boolean fresh = !file.exists() || (file.length() == 0 && new File(file.getPath() + "-wal").length() == 0);
        if (fresh) {
            keyFile.delete();
        } else {
            checkKey(keyFile, key);
        }
        android.database.sqlite.SQLiteDatabase db;
        try {
            db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
        } catch (android.database.sqlite.SQLiteException e) {
            throw convert(e);
        }
        if (fresh) {
            writeKey(keyFile, key);
        }
        return new SQLiteDatabase(db, keyFile);
    }

    void checkKey(String password) {
        checkKey(mKeyFile, password == null ? "" : password);
    }

    private static void checkKey(File keyFile, String key) {
        boolean ok;
        if (!keyFile.exists()) {
            ok = key.isEmpty();
        } else {
            String[] saltHash = read(keyFile).trim().split(":");
            ok = !key.isEmpty() && saltHash.length == 2 && MessageDigest.isEqual(
                    hash(saltHash[0], key).getBytes(StandardCharsets.US_ASCII), saltHash[1].getBytes(StandardCharsets.US_ASCII));
        }
        if (!ok) {
            throw new SQLiteException("file is not a database");
        }
    }

    private static void writeKey(File keyFile, String key) {
        if (key.isEmpty()) {
            keyFile.delete();
            return;
        }
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        String s = hex(salt);
        try (FileOutputStream out = new FileOutputStream(keyFile)) {
            out.write((s + ":" + hash(s, key)).getBytes(StandardCharsets.US_ASCII));
        } catch (IOException e) {
            throw new SQLiteException("cannot write key: " + e.getMessage());
        }
    }

    private static String read(File f) {
        try (FileInputStream in = new FileInputStream(f)) {
            byte[] b = new byte[(int) f.length()];
            int n = 0;
            while (n < b.length) {
                int r = in.read(b, n, b.length - n);
                if (r < 0) break;
                n += r;
            }
            return new String(b, 0, n, StandardCharsets.US_ASCII);
        } catch (IOException e) {
            throw new SQLiteException("file is not a database");
        }
    }

    private static String hash(String salt, String key) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(salt.getBytes(StandardCharsets.US_ASCII));
            return hex(md.digest(key.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static SQLiteException convert(android.database.sqlite.SQLiteException e) {
        if (e instanceof SQLiteException) return (SQLiteException) e;
        SQLiteException r = e instanceof android.database.sqlite.SQLiteConstraintException
                ? new SQLiteConstraintException(e.getMessage()) : new SQLiteException(e.getMessage());
        r.initCause(e);
        return r;
    }

    int getVersion() {
        return mDb.getVersion();
    }

    void setVersion(int version) {
        mDb.setVersion(version);
    }

    public void beginTransaction() {
        try {
            mDb.beginTransaction();
        } catch (android.database.sqlite.SQLiteException e) {
            throw convert(e);
        }
    }

    public void setTransactionSuccessful() {
        mDb.setTransactionSuccessful();
    }

    public void endTransaction() {
        try {
            mDb.endTransaction();
        } catch (android.database.sqlite.SQLiteException e) {
            throw convert(e);
        }
    }

    public boolean isOpen() {
        return mDb.isOpen();
    }

    public void close() {
        mDb.close();
    }

    public net.sqlcipher.Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                                      String groupBy, String having, String orderBy) {
        try {
            return new CipherCursor(mDb.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
        } catch (android.database.sqlite.SQLiteException e) {
            throw convert(e);
        }
    }

    public net.sqlcipher.Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            return new CipherCursor(mDb.rawQuery(sql, selectionArgs));
        } catch (android.database.sqlite.SQLiteException e) {
            throw convert(e);
        }
    }

    public net.sqlcipher.Cursor rawQuery(String sql, Object[] args) {
        String[] strings = null;
        if (args != null) {
            strings = new String[args.length];
            for (int i = 0; i < args.length; i++) {
                strings[i] = args[i] == null ? null : String.valueOf(args[i]);
            }
        }
        return rawQuery(sql, strings);
    }

    public void execSQL(String sql) {
        try {
            mDb.execSQL(sql);
        } catch (android.database.sqlite.SQLiteException e) {
            throw convert(e);
        }
    }

    public void execSQL(String sql, Object[] bindArgs) {
        try {
            mDb.execSQL(sql, bindArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw convert(e);
        }
    }

    /** Runs a statement as is; "PRAGMA rekey='...'" replaces the key (an empty one leaves the database plain). */
    public void rawExecSQL(String sql) {
        Matcher m = REKEY.matcher(sql);
        if (m.matches()) {
            // Only the key file changes; unlike SQLCipher's rekey, no data is re-encrypted.
            writeKey(mKeyFile, m.group(1).replace("''", "'"));
        } else {
            execSQL(sql);
        }
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return mDb.insert(table, nullColumnHack, values);
    }

    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        try {
            return mDb.insertOrThrow(table, nullColumnHack, values);
        } catch (android.database.sqlite.SQLiteException e) {
            throw convert(e);
        }
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues initialValues, int conflictAlgorithm) {
        try {
            return mDb.insertWithOnConflict(table, nullColumnHack, initialValues, conflictAlgorithm);
        } catch (android.database.sqlite.SQLiteException e) {
            throw convert(e);
        }
    }

    public long replace(String table, String nullColumnHack, ContentValues initialValues) {
        return mDb.replace(table, nullColumnHack, initialValues);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return mDb.update(table, values, whereClause, whereArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw convert(e);
        }
    }

    public int updateWithOnConflict(String table, ContentValues values, String whereClause, String[] whereArgs, int conflictAlgorithm) {
        try {
            return mDb.updateWithOnConflict(table, values, whereClause, whereArgs, conflictAlgorithm);
        } catch (android.database.sqlite.SQLiteException e) {
            throw convert(e);
        }
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        try {
            return mDb.delete(table, whereClause, whereArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw convert(e);
        }
    }
}
