/*
 * Stand-in for SQLCipher for Android (see SQLException): the cursor type its queries return.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
