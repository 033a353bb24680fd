/*
 * Builds the display data for one Sunday, and statically, the list of a year's Sundays with its
 * month header positions. generateSundaysForYear walks from 1 January one day at a time until a
 * Sunday, then a week at a time. It creates one object per Sunday, with a shared Eortologion and
 * AlarmDBHelper. generateSectionHeadersForMonthOfYear repeats the same walk while counting
 * Sundays, so each header's position is the index of its month's first Sunday in that list. Each
 * object precomputes its strings, and only the notes flag is refreshed later, through
 * updateNotesIndicator.
 */
package gr.dorvomex.athonitetime.ui.kyriakodromio;

import android.content.Context;

import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.alarm.db.AlarmDBHelper;
import gr.dorvomex.athonitetime.alarm.db.NoteModel;
import gr.dorvomex.athonitetime.eortologio.Eortologion;
import gr.dorvomex.athonitetime.eortologio.Kyriakodromion;
import gr.dorvomex.athonitetime.utils.time.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class KyriakodromioDataObject {
	protected DateTime mDate;
	protected boolean mCalStyleOld; //set if old Julian calendar
	protected String mDayName;
	protected String mDayNum;
	protected String mMonthNum;
	protected String mOtherCalDate;
	protected String mMonth;
	
	protected Eortologion mEortologion;
	
	protected String mEyaggelio;
	protected String mApostolos;
	protected String mEw8ino;
	protected String mHxos;

	/**
	 * True when the day has non-blank note text. Set in the constructor and in
	 * updateNotesIndicator.
	 */
	protected boolean mHasNotes;
	
	public KyriakodromioDataObject(DateTime date, boolean calStyleOld, Eortologion eortologion, AlarmDBHelper dbHelper) {
		this.mCalStyleOld = calStyleOld;
		this.mEortologion = eortologion;

		this.mDate = date;
		// A null date falls back to today in the device time zone, moved back 13 days for the old
		// calendar.
		if (this.mDate == null) {
			this.mDate = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
			if (this.mCalStyleOld) {
				this.mDate = this.mDate.minusDays(13);
			}
		}

		String todayNoteText = NoteModel.getNotesForDay(this.mDate, this.mCalStyleOld, dbHelper, 0);
		this.mHasNotes = todayNoteText != null && !todayNoteText.trim().isEmpty();

		this.mDayName = TimeUtils.printShortDayName(this.mDate, null, null, this.mCalStyleOld);
		this.mDayNum = TimeUtils.printDayNumber(this.mDate, null, null);
		this.mMonthNum = TimeUtils.printMonthNumber(this.mDate, null, null);
		
		// The other calendar's date is this day shifted by 13 days, forward from the old calendar
		// and back from the new, and printed with the opposite style flag.
		if (this.mCalStyleOld) {
			this.mOtherCalDate = TimeUtils.printShortDateForMhnologio(this.mDate.plusDays(13), null, null, !this.mCalStyleOld, this.mEortologion.getContext());
		} else {
			this.mOtherCalDate = TimeUtils.printShortDateForMhnologio(this.mDate.minusDays(13), null, null, !this.mCalStyleOld, this.mEortologion.getContext());
		}
		
		this.mMonth = TimeUtils.printMonthYear(this.mDate, null, null, this.mCalStyleOld, this.mEortologion.getContext());
		
		// Each builder returns bold-labelled HTML, or an empty string when there is nothing to
		// show. The adapter hides the row in the empty case.
		this.mEyaggelio = buildEyaggelioHtml();
		this.mApostolos = buildApostolosHtml();
		this.mEw8ino = buildEw8inoHtml();
		this.mHxos = buildHxosHtml();
	}
	
	/**
	 * A missing epistle period gives " - ", which is not blank, so the label still shows with a
	 * dash. Escaped &lt; and &gt; are turned back into tags so Html.fromHtml renders them.
	 */
	private String buildApostolosHtml() {
		Eortologion.EpistlePeriodDay apostolos = mEortologion.getPeriodosApostoloy(this.mDate, this.mCalStyleOld);
		String description;
		if (apostolos != null) {
			description = apostolos.getDescription(mEortologion.getContext());
		} else {
			description = " - ";
		}
		if (!description.trim().isEmpty()) {
			return "<b>Απόστολος:</b> " + description.replace("&lt;", "<").replace("&gt;", ">");
		}
		return "";
	}
	
	/**
	 * The text comes straight from Kyriakodromion, and blank text yields an empty string.
	 */
	private String buildEw8inoHtml() {
		String ew8ino = Kyriakodromion.getEw8inonForWeek(mDate, mCalStyleOld);
		if (!ew8ino.trim().isEmpty()) {
			return "<b>Εωθινό:</b> " + ew8ino.replace("&lt;", "<").replace("&gt;", ">");
		}
		return "";
	}
	
	/**
	 * Same rules as buildApostolosHtml, applied to the Gospel period.
	 */
	private String buildEyaggelioHtml() {
		Eortologion.GospelPeriodDay eyaggelio = mEortologion.getPeriodosEyaggelioy(this.mDate, this.mCalStyleOld);
		String description;
		if (eyaggelio != null) {
			description = eyaggelio.getDescription(mEortologion.getContext());
		} else {
			description = " - ";
		}
		if (!description.trim().isEmpty()) {
			return "<b>Ευαγγέλιο:</b> " + description.replace("&lt;", "<").replace("&gt;", ">");
		}
		return "";
	}
	
	private String buildHxosHtml() {
		String ew8ino = Kyriakodromion.getHxosForWeek(mDate, mCalStyleOld, mEortologion.getContext());
		if (!ew8ino.trim().isEmpty()) {
			return "<b>Ήχος:</b> " + ew8ino.replace("&lt;", "<").replace("&gt;", ">");
		}
		return "";
	}
	
	/**
	 * Section positions here count Sundays, not rows.
	 */
	public static ArrayList<KyriakodromioSectionedRecyclerViewAdapter.Section> generateSectionHeadersForMonthOfYear(DateTime baseDate, boolean calStyleOld, Context context) {
		ArrayList<KyriakodromioSectionedRecyclerViewAdapter.Section> sections = new ArrayList<>(12);

		if (baseDate == null) {
			baseDate = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
		}

		// Starts at 1 January of baseDate's year. January's header is added at position 0 before
		// the loop.
		DateTime currentTime = TimeUtils.newDateTimeObject(baseDate.getYear(), 1, 1, 1, 1, 0, 0, DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
		int startingYear = currentTime.getYear();

		int lastProcessedMonth = currentTime.getMonthOfYear();
		sections.add(new KyriakodromioSectionedRecyclerViewAdapter.Section(0, TimeUtils.printMonthYear(currentTime, null, null, calStyleOld, context)));

		int dayCount = 0;
		while (true) {
			// A header is added at dayCount, the number of Sundays already passed, when a Sunday
			// falls in a later month than the last header. Example, new calendar with 1 January a
			// Sunday: January's Sundays are 1, 8, 15, 22 and 29, so February's header goes at 5.
			if (TimeUtils.isDayOfWeek(currentTime, calStyleOld, TimeUtils.SUNDAY)) {
				if (lastProcessedMonth < currentTime.getMonthOfYear()) {
					sections.add(new KyriakodromioSectionedRecyclerViewAdapter.Section(dayCount, TimeUtils.printMonthYear(currentTime, null, null, calStyleOld, context)));
					lastProcessedMonth = currentTime.getMonthOfYear();
				}
				dayCount++;
				currentTime = currentTime.plusDays(7);
			} else {
				currentTime = currentTime.plusDays(1);
			}
			if (startingYear != currentTime.getYear()) {
				break;
			}
		}
		// A closing section with an empty title marks the total number of Sundays.
		sections.add(new KyriakodromioSectionedRecyclerViewAdapter.Section(dayCount, ""));

		return sections;
	}
	
	public static ArrayList<KyriakodromioDataObject> generateSundaysForYear(MainActivity activity, DateTime baseDate, boolean calStyleOld) {
		// Capacity is only a hint, since a year has 52 or 53 Sundays.
		ArrayList<KyriakodromioDataObject> items = new ArrayList<>(51);
		
		if (baseDate == null) {
			baseDate = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
		}
		
		DateTime currentDate = TimeUtils.newDateTimeObject(baseDate.getYear(), 1, 1, 1, 1, 0, 0, DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
		int startingYear = currentDate.getYear();
		
		// One Eortologion for the year and one AlarmDBHelper are shared by every item.
		Eortologion eortologion = new Eortologion(startingYear, calStyleOld, activity.getEortologionDBHelper());
		AlarmDBHelper dbHelper = AlarmDBHelper.getInstance(activity.getApplicationContext());

		while (true) {
			if (TimeUtils.isDayOfWeek(currentDate, calStyleOld, TimeUtils.SUNDAY)) {
				KyriakodromioDataObject item = new KyriakodromioDataObject(currentDate, calStyleOld, eortologion, dbHelper);
				items.add(item);
				currentDate = currentDate.plusDays(7);
			} else {
				currentDate = currentDate.plusDays(1);
			}
			if (startingYear != currentDate.getYear()) {
				break;
			}
		}
		
		return items;
	}
	
	/**
	 * Re-runs the constructor's notes query, so the icon follows notes added or removed after the
	 * list was built.
	 */
	public void updateNotesIndicator() {
		String todayNoteText = NoteModel.getNotesForDay(this.mDate, this.mCalStyleOld, AlarmDBHelper.getInstance(mEortologion.getContext().getApplicationContext()), 0);
		this.mHasNotes = todayNoteText != null && !todayNoteText.trim().isEmpty();
	}
	
}
