package com.fb.androidhelper.preferences;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Provides access to the application storage for basic data types.<br/>
 * <br/>
 * This class can store 4 types of data:<br/>
 * <ul>
 * <li>Integer</li>
 * <li>Long</li>
 * <li>String</li>
 * <li>Boolean (not Boolean primitive)</li>
 * </ul>
 */
public class DataManager extends SQLiteOpenHelper {

    // store context for later usage
    private Context context;

    /**
     * Constructor, accesses the internal database.
     * 
     * @param context
     *          The application context.
     */
    public DataManager(Context context) {
        // Opens the database file "datastorage" at schema version 1; onCreate runs only when that
        // file does not exist yet.
        super(context, "datastorage", null, 1);
        this.context = context;
    }

    /* Forwarding SQLiteOpenHelper methods */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Create the data storage tables
        db.execSQL("CREATE TABLE dataint(key TEXT PRIMARY KEY NOT NULL, value INTEGER );");
        // Strings live in their own table, so the same key can hold a string and an integer
        // without colliding.
        db.execSQL("CREATE TABLE datastring(key TEXT PRIMARY KEY NOT NULL, value TEXT );");
        // Booleans are stored as INTEGER 1 or 0, because SQLite has no boolean column type.
        db.execSQL("CREATE TABLE databoolean(key TEXT PRIMARY KEY NOT NULL, value INTEGER );");
    }

    /**
     * With the version fixed at 1 this hook is never reached; raising the version without filling
     * it in leaves the existing tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    //-----------------------------------------------------
    // SET METHODS
    //-----------------------------------------------------
    /**
     * Stores a boolean in the application storage.
     * 
     * @param key
     * @param value
     */
    public void setBoolean(String key, Boolean value) {
        // A null key is ignored silently, since the key column is NOT NULL and could not be
        // inserted.
        if (key != null) {
            // Try to insert and update if exists.
            ContentValues cv = new ContentValues();
            cv.put("key", key);
            // A null value is stored as SQL NULL, as the other setters do; it reads back as false.
            cv.put("value", value == null ? null : (value ? 1 : 0));
            try {
                // An insert on an existing key violates the primary key and throws, which sends
                // control to the update branch below; this makes the method an upsert.
                this.getReadableDatabase().insertOrThrow("databoolean", null, cv);
            }
            catch (SQLException e) {
                // A fresh set of values without "key", so the update changes only the value column
                // of the matching row.
                cv = new ContentValues();
                cv.put("value", value == null ? null : (value ? 1 : 0));
                this.getReadableDatabase().update("databoolean", cv, "key=?", new String[] { key });
            }
            // Every write closes the helper, so the next call reopens the database.
            this.close();
        }
    }

    /**
     * Stores a string in the application storage.
     * 
     * @param key
     * @param value
     */
    public void setString(String key, String value) {
        if (key != null) {
            // Try to insert and update if exists.
            ContentValues cv = new ContentValues();
            cv.put("key", key);
            // A null value is stored as SQL NULL; getStringOrDefault then returns null rather than
            // the default.
            cv.put("value", value);
            try {
                this.getReadableDatabase().insertOrThrow("datastring", null, cv);
            }
            catch (SQLException e) {
                cv = new ContentValues();
                cv.put("value", value);
                this.getReadableDatabase().update("datastring", cv, "key=?", new String[] { key });
            }
            this.close();
        }
    }

    /**
     * Stores a integer in the application storage.
     * 
     * @param key
     * @param value
     */
    public void setInteger(String key, Integer value) {
        if (key != null) {
            // Try to insert and update if exists.
            ContentValues cv = new ContentValues();
            cv.put("key", key);
            cv.put("value", value);
            try {
                // Integers and longs share the dataint table, so a key written by setInteger can
                // be read by getLongOrDefault and the reverse.
                this.getReadableDatabase().insertOrThrow("dataint", null, cv);
            }
            catch (SQLException e) {
                cv = new ContentValues();
                cv.put("value", value);
                this.getReadableDatabase().update("dataint", cv, "key=?", new String[] { key });
            }
            this.close();
        }
    }

    /**
     * Stores a long in the application storage.
     * 
     * @param key
     * @param value
     */
    public void setLong(String key, Long value) {
        if (key != null) {
            // Try to insert and update if exists.
            ContentValues cv = new ContentValues();
            cv.put("key", key);
            cv.put("value", value);
            try {
                // Same table as setInteger: a long stored here and read through
                // getIntegerOrDefault is narrowed by Cursor.getInt.
                this.getReadableDatabase().insertOrThrow("dataint", null, cv);
            }
            catch (SQLException e) {
                cv = new ContentValues();
                cv.put("value", value);
                this.getReadableDatabase().update("dataint", cv, "key=?", new String[] { key });
            }
            this.close();
        }
    }

    //-----------------------------------------------------
    // GET METHODS WITHOUT DEFAULT VALUE
    //-----------------------------------------------------
    /**
     * Retrieves a boolean value from the application storage without specifying a default value. The default value will be
     * looked for in the applications resources.
     * 
     * @param key
     *          Identifier for the entry in the storage.
     * @return the stored value.
     */
    public Boolean getBoolean(String key) {
        // Get Resourcefile boolean for Entry
        boolean resValue = getBooleanResource(key);
        // The resource value is looked up first and only used when no row exists for the key.
        return getBooleanOrDefault(key, resValue);
    }

    /**
     * The plain boolean form of getBoolean: false where that gives null.
     */
    public boolean getBoolean2(String key) {
        return Boolean.TRUE.equals(getBoolean(key));
    }

    /**
     * Retrieves a integer value from the application storage without specifying a default value. The default value will be
     * looked for in the applications resources.
     * 
     * @param key
     *          Identifier for the entry in the storage.
     * @return the stored value.
     */
    public Integer getInteger(String key) {
        // Get Resourcefile integer for Entry
        int resValue = getIntegerResource(key);
        // A key with no integer resource has the default 0, as getBoolean falls back to false.
        return getIntegerOrDefault(key, resValue);
    }

    //-----------------------------------------------------
    // GET METHODS WITH DEFAULT VALUE
    //-----------------------------------------------------
    /**
     * Retrieves a boolean value from the application storage. If no entry exists, the default value will be returned.
     * 
     * @param key
     *          Identifier for the entry in the storage.
     * @param defaultValue
     *          The value that will be returned if the entry is not found in the application storage.
     * @return the stored value.
     */
    public Boolean getBooleanOrDefault(String key, boolean defaultValue) {

        // Returns null, not the default, when the query or cursor access throws.
        Boolean boolValue = null;
        try {
            Cursor cursor = getReadableDatabase().rawQuery("SELECT value FROM databoolean WHERE key=? ;", new String[] { key });
            // On an empty result moveToFirst returns false; the getCount check below decides, so
            // its return value is not needed.
            cursor.moveToFirst();
            // Value does not exist
            if (cursor.getCount() == 0) {
                boolValue = defaultValue;
            }
            else {
                // Only a stored 1 reads as true; any other integer reads as false.
                boolValue = cursor.getInt(0) == 1;
            }
            cursor.close();
        }
        catch (Exception ex) {
            // Catch exceptions from not existing entries
            boolValue = null;
        }
        // Closing here means every read reopens the database.
        this.close();
        return boolValue;

    }

    /**
     * Retrieves a integer value from the application storage. If no entry exists, the default value will be returned.
     * 
     * @param key
     *          Identifier for the entry in the storage.
     * @param defaultValue
     *          The value that will be returned if the entry is not found in the application storage.
     * @return the stored value.
     */
    public Integer getIntegerOrDefault(String key, Integer defaultValue) {

        // Mirrors getBooleanOrDefault: the default is used on no row, null on an exception.
        Integer integerValue = null;
        try {
            Cursor cursor = getReadableDatabase().rawQuery("SELECT value FROM dataint WHERE key=? ;", new String[] { key });
            cursor.moveToFirst();
            // Value does not exist
            if (cursor.getCount() == 0) {
                integerValue = defaultValue;
            }
            else {
                // A stored SQL NULL comes back as 0 from getInt, not as null.
                integerValue = cursor.getInt(0);
            }
            cursor.close();
        }
        catch (Exception ex) {
            // Catch exceptions from not existing entries
            integerValue = null;
        }
        this.close();
        return integerValue;

    }

    /**
     * Retrieves a long value from the application storage. If no entry exists, the default value will be returned.
     * 
     * @param key
     *          Identifier for the entry in the storage.
     * @param defaultValue
     *          The value that will be returned if the entry is not found in the application storage.
     * @return the stored value.
     */
    public Long getLongOrDefault(String key, Long defaultValue) {

        // Shares the dataint table with the integer methods, so stored ints read back widened to
        // long.
        Long longValue = null;
        try {
            Cursor cursor = getReadableDatabase().rawQuery("SELECT value FROM dataint WHERE key=? ;", new String[] { key });
            cursor.moveToFirst();
            // Value does not exist
            if (cursor.getCount() == 0) {
                longValue = defaultValue;
            }
            else {
                // A stored SQL NULL comes back as 0 from getLong.
                longValue = cursor.getLong(0);
            }
            cursor.close();
        }
        catch (Exception ex) {
            // Catch exceptions from not existing entries
            longValue = null;
        }
        this.close();
        return longValue;

    }

    /**
     * Retrieves a string value from the application storage. If no entry exists, the default value will be returned.
     * 
     * @param key
     *          Identifier for the entry in the storage.
     * @param defaultValue
     *          The value that will be returned if the entry is not found in the application storage.
     * @return the stored value.
     */
    public String getStringOrDefault(String key, String defaultValue) {

        // Only a missing row yields the default; a row holding NULL yields null.
        String stringValue = null;
        try {
            Cursor cursor = getReadableDatabase().rawQuery("SELECT value FROM datastring WHERE key=? ;", new String[] { key });
            cursor.moveToFirst();
            // Value does not exist
            if (cursor.getCount() == 0) {
                stringValue = defaultValue;
            }
            else {
                stringValue = cursor.getString(0);
            }
            cursor.close();
        }
        catch (Exception ex) {
            // Catch exceptions from not existing entries
            stringValue = null;
        }
        this.close();
        return stringValue;

    }

    //-----------------------------------------------------
    // OTHER METHODS
    //-----------------------------------------------------
    /**
     * Get a resource id based upon a key name and type.
     * 
     * @param resName
     *          The key name of the resource to get.
     * @param resType
     *          The type of the resource to get.
     * @return the specified resource id.
     */
    public int getResourceId(String resName, String resType) {
        // getIdentifier returns 0 when no resource of that name and type exists in this package.
        return context.getResources().getIdentifier(resName, resType, context.getPackageName());
    }

    /**
     * Get a resource boolean based upon a key name. (android.content.res.Resources.NotFoundException is catched)
     * 
     * @param resName
     *          The key name of the resource to get.
     * @return the specified resource boolean.
     */
    public boolean getBooleanResource(String resName) {
        // False is the fallback when the bool resource is missing.
        boolean value = false;
        try {
            // An id of 0 from a missing name makes getBoolean throw NotFoundException, which is
            // caught below.
            int id = getResourceId(resName, "bool");
            value = context.getResources().getBoolean(id);
        }
        catch (android.content.res.Resources.NotFoundException notfound) {
            // resourcefile entry not found -> fail silently
        }
        // Only NotFoundException is caught; other resource errors still propagate.
        return value;
    }

    /**
     * Get a resource integer based upon a key name. (android.content.res.Resources.NotFoundException is catched)
     * 
     * @param resName
     *          The key name of the resource to get.
     * @return the specified resource integer.
     */
    public int getIntegerResource(String resName) {
        // 0 is the fallback when the integer resource is missing.
        int value = 0;
        try {
            int id = getResourceId(resName, "integer");
            value = context.getResources().getInteger(id);
        }
        catch (android.content.res.Resources.NotFoundException notfound) {
            // resourcefile entry not found -> fail silently
        }
        return value;
    }
}
