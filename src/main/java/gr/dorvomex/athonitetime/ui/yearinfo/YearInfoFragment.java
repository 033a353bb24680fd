/*
 * Shows a card with information for one year in the old or new calendar, and lets the user step
 * between years or switch calendar through a floating action menu or horizontal swipes on the
 * card. onCreate reads the date and calendar type from the arguments built by newInstance and
 * picks the two header images. onViewCreated then wires the menu buttons, builds the card, creates
 * the gesture detector and starts a two-step tutorial. The year and calendar actions change the
 * shared date and isOldCalendar fields, tell the card to update itself, and animate the card view.
 */
package gr.dorvomex.athonitetime.ui.yearinfo;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.eortologio.Eortologion;
import gr.dorvomex.athonitetime.ui.GlideRoundedTransformation;
import gr.dorvomex.athonitetime.ui.InOutAnimator;
import gr.dorvomex.athonitetime.utils.Utilities;

import it.gmariotti.cardslib.library.cards.actions.BaseSupplementalAction;
import it.gmariotti.cardslib.library.cards.actions.TextSupplementalAction;
import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * A {@link Fragment} which uses {@link YearInfoMaterialCard} to display info for a year
 */
public class YearInfoFragment extends Fragment {

    public static String FRAGMENT_TAG = "YearInfoFragment";
    /**
     * Passed as the sequence id to MaterialShowcaseSequence, which uses it to remember how far the
     * tutorial got; changing the value makes the tutorial run again from the start.
     */
    private static String showcaseSequenceId = "SHOWCASEVIEW_ΥΕΑΡINFO";
    private ImageView handImage = null;
    private InOutAnimator handAnimator = null;
    private MainActivity activity = null;
    private YearInfoMaterialCard infoCard = null;
    private FloatingActionButton eortologioButton;
    private FloatingActionButton readingsButton;
    private FloatingActionMenu floatingMenu;
    /**
     * True for the old calendar; it chooses the header image, the card title suffix and the label
     * of the calendar switch button.
     */
    private boolean isOldCalendar;
    /**
     * The card title shows date.getYear(); nextYear and prevYear move this value by one year in
     * step with the card.
     */
    private DateTime date;
    /**
     * Header image for the new calendar, taken at random from the "agionoros" or "cityscape" group
     * depending on a preference.
     */
    private int primaryImageResId;
    /**
     * Header image for the old calendar, always taken from the "agionoros" group, with the primary
     * id passed to the picker as well.
     */
    private int secondaryImageResId;
    // Gesture recognition
    public GestureDetector mGestureDetector;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; arguments
     * travel through the Bundle set in newInstance.
     */
    public YearInfoFragment() {
    }

