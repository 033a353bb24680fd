/*
 * Picks the hour and minute of a reference time in one of two modes, chosen by the XML attribute
 * "byzantineTime". In Byzantine mode the value is stored in UTC under
 * "pref_byzantine_ref_time_value"; in world mode it is stored in local time under
 * "pref_world_ref_time_value". onClick shows a TimePicker prefilled from the mode's stored value.
 * The neutral button fills the picker with the current time, and OK builds a calendar for today at
 * the picked time and passes it to persistValues. persistValues stores the value, stamps the
 * current local time and recomputes "pref_recalculated_world_ref_time_value" from the Byzantine
 * reference. getSummary formats the stored value for the active mode.
 */
package gr.dorvomex.athonitetime.ui.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.widget.TimePicker;

import androidx.preference.PreferenceManager;

import com.afollestad.materialdialogs.MaterialDialog;

import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.utils.time.ByzantineTime;
import gr.dorvomex.athonitetime.utils.time.ByzantineTimeAuto;
import gr.dorvomex.athonitetime.utils.time.ByzantineTimeManual;
import gr.dorvomex.athonitetime.utils.time.TimeUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class TimeSelectorPreference extends DialogPreference {

    /**
     * Looked up again from the dialog in each callback that uses it.
     */
    private TimePicker timePicker = null;
    /**
     * Local time at construction, used as the default world reference. persistValues refreshes it.
     */
    private DateTime localNow = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
    /**
     * Current UTC time minus 13 days, used as the default Byzantine reference when none is stored.
     */
    private DateTime utcReference = DateTime.now(DateTimeZone.UTC).minusDays(13);
    /**
     * Set once from the XML attribute; it chooses the storage key, the time zone and the defaults
     * throughout the class.
     */
    private boolean byzantineMode = false;
    private Context context = null;
    private MaterialDialog dialog = null;
    /**
     * Shared by onShow, onPositive and onDialogClosed. It starts in the default zone and is
     * replaced with a UTC calendar in Byzantine mode.
     */
    private Calendar calendar;

    public TimeSelectorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setPersistent(false);
        calendar = new GregorianCalendar();

        // Scans every XML attribute for "byzantineTime", ignoring case. attrs must not be null. A
        // missing attribute leaves the mode false, and any value other than "true" (ignoring case)
        // parses as false.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String attributeName = attrs.getAttributeName(i);
            String attributeValue = attrs.getAttributeValue(i);

            if (attributeName.equalsIgnoreCase("byzantineTime"))
                byzantineMode = Boolean.parseBoolean(attributeValue);
        }
    }

    public boolean getByzantineMode() {
        return byzantineMode;
    }

    @Override
    public CharSequence getSummary() {

        DateTime datetime;

        // Fallback used only when the mode's key has no stored value.
        if (getByzantineMode())
            datetime = DateTime.now(DateTimeZone.UTC).minusDays(13);
        else
            datetime = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));

        // The Byzantine value is read as a UTC instant. The world value is turned into a
        // local-zone DateTime through TimeUtils.
        datetime = getByzantineMode() ? new DateTime(PreferenceManager.getDefaultSharedPreferences(context).getLong("pref_byzantine_ref_time_value", datetime.getMillis()), DateTimeZone.UTC) :
                TimeUtils.newDateTimeObject(PreferenceManager.getDefaultSharedPreferences(context).getLong("pref_world_ref_time_value", datetime.getMillis()), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));

        this.setSummary(TimeUtils.formatTimeBasedOnSettings(datetime, getContext()));
        return super.getSummary();
    }

    @Override
    protected void onClick() {

        dialog = new MaterialDialog.Builder(getContext())
                .title(R.string.pref_byzantine_world_ref_time_title)
                .customView(R.layout.pref_dialog_time_picker, true)
                .positiveText(R.string.btn_ok)
                .negativeText(R.string.btn_cancel)
                .neutralText(R.string.btn_current_time)
                .autoDismiss(false)
                .showListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        timePicker = (TimePicker) ((MaterialDialog) dialog).getCustomView().findViewById(R.id.pref_time_picker);
                        // Default matched to the mode, so a first opening shows the UTC-based or
                        // local time accordingly.
                        DateTime defaultReferenceTime = byzantineMode ? utcReference : localNow;
                        SharedPreferences sharedPreferences = getSharedPreferences();

                        if (byzantineMode) {
                            // A UTC calendar is used so that HOUR_OF_DAY is read in the same zone
                            // the Byzantine value was stored in.
                            calendar = new GregorianCalendar(DateTimeZone.UTC.toTimeZone());
                            calendar.setTimeInMillis(sharedPreferences.getLong("pref_byzantine_ref_time_value", defaultReferenceTime.getMillis()));
                        }
                        else
                            calendar.setTimeInMillis(sharedPreferences.getLong("pref_world_ref_time_value", defaultReferenceTime.getMillis()));

                        // Only the hour and minute of the stored instant reach the picker; its
                        // date is ignored.
                        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

                        // 24-hour display follows "pref_24h", defaulting to true.
                        timePicker.setIs24HourView(sharedPreferences.getBoolean("pref_24h", true));
                    }
                })
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.cancel();
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        // The neutral button only moves the picker; nothing is stored until OK.
                        timePicker = (TimePicker) dialog.getCustomView().findViewById(R.id.pref_time_picker);

                        if (!getByzantineMode()) {
                            DateTime dateTime = new DateTime(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
                            timePicker.setCurrentHour(dateTime.getHourOfDay());
                            timePicker.setCurrentMinute(dateTime.getMinuteOfHour());
                        }
                        else {
                            // The manual calculation is the starting value. It is replaced by the
                            // automatic one when "pref_byztime_calculation" is "0", which is also
                            // the default.
                            DateTime dateTime = new ByzantineTimeManual(getContext()).getByzantineTime();

                            if (getPreferenceManager().getSharedPreferences().getString("pref_byztime_calculation", "0").equalsIgnoreCase("0"))
                                dateTime = new ByzantineTimeAuto(context).getByzantineTime();

                            timePicker.setCurrentHour(dateTime.getHourOfDay());
                            timePicker.setCurrentMinute(dateTime.getMinuteOfHour());
                        }
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {

                        timePicker = (TimePicker) dialog.getCustomView().findViewById(R.id.pref_time_picker);

                        // A fresh calendar holds the current date and time in the mode's zone.
                        // Only hour and minute are replaced, so the result is today at the picked
                        // time, with the current seconds and milliseconds kept.
                        if (byzantineMode)
                            calendar = new GregorianCalendar(DateTimeZone.UTC.toTimeZone());
                        else
                            calendar = new GregorianCalendar();

                        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                        calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                        persistValues(calendar.getTimeInMillis());
                        dialog.dismiss();
                    }
                }).build();
        dialog.show();

    }

    /**
     * Stores whatever instant the shared calendar holds when the base class's dialog closes
     * positively.
     */
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // When the user selects "OK", persist the new value
        super.onDialogClosed(positiveResult);

        if (positiveResult)
            persistValues(calendar.getTimeInMillis());
    }

    /**
     * Writes the picked time under the mode's key and stamps the current local time as
     * "pref_current_ref_time_value". It then commits, so the Byzantine reference read below sees a
     * just-picked value when the editor and the default preferences are the same file. Finally it
     * recomputes the world time matching that reference.
     */
    public void persistValues(long timeInMillis) {
        SharedPreferences.Editor editor = this.getEditor();

        if (byzantineMode)
            editor.putLong("pref_byzantine_ref_time_value", timeInMillis);
        else
            editor.putLong("pref_world_ref_time_value", timeInMillis);

        localNow = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        editor.putLong("pref_current_ref_time_value", localNow.getMillis());

        editor.commit();

        ByzantineTime byzantineTime = ByzantineTime.newInstance(this.getContext());
        // When no Byzantine reference is stored, the current Byzantine time from the instance is
        // used instead.
        DateTime referenceTime = new DateTime(PreferenceManager.getDefaultSharedPreferences(context).getLong("pref_byzantine_ref_time_value", byzantineTime.getByzantineTime().getMillis()), DateTimeZone.UTC);
        // Places the reference's UTC hour and minute on today's local date and converts that to
        // world time. For example, a 06:30 reference becomes today 06:30 local before conversion.
        DateTime worldTime = byzantineTime.getWorldTime(
                TimeUtils.newDateTimeObject(localNow.getYear(), localNow.getMonthOfYear(), localNow.getDayOfMonth(),
                        referenceTime.getHourOfDay(), referenceTime.getMinuteOfHour(), 0, 0,
                        DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone())));

        // Starts from now in the default zone and keeps today's date and the current milliseconds,
        // taking hour and minute from worldTime with seconds set to 0. A world time of 19:42 gives
        // today 19:42:00.
        Calendar recalcualtedWorldTime = Calendar.getInstance();
        recalcualtedWorldTime.set(Calendar.HOUR_OF_DAY, worldTime.getHourOfDay());
        recalcualtedWorldTime.set(Calendar.MINUTE, worldTime.getMinuteOfHour());
        recalcualtedWorldTime.set(Calendar.SECOND, 0);

        // Second commit for the recalculated value; notifyChanged then refreshes the summary.
        editor.putLong("pref_recalculated_world_ref_time_value", recalcualtedWorldTime.getTimeInMillis());
        editor.commit();
        notifyChanged();
    }

}
