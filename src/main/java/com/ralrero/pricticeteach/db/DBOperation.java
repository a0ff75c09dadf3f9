/*
 * Keeps local records of training plans and their forms in SQLite, through the extraDB database
 * that this class uses but does not declare. Training plans live in training_count, and
 * refreshTainingCounts replaces them per user. Each form's status (completeness, commit and end
 * flags, last modify time) is one form_count row keyed by training_id and train_mission_id, and
 * its field values are one row in form1 to form5. refreshFormCounts has to run first for a form,
 * because it creates both the status row and the blank formN row that updateFormN overwrites and
 * queryFormN reads back as a positional string array. Most methods catch SQL errors and print the
 * stack trace, and the boolean ones then return false; the list readers and queryFormN do not
 * catch at all.
 */
package com.ralrero.pricticeteach.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.ralrero.pricticeteach.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DBOperation extends DBManager {

	public DBOperation(Context context) {
		super(context);
	}

	/** 刷新表单数据，为尚未记录的表单创建空记录 */
	public boolean refreshFormCounts(List<Map<String, String>> list,
			String training_id) {
		// For each map, looks up the form_count row for training_id and the map's FormId, and
		// inserts rows only when none exists. Forms already recorded are left untouched, so a
		// repeated call, or a FormId listed twice, adds nothing more for them. An empty list
		// returns true with no writes. Any exception stops the loop and returns false, and rows
		// written before it stay in place.
		try {
			Iterator<Map<String, String>> iter = list.iterator();
			ContentValues values = null;
			while (iter.hasNext()) {
				Map<String, String> map = iter.next();
				String sql = "select * from form_count " + "where training_id = ?"
						+ " and train_mission_id = ?";
				Cursor cursor = extraDB.rawQuery(sql, new String[] {
						String.valueOf(training_id),
						String.valueOf(map.get("FormId")) });
				// A count of zero means this training and form pair has no status row yet.
				if (cursor.getCount() <= 0) {
					values = new ContentValues();
					values.put("training_id", training_id);
					values.put("train_mission_id", map.get("FormId"));
					values.put("form_title", "");
					values.put("form_type", map.get("FormType"));
					// New status rows start with completeness "0", both flags "0" and the fixed
					// last_modify_time text below, so isComplete is false until updateCompleteness
					// stores "100".
					values.put("completeness", "0");
					values.put("last_modify_time", "10040914135810");
					values.put("isCommit", "0");
					values.put("isEnd", "0");
					extraDB.insert("form_count", null, values);
					// 按表单类型在对应的表中创建空记录
					if("1b619435-a3d7-c3ac-106e-cfff26c43d7c".equals(map.get("FormType"))){
						extraDB.execSQL("insert into form1 values("
								+ "?,?,'',?,?, ?,?,?,?,?,"
								+ " ?,?,?,?,?, ?,?,?,?,?,"
								+ " ?,?,?,?,?, ?,?,?,?,?,?)",
								formInsertArgs(map, training_id, 26));
						
					}
					else if("f0e086ae-6738-0f5f-ddd1-7ff873f5634a".equals(map.get("FormType"))){
						extraDB.execSQL("insert into form2 values("
								+ "?,?,'',?,?, ?,?,?,?,?,"
								+ " ?,?,?,?,?, ?,?,?,?)",
								formInsertArgs(map, training_id, 14));
						
					}
					else if("ccd61b72-b71f-2064-82cf-7445f71eaf07".equals(map.get("FormType"))){
						extraDB.execSQL("insert into form3 values("
								+ "?,?,'',?,?, ?,?,"
								+ " ?,?,?,?,?, ?,?,?,?,?)",
								formInsertArgs(map, training_id, 12));
						
					}
					else if("331afef0-c56b-b359-8840-b1d826f836fa".equals(map.get("FormType"))){
						extraDB.execSQL("insert into form4 values("
								+ "?,?,'',?,?, ?,?,?,?,?,"
								+ " ?,?,?,?,?)",
								formInsertArgs(map, training_id, 10));
					}
					else if("a3563333-b28e-613d-ad3f-05c82c0ac085".equals(map.get("FormType"))){
						extraDB.execSQL("insert into form5 values("
								+ "?,?,'',?,?,?,?,?,?,?,"
								+ " ?,?,?,?,?, ?,?,?,?,?,?,?,?,?,"
								+ " ?,?,?,?)",
								formInsertArgs(map, training_id, 23));
					}
				}
				closeCurosr(cursor);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/** 表单插入语句的参数：前四个为表单标识信息，其余为空 */
	private static Object[] formInsertArgs(Map<String, String> map,
			String training_id, int emptyCount) {
		// Slots 0 to 3 carry FormId, training_id, CompanyName and AcceptPart, in the order their
		// placeholders sit around the literal '' column. The emptyCount remaining slots are left
		// null and bind as SQL NULL. String.valueOf turns a missing map entry into the text
		// "null", not SQL NULL, and the same holds for every String.valueOf bind argument in this
		// class.
		Object[] args = new Object[4 + emptyCount];
		args[0] = String.valueOf(map.get("FormId"));
		args[1] = String.valueOf(training_id);
		args[2] = String.valueOf(map.get("CompanyName"));
		args[3] = String.valueOf(map.get("AcceptPart"));
		return args;
	}

	
	public void endAllFormByTrainingID(String training_id) {
		String sql = "select * from form_count where " + "training_id = ?";
		Cursor cursor = null;
		try {
			// Walks the form_count rows of the training and marks each one ended with its own
			// update keyed by its train_mission_id. The net effect is isEnd = '1' on every row of
			// training_id. The cursor is closed in finally even if an update throws, and only
			// SQLException is caught.
			cursor = extraDB.rawQuery(sql, new String[] { String.valueOf(training_id) });
			while (cursor.moveToNext()) {
				String _sql = "update form_count set " + "isEnd = '1' "
						+ "where training_id = ?"
						+ " and train_mission_id = ?";
				extraDB.execSQL(_sql, new Object[] {
						String.valueOf(training_id),
						String.valueOf(cursor.getString(cursor.getColumnIndex("train_mission_id"))) });
			} 
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeCurosr(cursor);
		}
	}
	
	/**
	 * Sets isEnd to '1' on the one status row of the pair. If no row matches, nothing changes and
	 * no error is raised.
	 */
	public void endFormByTrainingID(String training_id, String train_mission_id) {
		try {
			String _sql = "update form_count set " + "isEnd = '1' "
					+ "where training_id = ?"
					+ " and train_mission_id = ?";
			extraDB.execSQL(_sql, new Object[] { String.valueOf(training_id),
					String.valueOf(train_mission_id) });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * 判断整个表单是否已经完成
	 * @param training_id
	 * @param train_mission_id
	 * @return
	 */
	public boolean isComplete(String training_id, String train_mission_id) {
		Cursor cursor = null;
		try {
			String sql = "select * from form_count where " + "training_id = ?"
					+ " and train_mission_id = ?";
			cursor = extraDB.rawQuery(sql, new String[] {
					String.valueOf(training_id), String.valueOf(train_mission_id) });

			String result = null;
			// With no row, result stays null. Completeness is stored as text, so only the exact
			// string "100" counts as complete; "100.0" or "99" both give false.
			if (cursor != null && cursor.moveToFirst()) {
				result = cursor.getString(cursor.getColumnIndex("completeness"));
			}
			return "100".equals(result);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				closeCurosr(cursor);
			}
		}
		return false;
	}
	
	/**
	 * Returns true only when updateTime exactly equals the stored last_modify_time of the pair. An
	 * updateTime that StringUtil.isNull reports returns false before any query. A missing row
	 * leaves last_modify_time null, so equals gives false. The comparison is plain string
	 * equality, so the same moment written in another format does not match.
	 */
	public boolean isALLTimeRight(String training_id, String train_mission_id, String updateTime) {
		boolean allTimeRight = false;
		if (StringUtil.isNull(updateTime)) {
			return allTimeRight;
		}
		Cursor cursor = null;
		try {
			String sql = "select * from form_count where " + "training_id = ?"
					+ " and train_mission_id = ?";
			cursor = extraDB.rawQuery(sql, new String[] {
					String.valueOf(training_id), String.valueOf(train_mission_id) });

			String last_modify_time = null;
			if (cursor != null && cursor.moveToFirst()) {
				last_modify_time = cursor.getString(cursor.getColumnIndex("last_modify_time"));
			}
			allTimeRight = updateTime.equals(last_modify_time);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				closeCurosr(cursor);
			}
		}
		return allTimeRight;
	}

	/**
	 * 更新表单完成度
	 * 
	 * @param training_id
	 * @param train_mission_id
	 * @param completeness
	 * @return
	 */
	public boolean updateCompleteness(String training_id,
			String train_mission_id, String completeness) {
		// Stays true unless execSQL throws SQLException, so an update that matches no row still
		// returns true.
		boolean result = true;
		try {
			String sql = "update form_count set completeness = ?"
					+ " where training_id = ?"
					+ " and train_mission_id = ?";
			extraDB.execSQL(sql, new Object[] { String.valueOf(completeness),
					String.valueOf(training_id), String.valueOf(train_mission_id) });
		} catch (SQLException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Writes isCommit for the pair exactly as given. A failure is only printed, so the caller gets
	 * no signal.
	 */
	public void updateCommit(String training_id, String train_mission_id,
			String isCommit) {
		try {
			String sql = "update form_count set isCommit = ?"
					+ " where training_id = ?"
					+ " and train_mission_id = ?";
			extraDB.execSQL(sql, new Object[] { String.valueOf(isCommit),
					String.valueOf(training_id), String.valueOf(train_mission_id) });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores time verbatim. isALLTimeRight and getLastModifyTime later compare or return this same
	 * text, so it matches only in the exact form stored here.
	 */
	public void updateLastModifyTime(String training_id, String train_mission_id, String time) {
		try {
			String sql = "update form_count set last_modify_time = ?"
					+ " where training_id = ?"
					+ " and train_mission_id = ?";
			extraDB.execSQL(sql, new Object[] { String.valueOf(time),
					String.valueOf(training_id), String.valueOf(train_mission_id) });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取该表单的最新修改时间
	 * @param training_id
	 * @param train_mission_id
	 * @return
	 */
	public String getLastModifyTime(String training_id, String train_mission_id) {
		Cursor cursor = null;
		try {
			String sql = "select * from form_count where " + "training_id = ?"
					+ " and train_mission_id = ?";
			cursor = extraDB.rawQuery(sql, new String[] {
					String.valueOf(training_id), String.valueOf(train_mission_id) });

			// A null result can mean there is no status row, the stored value is NULL, or an
			// exception was caught; the caller cannot tell these apart.
			String result = null;
			if (cursor != null && cursor.moveToFirst()) {
				result = cursor.getString(cursor.getColumnIndex("last_modify_time"));
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				closeCurosr(cursor);
			}
		}
		return null;
	}

	/** 刷新训练计划数据 */
	public boolean refreshTainingCounts(List<Map<String, String>> list,
			String userid) {
		// Replaces the user's list: every training_count row of userid is deleted first, then one
		// row is inserted per map, so an empty list leaves the user with no plans. Input keys are
		// CamelCase names such as TrainingId, mapped onto snake_case columns. A missing key puts
		// null into ContentValues and stores NULL.
		try {
			String sql = "delete from training_count where userid = ?";
			extraDB.execSQL(sql, new Object[] { String.valueOf(userid) });
			Iterator<Map<String, String>> iter = list.iterator();
			ContentValues values = null;
			while (iter.hasNext()) {
				Map<String, String> map = iter.next();
				values = new ContentValues();
				values.put("userid", userid);
				values.put("training_id", map.get("TrainingId"));
				values.put("training_name", map.get("TrainingName"));
				values.put("training_content", map.get("TrainingContent"));
				values.put("course_name", map.get("TrainingCourseName"));
				values.put("course_url", map.get("TrainingImageUrl"));
				extraDB.insert("training_count", null, values);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/** 获得训练计划列表数据 */
	public List<HashMap<String, String>> getTainingCounts(String userid) {
		// Returns one map per training_count row of userid, keyed by column name rather than by
		// the CamelCase keys refreshTainingCounts reads. userid itself is not copied. No rows
		// gives an empty list, and errors propagate to the caller.
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		String sql = " select * from training_count where userid = ?";
		Cursor cursor = extraDB.rawQuery(sql, new String[] { String.valueOf(userid) });
		while (cursor.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("training_id",
					cursor.getString(cursor.getColumnIndex("training_id")));
			map.put("training_name",
					cursor.getString(cursor.getColumnIndex("training_name")));
			map.put("training_content",
					cursor.getString(cursor.getColumnIndex("training_content")));
			map.put("course_name",
					cursor.getString(cursor.getColumnIndex("course_name")));
			map.put("course_url",
					cursor.getString(cursor.getColumnIndex("course_url")));
			list.add(map);
		}
		closeCurosr(cursor);
		return list;
	}

	/** 获得表单列表数据 */
	public List<HashMap<String, String>> getFormCounts(String training_id) {
		// Returns one map per form_count row of the training, keyed by column name; form_title is
		// not copied. Values are the stored strings, so a row just made by refreshFormCounts shows
		// completeness "0", isCommit "0" and isEnd "0".
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		String sql = " select * from form_count where training_id = ?";
		Cursor cursor = extraDB.rawQuery(sql, new String[] { String.valueOf(training_id) });
		while (cursor.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("training_id",
					cursor.getString(cursor.getColumnIndex("training_id")));
			map.put("train_mission_id", cursor.getString(cursor
					.getColumnIndex("train_mission_id")));
			map.put("form_type",
					cursor.getString(cursor.getColumnIndex("form_type")));
			map.put("completeness",
					cursor.getString(cursor.getColumnIndex("completeness")));
			map.put("last_modify_time", cursor.getString(cursor
					.getColumnIndex("last_modify_time")));
			map.put("isCommit", cursor.getString(cursor.getColumnIndex("isCommit")));
			map.put("isEnd", cursor.getString(cursor.getColumnIndex("isEnd")));
			list.add(map);
		}

		closeCurosr(cursor);
		return list;
	}

	
	/**
	 * 更新表单1，arr 的前两项为 train_mission_id 和 training_id，同时用作更新条件
	 */
	public boolean updateForm1(String[] arr) {
		// The SET list has 31 plain ? placeholders, numbered 1 to 31 by SQLite, and the WHERE
		// clause reuses ?1 and ?2. So arr needs 31 entries, with arr[0] the train_mission_id and
		// arr[1] the training_id of the row to replace. Every column is overwritten, including
		// train_record_id and all 28 rows. Because the match uses arr's own ids, the key columns
		// keep their values. A true result only means no SQLException, not that a row matched.
		boolean result = true;
		try {
			String sql = "update form1 set "
					+ "train_mission_id =? ,training_id =?,train_record_id =?,"
					+ "row1 =?,row2 =?,row3 =?,row4 =?,row5 =?,row6 =?,row7 =?,row8 =?,row9 =?,row10 =?,row11 =?,"
					+ "row12 =?,row13 =?,row14 =?,row15 =?,row16 =?,row17 =?,row18 =?,row19 =?,row20 =?,row21 =?,"
					+ "row22 =?,row23 =?,row24 =?,row25 =?,row26 =?,row27 =?,row28 =? "
					+ " where train_mission_id = ?1"
					+ " and training_id = ?2";
			extraDB.execSQL(sql, arr);
		} catch (SQLException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public String[] queryForm1(String training_id, String train_mission_id) {
		// Copies columns 0 to 30 of the first matching row by position. Since refreshFormCounts
		// inserts FormId and training_id as the first two values, arr[0] and arr[1] hold the same
		// keys updateForm1 expects, so an edited array can be passed straight back. No row closes
		// the cursor and returns null.
		String[] arr = new String[31];
		String sql = " select * from form1 where training_id = ?"
				+ " and train_mission_id = ?";
		Cursor corsor = extraDB.rawQuery(sql, new String[] {
				String.valueOf(training_id), String.valueOf(train_mission_id) });
		if (corsor.getCount() > 0) {
			corsor.moveToFirst();
			for (int i = 0; i < arr.length; i++) {
				arr[i] = corsor.getString(i);
			}
		} else {
			// 没有该表单的数据
			closeCurosr(corsor);
			return null;
		}
		
		closeCurosr(corsor);
		return arr;
	}
	
	

	/**
	 * 更新表单2，arr 的前两项为 train_mission_id 和 training_id，同时用作更新条件
	 */
	public boolean updateForm2(String[] arr) {
		// Uses the same ?1 and ?2 scheme as updateForm1, with 19 SET columns, so arr needs 19
		// entries with the keys in arr[0] and arr[1].
		boolean result = true;
		try {
			String sql = "update form2 set "
					+ " train_mission_id =? ,training_id =?,train_record_id =?,"
					+ "row1 =?,row2 =?,row3 =?,row4 =?,row5 =?,row6 =?,row7 =?,row8 =?,row9 =?,row10 =?,row11 =?,"
					+ "row12 =?,row13 =?,row14 =?,row15 =?,row16 =? "
					+ " where train_mission_id = ?1"
					+ " and training_id = ?2";
			extraDB.execSQL(sql, arr);
		} catch (SQLException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public String[] queryForm2(String training_id, String train_mission_id) {
		// Reads 19 columns: the 18 bound values plus the '' column that refreshFormCounts inserts
		// into form2.
		String[] arr = new String[19];
		String sql = " select * from form2 where training_id = ?"
				+ " and train_mission_id = ?";
		Cursor corsor = extraDB.rawQuery(sql, new String[] {
				String.valueOf(training_id), String.valueOf(train_mission_id) });
		if (corsor.getCount() > 0) {
			corsor.moveToFirst();
			for (int i = 0; i < arr.length; i++) {
				arr[i] = corsor.getString(i);
			}
		} else {
			// 没有该表单的数据
			closeCurosr(corsor);
			return null;
		}
		closeCurosr(corsor);
		return arr;
	}
	
	/**
	 * 更新表单3，arr 的前两项为 train_mission_id 和 training_id，同时用作更新条件
	 */
	public boolean updateForm3(String[] arr) {
		// Uses the same scheme as updateForm1, with 17 SET columns, so arr needs 17 entries with
		// the keys first.
		boolean result = true;
		try {
			String sql = "update form3 set "
					+ " train_mission_id =? ,training_id =?,train_record_id =?,"
					+ "row1 =?,row2 =?,row3 =?,row4 =?,row5 =?,row6 =?,row7 =?,row8 =?,row9 =?,row10 =?,row11 =?,"
					+ "row12 =?,row13 =?,row14 =? "
					+ " where train_mission_id = ?1"
					+ " and training_id = ?2";
			extraDB.execSQL(sql, arr);
		} catch (SQLException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public String[] queryForm3(String training_id, String train_mission_id) {
		// Reads 17 columns, matching the 16 bound values plus the '' column of the form3 insert.
		String[] arr = new String[17];
		String sql = " select * from form3 where training_id = ?"
				+ " and train_mission_id = ?";
		Cursor corsor = extraDB.rawQuery(sql, new String[] {
				String.valueOf(training_id), String.valueOf(train_mission_id) });
		if (corsor.getCount() > 0) {
			corsor.moveToFirst();
			for (int i = 0; i < arr.length; i++) {
				arr[i] = corsor.getString(i);
			}
		} else {
			// 没有该表单的数据
			closeCurosr(corsor);
			return null;
		}
		closeCurosr(corsor);
		return arr;
	}

	
	/**
	 * 更新表单4，arr 的前两项为 train_mission_id 和 training_id，同时用作更新条件
	 */
	public boolean updateForm4(String[] arr) {
		// Uses the same scheme as updateForm1, with 15 SET columns, so arr needs 15 entries with
		// the keys first.
		boolean result = true;
		try {
			String sql = "update form4 set "
					+ "train_mission_id =? ,training_id =?,train_record_id =?,"
					+ "row1 =?,row2 =?,row3 =?,row4 =?,row5 =?,row6 =?,row7 =?,row8 =?,row9 =?,row10 =?,row11 =?,"
					+ "row12 =? "
					+ " where train_mission_id = ?1"
					+ " and training_id = ?2";
			extraDB.execSQL(sql, arr);
		} catch (SQLException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public String[] queryForm4(String training_id, String train_mission_id) {
		// Reads 15 columns, matching the 14 bound values plus the '' column of the form4 insert.
		String[] arr = new String[15];
		String sql = " select * from form4 where training_id = ?"
				+ " and train_mission_id = ?";
		Cursor corsor = extraDB.rawQuery(sql, new String[] {
				String.valueOf(training_id), String.valueOf(train_mission_id) });
		if (corsor.getCount() > 0) {
			corsor.moveToFirst();
			for (int i = 0; i < arr.length; i++) {
				arr[i] = corsor.getString(i);
			}
		} else {
			// 没有该表单的数据
			closeCurosr(corsor);
			return null;
		}
		closeCurosr(corsor);
		return arr;
	}
	
	
	/**
	 * 更新表单5，arr 的前两项为 train_mission_id 和 training_id，同时用作更新条件
	 */
	public boolean updateForm5(String[] arr) {
		// Uses the same scheme as updateForm1, with 28 SET columns, so arr needs 28 entries with
		// the keys first.
		boolean result = true;
		try {
			String sql = "update form5 set "
					+ " train_mission_id =? ,training_id =?,train_record_id =?,"
					+ "row1 =?,row2 =?,row3 =?,row4 =?,row5 =?,row6 =?,row7 =?,row8 =?,row9 =?,row10 =?,row11 =?,"
					+ "row12 =?,row13 =?,row14 =?,row15 =?,row16 =?,row17 =?,row18 =?,row19 =?,row20 =?,row21 =?,"
					+ "row22 =?,row23 =?,row24 =?,row25 =? "
					+ " where train_mission_id = ?1"
					+ " and training_id = ?2";
			extraDB.execSQL(sql, arr);
		} catch (SQLException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public String[] queryForm5(String training_id, String train_mission_id) {
		// Reads 28 columns, matching the 27 bound values plus the '' column of the form5 insert.
		// Returns null when no row exists.
		String[] arr = new String[28];
		String sql = " select * from form5 where training_id = ?"
				+ " and train_mission_id = ?";
		Cursor corsor = extraDB.rawQuery(sql, new String[] {
				String.valueOf(training_id), String.valueOf(train_mission_id) });
		if (corsor.getCount() > 0) {
			corsor.moveToFirst();
			for (int i = 0; i < arr.length; i++) {
				arr[i] = corsor.getString(i);
			}
		} else {
			// 没有该表单的数据
			closeCurosr(corsor);
			return null;
		}
		closeCurosr(corsor);
		return arr;
	}
	
}
