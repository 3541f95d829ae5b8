/*
 * Stand-in for ORMLite's sqlcipher flavour (com.j256.ormlite.sqlcipher, not served). The database
 * is NOT encrypted here: the password is ignored and everything is handed on to the served
 * ormlite-android helper over Android's plain SQLite. The sqlcipher-typed callbacks get a
 * net.sqlcipher.database.SQLiteDatabase stand-in, which nothing reads.
 */
package com.j256.ormlite.sqlcipher.android.apptools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import com.j256.ormlite.support.ConnectionSource;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class OrmLiteSqliteOpenHelper extends com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper {

    public OrmLiteSqliteOpenHelper(Context context, String databaseName, String password, CursorFactory factory, int databaseVersion) {
        super(context, databaseName, factory, databaseVersion);
    }

    public abstract void onCreate(SQLiteDatabase database, ConnectionSource connectionSource);

    public abstract void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion);

    @Override
    public void onCreate(android.database.sqlite.SQLiteDatabase database, ConnectionSource connectionSource) {
        onCreate(new SQLiteDatabase(), connectionSource);
    }

    @Override
    public void onUpgrade(android.database.sqlite.SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        onUpgrade(new SQLiteDatabase(), connectionSource, oldVersion, newVersion);
    }
}
