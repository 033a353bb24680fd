/*
 * Shows one alarm in the alarm list as a card with its name, time, repeat days, remaining time and
 * an on/off switch. The card holds the AlarmListAdapter that made it and calls it back to open
 * details, delete, enable or disable, and refresh every card's remaining time. position is its row
 * in the fragment's ListView and drives that row's checked state. A tap opens the details, and a
 * long press opens a contextual action mode whose delete item asks for confirmation.
 * setupInnerViewElements binds the views and raises isBinding, so setting the switch from the
 * model does not write back to the database.
 */
package gr.dorvomex.athonitetime.ui.alarm;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;

import com.afollestad.materialdialogs.MaterialDialog;
import com.kyleduo.switchbutton.SwitchButton;

import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.alarm.db.AlarmModel;
import gr.dorvomex.athonitetime.utils.Utilities;
import gr.dorvomex.athonitetime.utils.time.TimeUtils;

import it.gmariotti.cardslib.library.internal.Card;

public class AlarmCard extends Card {

    /**
     * Non-null while this card's contextual menu is open; the long-press listener uses it to close
     * an open mode, and onDestroyActionMode sets it back to null.
     */
    private ActionMode actionMode;

    /**
     * The {@link gr.dorvomex.athonitetime.alarm.db.AlarmModel} in this card
     */
    private AlarmModel alarm;

    /**
     * The adapter that created this card
     */
    private AlarmListAdapter adapter;

    /**
     * The position of the card ({@link gr.dorvomex.athonitetime.alarm.db.AlarmModel} in the list
     */
    private int position;

    TextView nameView;
    TextView timeView;
    TextView repeatDaysView;
    TextView remainingTimeView;
    SwitchButton toggleSwitch;
    /**
     * Mirrors alarm.isEnabled while binding and the switch state after a click; loadShowDetails
     * passes it to setCheckedImmediately.
     */
    boolean switchChecked = false;
    /**
     * True only while setupInnerViewElements runs. The change listener does nothing while the card
     * is being bound.
     */
    boolean isBinding = false;

    public AlarmModel getAlarm() {
        return alarm;
    }

    public int getPosition() {
        return position;
    }

    /**
     * With this constructor, alarm and adapter stay null and position stays 0.
     */
    public AlarmCard(Context context) { //TODO: Is this needed?
        super(context, R.layout.alarm_card_inner_content);
        init();
    }

    public AlarmCard(Context context, AlarmModel alarm, AlarmListAdapter adapter, int position) {
        super(context, R.layout.alarm_card_inner_content);
        this.alarm = alarm;
        this.adapter = adapter;
        this.position = position;
        init();
    }

    /**
     * Both listeners read alarm, adapter and position when the event fires, not when they are
     * installed.
     */
    public void init() {
        setOnClickListener(new OnCardClickListener() {
            @Override
            public void onClick(Card card, View view) {
                adapter.showAlarmDetails(alarm.id);
            }
        });

        setOnLongClickListener(new OnLongCardClickListener() {
            @Override
            public boolean onLongClick(Card card, View view) {

                // A long press while the mode is open unchecks this row, closes the mode and
                // returns false so the press is not consumed; the next long press starts a new
                // mode.
                if (actionMode != null) {
                    //Deselect the currently selected alarm
                    adapter.getAlarmCardListFragment().getListView().setItemChecked(position, false);
                    actionMode.finish();
                    //Then return so the another item can be selected
                    return false;
                }

                // The card's context must be a MainActivity for this cast to hold.
                actionMode = ((MainActivity) getContext()).startSupportActionMode(actionModeCallback);

                //Select the correct position
                adapter.getAlarmCardListFragment().getListView().setItemChecked(position, true);

                return true;
            }
        });
    }

