/*
 * Starts the app as a launcher would, through Launcher.launch. It then checks that the journey
 * ends in MainActivity with HomeFragment in the container, and that the shown texts include
 * today's day of month and the day of month 13 days earlier, each followed by a space.
 */
package gr.dorvomex.athonitetime;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import gr.dorvomex.athonitetime.ui.HomeFragment;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h760dp")
public class SplashActivityTest {

    @Test
    public void launcherIntentReachesHomeWithTodayInBothCalendars() {
        Activity activity = Launcher.launch();

        assertTrue(activity instanceof MainActivity);
        Fragment shown = ((MainActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof HomeFragment);
        String texts = String.join("\n", Launcher.shownTexts(activity.getWindow().getDecorView()));
        DateTime today = DateTime.now();
        assertTrue(texts, texts.contains(today.getDayOfMonth() + " ") && texts.contains(today.minusDays(13).getDayOfMonth() + " "));
    }
}
