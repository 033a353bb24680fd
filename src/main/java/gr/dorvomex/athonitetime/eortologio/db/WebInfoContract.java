/*
 * Names the tbl_webinfo table, which pairs a url with stored content; WebInfoModel carries the
 * same three columns.
 */
package gr.dorvomex.athonitetime.eortologio.db;

import android.provider.BaseColumns;

public class WebInfoContract {
	
	public WebInfoContract() {}
	
	public static abstract class WebInfo implements BaseColumns {
		public static final String TABLE_NAME = "tbl_webinfo";
		
		public static final String COLUMN_NAME_WEBINFO_ID = "id";
		public static final String COLUMN_NAME_WEBINFO_URL = "url";
		public static final String COLUMN_NAME_WEBINFO_CONTENT = "content";
	}

}
