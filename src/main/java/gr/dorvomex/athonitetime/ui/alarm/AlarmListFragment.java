/*
 * Shows the stored alarms as a card list with a floating button that opens the details screen, and
 * refreshes each alarm's remaining time once a minute. onViewCreated builds the adapter, wires the
 * button and a scroll listener that hides or shows it, then may show one-time hint notifications
 * that depend on the device maker. onResume reloads the alarms from the database and starts the
 * timer through setLive(true); onPause stops it. When the details screen returns RESULT_OK, the
 * list reloads from the database. The adapter reaches the database through getDBHelper, so
 * dbHelper must be set before any card action.
 */
package gr.dorvomex.athonitetime.ui.alarm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.github.clans.fab.FloatingActionButton;

import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.MyApplication;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.alarm.db.AlarmDBHelper;
import gr.dorvomex.athonitetime.utils.Utilities;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.view.CardListView;

import java.util.ArrayList;
import java.util.Locale;

public class AlarmListFragment extends Fragment {
    public static String FRAGMENT_TAG = "AlarmListFragment";

    private MainActivity mainActivity;
    private CardListView listView = null;
    private AlarmListAdapter adapter = null;
    private FloatingActionButton fab;
    /**
     * Holds the first visible row from the previous onScroll call, so each call can tell whether
     * the list moved down or up.
     */
    private int lastFirstVisibleItem;
    /**
     * Read inside the timer runnable, so a tick that runs after pausing does nothing and does not
     * reschedule.
     */
    private boolean live = true;
    private Handler handler = new Handler();
    /**
     * Null while no timer chain exists; setLive relies on this to avoid starting a second chain.
     */
    private Runnable remainingTimeRunnable;
    private AlarmDBHelper dbHelper;

    public AlarmDBHelper getDBHelper() {
        return dbHelper;
    }

