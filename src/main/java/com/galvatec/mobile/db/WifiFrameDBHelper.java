/*
 * Wraps one SQLite database, created at version 2 with seven tables. Six share one row shape: an
 * autoincrement _id plus name, pic, url, type and packagename text columns. social_video holds
 * only _id and packagename. Callers choose the table by passing its name, and must call open()
 * first, because every insert, query and delete goes through the handle it sets. List-returning
 * methods copy rows out and close their cursor, while Cursor-returning methods leave closing to
 * the caller.
 */
package com.galvatec.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galvatec.mobile.model.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class WifiFrameDBHelper {
	public static final String KEY_ID = "_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_PIC = "pic";
	public static final String KEY_URL = "url";
	public static final String KEY_TYPE = "type";
	public static final String KEY_PNAME = "packagename";

	private static final String DB_NAME = "cloudframe";
	private static final String DB_TABLE_SOCIAL_VIDEO = "social_video";
	public static final String DB_TABLE_ONLINE_PHOTOS = "online_photos";
	public static final String DB_TABLE_ONLINE_VIDEOS = "online_videos";
	private static final String DB_TABLE_ONLINE_COMMU = "commu";
	public static final String DB_TABLE_PREAPP = "pre_app";
	public static final String DB_TABLE_USEAPP = "user_app";
	public static final String DB_TABLE_SYSAPP = "system_app";

	public static final int DB_VERSION = 2;

	/**
	 * The six full-row tables share this column set, which every insert and full-row fetch
	 * assumes. SQLite does not enforce varchar(60), so longer text is stored whole.
	 */
	private static final String DB_CREATE_PREAPP = "CREATE TABLE IF NOT EXISTS " + DB_TABLE_PREAPP + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + 
		KEY_NAME + " varchar(60),"+ KEY_PIC +" varchar(60)," + KEY_URL + " varchar(60)," + KEY_TYPE + " varchar(60)," + KEY_PNAME + " varchar(60))";
	
	private static final String DB_CREATE_USEAPP = "CREATE TABLE IF NOT EXISTS " + DB_TABLE_USEAPP + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + 
	      KEY_NAME + " varchar(60),"+ KEY_PIC +" varchar(60)," + KEY_URL + " varchar(60)," + KEY_TYPE + " varchar(60)," + KEY_PNAME + " varchar(60))";
	
	private static final String DB_CREATE_SYSAPP = "CREATE TABLE IF NOT EXISTS " + DB_TABLE_SYSAPP + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + 
	      KEY_NAME + " varchar(60),"+ KEY_PIC +" varchar(60)," + KEY_URL + " varchar(60)," + KEY_TYPE + " varchar(60)," + KEY_PNAME + " varchar(60))";
		  
	private static final String TB_CREATE_ONLINE_PHOTOS = "CREATE TABLE IF NOT EXISTS " + DB_TABLE_ONLINE_PHOTOS + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + 
	KEY_NAME + " varchar(60),"+ KEY_PIC +" varchar(60)," + KEY_URL + " varchar(60)," + KEY_TYPE + " varchar(60)," + KEY_PNAME + " varchar(60))";
	
	private static final String TB_CREATE_ONLINE_VIDEOS = "CREATE TABLE IF NOT EXISTS " + DB_TABLE_ONLINE_VIDEOS + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + 
	KEY_NAME + " varchar(60),"+ KEY_PIC +" varchar(60)," + KEY_URL + " varchar(60)," + KEY_TYPE + " varchar(60)," + KEY_PNAME + " varchar(60))";
	
	private static final String TB_CREATE_COMMU = "CREATE TABLE IF NOT EXISTS " + DB_TABLE_ONLINE_COMMU + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + 
	KEY_NAME + " varchar(60),"+ KEY_PIC +" varchar(60)," + KEY_URL + " varchar(60)," + KEY_TYPE + " varchar(60)," + KEY_PNAME + " varchar(60))";
	
	/**
	 * Only packagename is defined here. On this table, insertData returns -1 and the full-row
	 * queries throw, so use insertPackageNameData and the two-column fetches.
	 */
	private static final String TB_CREATE_SOCIAL_VIDEO = "CREATE TABLE IF NOT EXISTS " + DB_TABLE_SOCIAL_VIDEO + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + 
	      KEY_PNAME + " varchar(60))";
		  
	private Context mContext = null;
	/**
	 * Stays null until open() runs, and every data method dereferences it.
	 */
	private SQLiteDatabase mSQLiteDatabase = null;
	private DataBaseHelper mDataBaseHelper = null;

	/**
	 * Builds or migrates the schema the first time open() asks for a writable database.
	 */
	private class DataBaseHelper extends SQLiteOpenHelper {
		public DataBaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(TB_CREATE_SOCIAL_VIDEO);
			db.execSQL(TB_CREATE_ONLINE_PHOTOS);
			db.execSQL(TB_CREATE_ONLINE_VIDEOS);
			db.execSQL(TB_CREATE_COMMU);
			db.execSQL(DB_CREATE_PREAPP);
			db.execSQL(DB_CREATE_USEAPP);
			db.execSQL(DB_CREATE_SYSAPP);
		}

		/**
		 * Runs when the stored version is below DB_VERSION. Every table is dropped and rebuilt
		 * empty, so going from 1 to 2 loses all saved rows. Rerunning the IF NOT EXISTS creates is
		 * harmless here because the tables were just dropped.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_SOCIAL_VIDEO);
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_ONLINE_PHOTOS);
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_ONLINE_VIDEOS);
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_ONLINE_COMMU);
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_PREAPP);
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_USEAPP);
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_SYSAPP);
			onCreate(db);
		}
	}

	public WifiFrameDBHelper(Context context) {
		mContext = context;
	}

	/**
	 * Call this before anything else. Calling it again replaces the handle without closing the
	 * previous one.
	 */
	public void open() {
		mDataBaseHelper = new DataBaseHelper(mContext);
		mSQLiteDatabase = mDataBaseHelper.getWritableDatabase();
	}

	/**
	 * Does nothing if open() never ran. The field still holds the closed database afterwards, so
	 * call open() again before further use.
	 */
	public void close() {
		if (mSQLiteDatabase != null)
			mSQLiteDatabase.close();
	}

	/**
	 * Writes the same row as insertData but also prints every value to standard output. It returns
	 * the new _id, or -1 if the insert fails.
	 */
	public long insertAppData(String TABLE_NAME, String name, String pic, String url,String type, String packagename) {
		ContentValues initialValues = new ContentValues();
		
		initialValues.put(KEY_NAME, name);
		initialValues.put(KEY_PIC, pic);
		initialValues.put(KEY_URL, url);
		initialValues.put(KEY_TYPE, type);
		initialValues.put(KEY_PNAME, packagename);
		
		System.out.println("insert---TABLE_NAME=="+TABLE_NAME+"name=="+name+"pic== "+pic+" url=="+url+"type=="+type+" packagename=="+packagename);
		
		return mSQLiteDatabase.insert(TABLE_NAME, KEY_ID, initialValues);
	}

	public long insertData(String TABLE_NAME, String name, String pic, String url,String type, String packagename) {
		ContentValues initialValues = new ContentValues();
		
		initialValues.put(KEY_NAME, name);
		initialValues.put(KEY_PIC, pic);
		initialValues.put(KEY_URL, url);
		initialValues.put(KEY_TYPE, type);
		initialValues.put(KEY_PNAME, packagename);
		
		return mSQLiteDatabase.insert(TABLE_NAME, KEY_ID, initialValues);
	}	
	
	/**
	 * Sets only packagename and leaves the other columns null in full-row tables. This is the
	 * insert that fits social_video.
	 */
	public long insertPackageNameData(String TABLE_NAME, String packagename) {
		ContentValues initialValues = new ContentValues();
		
		initialValues.put(KEY_PNAME, packagename);
		
		return mSQLiteDatabase.insert(TABLE_NAME, KEY_ID, initialValues);
	}	
	
	public Cursor fetchAllData(String TABLE_NAME) {
		return mSQLiteDatabase.query(TABLE_NAME, new String[] { KEY_ID,
				KEY_NAME, KEY_PIC, KEY_URL, KEY_TYPE, KEY_PNAME}, null, null,
				null, null, null);
	}
	
	/**
	 * Copies each row into a map keyed by the KEY_ constants, reading every value as a string,
	 * including _id (for example "3"). The cursor is closed before returning, so the list outlives
	 * it.
	 */
	public ArrayList<HashMap<String, Object>> fetchAllDataList(String TABLE_NAME) {
		ArrayList<HashMap<String, Object>> streamingList = new ArrayList<HashMap<String, Object>>();
		Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, new String[] { KEY_ID, KEY_NAME, KEY_PIC, KEY_URL, KEY_TYPE, KEY_PNAME}, null, null, null, null, null);
		while (cursor.moveToNext()) {        
		    HashMap<String, Object> streamingitem = new HashMap<String, Object>();
		    String id = cursor.getString(cursor.getColumnIndex(KEY_ID)); 
		    String name = cursor.getString(cursor.getColumnIndex(KEY_NAME)); 
		    String pic = cursor.getString(cursor.getColumnIndex(KEY_PIC)); 
		    String url = cursor.getString(cursor.getColumnIndex(KEY_URL));
		    String type = cursor.getString(cursor.getColumnIndex(KEY_TYPE)); 
		    String packagename = cursor.getString(cursor.getColumnIndex(KEY_PNAME));
		    streamingitem.put(KEY_ID, id);
		    streamingitem.put(KEY_NAME, name);
		    streamingitem.put(KEY_PIC, pic);
		    streamingitem.put(KEY_URL, url);
		    streamingitem.put(KEY_TYPE, type);
		    streamingitem.put(KEY_PNAME, packagename);
		    streamingList.add(streamingitem);
		}
		
		cursor.close(); 
		return streamingList;
	}
	
	/**
	 * Uses the same two-column projection as fetchAllAppData, so it also works on social_video.
	 */
	public Cursor fetchAllEduData(String TABLE_NAME) {
		return mSQLiteDatabase.query(TABLE_NAME, new String[] { KEY_ID, KEY_PNAME}, null, null,
				null, null, null);
	}
	
	public Cursor fetchAllAppData(String TABLE_NAME) {
		return mSQLiteDatabase.query(TABLE_NAME, new String[] {KEY_ID, KEY_PNAME}, null, null, null, null, null);
	}
	
	/**
	 * Fills only the packagename field of each AppInfo.
	 */
	public ArrayList<AppInfo> fetchAllAppDataList(String TABLE_NAME) {
		ArrayList<AppInfo> applicationInfos = new ArrayList<AppInfo>();
		Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, new String[] {KEY_ID, KEY_PNAME}, null, null, null, null, null);
	
        while(cursor.moveToNext()){  
        	AppInfo applicationInfo = new AppInfo();
        	String packagename = cursor.getString(cursor.getColumnIndex(KEY_PNAME)); 
        	applicationInfo.packagename = packagename;
        	applicationInfos.add(applicationInfo);
        }  
        cursor.close();
        return applicationInfos;
	}
	
	public ArrayList<String> fetchAllAppPackageList(String TABLE_NAME) {
		ArrayList<String> mAppPackages = new ArrayList<String>();
		Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, new String[] {KEY_ID, KEY_PNAME}, null, null, null, null, null);
	
        while(cursor.moveToNext()){  
        	// Index 1 is packagename because the projection above is {_id, packagename}.
        	// Reordering that projection changes which column is read.
        	String packagename = cursor.getString(1);
        	mAppPackages.add(packagename);
        }  
        cursor.close();
        return mAppPackages;
	}
	
	/**
	 * The cursor comes back already moved to its first row. With no match, moveToFirst fails but
	 * the cursor is still returned, so check getCount() before reading. A null pname is bound as
	 * the text "null" by String.valueOf.
	 */
	public Cursor fetchData(String TABLE_NAME, String pname) {
		Cursor mCursor = mSQLiteDatabase.query(TABLE_NAME, new String[] {
				KEY_ID, KEY_NAME, KEY_PIC, KEY_URL, KEY_TYPE, KEY_PNAME},
				KEY_PNAME + "=?", new String[] { String.valueOf(pname) }, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		} else {
			mCursor = null;
		}
		return mCursor;
	}

	/**
	 * Matches on name but returns only the packagename column, positioned on the first match.
	 */
	public Cursor fetchPnameData(String TABLE_NAME, String name) {
		Cursor mCursor = mSQLiteDatabase.query(TABLE_NAME,
				new String[] { KEY_PNAME }, KEY_NAME + "=?",
				new String[] { String.valueOf(name) }, null, null, null);
				
		if (mCursor != null) {
			mCursor.moveToFirst();
		} else {
			mCursor = null;
		}
		return mCursor;
	}

	/**
	 * Works like fetchData but matches on name. Duplicate names give a cursor over all of them,
	 * starting at the first.
	 */
	public Cursor fetchByNameData(String TABLE_NAME, String name) {
		Cursor mCursor = mSQLiteDatabase.query(TABLE_NAME, new String[] {
				KEY_ID, KEY_NAME, KEY_PIC, KEY_URL, KEY_TYPE, KEY_PNAME},
				KEY_NAME + "=?", new String[] { String.valueOf(name) }, null, null, null);
				
		if (mCursor != null) {
			mCursor.moveToFirst();
		} else {
			mCursor = null;
		}
		return mCursor;
	}
	
	/**
	 * The name argument is compared with packagename, and the cursor holds _id and packagename.
	 */
	public Cursor fetchEduData(String TABLE_NAME, String name) {
		Cursor mCursor = mSQLiteDatabase.query(TABLE_NAME, new String[] { KEY_ID, KEY_PNAME }, 
				KEY_PNAME+"=?", new String[] { String.valueOf(name) }, null, null, null);
				
		if (mCursor != null) {
			mCursor.moveToFirst();
		} else {
			mCursor = null;
		}
		return mCursor;
	}
		
	/**
	 * The _id value is bound as a parameter, but the table name is concatenated into the SQL, so
	 * it must name an existing table.
	 */
	public void deleteData(String TABLE_NAME, String key_id) {
		mSQLiteDatabase.execSQL("DELETE FROM " + TABLE_NAME + " WHERE " + KEY_ID + "=?", new Object[] { String.valueOf(key_id) });
	}

	/**
	 * Removes every row with that packagename, not only the first.
	 */
	public void deletePackageNameData(String TABLE_NAME, String pname) {
		mSQLiteDatabase.execSQL("DELETE FROM "+TABLE_NAME+" WHERE "+KEY_PNAME+"=?", new Object[] { String.valueOf(pname) });
	}
	
	/**
	 * Clears all rows but keeps the table. Because of AUTOINCREMENT, new rows still get ids above
	 * the deleted ones.
	 */
	public void delectData(String TABLE_NAME) { 
		mSQLiteDatabase.execSQL("DELETE FROM " + TABLE_NAME); 
	} 

}
