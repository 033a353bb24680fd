/*
 * Names the tbl_prayer_group table with id, name and an order column. Like tbl_prayer, it spells
 * the order column "ordercol", so queries need no quoting around the SQL keyword ORDER.
 */
package gr.dorvomex.athonitetime.eortologio.db;

import android.provider.BaseColumns;

public class PrayerGroupContract {
	
	public PrayerGroupContract() {}
	
	public static abstract class PrayerGroup implements BaseColumns {
		public static final String TABLE_NAME = "tbl_prayer_group";
		
		public static final String COLUMN_NAME_PRAYER_GROUP_ID = "id";
		public static final String COLUMN_NAME_PRAYER_GROUP_NAME = "name";
		public static final String COLUMN_NAME_PRAYER_GROUP_ORDER = "ordercol";
				
	}

}
