package gr.dorvomex.athonitetime.ui.phonebook.db;

import android.provider.BaseColumns;

/**
 * Category and its contract hold every category level in one table, linked child to parent through
 * pid.
 */
public final class CategoryContract {

    //------------------------------------------------------------------------------
    //NEW APPRAOCH: ALL PARENTS AND CHILDREN IN ONE TABLE
    //------------------------------------------------------------------------------
    /* Inner class that defines the Category table contents */
    public static abstract class Category implements BaseColumns {
        public static final String TABLE_NAME = "tbl_category";

        //Max levels is 3 (plus an abstract top level with ID = 0)
        public static final String COLUMN_NAME_CATEGORY_ID = "id";          //unique ID of category
        /**
         * Children of the abstract top level carry pid 0. The helper's path walk stops at a pid of
         * 0 or below.
         */
        public static final String COLUMN_NAME_CATEGORY_PID = "pid";        //parend ID of category (unique ID of parent)
        public static final String COLUMN_NAME_CATEGORY_NAME = "name";      //name of category
    }

}
