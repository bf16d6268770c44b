/*
 * Persists components in the "comps" table through ComponentDbHelper at schema version 2, with the
 * inherited map as a read-through cache. A single lookup checks the map first and fills it from a
 * query on a miss. Full listings reload from the database until one listing has succeeded; after
 * that a non-empty map is served. A save writes the component row, plus its record row if none
 * exists, in one transaction and then updates the map; a delete removes the row first, then the
 * map entry.
 */
package com.ximalaya.ting.android.hybridview.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ximalaya.ting.android.hybridview.component.Component;

import java.util.ArrayList;
import java.util.List;

public class DatabaseComponentCache extends BaseComponentCache {
    private ComponentDbHelper dbHelper;
    private String tableName;
    private boolean allLoaded;

    public DatabaseComponentCache(Context context) {
        tableName = "comps";
        // The helper names both the database file and the component table after tableName, so the
        // queries here and the helper's schema refer to the same table.
        dbHelper = new ComponentDbHelper(tableName, context, 2);
    }

    public Component queryComponent(String fname) throws CacheException {
        // A cache hit skips the database entirely, so every write and delete must keep the map in
        // step.
        Component comp = super.getCachedComponent(fname);
        if (comp != null) {
            return comp;
        }
        Component ret = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM " + tableName + " WHERE id=?", new String[]{fname});
            // When no row matches, the cursor has no rows, so readComponent returns null and
            // putComponent ignores it. A miss therefore yields null rather than an exception.
            cursor.moveToFirst();
            ret = dbHelper.readComponent(cursor);
            super.putComponent(ret);
            return ret;
        } catch (Exception e) {
            throw new CacheException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Swallows CacheException and returns null, so callers cannot tell a missing component from a
     * database failure.
     */
    @Override
    public Component getComponent(String name) {
        Component ret = null;
        try {
            ret = queryComponent(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * A non-empty memory cache is returned as is only after a full listing has loaded it from the
     * database.
     */
    public List<Component> queryAllComponents() throws CacheException {
        List<Component> comps = super.getAllComponents();
        if (allLoaded && comps != null && !comps.isEmpty()) {
            return comps;
        }
        comps = new ArrayList<Component>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM " + tableName, null);
            cursor.moveToFirst();
            Component comp;
            // The do-while reads the first position before checking moveToNext. On an empty table
            // readComponent returns null for the zero-row cursor, so the result is an empty list
            // and allLoaded is still set.
            do {
                comp = dbHelper.readComponent(cursor);
                if (comp != null) {
                    comps.add(comp);
                }
            } while (cursor.moveToNext());
            // Rows are merged into the existing map rather than replacing it.
            super.putAll(comps);
            allLoaded = true;
            return comps;
        } catch (Exception e) {
            throw new CacheException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public boolean deleteComponentByName(String name) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The map entry is dropped only when a row was actually deleted; the matching
        // comps_records row is left in place.
        int ret = db.delete(tableName, "id=?", new String[]{name});
        if (ret > 0) {
            super.removeComponent(name);
            return true;
        }
        return false;
    }

    @Override
    public List<Component> listComponents() {
        try {
            return queryAllComponents();
        } catch (Exception e) {

        }
        return null;
    }

    @Override
    public synchronized boolean saveComponent(Component comp) throws ComponentSaveException {
        if (comp == null) {
            return false;
        }
        ContentValues values = dbHelper.toContentValues(comp);
        // A component without object JSON is rejected before the database is opened.
        if (values == null || values.size() == 0) {
            return false;
        }
        SQLiteDatabase db = null;
        try {
            try {
                db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                long ret = db.replaceOrThrow(tableName, null, values);
                // A record row is written only the first time an id is saved, so later saves
                // through this method leave its time and flags unchanged.
                boolean hasRecord = dbHelper.hasRecord(db, comp);
                if (!hasRecord) {
                    dbHelper.saveRecord(db, comp);
                }
                if (ret == -1) {
                    throw new ComponentSaveException();
                }
                // The map is updated only after the row write succeeded. If
                // setTransactionSuccessful is not reached, endTransaction in the finally block
                // rolls the writes back.
                super.putComponent(comp);
                db.setTransactionSuccessful();
                return true;
            } catch (Exception e) {
                throw new ComponentSaveException(e);
            } finally {
                if (db != null) {
                    db.endTransaction();
                }
            }
        } catch (Throwable e) {
            throw new ComponentSaveException(e);
        }
    }

    @Override
    public boolean deleteComponent(Component component) {
        try {
            if (component == null) {
                return false;
            }
            ContentValues values = dbHelper.toContentValues(component);
            if (values == null) {
                return false;
            }
            // The id comes from the content values, so a component without object JSON cannot be
            // deleted this way and returns false.
            return deleteComponentByName(values.getAsString("id"));
        } catch (Exception ignore) {

        }
        return false;
    }

    /**
     * Overwrites the component's record row with its current download state, card flag and time,
     * logging failures instead of throwing.
     */
    public synchronized void saveComponentRecord(Component comp) {
        if (comp == null) {
            return;
        }
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            dbHelper.saveRecord(db, comp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
