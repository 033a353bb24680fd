/*
 * Builds and runs the app's settings screen on top of the framework PreferenceActivity. On most
 * devices it is one long list with a titled category per section; on extra-large screens from API
 * 11 it is a set of headers, each opening one of five nested fragments. A shared static listener
 * keeps each bound preference's summary in step with its value and enables or disables the entries
 * that depend on the location and time-calculation lists. While the activity is resumed it also
 * listens to the default SharedPreferences, stores recomputed reference times, refreshes widgets,
 * and shows restart or exit prompts for certain keys. onPostCreate inserts a toolbar by hand and
 * only then builds the single-pane list, and every pause reschedules the alarms.
 */
package gr.dorvomex.athonitetime.ui.settings;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;

import gr.dorvomex.athonitetime.MyApplication;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.alarm.AlarmManagerHelper;
import gr.dorvomex.athonitetime.utils.Utilities;
import gr.dorvomex.athonitetime.utils.time.ByzantineTime;
import gr.dorvomex.athonitetime.utils.time.TimeUtils;
import gr.dorvomex.athonitetime.widget.ByzantineClockWidget;

import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.base.AbstractDateTime;

/**
 * Handles preference changes only between onResume and onPause, because that is the only time it
 * is registered as a SharedPreferences listener.
 */
