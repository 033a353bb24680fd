/*
 * Robolectric test of WeekButton's text color when checked and unchecked. It runs on a plain
 * Application rather than the app's own test runner.
 */
package gr.dorvomex.athonitetime.ui.alarm;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import gr.dorvomex.athonitetime.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WeekButtonTest {

    @Test
    public void textColorFollowsTheCheckedDay() {
        WeekButton day = new WeekButton(RuntimeEnvironment.getApplication());
        // The 40 by 40 layout gives the button a size to draw at; the 10 by 10 bitmap only has to
        // give draw a canvas.
        day.setLayoutParams(new ViewGroup.LayoutParams(40, 40));
        day.layout(0, 0, 40, 40);
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        day.setChecked(true);
        // Each color check follows a draw, so it holds whether the color changes on setChecked or
        // while drawing: white when checked, colorAccent when not.
        day.draw(canvas);
        assertEquals(Color.WHITE, day.getCurrentTextColor());
        day.setChecked(false);
        day.draw(canvas);
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.colorAccent), day.getCurrentTextColor());
    }
}
