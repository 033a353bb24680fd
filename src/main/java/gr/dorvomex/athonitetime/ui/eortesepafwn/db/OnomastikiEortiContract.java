/*
 * Names the onomastiki_eorti table and its columns for the database helper. The column strings
 * equal the matching contact-table ones, but they belong to a separate table.
 */
package gr.dorvomex.athonitetime.ui.eortesepafwn.db;

import android.provider.BaseColumns;

public class OnomastikiEortiContract {

    /* Inner class that defines the table contents */
    public static abstract class OnomastikiEorti implements BaseColumns {
        public static final String TABLE_NAME = "onomastiki_eorti";

        public static final String COLUMN_NAME_ONOMASTIKI_EORTI_CONTACT_ID = "contact_id";
        public static final String COLUMN_NAME_ONOMASTIKI_EORTI_EORTES_IDS = "eortes_ids";
        public static final String COLUMN_NAME_ONOMASTIKI_EORTI_NOTIFY_OLD = "notify_old";
        public static final String COLUMN_NAME_ONOMASTIKI_EORTI_NOTIFY_NEW = "notify_new";
    }
}
