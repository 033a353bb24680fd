/*
 * Shows two cards, one with a Byzantine time and one with the device's local world time, and lets
 * the user set either one through a radial time picker so the other is recomputed. onCreate reads
 * preferences to choose between ByzantineTimeAuto and ByzantineTimeManual and picks the card
 * images. onViewCreated builds both cards, and onResume resets the shared time to now and
 * refreshes both titles. The static currentDateTime holds the world time that both titles are
 * derived from. The picker callbacks rewrite it and both titles, then animate the card whose value
 * changed as a consequence.
 */
package gr.dorvomex.athonitetime.ui;

import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.doomonafireball.betterpickers.radialtimepicker.RadialTimePickerDialog;

import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.utils.Utilities;
import gr.dorvomex.athonitetime.utils.time.ByzantineTime;
import gr.dorvomex.athonitetime.utils.time.ByzantineTimeAuto;
import gr.dorvomex.athonitetime.utils.time.ByzantineTimeManual;
import gr.dorvomex.athonitetime.utils.time.TimeUtils;

import it.gmariotti.cardslib.library.cards.actions.BaseSupplementalAction;
import it.gmariotti.cardslib.library.cards.actions.TextSupplementalAction;
import it.gmariotti.cardslib.library.cards.material.MaterialLargeImageCard;
import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.base.AbstractDateTime;

public class TimeConversionFragment extends Fragment {

    /**
     * Drawable resource ids chosen once in onCreate and loaded by Glide when each card's image
     * view is set up; onResume does not re-pick them, so the images stay the same when returning
     * to the screen.
     */
    private int byzantineImageResource;
    private int worldImageResource;
    /**
     * Both cards stay null until setupCards runs from onViewCreated; onResume and the picker
     * callbacks dereference them, so they depend on that order.
     */
    private MaterialLargeImageCard byzantineTimeCard = null;
    private MaterialLargeImageCard worldTimeCard = null;
    /**
     * Converts between world and Byzantine time; it is created in onCreate and replaced in each
     * onResume, so a changed preference takes effect on return.
     */
    private ByzantineTime byzantineTimeSource;
    /**
     * Passed to both pickers; overwritten from the "pref_24h" preference (default false) in
     * onCreate, before any picker can open.
     */
    private boolean use24HourFormat = true;

    /**
     * Static, so it outlives a single fragment instance and is shared by all of them; the picker
     * callbacks both read and write it, and every displayed title is derived from it.
     */
    private static DateTime currentDateTime;

    static {
        // Initial value at class load, in the device's default zone; onResume overwrites it with
        // the current time before it is shown.
        currentDateTime = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
    }

