/*
 * Shares one SQLiteDatabase across the process and counts how many callers hold it: the first
 * openDatabase opens it, and the closeDatabase that brings the count back to zero closes it. init
 * must run with a helper before any getInstance call, and each openDatabase needs exactly one
 * matching closeDatabase, as in BaseDao's finally blocks.
 */
package com.pelletix.pfizermedsredesign.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseManager
{

    private static DatabaseManager instance;

    private static SQLiteOpenHelper helper;

    private int openCount;

    private SQLiteDatabase database;

    public static synchronized void init(SQLiteOpenHelper helper)
    {
        if ( instance == null )
        {
            instance = new DatabaseManager();
            // Stored only when the instance is first created, so a later init with another helper
            // has no effect.
            DatabaseManager.helper = helper;
        }
    }

    public static synchronized boolean isUninitialized(){
        return instance == null;
    }

    public static synchronized DatabaseManager getInstance()
    {
        if ( instance == null )
        {
            throw new IllegalStateException( DatabaseManager.class.getSimpleName() + " is not initialized, call init(..) method first." );
        }

        return instance;
    }

    public synchronized SQLiteDatabase openDatabase()
    {
        // For example, two overlapping callers move the count 1, 2, 1, 0, and only the final close
        // shuts the database; the lock on this instance keeps the count and handle consistent
        // across threads.
        openCount++;
        if ( openCount == 1 )
        {
            database = helper.getWritableDatabase();
        }

        return database;
    }


    public synchronized void closeDatabase()
    {
        openCount--;
        if ( openCount == 0 )
        {
            database.close();
        }
    }
}
