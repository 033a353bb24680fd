package gr.dorvomex.athonitetime;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import gr.dorvomex.athonitetime.ui.appintro.DefaultIntro;
import gr.dorvomex.athonitetime.utils.time.ByzantineTimeAuto;

import org.joda.time.DateTime;

public class SplashActivity extends AppCompatActivity {

    public enum AppStart {
        FIRST_TIME, FIRST_TIME_VERSION, NORMAL;
    }

    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // This and the androidx PreferenceManager in MyApplication use the same default
        // preferences file.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Invalidate last update preference so that alarm fires and updates all widgets on start
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("pref_widget_last_update_date", 0);
        editor.commit();

        // checkAppStart also stores the current version code, so the next launch of the same
        // version is NORMAL.
        switch (checkAppStart()) {
            case NORMAL:
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("show_changelog", false);
                // If running on Oreo and up, prompt the user once about the foreground service
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && (!preferences.getBoolean("pref_alarm_foreground_service_user_notified", false))) {
                    editor = preferences.edit();
                    editor.putBoolean("pref_alarm_foreground_service_user_notified", true);
                    editor.commit();
                    // Warn user that Battery Optimization - Foreground Notification need to be allowed
                    intent.putExtra("notify_for_foreground_service", true);
                }
                startActivity(intent);
                break;
            case FIRST_TIME_VERSION:
                try {
                    int versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
                    // For a version code of 1 or less, no activity is started and the splash just
                    // finishes.
                    if(versionCode > 1) {
                        // Show changelog of the new version
                        Intent in = new Intent(this, MainActivity.class);
                        in.putExtra("show_changelog", true);
                        // Only for the first time running on Oreo and up, prompt user to allow for
                        // posting of battery optimization foreground notification
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            editor = preferences.edit();
                            editor.putBoolean("pref_alarm_foreground_service_user_notified", true);
                            editor.commit();
                            // Warn user that Battery Optimization - Foreground Notification need to be allowed
                            in.putExtra("notify_for_foreground_service", true);
                        }
                        startActivity(in);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.i("AppStart", "Unable to determine current app version from pacakge manager. Defenisvely assuming normal app start.");
                }
                break;
            case FIRST_TIME:
                // Proceed with initialization of Preference Defaults
                // This is a new install (or the user cleared the shared preferences)
                PreferenceManager.setDefaultValues(this, R.xml.pref_general, false);
                PreferenceManager.setDefaultValues(this, R.xml.pref_byzantine_time_settings, false);
                PreferenceManager.setDefaultValues(this, R.xml.pref_location_settings, false);
                PreferenceManager.setDefaultValues(this, R.xml.pref_calendar, false);
                PreferenceManager.setDefaultValues(this, R.xml.pref_widget, false);

                // Initialize reference time object fields (Byzantine and World one)
                DateTime datetime = DateTime.now();
                // Set default location (Mount Athos)
                editor = preferences.edit();
                float longitude = 24.383f;
                float latitude = 40.170f;
                editor.putFloat("longitude", longitude);
                editor.putFloat("latitude", latitude);
                editor.putLong("pref_byzantine_ref_time_value", (new ByzantineTimeAuto(this)).getByzantineTime().getMillis());
                editor.putLong("pref_world_ref_time_value", datetime.getMillis());
                // Set default offset (and also direction)
                editor.putInt("pref_time_offset_value", 0);
                editor.putInt("pref_time_offset_direction_value", 0);
                // Set default colors section & font size
                editor.putInt("pref_general_month_color_sections",1);
                editor.putInt("pref_general_font_size",1);
                // Default Calendar reference time value
                editor.putLong("pref_current_ref_time_value", datetime.getMillis());
                editor.putBoolean("pref_use_monastic_calendar", true);
                editor.putString("pref_byz_clock_style", "0");
                editor.putString("pref_world_clock_style", "0");
                // Initialize MIUI specific notice/user notification condition
                editor.putBoolean("pref_miui_display_popup_while_running_in_the_background_user_notified", false);
                // If platform is Oreo and up, set default for the alarm foreground service disabled
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    editor.putBoolean("pref_widget_alarm_foreground_service", false);
                // If platform is Android Lollipop and up, set default value for hiding Alarm Icon
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    editor.putBoolean("pref_hide_alarm_icon", false);

                // Commit is synchronous, so the values are on disk before the intro starts.
                editor.commit();    // Very important to save the preference

                // Launch the Appintro UI (first time only)
                startActivity(new Intent(this, DefaultIntro.class));
                break;
        }
        // Finishing keeps Back from returning to the splash screen.
        finish();
    }

    public SplashActivity.AppStart checkAppStart() {
        AppStart appStart = AppStart.NORMAL;
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            // The key "1.0" holds the last seen version code, or -1 when it was never stored.
            int lastVersionCode = preferences.getInt("1.0", -1);
            int currentVersionCode = pInfo.versionCode;
            appStart = checkAppStart(currentVersionCode, lastVersionCode);
            // Update version in preferences
            preferences.edit().putInt("1.0", currentVersionCode).commit();
        } catch (PackageManager.NameNotFoundException e) {
            Log.i("AppStart", "Unable to determine current app version from pacakge manager. Defenisvely assuming normal app start.");
        }
        return appStart;
    }

    /**
     * Example: last -1 gives FIRST_TIME. Last 37 with current 38 gives FIRST_TIME_VERSION. Last 38
     * with current 38, or a downgrade to 37, gives NORMAL.
     */
    public SplashActivity.AppStart checkAppStart(int currentVersionCode, int lastVersionCode) {
        if (lastVersionCode == -1) {
            return AppStart.FIRST_TIME;
        } else if (lastVersionCode < currentVersionCode) {
            return AppStart.FIRST_TIME_VERSION;
        } else if (lastVersionCode > currentVersionCode) {
            if (MyApplication.showDebugMessages)
                Log.i("AppStart", "Current version code (" + currentVersionCode + ") is less then the one recognized on last startup (" + lastVersionCode + "). Defenisvely assuming normal app start.");

            return AppStart.NORMAL;
        } else {
            return AppStart.NORMAL;
        }
    }
}
