/*
 * Keeps a card list of alarms in step with the alarm database and the system alarm schedule. The
 * owning fragment fills it through setAlarms, which rebuilds every card from a sorted list.
 * deleteAlarm and setAlarmEnabled change the database through the fragment's helper between
 * cancelling and re-setting all scheduled alarms, so the schedule is rebuilt from the stored rows.
 * The fragment's per-minute timer calls updateAlarmsRemainingTime.
 */
package gr.dorvomex.athonitetime.ui.alarm;

import android.content.Context;

import androidx.fragment.app.Fragment;

import gr.dorvomex.athonitetime.alarm.AlarmManagerHelper;
import gr.dorvomex.athonitetime.alarm.db.AlarmModel;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AlarmListAdapter extends CardArrayAdapter {

    private Context context;
    private AlarmListFragment fragment;
    private List<AlarmModel> alarms;

    public AlarmListAdapter(Context context, List<Card> cards, Fragment fragment) {
        super(context, cards);
        this.context = context;
        // The fragment passed in must be an AlarmListFragment, or this cast throws
        // ClassCastException.
        this.fragment = (AlarmListFragment) fragment;
    }

    public void deleteAlarm(long alarmId) {
        // Cancelling before the delete and setting afterwards makes the rebuilt schedule leave out
        // the deleted row.
        AlarmManagerHelper.cancelAlarms(this.context.getApplicationContext());
        this.fragment.getDBHelper().deleteAlarm(alarmId);
        // Only the first card with a matching id is removed; if none matches, the cards stay as
        // they are but the row is still deleted.
        for (int i = 0; i < getCount(); i++ ) {
            AlarmCard card = (AlarmCard) getItem(i);
            if (card.getAlarm().id == alarmId) {
                remove(card);
                break;
            }
        }
        notifyDataSetChanged();
        AlarmManagerHelper.setAlarms(this.context.getApplicationContext());
    }

    public AlarmListFragment getAlarmCardListFragment() {
        return fragment;
    }

    public void setAlarmCardListFragment(AlarmListFragment fragment) {
        this.fragment = fragment;
    }

    public void setAlarmEnabled(long alarmId, boolean isEnabled) {
        AlarmManagerHelper.cancelAlarms(context.getApplicationContext());
        AlarmModel alarm = this.fragment.getDBHelper().getAlarm(alarmId);
        // Only the stored flag changes; the cards are neither rebuilt nor notified here.
        alarm.isEnabled = isEnabled;
        this.fragment.getDBHelper().updateAlarm(alarm);
        AlarmManagerHelper.setAlarms(context.getApplicationContext());
    }

    /**
     * A null list leaves the existing cards untouched. Otherwise the caller's list is sorted in
     * place by AlarmModel's natural order, and maintenance or DST-change alarms are removed from
     * that same list, so the kept list holds only the alarms that are shown.
     */
    public void setAlarms(List<AlarmModel> alarms) {
        this.alarms = alarms;

        if (this.alarms == null) {
            return;
        }

        // The count is read once because each remove shrinks getCount; removing item 0 that many
        // times empties the adapter.
        int initialAdapterCardsCount = getCount();

        // First remove all cards
        for (int i = 0; i < initialAdapterCardsCount; i++) remove(this.getItem(0));

        int position = 0;

        Collections.sort(this.alarms);

        Iterator<AlarmModel> i = this.alarms.iterator();

        while(i.hasNext()) {
            AlarmModel alarm = i.next();
            if (alarm.isMaintenanceOrDSTChangeAlarm()) {
                i.remove();
            }
            else {
                // The position counts only kept alarms: for alarms A, a maintenance alarm and B,
                // the cards get positions 0 and 1.
                AlarmCard card = new AlarmCard(context, alarm, this, position++);
                card.setTitle("Application example ");

                card.init();
                add(card);
            }
        }
    }

    public void showAlarmDetails(long alarmId) {
        if (fragment == null) {
            return;
        }

        fragment.showAlarmDetails(alarmId);
    }

    public void updateAlarmsRemainingTime() {
        int count = getCount();
        for (int i = 0 ; i < count; i++) {
            AlarmCard card = (AlarmCard) this.getItem(i);
            card.updateAlarmRemainingTime();
        }
        notifyDataSetChanged();
    }
}
