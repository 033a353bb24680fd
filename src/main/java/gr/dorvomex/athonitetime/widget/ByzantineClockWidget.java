/*
 * Renders the widget from two sources: the Byzantine offset, which is computed fresh on every
 * update, and the day's saints and fasting icons, which are cached in the default
 * SharedPreferences. onReceive sends the custom action to onUpdate, using either the ids in the
 * intent or every instance of this provider. onUpdate first fills the cache if its stored day is
 * not today, then builds one RemoteViews and pushes it to all the ids. buildViews reads only
 * cached values for the day rows, so the refresh must run before it.
 */
package gr.dorvomex.athonitetime.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.preference.PreferenceManager;

import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.MyApplication;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.eortologio.Eortologion;
import gr.dorvomex.athonitetime.eortologio.Nhsteiodromion;
import gr.dorvomex.athonitetime.eortologio.db.EortologionDBHelper;
import gr.dorvomex.athonitetime.utils.time.ByzantineTime;
import gr.dorvomex.athonitetime.utils.time.TimeUtils;

import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Home-screen widget with the Byzantine and/or world clock and the day's saints and fasting for
 * the new and the old calendar. The clocks are TextClocks, so they tick on their own: the
 * Byzantine one runs in a fixed-offset zone equal to the current Byzantine shift, which moves by
 * a minute or two a day and is renewed on every update (screen on, the periodic worker, settings
 * changes). The saints and fasting are looked up once a day and cached in the preferences.
 */
public class ByzantineClockWidget extends AppWidgetProvider {
    /**
     * Broadcasts with this action redraw the ids listed in EXTRA_APPWIDGET_IDS, or every instance
     * of this provider when that extra is missing.
     */
    public static final String ACTION_WIDGET_UPDATE = "gr.dorvomex.athonitetime.widget.BYZANTINECLOCK_WIDGET_UPDATE";

    private static final String TAG = ByzantineClockWidget.class.getSimpleName();

    /**
     * Values of pref_widget_world_byz_time.
     */
    private static final String SHOW_BYZANTINE_TIME = "0";
    private static final String SHOW_WORLD_TIME = "1";
    private static final String SHOW_BOTH_TIMES = "2";

