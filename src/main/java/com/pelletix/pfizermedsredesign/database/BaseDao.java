/*
 * Generic SQLite access for one table per subclass. Each subclass supplies the table name and two
 * conversions: readList turns a Cursor into model objects, and toContentValues turns a model into
 * column values. Every method here borrows the shared database with DatabaseManager.openDatabase
 * and returns it with closeDatabase in a finally block, so the open count stays balanced on
 * success or failure. The delete, update, executeSql and insertOrReplace methods send a local
 * 'refreshDB' broadcast carrying the table name. Most methods hand SQL errors to ExceptionHandler,
 * but select lets them reach the caller.
 */
package com.pelletix.pfizermedsredesign.database;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.support.v4.content.LocalBroadcastManager;

import com.pelletix.pfizermedsredesign.PfizerMedsApplication;
import com.pelletix.pfizermedsredesign.data_model.PfizerMedsDataModelInterface;
import com.pelletix.pfizermedsredesign.exceptions.ExceptionHandler;

import java.util.ArrayList;

public abstract class BaseDao<T> {

    //Object generating method
    protected abstract ArrayList<T> readList(Cursor cursor);

    /**
     * Takes the shared interface type, so each subclass casts it to its own model; passing another
     * model type fails with a ClassCastException.
     */
    protected abstract ContentValues toContentValues(PfizerMedsDataModelInterface object);

    private final String tableName;

    protected BaseDao(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Goes through LocalBroadcastManager, so only receivers registered in this process for action
     * 'refreshDB' see it; the 'refreshDBTableName' extra tells them which table changed.
     */
    private void broadcastRefresh(String tableName) {
        Intent intent = new Intent("refreshDB");
        intent.putExtra("refreshDBTableName", tableName);
        LocalBroadcastManager.getInstance(PfizerMedsApplication.getAppContext()).sendBroadcast(intent);
    }

    public ArrayList<T> selectAll() {
        Cursor cursor = null;
        try {
            // Reads all columns and all rows with no ordering; the readList result is returned,
            // but the finally still closes the cursor and releases the connection first.
            cursor = DatabaseManager.getInstance().openDatabase().query(tableName, null, null, null, null, null, null);
            return readList(cursor);
        } catch (SQLException e) {
            ExceptionHandler.handleException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
        // Reached only after an SQLException, so a null result means failure, while an empty list
        // means the table has no rows.
        return null;
    }

    /**
     * The ? placeholders in selection are bound from selectionArgs in order; a null orderBy or
     * limit leaves that clause out.
     */
    protected ArrayList<T> selectWhere(String selection, String[] selectionArgs, String orderBy, String limit) {
        Cursor cursor = null;
        try {
            cursor = DatabaseManager.getInstance().openDatabase().query(tableName, null, selection, selectionArgs, null, null, orderBy, limit);
            return readList(cursor);
        } catch (SQLException e) {
            ExceptionHandler.handleException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
        return null;
    }

    /**
     * Has no catch, so an SQLException reaches the caller after the finally has closed the cursor
     * and released the connection.
     */
    public ArrayList<T> select(String[] columns, String selection, String[] selectionArgs, String groupBy, String orderBy) {
        Cursor cursor = null;
        try {
            // HAVING is fixed to null, so grouped rows can't be filtered here.
            cursor = DatabaseManager.getInstance().openDatabase().query(tableName, columns, selection, selectionArgs, groupBy, null, orderBy);
            return readList(cursor);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
    }



    public void delete(String whereClause, String[] whereArgs) {
        try {
            DatabaseManager.getInstance().openDatabase().delete(tableName, whereClause, whereArgs);
            // Runs only if delete didn't throw, and is sent even when no row matched.
            broadcastRefresh(tableName);
        } catch (SQLException e) {
            ExceptionHandler.handleException(e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

    }

    public boolean update(PfizerMedsDataModelInterface object, String whereClause, String[] whereArgs) {
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
            ContentValues contentValues = toContentValues(object);

            // update returns the number of changed rows; zero means the WHERE clause matched
            // nothing, which is reported as false with no broadcast, and the finally still runs on
            // that early return.
            int count = database.update(tableName, contentValues, whereClause, whereArgs);
            if (count == 0) {
                return false;
            }
            broadcastRefresh(tableName);
        } catch (SQLException e) {
            ExceptionHandler.handleException(e);
            return false;
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        return true;
    }

    /**
     * Sends no refresh broadcast, unlike delete.
     */
    public void deleteAll() {
        try {
            // A null where clause removes every row of the table.
            DatabaseManager.getInstance().openDatabase().delete(tableName, null, null);
        } catch (SQLException e) {
            ExceptionHandler.handleException(e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    public void insert(PfizerMedsDataModelInterface object) {
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
            ContentValues values = toContentValues(object);
            // The returned row id, which is -1 on failure, is ignored; only SQLiteException is
            // caught, and no refresh broadcast follows.
            database.insert(tableName, null, values);
        }  catch (SQLiteException se){
            ExceptionHandler.handleException(se);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

    }

    /**
     * Binds params to the placeholders in sql, then broadcasts this DAO's table name whatever
     * table the statement touched.
     */
    public void executeSql(String sql, String[] params) {
        try {
            DatabaseManager.getInstance().openDatabase().execSQL(sql, params);
            broadcastRefresh(tableName);
        } catch (SQLException e) {
            ExceptionHandler.handleException(e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

    }

    public void insertOrReplace(PfizerMedsDataModelInterface object) {

        try {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
            ContentValues values = toContentValues(object);

            // CONFLICT_REPLACE deletes any row that clashes on a PRIMARY KEY or UNIQUE column
            // before inserting; in a table without such a column, such as Barcodes, each call adds
            // a row.
            database.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (SQLException e) {
            ExceptionHandler.handleException(e);
            } finally {
            DatabaseManager.getInstance().closeDatabase();
            }

        // Placed after the try, so the broadcast is sent whether or not the insert raised an
        // SQLException.
        broadcastRefresh(tableName);

    }
}
