/*
 * Shows one day of the church calendar, in the old or the new style, as a card with the day's
 * feasts, epistle, gospel and psalms, and lets the user move day by day with menu buttons or
 * horizontal flings. onCreate turns the arguments into m_selectedDate and m_oldCalendar, builds
 * the Eortologion and Psalthrion from the activity's database helper, and loads the four day
 * fields. onViewCreated then wires the floating menu, builds the card and starts a two-step
 * tutorial. Each day change reloads those fields before asking the card to update, and the menu
 * hides buttons whose content is empty. The feast-list and readings screens are opened from worker
 * threads that first wait for decryption, then hand the results back on the UI thread through
 * keepReloaded and MainActivity.
 */
package gr.dorvomex.athonitetime.ui.dateInfo;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.livefront.bridge.Bridge;

import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.MyApplication;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.eortologio.Eortologion;
import gr.dorvomex.athonitetime.eortologio.Psalthrion;
import gr.dorvomex.athonitetime.eortologio.db.EortiModel;
import gr.dorvomex.athonitetime.ui.GlideRoundedTransformation;
import gr.dorvomex.athonitetime.ui.InOutAnimator;
import gr.dorvomex.athonitetime.ui.eortesepafwn.EortesEpafwnFragment;
import gr.dorvomex.athonitetime.ui.eortesepafwn.EortiEpafis;
import gr.dorvomex.athonitetime.ui.eortologio.EortologioFragment;
import gr.dorvomex.athonitetime.utils.Utilities;
import gr.dorvomex.athonitetime.utils.time.TimeUtils;

import it.gmariotti.cardslib.library.cards.actions.BaseSupplementalAction;
import it.gmariotti.cardslib.library.cards.actions.TextSupplementalAction;
import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * Fragment that shows information for a specific date.
 * Information includes: Epistoles, Eytaggelio, Psalms,
 * orthodox nameday celebrations, and others.
 */
public class DateInfoFragment extends Fragment {
    public static String FRAGMENT_TAG = "DateInfoFragment";

    /**
     * The day on display. DateTime is immutable, so each day change stores a new instance here
     * instead of changing this one.
     */
    private DateTime m_selectedDate;
    /**
     * Set once from the arguments, and true for the old calendar. Every lookup, the card's date
     * text and the background choice depend on it.
     */
    private boolean m_oldCalendar;
    /**
     * Feasts of m_selectedDate. It stays null if onCreate had no arguments, and an empty list
     * hides the feast-list button.
     */
    private ArrayList<EortiModel> m_eortes = null;
    private Eortologion m_eortologion = null;
    private Psalthrion m_psalthrion = null;
    /**
     * Epistle, gospel and psalm texts for m_selectedDate. When all three are blank after trimming,
     * the readings button is hidden.
     */
    private String m_apostolos = "";
    private String m_gospel = "";
    private String m_psalms = "";
    private FloatingActionMenu m_fabMenu;
    private FloatingActionButton m_readingsButton;
    private FloatingActionButton m_eortologioButton;
    private FloatingActionButton m_nameDaysButton;
    /**
     * Drawable resource ids picked at creation. The card shows m_alternateBackgroundImage for the
     * old calendar and m_backgroundImage for the new one.
     */
    private int m_backgroundImage;
    private int m_alternateBackgroundImage;
    /**
     * Created in onViewCreated after buildCard. The card's touch listener reads this field at
     * touch time, so the later assignment is in place before any touch arrives.
     */
    public GestureDetector mGestureDetector;
    private ImageView m_handImage = null;
    private InOutAnimator m_handAnimator = null;
    /**
     * Static, so one value is shared by all instances. Every onCreate overwrites it with a string
     * resource, and it is passed to the activity as the tag for the screens this fragment opens.
     */
    private static String m_contentTag = "foo";
    private MainActivity m_activity = null;
    /**
     * Null until buildCard runs. Day changes and flings do nothing while it is null.
     */
    private DateInfoMaterialCard m_card = null;
    /**
     * Sequence id handed to the showcase library, which keeps the tutorial's progress under it so
     * steps already seen are not replayed.
     */
    private static String m_showcaseId = "SHOWCASEVIEW_DATEINFO";

// ------------------------------>

