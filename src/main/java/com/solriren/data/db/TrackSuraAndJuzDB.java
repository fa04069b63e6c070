/*
 * Names the track_sura_juzz columns and builds the SQL that creates that table.
 */
package com.solriren.data.db;

import android.provider.BaseColumns;

public class TrackSuraAndJuzDB {

	public static class TrackSuraAndJuzColumns implements BaseColumns {
		public static final String TABLE_NAME = "track_sura_juzz";
		public static final String SECTION_NUMBER = "section_number";
		public static final String AYAS = "ayas";
		public static final String READ_FROM = "read_from";
		public static final String SJ_INDEX = "sj_index";
		public static final String READ_DATE_TIME = "read_date_time";
	}

	/**
	 * UNIQUE(section_number, read_from, sj_index) allows one row per triple: inserting (1, "x", 2)
	 * twice breaks the constraint unless the caller picks a conflict policy such as replace.
	 * read_date_time is stamped on insert.
	 */
	public static String createTable() {
		return "CREATE TABLE " + TrackSuraAndJuzColumns.TABLE_NAME + "("
				+ TrackSuraAndJuzColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ TrackSuraAndJuzColumns.SECTION_NUMBER + " INTEGER, "
				+ TrackSuraAndJuzColumns.AYAS + " INTEGER, "
				+ TrackSuraAndJuzColumns.READ_FROM + " TEXT, "
				+ TrackSuraAndJuzColumns.SJ_INDEX + " INTEGER, "
				+ TrackSuraAndJuzColumns.READ_DATE_TIME + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "
				+ "UNIQUE(" + TrackSuraAndJuzColumns.SECTION_NUMBER + ", " 
				+ TrackSuraAndJuzColumns.READ_FROM + ", " + TrackSuraAndJuzColumns.SJ_INDEX + ")"
				+ ")";
	}

}
