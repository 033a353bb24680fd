/*
 * Robolectric test of the date information screen on 7 June 2026, the Sunday of All Saints. It
 * checks the two calendars, the saints of the day, the Sunday readings, fasting, sun, moon and
 * time difference. It then steps through days with the next and previous buttons and with a swipe.
 * Finally it opens an old-calendar date to check the daylight saving notice.
 */
package gr.dorvomex.athonitetime.ui.dateInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import gr.dorvomex.athonitetime.AppTestRunner;
import gr.dorvomex.athonitetime.Launcher;
import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.R;

@RunWith(AppTestRunner.class)
public class DateInfoFragmentTest {
    /**
     * Wraps each test in Launcher.AthensTime; the sunrise, daylight saving and time-difference
     * texts asserted below are what the screen shows under it.
     */
    @Rule
    public final Launcher.AthensTime athens = new Launcher.AthensTime();

    /**
     * Returns an empty string for a hidden view, so a hidden section fails a contains or
     * startsWith check instead of matching text left in the view.
     */
    private static String text(MainActivity activity, int id) {
        View view = activity.findViewById(id);
        return view.isShown() ? ((TextView) view).getText().toString() : "";
    }

    @Test
    public void sundayShowsBothCalendarsToneEothinonFastSkyAndStepsDays() {
        MainActivity activity = (MainActivity) Launcher.launch();
        // All Saints (Pascha + 56): tone 8 (πλ. δ'), eothinon 1, no fast in the week after Pentecost
        activity.showDateInfoFragment(DateInfoFragment.newInstance(new DateTime(2026, 6, 7, 12, 0).getMillis(), false));
        Launcher.idle(500);
        // 7 June in the new calendar is 25 May in the old one, 13 days earlier.
        assertTrue(text(activity, R.id.date_info_day_stats).startsWith("Κυρ, 7 Ιουνίου 2026 (ν.ημ.) /\n25 Μαΐου 2026 (π.ημ.)"));
        assertTrue(text(activity, R.id.date_info_agiologio).contains("Κυριακής των Αγίων Πάντων"));
        String sunday = text(activity, R.id.date_info_kyriakodromio);
        assertTrue(sunday, sunday.contains("Ευαγγέλιο: Κυριακή Των Αγίων Πάντων") && sunday.contains("Εωθινό: Α'") && sunday.contains("Ήχος: Πλ. δ'"));
        assertTrue(text(activity, R.id.date_info_fasting).contains("Κατάλυση εις πάντα (Εβδομάδα του Αγίου Πνεύματος)"));
        assertTrue(text(activity, R.id.date_info_sun_stats).contains("Ανατολή ηλίου: 5:53"));
        assertTrue(text(activity, R.id.date_info_moon_stats).contains("Σελήνη: 22 ημερών"));
        assertTrue(text(activity, R.id.date_info_time_difference), text(activity, R.id.date_info_time_difference).contains("3 ώρες 1"));

        // Next shows Monday 8 June, which has no Sunday readings section. Two presses of previous
        // then go back to Saturday 6 June.
        activity.findViewById(R.id.fam_btn_next).performClick();
        assertTrue(text(activity, R.id.date_info_day_stats).startsWith("Δευ, 8 Ιουνίου 2026"));
        assertFalse(activity.findViewById(R.id.date_info_kyriakodromio_container).isShown());
        activity.findViewById(R.id.fam_btn_prev).performClick();
        activity.findViewById(R.id.fam_btn_prev).performClick();
        assertTrue(text(activity, R.id.date_info_day_stats).startsWith("Σάβ, 6 Ιουνίου 2026"));
        // A right-to-left swipe that starts beside the card, not on it, also shows the next day.
        long t = SystemClock.uptimeMillis();
        // The swipe runs right to left at y 300, from 2 px inside the right edge to x 20 over 60
        // ms, and moves Saturday 6 June forward to Sunday 7 June.
        float right = activity.getWindow().getDecorView().getWidth() - 2;
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, right / 2, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 20, 300, 0));
        assertTrue(text(activity, R.id.date_info_day_stats).startsWith("Κυρ, 7 Ιουνίου 2026"));

        // Daylight saving starts on 28 March 2027, i.e. 15 March of the old calendar
        activity.showDateInfoFragment(DateInfoFragment.newInstance(new DateTime(2027, 3, 15, 12, 0).getMillis(), true));
        // With the second argument true, the date is taken in the old calendar. 15 March old is 28
        // March new (15 + 13), the day the clocks go forward, and the heading uses short month
        // names.
        Launcher.idle(500);
        assertEquals("Κυρ, 15 Μαρ 2027 (π.ημ.) /", text(activity, R.id.date_info_day_stats).split("\n")[0]);
        assertTrue(text(activity, R.id.date_info_sun_stats), text(activity, R.id.date_info_sun_stats).endsWith("Θερινή ώρα: Σήμερα στις 3:00 π.μ. πηγαίνουμε τα ρολόγια 60 λεπτά μπροστά"));
    }
}
