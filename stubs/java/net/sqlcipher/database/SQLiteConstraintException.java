// Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteConstraintException.
package net.sqlcipher.database;

public class SQLiteConstraintException extends SQLiteException {
    public SQLiteConstraintException(String message) {
        super(message);
    }
}
