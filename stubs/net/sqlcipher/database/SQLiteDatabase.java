/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase (native, not served). The
 * database is NOT encrypted here: it is Android's plain SQLite database, wrapped so that the
 * project's sqlcipher-typed callbacks compile. loadLibs has no native library to load.
 */
package net.sqlcipher.database;

import android.content.Context;

public class SQLiteDatabase {
    private final android.database.sqlite.SQLiteDatabase db;

    public SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public static void loadLibs(Context context) {
    }
}
