/*
 * Names the Eorti table and its columns, one row per feast or saint's day; EortiModel's long
 * constructor takes one argument per column in this same order, after the id.
 */
package gr.dorvomex.athonitetime.eortologio.db;

import android.provider.BaseColumns;

/**
 * Defines the data layer of the "Eorti" table
 */
public class EortiContract {

    /**
     * As in the other contracts, BaseColumns adds _ID, which is distinct from the "id" column
     * here.
     */
    public static abstract class Eorti implements BaseColumns {
        public static final String TABLE_NAME = "tbl_eorti";
        public static final String COLUMN_NAME_EORTI_ID = "id";
        public static final String COLUMN_NAME_EORTI_NAME = "name";
        public static final String COLUMN_NAME_EORTI_NAME_GEN = "name_gen";
        public static final String COLUMN_NAME_EORTI_UNAME = "uname";
        public static final String COLUMN_NAME_EORTI_TYPE = "type";
        public static final String COLUMN_NAME_EORTI_ORDER_WITHIN_DAY = "order_within_day";
        public static final String COLUMN_NAME_EORTI_PHOTO = "photo";
        public static final String COLUMN_NAME_EORTI_TROPARIA = "troparia";
        public static final String COLUMN_NAME_EORTI_BIOS = "bios";
        public static final String COLUMN_NAME_EORTI_MONASTIRIAKI_EORTI = "monastiriaki_eorti";
        /**
         * A movable feast is placed by its day offset from Easter in from_easter, not by the month
         * and day columns.
         */
        public static final String COLUMN_NAME_EORTI_KINITI_EORTI = "kiniti_eorti";
        public static final String COLUMN_NAME_EORTI_FROM_EASTER = "from_easter";
        public static final String COLUMN_NAME_EORTI_MONTH = "month";
        public static final String COLUMN_NAME_EORTI_DAY = "day";
        /**
         * A non-blank code makes the model take its dates from precomputed calendar values or from
         * a "NewSaint-" pattern instead of month and day.
         */
        public static final String COLUMN_NAME_EORTI_CODE = "code";
        public static final String COLUMN_NAME_EORTI_AI = "ai";
        public static final String COLUMN_NAME_EORTI_ONOMATA = "onomata";
    }
}
