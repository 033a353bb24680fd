/*
 * Builds a card listing the alarms set for today, each row showing a name, a time and the
 * remaining time, with the soonest alarm first. initChildren reads every alarm from the
 * AlarmDBHelper singleton and drops maintenance or DST-change alarms and those not scheduled for
 * today. It turns the rest into AlarmObject rows sorted by remaining Duration, and setupChildView
 * copies a row's three strings into the child layout. updateRemainingTime rebuilds the whole list,
 * so the remaining-time text is only as fresh as the last call. Tapping a row opens
 * AlarmDetailsActivity for that alarm, which needs the constructor's context to be an
 * AppCompatActivity.
 */
package gr.dorvomex.athonitetime.ui.alarm;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.alarm.db.AlarmDBHelper;
import gr.dorvomex.athonitetime.alarm.db.AlarmModel;
import gr.dorvomex.athonitetime.utils.time.TimeUtils;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.LinearListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.joda.time.Duration;

public class ActiveAlarmsForTodayCard extends CardWithList {

    /**
     * Used for the database lookup and for launching the details screen; the row click listener
     * casts it to AppCompatActivity.
     */
    private Context context;

    public ActiveAlarmsForTodayCard(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void initCard() {
        //Set this card as not swipeable
        setSwipeable(false);
        //Set the layout shown when the list is empty
        setEmptyViewViewStubLayoutId(R.layout.active_alarms_for_today_empty);
    }

    /**
     * This method builds inner header and add elements
     *
     * @return CardHeader
     */
    @Override
    protected CardHeader initCardHeader() {
        CardHeader header = new CardHeader(getContext(), R.layout.active_alarms_for_today_card_inner_header);
        header.setTitle(getContext().getString(R.string.active_alarms_for_today_inner_title));
        return header;
    }

    /**
     * This method builds elements and add the elements to the list.
     */
    @Override
    protected List<ListObject> initChildren() {
        List<AlarmObject> mObjects = new ArrayList<AlarmObject>();
        List<ListObject> mRefinedObjects = new ArrayList<ListObject>();

        //Init the list
        List<AlarmModel> alarms = AlarmDBHelper.getInstance(context.getApplicationContext()).getAlarms();
        // A null result from getAlarms leaves the list empty, so the card shows the empty layout
        // set in initCard.
        if (alarms != null) {
            Iterator<AlarmModel> iterator = alarms.iterator();
            while (iterator.hasNext()) {
                AlarmModel TheAlarm = iterator.next();
                // Filtered alarms are removed through the iterator, so the list returned by
                // getAlarms is changed in place without a ConcurrentModificationException.
                if (TheAlarm.isMaintenanceOrDSTChangeAlarm() || !TheAlarm.isScheduledForToday()) {
                    iterator.remove();
                } else {

                    AlarmObject alarmObject = new AlarmObject(this);
                    // A null or blank name gets the placeholder string; for example "  " trims to
                    // "" and is shown as the no-name text.
                    if (TheAlarm.name == null) {
                        alarmObject.alarmName = getContext().getString(R.string.alarm_no_name);
                    } else {
                        if (TheAlarm.name.trim().equalsIgnoreCase("")) {
                            alarmObject.alarmName = getContext().getString(R.string.alarm_no_name);
                        } else {
                            alarmObject.alarmName = TheAlarm.name;

                        }
                    }

                    // Byzantine alarms show both clocks as "<byzantine> (label) / <world>
                    // (label)", and other alarms show only the world time with its label.
                    if (TheAlarm.isByzantineTime) {
                        alarmObject.alarmTime = TimeUtils.formatTimeBasedOnSettings(TheAlarm.getByzantineTime(), getContext()) + " (" + getContext().getString(R.string.byzantine_time_short) + ") / " +
                                TimeUtils.formatTimeBasedOnSettings(TheAlarm.getWorldTimeFromByzantine(), getContext()) + " (" + getContext().getString(R.string.world_time_short) + ")";
                    } else {
                        alarmObject.alarmTime = TimeUtils.formatTimeBasedOnSettings(TheAlarm.getWorldTimeLocal(), getContext()) + " (" + getContext().getString(R.string.world_time_short) + ")";
                    }

                    // The remaining time is stored twice: as display text for the row and as a
                    // Duration that compareTo sorts on.
                    alarmObject.alarmRemainingTime = TheAlarm.getRemainingTime();
                    alarmObject.id = TheAlarm.id;
                    alarmObject.alarmDuration = TheAlarm.getRemainingDuration();

                    mObjects.add(alarmObject);
                }
            }
        }

        // Sorts the alarms based on their remaining time
        Collections.sort(mObjects);

        // Copied into a List<ListObject> because a List<AlarmObject> cannot be returned as that
        // type.
        mRefinedObjects.addAll(mObjects);

        return mRefinedObjects;
    }

    @Override
    public View setupChildView(int childPosition, ListObject object, View convertView, ViewGroup parent) {
        // The views are looked up in convertView on every call; the cast of object to AlarmObject
        // holds because initChildren builds every child.
        TextView name = (TextView) convertView.findViewById(R.id.active_alarms_for_today_card_name);
        TextView time = (TextView) convertView.findViewById(R.id.active_alarms_for_today_card_time);
        TextView remainingTime = (TextView) convertView.findViewById(R.id.active_alarms_for_today_card_remaining);

        AlarmObject alarm = (AlarmObject) object;
        name.setText(alarm.alarmName);
        time.setText(alarm.alarmTime);
        remainingTime.setText(alarm.alarmRemainingTime);


        return convertView;
    }

    /** This method creates a custom object for each Alarm, ordered by the remaining time for the sort
     *
     */
    public class AlarmObject extends DefaultListObject implements Comparable<AlarmObject> {
        public String alarmName;
        public String alarmTime;
        public String alarmRemainingTime;
        public long id;
        public Duration alarmDuration;

        /**
         * The click listener is attached in the constructor, so every row built by initChildren is
         * clickable.
         */
        public AlarmObject(Card parentCard) {
            super(parentCard);
            initDetailsClickListener();
        }

        private void initDetailsClickListener() {

            setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(LinearListView parent, View view, int position, ListObject object) {

                    // id is read when the row is clicked, not when the listener is created, so it
                    // picks up the value set after construction.
                    Intent detailsIntent = new Intent(context, AlarmDetailsActivity.class);
                    // The "ALARM_ID" key matches the extra that AlarmDetailsActivity reads, with
                    // -1 as its default.
                    detailsIntent.putExtra("ALARM_ID", id);
                    ((AppCompatActivity) context).startActivityForResult(detailsIntent, 0);
                }
            });

        }

        @Override
        public int compareTo(AlarmObject o) {
            // Returns 0 for equal durations, -1 when this one is shorter and 1 otherwise; a null
            // argument returns -1.
            if (o != null && o instanceof AlarmObject) {
                if (alarmDuration.equals(o.alarmDuration)) {
                    return 0;
                }
                else if (alarmDuration.isShorterThan(o.alarmDuration)) {
                    return -1;
                }
                else {
                    return 1;
                }
            }
            return -1;
        }
    }

    public void updateRemainingTime(){
        // Clears the adapter and re-runs initChildren, which re-reads the database, so added or
        // removed alarms show up as well as new remaining times.
        getLinearListAdapter().clear();
        getLinearListAdapter().addAll(initChildren());

    }

    @Override
    public int getChildLayoutId() {
        // This layout must contain the three TextView ids that setupChildView looks up.
        return R.layout.active_alarms_for_today_card_inner_main;
    }
}
