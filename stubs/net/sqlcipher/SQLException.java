/*
 * Stand-in for SQLCipher for Android (net.sqlcipher), whose native libraries load only on Android:
 * a small replacement over android.database.sqlite with the members this app calls. The database is
 * plain SQLite; a key given to it is not applied.
 */
package net.sqlcipher;

public class SQLException extends RuntimeException {

    public SQLException(String message, Throwable cause) {
        super(message, cause);
    }
}
