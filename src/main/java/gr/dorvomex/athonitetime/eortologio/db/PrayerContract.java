/*
 * Names the tbl_prayer table and its columns. The order column is "ordercol", which avoids the SQL
 * keyword ORDER. left_at matches the float mLeftAt in PrayerModel, and prayer_group matches its
 * int mPrayerGroup.
 */
package gr.dorvomex.athonitetime.eortologio.db;

import android.provider.BaseColumns;

public class PrayerContract {

	public PrayerContract() {}
	
	public static abstract class Prayer implements BaseColumns {
		public static final String TABLE_NAME = "tbl_prayer";
		
		public static final String COLUMN_NAME_PRAYER_ID = "id";
		public static final String COLUMN_NAME_PRAYER_NAME = "name";
		public static final String COLUMN_NAME_PRAYER_ORDER = "ordercol";
		public static final String COLUMN_NAME_PRAYER_CONTENT = "content";
		public static final String COLUMN_NAME_PRAYER_GROUP = "prayer_group";
		public static final String COLUMN_NAME_PRAYER_LEFT_AT = "left_at";
				
	}

}
