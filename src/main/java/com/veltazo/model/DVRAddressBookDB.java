/*
 * Keeps DVR entries in two SQLite tables with the same layout, chosen by index: 0 selects Current
 * and 1 selects List, matching KEY_Defult and KEY_List. getAll and get open their own readable
 * handle. create, delete and update write through the db field, which only open sets, so open must
 * run before any of those three. As in the camera store, a password is saved only when the
 * remember flag parses to 1.
 */
package com.veltazo.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DVRAddressBookDB extends SQLiteOpenHelper{
	private static final String DATABASE_NAME = "Address.sqlite3";
    private static final int DATABASE_VERSION = 2;
    /**
     * Indexed by sel_Table, so any value other than 0 or 1 throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] DATABASE_TABLE = {"Current", "List"};
    
    public static final int KEY_Defult = 0;
    public static final int KEY_List = 1;
    /**
     * Set only by open and used by create, delete and update; while it is still null those calls
     * throw NullPointerException.
     */
    private SQLiteDatabase db;
    
	public static final String KEY_ROWID = "_id";
	public static final String KEY_PORT = "Port";
    public static final String KEY_NAME = "Name";
	public static final String KEY_IPADRESS = "IP";
    public static final String KEY_USERID = "User";    
    public static final String KEY_PASSWORD = "Password";
    public static final String KEY_PRIORITY = "DVR_Priority";
    public static final String KEY_REMEMBERPWD = "Rememberpwd";
    
	/**
	 * Holds the last table index passed to a public method, and is read only within the same call
	 * that set it.
	 */
	int g_TableNum;
	private Context mCtx = null;
	
    
	public DVRAddressBookDB(Context ctx) 
    {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
        mCtx = ctx;
    }

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Creates both tables in one pass; a failure on one is only logged, and the other is still
		// attempted.
		for(int i=0;i<DATABASE_TABLE.length;i++)
		{
			String DATABASE_CREATE = "CREATE TABLE "
				+ DATABASE_TABLE[i]
				+ " (" + KEY_ROWID + " INTEGER PRIMARY KEY,"
				+ KEY_NAME + " TEXT,"
				+ KEY_IPADRESS + " TEXT,"
				+ KEY_PORT + " INTEGER,"
				+ KEY_USERID + " TEXT,"
				+ KEY_PASSWORD + " TEXT,"
				+ KEY_PRIORITY + " INTEGER,"
				+ KEY_REMEMBERPWD + " INTEGER"
				+ ");";
			try
			{
				db.execSQL(DATABASE_CREATE);
			}
			catch(SQLException e)
			{
				Log.d("SQL", e.toString());
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		if (newVersion > oldVersion) 
		{
			db.beginTransaction();
			
			String alterTableSql;
			// Both tables gain the column with default 0 inside one transaction, so existing rows
			// in each read as not remembered.
			alterTableSql = "ALTER TABLE " + DATABASE_TABLE[0] + " ADD COLUMN " + KEY_REMEMBERPWD + " integer DEFAULT 0";
			db.execSQL(alterTableSql);
			alterTableSql = "ALTER TABLE " + DATABASE_TABLE[1] + " ADD COLUMN " + KEY_REMEMBERPWD + " integer DEFAULT 0";
			db.execSQL(alterTableSql);
			
			boolean commit = true;
			if (commit) {
				db.setTransactionSuccessful();
			}
			db.endTransaction();
		} else {
			onCreate(db);
		}
	}
	
	public DVRAddressBookDB open() throws SQLException
	{
		db = getWritableDatabase();
		return this;
	}
	
	public Cursor getAll(int sel_Table)
	{
		// This local handle shadows the field, so getAll works without open.
		SQLiteDatabase db = getReadableDatabase();		
		g_TableNum = sel_Table;
		return db.query(DATABASE_TABLE[sel_Table],
				new String[] {KEY_ROWID,
					KEY_NAME,
					KEY_IPADRESS,
					KEY_PORT,
					KEY_USERID,
					KEY_PASSWORD,
					KEY_PRIORITY,
					KEY_REMEMBERPWD
				},
				null,
				null,
				null,
				null,
				null);
	}
	 
	public long create(int sel_Table,
						String ipName,
						String ipAddr,
						String port,
						String userId,
						String pwd,
						String dvrPriority,
						String rememberpwd)
	{
		g_TableNum = sel_Table;
		ContentValues args = new ContentValues();
		args.put(KEY_NAME, ipName);
		args.put(KEY_IPADRESS, ipAddr);
		args.put(KEY_PORT, port);
		args.put(KEY_USERID, userId);
		// A flag of "0" leaves the password out, so it is stored as null; a non-numeric flag
		// throws NumberFormatException before the insert.
		if ( Integer.valueOf(rememberpwd) == 1 ) {
			args.put(KEY_PASSWORD, pwd);
		}
		args.put(KEY_PRIORITY, dvrPriority);
		args.put(KEY_REMEMBERPWD, rememberpwd);
		
		return db.insert(DATABASE_TABLE[g_TableNum], null, args);
	}
    
	public boolean delete(int sel_Table, long rowId)
	{
		g_TableNum = sel_Table;
	    return db.delete(DATABASE_TABLE[g_TableNum], KEY_ROWID + "=" + rowId, null) > 0;
	}

	public Cursor get(int sel_Table, long rowId) throws SQLException
	{
		SQLiteDatabase db = getReadableDatabase();
		
		g_TableNum = sel_Table;
		Cursor mCursor =
				db.query(true, DATABASE_TABLE[g_TableNum], new String[] {KEY_ROWID,
						KEY_NAME, KEY_IPADRESS, KEY_PORT,
						KEY_USERID,
						KEY_PASSWORD, KEY_REMEMBERPWD},
						KEY_ROWID + "=" + rowId,
						null,
						null,
						null,
						null,
						null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	public boolean update(int sel_Table, long rowId, String Name, String IP, String Port, String User, String Pwd, String rememberpwd)
	{
		ContentValues args = new ContentValues();
		g_TableNum = sel_Table;
		args.put(KEY_NAME, Name);
		args.put(KEY_IPADRESS, IP);
		args.put(KEY_PORT, Port);
		args.put(KEY_USERID, User);
		// Unlike create, a flag other than 1 stores an empty password rather than null, and the
		// priority column is never changed here.
		if ( Integer.valueOf(rememberpwd) == 1 ) {
			args.put(KEY_PASSWORD, Pwd);
		} else {
			args.put(KEY_PASSWORD, "");
		}
		args.put(KEY_REMEMBERPWD, rememberpwd);
		
		// True when any row changed; an id that is not in the chosen table gives false.
		return db.update(DATABASE_TABLE[g_TableNum], args, KEY_ROWID + "=" + rowId, null) > 0;
	}
}
