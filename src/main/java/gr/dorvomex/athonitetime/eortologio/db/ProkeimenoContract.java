/*
 * Names the tbl_prokeimeno table. Its rows are keyed by hxos and day, and ProkeimenoModel.decrypt
 * may decrypt its text columns stixos and allhlouia.
 */
package gr.dorvomex.athonitetime.eortologio.db;

import android.provider.BaseColumns;

public class ProkeimenoContract {

	public ProkeimenoContract() {

	}

	public static abstract class Prokeimeno implements BaseColumns {
		public static final String TABLE_NAME = "tbl_prokeimeno";

		public static final String COLUMN_NAME_PROKEIMENO_ID = "id";
		public static final String COLUMN_NAME_PROKEIMENO_HXOS = "hxos";
		public static final String COLUMN_NAME_PROKEIMENO_DAY = "day";
		public static final String COLUMN_NAME_PROKEIMENO_STIXOS = "stixos";
		public static final String COLUMN_NAME_PROKEIMENO_ALLHLOUIA  = "allhlouia";
	}

}
