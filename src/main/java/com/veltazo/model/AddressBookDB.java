/*
 * Stores camera entries in one SQLite table through SQLiteOpenHelper, which creates the table on
 * first open and upgrades older schemas. Callers create, read, update and delete rows by _id and
 * pass every field as a string, which SQLite converts by column affinity. A password is written
 * only when the remember flag parses to 1; otherwise create leaves the column null and update
 * blanks it. The cursors from getAll and get are returned open, and the caller has to close them.
 */
package com.veltazo.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AddressBookDB extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME = "IPCamAddress";
    private static final int DATABASE_VERSION = 2;
    private static final String TABLE_NAME = "IPCamTable";

    public static final int KEY_IPCam = 0;
    private static final String KEY_ROWID = "_id";
	private static final String KEY_PORT = "Port";
	private static final String KEY_MODEL = "Model";
    private static final String KEY_NAME = "Name";
	private static final String KEY_IPADRESS = "IP";
    private static final String KEY_USERID = "User";    
    private static final String KEY_PASSWORD = "Password";
    private static final String KEY_AUDIO = "Audio";
    private static final String KEY_STREAMING = "Streaming";
    private static final String KEY_PRIORITY = "DVR_Priority";
    public static final String KEY_REMEMBERPWD = "Rememberpwd";
    
    public AddressBookDB(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		final String TABLE_CREATE = "CREATE TABLE "
			+ TABLE_NAME
			+ " (" + KEY_ROWID + " INTEGER PRIMARY KEY,"
			+ KEY_MODEL + " TEXT,"
			+ KEY_NAME + " TEXT,"
			+ KEY_IPADRESS + " TEXT,"
			+ KEY_PORT + " INTEGER,"
			+ KEY_USERID + " TEXT,"
			+ KEY_PASSWORD + " TEXT,"
			+ KEY_AUDIO + " TEXT,"
			+ KEY_STREAMING + " TEXT,"
			+ KEY_PRIORITY + " INTEGER,"
			+ KEY_REMEMBERPWD + " INTEGER"
			+ ");";
		try
		{
			// A failure is only logged and not rethrown, so the helper still records the database
			// as created at version 2 even without a table.
			db.execSQL(TABLE_CREATE);
		}
		catch(SQLException e)
		{
			Log.d("SQL", e.toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Any upgrade adds the remember-password column with default 0, so existing rows read as
		// not remembered; the column is added once, whatever the old version was.
		if (newVersion > oldVersion) 
		{
			db.beginTransaction();

			String alterTableSql;
			alterTableSql = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + KEY_REMEMBERPWD + " integer DEFAULT 0";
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

	public Cursor getAll()
	{
		SQLiteDatabase db = getReadableDatabase();
		// Columns come back in this order, so index 0 is _id and index 10 is the remember flag.
		// The cursor holds every row in no set order.
		return db.query(TABLE_NAME,
				new String[] {KEY_ROWID,
					KEY_MODEL,
					KEY_NAME,
					KEY_IPADRESS,
					KEY_PORT,
					KEY_USERID,
					KEY_PASSWORD,
					KEY_AUDIO,
					KEY_STREAMING,
					KEY_PRIORITY,
					KEY_REMEMBERPWD
				},
				null,
				null,
				null,
				null,
				null);
	}

	public long create(
		String model,
		String ipName,
		String ipAddr,
		String port,
		String userId,
		String pwd,
		String audio,
		String streaming,
		String dvrPriority,
		String rememberpwd
		)
	{
		ContentValues args = new ContentValues();
		args.put(KEY_MODEL, model);
		args.put(KEY_NAME, ipName);
		args.put(KEY_IPADRESS, ipAddr);
		args.put(KEY_PORT, port);
		args.put(KEY_USERID, userId);
		// Integer.valueOf throws NumberFormatException for a null or non-numeric flag before
		// anything is written. With "0" the password is left out and stored as null.
		if ( Integer.valueOf(rememberpwd) == 1 ) {
			args.put(KEY_PASSWORD, pwd);
		}
		args.put(KEY_AUDIO, audio);
		args.put(KEY_STREAMING, streaming);
		args.put(KEY_PRIORITY, dvrPriority);
		args.put(KEY_REMEMBERPWD, rememberpwd);

		SQLiteDatabase db = getWritableDatabase();
		return db.insert(TABLE_NAME, null, args);
	}

	public boolean delete(long rowId)
	{
		SQLiteDatabase db = getWritableDatabase();
		// Returns true when at least one row had the given id.
		return db.delete(TABLE_NAME, KEY_ROWID + "=" + rowId, null) > 0;
	}

	public Cursor get(long rowId) throws SQLException
	{
		SQLiteDatabase db = getReadableDatabase();

		Cursor mCursor =
				db.query(TABLE_NAME,
					null,
					KEY_ROWID + "=" + rowId,
					null,
					null,
					null,
					null,
					null);
		if (mCursor != null) 
		{
			// For an unknown id the cursor is empty and moveToFirst returns false, so check the
			// count before reading a column.
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Unlike create, this never changes the priority column, and the Video argument is written to
	 * the Audio column.
	 */
	public boolean update(long rowId, String Model, String Name, String IP, String Port, String User, String Pwd, String Video, String Streaming, String rememberpwd)
	{
		ContentValues args = new ContentValues();

		args.put(KEY_MODEL, Model);
		args.put(KEY_NAME, Name);
		args.put(KEY_IPADRESS, IP);
		args.put(KEY_PORT, Port);
		args.put(KEY_USERID, User);
		// A flag other than 1 stores an empty password rather than null; a non-numeric flag throws
		// as in create.
		if ( Integer.valueOf(rememberpwd) == 1 ) {
			args.put(KEY_PASSWORD, Pwd);
		} else {
			args.put(KEY_PASSWORD, "");
		}
		args.put(KEY_AUDIO, Video);
		args.put(KEY_STREAMING, Streaming);
		args.put(KEY_REMEMBERPWD, rememberpwd);
		SQLiteDatabase db = getReadableDatabase();
		// True only when exactly one row changed; a missing id changes 0 rows and gives false.
		return db.update(TABLE_NAME, args, KEY_ROWID + "=" + rowId, null) == 1;
	}
}