    /**
     * Returns new instance of this fragment for the given date.
     *
     * @param date      date of the new instance, in milliseconds
     * @param oldCalendar  {@link boolean} The type of calendat to use. {@code true} for old and
     *                    {@code false} for new.
     * @return Returns a new {@link DateInfoFragment} instance for the given date.
     */
    public static DateInfoFragment newInstance(long date, boolean oldCalendar) {
        DateInfoFragment fragment = new DateInfoFragment();

        Bundle args = new Bundle();
        // The keys "DATE" and "CALENDAR_TYPE_OLD" must match the ones read in onCreate and
        // rewritten in onSaveInstanceState.
        args.putLong("DATE", date);
        args.putBoolean("CALENDAR_TYPE_OLD", oldCalendar);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores fields kept by Bridge.saveInstanceState. The same call also runs in onCreate.
        Bridge.restoreInstanceState(this, savedInstanceState);

        m_activity = (MainActivity) getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bridge.restoreInstanceState(this, savedInstanceState);
        // Replaces the static default tag with a resource string, for every instance.
        m_contentTag = getContext().getString(R.string.hmerodeikths);

        if (getArguments() != null) {
            // Falls back to the current time when no date was given.
            m_selectedDate = new DateTime(getArguments().getLong("DATE", DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone())).getMillis()));
            // A missing key selects the old calendar.
            m_oldCalendar = getArguments().getBoolean("CALENDAR_TYPE_OLD", true);

            boolean athosImages = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("pref_athos_images_for_new_calendar", false);
            // The new calendar image is from Athos only if selected, otherwise a city one.
            // The old calendar image is always from Athos and differs from the new calendar one.
            m_backgroundImage = Utilities.randromlyPickDrawableResource(getContext(), athosImages ? "agionoros" : "cityscape");
            m_alternateBackgroundImage = Utilities.randromlyPickDrawableResource(getContext(), "agionoros", m_backgroundImage);

            // Built for the year of the starting date. Day changes reuse this same instance and
            // the Psalthrion built on it.
            m_eortologion = new Eortologion(m_selectedDate.getYear(), m_oldCalendar, ((MainActivity) getActivity()).getEortologionDBHelper());
            m_psalthrion = new Psalthrion(((MainActivity) getActivity()).getEortologionDBHelper(), m_eortologion);
            // Fills the four day fields read by the menu toggle, the readings screen and the feast
            // list. showNextDay and showPreviousDay repeat these same four calls.
            m_eortes = m_eortologion.getEortesForDate(m_selectedDate, m_oldCalendar, true);
            m_apostolos = m_eortologion.getApostolos(m_selectedDate, m_oldCalendar);
            m_gospel = m_eortologion.getEyaggelio(m_selectedDate, m_oldCalendar);
            m_psalms = m_psalthrion.getPsalthriaForDate(m_selectedDate, m_oldCalendar);

            m_eortologion.getEortesEpafwnForDate(m_selectedDate, m_oldCalendar);

