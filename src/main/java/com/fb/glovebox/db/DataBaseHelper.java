/*
 * Defines the SQLite schema behind the app list, the blacklist and the folders, and migrates older
 * databases to it. SQLiteOpenHelper calls onCreate when no database file exists and onUpgrade when
 * the stored version is below DB_VERSION. onCreate builds all four tables in their current shape
 * and seeds one row. onUpgrade runs independent `oldVersion <` blocks in ascending order, so a
 * database several versions behind passes through every step it missed.
 */
package com.fb.glovebox.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import com.fb.glovebox.R;

public class DataBaseHelper extends SQLiteOpenHelper {

    /** Declaration Db properties */
    private static final String DATABASE_NAME = "db";
    /**
     * Raising this triggers onUpgrade on existing installs; each new schema step needs its own
     * `oldVersion <` block there and a matching change in onCreate.
     */
    private static final int DB_VERSION = 9;
    public final String TABLE = "apps";
    public final String TABLE_BLACK = "blacklist";
    public final String TABLE_FOLDERS = "folders";
    public final String TABLE_FOLDER_APPS = "folder_apps";

    private Context mContext;
    private SharedPreferences prefs;

    public DataBaseHelper(Context context) {
         super(context, DATABASE_NAME, null, DB_VERSION);
         mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        // The apps table already includes icon and icon_shortcut here, so a fresh install ends up
        // with the same columns as a database upgraded through the v2 and v4 steps.
        String str = "CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, package TEXT, action INTEGER, activity TEXT, position INTEGER, icon TEXT, icon_shortcut TEXT );";
        db.execSQL(str);

        //default app = HOME
        db.execSQL("INSERT INTO " + TABLE + " (title, package, action, activity,  position, icon)  VALUES(?, '', '-1', '', 0, '') ",
                new Object[]{ mContext.getString(R.string.action_home) });
    
        // Same definition as the v6 upgrade step; the two must stay identical.
        String str2 = "CREATE TABLE " + TABLE_BLACK + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, package TEXT, activity TEXT, title TEXT );";
        db.execSQL(str2);

        db.execSQL("CREATE TABLE " + TABLE_FOLDERS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, icon TEXT );");
        // folderID is TEXT, not INTEGER, so values read from it come back as strings.
        db.execSQL("CREATE TABLE " + TABLE_FOLDER_APPS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, folderID TEXT, title TEXT, package TEXT, action INTEGER, activity TEXT, position INTEGER, icon TEXT, icon_backup TEXT );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        // upgrade to v2 - add column icon
        if(oldVersion < 2)
            db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN icon TEXT;");

        // upgrade to v4 - add column icon_shortcut, copy icon to icon_shortcut
        if(oldVersion < 4){
            db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN icon_shortcut TEXT;");
            // Existing rows get icon_shortcut filled from icon; rows added later must set it
            // themselves.
            String sql = "UPDATE "+ TABLE +" SET icon_shortcut = icon";
            db.execSQL(sql);
        }
        // upgrade to v6 - add blacklist table
        if(oldVersion < 6){
            String str = "CREATE TABLE " + TABLE_BLACK + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, package TEXT, activity TEXT, title TEXT );";
            db.execSQL(str);
        }
        // upgrade to v9 - recreate folder tables
        if(oldVersion < 9){
            // Folder tables are dropped and rebuilt rather than altered, so any folder rows from
            // before v9 are discarded; IF EXISTS lets this also run on databases that never had
            // them.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_FOLDERS + "");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_FOLDER_APPS + "");
            db.execSQL("CREATE TABLE " + TABLE_FOLDERS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, icon TEXT );");
            db.execSQL("CREATE TABLE " + TABLE_FOLDER_APPS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, folderID TEXT, title TEXT, package TEXT, action INTEGER, activity TEXT, position INTEGER, icon TEXT, icon_backup TEXT );");
        }
    }
}
