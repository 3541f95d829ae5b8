/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase (native, not served). The
 * database is NOT encrypted here: Android's plain SQLite database is used, and this type only
 * lets the project's sqlcipher-typed callbacks compile. loadLibs has no native library to load.
 */
package net.sqlcipher.database;

import android.content.Context;

public class SQLiteDatabase {
    public static void loadLibs(Context context) {
    }
}