            // The arguments are emptied after use; onSaveInstanceState writes the current date and
            // calendar back into them, so a recreated fragment keeps the user's selection.
            getArguments().clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_date_info, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (m_activity != null) {
            // Each time the fragment comes back to the front, it asks the activity to set its
            // toolbar up for this screen.
            m_activity.fixDateInfoFragmentToolbar(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // This lib helps with the saving, and restoring, of the fragment's state through the process death.
        super.onSaveInstanceState(outState);
        Bridge.saveInstanceState(this, outState);
        // m_selectedDate is null only when onCreate found no arguments, and in that case nothing
        // is written.
        if (getArguments() != null && m_selectedDate != null) {
            getArguments().putLong("DATE", m_selectedDate.getMillis());
            getArguments().putBoolean("CALENDAR_TYPE_OLD", m_oldCalendar);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set here because buildCard and the gesture detector below need the activity, and
        // onActivityCreated only runs after this method.
        m_activity = (MainActivity) getActivity();

        m_fabMenu = (FloatingActionMenu) view.findViewById(R.id.material_card_fam);
        m_fabMenu.setMenuButtonColorNormalResId(R.color.accent);
        m_fabMenu.setMenuButtonColorPressedResId(R.color.accent_pressed);
        m_fabMenu.setMenuButtonColorRippleResId(R.color.ripple);
        // Hidden without animation; shown later with a delay.
        m_fabMenu.hideMenuButton(false);
        m_fabMenu.setClosedOnTouchOutside(true);
        m_fabMenu.setIconAnimated(true);
        // Visibility is rechecked on every open because day changes after onViewCreated replace
        // m_eortes and the three texts.
        m_fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                if (opened) {
                    // m_eortes must be non-null here. A day without feasts hides the feast-list
                    // button.
                    if (m_eortes.isEmpty()) {
                        m_eortologioButton.setVisibility(View.GONE);
                    } else {
                        m_eortologioButton.setVisibility(View.VISIBLE);
                    }

                    // Trimming makes texts of only whitespace count as empty, so the button shows
                    // only when some reading has real text.
                    if (m_apostolos.trim().isEmpty() && m_gospel.trim().isEmpty() && m_psalms.trim().isEmpty()) {
                        m_readingsButton.setVisibility(View.GONE);
                    } else {
                        m_readingsButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        createIconToggleAnimation(m_fabMenu);

        // A Handler made without a looper posts to the current thread's looper, here the UI
        // thread. The menu button therefore animates in 500 ms after the view is created.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                m_fabMenu.showMenuButton(true);
            }
        }, 500);

        FloatingActionButton prevDayButton = (FloatingActionButton) view.findViewById(R.id.fam_btn_prev);
        prevDayButton.setButtonSize(FloatingActionButton.SIZE_MINI);
        prevDayButton.setColorNormalResId(R.color.accent);
        prevDayButton.setColorPressedResId(R.color.accent_pressed);
        prevDayButton.setColorRippleResId(R.color.ripple);
        prevDayButton.setLabelText(getString(R.string.prev_day));

        FloatingActionButton nextDayButton = (FloatingActionButton) view.findViewById(R.id.fam_btn_next);
        nextDayButton.setButtonSize(FloatingActionButton.SIZE_MINI);
        nextDayButton.setColorNormalResId(R.color.accent);
        nextDayButton.setColorPressedResId(R.color.accent_pressed);
        nextDayButton.setColorRippleResId(R.color.ripple);
        nextDayButton.setLabelText(getString(R.string.next_day));

        m_readingsButton = (FloatingActionButton) view.findViewById(R.id.fam_btn_readings);
        m_readingsButton.setButtonSize(FloatingActionButton.SIZE_MINI);
        m_readingsButton.setColorNormalResId(R.color.accent);
        m_readingsButton.setColorPressedResId(R.color.accent_pressed);
        m_readingsButton.setColorRippleResId(R.color.ripple);
        m_readingsButton.setImageResource(R.drawable.ic_action_book);
        m_readingsButton.setLabelText(getString(R.string.readings));

        m_nameDaysButton = (FloatingActionButton) view.findViewById(R.id.fam_btn_eortes_epafwn);
        m_nameDaysButton.setButtonSize(FloatingActionButton.SIZE_MINI);
        m_nameDaysButton.setColorNormalResId(R.color.accent);
        m_nameDaysButton.setColorPressedResId(R.color.accent_pressed);
        m_nameDaysButton.setColorRippleResId(R.color.ripple);

        m_eortologioButton = (FloatingActionButton) view.findViewById(R.id.fam_btn_eortologio);
        m_eortologioButton.setButtonSize(FloatingActionButton.SIZE_MINI);
        m_eortologioButton.setColorNormalResId(R.color.accent);
        m_eortologioButton.setColorPressedResId(R.color.accent_pressed);
        m_eortologioButton.setColorRippleResId(R.color.ripple);

        // The two day buttons change the day before closing the menu. The three screen buttons
        // close it first and then start their background work.
        prevDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreviousDay();
                m_fabMenu.close(true);
            }
        });

        nextDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextDay();
                m_fabMenu.close(true);
            }
        });

        m_readingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_fabMenu.close(true);
                showReadings();
            }
        });

        m_eortologioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_fabMenu.close(true);
                showEortologio();
            }
        });

        m_nameDaysButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_fabMenu.close(true);
                showNameDays();
            }
        });

        // Initial state for the first day; the toggle listener above keeps it current afterwards.
        if (m_eortes.isEmpty()) {
            m_eortologioButton.setVisibility(View.GONE);
        }

        if (m_apostolos.trim().isEmpty() && m_gospel.trim().isEmpty() && m_psalms.trim().isEmpty()) {
            m_readingsButton.setVisibility(View.GONE);
        }

        // A global switch in MyApplication hides the name-day button, whatever the day holds.
        if (!MyApplication.enableNameDaysFunctionality) {
            m_nameDaysButton.setVisibility(View.GONE);
        }

        // Needs m_activity and m_selectedDate to be set. It also installs the touch listener that
        // feeds mGestureDetector.
        buildCard();

        mGestureDetector = new GestureDetector(m_activity, new SwipeGestureListener());

        m_handImage = (ImageView) view.findViewById(R.id.date_info_hand_image);
        // The hand image fades in and out through InOutAnimator, driven by the second tutorial
        // step.
        m_handAnimator = new InOutAnimator(m_handImage, InOutAnimator.IN_FADE_IN, InOutAnimator.IN_FADE_OUT);

        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500); // half second between each showcase view
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity(), m_showcaseId);
        sequence.setConfig(config);
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity())
            .setTarget(m_fabMenu)
            .setDismissText(getString(R.string.btn_ok))
            .setContentText(getString(R.string.shocaseview_dateinfofragment_fam))
            .setDismissOnTouch(true)
            .build());
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity())
            .setTarget(m_handImage)
            .setDismissText(getString(R.string.btn_ok))
            .setContentText(getString(R.string.shocaseview_dateinfofragment_swiping))
            .setDismissOnTouch(true)
            .build());
        // Relies on the sequence having exactly two items; a resumed sequence may start at the
        // second. First item: wait 500 ms, lock the back button and open the menu to reveal its buttons. Second item:
        // play the hand animation.
        sequence.setOnItemShownListener(new MaterialShowcaseSequence.OnSequenceItemShownListener() {
            @Override
            public void onShow(MaterialShowcaseView itemView, int position) {
                if(position == 0){
                   new Handler().postDelayed(new Runnable() {
                       @Override
                       public void run() {
                           m_activity.disableBackButton(true);
                           m_fabMenu.open(true);
                       }
                   }, 500);
                } else{
                    m_handAnimator.show();
                }
            }
        });
        sequence.setOnItemDismissedListener(new MaterialShowcaseSequence.OnSequenceItemDismissedListener() {
            @Override
            public void onDismiss(MaterialShowcaseView itemView, int position) {
                // The back button stays disabled from the first item's delayed show until the
                // second item is dismissed. Dismissing the first item only closes the menu.
                if (position == 0) {
                    m_fabMenu.close(true);
                } else{
                    m_handAnimator.hide();
                    m_activity.disableBackButton(false);
                }
            }
        });
        sequence.start();
    }

    /**
     * Builds the toggle animation of the menu icon: it shrinks from full size to 0.2 in 50 ms,
     * then grows back to 1.0 in 150 ms. The grow step starts at 50 ms, and its listener swaps the
     * icon image 100 ms later. That is at about 150 ms, two thirds of the way through the
     * regrowth, within a 200 ms total.
     */
    private void createIconToggleAnimation(FloatingActionMenu menu){
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(menu.getMenuIconView(), "scaleX", 1.0f, 0.2f);
        ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(menu.getMenuIconView(), "scaleY", 1.0f, 0.2f);

        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(menu.getMenuIconView(), "scaleX", 0.2f, 1.0f);
        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(menu.getMenuIconView(), "scaleY", 0.2f, 1.0f);

        scaleOutX.setDuration(50);
        scaleOutY.setDuration(50);

        scaleInX.setDuration(150);
        scaleInY.setDuration(150);

        // Only scaleInX carries the listener, so the icon is swapped once per toggle rather than
        // once per animator.
        scaleInX.addListener(new MenuToggleAnimatorListener(this, menu));

        set.play(scaleOutX).with(scaleOutY);
        // after(scaleOutX) chains the grow pair to start when the shrink pair ends.
        set.play(scaleInX).with(scaleInY).after(scaleOutX);
        // The set's interpolator applies to every child. With tension 2, the icon briefly grows
        // past full size before settling.
        set.setInterpolator(new OvershootInterpolator(2));

        menu.setIconToggleAnimatorSet(set);
    }

    /**
     * Build the card ({@link DateInfoMaterialCard}) that holds the provided information,
     * with the back and add-note actions.
     */
    private void buildCard() {
        // Starts with the old-calendar label and replaces it below for the new calendar. The
        // result is the date followed by the short calendar name in parentheses.
        String overImageText = new StringBuilder()
                .append(TimeUtils.printOldCalendarDate(m_selectedDate, null, null))
                .append("(")
                .append(getContext().getString(R.string.old_calendar_short))
                .append(")").toString();

        if (!m_oldCalendar) {
            overImageText = new StringBuilder()
                    .append(TimeUtils.printNewCalendarDate(m_selectedDate, null, null))
                    .append("(")
                    .append(getContext().getString(R.string.new_calendar_short))
                    .append(")").toString();
        }

        ArrayList<BaseSupplementalAction> actions = new ArrayList<>();

        // Each action is bound to a view id inside the supplemental actions layout passed to the
        // card builder below.
        BaseSupplementalAction backAction = new TextSupplementalAction(m_activity, R.id.btn_back);
        backAction.setOnActionClickListener(new BaseSupplementalAction.OnActionClickListener() {
            @Override
            public void onClick(Card card, View view) {
                m_activity.onBackPressed();
            }
        });

        BaseSupplementalAction addNoteAction = new TextSupplementalAction(m_activity, R.id.btn_add_note);
        addNoteAction.setOnActionClickListener(new BaseSupplementalAction.OnActionClickListener() {
            @Override
            public void onClick(Card card, View view) {
                // Uses the activity's platform FragmentManager, not this support fragment's,
                // because the notes dialog is shown through an android.app transaction.
                FragmentManager fm = m_activity.getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // Removing any dialog left under the same tag keeps at most one notes dialog on
                // screen.
                android.app.Fragment prev = fm.findFragmentByTag("fragment_notes_dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                // On the back stack, pressing back dismisses the dialog by popping this
                // transaction.
                ft.addToBackStack(null);

                // The dialog is keyed by month, day of month and the day's distance from Easter,
                // together with the calendar type. All of these come from the day on display at
                // click time.
                NotesDialog dialog = NotesDialog.newInstance(m_selectedDate.getMonthOfYear(), m_selectedDate.getDayOfMonth(), Eortologion.calculateNumDaysFromEaster(m_selectedDate, false, m_oldCalendar), m_oldCalendar);

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Refresh the card, since the dialog may have changed its notes.
                        m_card.refreshCard();
                    }
                });

                // show adds the dialog and commits the transaction built above.
                dialog.show(ft, "fragment_notes_dialog");
            }
        });

        actions.add(backAction);
        actions.add(addNoteAction);

        m_card = DateInfoMaterialCard.with(m_activity)
                .setTextOverImage(overImageText)
                .setDate(m_selectedDate, m_oldCalendar)
                .setFragment(this)
                .useDrawableExternal(new DateInfoMaterialCard.DrawableExternal() {
                    @Override
                    public void setupInnerViewElements(ViewGroup parent, View viewImage) {
                        // Loading with the application context ties the request to the app's
                        // lifecycle rather than to this fragment's.
                        Glide.with(m_activity.getApplicationContext())
                                .load(m_oldCalendar ? m_alternateBackgroundImage : m_backgroundImage)
                                .bitmapTransform(new GlideRoundedTransformation(getContext(), 12, 0, Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP))
                                .centerCrop()
                                .into((ImageView) viewImage);
                    }
                })
                .useInnerLayoutId(R.layout.date_info_inner_content)
                .setupSupplementalActions(R.layout.carddemo_native_material_supplemental_actions_large_di, actions)
                .build();

        // Looked up through the activity, so the card view must already be in the activity's view
        // hierarchy when buildCard runs.
        CardViewNative cardView = (CardViewNative) m_activity.findViewById(R.id.date_info_material_card);
        // Support for CardView API on pre-LOLLIPOP devices.
        cardView.setPreventCornerOverlap(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        cardView.setCard(m_card);
        // Returning true claims the whole touch sequence, so the detector receives the move and up
        // events it needs to recognise a fling. The detector's own result is ignored.
        cardView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * Moves to the next date and updates the card.
     */
    private void showNextDay() {
        // Does nothing until buildCard has set m_card, since there is no card to update before
        // then.
        if (m_card != null) {
            m_selectedDate = m_selectedDate.plusDays(1);
            m_eortes = m_eortologion.getEortesForDate(m_selectedDate, m_oldCalendar, true);
            m_apostolos = m_eortologion.getApostolos(m_selectedDate, m_oldCalendar);
            m_gospel = m_eortologion.getEyaggelio(m_selectedDate, m_oldCalendar);
            m_psalms = m_psalthrion.getPsalthriaForDate(m_selectedDate, m_oldCalendar);
            // Called last, after all four fields hold the new day's data.
            m_card.updateForNextDay();
        }
    }

    /**
     * Moves to the previous date and updates the card.
     */
    private void showPreviousDay() {
        if(m_card != null) {
            // Mirror of showNextDay, one day back: the four fields are reloaded before the card
            // update.
            m_selectedDate = m_selectedDate.minusDays(1);
            m_eortes = m_eortologion.getEortesForDate(m_selectedDate, m_oldCalendar, true);
            m_apostolos = m_eortologion.getApostolos(m_selectedDate, m_oldCalendar);
            m_gospel = m_eortologion.getEyaggelio(m_selectedDate, m_oldCalendar);
            m_psalms = m_psalthrion.getPsalthriaForDate(m_selectedDate, m_oldCalendar);
            m_card.updateForPrevDay();
        }
    }

    /**
     * Show the Nameday fragment.
     */
    private void showNameDays() {
        // The new thread does nothing but post to the UI thread, so building the list and
        // switching screens both happen there.
        Thread daemon = new Thread() {
            @Override
            public void run(){
                // Move UI work to the ui thread (main)
                m_activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<EortiEpafis> nameDays = new ArrayList<>();
                        nameDays.add(new EortiEpafis(1, "Sample Contact One", null, getContext()));
                        nameDays.add(new EortiEpafis(2, "Sample Contact Two", null, getContext()));
                        nameDays.add(new EortiEpafis(3, "Sample Contact Three", null, getContext()));
                        nameDays.add(new EortiEpafis(4, "Sample Contact Four", null, getContext()));

                        // The activity shows the name-day list under m_contentTag.
                        EortesEpafwnFragment eortesEpafwnFragment = EortesEpafwnFragment.newInstance(nameDays);
                        m_activity.showEortesEpafwnFragment(eortesEpafwnFragment, m_contentTag);
                    }
                });
            }
        };

        daemon.start();
    }

    /**
     * Stores the texts reloaded after decryption for loadedDate (reloadedEortes is null when
     * nothing was reloaded), only if that day is still shown. Runs on the UI thread.
     */
    private void keepReloaded(DateTime loadedDate, String apostolos, String gospel, String psalms, ArrayList<EortiModel> reloadedEortes) {
        // Example: the user opens readings for 5 March, the wait is interrupted, and the worker
        // reloads 5 March. By the time this runs the card shows 6 March, so the dates differ and
        // the fields keep the 6 March values. A null list means the wait ended normally and
        // nothing is stored.
        if (reloadedEortes != null && loadedDate.equals(m_selectedDate)) {
            m_apostolos = apostolos;
            m_gospel = gospel;
            m_psalms = psalms;
            m_eortes = reloadedEortes;
        }
    }

    /**
     * Show the Eortologio fragment.
     */
    private void showEortologio(){
        // Taken on the UI thread at click time; the worker uses only these copies.
        final DateTime selectedDate = m_selectedDate;
        final ArrayList<EortiModel> selectedEortes = new ArrayList<>(m_eortes);
        // The wait below can block, so it runs on its own thread rather than on the UI thread.
        Thread daemon = new Thread() {
            @Override
            public void run(){
                // Starts from the click-time copy and is replaced only when an interrupted wait
                // forces a reload.
                ArrayList<EortiModel> eortes = selectedEortes;
                String apostolos = null;
                String gospel = null;
                String psalms = null;
                ArrayList<EortiModel> reloaded = null;
                // Skips the wait when decryption is already done. On interruption the four values
                // are reloaded and the flow continues as if the wait had ended.
                if (!MyApplication.getMyCryptography().getDecryptorStatus()) {
                    // Wait for the decryption to finish.
                    try {
                        (MyApplication.getMyCryptography().getSemaphore()).waitUntilCompletion();
                    } catch (InterruptedException e) {
                        // The reload uses selectedDate, not m_selectedDate, so all four values
                        // belong to the day that was clicked.
                        apostolos = m_eortologion.getApostolos(selectedDate, m_oldCalendar);
                        gospel =  m_eortologion.getEyaggelio(selectedDate, m_oldCalendar);
                        psalms = m_psalthrion.getPsalthriaForDate(selectedDate, m_oldCalendar);
                        reloaded = m_eortologion.getEortesForDate(selectedDate, m_oldCalendar, true);
                        // eortes gets its own list, so whatever the Sunday step below does with it
                        // stays apart from the list that keepReloaded may store as m_eortes.
                        eortes = new ArrayList<>(reloaded);
                    }
                }

                // Add the anastasima troparia if it's sunday
                final ArrayList<EortiModel> eortesForScreen = m_eortologion.addAnastasimaTropariaIfSunday(selectedDate, m_oldCalendar, eortes);
                // The locals are reassigned in the catch, so final copies are needed for the
                // anonymous Runnable to capture them.
                final String reloadedApostolos = apostolos;
                final String reloadedGospel = gospel;
                final String reloadedPsalms = psalms;
                final ArrayList<EortiModel> reloadedEortes = reloaded;

                // Move UI work to the ui thread (main)
                m_activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs first, so m_eortes and the texts are updated before the new screen
                        // is shown.
                        keepReloaded(selectedDate, reloadedApostolos, reloadedGospel, reloadedPsalms, reloadedEortes);
                        // Uses the day and feasts as they were at click time.
                        EortologioFragment eortologioFragment
                                = EortologioFragment.newInstance(selectedDate.getMillis(), m_oldCalendar);
                        // The new screen gets the list with any Sunday troparia added, not
                        // m_eortes.
                        eortologioFragment.setEortesWithBioys(eortesForScreen);

                        m_activity.showEortologioFragment(eortologioFragment, m_contentTag);
                    }
                });
            }
        };

        daemon.start();
    }

    /**
     * Show the Readings fragment.
     */
    private void showReadings(){
        // Same wait as in showEortologio; afterwards the three texts are passed to the readings
        // screen as they stand. Taken on the UI thread at click time; the worker uses only these
        // copies.
        final DateTime selectedDate = m_selectedDate;
        // An array lets the anonymous thread write the reloaded texts through a final variable.
        // Its three slots hold epistle, gospel and psalms, in that order.
        final String[] texts = {m_apostolos, m_gospel, m_psalms};
        Thread daemon = new Thread() {
            @Override
            public void run(){
                // Stays null unless the wait is interrupted. The feasts are reloaded only so
                // keepReloaded can store them with the texts.
                ArrayList<EortiModel> reloaded = null;
                if (!MyApplication.getMyCryptography().getDecryptorStatus()) {
                    // Wait for the decryption to finish.
                    try {
                        (MyApplication.getMyCryptography().getSemaphore()).waitUntilCompletion();
                    } catch (InterruptedException e) {
                        // Same reload as in showEortologio, also for the click-time day.
                        texts[0] = m_eortologion.getApostolos(selectedDate, m_oldCalendar);
                        texts[1] = m_eortologion.getEyaggelio(selectedDate, m_oldCalendar);
                        texts[2] = m_psalthrion.getPsalthriaForDate(selectedDate, m_oldCalendar);
                        reloaded = m_eortologion.getEortesForDate(selectedDate, m_oldCalendar, true);
                    }
                }
                final ArrayList<EortiModel> reloadedEortes = reloaded;

                // Move UI work to the ui thread (main)
                m_activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        keepReloaded(selectedDate, texts[0], texts[1], texts[2], reloadedEortes);
                        ReadingsHtmlTextViewTabFragment readingsFragment
                                = ReadingsHtmlTextViewTabFragment.newInstance(selectedDate.getMillis(), m_oldCalendar, texts[0], texts[1], texts[2]);
                        m_activity.showReadingsFragment(readingsFragment, m_contentTag);
                    }
                });
            }
        };

        daemon.start();
    }

    /**
     * Listener for the swiping between dates.
     */
    class SwipeGestureListener implements GestureDetector.OnGestureListener{

        /**
         * The return values here do not reach the card, whose touch listener always returns true;
         * only onFling acts.
         */
        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent event) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent event){
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
            return true;
        }

        /**
         * Calls {@code showNextDay} when a right-to-left swipe is performed
         * or {@code showPreviousDay} when left-to-right.
         */
        @Override
        public boolean onFling(MotionEvent motionEventStart, MotionEvent motionEventEnd, float v, float v2){
            // Only horizontal positions are compared, so any fling with some leftward or rightward
            // movement counts. Example: a start x of 300 and an end x of 120 gives 300 > 120, a
            // next-day swipe. Equal x values trigger neither branch.
            if (motionEventStart.getX() < motionEventEnd.getX() && m_card != null) {
                // left-to-right swipe action
                showPreviousDay();
                // Plays a randomly chosen animation on the card view after each day change.
                InOutAnimator.randromlyPerformAnimationOnView(getView().findViewById(R.id.date_info_material_card));
            }

            if (motionEventStart.getX() > motionEventEnd.getX() && m_card != null) {
                // right-to-left swipe action
                showNextDay();
                InOutAnimator.randromlyPerformAnimationOnView(getView().findViewById(R.id.date_info_material_card));
            }

            return true;
        }

        @Override
        public void onLongPress(MotionEvent arg0) {

        }
    }
}
