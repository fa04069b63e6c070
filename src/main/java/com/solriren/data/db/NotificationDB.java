/*
 * Names the notification table columns and builds the SQL that creates it.
 */
package com.solriren.data.db;

import android.provider.BaseColumns;

public class NotificationDB {

	public static class NotificationColumns implements BaseColumns {
		public static final String TABLE_NAME = "notification";
		public static final String TITLE = "title";
		public static final String MESSAGE = "message";
		public static final String SENDING_TIME = "sending_time";
	}

	/**
	 * An insert that leaves out sending_time records the UTC time of the insert as text; plain
	 * CREATE TABLE fails if the table exists.
	 */
	public static String createTable() {
		return "CREATE TABLE " + NotificationColumns.TABLE_NAME + "("
				+ NotificationColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ NotificationColumns.TITLE + " TEXT, "
				+ NotificationColumns.MESSAGE + " TEXT, "
				+ NotificationColumns.SENDING_TIME + " TIMESTAMP DEFAULT CURRENT_TIMESTAMP "
				+ ")";
	}

}
