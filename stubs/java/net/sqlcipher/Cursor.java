// Stand-in for SQLCipher for Android's net.sqlcipher.Cursor (the native library cannot load on the JVM).
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
