// Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteException.
package net.sqlcipher.database;

public class SQLiteException extends android.database.sqlite.SQLiteException {
    public SQLiteException() {
    }

    public SQLiteException(String message) {
        super(message);
    }
}
