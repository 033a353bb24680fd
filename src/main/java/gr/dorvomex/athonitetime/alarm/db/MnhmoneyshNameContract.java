/*
 * Names the name table and its columns as string constants for database code, with BaseColumns
 * adding the _ID row key. The constant names parallel MnhmoneyshNameModel's fields.
 */
package gr.dorvomex.athonitetime.alarm.db;

import android.provider.BaseColumns;

public class MnhmoneyshNameContract {
	public static abstract class MnhmoneyshName implements BaseColumns {
        public static final String TABLE_NAME = "tbl_mnhmoneysh_name";
        public static final String COLUMN_NAME_MNHMONEYSH_NAME_NAME = "name";
        public static final String COLUMN_NAME_MNHMONEYSH_NAME_COMMENTS = "comments";
        public static final String COLUMN_NAME_MNHMONEYSH_NAME_CATEGORY = "category";
        public static final String COLUMN_NAME_MNHMONEYSH_NAME_TYPE = "type";
        public static final String COLUMN_NAME_MNHMONEYSH_NAME_IS_DEAD = "is_dead";

        /**
         * The four sleit_ columns pair with the model's sleit fields; "sleit_so_far" pairs with
         * sleitNumSoFar.
         */
        public static final String COLUMN_NAME_MNHMONEYSH_NAME_SLEIT_ACTIVE = "sleit_active";
        public static final String COLUMN_NAME_MNHMONEYSH_NAME_SLEIT_START_DATE = "sleit_start_date";
        public static final String COLUMN_NAME_MNHMONEYSH_NAME_SLEIT_NUM_TOTAL = "sleit_num_total";
        public static final String COLUMN_NAME_MNHMONEYSH_NAME_SLEIT_SO_FAR = "sleit_so_far";
        public static final String COLUMN_NAME_MNHMONEYSH_NAME_ORDERCOL = "ordercol";
    }
}
