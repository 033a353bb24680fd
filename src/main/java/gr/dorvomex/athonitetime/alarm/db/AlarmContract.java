/*
 * Names the alarm table and its columns as string constants, so SQL and cursor code can refer to
 * them in one place. The constant names parallel AlarmModel's fields, such as timeHour,
 * isByzantineTime and ringtoneVolume.
 */
package gr.dorvomex.athonitetime.alarm.db;

import android.provider.BaseColumns;

public final class AlarmContract {
	/**
	 * Implementing BaseColumns adds the inherited _ID and _COUNT constants, which gives the table
	 * the conventional "_id" row key beside the columns listed here.
	 */
	public static abstract class Alarm implements BaseColumns {
        public static final String TABLE_NAME = "alarm";
        public static final String COLUMN_NAME_ALARM_TIME_HOUR = "hour";
        public static final String COLUMN_NAME_ALARM_TIME_MINUTE = "minute";
        public static final String COLUMN_NAME_ALARM_BYZANTINE = "byzantine";
        public static final String COLUMN_NAME_ALARM_BYZANTINE_HOUR = "byzhour";
        public static final String COLUMN_NAME_ALARM_BYZANTINE_MINUTE = "byzminute";
        public static final String COLUMN_NAME_ALARM_REPEAT_WEEKLY = "weekly";
        public static final String COLUMN_NAME_ALARM_REPEAT_DAYS = "days";
        public static final String COLUMN_NAME_ALARM_ENABLED = "enabled";
        public static final String COLUMN_NAME_ALARM_NAME = "name";
        public static final String COLUMN_NAME_ALARM_COMMENTS = "comments";
        public static final String COLUMN_NAME_ALARM_LAST_FIRED = "lastfired";
        public static final String COLUMN_NAME_ALARM_RINGTONE = "ringtone";
        public static final String COLUMN_NAME_ALARM_RINGTONE_EXTERNAL = "ringtoneexternal";
        public static final String COLUMN_NAME_ALARM_RINGTONE_VOLUME = "ringtonevolume";
    }
}
