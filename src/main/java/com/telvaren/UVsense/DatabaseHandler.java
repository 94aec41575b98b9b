/*
 * Stores gesture strings in a SQLite database with two tables of the same shape, GESTURES and
 * CTRL, each holding an auto-assigned id plus name and gesture text columns. Writers take a Data
 * object: addDATA and addDATA1 put its gesture into the name column of GESTURES or CTRL, while
 * updateDATA and deleteDATA find a GESTURES row by the Data's id. Readers either rebuild one Data
 * from a row by id or return the name column of every row as a list of strings. The static
 * constructorSetsGesture flag is read by Data's one-string constructor to choose whether that
 * string becomes the gesture or the name.
 */
package com.telvaren.UVsense;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {
	/**
	 * Read by the one-argument Data constructor: true puts its string in the gesture field, which
	 * addDATA stores; false, the default, puts it in the name field, which addDATA does not read,
	 * so the stored value would be null.
	 */
	public static boolean constructorSetsGesture= false;
	// All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "CustomGestureManager";
    // Table names
    private static final String TABLE_GESTURES = "GESTURES";
    /**
     * Same three columns as GESTURES; among the CRUD methods only addDATA1, getDATA_p3 and
     * getAllDATA1 use it.
     */
    private static final String TABLE_CTRL = "CTRL";
    // Table column names
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_GESTURE= "gesture";

    /**
     * SQLiteOpenHelper opens the file lazily, so onCreate runs on the first getWritableDatabase or
     * getReadableDatabase call when the database does not yet exist.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // INTEGER PRIMARY KEY makes id an alias of SQLite's rowid, so inserts that omit it get the
        // next number, for example 1, 2, 3 on an empty table.
        String CREATE_GESTURES_TABLE = "CREATE TABLE " + TABLE_GESTURES + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
                + KEY_GESTURE + " TEXT" + ")";
         String CREATE_CTRL_TABLE = "CREATE TABLE " + TABLE_CTRL + "("
                 + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
                 + KEY_GESTURE + " TEXT" + ")";
        db.execSQL(CREATE_GESTURES_TABLE);
        db.execSQL(CREATE_CTRL_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GESTURES);
        // Both tables are dropped, so a change of DATABASE_VERSION discards every stored row
        // before onCreate rebuilds the empty schema.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CTRL);

        // Create tables again
        onCreate(db);
    }

    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     */
 
    // Adding new gesture
    void addDATA(Data data) {
    	 SQLiteDatabase db = this.getWritableDatabase();

         ContentValues values = new ContentValues();
         // Only the name column is filled; the gesture column stays NULL and id comes from rowid,
         // so getDATA later returns this text from getName() and null from getGesture().
         values.put(KEY_NAME, data.getGesture()); // gesture stored in the name column
         // Inserting Row
         db.insert(TABLE_GESTURES, null, values);
         // The helper reopens the database on the next getWritableDatabase call, so closing here
         // does not block later writes.
         db.close(); // Closing database connection
    	 }
    
	    void addDATA1(Data data) { 
	   	 SQLiteDatabase db = this.getWritableDatabase();
	   	 ContentValues values = new ContentValues();
	        // Same write as addDATA, but into the CTRL table.
	        values.put(KEY_NAME, data.getGesture()); // get new CTRL
	        // Inserting Row
	        db.insert(TABLE_CTRL, null, values);
	        db.close(); // Closing database connection
	   }
 
    // Getting single entry
    Data getDATA(int id) {
         SQLiteDatabase db = this.getReadableDatabase();
 
        // At most one row matches because id is the primary key; the column order id, name,
        // gesture is what the getString indexes 0 to 2 below rely on.
        Cursor cursor = db.query(TABLE_GESTURES, new String[] { KEY_ID,
                KEY_NAME, KEY_GESTURE}, KEY_ID + "=?",
                new String[] { String.valueOf(id) }, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();
        
        Data data;
        try {
            // If no row has this id, moveToFirst leaves the cursor on no row and getString throws,
            // so callers must pass an existing id; the finally block still closes the cursor.
            data = new Data(Integer.parseInt(cursor.getString(0)),
                    cursor.getString(1), cursor.getString(2));
        } finally {
            cursor.close();
        }
        // return entry
        return data;
	}
    
    /**
     * Same lookup on GESTURES as getDATA.
     */
    Data getDATA_p2(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

       Cursor cursor = db.query(TABLE_GESTURES, new String[] { KEY_ID,
               KEY_NAME, KEY_GESTURE}, KEY_ID + "=?",
               new String[] { String.valueOf(id) }, null, null, null, null);
       
        cursor.moveToFirst();
       
       if (cursor != null)
           cursor.moveToFirst();
       
       Data data;
       try {
           data = new Data(Integer.parseInt(cursor.getString(0)),
                   cursor.getString(1), cursor.getString(2));
       } finally {
           cursor.close();
       }
       // return entry
       return data;
	}
    
    Data getDATA_p3(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

       // Reads CTRL, so the id must belong to a row added by addDATA1.
       Cursor cursor = db.query(TABLE_CTRL, new String[] { KEY_ID,
               KEY_NAME, KEY_GESTURE}, KEY_ID + "=?",
               new String[] { String.valueOf(id) }, null, null, null, null);
       
        cursor.moveToFirst();
       
       if (cursor != null)
           cursor.moveToFirst();
       
       Data data;
       try {
           data = new Data(Integer.parseInt(cursor.getString(0)),
                   cursor.getString(1), cursor.getString(2));
       } finally {
           cursor.close();
       }
       // return entry
       return data;
	}

    // Getting all gestures
    public List<String> getAllDATA() {
    	List<String> Custom_Gesture_list = new ArrayList<String>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_GESTURES;
 
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
 
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // Column 1 of SELECT * is name, where addDATA stored the gesture text; an empty
                // table gives an empty list.
                Custom_Gesture_list.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }
        cursor.close();
 
        // return list
        return Custom_Gesture_list;
    }
 
    // Getting all CTRL entries
    public List<String> getAllDATA1() {
    	 List<String> Custom_Gesture_list = new ArrayList<String>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_CTRL;
 
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
 
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // Same as getAllDATA, collecting the name column of every CTRL row.
                Custom_Gesture_list.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }
        cursor.close();
 
        // return list
        return Custom_Gesture_list;
    }
 
    // Updating single entry
    public int updateDATA(Data data) {
        SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        // Both text columns are overwritten, so a Data with a null name or gesture clears that
        // column; the return value is the number of rows changed, 0 when no row has the Data's id.
        values.put(KEY_NAME, data.getName());
        values.put(KEY_GESTURE, data.getGesture());
 
        // updating row
        return db.update(TABLE_GESTURES, values, KEY_ID + " = ?",
                new String[] { String.valueOf(data.getID()) });
    }
 
    // Deleting single entry
    public void deleteDATA(Data data) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Only the id is used; a Data built without setID has id 0, which matches no row here
        // since inserted rowids start at 1.
        db.delete(TABLE_GESTURES, KEY_ID + " = ?",
                new String[] { String.valueOf(data.getID()) });
        db.close();
    }
 
    // Getting gesture count
    public int getGesturesCount() {
        String countQuery = "SELECT  * FROM " + TABLE_GESTURES;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
 
        // The count is the number of rows the full select returns, so every GESTURES row is
        // fetched to get it.
        int count = cursor.getCount();
        cursor.close();
        // return count
        return count;
    }
 
}
