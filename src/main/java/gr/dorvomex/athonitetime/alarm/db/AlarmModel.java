/*
 * Keeps one alarm in memory and derives its schedule and display text from it. An alarm stores a
 * world hour and minute plus a Byzantine hour and minute, and isByzantineTime tells which of the
 * two was set. The Byzantine setters and readjustWorldTimeIfAlarmIsByzantine pass the Byzantine
 * reading through the ByzantineTime helper to refresh the world fields. getWorldTimeLocal pins the
 * stored time to today's date in the default zone; getRemainingDuration and isScheduledForToday
 * then shift it by whole days using repeatWeekly and repeatingDays, and getRemainingTime turns the
 * result into words. A Context is needed for resource strings and for the helper.
 */
package gr.dorvomex.athonitetime.alarm.db;

import android.content.Context;

import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.utils.time.ByzantineTime;
import gr.dorvomex.athonitetime.utils.time.TimeUtils;

import java.util.Arrays;
import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;

public class AlarmModel implements Comparable<Object> {
	/**
	 * Reserved names that mark internal alarms. isMaintenanceAlarm, isDSTChangeAlarm and the
	 * combined check compare name to them trimmed and case-insensitively, so it never matters that
	 * these are distinct String instances.
	 */
	public static final String MAINTENANCE_ALARM_NAME = new String("MAINTENANCE_ALARM");
	public static final String DST_CHANGE_ALARM_NAME = new String("DST_CHANGE_ALARM");
	/**
	 * Indexes into repeatingDays, Sunday first. They match Joda's getDayOfWeek() % 7, which turns
	 * Sunday's 7 into 0 and keeps Monday to Saturday at 1 to 6.
	 */
	public static final int SUNDAY = 0;
	public static final int MONDAY = 1;
	public static final int TUESDAY = 2;
	public static final int WEDNESDAY = 3;
	public static final int THURSDAY = 4;
	public static final int FRIDAY = 5;
	public static final int SATURDAY = 6;

	/**
	 * Supplies resource strings and the ByzantineTime helper. The first constructor calls it at
	 * once, so it must not be null there.
	 */
	private Context context = null;

	public long id;
	public int timeHour;
	public int timeMinute;
	public int byzantineHour;
	public int byzantineMinute;
	public boolean repeatWeekly;
	public boolean isEnabled;
	public boolean isByzantineTime;
	public String name;
	public String comments;
	public long lastFiredSeconds;
	public String externalRingtoneURI;
	public int ringtone;
	public int ringtoneVolume;

	/**
	 * Seven flags indexed by the day constants. The scheduling code and getRepeatingDaysStr read
	 * them only when repeatWeekly is true, while compareTo always compares them.
	 */
	private boolean[] repeatingDays;

	/**
	 * Defaults to an enabled, one-off Byzantine alarm at 0:00, named with the localized no-name
	 * string. Because repeatWeekly is false, the fill leaves all seven days unselected.
	 */
	public AlarmModel(Context context) {
		super();
		this.context = context;
		this.id = -1;
		this.timeHour = 0;
		this.timeMinute = 0;
		this.byzantineHour = 0;
		this.byzantineMinute = 0;
		this.repeatWeekly = false;
		this.isEnabled = true;
		this.isByzantineTime = true;
		this.name = context.getString(R.string.alarm_no_name);
		this.comments = new String("");
		this.lastFiredSeconds = 0;
		this.repeatingDays = new boolean[7];
		this.ringtone = 3;
		this.externalRingtoneURI = "";
		this.ringtoneVolume = 80;

		Arrays.fill(this.repeatingDays, this.repeatWeekly);

	}