    /**
     * Length of a day in milliseconds, used to fold times and offsets into one day.
     */
    private static final long MILLIS_IN_DAY = ByzantineTime.MILLIS_IN_DAY;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every other action, the system's widget updates included, goes to the base class, which
        // dispatches to onUpdate and the other callbacks.
        if (intent != null && ACTION_WIDGET_UPDATE.equals(intent.getAction())) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int[] ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            if (ids == null) {
                ids = manager.getAppWidgetIds(new ComponentName(context, ByzantineClockWidget.class));
            }
            onUpdate(context, manager, ids);
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // With no instance to draw, neither the database nor the preferences are touched.
        if (appWidgetIds == null || appWidgetIds.length == 0) return;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The device's current zone decides where the local day starts, and so which new and old
        // calendar dates are shown.
        DateTimeZone zone = DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone());
        DateTime now = DateTime.now(zone);

        // The cache key is the millisecond at which the local day starts, so the database is read
        // at most once per day, on the first update after midnight that succeeds.
        long today = now.withTimeAtStartOfDay().getMillis();
        if (prefs.getLong("pref_widget_last_update_date", 0) != today) {
            refreshDayCache(context, prefs, now, today);
        }

        // All instances get the same views in one call.
        appWidgetManager.updateAppWidget(appWidgetIds, buildViews(context, prefs, now));
    }

    /**
     * Stores the day's saints and fasting icons. A failure (e.g. the database not ready yet)
     * leaves the date unchanged, so the next update tries again.
     */
    private void refreshDayCache(Context context, SharedPreferences prefs, DateTime now, long today) {
        try {
            EortologionDBHelper dbHelper = EortologionDBHelper.getInstance(context);
            Nhsteiodromion nhsteiodromion = new Nhsteiodromion(dbHelper);
            // The old calendar runs 13 days behind, so a new-calendar 14th is the old-calendar
            // 1st. The year is taken from the shifted date, so in the first 13 days of January the
            // old-calendar Eortologion is built for the previous year.
            DateTime oldCalendarDate = now.minusDays(13);

            String newSaints = new Eortologion(now.getYear(), false, dbHelper)
                    .getEortesForDateStr(now, false, false, 3, true);
            String oldSaints = new Eortologion(oldCalendarDate.getYear(), true, dbHelper)
                    .getEortesForDateStr(oldCalendarDate, true, false, 3, true);

            // All five values go through one editor. If any lookup above throws, none is written,
            // and the date stays stale, so the next update retries.
            prefs.edit()
                    .putString("pref_widget_eortes_new_for_day_str", newSaints)
                    .putString("pref_widget_eortes_old_for_day_str", oldSaints)
                    .putInt("pref_widget_nhsteies_new_for_day_icon",
                            fastIcon(nhsteiodromion.getFastForDate(now, false)))
                    .putInt("pref_widget_nhsteies_old_for_day_icon",
                            fastIcon(nhsteiodromion.getFastForDate(oldCalendarDate, true)))
                    .putLong("pref_widget_last_update_date", today)
                    .apply();
        } catch (Exception e) {
            // The failure is logged only in debug mode. Otherwise the rows keep showing the
            // previous cached texts and icons.
            if (MyApplication.showDebugMessages) {
                Log.w(TAG, "Could not refresh the widget's saints: " + e);
            }
        }
    }

    /**
     * Same icons as the date info card: fast types 1 (no fast) to 6 (total fast); 0 for none.
     */
    private static int fastIcon(Nhsteiodromion.Fast fast) {
        // A value of 0 tells setDayRow to hide the icon.
        if (fast == null) return 0;
        switch (fast.mFastType) {
            case Nhsteiodromion.KATALYSH_EIS_PANTA:
                return R.drawable.ic_action_fast_allfood;
            case Nhsteiodromion.KATALYSH_OINOY_ELAIOY_GALAKTOKOMIKWN_IX8YOS:
                return R.drawable.ic_action_fast_eggs;
            case Nhsteiodromion.KATALYSH_OINOY_ELAIOY_IX8YOS:
                return R.drawable.ic_action_fast_fish;
            case Nhsteiodromion.KATALYSH_OINOY_ELAIOY:
                return R.drawable.ic_action_fast_oil;
            case Nhsteiodromion.XHROFAGIA:
                return R.drawable.ic_action_fast_bread;
            case Nhsteiodromion.APOLYTH_NHSTEIA:
                return R.drawable.ic_action_fast_no_food;
            default:
                // Any other fast type also maps to 0, so no icon is shown.
                return 0;
        }
    }

    private RemoteViews buildViews(Context context, SharedPreferences prefs, DateTime now) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_byzantine_clock);

        // --- Clocks -----------------------------------------------------------------------------
        String timeMode = prefs.getString("pref_widget_world_byz_time", SHOW_BYZANTINE_TIME);
        // Every value except "1" shows the Byzantine clock, including "0", "2" and unexpected
        // strings.
        boolean showByzantine = !SHOW_WORLD_TIME.equals(timeMode);
        // The world clock is shown only for "1" or "2".
        boolean showWorld = SHOW_WORLD_TIME.equals(timeMode) || SHOW_BOTH_TIMES.equals(timeMode);
        boolean use24h = prefs.getBoolean("pref_24h", false);
        // The Byzantine 12-hour format has no AM/PM marker. The world 12-hour format shows one.
        String byzantineFormat = use24h ? "HH:mm" : "h:mm";
        String worldFormat = use24h ? "HH:mm" : "h:mm a";

        views.setViewVisibility(R.id.widget_byzantine_row, showByzantine ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.widget_world_row, showWorld ? View.VISIBLE : View.GONE);
        if (showByzantine) {
            // The same instant is used for the Byzantine time here and for the UTC time in
            // byzantineZoneId, so the offset between them is consistent.
            DateTime byzantineTime = ByzantineTime.newInstance(prefs, context).getByzantineTime(now);
            // The TextClock keeps this fixed offset until the next update, so its drift from the
            // true Byzantine time grows through the day.
            views.setString(R.id.widget_byzantine_clock, "setTimeZone", byzantineZoneId(now, byzantineTime));
            // Both formats get the same pattern, so pref_24h decides the style regardless of the
            // system's 24-hour setting.
            views.setCharSequence(R.id.widget_byzantine_clock, "setFormat12Hour", byzantineFormat);
            views.setCharSequence(R.id.widget_byzantine_clock, "setFormat24Hour", byzantineFormat);
        }
        if (showWorld) {
            views.setCharSequence(R.id.widget_world_clock, "setFormat12Hour", worldFormat);
            views.setCharSequence(R.id.widget_world_clock, "setFormat24Hour", worldFormat);
        }

        // --- Saints and fasting -----------------------------------------------------------------
        setDayRow(views, prefs.getBoolean("pref_widget_new_calendar_saints", true),
                R.id.widget_new_calendar_row, R.id.widget_new_calendar_fast_icon, R.id.widget_new_calendar_saints,
                TimeUtils.printNewCalendarDateShort(now, null, null) + " (" + context.getString(R.string.new_calendar_short) + ")",
                prefs.getString("pref_widget_eortes_new_for_day_str", ""),
                prefs.getInt("pref_widget_nhsteies_new_for_day_icon", 0));
        // Before the first successful refresh, the cached values are empty, so each row shows only
        // its bold date and no icon.
        setDayRow(views, prefs.getBoolean("pref_widget_old_calendar_saints", true),
                R.id.widget_old_calendar_row, R.id.widget_old_calendar_fast_icon, R.id.widget_old_calendar_saints,
                TimeUtils.printOldCalendarDateFromNewShort(now, null, null) + " (" + context.getString(R.string.old_calendar_short) + ")",
                prefs.getString("pref_widget_eortes_old_for_day_str", ""),
                prefs.getInt("pref_widget_nhsteies_old_for_day_icon", 0));

        // --- Tapping the widget opens the app ---------------------------------------------------
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        // FLAG_IMMUTABLE is added only from Android M, where it exists. Request code 0 and the
        // same intent on each update keep one PendingIntent, which FLAG_UPDATE_CURRENT refreshes.
        PendingIntent openApp = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), flags);
        views.setOnClickPendingIntent(R.id.widget_root, openApp);

        return views;
    }

    private static void setDayRow(RemoteViews views, boolean show, int rowId, int iconId, int textId,
                                  String dateText, String saints, int icon) {
        // A hidden row is left otherwise untouched.
        views.setViewVisibility(rowId, show ? View.VISIBLE : View.GONE);
        if (!show) return;
        // The saints string is parsed as HTML together with the date, so any markup in it renders.
        // The colon is added only when there are saints.
        String html = "<b>" + dateText + "</b>" + (saints.isEmpty() ? "" : ": " + saints);
        views.setTextViewText(textId, Html.fromHtml(html));
        // The icon view is hidden for 0, so a previously shown icon does not linger.
        views.setViewVisibility(iconId, icon != 0 ? View.VISIBLE : View.GONE);
        if (icon != 0) {
            views.setImageViewResource(iconId, icon);
        }
    }

    /**
     * A "GMT+hh:mm" zone whose wall clock shows the Byzantine time: its offset is the Byzantine
     * time of day less the UTC time of day, folded into -12..+12 hours and rounded to the minute.
     */
    private static String byzantineZoneId(DateTime now, DateTime byzantineTime) {
        // getMillis is UTC epoch time. The double modulo keeps the remainder non-negative even for
        // instants before 1970.
        long utcMillisOfDay = ((now.getMillis() % MILLIS_IN_DAY) + MILLIS_IN_DAY) % MILLIS_IN_DAY;
        long offset = byzantineTime.getMillisOfDay() - utcMillisOfDay;
        // Folds the offset into 0 to 24 hours. For example, Byzantine 01:00 at UTC 22:00 gives −21
        // h, which folds to +3 h.
        offset = ((offset % MILLIS_IN_DAY) + MILLIS_IN_DAY) % MILLIS_IN_DAY;
        // Moves the range to −12 h up to just under +12 h. An offset of exactly 12 h becomes −12
        // h.
        if (offset >= MILLIS_IN_DAY / 2) offset -= MILLIS_IN_DAY;
        // Zone ids carry whole minutes only. For example, an offset of 2 h 30 min 20 s rounds to
        // 150 minutes.
        long minutes = Math.round(offset / 60000.0);
        // Locale.US keeps ASCII digits in the id. For example, 150 gives "GMT+02:30" and −150
        // gives "GMT-02:30".
        return String.format(Locale.US, "GMT%s%02d:%02d", minutes < 0 ? "-" : "+",
                Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }
}
