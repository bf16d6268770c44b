/*
 * Manages the SQLite file behind the component cache. It has two tables: one named after the
 * database, which holds each component's id and JSON, and comps_records, which holds each
 * component's download state, card flag and write time. toContentValues turns components into
 * rows, and readComponent parses them back through ComponentParser. Version 2 added the record
 * table; upgrading from version 1 creates it and back-fills a record for each stored component.
 */
package com.ximalaya.ting.android.hybridview.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.registry.parser.ComponentParser;

import org.json.JSONException;
import org.json.JSONObject;

class ComponentDbHelper extends SQLiteOpenHelper {
    private String recordTable;
    private String compsTable;
    private String dbName;

    public ComponentDbHelper(String dbName, Context context, int version) {
        // The file name is dbName plus ".db", and the component table reuses dbName as its name.
        // That name is concatenated into SQL, so it must be a valid identifier.
        super(context, dbName + ".db", null, version);
        this.dbName = dbName;
        compsTable = dbName;
        recordTable = "comps_records";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String createSql = "CREATE TABLE IF NOT EXISTS " + compsTable +
                " (id TEXT PRIMARY KEY NOT NULL, objectJson TEXT NOT NULL, configJson TEXT NOT NULL)";
        db.execSQL(createSql);
        createRecordTable(db);
    }

    /**
     * Returns null when the component has no object JSON, which makes callers refuse to save or
     * delete it.
     */
    public ContentValues toContentValues(Component comp) {
        if (comp == null || TextUtils.isEmpty(comp.getObjectJson())) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("id", comp.getId());
        values.put("objectJson", comp.getObjectJson());
        values.put("configJson", comp.getConfigJson());

        return values;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the exact step from 1 to 2 is handled; any other version pair leaves the schema as
        // it is.
        if (oldVersion == 1 && newVersion == 2) {
            createRecordTable(db);
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("SELECT * FROM " + compsTable, null);
                while (cursor.moveToNext()) {
                    Component comp = readComponent(cursor);
                    // A row that fails to parse gives a null component, which saveRecord skips. A
                    // thrown error ends the back-fill, but it is caught here, so the upgrade
                    // itself does not fail.
                    saveRecord(db, comp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Reads the cursor's current row by column position: index 1 is objectJson and index 2 is
     * configJson, matching the order in onCreate, so SELECT * queries depend on that column order.
     * Returns null for a cursor with no rows or when the object JSON fails to parse.
     */
    public Component readComponent(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        int columnCount = cursor.getColumnCount();
        int rowCount = cursor.getCount();
        if (columnCount > 0 && rowCount > 0) {
            String objJson = cursor.getString(1);
            String cfgJson = cursor.getString(2);
            Component comp = null;
            try {
                comp = ComponentParser.parseComponent(new JSONObject(objJson), cfgJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return comp;
        } else {
            return null;
        }
    }

    /**
     * Inserts or overwrites the record row for the component's id, stamping time with the current
     * epoch milliseconds.
     */
    public void saveRecord(SQLiteDatabase db, Component comp) {
        if (comp == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("id", comp.getId());
        values.put("down", comp.getDownloadState());
        values.put("isCard", comp.getCardFlag());
        values.put("time", System.currentTimeMillis());
        db.replaceOrThrow(recordTable, null, values);
    }

    /**
     * Counts record rows with the component's id; any query error is logged and reported as false.
     */
    public boolean hasRecord(SQLiteDatabase db, Component comp) {
        if (comp == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(recordTable, new String[]{"count(id)"},
                    "id=?", new String[]{comp.getId()}, null, null, null);
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                return count > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    private void createRecordTable(SQLiteDatabase db) {
        String createSql = "CREATE TABLE IF NOT EXISTS " + recordTable +
                " (id TEXT PRIMARY KEY NOT NULL, down INT(3) NOT NULL, isCard INT(3) NOT NULL, time INT(10) NOT NULL)";
        db.execSQL(createSql);
    }
}
