/*
 * Names the tbl_onoma table, whose rows keep each name in Greek, unaccented and Latin forms. The
 * nested Onoma has the same simple name as the package's top-level Onoma class, so code outside
 * refers to it as OnomaContract.Onoma.
 */
package gr.dorvomex.athonitetime.eortologio.db;

import android.provider.BaseColumns;

public class OnomaContract {
	
	public OnomaContract() {}
	
	public static abstract class Onoma implements BaseColumns {
		public static final String TABLE_NAME = "tbl_onoma";
		
		public static final String COLUMN_NAME_ONOMA_ID = "id";
		public static final String COLUMN_NAME_ONOMA_GREEK = "greek";
		public static final String COLUMN_NAME_ONOMA_UNACCENTED = "unaccented";
		public static final String COLUMN_NAME_ONOMA_LATIN = "latin";
	}

}
