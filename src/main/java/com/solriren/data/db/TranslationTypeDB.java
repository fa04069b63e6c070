/*
 * Names the columns of a sura, aya and text table whose name is chosen at runtime, and builds its
 * create statement.
 */
package com.solriren.data.db;

import android.provider.BaseColumns;

public class TranslationTypeDB {

	public static class TranslationTypeColumns implements BaseColumns {
		/**
		 * Shared and mutable; it holds translation_english until createTable overwrites it, and
		 * any later reader sees the last name passed.
		 */
		public static String TABLE_NAME = "translation_english";
		public static final String SURA = "sura";
		public static final String AYA = "aya";
		public static final String TEXT = "text";
	}

	// Also makes TABLE_NAME point at the given table.
	public static String createTable(String textTableName) {
		TranslationTypeColumns.TABLE_NAME = textTableName;
		return "CREATE TABLE " + TranslationTypeColumns.TABLE_NAME + "("
				+ TranslationTypeColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ TranslationTypeColumns.SURA + " INTEGER, "
				+ TranslationTypeColumns.AYA + " INTEGER, "
				+ TranslationTypeColumns.TEXT + " TEXT "
				+ ")";
	}

}