	/**
	 * Filling the days with repeatWeekly means a weekly alarm starts with all seven days selected
	 * and a one-off alarm with none. Both clock times start at 0:00.
	 */
	public AlarmModel(String name, boolean repeatWeekly, boolean enabledAlarm,
			boolean isByzantineTime, Context context) {
		super();
		this.context = context;
		this.id = -1;
		this.timeHour = 0;
		this.timeMinute = 0;
		this.byzantineHour = 0;
		this.byzantineMinute = 0;
		this.repeatWeekly = repeatWeekly;
		this.isEnabled = enabledAlarm;
		this.isByzantineTime = isByzantineTime;
		this.name = name;
		this.comments = new String("");
		this.lastFiredSeconds = 0;
		this.ringtone = 3;
		this.externalRingtoneURI = "";
		this.ringtoneVolume = 80;

		this.repeatingDays = new boolean[7];
		Arrays.fill(this.repeatingDays, this.repeatWeekly);

	}

	@Override
	public int compareTo(Object another) {
		// Any other kind of object yields -1, so this alarm sorts before it.
		if (!(another instanceof AlarmModel))
			return -1;
		AlarmModel anotherAlarm = (AlarmModel) another;
		boolean fieldsAreEqual = true;
		fieldsAreEqual = fieldsAreEqual && (this.byzantineHour == anotherAlarm.byzantineHour);
		fieldsAreEqual = fieldsAreEqual && (this.byzantineMinute == anotherAlarm.byzantineMinute);
		fieldsAreEqual = fieldsAreEqual && (this.comments.equals(anotherAlarm.comments));
		fieldsAreEqual = fieldsAreEqual && (this.isEnabled == anotherAlarm.isEnabled);
		fieldsAreEqual = fieldsAreEqual && (this.repeatWeekly == anotherAlarm.repeatWeekly);
		fieldsAreEqual = fieldsAreEqual && (this.id == anotherAlarm.id);
		fieldsAreEqual = fieldsAreEqual && (this.isByzantineTime == anotherAlarm.isByzantineTime);
		fieldsAreEqual = fieldsAreEqual && (this.name.equals(anotherAlarm.name));
		fieldsAreEqual = fieldsAreEqual && (this.timeHour == anotherAlarm.timeHour);
		fieldsAreEqual = fieldsAreEqual && (this.timeMinute == anotherAlarm.timeMinute);
		fieldsAreEqual = fieldsAreEqual && (this.ringtoneVolume == anotherAlarm.ringtoneVolume);
		// Equality needs a non-null external ringtone URI on both sides. If either is null, even
		// both, the alarms differ; otherwise the strings must match.
		fieldsAreEqual = fieldsAreEqual && (this.externalRingtoneURI != null && anotherAlarm.externalRingtoneURI != null);
		if (this.externalRingtoneURI != null && anotherAlarm.externalRingtoneURI != null) {
			fieldsAreEqual = fieldsAreEqual && this.externalRingtoneURI.equals(anotherAlarm.externalRingtoneURI);
		} else {
			fieldsAreEqual = false;
		}
		fieldsAreEqual = fieldsAreEqual && (this.ringtone == anotherAlarm.ringtone);

		// Reads the same seven indexes from the other alarm, whose array must be at least as long.
		for (int i = 0; i < repeatingDays.length; i++) {
			fieldsAreEqual = fieldsAreEqual & (this.repeatingDays[i] == anotherAlarm.repeatingDays[i]);
		}

		if (fieldsAreEqual)
			return 0;

		// Unequal alarms are ordered by today's world time, then id, then name; lastFiredSeconds
		// is never compared. An edited copy with the same time, id and name still compares
		// unequal, as AlarmDetailsFragment.askToSaveChanges needs.
		int timeCmp = getWorldTimeLocal().toDateTime().compareTo(anotherAlarm.getWorldTimeLocal().toDateTime());
		if (timeCmp != 0)
			return timeCmp;
		if (this.id != anotherAlarm.id)
			return this.id < anotherAlarm.id ? -1 : 1;
		int nameCmp = this.name.compareTo(anotherAlarm.name);
		return nameCmp != 0 ? nameCmp : 1;
	}

	/**
	 * Keeps the displayed hour and minute but reads them as a Byzantine clock reading, so
	 * setByzantineTime derives a new world time from them. An alarm that is already Byzantine is
	 * left alone.
	 */
	public void convertToByzantineAlarm() {
		if (!this.isByzantineTime) {
			this.setByzantineTime(this.timeHour, this.timeMinute);
			this.isByzantineTime = true;
		}
	}

