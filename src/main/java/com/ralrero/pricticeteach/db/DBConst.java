/*
 * Holds the database file name, the schema version, the table names and the create statements for
 * seven tables: five form tables keyed by mission, training and record ids, one per-form status
 * table and one training table. Interface fields are implicitly public static final, so DBManager
 * reads them as constants.
 */
package com.ralrero.pricticeteach.db;

public interface DBConst {

	public static String DBNAME = "fr.db";

	/**
	 * Passed to SQLiteOpenHelper; raising it makes the helper call onUpgrade on the app database
	 * when it is next opened.
	 */
	public static int DATABASE_VERSION = 1;

	/**
	 * The create statements below spell table names as literals, so changing one of these
	 * constants does not rename its table; keep each pair in step.
	 */
	public static String TABLE_NAME_TRAIN_COUNT = "training_count";

	public static String TABLE_NAME_FORM_1 = "form1";

	public static String TABLE_NAME_FORM_2 = "form2";

	public static String TABLE_NAME_FORM_3 = "form3";

	public static String TABLE_NAME_FORM_4 = "form4";

	public static String TABLE_NAME_FORM_5 = "form5";

	public static String TABLE_NAME_FORM_COUNT = "form_count";

	/**
	 * Every create statement uses if not exists, so running it on each DBManager construction
	 * leaves an existing table and its rows untouched. SQLite does not enforce varchar lengths, so
	 * longer values are still stored. The completeness, isCommit and isEnd columns hold strings.
	 */
	public static final String SQL_CREATE_FORM_COUNT = " create table if not exists form_count(" + "training_id varchar(40)," + "train_mission_id varchar(40)," + "form_title varchar(40)," + "form_type varchar(40)," + "completeness varchar(5)," + "last_modify_time varchar(20)," + "isCommit varchar(5)," + "isEnd varchar(5)) ";

	/**
	 * There is no primary key or unique constraint, so the same mission, training and record ids
	 * can appear in several rows; row1 to row16 are varchar(120), row17 to row28 text.
	 */
	public static final String SQL_CREATE_FORM_1 = " create table if not exists form1(" + "train_mission_id varchar(40)," + "training_id varchar(40)," + "train_record_id varchar(40)," + "row1 varchar(120)," + "row2 varchar(120)," + "row3 varchar(120)," + "row4 varchar(120)," + "row5 varchar(120)," + "row6 varchar(120)," + "row7 varchar(120)," + "row8 varchar(120)," + "row9 varchar(120)," + "row10 varchar(120)," + "row11 varchar(120)," + "row12 varchar(120)," + "row13 varchar(120)," + "row14 varchar(120)," + "row15 varchar(120)," + "row16 varchar(120)," + "row17 text," + "row18 text," + "row19 text," + "row20 text," + "row21 text," + "row22 text," + "row23 text," + "row24 text," + "row25 text," + "row26 text," + "row27 text," + "row28 text) ";

	public static final String SQL_CREATE_FORM_2 = " create table if not exists form2(" + "train_mission_id varchar(40)," + "training_id varchar(40)," + "train_record_id varchar(40)," + "row1 varchar(120)," + "row2 varchar(120)," + "row3 varchar(120)," + "row4 varchar(120)," + "row5 varchar(120)," + "row6 varchar(120)," + "row7 varchar(120)," + "row8 varchar(120)," + "row9 text," + "row10 text," + "row11 text," + "row12 text," + "row13 text," + "row14 text," + "row15 text," + "row16 text " + ") ";

	public static final String SQL_CREATE_FORM_3 = " create table if not exists form3(" + "train_mission_id varchar(40)," + "training_id varchar(40)," + "train_record_id varchar(40)," + "row1 varchar(120)," + "row2 varchar(120)," + "row3 varchar(120)," + "row4 varchar(120)," + "row5 varchar(120)," + "row6 varchar(120)," + "row7 varchar(120)," + "row8 varchar(120)," + "row9 text," + "row10 text," + "row11 text," + "row12 text," + "row13 text," + "row14 text" + ")";

	public static final String SQL_CREATE_FORM_4 = " create table if not exists form4(" + "train_mission_id varchar(40)," + "training_id varchar(40)," + "train_record_id varchar(40)," + "row1 varchar(120)," + "row2 varchar(120)," + "row3 varchar(120)," + "row4 varchar(120)," + "row5 varchar(120)," + "row6 varchar(120)," + "row7 varchar(120)," + "row8 text," + "row9 text," + "row10 text," + "row11 text," + "row12 text"

	+ ")";

	public static final String SQL_CREATE_FORM_5 = " create table if not exists form5(" + "train_mission_id varchar(40)," + "training_id varchar(40)," + "train_record_id varchar(40)," + "row1 varchar(120)," + "row2 varchar(120)," + "row3 varchar(120)," + "row4 varchar(120)," + "row5 varchar(120)," + "row6 varchar(120)," + "row7 varchar(120)," + "row8 varchar(120)," + "row9 varchar(120)," + "row10 varchar(120)," + "row11 varchar(120)," + "row12 varchar(120)," + "row13 varchar(120)," + "row14 varchar(120)," + "row15 varchar(120)," + "row16 varchar(120)," + "row17 varchar(120)," + "row18 varchar(120)," + "row19 varchar(120)," + "row20 varchar(120)," + "row21 varchar(120)," + "row22 text," + "row23 text," + "row24 text," + "row25 text" + ")";

	public static final String SQL_CREATE_TRAINING_COUNT = " create table if not exists training_count(" + "userid varchar(50)," + "training_id varchar(40)," + "training_name varchar(80)," + "training_content text," + "course_name varchar(80)," + "course_url text" + ") ";

}
