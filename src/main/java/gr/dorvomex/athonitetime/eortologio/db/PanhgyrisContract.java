/*
 * Names the tbl_agioreitikes_panhgyreis table and its columns: feast, institution, a moving-feast
 * flag, an offset from Easter, a month and day, and a code. PanhgyrisModel has one field for each
 * column and adds a computed date. Column names are lower case except where BaseColumns supplies
 * its own constants.
 */
package gr.dorvomex.athonitetime.eortologio.db;

import android.provider.BaseColumns;

public class PanhgyrisContract {
	
	public PanhgyrisContract() {}
	
	public static abstract class Panhgyris implements BaseColumns {
		public static final String TABLE_NAME = "tbl_agioreitikes_panhgyreis";
		
		public static final String COLUMN_NAME_PANHGYRIS_ID = "id";
		public static final String COLUMN_NAME_PANHGYRIS_EORTI = "eorti";
		public static final String COLUMN_NAME_PANHGYRIS_KA8IDRYMA = "ka8idryma";
		public static final String COLUMN_NAME_PANHGYRIS_KINITI_EORTI = "kiniti_eorti";
		public static final String COLUMN_NAME_PANHGYRIS_FROM_EASTER = "from_easter";
		public static final String COLUMN_NAME_PANHGYRIS_MONTH = "month";
		public static final String COLUMN_NAME_PANHGYRIS_DAY = "day";
		public static final String COLUMN_NAME_PANHGYRIS_CODE = "code";
	}

}
