/*
 * Names the community_progress columns and builds the SQL for that table, whose counters all start
 * at 0.
 */
package com.solriren.data.db;

import android.provider.BaseColumns;

public class CommunityProgressDB {

	public static class CommunityProgresColumns implements BaseColumns {
		public static final String TABLE_NAME = "community_progress";
		public static final String COMMUNITY_VERSES = "community_verses";
		public static final String COMMUNITY_READERS = "community_readers";
		public static final String COMMUNITY_EVENTS = "community_events";
		public static final String USER_VERSES = "user_verses";
		public static final String USER_QURANS = "user_qurans";
		public static final String USER_WEEK_VERSES = "user_week_verses";
		public static final String USER_WEEK_QURANS = "user_week_qurans";
	}

	/**
	 * _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so an insert may give its own id, and an
	 * insert of just an id yields a row of zeros. Columns are created with user_week_verses before
	 * user_qurans, unlike the constant order above, and positional cursor indexes follow the table
	 * order.
	 */
	public static String createTable() {
		return "CREATE TABLE " + CommunityProgresColumns.TABLE_NAME + "("
				+ CommunityProgresColumns._ID + " INTEGER PRIMARY KEY, "
				+ CommunityProgresColumns.COMMUNITY_VERSES + " INTEGER DEFAULT 0, "
				+ CommunityProgresColumns.COMMUNITY_READERS + " INTEGER DEFAULT 0, "
				+ CommunityProgresColumns.COMMUNITY_EVENTS + " INTEGER DEFAULT 0, "
				+ CommunityProgresColumns.USER_VERSES + " INTEGER DEFAULT 0, "
				
				+ CommunityProgresColumns.USER_WEEK_VERSES + " INTEGER DEFAULT 0, "
				
				+ CommunityProgresColumns.USER_QURANS + " INTEGER DEFAULT 0,"
				
				+ CommunityProgresColumns.USER_WEEK_QURANS + " INTEGER DEFAULT 0"
				+ ")";
	}
}
