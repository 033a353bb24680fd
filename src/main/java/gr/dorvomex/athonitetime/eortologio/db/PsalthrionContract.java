/*
 * Names the tbl_psalthrion table and its columns. Unlike the other tables, its id column is
 * spelled "ID" in upper case, so code matching column names as Java strings must use that
 * spelling.
 */
package gr.dorvomex.athonitetime.eortologio.db;

import android.provider.BaseColumns;

public class PsalthrionContract {

	public PsalthrionContract() {

	}

	public static abstract class Psalthrion implements BaseColumns {

		public static final String TABLE_NAME = "tbl_psalthrion";
		public static final String COLUMN_NAME_PSALTHRION_ID = "ID";
		public static final String COLUMN_NAME_PSALTHRION_KATHISMA = "kathisma";
		public static final String COLUMN_NAME_PSALTHRION_STIXOS = "stixos";
		public static final String COLUMN_NAME_PSALTHRION_KEIMENO = "keimeno";
		public static final String COLUMN_NAME_PSALTHRION_SXOLIA = "sxolia";
		
	}

}