public class SettingsActivity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    // id of the notification cancelled when the settings views are created
    public static final int NOTIFICATION_ID = 1131;

    // preferences keys. SETTINGS:
    public static final String SHPREF_BYZ_CLOCK_STYLE = "pref_byz_clock_style";
    public static final String SHPREF_WORLD_CLOCK_STYLE = "pref_world_clock_style";
    public static final String SHPREF_HIDE_ALARM_ICON = "pref_hide_alarm_icon";
    public static final String SHPREF_OLD_CALENDAR_FIRST = "pref_old_calendar_first";
    public static final String SHPREF_LOCATIONS_LIST = "pref_locations_list";
    public static final String SHPREF_USE_MONASTIC_CALENDAR = "pref_use_monastic_calendar";
    public static final String SHPREF_ATHOS_IMAGES_FOR_NEW_CALENDAR = "pref_athos_images_for_new_calendar";
    public static final String SHPREF_DST_ENABLED = "pref_dst_enabled";
    public static final String SHPREF_VIBRATION = "pref_vibration";
    public static final String SHPREF_AUDIO_NOTIFICATIONS = "pref_notifications_sound";
    public static final String SHPREF_AUDIO_NOTIFICATIONS_WHEN_MUTE = "pref_notifications_sound_when_mute";
    public static final String SHPREF_CONFIRM_EXIT = "pref_confirm_exit";
    public static final String SHPREF_COORDS = "pref_coords";
    public static final String SHPREF_LATITUDE = "latitude";
    public static final String SHPREF_LONGITUDE = "longitude";
    public static final String SHPREF_GPS_PROGRESS = "pref_gps_progress";
    public static final String SHPREF_CALENDAR_FIRST_DAY_OF_WEEK = "pref_calendar_first_week_day";
    public static final String SHPREF_GENERAL_FONT_SIZE_KEY = "pref_font_size_key";
    public static final String SHPREF_GENERAL_FONT_SIZE = "pref_general_font_size";
    public static final String SHPREF_GENERAL_READINGS_THEME_KEY = "pref_readings_theme_key";
    public static final String SHPREF_GENERAL_READINGS_THEME = "pref_general_readings_theme";

    // BYZANTINE CLOCK
    public static final String SHPREF_BYZ_TIME_CALCULATION = "pref_byztime_calculation";
    /**
     * The _KEY names are only passed to findPreference to reach on-screen entries.
     * SHPREF_BYZ_REFTIME, which has no _KEY suffix, is read below as a long of milliseconds.
     */
    public static final String SHPREF_BYZ_REFTIME_KEY = "pref_byzantine_ref_time";
    public static final String SHPREF_BYZ_REFTIME = "pref_byzantine_ref_time_value";
    /**
     * Written with the current time in milliseconds whenever the calculation mode changes.
     */
    public static final String SHPREF_CURRENT_REF_TIME = "pref_current_ref_time_value";
    /**
     * Written together with SHPREF_CURRENT_REF_TIME in the same commit, holding today's date with
     * the recomputed hour and minute.
     */
    public static final String SHPREF_RECALCULATED_WORLD_REFTIME = "pref_recalculated_world_ref_time_value";
    public static final String SHPREF_TIME_OFFSET_KEY = "pref_step";
    public static final String SHPREF_TIME_OFFSET = "pref_time_offset_value";
    public static final String SHPREF_TIME_OFFSET_DIRECTION = "pref_time_offset_direction_value";
    public static final String SHPREF_LAST_DST_CHANGE = "pref_last_dst_change_value";
    public static final String SHPREF_NEXT_SCHEDULED_DST_CHANGE = "pref_next_scheduled_dst_change_value";

    // WORLD CLOCK
    public static final String SHPREF_WORLD_REFTIME_KEY = "pref_world_ref_time";
    public static final String SHPREF_WORLD_REFTIME = "pref_world_ref_time_value";

    // APP WIDGETS
    public static final String SHPREF_WIDGET_WORLD_TIME = "pref_widget_world_byz_time";
    public static final String SHPREF_WIDGET_NEW_CALENDAR_SAINTS = "pref_widget_new_calendar_saints";
    public static final String SHPREF_WIDGET_OLD_CALENDAR_SAINTS = "pref_widget_old_calendar_saints";
    public static final String SHPREF_WIDGET_LAST_UPDATE_DATE = "pref_widget_last_update_date";
    /**
     * Forced to false and removed from the screen below API 26. Changing it while the screen is
     * resumed leads to the exit dialog.
     */
    public static final String SHPREF_WIDGET_ALARM_FOREGROUND_SERVICE = "pref_widget_alarm_foreground_service";
    public static final String SHPREF_WIDGET_NHSTEIES_NEW_FOR_DAY_ICON = "pref_widget_nhsteies_new_for_day_icon";
    public static final String SHPREF_WIDGET_NHSTEIES_OLD_FOR_DAY_ICON = "pref_widget_nhsteies_old_for_day_icon";
    public static final String SHPREF_WIDGET_EORTES_NEW_FOR_DAY_STR = "pref_widget_eortes_new_for_day_str";
    public static final String SHPREF_WIDGET_EORTES_OLD_FOR_DAY_STR = "pref_widget_eortes_old_for_day_str";

    public static final String SHPREF_GENERAL_MONTH_COLOR_SECTIONS_KEY = "pref_month_coloring_key";
    public static final String SHPREF_GENERAL_MONTH_COLOR_SECTIONS = "pref_general_month_color_sections";
    public static final String SHPREF_ALARM_ICON_USER_NOTIFIED = "pref_alarm_icon_user_notified";
    public static final String SHPREF_ALARM_FOREGROUND_SERVICE_USER_NOTIFIED = "pref_alarm_foreground_service_user_notified";
    public static final String SHPREF_MIUI_DISPLAY_POPUP_WHILE_RUNNING_IN_THE_BACKGROUND_USER_NOTIFIED = "pref_miui_display_popup_while_running_in_the_background_user_notified";

    // other constants
    public static final String SHPREF_ADVANCED_FUNCTIONS_ENABLED = "pref_advanced_functions_enabled";
    public static final String SHPREF_24HOUR_MODE = "pref_24h";

    /**
     * Set in onCreate from the application context. It must be non-null before onResume registers
     * the listener on it.
     */
    private SharedPreferences sharedPreferences;


    /**
     * Shared by the activity and all the fragments. It is invoked by the framework on a user
     * change and directly by bindSummary at bind time, so it must cope with the empty default
     * value.
     */
    private static Preference.OnPreferenceChangeListener summaryListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // used in onPreferenceChange below to compare with value selected in the picker
            String stringValue = value.toString();

            if (preference instanceof ListPreference) { // if is List of string, find position in array and show the respective item in the summary
                ListPreference listPreference = (ListPreference) preference;
                // Returns -1 when the string is not one of the entry values, for example the ""
                // that bindSummary passes before anything has been saved. In that case the summary
                // becomes null.
                int prefIndex = listPreference.findIndexOfValue(stringValue);
                preference.setSummary(prefIndex >= 0 ? listPreference.getEntries()[prefIndex] : null);
                
                // Comparison ignores case, so only the exact key spellings defined above are
                // expected.
                if (preference.getKey().equalsIgnoreCase(SHPREF_LOCATIONS_LIST)) {
                    // disable the other preferences according to the index selected
                    Preference coordsPref = preference.getPreferenceManager().findPreference(SHPREF_COORDS);
                    Preference gpsPref = preference.getPreferenceManager().findPreference(SHPREF_GPS_PROGRESS);
                    // Index 0 disables both dependent entries, index 1 enables them, and any other
                    // index, including -1, disables them.
                    switch (prefIndex) {
                        case 0:
                            coordsPref.setEnabled(false);
                            gpsPref.setEnabled(false);
                            // if Athos selected, reset values of SHPREF_LATITUDE/SHPREF_LONGITUDE. No other settings are changed.
                            SharedPreferences.Editor ed = preference.getSharedPreferences().edit();
                            ed.putFloat(SHPREF_LONGITUDE, 24.383F);
                            ed.putFloat(SHPREF_LATITUDE, 40.17F);
                            // This commit is synchronous and runs on every bind while index 0 is
                            // stored, so the pair is rewritten each time the screen opens. Neither
                            // key matches a branch in onSharedPreferenceChanged.
                            ed.commit();
                            break;
                        case 1:
                            coordsPref.setEnabled(true);
                            gpsPref.setEnabled(true);
                            // Replaces the plain entry summary set above with the entry text, a
                            // newline, and the coordinates description.
                            preference.setSummary(listPreference.getEntries()[prefIndex] + "\n"
                                    + preference.getContext().getResources().getString(R.string.pref_coords_descr));
                            break;
                        default:
                            coordsPref.setEnabled(false);
                            gpsPref.setEnabled(false);
                            break;
                    }
                }
                // Kept as a separate if and not an else-if, but no key can match both checks.
                if (preference.getKey().equalsIgnoreCase(SHPREF_BYZ_TIME_CALCULATION)) {
                    Preference pref1 = preference.getPreferenceManager().findPreference(SHPREF_BYZ_REFTIME_KEY);
                    Preference pref2 = preference.getPreferenceManager().findPreference(SHPREF_WORLD_REFTIME_KEY);
                    Preference pref3 = preference.getPreferenceManager().findPreference(SHPREF_TIME_OFFSET_KEY);
                    // Same pattern as the location list: 0 disables the reference-time and offset
                    // entries, 1 enables them and adds a description, and anything else disables
                    // them.
                    switch (prefIndex) {
                        case 0:
                            pref1.setEnabled(false);
                            pref2.setEnabled(false);
                            pref3.setEnabled(false);
                            preference.setSummary(listPreference.getEntries()[prefIndex]);
                            break;
                        case 1:
                            pref1.setEnabled(true);
                            pref2.setEnabled(true);
                            pref3.setEnabled(true);
                            preference.setSummary(listPreference.getEntries()[prefIndex]
                                    + "\n" + preference.getContext().getResources().getString(R.string.pref_byztime_calculation_description));
                            break;
                        default:
                            pref1.setEnabled(false);
                            pref2.setEnabled(false);
                            pref3.setEnabled(false);
                            // At -1 the summary stays null from the earlier setSummary, since
                            // indexing the entries with -1 would throw.
                            if (prefIndex >= 0) {
                                preference.setSummary(listPreference.getEntries()[prefIndex]);
                            }
                            break;
                    }
                }

            } else if (preference instanceof WeekGroupPreference) {
                // for custom preference handling the summary in its class
                preference.setSummary(preference.getSummary());

            } else if (preference instanceof FontSizePreference) {
                preference.setSummary(preference.getSummary());

            } else {
                // Other preference types show the raw stored string, which is an empty summary
                // when nothing has been saved yet.
                preference.setSummary(stringValue);
            }

            return true; // when OnPreferenceChangeListener returns true for a Preference, the value of the preference is persisted to the SharedPreferences
        }
    };


    // binds a preference's summary to its value. More specifically, when the preference's value is changed, its summary (line of text below the preference title) is updated to reflect the value. The summary is also immediately updated upon calling this method. The exact display format is dependent on the type of preference.
    private static void bindSummary(Preference preference) {
        // The preference must be non-null, so this is only called after its XML has been added to
        // the current hierarchy.
        preference.setOnPreferenceChangeListener(summaryListener);

        // Calls the listener immediately with the stored string, or "" when absent, so summaries
        // and the enabled state of dependent entries are correct as soon as the screen appears.
        summaryListener.onPreferenceChange(preference,
                PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
    }


    /**
     * Tints the Toolbar's icons, texts to the desired color to be applied
     * @param color int color to apply to the menu items
     * @param activity Activity containing this Toolbar
     */
    private static void tintToolbar(Toolbar toolbar, int color, Activity activity) {
        // using PorterDuffColorFilter to manually tint
        final PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        // Walks only the toolbar's direct children. Navigation buttons are ImageButtons, and menu
        // items sit one level deeper inside an ActionMenuView.
        for(int i = 0; i < toolbar.getChildCount(); i++) {
            final View v = toolbar.getChildAt(i);

            // tint the ImageButtons
            if(v instanceof ImageButton) {
                ((ImageButton)v).getDrawable().setColorFilter(filter);
            }

            if(v instanceof ActionMenuView) {
                for(int j = 0; j < ((ActionMenuView)v).getChildCount(); j++) {
                    final View innerView = ((ActionMenuView)v).getChildAt(j);
                    if(innerView instanceof ActionMenuItemView) {
                        int drawablesCount = ((ActionMenuItemView)innerView).getCompoundDrawables().length;
                        for(int k = 0; k < drawablesCount; k++) {
                            // Null slots in the compound drawables array (left, top, right,
                            // bottom) are skipped.
                            if(((ActionMenuItemView)innerView).getCompoundDrawables()[k] != null) {
                                // k is copied to a final local so the anonymous Runnable can
                                // capture it. The filter is applied in a posted Runnable on a
                                // later UI-thread pass, not during this loop.
                                final int finalK = k;
                                innerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((ActionMenuItemView)innerView).getCompoundDrawables()[finalK].setColorFilter(filter);
                                    }
                                });
                            }
                        }
                    }
                }
            }

            // set title and subtitle colors
            toolbar.setTitleTextColor(color);
            toolbar.setSubtitleTextColor(color);
        }
    }




    /**
     * @return true if android sdk version < 11 or if not using an extra large screen
     */
    private static boolean isSinglePane(Context context) {
        // A phone with a normal-size screen gets true through the second test. An xlarge tablet on
        // API 21 gets false and uses headers.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) || !isLargeScreen(context);
    }




    /**
     * @return true if the current display has 'xlarge' screen size
     */
    private static boolean isLargeScreen(Context context) {
        // Masks out the size bits of screenLayout. Only the xlarge bucket passes, so "large"
        // tablets still count as single pane.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }





    /**
     * Builds the single-pane preference list with a category title for each section.
     */
    private void setupPreferences(){
        // In multi-pane mode nothing is built here, because onBuildHeaders loads the headers and
        // the fragments build their own lists.
        if (isSinglePane(SettingsActivity.this)) {
            // Supplies the root screen that each later addPreferencesFromResource call appends to.
            addPreferencesFromResource(R.xml.pref_container);

            // for all titles to look the same
            PreferenceCategory generalCategory = new PreferenceCategory(this);
            generalCategory.setTitle(R.string.pref_header_general);
            getPreferenceScreen().addPreference(generalCategory);
            addPreferencesFromResource(R.xml.pref_general);

            PreferenceCategory locSettingsCategory = new PreferenceCategory(this);
            locSettingsCategory.setTitle(R.string.pref_header_location_settings);
            getPreferenceScreen().addPreference(locSettingsCategory);
            addPreferencesFromResource(R.xml.pref_location_settings);

            PreferenceCategory byzTimeCalcSettingsCategory = new PreferenceCategory(this);
            byzTimeCalcSettingsCategory.setTitle(R.string.pref_header_byztimecalc_settings);
            getPreferenceScreen().addPreference(byzTimeCalcSettingsCategory);
            addPreferencesFromResource(R.xml.pref_byzantine_time_settings);

            PreferenceCategory calSettingsCategory = new PreferenceCategory(this);
            calSettingsCategory.setTitle(R.string.pref_header_calendar_settings);
            getPreferenceScreen().addPreference(calSettingsCategory);
            addPreferencesFromResource(R.xml.pref_calendar);

            PreferenceCategory widgetSettingsCategory = new PreferenceCategory(this);
            widgetSettingsCategory.setTitle(R.string.pref_header_widget_settings);
            getPreferenceScreen().addPreference(widgetSettingsCategory);
            addPreferencesFromResource(R.xml.pref_widget);

            // Binding happens after every XML section is loaded, because the location and
            // calculation listeners look up entries from other sections.
            bindSummary(findPreference(SHPREF_BYZ_CLOCK_STYLE));
            bindSummary(findPreference(SHPREF_WORLD_CLOCK_STYLE));
            bindSummary(findPreference(SHPREF_LOCATIONS_LIST));
            bindSummary(findPreference(SHPREF_COORDS));
            bindSummary(findPreference(SHPREF_BYZ_REFTIME_KEY));
            bindSummary(findPreference(SHPREF_WORLD_REFTIME_KEY));
            bindSummary(findPreference(SHPREF_CALENDAR_FIRST_DAY_OF_WEEK));
            bindSummary(findPreference(SHPREF_BYZ_TIME_CALCULATION));
            bindSummary(findPreference(SHPREF_GENERAL_MONTH_COLOR_SECTIONS_KEY));
            bindSummary(findPreference(SHPREF_GENERAL_FONT_SIZE_KEY));

            // Only the single-pane path binds the widget world-time summary;
            // WidgetPreferenceFragment binds none.
            bindSummary(findPreference(SHPREF_WIDGET_WORLD_TIME));

            Preference foregroundAlarmServicePref = findPreference(SHPREF_WIDGET_ALARM_FOREGROUND_SERVICE);
            // onPostCreate runs before onResume, so the listener is not yet registered and this
            // forced false does not open the exit dialog.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit();
                ed.putBoolean(SHPREF_WIDGET_ALARM_FOREGROUND_SERVICE, false);
                ed.commit();
                foregroundAlarmServicePref.setEnabled(false);
                getPreferenceScreen().removePreference(foregroundAlarmServicePref);
            } else {
                foregroundAlarmServicePref.setEnabled(true);
            }

            Preference hideAlarmIconPref = findPreference(SHPREF_HIDE_ALARM_ICON);
            // Same gating as above for hiding the alarm icon, with API 21 as the threshold; the
            // stored value is reset before the entry is removed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit();
                ed.putBoolean(SHPREF_HIDE_ALARM_ICON, false);
                ed.commit();
                hideAlarmIconPref.setEnabled(false);
                getPreferenceScreen().removePreference(hideAlarmIconPref);
            } else {
                hideAlarmIconPref.setEnabled(true);
            }
        }
    }




    /**
     * Implements the PreferenceFragment through the API. Preference fragments are available only when optimizing our apps for Android 3.0 (API level 11) and higher.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class GeneralPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);

            // bind the summaries of EditText/List/Dialog/Ringtone preferences to their values. onPreferenceChange will trigger
            bindSummary(findPreference(SHPREF_GENERAL_FONT_SIZE_KEY));
            bindSummary(findPreference(SHPREF_BYZ_CLOCK_STYLE));
            bindSummary(findPreference(SHPREF_WORLD_CLOCK_STYLE));

            Preference foregroundAlarmServicePref = findPreference(SHPREF_WIDGET_ALARM_FOREGROUND_SERVICE);
            // Repeats the API 26 and API 21 gating from setupPreferences, using the hosting
            // activity as context.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                ed.putBoolean(SHPREF_WIDGET_ALARM_FOREGROUND_SERVICE, false);
                ed.commit();
                foregroundAlarmServicePref.setEnabled(false);
                getPreferenceScreen().removePreference(foregroundAlarmServicePref);
            } else {
                foregroundAlarmServicePref.setEnabled(true);
            }

            Preference hideAlarmIconPref = findPreference(SHPREF_HIDE_ALARM_ICON);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                ed.putBoolean(SHPREF_HIDE_ALARM_ICON, false);
                ed.commit();
                hideAlarmIconPref.setEnabled(false);
                getPreferenceScreen().removePreference(hideAlarmIconPref);
            } else {
                hideAlarmIconPref.setEnabled(true);
            }

        }
    }





    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class LocationPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The listener bound on the next line expects this XML to contain the coordinates and
            // GPS entries as well.
            addPreferencesFromResource(R.xml.pref_location_settings);
            bindSummary(findPreference(SHPREF_LOCATIONS_LIST));
            bindSummary(findPreference(SHPREF_COORDS));
        }
    }




    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class ByzantineTimeCalcPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The calculation listener expects the reference-time and offset entries from this
            // same XML.
            addPreferencesFromResource(R.xml.pref_byzantine_time_settings);
            bindSummary(findPreference(SHPREF_BYZ_TIME_CALCULATION));
            bindSummary(findPreference(SHPREF_BYZ_REFTIME_KEY));
            bindSummary(findPreference(SHPREF_WORLD_REFTIME_KEY));
        }
    }




    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class CalendarPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_calendar);
            bindSummary(findPreference(SHPREF_CALENDAR_FIRST_DAY_OF_WEEK));
            bindSummary(findPreference(SHPREF_GENERAL_MONTH_COLOR_SECTIONS_KEY));
        }
    }




    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class WidgetPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Binds no summaries, so entries here show whatever summary their XML defines.
            addPreferencesFromResource(R.xml.pref_widget);
        }
    }




    @Override
    protected boolean isValidFragment(String fragmentName) {
        // PreferenceActivity asks this before instantiating a fragment named by a header or
        // intent; only these five class names are accepted and any other is refused.
        return GeneralPreferenceFragment.class.getName().equals(fragmentName)
                || ByzantineTimeCalcPreferenceFragment.class.getName().equals(fragmentName)
                || CalendarPreferenceFragment.class.getName().equals(fragmentName)
                || LocationPreferenceFragment.class.getName().equals(fragmentName)
                || WidgetPreferenceFragment.class.getName().equals(fragmentName);
    }




    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onBuildHeaders(List<Header> target) {
        // In single-pane mode the list is left empty, so PreferenceActivity shows the flat list
        // that setupPreferences builds.
        if (!isSinglePane(SettingsActivity.this)) {
            loadHeadersFromResource(R.xml.pref_headers, target);
        }
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // set the theme on the activity BEFORE the call to super
        setTheme(R.style.AppThemePreferenceScreen);

        super.onCreate(savedInstanceState);

        // Uses the application context so the handle does not depend on this activity instance.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so changes made while the screen is not in the
        // foreground are not handled here.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);

        // take care of re-scheduling the next wake up
        AlarmManagerHelper.setAlarms(this.getApplicationContext());

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Goes to the parent activity declared for this one and ends the current screen.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onIsMultiPane() {
        // Reduces to "xlarge screen and API 11 or later"; for example, an xlarge device on API 10
        // returns false.
        return isLargeScreen(SettingsActivity.this) && !isSinglePane(SettingsActivity.this);
    }






    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Views the framework already created are returned unchanged.
        View view = super.onCreateView(name, context, attrs);
        if (view != null)
            return view;

        // Below API 21, the listed framework widget names are replaced by their AppCompat versions
        // so they get AppCompat styling. Unlisted names fall through.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Manually propagate AppCompat views
            switch (name) {
                case "Button":
                    return new AppCompatButton(this, attrs);
                case "CheckBox":
                    return new AppCompatCheckBox(this, attrs);
                case "EditText":
                    return new AppCompatEditText(this, attrs);
                case "RadioButton":
                    return new AppCompatRadioButton(this, attrs);
                case "CheckedTextView":
                    return new AppCompatCheckedTextView(this, attrs);
                case "AutoCompleteTextView":
                    return new AppCompatAutoCompleteTextView(this, attrs);
                case "MultiAutoCompleteTextView":
                    return new AppCompatMultiAutoCompleteTextView(this, attrs);
                case "Spinner":
                    return new AppCompatSpinner(this, attrs);
                case "TextView":
                    return new AppCompatTextView(this, attrs);
                case "RatingBar":
                    return new AppCompatRatingBar(this, attrs);
            }
        }

        // Remove the notification
        ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);

        return null;
    }






    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // android.preference.PreferenceActivity has no toolbar, so one is inserted into the view hierarchy manually
        ViewGroup root;
        Toolbar toolbar;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Takes the third ancestor of the preference list as the root, and the cast requires
            // that ancestor to be a LinearLayout.
            root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
            // Inflated without attaching so it can be inserted at the top of the root after the
            // root is cleared.
            toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);

            // theme Toolbar
            tintToolbar(toolbar, Color.WHITE, this);

            // add a shadow below the toolbar
            View shadowView = LayoutInflater.from(this).inflate(R.layout.view_shadow, root, false);

            // manually reset children to display the elements as styled with the new toolbar
            LinearLayout childRoot = (LinearLayout) root.getChildAt(0);
            childRoot.setFitsSystemWindows(true);
            root.removeAllViews();
            root.addView(toolbar);        // selectable area
            root.addView(shadowView);
            root.addView(childRoot);    // preferences content

        } else {
            // On older versions the content frame is used, and its first child is expected to be
            // the preference ListView.
            root = (ViewGroup) findViewById(android.R.id.content);

            // get the inner container for preferences
            ListView contentView = (ListView) root.getChildAt(0);

            // inflate the shadow view
            View shadowView = LayoutInflater.from(this).inflate(R.layout.view_shadow, root, false);

            // remove all root views (so we can mutate them)
            root.removeAllViews();

            toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);

            // pad the content below the toolbar
            int contentPadding;
            TypedValue tv = new TypedValue();
            // When the theme defines an action bar size, it is converted to pixels for the top
            // padding; for example, 56dp at density 2 gives 112 px.
            if (getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                contentPadding = actionBarHeight;
            } else {
                // no ActionBar styling items defined in theme
                contentPadding = toolbar.getHeight(); // by default, just use the Toolbar default height
            }
            contentView.setPadding(0, contentPadding, 0, 0);

            // Children added later are drawn on top, so the toolbar goes last and overlays the
            // padded top of the list.
            root.addView(contentView);
            root.addView(shadowView);
            root.addView(toolbar);
        }

        // The navigation icon simply finishes the activity, while the home menu item navigates up
        // to the parent.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Sets the title colour directly, independent of the colouring done in tintToolbar.
        toolbar.setTitleTextColor(Color.WHITE);


        // setup preferences according to sdk and resolutions
        setupPreferences();
    }





    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // key is the setting changed
        if (key.equalsIgnoreCase(SHPREF_BYZ_TIME_CALCULATION)) {

            // The current time uses the device's default zone, read from Calendar and converted to
            // a Joda zone.
            DateTime currentTime = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));

            // must be re-calculated and saved
            SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit();
            // Nothing is written until the commit further down, so both reference times are saved
            // together.
            ed.putLong(SHPREF_CURRENT_REF_TIME, currentTime.getMillis());

            if (MyApplication.showDebugMessages) {
                Log.i("Settings", "SettingsActivity.SHPREF_BYZ_TIME_CALCULATION changed to: " + PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getString(SettingsActivity.SHPREF_BYZ_TIME_CALCULATION, "0"));
            }

            ByzantineTime byzantineTime = ByzantineTime.newInstance(this);

            // read the saved byzantine reference time as UTC time
            DateTime byzantineRefTime = new DateTime(PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext())
                    .getLong(SettingsActivity.SHPREF_BYZ_REFTIME, byzantineTime.getByzantineTime().getMillis()), DateTimeZone.UTC);

            // convert today's byzantine reference hour/minute to world time
            AbstractDateTime currentTimeByzETime = byzantineTime.getWorldTime(
                    TimeUtils.newDateTimeObject(currentTime.getYear(), currentTime.getMonthOfYear(), currentTime.getDayOfMonth(), byzantineRefTime.getHourOfDay(), byzantineRefTime.getMinuteOfHour(), 0, 0,
                            DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone())));

            // save the recalculated world reference time as millis, updating the hour/minute of today only
            Calendar cal = Calendar.getInstance();
            // Only hour, minute and second are set on a Calendar for now, so milliseconds carry
            // over. With now at 14:05:12.345 and a result of 06:20, the saved value is
            // 06:20:00.345 today.
            cal.set(Calendar.HOUR_OF_DAY, currentTimeByzETime.getHourOfDay());
            cal.set(Calendar.MINUTE, currentTimeByzETime.getMinuteOfHour());
            cal.set(Calendar.SECOND, 0);
            ed.putLong(SHPREF_RECALCULATED_WORLD_REFTIME, cal.getTimeInMillis());
            // The synchronous commit notifies this listener again for the two written keys, but
            // neither matches any branch.
            ed.commit();
        }

        if (key.equalsIgnoreCase(SHPREF_WIDGET_WORLD_TIME) || key.equalsIgnoreCase(SHPREF_WIDGET_NEW_CALENDAR_SAINTS)
                || key.equalsIgnoreCase(SHPREF_WIDGET_OLD_CALENDAR_SAINTS) || key.equalsIgnoreCase(SHPREF_24HOUR_MODE)) {
            // An explicit broadcast to the widget class carrying the ids of every placed instance;
            // the array is empty when none is placed.
            Intent widgetIntent = new Intent(this, ByzantineClockWidget.class);
            widgetIntent.setAction("gr.dorvomex.athonitetime.widget.BYZANTINECLOCK_WIDGET_UPDATE");
            widgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(getApplication())
                    .getAppWidgetIds(new ComponentName(getApplication(), ByzantineClockWidget.class)));
            sendBroadcast(widgetIntent);
        }

        // Only shows a snackbar with the restart message; nothing is reloaded here.
        if (key.equalsIgnoreCase(SHPREF_OLD_CALENDAR_FIRST) || key.equalsIgnoreCase(SHPREF_BYZ_CLOCK_STYLE) || key.equalsIgnoreCase(SHPREF_WORLD_CLOCK_STYLE)) {
            Utilities.showSnackBar(getString(R.string.pref_old_calendar_first_restart_to_apply), SettingsActivity.this);
        }

        // Triggers on any change to the key, whether it is switched on or off.
        if (key.equalsIgnoreCase(SHPREF_WIDGET_ALARM_FOREGROUND_SERVICE)) {
            // tell the user the app must exit
            new MaterialDialog.Builder(this)
                    .title(R.string.app_name)
                    .content(R.string.program_must_exit)
                    .positiveText(R.string.btn_ok)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {

                            // release Glide resources
                            Glide.get(getApplicationContext()).clearMemory();
                            Glide.with(getApplicationContext()).onDestroy();

                            // clear running flag on Activity close, only here where it must exit
                            MyApplication.mainActivityRunning = false;
                            // Ends the whole process, including anything else running in it.
                            System.exit(0);
                        }
                    }).show();
        }
    }






    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The phone request code is answered with the phone permission messages and the GPS code
        // with the GPS messages. Other codes are ignored.
        switch (requestCode) {
            case MyApplication.PERMISSION_CALL_PHONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted!
                    new MaterialDialog.Builder(this)
                            .title(R.string.app_name)
                            .content(R.string.phone_permission_granted_message)
                            .positiveText(R.string.btn_ok)
                            .show();
                } else {

                    // permission denied!
                    new MaterialDialog.Builder(this)
                            .title(R.string.app_name)
                            .content(R.string.phone_permission_denied_message)
                            .positiveText(R.string.btn_ok)
                            .show();
                }
                break;
            }
            // Same handling as the phone case, with the GPS messages.
            case MyApplication.PERMISSION_RETRIEVE_GPS_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted!
                    new MaterialDialog.Builder(this)
                            .title(R.string.app_name)
                            .content(R.string.gps_permission_granted_message)
                            .positiveText(R.string.btn_ok)
                            .show();
                } else {

                    // permission denied!
                    new MaterialDialog.Builder(this)
                            .title(R.string.app_name)
                            .content(R.string.gps_permission_denied_message)
                            .positiveText(R.string.btn_ok)
                            .show();
                }
                break;
            }
        }
    }


}
