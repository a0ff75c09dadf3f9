/*
 * Base helpers for database classes: clear deletes every row of a named table, and the cursor
 * helpers accept null without throwing.
 */
package com.ralrero.pricticeteach.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class DBBase {

	public final void clear(SQLiteDatabase db, String tableName){
		db.delete(tableName, null, null);
	}

	protected final boolean hasData(Cursor cursor){
		return cursor != null && cursor.getCount() > 0;
	}

	protected final void closeCurosr(Cursor cursor){
		if(cursor!=null&&!cursor.isClosed()){
			cursor.close();
		}
	}

}