	/**
	 * Takes the Byzantine hour and minute over as the world time unchanged, while the Byzantine
	 * fields keep their values. An alarm already in world time is left alone.
	 */
	public void convertToWorldAlarm() {
		if (this.isByzantineTime) {
			this.setWorldTimeUTC(this.byzantineHour, this.byzantineMinute);
			this.isByzantineTime = false;
		}
	}

	/**
	 * A null source leaves every field but context at Java defaults: name, comments and
	 * repeatingDays stay null, and id is 0 rather than -1.
	 */
	public AlarmModel(AlarmModel anotherAlarmToCopy, Context context) {
		super();
		this.context = context;

		if (anotherAlarmToCopy != null) {

			this.id = anotherAlarmToCopy.id;
			this.timeHour = anotherAlarmToCopy.timeHour;
			this.timeMinute = anotherAlarmToCopy.timeMinute;
			this.byzantineHour = anotherAlarmToCopy.byzantineHour;
			this.byzantineMinute = anotherAlarmToCopy.byzantineMinute;
			this.repeatWeekly = anotherAlarmToCopy.repeatWeekly;
			this.isEnabled = anotherAlarmToCopy.isEnabled;
			this.isByzantineTime = anotherAlarmToCopy.isByzantineTime;
			this.name = new String(anotherAlarmToCopy.name);
			this.comments = new String(anotherAlarmToCopy.comments);
			this.lastFiredSeconds = anotherAlarmToCopy.lastFiredSeconds;
			this.ringtone = anotherAlarmToCopy.ringtone;
			this.externalRingtoneURI = anotherAlarmToCopy.externalRingtoneURI;
			this.ringtoneVolume = anotherAlarmToCopy.ringtoneVolume;

			this.repeatingDays = new boolean[7];
			// copyOf gives the copy its own array, so toggling days on an edited copy leaves the
			// source alarm untouched.
			this.repeatingDays = Arrays.copyOf(anotherAlarmToCopy.repeatingDays, anotherAlarmToCopy.repeatingDays.length);
		}
	}

