/*
 * Runs the home screen, which shows two date cards and a card of today's active alarms. One card
 * shows the world date and the other an old-calendar date 13 days earlier; each card carries that
 * day's feast list from Eortologion, notes from the alarm database, a clock, and actions to change
 * the date or open a detail screen. The field currentTime is the shared state: the date pickers,
 * the refresh methods and setNow write it, and the card texts and clock adapters are rebuilt from
 * it. Lifecycle order matters: onCreate reads preferences and picks images, onViewCreated builds
 * the cards and clock adapters, onResume re-registers receivers, resyncs the time and starts a
 * once-a-minute tick, and onPause stops all of that.
 */
package gr.dorvomex.athonitetime.ui;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog;

import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.MyApplication;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.alarm.db.AlarmDBHelper;
import gr.dorvomex.athonitetime.alarm.db.NoteModel;
import gr.dorvomex.athonitetime.eortologio.Eortologion;
import gr.dorvomex.athonitetime.ui.alarm.ActiveAlarmsForTodayCard;
import gr.dorvomex.athonitetime.ui.dateInfo.DateInfoFragment;
import gr.dorvomex.athonitetime.utils.Utilities;
import gr.dorvomex.athonitetime.utils.time.ByzantineTime;
import gr.dorvomex.athonitetime.utils.time.CustomAnalogByzantineClockAdapter;
import gr.dorvomex.athonitetime.utils.time.CustomAnalogWorldClockAdapter;
import gr.dorvomex.athonitetime.utils.time.CustomClockAdapter;
import gr.dorvomex.athonitetime.utils.time.CustomDigitalByzantineClockAdapter;
import gr.dorvomex.athonitetime.utils.time.CustomDigitalWorldClockAdapter;
import gr.dorvomex.athonitetime.utils.time.TimeUtils;

import it.gmariotti.cardslib.library.cards.actions.BaseSupplementalAction;
import it.gmariotti.cardslib.library.cards.actions.TextSupplementalAction;
import it.gmariotti.cardslib.library.cards.material.MaterialLargeImageCard;
import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Holds both cards, both clock adapters and the minute ticker as fields, so every method below
 * expects setupCards to have run first.
 */
public class HomeFragment extends Fragment{
    /**
     * Public and not final, so any code can reassign this tag string.
     */
    public static String FRAGMENT_TAG = "HomeFragment";

    // Shown when no feasts are found for the selected day
    private static final String ORTHODOX_EORTES_PLACEHOLDER = "\u0391\u03b3\u03af\u03bf\u03c5 1, \u0391\u03b3\u03af\u03bf\u03c5 2 \u03ba\u03b1\u03b9 \u0391\u03b3\u03af\u03bf\u03c5 3";

    /**
     * Drawable resource ids picked at random in onCreate and again in onResume; the Glide
     * callbacks read them only when a card binds its image.
     */
    private int byzantineImageResource, worldImageResource;

