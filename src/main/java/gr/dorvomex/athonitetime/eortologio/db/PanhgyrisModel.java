/*
 * Holds one tbl_agioreitikes_panhgyreis row and computes a DateTime for it in a chosen year, in
 * the device's time zone. The full constructor sets both the row fields and mDate. compareTo
 * orders objects by mDate's local date, so lists of them can be sorted by calendar day. The
 * no-argument constructor leaves mDate null, and such objects cannot be compared.
 */
package gr.dorvomex.athonitetime.eortologio.db;

import gr.dorvomex.athonitetime.utils.time.TimeUtils;

import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

	public class PanhgyrisModel implements Comparable {
		public long mId;
		public String mEorti;
		public String mKa8idryma;
		public boolean mIsKinitiEorti;
		public int mDaysFromEaster;
		public int mMonth;
		public int mDay;
		public String mCode;
		/**
		 * Set only by the full constructor; compareTo dereferences it on both objects.
		 */
		public DateTime mDate;
		
		public PanhgyrisModel() {
			
		}

	/**
	 * Compares local dates only, so two feasts on the same day return 0 whatever their time. A
	 * null or non-PanhgyrisModel argument returns -1 instead of throwing.
	 */
	@Override
	public int compareTo(Object other) {
		int x = 0;
		// not comparing null xD
		if ((other == null) || !(other instanceof PanhgyrisModel))
			x = -1;
		else {
			PanhgyrisModel objectToBeCompared = (PanhgyrisModel) other;
			if (this.mDate.toLocalDate()
					.isBefore(objectToBeCompared.mDate.toLocalDate()))
				x = -1;
			else if (this.mDate.toLocalDate()
					.isAfter(objectToBeCompared.mDate.toLocalDate())) {
				x = 1;
			} else
				x = 0;
		}
		return x;
	}
		
		public PanhgyrisModel(long id, String eorti, String ka8idryma, boolean kinitiEorti, int daysFromEaster, int month, int day, String code) {     
			mId = id;
			mEorti =  eorti;
			mKa8idryma = ka8idryma;
			mIsKinitiEorti = kinitiEorti;
			mDaysFromEaster = daysFromEaster;
			mMonth = month;
			mDay = day;
			mCode = code;
			// the date takes the year of the day thirteen days before today
			DateTime date = DateTime.now(DateTimeZone.forTimeZone(Calendar
					.getInstance().getTimeZone())).minusDays(13);
			// Month and day come straight from the row; mDaysFromEaster and mIsKinitiEorti are not
			// used here. Because of the 13-day shift, during the first 13 days of January the year
			// is still the previous one.
			mDate = TimeUtils.newDateTimeObject(
					date.getYear(),
					month,
					day,
					1,
					1,
					0,
					0,
					DateTimeZone.forTimeZone(Calendar.getInstance()
							.getTimeZone()));
		}
	}
