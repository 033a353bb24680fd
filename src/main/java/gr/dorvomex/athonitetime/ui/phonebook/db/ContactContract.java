package gr.dorvomex.athonitetime.ui.phonebook.db;

import android.provider.BaseColumns;

public final class ContactContract {

    //------------------------------------------------------------------------------
    //NEW APPRAOCH: ALL PARENTS AND CHILDREN IN ONE TABLE
    //------------------------------------------------------------------------------
    /* Inner class that defines the Contact table contents */
    public static abstract class Contact implements BaseColumns {
        public static final String TABLE_NAME = "tbl_contact";

        //Contains individuals, monasteries, included monasteries and sketes, administrations.
        public static final String COLUMN_NAME_CONTACT_ID = "id";                   //unique ID of contact
        public static final String COLUMN_NAME_CONTACT_CATEGORYID = "catid";        //related category
        /**
         * A typeid of 0 marks a contact that also exists as a category with the same name under
         * the same parent; the helper joins on this.
         */
        public static final String COLUMN_NAME_CONTACT_TYPEID = "typeid";           //type of contact determines layout / fields
        public static final String COLUMN_NAME_CONTACT_NAME = "name";               //name of contact (in the case of admins it holds it's abbreviation)
        public static final String COLUMN_NAME_CONTACT_ELDER = "elder";             //name of elder if contact is a skete
        public static final String COLUMN_NAME_CONTACT_FULLNAME = "fullname";       //full name of contact (in the case of admins holds the description)
        /**
         * Searches match against the u-columns. SQLite's LIKE folds case only for ASCII, and
         * search terms arrive upper-cased and without tonos or dialytika, so these columns must be
         * stored the same way to match.
         */
        public static final String COLUMN_NAME_CONTACT_UNAME = "uname";             //a name without tonos for search
        public static final String COLUMN_NAME_CONTACT_UELDER = "uelder";           //a elder without tonos for search
        public static final String COLUMN_NAME_CONTACT_UFULLNAME = "ufullname";     //a full name without tonos for search
    }

}