    /**
     * Implementation of the {@link ActionMode.Callback} interface for the ActionMode
     * context menu.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            //Inflate the menu to the layout
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.alarm_card_context_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the action mode the menu was not changed after it was created.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            switch (item.getItemId()) {

                //The delete option was selected
                case R.id.alarm_card_context_menu_delete:
                    // autoDismiss(false) keeps the dialog open until a button callback closes it;
                    // both buttons uncheck the row first, and only the positive button deletes
                    // through the adapter.
                    final MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                            .title(R.string.alarm_delete_dialog_title)
                            .content(getContext().getString(R.string.alarm_delete_dialog_str) + ": '" + alarm.name + "';")
                            .positiveText(R.string.btn_yes)
                            .negativeText(R.string.btn_no)
                            .autoDismiss(false)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    adapter.getAlarmCardListFragment().getListView().setItemChecked(position, false);
                                    dialog.cancel();
                                }

                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    adapter.getAlarmCardListFragment().getListView().setItemChecked(position, false);
                                    adapter.deleteAlarm(alarm.id);
                                    dialog.dismiss();
                                }
                            })
                            .build();
                    dialog.show();
                    // The card's context must be an Activity; the resize is done after show.
                    Utilities.resizeDialog((Activity) getContext(), dialog);
                    // The mode ends as soon as the dialog appears, not after the user picks a
                    // button, so onDestroyActionMode runs while the dialog is still open.
                    mode.finish();
                    return true;

                //An unsupported option was selected so deselect the item and return false
                default: {
                    adapter.getAlarmCardListFragment().getListView().setItemChecked(position, false);
                    return false;
                }
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Unchecks the row, clears actionMode so the next long press starts fresh, and asks
            // the adapter to refresh every card's remaining time.
            adapter.getAlarmCardListFragment().getListView().setItemChecked(position, false);
            actionMode = null;
            adapter.updateAlarmsRemainingTime();
        }
    };

    /**
     * Replaces the model and asks the card to redraw its views from the new alarm.
     */
    public void setAlarm(AlarmModel alarm){
        this.alarm = alarm;
        notifyDataSetChanged();
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        // Raised for the whole bind so the switch change fired by setCheckedImmediately in
        // loadShowDetails returns early instead of saving; it is lowered at the end of this
        // method.
        isBinding = true;
        //Retrieve card elements
        nameView = (TextView) parent.findViewById(R.id.alarm_item_name);
        timeView = (TextView) parent.findViewById(R.id.alarm_item_time);
        repeatDaysView =  (TextView) parent.findViewById(R.id.alarm_item_repeat_days);
        remainingTimeView =  (TextView) parent.findViewById(R.id.alarm_item_remaining_time);
        toggleSwitch = (SwitchButton) parent.findViewById(R.id.alarm_item_toggle);

        // Records the switch state after a user click.
        toggleSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmCard.this.switchChecked = toggleSwitch.isChecked();
            }
        });

        toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isBinding) {
                    return;
                }
                //Enable or disable the alarm
                if (alarm.isEnabled != isChecked) {
                    AlarmCard.this.adapter.setAlarmEnabled(AlarmCard.this.alarm.id, isChecked);
                    alarm.isEnabled = isChecked;
                }

                // Turning the alarm on shows the remaining time on the card and in a snackbar;
                // turning it off hides it. Both cases end by refreshing every card's remaining
                // time.
                if (isChecked){

                    //Sets and shows the remaining time
                    remainingTimeView.setText(alarm.getRemainingTime());
                    remainingTimeView.setVisibility(View.VISIBLE);

                    //Shows a snackbar with the remaining time
                    Utilities.showSnackBar(alarm.getRemainingTime(), (Activity) getContext());

                }
                else {
                    //Hides the remaining time
                    remainingTimeView.setVisibility(View.GONE);
                }
                //Updates the remaining time of the alarms
                adapter.updateAlarmsRemainingTime();

            }
        });

        loadShowDetails();

        isBinding = false;
    }

    private void loadShowDetails() {
        //Set values
        if (alarm.name == null) {
            // A null or blank name shows the same no-name placeholder as the today card.
            nameView.setText(getContext().getString(R.string.alarm_no_name));
        } else {
            if (alarm.name.trim().equalsIgnoreCase("")) {
                nameView.setText(getContext().getString(R.string.alarm_no_name));
            } else {
                nameView.setText(alarm.name);
            }
        }

        //Display the time as per the type of the alarm
        if (alarm.isByzantineTime){
            // Byzantine alarms show the Byzantine time and the local world time, each with its
            // short label.
            timeView.setText(TimeUtils.formatTimeBasedOnSettings(alarm.getByzantineTime(), getContext()) + " (" + getContext().getString(R.string.byzantine_time_short) + ") / " + TimeUtils.formatTimeBasedOnSettings(alarm.getWorldTimeLocal(), getContext()) + " (" + getContext().getString(R.string.world_time_short) + ")");
        } else {
            timeView.setText(TimeUtils.formatTimeBasedOnSettings(alarm.getWorldTimeLocal(), getContext()) + " (" + getContext().getString(R.string.world_time_short) + ")");
        }

        // Repeat days are shown only for alarms that repeat weekly; otherwise the view is removed
        // from layout.
        if (alarm.repeatWeekly) {
            repeatDaysView.setText(alarm.getRepeatingDaysStr());
            repeatDaysView.setVisibility(View.VISIBLE);
        } else {
            repeatDaysView.setVisibility(View.GONE);
        }

        //Show remaining time only for enabled alarms
        if (alarm.isEnabled) {
            // The switch state and the remaining-time visibility both follow isEnabled, so a
            // disabled alarm shows an off switch and no remaining time.
            switchChecked = true;
        } else {
            switchChecked = false;
        }
        if (alarm.isEnabled) {
            remainingTimeView.setText(alarm.getRemainingTime());
            remainingTimeView.setVisibility(View.VISIBLE);
        } else {
            remainingTimeView.setVisibility(View.GONE);
        }

        // Sets the switch without animation; the change listener fires but returns at once because
        // isBinding is still true.
        toggleSwitch.setCheckedImmediately(switchChecked);
    }

    public void updateAlarmRemainingTime() {
        // The views exist only after setupInnerViewElements has run, so before the first bind this
        // does nothing.
        if (remainingTimeView != null) {
            if (alarm.isEnabled) {
                remainingTimeView.setText(alarm.getRemainingTime());
                remainingTimeView.setVisibility(View.VISIBLE);
            } else {
                remainingTimeView.setVisibility(View.GONE);
            }
        }
    }
}
