/*
 * Names the section table columns and builds its create statement.
 */
package com.solriren.data.db;

import android.provider.BaseColumns;

public class SectionDB {

	public static class SectionColumns implements BaseColumns {
		public static final String TABLE_NAME = "section";
		public static final String SECTION_NUMBER = "section_number";
		public static final String AYA_START = "aya_start";
		public static final String AYA_END = "aya_end";
	}

	/**
	 * Each row stores a section_number with aya_start and aya_end as INTEGER, with no defaults or
	 * uniqueness, so the same section_number can appear more than once.
	 */
	public static String createTable() {
		return "CREATE TABLE " + SectionColumns.TABLE_NAME + "("
				+ SectionColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ SectionColumns.SECTION_NUMBER + " INTEGER, "
				+ SectionColumns.AYA_START + " INTEGER, "
				+ SectionColumns.AYA_END + " INTEGER "
				+ ")";
	}

}
