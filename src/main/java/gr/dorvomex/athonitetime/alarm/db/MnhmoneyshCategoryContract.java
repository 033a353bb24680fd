/*
 * Names the category table and its columns as string constants for database code. The constant
 * names parallel MnhmoneyshCategoryModel's fields, and BaseColumns adds the _ID row key.
 */
package gr.dorvomex.athonitetime.alarm.db;

import android.provider.BaseColumns;

public class MnhmoneyshCategoryContract {
	public static abstract class MnhmoneyshCategory implements BaseColumns {
        public static final String TABLE_NAME = "tbl_mnhmoneysh_category";
        public static final String COLUMN_NAME_MNHMONEYSH_CATEGORY_NAME = "name";
        public static final String COLUMN_NAME_MNHMONEYSH_CATEGORY_COMMENTS = "comments";
        public static final String COLUMN_NAME_MNHMONEYSH_CATEGORY_IS_DEAD = "is_dead";
        public static final String COLUMN_NAME_MNHMONEYSH_CATEGORY_ORDERCOL = "ordercol";
    }
}