	/**
	 * Both branches work on today's date. A Byzantine alarm returns its stored Byzantine hour and
	 * minute on that date in the default zone, while a world alarm passes today's world time to
	 * the ByzantineTime helper for conversion.
	 */
	public DateTime getByzantineTime() {
		DateTime worldTimeLocal = this.getWorldTimeLocal();
		if (this.isByzantineTime) {
			return TimeUtils.newDateTimeObject(worldTimeLocal.getYear(),
					worldTimeLocal.getMonthOfYear(), worldTimeLocal.getDayOfMonth(), this.byzantineHour,
					this.byzantineMinute, 0, 0,
					DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
		} else
			return ByzantineTime.newInstance(this.context).getByzantineTime(
					worldTimeLocal);
	}

	/**
	 * Measures from now to the next firing, starting from the stored time on today's date and
	 * moving it ahead by whole days. A one-off alarm moves at most one day ahead, a weekly one up
	 * to seven.
	 */
	public Duration getRemainingDuration() {
		DateTime worldTimeLocal = this.getWorldTimeLocal();
		DateTime wlNow = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
		// Sunday, which Joda numbers 7, becomes 0 here, matching repeatingDays.
		int cdayidx = wlNow.getDayOfWeek() % 7;
		int wlTimeInMsecs = worldTimeLocal.getMillisOfDay();
		int currentTimeInMsces = wlNow.getMillisOfDay();
		Duration duration;
		DateTime oneWeekStarting = null;

		if (this.repeatWeekly) {
			int idxOfNearestFollowingDay = -1;
			int idxOfNearestFollowingWeek = -1;
			// One pass finds two candidates: the first selected day after today, and the earliest
			// selected day of the week as a fallback. The loop stops once both are known.
			for (int i = 0; i < repeatingDays.length; i++) {
				if (idxOfNearestFollowingWeek < 0 && this.repeatingDays[i])
					idxOfNearestFollowingWeek = i;
				if (idxOfNearestFollowingDay < 0 && this.repeatingDays[i] && i > cdayidx)
					idxOfNearestFollowingDay = i;
				// If nothing later in the week is selected but Sunday is, Sunday counts as the
				// next day. For example, on Friday (5) with Sunday selected, dif is -5 and the
				// alarm lands two days ahead.
				if (idxOfNearestFollowingDay < 0 && this.repeatingDays[0]
						&& i == 6)
					idxOfNearestFollowingDay = 0;
				if (idxOfNearestFollowingDay >= 0 && idxOfNearestFollowingWeek >= 0)
					break;
			}

			// the alarm is still due today, so no other day is looked at
			if (this.repeatingDays[cdayidx] && wlTimeInMsecs >= currentTimeInMsces) {
				idxOfNearestFollowingDay = -1;
				idxOfNearestFollowingWeek = -1;
			}

			// With both indexes cleared, or no day selected at all, neither branch runs and the
			// final else measures to today's time. Otherwise dif picks the shift: Tuesday (2) to
			// Thursday (4) is 2 days, while a wrap such as Friday (5) to Sunday (0) adds 7 to -5.
			if (idxOfNearestFollowingDay >= 0) {
				int dif = (idxOfNearestFollowingDay - cdayidx);
				if (dif > 0) {
					oneWeekStarting = worldTimeLocal.plusDays(dif % 7);
				} else {
					oneWeekStarting = worldTimeLocal.plusDays(dif + 7);
				}
				duration = new Duration(wlNow, oneWeekStarting);

			} else if (idxOfNearestFollowingWeek >= 0) {
				// The fallback covers a selected day earlier in the week, or today after its time
				// has passed. On Friday with only Monday set, dif is -4 and the alarm moves 3
				// days; on Wednesday evening with only Wednesday set, dif is 0 and it moves a full
				// 7.
				int dif = (idxOfNearestFollowingWeek - cdayidx);
				if (dif > 0) {
					oneWeekStarting = worldTimeLocal.plusDays(dif % 7);
				} else {
					oneWeekStarting = worldTimeLocal.plusDays(dif + 7);
				}
				duration = new Duration(wlNow, oneWeekStarting);
			} else
				duration = new Duration(wlNow, worldTimeLocal);
		} else {
			// A one-off alarm counts as today only while its time has not passed. The stored time
			// has zero seconds, so at 07:00:01 an alarm set for 7:00 moves to tomorrow.
			if (worldTimeLocal.getMillisOfDay() >= wlNow.getMillisOfDay()) {
				duration = new Duration(wlNow, worldTimeLocal);
			} else {
				duration = new Duration(wlNow, worldTimeLocal.plusDays(1));
			}
		}
		return duration;
	}

	/**
	 * Builds a localized phrase from getRemainingDuration. For example, 1 day 2 h 5 min gives the
	 * alarm_in text, then "1" with the day word, ", 2" with the hours word, the alarm_and text and
	 * "5" with the minutes word. A zero or negative duration leaves only the alarm_in text.
	 */
	public String getRemainingTime() {
		Duration duration = this.getRemainingDuration();
		String remainingTime = context.getResources().getString(R.string.alarm_in);

		// days is a whole-day total while hours and minutes are remainders, so 26 h 5 min gives 1,
		// 2 and 5. seconds stays a total and is only checked when the other three are zero.
		int days = (int) duration.getStandardDays();
		int hours = (int) (duration.getStandardHours() % 24L);
		int minutes = (int) (duration.getStandardMinutes() % 60L);
		int seconds = (int) duration.getStandardSeconds();

		if (duration.getStandardDays() > 0) {
			remainingTime = remainingTime
					+ " "
					+ duration.getStandardDays()
					+ " "
					+ (duration.getStandardDays() > 1 ? context.getResources().getString(R.string.alarm_days)
							: context.getResources().getString(R.string.alarm_day));
		}

		if (duration.getStandardHours() > 0) {
			if (duration.getStandardDays() > 0) {
				// After a day count, a comma is used when minutes will follow with their own
				// alarm_and, and the alarm_and text when hours are the last part. Exactly 2 days
				// gives no separator here because hours is 0.
				if (minutes > 0 && hours > 0) {
					remainingTime = remainingTime + ", ";
				} else if (hours > 0) {
					remainingTime = remainingTime
							+ " "
							+ context.getResources().getString(
									R.string.alarm_and) + " ";
				}
			} else {
				remainingTime = remainingTime + " ";
			}
			if (hours > 0) {
				remainingTime = remainingTime
						+ hours
						+ " "
						+ (hours > 1 ? context.getResources().getString(R.string.alarm_hours) : context
								.getResources().getString(R.string.alarm_hour));
			}
		}

		// Once a day or hour count exists, alarm_and always comes before the minutes; 2 days 5 min
		// reads as the day part, alarm_and, then 5 minutes.
		if (minutes > 0) {
			if (duration.getStandardDays() > 0
					|| duration.getStandardHours() > 0) {
				remainingTime = remainingTime
						+ " "
						+ context.getResources().getString(R.string.alarm_and);
			}
			remainingTime = remainingTime
					+ " "
					+ minutes
					+ " "
					+ (minutes > 1 ? context.getResources().getString(R.string.alarm_minutes) : context
							.getResources().getString(R.string.alarm_minute));
		}

		// Under one minute but still in the future, the phrase ends with the less-than-a-minute
		// text instead of a number.
		if (days == 0 && hours == 0 && minutes == 0 && seconds > 0) {
			remainingTime = remainingTime + " "
					+ context.getResources().getString(R.string.alarm_less_than_a_minute);
		}

		return remainingTime.trim();
	}

	/**
	 * idx must be 0 to 6 (SUNDAY to SATURDAY). Anything else throws
	 * ArrayIndexOutOfBoundsException, here and in setRepeatingDay.
	 */
	public boolean getRepeatingDay(int idx) {
		return this.repeatingDays[idx];
	}

	/**
	 * Returns an empty string for a one-off alarm. Otherwise it joins the short names of the
	 * selected days in Sunday-first order, e.g. Monday and Friday give array entries 1 and 5
	 * separated by ", ". The resource array needs at least seven entries.
	 */
	public String getRepeatingDaysStr() {
		String outpStr = "";

		String[] daysStrArrray = context.getResources().getStringArray(R.array.alarm_day_names_short);
		if (!this.repeatWeekly)
			return outpStr;

		boolean isFirstSelectedDay = true;

		for (int i = 0; i < this.repeatingDays.length; i++) {
			if (this.repeatingDays[i]) {
				if (!isFirstSelectedDay)
					outpStr += ", ";

				outpStr += daysStrArrray[i];
				isFirstSelectedDay = false;
			}
		}

		return outpStr;
	}

	/**
	 * Compares the date of today's Byzantine alarm time with the date the helper gives for the
	 * Byzantine reading of now. When they differ, the helper converts the alarm time one day
	 * later; otherwise the stored world hour and minute on today's date are returned as they are.
	 */
	public DateTime getWorldTimeFromByzantine() {
		DateTime wlNow = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
		ByzantineTime byzHelper = ByzantineTime.newInstance(this.context);

		DateTime byzTimeNow = byzHelper.getByzantineTime(wlNow);
		DateTime byzAlarmTimeToday = TimeUtils.newDateTimeObject(wlNow.getYear(),
				wlNow.getMonthOfYear(), wlNow.getDayOfMonth(),
				this.byzantineHour, this.byzantineMinute, 0, 0,
				DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
		if (!byzAlarmTimeToday.toLocalDate().isEqual(byzTimeNow.toLocalDate())) {
			return byzHelper.getWorldTime(byzAlarmTimeToday.plusDays(1));
		}

		return TimeUtils.newDateTimeObject(wlNow.getYear(),
				wlNow.getMonthOfYear(), wlNow.getDayOfMonth(), this.timeHour,
				this.timeMinute, 0, 0,
				DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
	}

	/**
	 * Every schedule calculation starts here: the stored hour and minute on today's date in the
	 * device's current default zone, with seconds and millis at zero. Because the date is always
	 * today, compareTo orders alarms by time of day alone.
	 */
	public DateTime getWorldTimeLocal() {
		DateTime wlNow = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
		return TimeUtils.newDateTimeObject(wlNow.getYear(),
				wlNow.getMonthOfYear(), wlNow.getDayOfMonth(), this.timeHour,
				this.timeMinute, 0, 0,
				DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
	}

	/**
	 * Reads the stored hour and minute as UTC on today's UTC date, so 9:30 becomes 09:30Z whatever
	 * the device zone is.
	 */
	public DateTime getWorldTimeUTC() {
		DateTime utNow = DateTime.now(DateTimeZone.UTC);
		return new DateTime(utNow.getYear(), utNow.getMonthOfYear(),
				utNow.getDayOfMonth(), this.timeHour, this.timeMinute, 0,
				DateTimeZone.UTC);
	}

	public boolean isDSTChangeAlarm() {
		return (this.name != null && this.name.trim().equalsIgnoreCase(
				DST_CHANGE_ALARM_NAME));
	}

	public boolean isMaintenanceAlarm() {
		return (this.name != null && this.name.trim().equalsIgnoreCase(MAINTENANCE_ALARM_NAME));
	}

	/**
	 * Null names never match. Names are trimmed and compared case-insensitively, so "
	 * dst_change_alarm " counts as the DST change alarm.
	 */
	public boolean isMaintenanceOrDSTChangeAlarm() {
		return (this.name != null && (this.name.trim().equalsIgnoreCase(
				MAINTENANCE_ALARM_NAME) || this.name.trim().equalsIgnoreCase(
				DST_CHANGE_ALARM_NAME)));
	}

	/**
	 * Repeats the schedule walk of getRemainingDuration and answers true when the next firing is
	 * under 24 hours away, which need not be on today's date. At 23:00, a one-off alarm for 6:00
	 * is 7 hours off and counts. A disabled alarm returns false at once.
	 */
	public boolean isScheduledForToday() {
		if (!this.isEnabled)
			return false;

		DateTime wlTimeLDT = this.getWorldTimeLocal();
		DateTime wlNow = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
		int cdayidx = wlNow.getDayOfWeek() % 7;
		int wlTimeInMsecs = wlTimeLDT.getMillisOfDay();
		int currentTimeInMsces = wlNow.getMillisOfDay();
		Duration duration;
		DateTime oneWeekStarting = null;

		if (this.repeatWeekly) {
			int idxOfNearestFollowingDay = -1;
			int idxOfNearestFollowingWeek = -1;
			for (int i = 0; i < repeatingDays.length; i++) {
				if (idxOfNearestFollowingWeek < 0 && this.repeatingDays[i])
					idxOfNearestFollowingWeek = i;
				if (idxOfNearestFollowingDay < 0 && this.repeatingDays[i] && i > cdayidx)
					idxOfNearestFollowingDay = i;
				if (idxOfNearestFollowingDay < 0 && this.repeatingDays[0]
						&& i == 6)
					idxOfNearestFollowingDay = 0;
				if (idxOfNearestFollowingDay >= 0 && idxOfNearestFollowingWeek >= 0)
					break;
			}

			// the alarm is still due today, so no other day is looked at
			if (this.repeatingDays[cdayidx] && wlTimeInMsecs >= currentTimeInMsces) {
				idxOfNearestFollowingDay = -1;
				idxOfNearestFollowingWeek = -1;
			}

			if (idxOfNearestFollowingDay >= 0) {
				int dif = (idxOfNearestFollowingDay - cdayidx);
				if (dif > 0) {
					oneWeekStarting = wlTimeLDT.plusDays(dif % 7);
				} else {
					oneWeekStarting = wlTimeLDT.plusDays(dif + 7);
				}
				duration = new Duration(wlNow, oneWeekStarting);

			} else if (idxOfNearestFollowingWeek >= 0) {
				int dif = (idxOfNearestFollowingWeek - cdayidx);
				if (dif > 0) {
					oneWeekStarting = wlTimeLDT.plusDays(dif % 7);
				} else {
					oneWeekStarting = wlTimeLDT.plusDays(dif + 7);
				}
				duration = new Duration(wlNow, oneWeekStarting);
			} else
				duration = new Duration(wlNow, wlTimeLDT);
		} else {
			if (wlTimeLDT.getMillisOfDay() >= wlNow.getMillisOfDay()) {
				duration = new Duration(wlNow, wlTimeLDT);
			} else {
				duration = new Duration(wlNow, wlTimeLDT.plusDays(1));
			}
		}
		// getStandardDays truncates, so any duration shorter than a full day, such as 23 h 59 min,
		// gives 0.
		int days = (int) duration.getStandardDays();

		if (days == 0)
			return true;
		else
			return false;
	}

	/**
	 * Recomputes the world time for today's date from the stored Byzantine hour and minute:
	 * getByzantineTime rebuilds that reading and setByzantineTime converts it again. World-time
	 * alarms keep their stored world time.
	 */
	public void readjustWorldTimeIfAlarmIsByzantine() {
		if (this.isByzantineTime) {
			DateTime tempByzTime = this.getByzantineTime();
			this.setByzantineTime(tempByzTime);
		}
	}

	/**
	 * Stores the Byzantine hour and minute first, then asks the helper for the matching world time
	 * and stores its hour and minute. The DateTime's date therefore decides which day's conversion
	 * is used.
	 */
	public void setByzantineTime(DateTime byzantineTime) {
		this.byzantineHour = byzantineTime.getHourOfDay();
		this.byzantineMinute = byzantineTime.getMinuteOfHour();
		
		ByzantineTime byzHelper = ByzantineTime.newInstance(this.context);
		DateTime horaEsoterikh = byzHelper.getWorldTime(byzantineTime);
		this.setWorldTimeUTC(horaEsoterikh.getHourOfDay(), horaEsoterikh.getMinuteOfHour());		
	}

	public void setRepeatingDay(int idx, boolean value) {
		this.repeatingDays[idx] = value;
	}

	public void setWorldTimeLocal(DateTime wlTime) {
		// Stored as given, like the int overload below: 09:30 at UTC+2 is stored as 9:30.
		this.setWorldTimeUTC(wlTime.getHourOfDay(), wlTime.getMinuteOfHour());
	}

	public void setWorldTimeLocal(int alarmTimeHour, int alarmTimeMinute) {
		this.setWorldTimeUTC(alarmTimeHour, alarmTimeMinute);
	}

	/**
	 * Converts to UTC before taking the clock fields, so 09:30 at UTC+2 stores 7:30, unlike
	 * setWorldTimeLocal.
	 */
	public void setWorldTimeUTC(DateTime ut) {
		DateTime utc = ut.toDateTime(DateTimeZone.UTC);
		this.timeHour = utc.getHourOfDay();
		this.timeMinute = utc.getMinuteOfHour();
	}

	/**
	 * Plain assignment with no range check. The local-time setters, setByzantineTime and
	 * convertToWorldAlarm all end here.
	 */
	public void setWorldTimeUTC(int alarmTimeHour, int alarmTimeMinute) {
		this.timeHour = alarmTimeHour;
		this.timeMinute = alarmTimeMinute;
	}

	/**
	 * Places the given Byzantine reading on today's date in the default zone, so the world time
	 * derived from it is today's conversion.
	 */
	public void setByzantineTime(int alarmTimeHour, int alarmTimeMinute) {
		DateTime wlNow = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
		DateTime tempByzTime = TimeUtils.newDateTimeObject(
				wlNow.getYear(), wlNow.getMonthOfYear(),
				wlNow.getDayOfMonth(), alarmTimeHour, alarmTimeMinute, 0, 0,
				DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
		this.setByzantineTime(tempByzTime);
	}
}
