/*
 * Holds one dated note and turns a day's notes into an HTML fragment. Old-calendar dates are
 * stored 13 days ahead, and getDate takes the shift back off. Year, month and day copy noteDate,
 * and buildDate rebuilds noteDate from them. The List overload of getNotesForDay fetches notes by
 * date and by day offset from Easter, then drops those whose contents are blank for the requested
 * calendar. The String overload wraps what is left in list tags, up to a limit.
 */
package gr.dorvomex.athonitetime.alarm.db;

import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.eortologio.Eortologion;
import gr.dorvomex.athonitetime.utils.time.TimeUtils;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class NoteModel {
    /**
     * Stays -1 until set elsewhere; neither constructor assigns it.
     */
    public long id = -1;
    public DateTime noteDate;
    public String noteContents;
    public int year;
    public int month;
    public int day;
    public boolean oldCalendar;

    public NoteModel(DateTime noteDate, String noteContents, boolean oldCalendar) {
        this.noteDate = noteDate;
        if (oldCalendar) {
            // Year, month and day below are taken from the shifted date, and getDate(true)
            // subtracts the 13 days again.
            this.noteDate = this.noteDate.plusDays(13);
        }
        this.year = this.noteDate.getYear();
        this.month = this.noteDate.getMonthOfYear();
        this.day = this.noteDate.getDayOfMonth();
        this.noteContents = noteContents;
        this.oldCalendar = oldCalendar;
    }

    public NoteModel() {
        this.noteDate = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        this.year = this.noteDate.getYear();
        this.month = this.noteDate.getMonthOfYear();
        this.day = this.noteDate.getDayOfMonth();
        this.noteContents = "";
        // Flagged as old calendar, but without the 13-day shift that the other constructor
        // applies.
        this.oldCalendar = true;
    }

    public static String getNotesForDay(DateTime date, boolean oldCalendar, AlarmDBHelper mDbHelper, int howManyToInclude) {
        List<NoteModel> notes = NoteModel.getNotesForDay(date, oldCalendar, mDbHelper);
        Iterator<NoteModel> it = notes.iterator();
        int count = 0;
        String list = "";

        if (notes.size() > 1) {
            list = list + "<ul>";
        }

        // A howManyToInclude of zero or less lists every note, and blank notes still use up a
        // slot. With 5 notes and a limit of 2, two items are listed and the entry below reports
        // the other 3.
        while (it.hasNext() && (++count <= howManyToInclude || howManyToInclude <= 0)) {
            NoteModel noteModel = it.next();
            String noteContent = noteModel.getNoteContents(oldCalendar);
            noteContent = noteContent.trim();
            if (noteContent != null && !noteContent.trim().isEmpty()) {
                list = list + (notes.size() > 1 ? "<li>" : "") + noteContent + (notes.size() > 1 ? "</li>" : "");
            }
        }

        // This only runs when there are at least two notes, so the extra item always falls inside
        // the <ul>.
        if (notes.size() > howManyToInclude && howManyToInclude > 0) {
            list = list + "<li><i>" + mDbHelper.getContext().getString(R.string.press_for_details) + " " + (notes.size() - howManyToInclude) + "...)</i></li>";
        }

        if (notes.size() > 1) {
            list = list + "</ul>";
        }

        return list;
    }

    public static List<NoteModel> getNotesForDay(DateTime onDate, boolean oldCalendar, AlarmDBHelper mDbHelper) {
        int daysFromEaster = Eortologion.calculateNumDaysFromEaster(onDate, false, oldCalendar);
        List<NoteModel> notes = null;
        notes = mDbHelper.getNotes(onDate, daysFromEaster, oldCalendar);

        // Hide empty notes
        if (notes != null && !notes.isEmpty()) {
            Iterator<NoteModel> it = notes.iterator();
            while (it.hasNext()) {
                NoteModel noteModel = it.next();
                String noteContent = noteModel.getNoteContents(oldCalendar);
                noteContent = noteContent.trim();
                if (noteContent != null && noteContent.trim().isEmpty()) {
                    it.remove();
                }
            }
        }

        return notes;
    }

    public DateTime buildDate() {
        // The time is fixed at 01:01 in the device zone, and no 13-day shift is applied here.
        this.noteDate = TimeUtils.newDateTimeObject(this.year,
                this.month, this.day, 1, 1, 0, 0,
                DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        return this.noteDate;
    }

    public DateTime getDate(boolean oldCalendar) {
        if (oldCalendar)
            return this.noteDate.minusDays(13);
        else
            return this.noteDate;
    }

    public String getNoteContents(boolean oldCalendar) {
        if (this.noteContents == null)
            this.noteContents = "";
        // A note stored under the other calendar flag, or dated in year 1900, reads as empty here,
        // so getNotesForDay drops it. Years from -70 to 70 keep their contents.
        if (oldCalendar != this.oldCalendar || this.year <= 1900) {
            // Calendar mismatch or a year up to 1900: contents are kept only for small year values.
            if (this.year > 70 || this.year < -70) {
                return "";
            } else {
                return this.noteContents;
            }
        } else {
            return this.noteContents;
        }
    }
}