    /**
     * Opens a picker preset to the Byzantine time of currentDateTime; the chosen hour and minute
     * are treated as Byzantine time and converted back to world time.
     */
    private void showByzantineTimePicker () {
        FragmentManager fm = getChildFragmentManager();
        RadialTimePickerDialog.OnTimeSetListener ontl = new RadialTimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialTimePickerDialog dialog, int hourOfDay, int minute) {
                // Puts the picked hour and minute on the date that currentDateTime carries, with
                // seconds and milliseconds zeroed, in the device zone; despite its name this value
                // is the Byzantine time shown on the Byzantine card.
                org.joda.time.DateTime localWorldTime = TimeUtils.newDateTimeObject(
                        currentDateTime.getYear(), currentDateTime.getMonthOfYear(), currentDateTime.getDayOfMonth(),
                        hourOfDay, minute, 0, 0, DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone())
                );
                // getWorldTime maps that Byzantine value to a world time, which becomes the new
                // shared state; choosing 03:15 sets the Byzantine title to 03:15 and the world
                // title to whatever getWorldTime returns for 03:15 on that day.
                currentDateTime = byzantineTimeSource.getWorldTime(localWorldTime);
                byzantineTimeCard.setTitle(TimeUtils.formatTimeBasedOnSettings(localWorldTime, getContext()));
                worldTimeCard.setTitle(TimeUtils.formatTimeBasedOnSettings(currentDateTime, getContext()));
                // The titles are set on the card models; notifyDataSetChanged makes the bound card
                // views redraw them.
                byzantineTimeCard.notifyDataSetChanged();
                worldTimeCard.notifyDataSetChanged();
                // Animates the world card, the one whose value changed as a result of the pick.
                InOutAnimator.randromlyPerformAnimationOnView(getView().findViewById(R.id.tc_card_world_time));
            }
        };
        // Preset for the picker: the current world time expressed as Byzantine time.
        AbstractDateTime byzantineTime = byzantineTimeSource.getByzantineTime(currentDateTime);
        RadialTimePickerDialog rtpd = RadialTimePickerDialog.newInstance(ontl, byzantineTime.getHourOfDay(), byzantineTime.getMinuteOfHour(), use24HourFormat);
        // Same tag as the world picker uses; both dialogs are shown through the child fragment
        // manager.
        rtpd.show(fm, "fragment_time_picker_name_tc");
    };

    /**
     * Opens a picker preset to currentDateTime's hour and minute; the choice replaces the world
     * time, and the Byzantine card is recomputed from it.
     */
    private void showWorldTimePicker () {
        FragmentManager fm = getChildFragmentManager();
        RadialTimePickerDialog.OnTimeSetListener ontl = new RadialTimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialTimePickerDialog dialog, int hourOfDay, int minute) {
                // Keeps the year, month and day of the shown world time and replaces only the hour
                // and minute, zeroing seconds and milliseconds; picking 14:30 yields the same day
                // at 14:30:00.000 in the device zone.
                currentDateTime = TimeUtils.newDateTimeObject(
                    currentDateTime.getYear(), currentDateTime.getMonthOfYear(), currentDateTime.getDayOfMonth(),
                    hourOfDay, minute, 0, 0, DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone())
                );
                org.joda.time.DateTime localByzantineTime = byzantineTimeSource.getByzantineTime(currentDateTime);
                byzantineTimeCard.setTitle(TimeUtils.formatTimeBasedOnSettings(localByzantineTime, getContext()));
                worldTimeCard.setTitle(TimeUtils.formatTimeBasedOnSettings(currentDateTime, getContext()));
                byzantineTimeCard.notifyDataSetChanged();
                worldTimeCard.notifyDataSetChanged();
                // Animates the Byzantine card, whose value was derived from the pick.
                InOutAnimator.randromlyPerformAnimationOnView(getView().findViewById(R.id.tc_card_byzantine_time));
            }
        };
        RadialTimePickerDialog rtpd = RadialTimePickerDialog.newInstance(ontl, currentDateTime.getHourOfDay(), currentDateTime.getMinuteOfHour(), use24HourFormat);
        rtpd.show(fm, "fragment_time_picker_name_tc");
    }

    /**
     * Builds the Byzantine card model and binds it to the view with id tc_card_byzantine_time;
     * that view is looked up through the activity, so it must already be in the activity's view
     * hierarchy.
     */
    private void setupByzantineTimeCard () {
        ArrayList<BaseSupplementalAction> actions = new ArrayList<BaseSupplementalAction>();
        // The supplemental action button and a tap on the title, set up below, both open the same
        // picker.
        BaseSupplementalAction action = new TextSupplementalAction(getActivity(), R.id.btn_change_time);
        action.setOnActionClickListener(new BaseSupplementalAction.OnActionClickListener() {
            @Override
            public void onClick(Card card, View view) {
                showByzantineTimePicker();
            }
        });
        actions.add(action);

        // The initial title needs byzantineTimeSource, which onCreate sets before this runs.
        byzantineTimeCard = MaterialLargeImageCard.with(getActivity())
                .setTextOverImage(getResources().getString(R.string.byzantine_time))
                .setTitle(TimeUtils.formatTimeBasedOnSettings(byzantineTimeSource.getByzantineTime(currentDateTime), getContext()))
                .setSubTitle(getResources().getString(R.string.mess_change_byz_time))
                .useDrawableExternal(new MaterialLargeImageCard.DrawableExternal() {
                    @Override
                    public void setupInnerViewElements(ViewGroup parent, View viewImage) {
                        // Glide loads with the application context; the last argument of the
                        // rounding transformation is true only below Lollipop.
                        Glide.with(getActivity().getApplicationContext())
                                .load(byzantineImageResource)
                                .bitmapTransform(
                                        new GlideRoundedTransformation(
                                                getContext(), 12, 0, Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                                        )
                                )
                                .centerCrop()
                                .into((ImageView) viewImage);
                    }
                })

                .setupSupplementalActions(
                        R.layout.carddemo_native_material_supplemental_actions_large_tc,
                        actions)
                .build();

        CardViewNative cardView = (CardViewNative) getActivity().findViewById(R.id.tc_card_byzantine_time);
        // Corner overlap prevention is turned on for Lollipop and later and off before it.
        cardView.setPreventCornerOverlap(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? true : false);
        cardView.setCard(byzantineTimeCard);

        // The title TextView exists only after setCard has inflated the card's inner layout, so
        // this lookup must come after the previous line.
        TextView innerTextView = (TextView) cardView.findViewById(R.id.card_main_inner_simple_title);
        innerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showByzantineTimePicker();
            }
        });
        // getDimension already returns pixels, so the size is applied with COMPLEX_UNIT_PX to
        // avoid scaling it a second time.
        innerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)getResources().getDimension(R.dimen.time_conversion_font_size));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)innerTextView.getLayoutParams();
        // The left and top margin dimensions are reused for right and bottom, giving even spacing
        // around the centered title.
        params.setMargins(
                (int)getResources().getDimension(R.dimen.card_main_native_simple_title_margin_left),
                (int)getResources().getDimension(R.dimen.card_main_native_simple_title_margin_top),
                (int)getResources().getDimension(R.dimen.card_main_native_simple_title_margin_left),
                (int)getResources().getDimension(R.dimen.card_main_native_simple_title_margin_top)
        );
        params.gravity = Gravity.CENTER_HORIZONTAL;
        innerTextView.setLayoutParams(params);

        // Redraws the card after its title view was restyled.
        byzantineTimeCard.notifyDataSetChanged();
    }
    /**
     * Builds the Byzantine card first, then the world card; neither setup reads the other's card.
     */
    private void setupCards () {
        setupByzantineTimeCard();
        setupWorldTimeCard();
    }
    /**
     * Mirrors setupByzantineTimeCard for the world card, bound to tc_card_world_time, with its
     * title taken directly from currentDateTime.
     */
    private void setupWorldTimeCard () {
        ArrayList<BaseSupplementalAction> actions = new ArrayList<BaseSupplementalAction>();
        BaseSupplementalAction action = new TextSupplementalAction(getActivity(), R.id.btn_change_time);
        action.setOnActionClickListener(new BaseSupplementalAction.OnActionClickListener() {
            @Override
            public void onClick(Card card, View view) {
                showWorldTimePicker();
            }
        });
        actions.add(action);

        worldTimeCard = MaterialLargeImageCard.with(getActivity())
                .setTextOverImage(getResources().getString(R.string.world_time))
                .setTitle(TimeUtils.formatTimeBasedOnSettings(currentDateTime, this.getContext()))
                .setSubTitle(getResources().getString(R.string.mess_change_world_time))
                .useDrawableExternal(new MaterialLargeImageCard.DrawableExternal() {
                    @Override
                    public void setupInnerViewElements(ViewGroup parent, View viewImage) {
                        Glide.with(getActivity().getApplicationContext())
                                .load(worldImageResource)
                                .bitmapTransform(
                                        new GlideRoundedTransformation(
                                                getContext(), 12, 0, Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                                        )
                                )
                                .centerCrop()
                                .into((ImageView) viewImage);
                    }
                })
                .setupSupplementalActions(
                        R.layout.carddemo_native_material_supplemental_actions_large_tc,
                        actions)
                .build();

        CardViewNative cardView = (CardViewNative) getActivity().findViewById(R.id.tc_card_world_time);
        cardView.setPreventCornerOverlap(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? true : false);
        cardView.setCard(worldTimeCard);

        TextView innerTextView = (TextView) cardView.findViewById(R.id.card_main_inner_simple_title);
        innerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWorldTimePicker();
            }
        });
        innerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)getResources().getDimension(R.dimen.time_conversion_font_size));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)innerTextView.getLayoutParams();
        params.setMargins(
                (int)getResources().getDimension(R.dimen.card_main_native_simple_title_margin_left),
                (int)getResources().getDimension(R.dimen.card_main_native_simple_title_margin_top),
                (int)getResources().getDimension(R.dimen.card_main_native_simple_title_margin_left),
                (int)getResources().getDimension(R.dimen.card_main_native_simple_title_margin_top)
        );
        params.gravity = Gravity.CENTER_HORIZONTAL;
        innerTextView.setLayoutParams(params);

        worldTimeCard.notifyDataSetChanged();
    }

    /**
     * Only delegates to the superclass; the cards are built in onViewCreated instead.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before the view exists, so the time source is ready when setupCards builds the
        // Byzantine card title.
        String byztimeSetting = PreferenceManager.getDefaultSharedPreferences(this.getContext())
                .getString(
                        "pref_byztime_calculation",
                        "0");
        use24HourFormat = PreferenceManager.getDefaultSharedPreferences(this.getContext())
                .getBoolean("pref_24h", false);
        // Only the value "0", which is also the default when the key is unset, selects
        // ByzantineTimeAuto (compared ignoring case); any other stored value selects
        // ByzantineTimeManual.
        boolean onlineByzantineTime = byztimeSetting.equalsIgnoreCase("0");
        if(onlineByzantineTime) {
            byzantineTimeSource = new ByzantineTimeAuto(this.getContext());
        } else {
            byzantineTimeSource = new ByzantineTimeManual(this.getContext());
        }

        boolean agionoros = PreferenceManager.getDefaultSharedPreferences(this.getContext())
                .getBoolean("pref_athos_images_for_new_calendar", false);
        // The world image comes from the "agionoros" set when the preference is on and from
        // "cityscape" otherwise, while the Byzantine image always comes from "agionoros".
        worldImageResource = Utilities.randromlyPickDrawableResource(this.getContext(),
                agionoros ? "agionoros" : "cityscape");
        // Pick a different image than the world card's one
        byzantineImageResource = Utilities.randromlyPickDrawableResource(this.getContext(),
                "agionoros", worldImageResource);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_time_conversion, container, false);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resets the shared time to now on every resume, discarding any time picked earlier.
        currentDateTime = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));

        // Repeats the preference reads from onCreate, so changes made on another screen apply when
        // this one is shown again.
        String byztimeSetting = PreferenceManager.getDefaultSharedPreferences(this.getContext())
                .getString(
                        "pref_byztime_calculation",
                        "0");
        use24HourFormat = PreferenceManager.getDefaultSharedPreferences(this.getContext())
                .getBoolean("pref_24h", false);
        boolean onlineByzantineTime = byztimeSetting.equalsIgnoreCase("0");
        if(onlineByzantineTime) {
            byzantineTimeSource = new ByzantineTimeAuto(this.getContext());
        } else {
            byzantineTimeSource = new ByzantineTimeManual(this.getContext());
        }
        // Uses both cards, which onViewCreated has built before the first onResume in the fragment
        // lifecycle.
        byzantineTimeCard.setTitle(TimeUtils.formatTimeBasedOnSettings(byzantineTimeSource.getByzantineTime(currentDateTime), this.getContext()));
        worldTimeCard.setTitle(TimeUtils.formatTimeBasedOnSettings(currentDateTime, this.getContext()));
        byzantineTimeCard.notifyDataSetChanged();
        worldTimeCard.notifyDataSetChanged();
    }

    /**
     * Both casts require this fragment to be hosted by MainActivity.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity)getActivity()).getToolbar();
        ((MainActivity)getActivity()).restoreHamgurgerIcon();
        // setupCards finds the card views through getActivity() rather than through the view
        // passed in here.
        setupCards();
    };
}
