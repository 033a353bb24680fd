/*
 * Fragment that edits one alarm inside a material card, loading it from the database by the id in
 * its arguments or building a default alarm when that id is negative. onCreate prepares the model,
 * onViewCreated sets up the floating save button and then builds the card. The card holds the
 * edited model and also receives the time picker's result. Saving cancels every scheduled alarm,
 * creates or updates the database row, and schedules all alarms again. askToSaveChanges compares
 * the card's model with the loaded one to decide whether to ask before closing.
 */
package gr.dorvomex.athonitetime.ui.alarm;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.doomonafireball.betterpickers.radialtimepicker.RadialTimePickerDialog;
import com.github.clans.fab.FloatingActionButton;

import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.alarm.AlarmManagerHelper;
import gr.dorvomex.athonitetime.alarm.db.AlarmDBHelper;
import gr.dorvomex.athonitetime.alarm.db.AlarmModel;
import gr.dorvomex.athonitetime.ui.GlideRoundedTransformation;
import gr.dorvomex.athonitetime.utils.Utilities;
import gr.dorvomex.athonitetime.utils.time.ByzantineTime;
import gr.dorvomex.athonitetime.utils.time.TimeUtils;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class AlarmDetailsFragment extends Fragment {

    private AlarmDetailsMaterialCard alarmCard = null;
    private boolean use24HourFormat = true;
    private AlarmDBHelper dbHelper;
    private AlarmModel alarm;
    private long alarmId;
    private AlarmDetailsActivity activity = null;
    /**
     * Static, so its value is shared by every instance; displayTimePicker overwrites it each time
     * before opening the picker.
     */
    private static DateTime pickerTime = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));

    public AlarmDetailsFragment() {
        // Required empty public constructor
    }

    private void setupCard() {
        new ArrayList<>();
        alarmCard = AlarmDetailsMaterialCard.with(getActivity())
                .setTextOverImage(alarm.name)
                .setAlarmModel(new AlarmModel(alarm, getContext()))
                .setFragment(this)
                .useDrawableExternal(new AlarmDetailsMaterialCard.DrawableExternal() {
                    @Override
                    public void setupInnerViewElements(ViewGroup viewGroup, View view) {
                        //Load image using Glide
                        Glide.with(getActivity().getApplicationContext()).load(alarm.isByzantineTime ? R.drawable.byzantine_alarm : R.drawable.world_alarm)
                                .bitmapTransform(new GlideRoundedTransformation(getContext(), 12, 0, Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP))
                                .centerCrop().into((ImageView) view);
                    }
                })
                .useInnerLayoutId(R.layout.alarm_details_inner_content)
                .build();

        CardViewNative cardViewNative = (CardViewNative) getActivity().findViewById(R.id.alarm_details_material_card);
        // Corner overlap prevention is turned on only on Lollipop and later.
        cardViewNative.setPreventCornerOverlap(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        cardViewNative.setCard(alarmCard);
    }

    /**
     * Cancelling before the write and rescheduling after it means the alarm manager always
     * reflects the database as it is after this save.
     */
    private void saveAlarm(AlarmModel saveAlarm) {
        //Cancel all alarms
        AlarmManagerHelper.cancelAlarms(getContext().getApplicationContext());
        // The last firing time is zeroed, so an edited alarm is stored with no recorded firing.
        saveAlarm.lastFiredSeconds = 0;
        // A negative id marks an alarm that has no database row yet, so it is inserted rather than
        // updated.
        if (saveAlarm.id < 0)
            dbHelper.createAlarm(saveAlarm);
        else
            dbHelper.updateAlarm(saveAlarm);
        AlarmManagerHelper.setAlarms(getContext().getApplicationContext());
    }

    /**
     * The id is stored under "ALARM_ID", and onCreate reads it back with -1 as the default, so a
     * negative id opens a new alarm.
     */
    public static AlarmDetailsFragment newInstance(final long alarmId) {
        AlarmDetailsFragment fragment = new AlarmDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("ALARM_ID", alarmId);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void askToSaveChanges() {
        final AlarmModel changedAlarm = alarmCard.getAlarm();
        final AlarmModel originalAlarm = alarm;
        // An existing alarm with no changes closes at once. A model whose id is -1 always gets the
        // dialog, even if nothing was edited.
        if (originalAlarm.id != -1 && originalAlarm.compareTo(changedAlarm) == 0)
            ((AlarmDetailsActivity)getActivity()).finishActivity(false);
        else {
            //we need to save changes
            final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                    .title(R.string.alarm_alarm_details_changed_dialog_title)
                    .content(getActivity().getString(R.string.alarm_details_changed))
                    .positiveText(R.string.btn_yes)
                    .negativeText(R.string.btn_no)
                    .autoDismiss(false)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            dialog.cancel();
                            ((AlarmDetailsActivity)getActivity()).finishActivity(false);
                        }

                        @Override
                        public void onPositive(MaterialDialog d) {
                            saveAlarm(changedAlarm);
                            d.dismiss();
                            ((AlarmDetailsActivity)getActivity()).finishActivity(false);
                        }
                    })
                    .build();
            dialog.show();
            // The resize runs after show.
            Utilities.resizeDialog(getActivity(), dialog);
        }
    }

    /**
     * The start time is taken in the device's time zone and is converted to Byzantine time when
     * isByzantine is set. For a saved alarm (id >= 0) today's date is kept but the hour and minute
     * come from the stored Byzantine or standard fields. For example, a saved alarm at 06:30 opens
     * the picker at 06:30, while a new one opens at the current time.
     */
    public void displayTimePicker(final boolean isByzantine) {
        FragmentManager fm = getChildFragmentManager();
        RadialTimePickerDialog dialog;
        AlarmModel currentAlarm = alarmCard.getAlarm();
        // The Byzantine branch converts the current time to Byzantine time.
        if (isByzantine)
            pickerTime = ByzantineTime.newInstance(getContext()).getByzantineTime(
                    DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone())));
        else
            pickerTime = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        if (currentAlarm.id >= 0) {
            if (isByzantine)
                pickerTime = TimeUtils.newDateTimeObject(pickerTime.getYear(),
                        pickerTime.getMonthOfYear(), pickerTime.getDayOfMonth(),
                        currentAlarm.byzantineHour, currentAlarm.byzantineMinute, 0, 0,
                        DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
            else
                pickerTime = TimeUtils.newDateTimeObject(pickerTime.getYear(),
                        pickerTime.getMonthOfYear(), pickerTime.getDayOfMonth(),
                        currentAlarm.timeHour, currentAlarm.timeMinute, 0, 0,
                        DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        }
        // The card is passed as the listener, so the chosen time goes to the card's model, not to
        // `alarm`.
        dialog = RadialTimePickerDialog.newInstance(alarmCard,
                pickerTime.getHourOfDay(),
                pickerTime.getMinuteOfHour(), use24HourFormat);
        dialog.show(fm, "fragment_time_picker_name_tc");
    }

    public AlarmModel getAlarmModel() {
        return alarm;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments no model is loaded, and `alarm` stays null.
        if (getArguments() != null) {
            dbHelper = AlarmDBHelper.getInstance(getContext().getApplicationContext());
            alarmId = getArguments().getLong("ALARM_ID", -1);
            if (alarmId >= 0) {
                alarm = dbHelper.getAlarm(alarmId);
            } else {
                //create new alarm with default values
                alarm = new AlarmModel(getContext());
                // A new alarm starts at the current Byzantine time.
                DateTime bt = ByzantineTime.newInstance(getContext()).getByzantineTime();
                alarm.setByzantineTime(bt);
            }
        }
        activity = (AlarmDetailsActivity) getActivity();
        // The field's initial true is always replaced here; a missing "pref_24h" preference gives
        // a 12-hour picker.
        use24HourFormat = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("pref_24h", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alarm_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.material_card_fab);
        // The button starts hidden without animation and is shown one second later. The custom
        // animations are assigned after that first show call, so they take effect on later show
        // and hide calls.
        fab.hide(false);
        fab.setColorNormalResId(R.color.accent);
        fab.setColorPressedResId(R.color.accent_pressed);
        fab.setColorRippleResId(R.color.ripple);
        //show FAB
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fab.show(true);
                fab.setShowAnimation(AnimationUtils.loadAnimation(activity, R.anim.show_from_bottom));
                fab.setHideAnimation(AnimationUtils.loadAnimation(activity, R.anim.hide_to_bottom));
            }
        }, 1000);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Save the Alarm card
                AlarmModel saveAlarm = alarmCard.getAlarm();
                // When validation fails nothing is saved and the screen stays open, so the user
                // can correct the name.
                if (validate()) {
                    saveAlarm(saveAlarm);
                    ((AlarmDetailsActivity) getActivity()).finishActivity(false);
                }
            }
        });
        // The card is built only after the fragment's view exists, and it relies on `alarm` set in
        // onCreate.
        setupCard();
    }

    public void resetAlarmRingtoneToTalanto() {
        alarmCard.setAlarmRingtone(3);
    }

    public void setExternalRingtonePath(String ringtonePath) {
        alarmCard.setExternalRingtonePath(ringtonePath);
    }

    /**
     * Both checks always run. A blank or whitespace-only name makes the result false and shows an
     * error dialog. The ringtone check only corrects the card's model and never fails validation.
     * For example, the name "  " returns false even if the ringtone is valid.
     */
    public boolean validate() {
        boolean validated = true;
        AlarmModel model = alarmCard.getAlarm();
        if (model.name.trim().isEmpty()) {
            validated = false;
            final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                    .title(R.string.alarm_alarm_details_changed_dialog_title)
                    .content(getActivity().getString(R.string.alarm_details_name_error))
                    .positiveText(R.string.btn_ok)
                    .autoDismiss(false)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog d) {
                            d.dismiss();
                        }
                    })
                    .build();
            dialog.show();
            Utilities.resizeDialog(getActivity(), dialog);
        }
        // an external ringtone without a path falls back to the default one
        if (model.ringtone == 6) {
            // A null path and a whitespace-only path are treated alike.
            if (model.externalRingtoneURI == null
                    || (model.externalRingtoneURI != null && model.externalRingtoneURI.trim().isEmpty())) {
                resetAlarmRingtoneToTalanto();
            }
        }
        return validated;
    }

}
