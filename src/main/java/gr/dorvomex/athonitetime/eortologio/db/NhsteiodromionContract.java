/*
 * Names the tbl_nhsteiodromion table and its id, month, day and type columns; NhsteiodromionModel
 * has one field per column. The nested class is abstract and holds only constants, so it is never
 * instantiated.
 */
package gr.dorvomex.athonitetime.eortologio.db;

import android.provider.BaseColumns;

public class NhsteiodromionContract {
	
	public NhsteiodromionContract() {}
	
	public static abstract class Nhsteiodromion implements BaseColumns {
		public static final String TABLE_NAME = "tbl_nhsteiodromion";
		
		public static final String COLUMN_NAME_NHSTEIODROMION_ID = "id";
		public static final String COLUMN_NAME_NHSTEIODROMION_MONTH = "month";
		public static final String COLUMN_NAME_NHSTEIODROMION_DAY = "day";
		public static final String COLUMN_NAME_NHSTEIODROMION_TYPE = "type";
	}

}