    /**
     * Flips the calendar and relabels the button with the calendar a further tap would switch to:
     * starting from old, isOldCalendar becomes false and the label becomes the old_calendar
     * string.
     */
    private void toggleCalendarType() {
        if (infoCard != null) {
            isOldCalendar = !isOldCalendar;
            infoCard.updateCalendarType(isOldCalendar);
            readingsButton.setLabelText(getString(isOldCalendar ? R.string.new_calendar : R.string.old_calendar));

            // getView() is not null here because this runs only from a click on a view that
            // onViewCreated wired.
            InOutAnimator.randromlyPerformAnimationOnView(getView().findViewById(R.id.year_info_material_card));
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param dateInMillis the date and time for which we display info
     * @param oldCalendar boolean indicator for old or new calendar
     * @return A new instance of fragment {@link YearInfoFragment}.
     */
    public static YearInfoFragment newInstance(long dateInMillis, boolean oldCalendar) {
        YearInfoFragment fragment = new YearInfoFragment();
        Bundle args = new Bundle();
        // The keys "DATE" and "CALENDAR_TYPE_OLD" must match the ones read in onCreate, or the
        // defaults there take over.
        args.putLong("DATE", dateInMillis);
        args.putBoolean("CALENDAR_TYPE_OLD", oldCalendar);
        fragment.setArguments(args);
        return fragment;
    }

    private void nextYear() {
        if (infoCard != null) {
            // Keeps the fragment's date in step with the year the card now shows, so later uses of
            // date match the display.
            date = date.plusYears(1);
            infoCard.updateForNextYear();

            InOutAnimator.randromlyPerformAnimationOnView(getView().findViewById(R.id.year_info_material_card));
        }
    }

    /**
     * Builds the icon animation the menu plays on each toggle: the icon shrinks to 20% in 50 ms,
     * then grows back over 150 ms, and the listener on the grow step swaps the image 100 ms after
     * it begins.
     */
    private void setupIconToggleAnimation(FloatingActionMenu menu) {
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(menu.getMenuIconView(), "scaleX", 1.0f, 0.2f);
        ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(menu.getMenuIconView(), "scaleY", 1.0f, 0.2f);

        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(menu.getMenuIconView(), "scaleX", 0.2f, 1.0f);
        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(menu.getMenuIconView(), "scaleY", 0.2f, 1.0f);

        scaleOutX.setDuration(50);
        scaleOutY.setDuration(50);

        scaleInX.setDuration(150);
        scaleInY.setDuration(150);

        // Only scaleInX carries the listener, so the image swap is posted once per toggle rather
        // than once per axis.
        scaleInX.addListener(new MenuIconAnimationListener(this, menu));

        set.play(scaleOutX).with(scaleOutY);
        // The grow pair starts when scaleOutX ends; scaleOutY has the same 50 ms duration, so both
        // axes have finished shrinking by then.
        set.play(scaleInX).with(scaleInY).after(scaleOutX);
        // The set's interpolator applies to every child animation, so the regrowing icon passes
        // full size before settling at 1.0.
        set.setInterpolator(new OvershootInterpolator(2));

        menu.setIconToggleAnimatorSet(set);
    }

    private void setupInfoCard() {
        // For year 2024 on the new calendar, the title is the etos string, " 2024 (", the
        // new_calendar_short string and ")"; on the old calendar, old_calendar_short takes the
        // place of new_calendar_short.
        String cardTitle = getString(R.string.etos) + " " + date.getYear() + " (" + getString(R.string.old_calendar_short) + ")";
        if (!isOldCalendar) {
            cardTitle = getString(R.string.etos) + " " + date.getYear() + " (" + getString(R.string.new_calendar_short) + ")";
        }

        // Supplemental Actions - Start
        ArrayList<BaseSupplementalAction> badgeActions = new ArrayList<>();

        // The supplemental action bound to the btn_back view goes back through the hosting
        // activity.
        BaseSupplementalAction actionFav = new TextSupplementalAction(activity, R.id.btn_back);
        actionFav.setOnActionClickListener(new BaseSupplementalAction.OnActionClickListener() {
            @Override
            public void onClick(Card card, View view) {
                activity.onBackPressed();
            }
        });
        badgeActions.add(actionFav);
        // Supplemental Actions - End

        infoCard = YearInfoMaterialCard.with(activity)
                .setTextOverImage(cardTitle)
                .setDate(date, isOldCalendar)
                .setFragment(this)
                .useDrawableExternal(new YearInfoMaterialCard.DrawableExternal() {
                    @Override
                    public void setupInnerViewElements(ViewGroup parent, View viewImage) {
                        // The image follows isOldCalendar at the time it is called: the secondary
                        // image for the old calendar, the primary one for the new calendar; the
                        // last transformation argument is true only below Lollipop.
                        Glide.with(activity.getApplicationContext())
                                .load(isOldCalendar ? secondaryImageResId : primaryImageResId)
                                .bitmapTransform(new GlideRoundedTransformation(getContext(), 12, 0, Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP))
                                .centerCrop()
                                .into((ImageView) viewImage);
                    }
                })
                .useInnerLayoutId(R.layout.year_info_inner_contents)
                .setupSupplementalActions(R.layout.carddemo_native_material_supplemental_actions_large_yi, badgeActions)
                .build();

        // The card view is looked up through the activity, not the fragment's own view.
        CardViewNative cardView = (CardViewNative) activity.findViewById(R.id.year_info_material_card);
        cardView.setPreventCornerOverlap(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        cardView.setCard(infoCard);

        // Every touch on the card goes to the gesture detector and is reported as consumed, so
        // swipes on the card move the year. mGestureDetector is assigned right after setupInfoCard
        // returns, before any touch can reach this listener.
        cardView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    private void prevYear() {
        if (infoCard != null) {
            // Mirror of nextYear: the date field and the card step back one year together.
            date = date.minusYears(1);
            infoCard.updateForPrevYear();

            InOutAnimator.randromlyPerformAnimationOnView(getView().findViewById(R.id.year_info_material_card));
        }
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be hosted by MainActivity; this cast and later calls such as
        // getEortologionDBHelper and disableBackButton depend on it.
        activity = (MainActivity) getActivity();

        if (getArguments() != null) {
            // Without a "DATE" argument, the current time in the device's default time zone is
            // used.
            date = new DateTime(getArguments().getLong("DATE", DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone())).getMillis()));
            // Without a calendar argument, the fragment starts on the old calendar.
            isOldCalendar = getArguments().getBoolean("CALENDAR_TYPE_OLD", true);

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
            // With the preference unset (false), the new calendar header image comes from the
            // "cityscape" group.
            boolean useAthonitisImages = sp.getBoolean("pref_athos_images_for_new_calendar", false);

            primaryImageResId = Utilities.randromlyPickDrawableResource(getContext(), useAthonitisImages ? "agionoros" : "cityscape");
            secondaryImageResId = Utilities.randromlyPickDrawableResource(getContext(), "agionoros", primaryImageResId);

            Eortologion e = new Eortologion(date.getYear(), isOldCalendar, activity.getEortologionDBHelper());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_year_info, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Make sure we display the correct toolbar
        if (activity != null) {
            activity.fixYearInfoFragmentToolbar();
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        floatingMenu = (FloatingActionMenu) view.findViewById(R.id.material_card_fam);
        floatingMenu.setMenuButtonColorNormalResId(R.color.accent);
        floatingMenu.setMenuButtonColorPressedResId(R.color.accent_pressed);
        floatingMenu.setMenuButtonColorRippleResId(R.color.ripple);
        // The menu button starts hidden without animation and is shown with animation 500 ms later
        // by the posted runnable below.
        floatingMenu.hideMenuButton(false);
        floatingMenu.setClosedOnTouchOutside(true);
        floatingMenu.setIconAnimated(true);
        floatingMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                // Each time the menu opens, the eortologio button is hidden again, on top of the
                // GONE set when it is wired below.
                if (opened) {
                    eortologioButton.setVisibility(View.GONE);
                }
            }
        });
        // The icon animation is installed here, after setIconAnimated(true), and the menu plays it
        // on every open and close.
        setupIconToggleAnimation(floatingMenu);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                floatingMenu.showMenuButton(true);
            }
        }, 500);

        // Attach functionality
        FloatingActionButton prevYear = (FloatingActionButton) view.findViewById(R.id.fam_btn_prev);
        // All four menu buttons get the same mini size and the same normal, pressed and ripple
        // colours.
        prevYear.setButtonSize(FloatingActionButton.SIZE_MINI);
        prevYear.setColorNormalResId(R.color.accent);
        prevYear.setColorPressedResId(R.color.accent_pressed);
        prevYear.setColorRippleResId(R.color.ripple);
        prevYear.setLabelText(getString(R.string.prohgoymeno_etos));

        FloatingActionButton nextYear = (FloatingActionButton) view.findViewById(R.id.fam_btn_next);
        nextYear.setButtonSize(FloatingActionButton.SIZE_MINI);
        nextYear.setColorNormalResId(R.color.accent);
        nextYear.setColorPressedResId(R.color.accent_pressed);
        nextYear.setColorRippleResId(R.color.ripple);
        nextYear.setLabelText(getString(R.string.epomeno_etos));

        readingsButton = (FloatingActionButton) view.findViewById(R.id.fam_btn_readings);
        readingsButton.setButtonSize(FloatingActionButton.SIZE_MINI);
        readingsButton.setColorNormalResId(R.color.accent);
        readingsButton.setColorPressedResId(R.color.accent_pressed);
        readingsButton.setColorRippleResId(R.color.ripple);
        readingsButton.setImageResource(R.drawable.ic_calendar);
        // As in toggleCalendarType, the label names the calendar a tap switches to, not the one on
        // screen.
        readingsButton.setLabelText(getString(isOldCalendar ? R.string.new_calendar : R.string.old_calendar));

        eortologioButton = (FloatingActionButton) view.findViewById(R.id.fam_btn_eortologio);
        eortologioButton.setButtonSize(FloatingActionButton.SIZE_MINI);
        eortologioButton.setColorNormalResId(R.color.accent);
        eortologioButton.setColorPressedResId(R.color.accent_pressed);
        eortologioButton.setColorRippleResId(R.color.ripple);

        FloatingActionButton menuIndexSwitch = (FloatingActionButton) view.findViewById(R.id.fam_btn_eortes_epafwn);
        // This button is in the shared menu layout but has no role here, so it is hidden.
        menuIndexSwitch.setVisibility(View.GONE);

        prevYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each menu action runs first and then closes the menu with animation.
                prevYear();
                floatingMenu.close(true);
            }
        });

        nextYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextYear();
                floatingMenu.close(true);
            }
        });

        readingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCalendarType();
                floatingMenu.close(true);
            }
        });

        eortologioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The eortologio button only closes the menu and stays hidden.
                floatingMenu.close(true);
            }
        });
        eortologioButton.setVisibility(View.GONE);

        // setupInfoCard needs date, isOldCalendar and the image ids from onCreate.
        setupInfoCard();

        mGestureDetector = new GestureDetector(activity, new SwipeGestureListener());

        handImage = (ImageView) view.findViewById(R.id.year_info_hand_image);
        // The hand image fades in and out only through the showcase listeners below, as a hint for
        // the swipe gesture.
        handAnimator = new InOutAnimator(handImage, InOutAnimator.IN_FADE_IN, InOutAnimator.IN_FADE_OUT);

        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500); // half second between each showcase view

        // The sequence has two steps: the first points at the floating menu, the second at the
        // hand image.
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(activity, showcaseSequenceId);
        sequence.setConfig(config);

        sequence.addSequenceItem(new MaterialShowcaseView.Builder(activity)
                        .setTarget(floatingMenu)
                        .setDismissText(getString(R.string.btn_ok))
                        .setContentText(getString(R.string.shocaseview_yearinfofragment_fam))
                        .setDismissOnTouch(true)
                        .build()
        );

        sequence.addSequenceItem(new MaterialShowcaseView.Builder(activity)
                        .setTarget(handImage)
                        .setDismissText(getString(R.string.btn_ok))
                        .setContentText(getString(R.string.shocaseview_yearinfofragment_swiping))
                        .setDismissOnTouch(true)
                        .build()
        );

        // Setup listener on showcase sequence so that we can do some extra work when necessary
        sequence.setOnItemShownListener(new MaterialShowcaseSequence.OnSequenceItemShownListener() {
            @Override
            public void onShow(MaterialShowcaseView itemView, int position) {
                // A full run goes like this. Showing item 0 opens the menu. Dismissing item 0
                // closes the menu. Showing item 1 shows the hand. Dismissing item 1 hides the hand
                // and enables back again. A resumed sequence may start at item 1.
                if (position == 0) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // The back button stays disabled from this point until item 1 is
                            // dismissed, where it is enabled again.
                            activity.disableBackButton(true);
                            floatingMenu.open(true);
                        }
                    }, 500);
                } else {
                    handAnimator.show();
                }
            }
        });

        // Add a listener to be fired just after the showcase item is dismissed
        sequence.setOnItemDismissedListener(new MaterialShowcaseSequence.OnSequenceItemDismissedListener() {
            @Override
            public void onDismiss(MaterialShowcaseView itemView, int position) {
                if (position == 0) {
                    floatingMenu.close(true);
                } else {
                    // Any item other than 0 is the hand step, so hiding the hand and enabling back
                    // belong together here.
                    handAnimator.hide();
                    activity.disableBackButton(false);
                }
            }
        });

        // Both listeners are registered before start so that the first item shown already triggers
        // them.
        sequence.start();
    }

    /**
     * Turns horizontal flings on the card into year changes; the other gesture callbacks do
     * nothing but report the event as handled.
     */
    class SwipeGestureListener implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only the horizontal direction counts, not speed or distance: a fling from x=100 to
            // x=400 moves to the previous year, one from 400 to 100 moves to the next year, and
            // equal x values change nothing.
            if (e1.getX() < e2.getX()) {
                if (infoCard != null) {
                    prevYear();
                }
            }

            if (e1.getX() > e2.getX()) {
                if (infoCard != null) {
                    nextYear();
                }
            }
            // The fling is reported as handled whether or not the year changed.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    }
}
