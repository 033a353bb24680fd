package gr.dorvomex.athonitetime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.materialdrawer.Drawer;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.TimeZone;

/**
 * The host's part of starting the app, with Robolectric standing in for Android:
 * sends the launcher intent as the home screen would, follows each activity that the app starts
 * (the intro through its done button on a first run), opens the drawer item given by -Dscreen=N
 * (none: Home), prints the texts that the screen shows and writes target/screen-N.png.
 * Run: mvn -q test-compile exec:exec@launch -Dscreen=15
 */
public class Launcher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(AppTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w400dp-h760dp")
    public static class Start {
        @Test
        public void start() throws Exception {
            String screen = System.getProperty("screen", "");
            Activity activity = launch();
            if (!screen.isEmpty() && activity instanceof MainActivity) {
                activity = openDrawerItem((MainActivity) activity, Long.parseLong(screen));
            }
            System.out.println("== " + activity.getClass().getSimpleName());
            for (String text : shownTexts(activity.getWindow().getDecorView())) {
                System.out.println(text);
            }
            File png = new File("target/screen-" + (screen.isEmpty() ? "home" : screen) + ".png");
            writePng(activity, png);
            System.out.println("== " + png);
        }
    }

    /**
     * A test rule: the test runs on Athens time, and noonOf stops the clock at noon of a day;
     * after the test, the machine's clock and time zone are given back.
     */
    public static class AthensTime extends ExternalResource {
        private TimeZone zone;

        @Override
        protected void before() {
            zone = TimeZone.getDefault();
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Athens"));
            DateTimeZone.setDefault(DateTimeZone.forID("Europe/Athens"));
        }

        public void noonOf(int year, int month, int day) {
            DateTimeUtils.setCurrentMillisFixed(new DateTime(year, month, day, 12, 0).getMillis());
        }

        @Override
        protected void after() {
            DateTimeUtils.setCurrentMillisSystem();
            TimeZone.setDefault(zone);
            DateTimeZone.setDefault(DateTimeZone.forTimeZone(zone));
        }
    }

    /** Sends the launcher intent and follows the activities started until one starts no other. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null) {
            activity = startActivity(intent);
            intent = shadowOf(app).getNextStartedActivity();
            if (intent == null && activity.getClass().getSimpleName().equals("DefaultIntro")) {
                clickDone(activity);
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
        return activity;
    }

    public static Activity startActivity(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        try {
            Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle(500);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the main looper and the app's background work run for about the given time. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the drawer and taps the item with the given identifier, as a user would. */
    public static Activity openDrawerItem(MainActivity activity, long identifier) throws Exception {
        Field field = MainActivity.class.getDeclaredField("mainDrawer");
        field.setAccessible(true);
        Drawer drawer = (Drawer) field.get(activity);
        drawer.openDrawer();
        idle(300);
        RecyclerView list = drawer.getRecyclerView();
        int position = drawer.getPosition(identifier);
        list.scrollToPosition(position);
        idle(100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(1500);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return started == null ? activity : startActivity(started);
    }

    /** Pages through the intro with its next button, then presses its done button. */
    private static void clickDone(Activity intro) {
        for (int page = 0; page < 20; page++) {
            View done = findByText(intro.getWindow().getDecorView(), "Τέλος");
            View next = findByText(intro.getWindow().getDecorView(), "Επόμενο");
            if (done == null && next == null) {
                return;
            }
            (done != null ? done : next).performClick();
            idle(300);
            if (done != null) {
                return;
            }
        }
    }

    /** The first EditText in the view's tree, depth first. */
    public static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static View findByText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the TextViews that are shown on the screen, in layout order. */
    public static java.util.List<String> shownTexts(View root) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /** Runs the app until the text shows (lists load on background threads), at most ~40 s. */
    public static void waitFor(View root, String text) {
        for (int i = 0; i < 200 && !String.join("\n", shownTexts(root)).contains(text); i++) {
            idle(200);
        }
        assertShows(root, text);
    }

    public static void assertShows(View root, String text) {
        String shown = String.join("\n", shownTexts(root));
        org.junit.Assert.assertTrue(text + " not in " + shown, shown.contains(text));
    }

    private static void collect(View view, java.util.List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private static void writePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
