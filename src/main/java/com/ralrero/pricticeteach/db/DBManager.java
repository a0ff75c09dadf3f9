/*
 * Opens two SQLite databases that share one file name: extraDB at the file FileUtils.createDBFile
 * returns, and appDB through SQLiteOpenHelper in the app's own database storage. The constructor
 * then creates all seven tables in extraDB only; the helper creates none in appDB.
 */
package com.ralrero.pricticeteach.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralrero.pricticeteach.utils.FileUtils;

import java.io.File;

public class DBManager extends DBBase implements DBConst {

	private DBHelper dbHelper;

	public SQLiteDatabase appDB;

	public SQLiteDatabase extraDB;

	public DBManager(Context context) {
		dbHelper = new DBHelper(context);
		File sdcardDBFile = FileUtils.createDBFile(DBNAME);
		openExtraDB(sdcardDBFile);
		openAppDB();
		extraDB.execSQL(SQL_CREATE_FORM_1);
		extraDB.execSQL(SQL_CREATE_FORM_2);
		extraDB.execSQL(SQL_CREATE_FORM_3);
		extraDB.execSQL(SQL_CREATE_FORM_4);
		extraDB.execSQL(SQL_CREATE_FORM_5);
		extraDB.execSQL(SQL_CREATE_FORM_COUNT);
		extraDB.execSQL(SQL_CREATE_TRAINING_COUNT);
	}

	public final void openAppDB() {
		appDB = dbHelper.getWritableDatabase();
	}

	public final void openExtraDB(File file) {
		extraDB = SQLiteDatabase.openOrCreateDatabase(file, null);
	}

	public final void closeAppDB() {
		appDB.close();
	}

	public final void closeExtraDB() {
		extraDB.close();
	}

	private class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context) {
			super(context, DBNAME, null, DATABASE_VERSION);
		}

		/**
		 * Left empty, so appDB starts with no tables; because onUpgrade only calls this, a version
		 * bump adds none either.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onCreate(db);
		}

	}
}
