/*
 * Names the contact table and its columns as constants. The database helper's CREATE statement,
 * its ContentValues builder and its cursor reader all use them, so the three always agree on the
 * same strings.
 */
package gr.dorvomex.athonitetime.ui.eortesepafwn.db;

import android.provider.BaseColumns;

public class ContactContract {

    public static abstract class Contact implements BaseColumns {
        public static final String TABLE_NAME = "contact";

        public static final String COLUMN_NAME_CONTACT_CONTACT_ID = "contact_id";
        public static final String COLUMN_NAME_CONTACT_EORTES_IDS = "eortes_ids";
        public static final String COLUMN_NAME_CONTACT_NOTIFY_OLD = "notify_old";
        public static final String COLUMN_NAME_CONTACT_NOTIFY_NEW = "notify_new";

        /**
         * Each name column is paired with a _tok column. The _tok column holds the name's
         * ';'-delimited normalized tokens, which ContactModel builds and searches.
         */
        public static final String COLUMN_NAME_CONTACT_NAME = "onoma";
        public static final String COLUMN_NAME_CONTACT_NAME_TOK = "onoma_tok";

        public static final String COLUMN_NAME_CONTACT_SURNAME = "epwnymo";
        public static final String COLUMN_NAME_CONTACT_SURNAME_TOK = "epwnymo_tok";

    }
}