    /**
     * The single date-time both cards and both clocks display, first set to now in the device's
     * default time zone; the world card uses it as is, and the old-calendar side subtracts 13 days
     * from it.
     */
    private DateTime currentTime = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));

    /**
     * Set in onCreate from the clock-style preferences, where the string "1" selects an analog
     * clock and any other value a digital one.
     */
    private boolean byzantineAnalogClockStyle = false;
    private boolean worldAnalogClockStyle = false;
    /**
     * Built by setupByzantineCard and setupWorldCard and updated in place afterwards, never
     * rebuilt.
     */
    private MaterialLargeImageCard byzantineCard = null;
    private MaterialLargeImageCard worldCard = null;

    /**
     * Created in setupActiveAlarmsCard; onResume calls it without a null check, so it relies on
     * onViewCreated having run.
     */
    private ActiveAlarmsForTodayCard activeAlarmsCard = null;

    /**
     * Only one clock of each pair is assigned, according to the style flags; the other stays null.
     */
    private CustomDigitalClock byzantineDigitalClock = null;
    private CustomDigitalClock worldDigitalClock = null;
    private CustomAnalogClock byzantineAnalogClock = null;
    private CustomAnalogClock worldAnalogClock = null;

    /**
     * Typed by the common base class so refresh code can call resetTime, setLive and the receiver
     * methods without knowing whether the clock is analog or digital.
     */
    private CustomClockAdapter worldClockAdapter = null;
    private CustomClockAdapter byzantineClockAdapter = null;

    private View rootView = null;

    /**
     * Main-thread handler created in onCreate that schedules the minute ticker.
     */
    private Handler handler;
    /**
     * Non-null only while the minute ticker is scheduled; setLive uses it to avoid starting a
     * second chain and to cancel the running one.
     */
    private Runnable liveUpdateTask;
    /**
     * Checked by the ticker on each run, so clearing it ends the chain even if a post is already
     * queued.
     */
    private boolean live = true;

    /**
     * When true, refreshClocksAndDate keeps the chosen date and only moves the time of day to now;
     * when false, currentTime jumps back to the present, and the old-calendar card clicks also
     * reset it to now first.
     */
    private boolean followNow = true;
    /**
     * Shared alarm database helper obtained in onCreate and passed to every
     * NoteModel.getNotesForDay call.
     */
    private AlarmDBHelper alarmDbHelper = null;


    /**
     * Wraps the instant as epoch milliseconds and hands the detail fragment to MainActivity, so it
     * casts getActivity() and fails if another activity hosts this fragment.
     */
    private void showDateInfo(DateTime time, boolean byzantine){
        DateInfoFragment dateInfoFragment = DateInfoFragment.newInstance(time.getMillis(),
                byzantine);
        ((MainActivity)getActivity()).showDateInfoFragment(dateInfoFragment);
    }

    /**
     * Looks the card view up through the activity, so it must run after the fragment's layout is
     * in the activity's view tree, which is why setupCards calls it last.
     */
    private void setupActiveAlarmsCard(){
        activeAlarmsCard = new ActiveAlarmsForTodayCard(getActivity());
        activeAlarmsCard.init();

        CardViewNative cardViewNative = (CardViewNative) getActivity().findViewById(R.id.active_alarms_for_today_card);
        // Corner-overlap prevention is switched on only from API level 21 (Lollipop) upward, and
        // every card view here repeats this rule.
        cardViewNative.setPreventCornerOverlap(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        cardViewNative.setCard(activeAlarmsCard);
    }



    /**
     * Builds the old-calendar card with two supplemental actions, change date and more info, plus
     * a card click that opens the same detail screen as more info.
     */
    private void setupByzantineCard(){
        List<BaseSupplementalAction> supplementalActions = new ArrayList<>();
        // The Change Date Button on the Byzantine card
        BaseSupplementalAction changeDateAction = new TextSupplementalAction(getActivity(), R.id.btn_change_date);
        // Opens a date picker at the old-calendar date. The chosen date is turned back into a
        // world date by adding 13 days, and then both cards and both clocks are refreshed.
        changeDateAction.setOnActionClickListener(new BaseSupplementalAction.OnActionClickListener() {
            @Override
            public void onClick(Card card, View view) {
                // The child fragment manager ties the picker dialog to this fragment's lifecycle
                // rather than the activity's.
                FragmentManager fm = getChildFragmentManager();
                CalendarDatePickerDialog.OnDateSetListener onDateSetListener = new CalendarDatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(CalendarDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                        // Only the time of day is taken from this instant; the date comes from the
                        // picker.
                        DateTime now = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
                        // The picker's month is zero-based and Joda's is one-based, so a picked
                        // January (0) becomes month 1.
                        currentTime = TimeUtils.newDateTimeObject(year, monthOfYear + 1, dayOfMonth,
                                now.getHourOfDay(), now.getMinuteOfHour(), now.getSecondOfMinute(), now.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
                        // The picked day is an old-calendar date, and adding 13 days gives the
                        // world date; picking day 1 of a month sets currentTime to day 14 at the
                        // present time of day.
                        currentTime = currentTime.plusDays(13);

                        // New calendar stuff
                        Eortologion eortologion = new Eortologion(currentTime.getYear(), false,
                                ((MainActivity)getActivity()).getEortologionDBHelper());

                        // The world card is refreshed first, from currentTime itself, using the
                        // Eortologion built for the world year.
                        worldCard.setTitle(eortologion.appendXarakthrismosHmeras(currentTime, false, TimeUtils.printNewCalendarDate(currentTime, null, null)));
                        String worldEortesStr = eortologion.getEortesForDateStr(currentTime, false, false, 3, true);
                        if(worldEortesStr.isEmpty()){
                            worldEortesStr = ORTHODOX_EORTES_PLACEHOLDER;
                        }
                        worldCard.setSubTitle(Html.fromHtml(worldEortesStr));
                        String notesForDay = NoteModel.getNotesForDay(currentTime, false, alarmDbHelper, 2);
                        worldCard.setNotes(notesForDay);

                        // Byzantine Stuff
                        DateTime byzantineTime = ByzantineTime.newInstance(getContext()).getByzantineTime(currentTime).minusDays(13);

                        // Because followNow is set just before the test, the first half of the
                        // condition is always met here and only the date comparison decides the
                        // shift.
                        followNow = true;
                        // If the converted time has already moved past the old-calendar date of
                        // currentTime, it is stepped back one day. For example, converted day D+1
                        // against currentTime minus 13 on day D gives day D, so the feasts and
                        // notes stay on day D.
                        if((followNow || !now.toLocalDate().isEqual(currentTime.toLocalDate())) &&
                                byzantineTime.toLocalDate().isAfter(currentTime.minusDays(13).toLocalDate())){
                            byzantineTime = byzantineTime.minusDays(1);
                        }
                        // A new Eortologion is built for the old-calendar year, because the
                        // shifted date can fall in a different year than currentTime.
                        eortologion = new Eortologion(byzantineTime.getYear(), true,
                                ((MainActivity)getActivity()).getEortologionDBHelper());
                        String byzEortesStr = eortologion.getEortesForDateStr(byzantineTime, true, false, 3, true);

                        if(byzEortesStr.isEmpty()){
                            byzEortesStr = ORTHODOX_EORTES_PLACEHOLDER;
                        }
                        byzantineCard.setSubTitle(Html.fromHtml(byzEortesStr));
                        byzantineCard.setTitle(eortologion.appendXarakthrismosHmeras(byzantineTime, true,
                                TimeUtils.printOldCalendarDate(byzantineTime, null, null)));
                        notesForDay = NoteModel.getNotesForDay(byzantineTime, true, alarmDbHelper, 2);
                        byzantineCard.setNotes(notesForDay);

                        // Both clocks restart from the new currentTime; the old-calendar adapter
                        // also gets the unshifted value.
                        worldClockAdapter.resetTime(currentTime);
                        byzantineClockAdapter.resetTime(currentTime);

                        // The cards redraw only after notifyDataSetChanged, so the setters above
                        // have no visible effect until this point.
                        byzantineCard.notifyDataSetChanged();
                        worldCard.notifyDataSetChanged();

                        // Animate whichever of the cards are present in the layout
                        View v;
                        // setupCards removed two of these four card views from the layout, so each
                        // lookup can return null and is tested before animating.
                        if((v = getView().findViewById(R.id.home_card_byzantine_time_first))!=null){
                            InOutAnimator.randromlyPerformAnimationOnView(v);
                        }
                        if((v = getView().findViewById(R.id.home_card_byzantine_time_second))!=null){
                            InOutAnimator.randromlyPerformAnimationOnView(v);
                        }
                        if((v = getView().findViewById(R.id.home_card_world_time_first))!=null){
                            InOutAnimator.randromlyPerformAnimationOnView(v);
                        }
                        if((v = getView().findViewById(R.id.home_card_world_time_second))!=null){
                            InOutAnimator.randromlyPerformAnimationOnView(v);
                        }
                    }
                };

                // The picker opens on the old-calendar date, currentTime minus 13 days, with its
                // month made zero-based by subtracting 1.
                int year = currentTime.minusDays(13).getYear();
                int monthOfYear = currentTime.minusDays(13).getMonthOfYear() -1;
                int dayOfMonth = currentTime.minusDays(13).getDayOfMonth();

                // The last argument is true here and false in the world card's picker; its meaning
                // lies with the picker library.
                CalendarDatePickerDialog newInstance = CalendarDatePickerDialog.newInstance(onDateSetListener,
                        year, monthOfYear, dayOfMonth,
                        true);
                newInstance.show(fm, "fragment_date_picker_name");
            }

        });
        supplementalActions.add(changeDateAction);

        // Shows the detail screen for the old-calendar day, using the same day-shift rule as the
        // date picker.
        BaseSupplementalAction seeMoreInfoAction = new TextSupplementalAction(getActivity(), R.id.btn_more_info);
        seeMoreInfoAction.setOnActionClickListener(new BaseSupplementalAction.OnActionClickListener() {
            @Override
            public void onClick(Card card, View view) {
                // With followNow false, the detail screen is opened for the present rather than
                // for a previously chosen date.
                if(!followNow){
                    currentTime = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
                }
                // The converted time is shifted 13 days back, and then, as in onDateSet, stepped
                // back one more day if it has passed currentTime's old-calendar date.
                DateTime byzantineTime = ByzantineTime.newInstance(getContext()).getByzantineTime(currentTime).minusDays(13);
                DateTime worldDtNow = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance()
                        .getTimeZone()));

                if((followNow || !worldDtNow.toLocalDate().isEqual(currentTime.toLocalDate())) &&
                        byzantineTime.toLocalDate().isAfter(currentTime.minusDays(13).toLocalDate())){
                    byzantineTime = byzantineTime.minusDays(1);
                }
                showDateInfo(byzantineTime, true);
            }
        });
        supplementalActions.add(seeMoreInfoAction);

        // The initial card text uses the same conversion but without the extra one-day step that
        // the refresh paths apply.
        DateTime byzantineTime = ByzantineTime.newInstance(getContext()).getByzantineTime(currentTime);
        byzantineTime = byzantineTime.minusDays(13);

        // Eortologion is created per year and per calendar flag, with true selecting the
        // old-calendar lookup used on this card.
        Eortologion eortologion = new Eortologion(byzantineTime.getYear(), true,
                ((MainActivity)getActivity()).getEortologionDBHelper());
        String byzantineEortesStr = eortologion.getEortesForDateStr(byzantineTime, true, false, 3, true);
        if(byzantineEortesStr.isEmpty()){
            byzantineEortesStr = ORTHODOX_EORTES_PLACEHOLDER;
        }
        // Notes are looked up for the shifted old-calendar day with the old-calendar flag set.
        String notesForDay = NoteModel.getNotesForDay(byzantineTime, true, alarmDbHelper, 2);
        // The initial title is built from currentTime with printOldCalendarDateFromNew, while the
        // later refreshes pass the already shifted date to printOldCalendarDate.
        byzantineCard = (MaterialLargeImageCard) MaterialLargeImageCard.with(getActivity())
                .setTextOverImage(getResources().getText(R.string.byzantine_time))
                .setTitle(eortologion.appendXarakthrismosHmeras(currentTime, true, TimeUtils.printOldCalendarDateFromNew(currentTime, null, null)))
                .setSubTitle(Html.fromHtml(byzantineEortesStr))
                .setNotes(notesForDay)
                .useDrawableExternal(new MaterialLargeImageCard.DrawableExternal() {
                    @Override
                    public void setupInnerViewElements(ViewGroup parent, View viewImage) {
                        // The image callback can run after the fragment has left its activity, so
                        // a null activity skips loading; Glide is given the application context
                        // rather than the activity.
                        if(((MainActivity)getActivity())!=null) {
                            Glide.with(((MainActivity) getActivity()).getApplicationContext())
                                    .load(byzantineImageResource)
                                    .bitmapTransform(new GlideRoundedTransformation(getContext(), 12, 0, Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP))
                                    .centerCrop()
                                    .into((ImageView) viewImage);
                        }
                    }
                }).setupSupplementalActions(R.layout.carddemo_native_material_supplemental_actions_large, supplementalActions)
                .build();

        // A tap on the card body does the same as the more-info action: it resolves the
        // old-calendar day and opens its detail screen.
        byzantineCard.setOnClickListener(new Card.OnCardClickListener() {
            @Override
            public void onClick(Card card, View view) {
                if(!followNow) {
                    currentTime = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
                }
                DateTime byzantineTime = ByzantineTime.newInstance(getContext()).getByzantineTime(currentTime).minusDays(13);
                DateTime worldDtNow = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance()
                        .getTimeZone()));

                if((followNow || !worldDtNow.toLocalDate().isEqual(currentTime.toLocalDate())) &&
                        byzantineTime.toLocalDate().isAfter(currentTime.minusDays(13).toLocalDate())){
                    byzantineTime = byzantineTime.minusDays(1);
                }
                showDateInfo(byzantineTime, true);
            }
        });
    }

    /**
     * Order matters: both cards must be built before they are attached, the card views must be
     * chosen before the clocks are looked up inside them, and the alarm card comes last.
     */
    private void setupCards(){

        setupByzantineCard();

        setupWorldCard();

        // The layout has first and second slots for each card; this preference, default true,
        // decides which pair is used, and the other two card views are removed from their parents.
        boolean oldCalendarFirst = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean("pref_old_calendar_first", true);

        CardViewNative cardViewNative;
        CardViewNative cardViewNative2;

        // Old calendar first: the old-calendar card goes in the first slot and the world card in
        // the second, then the world-first and old-calendar-second views are removed.
        if(oldCalendarFirst){
            cardViewNative = (CardViewNative)getActivity().findViewById(R.id.home_card_byzantine_time_first);
            cardViewNative.setPreventCornerOverlap(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
            cardViewNative.setCard(byzantineCard);
            cardViewNative.setVisibility(View.VISIBLE);
            cardViewNative2 = (CardViewNative)getActivity().findViewById(R.id.home_card_world_time_second);
            cardViewNative2.setPreventCornerOverlap(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
            cardViewNative2.setCard(worldCard);
            cardViewNative2.setVisibility(View.VISIBLE);

            ((ViewManager)cardViewNative.getParent()).removeView(getActivity().findViewById(R.id.home_card_world_time_first));
            ((ViewManager)cardViewNative2.getParent()).removeView(getActivity().findViewById(R.id.home_card_byzantine_time_second));
        } else {
            cardViewNative = (CardViewNative) getActivity().findViewById(R.id.home_card_world_time_first);
            cardViewNative.setPreventCornerOverlap(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
            cardViewNative.setCard(worldCard);
            cardViewNative.setVisibility(View.VISIBLE);
            cardViewNative2 = (CardViewNative) getActivity().findViewById(R.id.home_card_byzantine_time_second);
            cardViewNative2.setPreventCornerOverlap(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
            cardViewNative2.setCard(byzantineCard);
            cardViewNative2.setVisibility(View.VISIBLE);

            ((ViewManager)cardViewNative.getParent()).removeView(getActivity().findViewById(R.id.home_card_byzantine_time_first));
            ((ViewManager)cardViewNative2.getParent()).removeView(getActivity().findViewById(R.id.home_card_world_time_second));

        }

        // The two header labels swap texts to match the card order, so tv_byz_time does not always
        // say old calendar.
        TextView textView = (TextView)getActivity().findViewById(R.id.tv_byz_time);
        textView.setText(getString(oldCalendarFirst ?
                R.string.old_calendar : R.string.new_calendar));
        textView = (TextView)getActivity().findViewById(R.id.tv_world_time);
        textView.setText(getString(oldCalendarFirst ?
                R.string.new_calendar : R.string.old_calendar));

        // Each clock is found inside whichever card view holds its card; the old-calendar clock
        // sits in the first view when oldCalendarFirst is true and in the second otherwise, and
        // the world clock takes the other view.
        if(byzantineAnalogClockStyle){
            byzantineAnalogClock = (CustomAnalogClock)(oldCalendarFirst ? cardViewNative.findViewById(R.id.cac_byzantine_clock) : cardViewNative2.findViewById(R.id.cac_byzantine_clock));
            byzantineClockAdapter = new CustomAnalogByzantineClockAdapter(byzantineAnalogClock, currentTime, this);
            byzantineAnalogClock.setClockAdapter((CustomAnalogByzantineClockAdapter) byzantineClockAdapter);
        } else {
            byzantineDigitalClock = (CustomDigitalClock)(oldCalendarFirst ? cardViewNative.findViewById(R.id.cdc_byzantine_clock) : cardViewNative2.findViewById(R.id.cdc_byzantine_clock));
            byzantineClockAdapter = new CustomDigitalByzantineClockAdapter(byzantineDigitalClock, currentTime, this);
            byzantineDigitalClock.setClockAdapter((CustomDigitalByzantineClockAdapter) byzantineClockAdapter);
        }

        // Adapters start live; onPause turns them off, and onResume does not turn them back on.
        byzantineClockAdapter.setLive(true);

        if(worldAnalogClockStyle){
            worldAnalogClock = (CustomAnalogClock)(oldCalendarFirst ? cardViewNative2.findViewById(R.id.cac_world_clock) : cardViewNative.findViewById(R.id.cac_world_clock));
            worldClockAdapter = new CustomAnalogWorldClockAdapter(worldAnalogClock, currentTime, this);
            worldAnalogClock.setClockAdapter((CustomAnalogWorldClockAdapter) worldClockAdapter);
        } else {
            worldDigitalClock = (CustomDigitalClock)(oldCalendarFirst ? cardViewNative2.findViewById(R.id.cdc_world_clock) : cardViewNative.findViewById(R.id.cdc_world_clock));
            worldClockAdapter = new CustomDigitalWorldClockAdapter(worldDigitalClock, currentTime, this);
            worldDigitalClock.setClockAdapter((CustomDigitalWorldClockAdapter) worldClockAdapter);
        }
        worldClockAdapter.setLive(true);

        FrameLayout fl;

        // Shows the frame for the chosen clock style and hides the other, for both clocks.
        fl = ((FrameLayout)getActivity().findViewById(R.id.analog_byzantine_clock_fl));
        fl.setVisibility(byzantineAnalogClockStyle ? View.VISIBLE: View.GONE );
        fl = ((FrameLayout)getActivity().findViewById(R.id.digital_byzantine_clock_fl));
        fl.setVisibility(byzantineAnalogClockStyle ? View.GONE : View.VISIBLE );
        fl = ((FrameLayout)getActivity().findViewById(R.id.analog_world_clock_fl));
        fl.setVisibility(worldAnalogClockStyle ? View.VISIBLE: View.GONE );
        fl = ((FrameLayout)getActivity().findViewById(R.id.digital_world_clock_fl));
        fl.setVisibility(worldAnalogClockStyle ? View.GONE: View.VISIBLE );

        // Created after the date cards, so onResume can use activeAlarmsCard once onViewCreated
        // has returned.
        setupActiveAlarmsCard();
    }

    /**
     * Builds the world card, whose picker works on world dates directly, with no 13-day shift on
     * the chosen date.
     */
    private void setupWorldCard(){
        List<BaseSupplementalAction> supplementalActions = new ArrayList<>();
        BaseSupplementalAction changeDateAction = new TextSupplementalAction(getActivity(), R.id.btn_change_date);
        changeDateAction.setOnActionClickListener(new BaseSupplementalAction.OnActionClickListener() {
            @Override
            public void onClick(Card card, View view) {
                FragmentManager fm = getChildFragmentManager();
                CalendarDatePickerDialog.OnDateSetListener onDateSetListener = new CalendarDatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(CalendarDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                        DateTime now = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
                        // The picker's zero-based month is made one-based, and the time of day is
                        // taken from the present.
                        currentTime = TimeUtils.newDateTimeObject(year, monthOfYear + 1, dayOfMonth,
                                now.getHourOfDay(), now.getMinuteOfHour(), now.getSecondOfMinute(), now.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));

                        Eortologion eortologion = new Eortologion(currentTime.getYear(), false,
                                ((MainActivity)getActivity()).getEortologionDBHelper());

                        // The old-calendar title is set here from currentTime minus 13 days,
                        // without the one-day step used for that card's feasts and notes below.
                        byzantineCard.setTitle(eortologion.appendXarakthrismosHmeras(currentTime.minusDays(13), true, TimeUtils.printOldCalendarDate(currentTime.minusDays(13), null, null)));

                        worldCard.setTitle(eortologion.appendXarakthrismosHmeras(currentTime, false, TimeUtils.printNewCalendarDate(currentTime, null, null)));
                        String newCTorth = eortologion.getEortesForDateStr(currentTime, false, false, 3, true);
                        if(newCTorth.isEmpty()){
                            newCTorth = ORTHODOX_EORTES_PLACEHOLDER;
                        }
                        worldCard.setSubTitle(Html.fromHtml(newCTorth));
                        String notesForDay = NoteModel.getNotesForDay(currentTime, false, alarmDbHelper, 2);
                        worldCard.setNotes(notesForDay);

                        // Byzantine Stuff
                        DateTime byzantineTime = ByzantineTime.newInstance(getContext()).getByzantineTime(currentTime).minusDays(13);

                        // Setting followNow makes later refreshes keep this chosen date and
                        // advance only the time of day.
                        followNow = true;
                        if((followNow || !now.toLocalDate().isEqual(currentTime.toLocalDate())) &&
                                byzantineTime.toLocalDate().isAfter(currentTime.minusDays(13).toLocalDate())){
                            byzantineTime = byzantineTime.minusDays(1);
                        }
                        eortologion = new Eortologion(byzantineTime.getYear(), true,
                                ((MainActivity)getActivity()).getEortologionDBHelper());
                        String byzEortesStr = eortologion.getEortesForDateStr(byzantineTime, true, false, 3, true);

                        if(byzEortesStr.isEmpty()){
                            byzEortesStr = ORTHODOX_EORTES_PLACEHOLDER;
                        }
                        byzantineCard.setSubTitle(Html.fromHtml(byzEortesStr));

                        notesForDay = NoteModel.getNotesForDay(byzantineTime, true, alarmDbHelper, 2);
                        byzantineCard.setNotes(notesForDay);

                        // Both clocks restart from the chosen world date and time before the cards
                        // redraw.
                        worldClockAdapter.resetTime(currentTime);
                        byzantineClockAdapter.resetTime(currentTime);

                        byzantineCard.notifyDataSetChanged();
                        worldCard.notifyDataSetChanged();
                        // Animate whichever of the cards are present in the layout
                        View v;
                        if((v = getView().findViewById(R.id.home_card_byzantine_time_first))!=null){
                            InOutAnimator.randromlyPerformAnimationOnView(v);
                        }
                        if((v = getView().findViewById(R.id.home_card_byzantine_time_second))!=null){
                            InOutAnimator.randromlyPerformAnimationOnView(v);
                        }
                        if((v = getView().findViewById(R.id.home_card_world_time_first))!=null){
                            InOutAnimator.randromlyPerformAnimationOnView(v);
                        }
                        if((v = getView().findViewById(R.id.home_card_world_time_second))!=null){
                            InOutAnimator.randromlyPerformAnimationOnView(v);
                        }
                    }
                };

                // The picker opens on the world date, its month made zero-based by subtracting 1.
                int year = currentTime.getYear();
                int monthOfYear = currentTime.getMonthOfYear() -1;
                int dayOfMonth = currentTime.getDayOfMonth();

                CalendarDatePickerDialog newInstance = CalendarDatePickerDialog.newInstance(onDateSetListener,
                        year, monthOfYear, dayOfMonth,
                        false);
                newInstance.show(fm, "fragment_date_picker_name");
            }

        });
        supplementalActions.add(changeDateAction);

        // The world card's more-info action and card tap pass currentTime unchanged, as a world
        // date.
        BaseSupplementalAction seeMoreInfoAction = new TextSupplementalAction(getActivity(), R.id.btn_more_info);
        seeMoreInfoAction.setOnActionClickListener(new BaseSupplementalAction.OnActionClickListener() {
            @Override
            public void onClick(Card card, View view) {
                showDateInfo(currentTime, false);
            }
        });
        supplementalActions.add(seeMoreInfoAction);

        // The initial feasts, title and notes all come from currentTime with the world-calendar
        // flag false.
        Eortologion eortologion = new Eortologion(currentTime.getYear(), false,
                ((MainActivity)getActivity()).getEortologionDBHelper());
        String worldEortesStr = eortologion.getEortesForDateStr(currentTime, false, false, 3, true);
        if(worldEortesStr.isEmpty()){
            worldEortesStr = ORTHODOX_EORTES_PLACEHOLDER;
        }
        String notesForDay = NoteModel.getNotesForDay(currentTime, false, alarmDbHelper, 2);
        worldCard = (MaterialLargeImageCard) MaterialLargeImageCard.with(getActivity())
                .setTextOverImage(getResources().getText(R.string.world_time))
                .setTitle(eortologion.appendXarakthrismosHmeras(currentTime, false, TimeUtils.printNewCalendarDate(currentTime, null, null)))
                .setSubTitle(Html.fromHtml(worldEortesStr))
                .setNotes(notesForDay)
                .useDrawableExternal(new MaterialLargeImageCard.DrawableExternal() {
                    @Override
                    public void setupInnerViewElements(ViewGroup parent, View viewImage) {
                        if(((MainActivity)getActivity())!=null) {
                            Glide.with(((MainActivity) getActivity()).getApplicationContext())
                                    .load(worldImageResource)
                                    .bitmapTransform(new GlideRoundedTransformation(getContext(), 12, 0, true))
                                    .into((ImageView) viewImage);
                        }
                    }
                }).setupSupplementalActions(R.layout.carddemo_native_material_supplemental_actions_large, supplementalActions)
                .build();
        // Unlike the old-calendar card, a tap here does not reset currentTime when followNow is
        // false.
        worldCard.setOnClickListener(new Card.OnCardClickListener() {
            @Override
            public void onClick(Card card, View view) {
                showDateInfo(currentTime, false);
            }
        });
    }

    /**
     * Re-reads feasts and notes for both cards from currentTime without changing their titles, so
     * onResume shows edits made while the fragment was paused.
     */
    private void refreshCardTexts(){
        DateTime byzantineTime = ByzantineTime.newInstance(getContext()).getByzantineTime(currentTime).minusDays(13);
        DateTime worldDtNow = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance()
                .getTimeZone()));

        // Same rule as the old-calendar card's click handlers: step back one day if the converted
        // time has passed currentTime's old-calendar date.
        if((followNow || !worldDtNow.toLocalDate().isEqual(currentTime.toLocalDate())) &&
                byzantineTime.toLocalDate().isAfter(currentTime.minusDays(13).toLocalDate())){
            byzantineTime = byzantineTime.minusDays(1);
        }
        Eortologion eortologion = new Eortologion(byzantineTime.getYear(), true,
                ((MainActivity)getActivity()).getEortologionDBHelper());
        String eortesForDay = eortologion.getEortesForDateStr(byzantineTime, true, false, 3, true);

        String notesForDay = NoteModel.getNotesForDay(byzantineTime, true, alarmDbHelper, 2);
        // This path parses the feast string without swapping in ORTHODOX_EORTES_PLACEHOLDER when
        // it is empty.
        byzantineCard.setSubTitle(Html.fromHtml(eortesForDay));
        byzantineCard.setNotes(notesForDay);
        byzantineCard.notifyDataSetChanged();

        eortologion = new Eortologion(currentTime.getYear(), false,
                ((MainActivity)getActivity()).getEortologionDBHelper());
        eortesForDay = eortologion.getEortesForDateStr(currentTime, false, false, 3, true);

        notesForDay = NoteModel.getNotesForDay(currentTime, false, alarmDbHelper, 2);
        worldCard.setSubTitle(Html.fromHtml(eortesForDay));
        worldCard.setNotes(notesForDay);
        worldCard.notifyDataSetChanged();
    }

    /**
     * Brings currentTime up to the present time of day and restarts both clocks; it does nothing
     * until setupCards has created both adapters.
     */
    private void refreshClocksAndDate(){
        if(byzantineClockAdapter != null && worldClockAdapter != null) {
            DateTime now = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance()
                    .getTimeZone()));
            // The chosen date is kept and only the time of day is replaced, so a date picked a
            // week ahead stays a week ahead at the present time of day.
            if (followNow) {
                // Keep the selected date, but move to the current time of day
                currentTime = TimeUtils.newDateTimeObject(currentTime.getYear(), currentTime.getMonthOfYear(), currentTime.getDayOfMonth(),
                        now.getHourOfDay(), now.getMinuteOfHour(), now.getSecondOfMinute(),
                        now.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance()
                                .getTimeZone()));
            } else {
                // The whole value, date included, returns to the present.
                currentTime = now;
            }

            // Both adapters get the same instant; only the old-calendar adapter shifts it for
            // display.
            byzantineClockAdapter.resetTime(currentTime);
            worldClockAdapter.resetTime(currentTime);
        }
    }

    /**
     * The clock adapters are constructed with this fragment, which gives them access to this
     * shared value.
     */
    public DateTime getNow(){
        return this.currentTime;
    }

    /**
     * Only forwards to the superclass.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Reads the clock-style and image preferences before any view exists, so the style flags are
     * set by the time setupCards chooses clocks.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        boolean athosImages = sharedPrefs.getBoolean("pref_athos_images_for_new_calendar", false);
        // Any stored value other than "1", compared ignoring case, selects the digital clock.
        byzantineAnalogClockStyle = sharedPrefs.getString("pref_byz_clock_style", "0").equalsIgnoreCase("1");
        worldAnalogClockStyle = sharedPrefs.getString("pref_world_clock_style", "0").equalsIgnoreCase("1");

        // The preference makes the world card use the agionoros image set instead of the cityscape
        // set.
        worldImageResource = Utilities.randromlyPickDrawableResource(getContext(), athosImages ?
                "agionoros" : "cityscape");
        // The world image id is passed as a third argument, presumably to avoid picking the same
        // image for both cards; that behaviour lives in Utilities.
        byzantineImageResource = Utilities.randromlyPickDrawableResource(getContext(), "agionoros", worldImageResource);

        // Created here, on the main thread, so the minute ticker's runs land on the UI thread.
        handler = new Handler();

        alarmDbHelper = AlarmDBHelper.getInstance(getActivity());
    }

    /**
     * Only inflates the layout, without attaching it to the container; the cards are wired in
     * onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        return rootView;
    }

    /**
     * Stops receivers, clock updates and the minute ticker in that order before the superclass
     * pause.
     */
    @Override
    public void onPause(){
        // Safe to call before setupCards, since each adapter is null-checked.
        unregisterClockReceivers();
        if(byzantineClockAdapter != null && worldClockAdapter != null){
            byzantineClockAdapter.setLive(false);
            worldClockAdapter.setLive(false);
        }
        setLive(false);
        super.onPause();
    }

    /**
     * Order matters: clocks must re-register and resync before the alarm card's remaining time is
     * redrawn and the minute ticker restarts.
     */
    @Override
    public void onResume() {
        super.onResume();

        registerClockReceivers();

        // Resyncs currentTime with the wall clock after the pause, following the followNow rule.
        refreshClocksAndDate();

        activeAlarmsCard.updateRemainingTime();

        setLive(true); // Set "live" mode (that is, tick every minute) for the RemainingTime on the ActiveAlarmsCard

        // The preference is read again so a change made while paused affects the next image pick;
        // the cards are not rebuilt here.
        boolean athosImages = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("pref_athos_images_for_new_calendar", false);
        worldImageResource = Utilities.randromlyPickDrawableResource(getContext(), athosImages ? "agionoros" : "cityscape");
        byzantineImageResource = Utilities.randromlyPickDrawableResource(getContext(), "agionoros", worldImageResource);

        refreshCardTexts(); // Refresh the 'eortes' and notes texts on both cards.
    }

    /**
     * The layout exists at this point, so the card views can be looked up and filled.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupCards();
    }

    /**
     * Null-checked so it is harmless before the adapters exist; onResume is the caller here.
     */
    public void registerClockReceivers(){
        if(byzantineClockAdapter != null){
            byzantineClockAdapter.registerReceivers();
        }

        if(worldClockAdapter != null){
            worldClockAdapter.registerReceivers();
        }
    }

    /**
     * Starts the minute ticker only when none is scheduled and cancels it when turning off, so
     * repeated setLive(true) calls never stack chains.
     */
    public void setLive(boolean live){
        this.live = live;

        if(live && this.liveUpdateTask == null){
            updateRemainingTime();
        }

        // removeCallbacks drops a queued run; clearing the field lets the next setLive(true) start
        // a new chain.
        if (!live && null!=this.liveUpdateTask) {
            this.handler.removeCallbacks(this.liveUpdateTask);
            this.liveUpdateTask = null;
        }
    }

    /**
     * Sets currentTime to a copy of the given instant and rewrites both cards' titles, feasts and
     * notes from it; the clocks are not reset here.
     */
    public void setNow(DateTime now){
        try {
            // Because currentTime is assigned before the updates, updateByzantineDate compares its
            // shifted date against the same value it was given.
            currentTime = new DateTime(now);
            updateWorldDate(currentTime);
            updateByzantineDate(currentTime);
        } catch (Exception e){
        }
    }

    /**
     * Mirrors registerClockReceivers, with each adapter null-checked.
     */
    public void unregisterClockReceivers(){
        if(byzantineClockAdapter != null){
            byzantineClockAdapter.unregisterReceivers();
        }

        if(worldClockAdapter != null){
            worldClockAdapter.unregisterReceivers();
        }
    }

    /**
     * Rebuilds the old-calendar card from the given world instant by subtracting 13 days, without
     * the ByzantineTime conversion used by the click handlers.
     */
    public void updateByzantineDate(DateTime now){
        // Once the fragment has left its activity, the update is skipped entirely.
        if(getActivity() == null) return;
        DateTime byzantineTime = now.minusDays(13);
        // Same rule as elsewhere: if the shifted date has passed currentTime's old-calendar date,
        // step back one day.
        if(byzantineTime.toLocalDate().isAfter(currentTime.minusDays(13).toLocalDate())){
            byzantineTime = byzantineTime.minusDays(1);
        }
        Eortologion eortologion = null;

        // Failures while building Eortologion or updating the card are caught, and they are logged
        // only when debug messages are switched on.
        try {
            eortologion = new Eortologion(byzantineTime.getYear(), true,
                    ((MainActivity) getActivity()).getEortologionDBHelper());
            String eortesForDay = eortologion.getEortesForDateStr(byzantineTime, true, false, 3, true);
            if (eortesForDay.isEmpty()) {
                eortesForDay = ORTHODOX_EORTES_PLACEHOLDER;
            }

            String notesForDay = NoteModel.getNotesForDay(byzantineTime, true, alarmDbHelper, 2);
            byzantineCard.setNotes(notesForDay);
            byzantineCard.setTitle(eortologion.appendXarakthrismosHmeras(byzantineTime, true, TimeUtils.printOldCalendarDate(byzantineTime, null, null)));
            byzantineCard.setSubTitle(Html.fromHtml(eortesForDay));
            byzantineCard.notifyDataSetChanged();
        } catch (Exception e) {
            if (MyApplication.showDebugMessages) {
                Log.e("HF", "Main Activity or Main App Context returned null!");
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the minute ticker and runs it at once, so the alarm card updates right away and then
     * at each minute boundary.
     */
    public void updateRemainingTime(){
        // Overwrites liveUpdateTask without cancelling an earlier one; setLive calls this only
        // when the field is null.
        liveUpdateTask = new Runnable() {
            @Override
            public void run() {
                // Returning without reposting ends the chain, which happens after setLive(false)
                // or before the alarm card exists.
                if(!live || activeAlarmsCard == null) return;

                activeAlarmsCard.updateRemainingTime();

                // Schedule the next run at the start of the next minute
                long currentTime = System.currentTimeMillis();
                // Waits until the next whole minute of the wall clock: at 125000 ms, 125000 % 60000
                // = 5000, so the next run is 55000 ms later.
                handler.postDelayed(liveUpdateTask, 60000L - currentTime % 60000L);
            }
        };

        // The first run is synchronous on the calling thread; only later runs go through the
        // handler.
        liveUpdateTask.run();
    }

    /**
     * Rewrites the world card's title, feasts and notes for the given instant, catching any
     * failure as updateByzantineDate does.
     */
    public void updateWorldDate(DateTime now){
        Eortologion eortologion = null;
        try {
            eortologion = new Eortologion(now.getYear(), false,
                    ((MainActivity) getActivity()).getEortologionDBHelper());
            worldCard.setTitle(eortologion.appendXarakthrismosHmeras(now, false, TimeUtils.printNewCalendarDate(now, null, null)));

            String eortesForDay = eortologion.getEortesForDateStr(now, false, false, 3, true);
            if (eortesForDay.isEmpty()) {
                eortesForDay = ORTHODOX_EORTES_PLACEHOLDER;
            }

            worldCard.setSubTitle(Html.fromHtml(eortesForDay));
            // Notes are looked up from the field currentTime rather than the parameter, which
            // match when called through setNow.
            String notesForDay = NoteModel.getNotesForDay(currentTime, false, alarmDbHelper, 2);
            worldCard.setNotes(notesForDay);

            worldCard.notifyDataSetChanged();
        }catch (Exception e){
            if(MyApplication.showDebugMessages) {
                Log.e("HF", "Main Activity or Main App Context returned null!");
                e.printStackTrace();
            }
        }
    }
}
