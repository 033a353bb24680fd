/*
 * Names the Eyaggelion readings table and its columns, in the same pattern as the Apostolos
 * contract, for queries that load readings by date or by period.
 */
package gr.dorvomex.athonitetime.eortologio.db;

import android.provider.BaseColumns;

/**
 * Defines the data layer of the "Eyaggelion" table
 */
public class EyaggelionContract {

    public static abstract class Eyaggelion implements BaseColumns {
        public static final String TABLE_NAME = "tbl_eyaggelion";
        /**
         * The key column is spelled "ID" here but "id" in the other tables; SQLite matches column
         * names without regard to case.
         */
        public static final String COLUMN_NAME_EYAGGELION_ID = "ID";
        public static final String COLUMN_NAME_EYAGGELION_DAY = "day";
        public static final String COLUMN_NAME_EYAGGELION_DAY_PERIODOY = "day_periodoy";
        public static final String COLUMN_NAME_EYAGGELION_MONTH = "month";
        public static final String COLUMN_NAME_EYAGGELION_PERIODOS = "periodos";
        public static final String COLUMN_NAME_EYAGGELION_TITLOS_PERIODOY = "titlos_periodoy";
        public static final String COLUMN_NAME_EYAGGELION_EOTHINON = "eothinon";
        public static final String COLUMN_NAME_EYAGGELION_KEIMENO = "keimeno";
        public static final String COLUMN_NAME_EYAGGELION_TITLOS_XWRIOY = "titlos_xwrioy";
        /**
         * The constant name ends in AGIOY while the stored column is "typos_agiou", so queries
         * should use the constant rather than retype the name.
         */
        public static final String COLUMN_NAME_EYAGGELION_TYPOS_AGIOY = "typos_agiou";
        public static final String COLUMN_NAME_EYAGGELION_CODE = "code";
    }
}
