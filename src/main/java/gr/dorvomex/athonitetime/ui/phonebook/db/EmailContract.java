/*
 * Names the email table and its columns, where each row links one address to a contact through
 * contactid; PhonebookDBHelper builds its email lookups and the search subquery from these
 * constants.
 */
package gr.dorvomex.athonitetime.ui.phonebook.db;

import android.provider.BaseColumns;

public class EmailContract {

    /* Inner class that defines the Email table contents */
    public static abstract class Email implements BaseColumns {
        public static final String TABLE_NAME = "tbl_email";

        public static final String COLUMN_NAME_EMAIL_ID = "id";
        public static final String COLUMN_NAME_EMAIL_CONTACTID = "contactid";
        public static final String COLUMN_NAME_EMAIL_EMAIL = "email";
    }

}
