/*
 * Names the notes table and its columns for database queries; the row id column comes from
 * BaseColumns._ID.
 */
package gr.dorvomex.athonitetime.alarm.db;

import android.provider.BaseColumns;

public class NotesContract {

    public NotesContract() {
    }

    /* Inner class that defines the table contents */

    public static abstract class Notes implements BaseColumns {
        public static final String TABLE_NAME = "notes";
        public static final String COLUMN_NAME_NOTE_YEAR = "noteyear";
        public static final String COLUMN_NAME_NOTE_MONTH = "notemonth";
        public static final String COLUMN_NAME_NOTE_DAY = "noteday";
        public static final String COLUMN_NAME_NOTE_CONTENTS = "notecontents";
        /**
         * Column for the old-calendar flag that NoteModel also carries.
         */
        public static final String COLUMN_NAME_NOTE_OLD_CALENDAR = "noteoldcalendar";
    }
}
