/*
 * Checks the text that AlarmModel.getRemainingTime builds, with Joda's clock frozen at Wednesday
 * 16 December 2026, 10:59:30 UTC and the default zone set to UTC. It covers weekly alarms with one
 * chosen day and an alarm that does not repeat.
 */
package gr.dorvomex.athonitetime.alarm.db;

import static org.junit.Assert.assertEquals;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AlarmModelTest {

    private final TimeZone savedZone = TimeZone.getDefault();

    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Wednesday 16 December 2026, 10:59:30
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 12, 16, 10, 59, 30, DateTimeZone.UTC).getMillis());
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
        TimeZone.setDefault(savedZone);
    }

    /**
     * A day of -1 makes an alarm that does not repeat weekly; any other value selects only that
     * day.
     */
    private static String remaining(int day, int hour, int minute) {
        AlarmModel alarm = new AlarmModel(RuntimeEnvironment.getApplication());
        alarm.repeatWeekly = day >= 0;
        if (day >= 0) alarm.setRepeatingDay(day, true);
        alarm.setWorldTimeLocal(hour, minute);
        return alarm.getRemainingTime();
    }

    @Test
    public void remainingTimeCountsToTheNextSelectedDay() {
        // Friday 13:00 is 2 days, 2 hours and 30 seconds away; the 30 seconds are dropped, not
        // rounded up to a minute.
        assertEquals("Σε 2 ημέρες και 2 ώρες", remaining(AlarmModel.FRIDAY, 13, 0));
        assertEquals("Σε 4 ημέρες και 22 ώρες", remaining(AlarmModel.MONDAY, 9, 0));
        // Wednesday 10:00 has already passed today, so the next one is a week away, less 59 min 30
        // s: 6 days 23 hours.
        assertEquals("Σε 6 ημέρες και 23 ώρες", remaining(AlarmModel.WEDNESDAY, 10, 0));
        // 12:30 today is 1 h 30 min 30 s ahead; the seconds are dropped again.
        assertEquals("Σε 1 ώρα και 30 λεπτά", remaining(AlarmModel.WEDNESDAY, 12, 30));
        // not weekly: today if still ahead, else tomorrow
        assertEquals("Σε 23 ώρες", remaining(-1, 10, 0));
        // Thursday 12:59 is 1 day 1 h 59 min 30 s away; three parts are joined with a comma and
        // then "και".
        assertEquals("Σε 1 ημέρα, 1 ώρα και 59 λεπτά", remaining(AlarmModel.THURSDAY, 12, 59));
    }
}
