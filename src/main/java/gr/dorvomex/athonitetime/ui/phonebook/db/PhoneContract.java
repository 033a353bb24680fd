package gr.dorvomex.athonitetime.ui.phonebook.db;

import android.provider.BaseColumns;

public final class PhoneContract {

    /*
    * Inner class that defines the Phone table contents
    * Relation phone-contact: every phone has 1 contact as parent
    * */
    public static abstract class Phone implements BaseColumns {
        public static final String TABLE_NAME = "tbl_phone";

        public static final String COLUMN_NAME_PHONE_ID = "id";                 //unique ID of phone
        public static final String COLUMN_NAME_PHONE_CONTACTID = "contactid";   //related contact
        public static final String COLUMN_NAME_PHONE_TYPENAME = "typename";     //phone description (e.g. Office, Fax etc.)
        /**
         * Search matches a substring of this column, so the stored format decides which typed
         * digits find the contact.
         */
        public static final String COLUMN_NAME_PHONE_PHONE = "phonenumber";     //phone number
    }

}