    public CardListView getListView() {
        return listView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result code leaves the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            adapter.setAlarms(dbHelper.getAlarms());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the helper exists before onViewCreated and onResume read alarms
        // through it.
        dbHelper = AlarmDBHelper.getInstance(getActivity().getApplicationContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.alarm_card_list_layout, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        setLive(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made while the fragment was not visible.
        adapter.setAlarms(dbHelper.getAlarms());
        adapter.notifyDataSetChanged();
        setLive(true);
        // Set FAB show and hide anims
        final Handler handler = new Handler();
        // The button is shown 300 ms after resuming. The activity check skips this if the fragment
        // is detached by then, because loading the animations needs a context.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                fab.show(true);
                fab.setShowAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.show_from_bottom));
                fab.setHideAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.hide_to_bottom));
            }
        }, 300);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mainActivity = (MainActivity) getActivity();

        if (this.mainActivity != null) {
            this.mainActivity.getToolbar();
        }

        ArrayList<Card> cards = new ArrayList<Card>();
        // The adapter starts with no cards; setAlarms fills it from the database.
        adapter = new AlarmListAdapter(getActivity(), cards, this);
        adapter.setAlarms(dbHelper.getAlarms());

        this.listView = (CardListView) view.findViewById(R.id.alarm_list_view);
        // The choice mode is set on the view found just above, before the null check that follows.
        this.listView.setChoiceMode(CardListView.CHOICE_MODE_SINGLE);

        if (this.listView != null){
            listView.setAdapter(adapter);
        }

        this.fab = this.mainActivity.getFab();
        this.fab.hide(false);
        this.fab.setColorNormalResId(R.color.accent);
        this.fab.setColorPressedResId(R.color.accent_pressed);
        this.fab.setColorRippleResId(R.color.ripple);

        this.fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes -1 as the alarm id; the details activity receives it under the ALARM_ID
                // extra.
                showAlarmDetails(-1);
            }
        });

        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) { }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A larger first row means the list scrolled down, so the button hides; a smaller
                // one shows it; an equal value leaves it as it is.
                if (firstVisibleItem > lastFirstVisibleItem) {
                    fab.hide(true);
                } else if (firstVisibleItem < lastFirstVisibleItem) {
                    fab.show(true);
                }
                lastFirstVisibleItem = firstVisibleItem;
            }
        });

        if (this.mainActivity != null) {
            this.mainActivity.restoreHamgurgerIcon();
        }

        Context context = getContext();
        // With no context, the preference-based hints below are skipped.
        if (context == null) {
            return;
        }

        try {
            showXiaomiBackgroundNotificationIfNeeded();

            // On a Xiaomi device at API 23 or above, the alarm icon hint waits until the Xiaomi
            // background preference reads true. The else-if condition is the exact complement, so
            // every other device gets the icon hint check directly.
            if (isXiaomiDevice() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On Xiaomi devices with Android >= 6 (Android M) show the alarm icon notification
                // only if the user has already been shown the Xiaomi background notification
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                boolean alarmIconUserNotified = preferences.getBoolean("pref_miui_display_popup_while_running_in_the_background_user_notified", false);
                if (alarmIconUserNotified) {
                    showAlarmIconNotificationIfNeeded();
                }
            }
            else if (!isXiaomiDevice() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // On non Xiaomi devices with Android >= 5 (Android L) and on Xiaomi devices with
                // Android < 6 (Android M) show the alarm icon notification if needed
                showAlarmIconNotificationIfNeeded();
            }
        }
        catch(Exception ex) {
            if (MyApplication.showDebugMessages) {
                Log.w(FRAGMENT_TAG, ex.toString());
                ex.printStackTrace();
            }
        }
    }

    public void setLive(boolean live) {
        this.live = live;
        // A chain starts only when none exists; otherwise each resume would add another
        // self-posting runnable and the ticks would multiply.
        if (this.live && this.remainingTimeRunnable == null) {
            updateRemainingTime();
        }

        if (!this.live && this.remainingTimeRunnable != null) {
            // Removing the pending post and clearing the field lets a later setLive(true) start a
            // fresh chain.
            handler.removeCallbacks(this.remainingTimeRunnable);
            this.remainingTimeRunnable = null;
        }
    }

    public void showAlarmDetails(long alarmId) {
        Intent alarmDetailsIntent = new Intent(getActivity(), AlarmDetailsActivity.class);
        alarmDetailsIntent.putExtra("ALARM_ID", alarmId);
        startActivityForResult(alarmDetailsIntent, 0);
    }

    /**
     * The first tick runs at once on the calling thread, and then each run posts itself again for
     * the next whole minute.
     */
    public void updateRemainingTime() {
        this.remainingTimeRunnable = new Runnable() {
            @Override
            public void run() {
                if (!live) {
                    return;
                }
                adapter.updateAlarmsRemainingTime();
                // Schedule the next update at the start of the next minute
                long now = System.currentTimeMillis();
                // Example: now = 125000 gives 125000 % 60000 = 5000, so the delay is 55000. An
                // exact multiple waits a full minute. Boundaries follow the wall clock.
                long delay = 60000L - now % 60000L;
                handler.postDelayed(remainingTimeRunnable, delay);
            }
        };
        this.remainingTimeRunnable.run();
    }

    private void showAlarmIconNotificationIfNeeded() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21+ show the alarm icon notification to the user
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                // Below API 21 nothing is shown. The flag is written before the hint is shown, and
                // commit saves it synchronously, so the hint appears at most once even if showing
                // it fails or no activity is attached.
                boolean alarmIconUserNotified = preferences.getBoolean("pref_alarm_icon_user_notified", false);
                if (!alarmIconUserNotified) {
                    // Set alarm icon user notified to true and notify the user
                    final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                    editor.putBoolean("pref_alarm_icon_user_notified", true);
                    editor.commit();
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        Utilities.showAlarmIconNotification(activity);
                    }
                }
            }
        }
        catch(Exception ex) {
            if (MyApplication.showDebugMessages) {
                Log.w(FRAGMENT_TAG, ex.toString());
                ex.printStackTrace();
            }
        }
    }

    private void showXiaomiBackgroundNotificationIfNeeded() {
        try {
            if (isXiaomiDevice() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On Xiaomi devices with Android >= 6 (Android M) show the alarm background notification
                // if the user has not yet been notified
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                boolean miuiDisplayPopupWhileRunningInTheBackgroundUserNotified = preferences.getBoolean("pref_miui_display_popup_while_running_in_the_background_user_notified", false);
                if (!miuiDisplayPopupWhileRunningInTheBackgroundUserNotified) {
                    // Show a notification detailing the “Display popup windows while running in the
                    // background” option on Xiaomi devices
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                Utilities.showXiaomiBackgroundNotification(getActivity());
                            }
                        }
                    }, 1500);
                }
            }
        }
        catch(Exception ex) {
            if (MyApplication.showDebugMessages) {
                Log.w(FRAGMENT_TAG, ex.toString());
                ex.printStackTrace();
            }
        }
    }

    private boolean isXiaomiDevice() {
        // Locale.ROOT keeps the lower-casing independent of the user's language, so the
        // manufacturer name compares the same way in every locale.
        return "xiaomi".equals(android.os.Build.MANUFACTURER.toLowerCase(Locale.ROOT));
    }
}
