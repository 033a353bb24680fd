/*
 * Names the Apostolos readings table and its columns as string constants, so queries and the model
 * that holds a row use one shared set of names.
 */
package gr.dorvomex.athonitetime.eortologio.db;

import android.provider.BaseColumns;

/**
 * Defines the data layer of the "Apostolos" table
 */
public class ApostolosContract {

    /**
     * Extending BaseColumns also brings in the _ID and _COUNT constants; the table's own key is
     * the separate "id" column below.
     */
    public static abstract class Apostolos implements BaseColumns {
        public static final String TABLE_NAME = "tbl_apostolos";
        public static final String COLUMN_NAME_APOSTOLOS_ID = "id";
        public static final String COLUMN_NAME_APOSTOLOS_DAY = "day";
        public static final String COLUMN_NAME_APOSTOLOS_DAY_PERIODOY = "day_periodoy";
        public static final String COLUMN_NAME_APOSTOLOS_MONTH = "month";
        public static final String COLUMN_NAME_APOSTOLOS_STIXOS = "stixos";
        public static final String COLUMN_NAME_APOSTOLOS_PROS = "pros";
        public static final String COLUMN_NAME_APOSTOLOS_KEIMENO = "keimeno";
        public static final String COLUMN_NAME_APOSTOLOS_PERIODOS = "periodos";
        public static final String COLUMN_NAME_APOSTOLOS_TITLOS_PERIODOY = "titlos_periodoy";
        public static final String COLUMN_NAME_APOSTOLOS_PTR = "ptr";
        public static final String COLUMN_NAME_APOSTOLOS_CODE = "code";
    }
}
