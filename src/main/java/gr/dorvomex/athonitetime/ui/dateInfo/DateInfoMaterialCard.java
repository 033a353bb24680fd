/*
 * Builds a material card that shows one day's information: the date in both calendars, the saints
 * of the day, Sunday readings, fasting rules, sun and moon times, the time difference and the
 * user's notes. A card is made through SetupWizard, which sets the thumbnail, texts, date and
 * fragment and then calls build(). The library later calls setupInnerViewElements, which looks up
 * the child views and calls bindDate. bindDate is the single place that fills every view from the
 * shared date and oldCalendar fields. The helper methods each return an HTML string, and some also
 * set an icon as a side effect. refreshCard and the day-stepping methods reuse bindDate, so they
 * only work once the views have been looked up.
 */
package gr.dorvomex.athonitetime.ui.dateInfo;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.alarm.db.AlarmDBHelper;
import gr.dorvomex.athonitetime.alarm.db.NoteModel;
import gr.dorvomex.athonitetime.eortologio.Eortologion;
import gr.dorvomex.athonitetime.eortologio.Kyriakodromion;
import gr.dorvomex.athonitetime.eortologio.Nhsteiodromion;
import gr.dorvomex.athonitetime.ui.InOutAnimator;
import gr.dorvomex.athonitetime.utils.Utilities;
import gr.dorvomex.athonitetime.utils.time.Astronomy;
import gr.dorvomex.athonitetime.utils.time.ByzantineTime;
import gr.dorvomex.athonitetime.utils.time.TimeUtils;

import it.gmariotti.cardslib.library.cards.actions.BaseSupplementalAction;
import it.gmariotti.cardslib.library.cards.base.BaseMaterialCard;
import it.gmariotti.cardslib.library.internal.Card;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.base.BaseDateTime;
import org.sufficientlysecure.htmltextview.HtmlResImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class DateInfoMaterialCard extends BaseMaterialCard {
    private DateInfoFragment fragment;
    /**
     * The day currently shown, which bindDate reads and replaces. It starts as the current instant
     * in the device's default time zone, so a card built without a date shows today.
     */
    private DateTime date = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
    /**
     * Chooses which calendar the date is read in. It starts as true, so a card shows the old
     * calendar unless told otherwise.
     */
    private boolean oldCalendar = true;
    // cardthumbnail
    protected DrawableExternal mExternalCardThumbnail;
    @DrawableRes
    protected int mDrawableIdCardThumbnail;
    protected String mUrlCardThumbnail;
    protected CharSequence mTextOverImage;
    @StringRes
    protected int mTextOverImageResId;
    protected CharSequence mSubTitle;
    private TextView dayStats;
    private HtmlTextView agiologio;
    private HtmlTextView kyriakodromio;
    private TextView fasting;
    private TextView sunStats;
    private TextView moonStats;
    private LinearLayout notesContainer;
    private LinearLayout timeDifferenceContainer;
    private LinearLayout kyriakodromioContainer;
    private HtmlTextView notes;
    private ImageView calendarIcon;
    private ImageView saintIcon;
    private ImageView kyriakodromioIcon;
    private ImageView fastingIcon;
    private ImageView sunriseIcon;
    private ImageView moonIcon;
    private ImageView notesIcon;
    private ImageView timeDifferenceIcon;
    private TextView timeDifference;

    public DateInfoMaterialCard(Context context) {
        this(context, R.layout.native_material_largeimage_inner_base_main);
    }

    public DateInfoMaterialCard(Context context, @LayoutRes int innerLayout) {
        super(context, innerLayout);
    }

    public static SetupWizard with(Context context) {
        return new SetupWizard(context);
    }

    @Override
    public void build() {

        // The thumbnail is created and added only on the first build. Later builds only push the
        // current text over the image into it.
        if (mCardThumbnail == null) {
            this.mCardThumbnail = new DateInfoMaterialCardThumbnail(mContext);

            if (mExternalCardThumbnail != null) {
                mCardThumbnail.setExternalUsage(true);
                ((DateInfoMaterialCardThumbnail) mCardThumbnail).setExternalCardThumbnail(mExternalCardThumbnail);
            } else {
                // A drawable id of 0 means unset, so the URL is tried next. With neither set, the
                // thumbnail has no image source.
                if (mDrawableIdCardThumbnail != 0) {
                    mCardThumbnail.setDrawableResource(mDrawableIdCardThumbnail);
                } else if (mUrlCardThumbnail != null)
                    mCardThumbnail.setUrlResource(mUrlCardThumbnail);
            }

            // The text over the image is pushed into the thumbnail below on every build, whether
            // or not the thumbnail was just created.
            addCardThumbnail(mCardThumbnail);
        }

        ((DateInfoMaterialCardThumbnail) mCardThumbnail).setTextOverImage(mTextOverImage);
        ((DateInfoMaterialCardThumbnail) mCardThumbnail).setTextOverImageResId(mTextOverImageResId);

    }

    public DateTime getDate() {
        return date;
    }

    public int getDrawableIdCardThumbnail() {
        return mDrawableIdCardThumbnail;
    }

    public DateInfoFragment getFragment() {
        return fragment;
    }

    public CharSequence getSubTitle() {
        return mSubTitle;
    }

    public CharSequence getTextOverImage() {
        return mTextOverImage;
    }

    @StringRes
    public int getTextOverImageResId() {
        return mTextOverImageResId;
    }

    public String getUrlCardThumbnail() {
        return mUrlCardThumbnail;
    }

    public boolean isOldCalendar() {

        return oldCalendar;
    }

    /**
     * Binds the stored date and calendar choice again. This throws if it runs before
     * setupInnerViewElements, because the view fields are still null.
     */
    public void refreshCard() {
        bindDate(date, oldCalendar);
    }

    /**
     * This only stores the values and does not touch the views. Call refreshCard afterwards to
     * show them, or let setupInnerViewElements bind them when the card is laid out.
     */
    public void setDate(DateTime date, boolean oldCalendar) {
        this.date = date;
        this.oldCalendar = oldCalendar;
    }

    public void setDrawableIdCardThumbnail(int drawableIdCardThumbnail) {
        this.mDrawableIdCardThumbnail = drawableIdCardThumbnail;
    }

    public void setExternalCardThumbnail(DrawableExternal externalCardThumbnail) {
        mExternalCardThumbnail = externalCardThumbnail;
    }

    public void setFragment(DateInfoFragment fragment) {
        this.fragment = fragment;
    }

    public void setIsOldCalendar(boolean isOldCalendar) {
        this.oldCalendar = isOldCalendar;
    }

    /**
     * The listener is not set on the whole card. It is registered as a partial click listener for
     * area 9 only.
     */
    @Override
    public void setOnClickListener(Card.OnCardClickListener listener) {
        addPartialOnClickListener(9, listener);
    }

    public void setSubTitle(CharSequence subTitle) {
        this.mSubTitle = subTitle;
    }

    public void setTextOverImage(CharSequence textOverImage) {
        this.mTextOverImage = textOverImage;
    }

    public void setTextOverImageResId(int textOverImageResId) {
        this.mTextOverImageResId = textOverImageResId;
    }

    public void setUrlCardThumbnail(String urlCardThumbnail) {
        this.mUrlCardThumbnail = urlCardThumbnail;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {

        // You have to set internal elements (if you have any) on the view using
        // view.findViewById()

        super.setupInnerViewElements(parent, view);

        // Guards against a null date that came in through setDate, so bindDate always gets a day
        // to show.
        if (date == null) {
            date = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        }
        // Every view must be looked up before bindDate runs, because bindDate and its helpers
        // write to all of these fields without null checks.
        dayStats = (TextView) view.findViewById(R.id.date_info_day_stats);
        agiologio = (HtmlTextView) view.findViewById(R.id.date_info_agiologio);
        kyriakodromio = (HtmlTextView) view.findViewById(R.id.date_info_kyriakodromio);
        fasting = (TextView) view.findViewById(R.id.date_info_fasting);
        sunStats = (TextView) view.findViewById(R.id.date_info_sun_stats);
        moonStats = (TextView) view.findViewById(R.id.date_info_moon_stats);
        notesContainer = (LinearLayout) view.findViewById(R.id.date_info_notes_container);
        kyriakodromioContainer = (LinearLayout) view.findViewById(R.id.date_info_kyriakodromio_container);
        notes = (HtmlTextView) view.findViewById(R.id.date_info_notes);
        calendarIcon = (ImageView) view.findViewById(R.id.date_info_calendar_icon);
        saintIcon = (ImageView) view.findViewById(R.id.date_info_saint_icon);
        kyriakodromioIcon = (ImageView) view.findViewById(R.id.date_info_kyriakodromio_icon);
        fastingIcon = (ImageView) view.findViewById(R.id.date_info_fasting_icon);
        sunriseIcon = (ImageView) view.findViewById(R.id.date_info_sunrise_icon);
        moonIcon = (ImageView) view.findViewById(R.id.date_info_moon_icon);
        notesIcon = (ImageView) view.findViewById(R.id.date_info_notes_icon);
        timeDifferenceIcon = (ImageView) view.findViewById(R.id.date_info_time_difference_icon);
        timeDifference = (TextView) view.findViewById(R.id.date_info_time_difference);
        timeDifferenceContainer = (LinearLayout) view.findViewById(R.id.date_info_time_difference_container);
        new InOutAnimator(notesContainer, InOutAnimator.IN_FADE_IN_DOWN, InOutAnimator.IN_FADE_OUT_UP);
        bindDate(date, oldCalendar);

    }

    /**
     * Steps one day from the stored date. bindDate then stores the new day, so repeated calls keep
     * moving forward. For example, 31 January goes to 1 February and then to 2 February.
     */
    public void updateForNextDay() {
        DateTime date = this.date.plusDays(1);
        bindDate(date, oldCalendar);
    }

    public void updateForPrevDay() {
        DateTime date = this.date.minusDays(1);
        bindDate(date, oldCalendar);
    }

    /**
     * A null dateInfo keeps the stored date, while the calendar flag is always replaced. All
     * sections below read the field date, not the parameter. The notes lookup is the only step
     * that reads dateInfo.
     */
    private void bindDate(DateTime dateInfo, boolean oldCalendar) {
        if (dateInfo != null) {
            date = dateInfo;
        }
        this.oldCalendar = oldCalendar;

        // The color filter tints each icon with the primary dark text color. The fasting and moon
        // icons are tinted later, after their helpers pick an image.
        calendarIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.textColorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
        kyriakodromioIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.textColorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
        saintIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.textColorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
        notesIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.textColorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
        sunriseIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.textColorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
        timeDifferenceIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.textColorPrimaryDark), PorterDuff.Mode.SRC_ATOP);

        String title;
        // The title is built for the old calendar first and replaced when the new calendar is
        // chosen. The text in brackets is the short label for whichever calendar is shown.
        title = TimeUtils.printOldCalendarDateShort(date, null, null) + " (" + getContext().getString(R.string.old_calendar_short) + ")";
        if (!oldCalendar) {
            title = TimeUtils.printNewCalendarDateShort(date, null, null) + " (" + getContext().getString(R.string.new_calendar_short) + ")";
        }

        // This updates the field and then pushes it into the thumbnail right away. The thumbnail
        // must already exist, so build() has to have run.
        setTextOverImage(getContext().getString(oldCalendar ? R.string.old_calendar : R.string.new_calendar));
        ((DateInfoMaterialCardThumbnail) this.mCardThumbnail).setTextOverImage(mTextOverImage);
        String subTitle;
        // The subtitle shows the date in the chosen calendar, then after a line break the same day
        // converted to the other calendar, both in bold. The lines after that show the day of the
        // year, the week of the week-based year and the year counted since the beginning of the
        // world.
        subTitle = "<b>" + title + " /<br>";
        if (oldCalendar) {
            subTitle = subTitle + TimeUtils.printNewCalendarDateFromOld(date, null, null, true) + " (" + getContext().getString(R.string.new_calendar_short) + ")";
        } else {
            subTitle = subTitle + TimeUtils.printOldCalendarDateFromNew(date, null, null, true) + " (" + getContext().getString(R.string.old_calendar_short) + ")";
        }

        // Joda counts the day of the year from 1. For example, 1 February gives 32. The week
        // number follows ISO week-based years, so early January can belong to week 52 or 53 of the
        // previous year.
        subTitle += "</b><br>" + date.getDayOfYear() + getContext().getString(R.string.day_of_year) + " &#47; " + date.getWeekOfWeekyear() + getContext().getString(R.string.week_of_year) + "<br>" + TimeUtils.getYearSinceTheBeginningOfTheWorld(date, isOldCalendar()) + getContext().getString(R.string.year_since_the_beginning);

        // The helper strings may carry tags escaped as &lt; and &gt;. They are unescaped so
        // Html.fromHtml renders them as markup and does not print them literally. The same
        // unescaping is applied to every Html.fromHtml input below.
        dayStats.setText(Html.fromHtml(subTitle.replace("&lt;", "<").replace("&gt;", ">")));

        // The cast requires the card's context to be MainActivity, because it supplies the
        // database helper. Any other context makes this line throw a ClassCastException.
        Eortologion eortologion = new Eortologion(date.getYear(), oldCalendar, ((MainActivity) getContext()).getEortologionDBHelper());

        // The Sunday readings section is shown only when the day is a Sunday in the chosen
        // calendar. On other days the whole container is collapsed.
        if (TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.SUNDAY)) {
            kyriakodromio.setHtml(kyriakodromioHtml(eortologion), new HtmlResImageGetter(kyriakodromio));
            // The rendered text is set again without its trailing blank lines. These come from the
            // line break that kyriakodromioHtml adds after each entry.
            kyriakodromio.setText(Utilities.noTrailingwhiteLines(kyriakodromio.getText()));
            kyriakodromioContainer.setVisibility(View.VISIBLE);
        } else {
            kyriakodromioContainer.setVisibility(View.GONE);
        }

        agiologio.setHtml(eortologioHtml(date, oldCalendar, eortologion), new HtmlResImageGetter(agiologio));
        agiologio.setText(Utilities.noTrailingwhiteLines(agiologio.getText()));

        fasting.setText(Html.fromHtml(fastingHtml(date, oldCalendar).replace("&lt;", "<").replace("&gt;", ">")));

        sunStats.setText(Html.fromHtml(sunHtml(date, oldCalendar).replace("&lt;", "<").replace("&gt;", ">")));
        moonStats.setText(Html.fromHtml(moonHtml(date, oldCalendar).replace("&lt;", "<").replace("&gt;", ">")));

        // Any exception while working out the time difference hides that section and the rest of
        // the card is still bound.
        try {
            DateTime now = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
            // The selected day is combined with the current time of day, so the difference is
            // taken at the present hour, minute, second and millisecond.
            DateTime selectedDateTime = TimeUtils.newDateTimeObject(date.getYear(), date.getMonthOfYear(), date.getDayOfMonth(), now.getHourOfDay(), now.getMinuteOfHour(), now.getSecondOfMinute(), now.getMillisOfSecond(), DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
            if (oldCalendar) {
                // For the old calendar, the value above is replaced by the stored date shifted 13
                // days. That value keeps the stored date's own time of day instead of the current
                // one.
                selectedDateTime = date.plusDays(13);
            }
            String timeDifferenceString = TimeUtils.getTimeDifference(ByzantineTime.newInstance(getContext()).getByzantineTime(selectedDateTime), selectedDateTime, false, getContext());

            timeDifference.setText(Html.fromHtml("<b>" + getContext().getString(R.string.time_difference) + "</b><br>" + timeDifferenceString));
            timeDifferenceContainer.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            timeDifferenceContainer.setVisibility(View.GONE);
        }

        AlarmDBHelper db = AlarmDBHelper.getInstance(getContext().getApplicationContext());
        // The lookup uses the parameter, so it gets the day passed in rather than the stored
        // field. The last argument is passed as 0.
        String notesForDay = NoteModel.getNotesForDay(dateInfo, oldCalendar, db, 0);
        // Notes that are null or only whitespace hide the section.
        if (notesForDay != null && !notesForDay.trim().isEmpty()) {
            notesContainer.setVisibility(View.VISIBLE);
            notes.setHtml("<b>" + getContext().getString(R.string.notes) + "</b><br>" + notesForDay, new HtmlResImageGetter(notes));
            notes.setText(Utilities.noTrailingwhiteLines(notes.getText()));
        } else {
            notesContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Returns an extra HTML paragraph when the day has a daylight-saving change, and an empty
     * string otherwise.
     */
    private String dstChangeHtml(DateTime selectedDay, boolean shiftDays) {
        String res = "";
        DateTime selectedDayCopy = new DateTime(selectedDay.getMillis());
        if (shiftDays) {
            selectedDayCopy.plusDays(13);
        }
        // Converts the value from hasDSTChange from milliseconds to minutes. Its sign picks the
        // summer-time label when positive and the winter-time label when negative.
        int dstShift = TimeUtils.hasDSTChange(selectedDayCopy) / 60000;
        if (dstShift != 0) {
            DateTimeZone z = DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone());
            // Searches for the next transition starting at 00:01 local time on that day.
            BaseDateTime selectedDateTimeCopy = TimeUtils.newDateTimeObject(selectedDayCopy.getYear(), selectedDayCopy.getMonthOfYear(), selectedDayCopy.getDayOfMonth(), 0, 1, 0, 0, z);
            DateTime transition = new DateTime(z.nextTransition(selectedDateTimeCopy.getMillis()));
            // The size of the jump comes from the offset one minute after the transition minus the
            // offset one minute before it. For example, going from UTC+2 to UTC+3 gives (10800000
            // − 7200000) / 60000 = 60, which is shown as 60 minutes forward. The reverse change
            // gives −60, which is shown as 60 minutes back.
            int shiftInMinutes = (z.getOffset(transition.plusMinutes(1)) - z.getOffset(transition.minusMinutes(1))) / 60000;
            res += "<br><br><b><i>" + getContext().getString(dstShift > 0 ? R.string.therini_wra : R.string.xeimerinh_wra) + "</i></b>: " + getContext().getString(R.string.shmera) + " " + getContext().getString(R.string.stis) + " " + TimeUtils.formatTimeBasedOnSettingsToHTML(transition.minusDays(1).minusMinutes(shiftInMinutes), true, getContext()) + " " + getContext().getString(R.string.phgainoyme) + " " + (shiftInMinutes > 0 ? shiftInMinutes + " " + getContext().getString(R.string.lepta) + " <i>" + getContext().getString(R.string.mprosta) + "</i>" : Math.abs(shiftInMinutes) + " " + getContext().getString(R.string.lepta) + " <i>" + getContext().getString(R.string.pisw)) + "</i>";

        }
        return res;
    }

    private String eortologioHtml(DateTime selectedDateTime, boolean olcCalendar, Eortologion eortologion) {
        //**************************************
        // Ημερολόγιο
        //**************************************

        boolean PREF_ADV_FUNCTIONS_ENABLED = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("pref_advanced_functions_enabled", false);
        // The heading is always included, and the day's feasts are appended below it as an HTML
        // list.
        String agiologioAsString = "<b>" + getContext().getString(R.string.eortologio) + "</b><br>";
        // The advanced-functions preference defaults to false when it has never been set, and it
        // is passed through to the list builder.
        String eortesList = eortologion.getEortesForDateAsHtmlList(selectedDateTime, olcCalendar, false, 0, true, PREF_ADV_FUNCTIONS_ENABLED);
        if (eortesList.isEmpty()) {
            eortesList = "Αγίου 1, Αγίου 2 και Αγίου 3";
        }
        agiologioAsString += eortesList;
        return agiologioAsString;
    }

    private String epistleHtml(Eortologion eortologion) {
        // Reads the stored date and calendar, not a parameter. With no period found, the
        // placeholder " - " is not blank, so the line is still shown with a dash.
        Eortologion.EpistlePeriodDay periodosApostoloy = eortologion.getPeriodosApostoloy(date, isOldCalendar());
        String apostoloyPeriodList = " - ";
        if (periodosApostoloy != null) {
            apostoloyPeriodList = periodosApostoloy.getDescription(getContext());
        }
        // A period whose description is blank produces an empty string, so the caller only gets an
        // empty line for it.
        if (!apostoloyPeriodList.trim().isEmpty()) {
            return "<b>Απόστολος:</b> " + apostoloyPeriodList.replace("&lt;", "<").replace("&gt;", ">");
        }
        return "";
    }

    private String eothinonHtml() {
        // A blank result produces an empty string instead of a labelled line.
        String eotho = Kyriakodromion.getEw8inonForWeek(date, isOldCalendar());
        if (!eotho.trim().isEmpty()) {
            return "<b>Εωθινό:</b> " + eotho.replace("&lt;", "<").replace("&gt;", ">");
        }
        return "";
    }

    private String gospelHtml(Eortologion eortologion) {
        // Follows the same rules as the epistle line. A missing period shows a dash, and a blank
        // description produces an empty string.
        Eortologion.GospelPeriodDay periodosEyaggelioy = eortologion.getPeriodosEyaggelioy(date, isOldCalendar());
        String eyaggelioPeriodList = " - ";
        if (periodosEyaggelioy != null) {
            eyaggelioPeriodList = periodosEyaggelioy.getDescription(getContext());
        }
        if (!eyaggelioPeriodList.trim().isEmpty()) {
            return "<b>Ευαγγέλιο:</b> " + eyaggelioPeriodList.replace("&lt;", "<").replace("&gt;", ">");
        }
        return "";
    }

    /**
     * Besides returning the text, this sets the fasting icon to match the type of fast. Like
     * bindDate, it needs a MainActivity context.
     */
    private String fastingHtml(DateTime selectedDateTime, boolean oldCalendar) {
        String fastStr = "<b>" + getContext().getString(R.string.ti_trwme) + "</b><br>";

        Nhsteiodromion client = new Nhsteiodromion(((MainActivity) (getContext())).getEortologionDBHelper());
        Nhsteiodromion.Fast fast = client.getFastForDate(selectedDateTime, oldCalendar);
        // A null fast leaves the icon unchanged and untinted, and the text ends with "Error"
        // instead of a reason.
        if (fast != null) {
            // A fast type that matches none of these cases keeps whatever icon was set before.
            switch (fast.mFastType) {
                case Nhsteiodromion.KATALYSH_EIS_PANTA:
                    fastingIcon.setImageResource(R.drawable.ic_action_fast_allfood);
                    break;
                case Nhsteiodromion.KATALYSH_OINOY_ELAIOY_GALAKTOKOMIKWN_IX8YOS:
                    fastingIcon.setImageResource(R.drawable.ic_action_fast_eggs);
                    break;
                case Nhsteiodromion.KATALYSH_OINOY_ELAIOY_IX8YOS:
                    fastingIcon.setImageResource(R.drawable.ic_action_fast_fish);
                    break;
                case Nhsteiodromion.KATALYSH_OINOY_ELAIOY:
                    fastingIcon.setImageResource(R.drawable.ic_action_fast_oil);
                    break;
                case Nhsteiodromion.XHROFAGIA:
                    fastingIcon.setImageResource(R.drawable.ic_action_fast_bread);
                    break;
                case Nhsteiodromion.APOLYTH_NHSTEIA:
                    fastingIcon.setImageResource(R.drawable.ic_action_fast_no_food);
                    break;
            }
            fastingIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.textColorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            // The text under the heading is the fast's explanation for the chosen calendar.
            fastStr += fast.getAitiologia(oldCalendar);
        } else {
            fastStr += "Error";
        }

        return fastStr;
    }

    private String hxosHtml() {
        // Reads the stored date and calendar. A blank result produces an empty string.
        String hxos = Kyriakodromion.getHxosForWeek(date, isOldCalendar(), getContext());
        if (!hxos.trim().isEmpty()) {
            return "<b>Ήχος:</b> " + hxos.replace("&lt;", "<").replace("&gt;", ">");
        }
        return "";
    }

    /**
     * Joins the gospel, epistle, eothinon and tone lines in that order, each followed by a line
     * break. A line that comes back empty still adds its break, which is why bindDate removes
     * trailing blank lines.
     */
    private String kyriakodromioHtml(Eortologion eortologion) {
        String kyriakodromio = "<b>" + getContext().getString(R.string.nav_drawer_kyriakodromio) + "</b><br>";

        kyriakodromio += gospelHtml(eortologion) + "<br>";
        kyriakodromio += epistleHtml(eortologion) + "<br>";
        kyriakodromio += eothinonHtml() + "<br>";
        kyriakodromio += hxosHtml() + "<br>";

        return kyriakodromio;
    }

    /**
     * Returns the moon's age, phase, rise and set as HTML, and sets the moon icon for the phase as
     * a side effect.
     */
    private String moonHtml(DateTime selectedDateTime, boolean oldCalendar) {
        Locale myLocale = getContext().getResources().getConfiguration().locale;
        // An old-calendar day is moved 13 days forward before any astronomy is computed. sunHtml
        // does the same.
        if (oldCalendar) selectedDateTime = selectedDateTime.plusDays(13);
        String moonAsString = "";
        Astronomy astronomy = new Astronomy(getContext());
        DateTime moonset = astronomy.getMoonset(selectedDateTime);
        DateTime moonrise = astronomy.getMoonrise(selectedDateTime);

        // The phase name is requested in Greek only when the device's configured language code is
        // "el", compared without regard to case.
        String moonPhase = astronomy.getMoonPhaseStr(selectedDateTime, myLocale.getLanguage().equalsIgnoreCase("EL"));

        // The moon's age is rounded up to whole days. An age of 0.3 becomes 1 and uses the
        // singular "day" string, while 1.2 becomes 2 and uses the plural one.
        moonAsString = "<b>" + getContext().getString(R.string.moon) + "</b>: " + (int) Math.ceil(astronomy.getMoonAge(selectedDateTime)) + " " + ((int) Math.ceil(astronomy.getMoonAge(selectedDateTime)) > 1 ? getContext().getString(R.string.num_of_days) : getContext().getString(R.string.one_day)) + " (" + moonPhase + ")";

        // A phase number outside the listed cases leaves the previous icon in place, but it is
        // still tinted below.
        switch (astronomy.getMoonPhase(selectedDateTime)) {
            case 4:
                moonIcon.setImageResource(R.drawable.ic_action_moon_full);
                break;
            case 3:
                moonIcon.setImageResource(R.drawable.ic_action_moon_waning_crescent);
                break;
            case 6:
                moonIcon.setImageResource(R.drawable.ic_action_moon_waning_gibbous);
                break;
            case 1:
                moonIcon.setImageResource(R.drawable.ic_action_moon_new);
                break;
            case 2:
                moonIcon.setImageResource(R.drawable.ic_action_moon_waxing_crescent);
                break;
            case 5:
                moonIcon.setImageResource(R.drawable.ic_action_moon_waxing_gibbous);
                break;
            case 8:
                moonIcon.setImageResource(R.drawable.ic_action_moon_third_quarter);
                break;
            case 7:
                moonIcon.setImageResource(R.drawable.ic_action_moon_first_quarter);
                break;
        }
        moonIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.textColorPrimaryDark), PorterDuff.Mode.SRC_ATOP);


        moonAsString += "<br><b>" + getContext().getString(R.string.moonrise) + "</b>: " + TimeUtils.formatTimeBasedOnSettingsToHTML(moonrise, true, getContext())
                + "<br><b>" + getContext().getString(R.string.moonset) + "</b>: " + TimeUtils.formatTimeBasedOnSettingsToHTML(moonset, true, getContext());

        return moonAsString;
    }

    /**
     * Returns the three stages of twilight, sunrise, sunset, the length of day and night, and any
     * daylight-saving note as one HTML block.
     */
    private String sunHtml(DateTime selectedDateTime, boolean oldCalendar) {

        String sunAsString = "";

        DateTime date = selectedDateTime;
        if (oldCalendar) {
            date = selectedDateTime.plusDays(13);
        }
        Astronomy astronomy = new Astronomy(getContext());
        DateTime sunset = astronomy.getSunset(date);
        DateTime sunrise = astronomy.getSunrise(date);
        DateTime astronomicalSunriseDateTime = astronomy.getAstronomicalSunrise(date);
        DateTime nauticalSunriseDateTime = astronomy.getNauticalSunrise(date);
        DateTime civilSunriseDateTime = astronomy.getCivilSunrise(date);
        DateTime astronomicalSunsetDateTime = astronomy.getAstronomicalSunset(date);
        DateTime nauticalSunsetDateTime = astronomy.getNauticalSunset(date);
        DateTime civilSunsetDateTime = astronomy.getCivilSunset(date);

        // The length of day runs between sunrise and sunset on the same day.
        String dayTime = TimeUtils.getTimeDifference(sunset, sunrise, false, getContext());
        // The length of night runs from today's astronomical sunset to the next day's astronomical
        // sunrise, so it spans midnight.
        String nightTime = TimeUtils.getTimeDifference(astronomicalSunsetDateTime, astronomy.getAstronomicalSunrise(date.plusDays(1)), false, getContext());

        // The entries are listed from astronomical sunrise through sunset to astronomical sunset.
        // Sunrise and sunset are in italics, and the two lengths come after them.
        sunAsString = "<b>" + getContext().getString(R.string.astronomical_sunrise) + "</b>: " + TimeUtils.formatTimeBasedOnSettingsToHTML(astronomicalSunriseDateTime, true, false, getContext()) + "<br><b>" + getContext().getString(R.string.nautical_sunrise) + "</b>: " + TimeUtils.formatTimeBasedOnSettingsToHTML(nauticalSunriseDateTime, true, false, getContext()) + "<br><b>" + getContext().getString(R.string.civil_sunrise) + "</b>: " + TimeUtils.formatTimeBasedOnSettingsToHTML(civilSunriseDateTime, true, false, getContext()) + "<br><b><i>" + getContext().getString(R.string.sunrise) + "</i></b>: <i>" + TimeUtils.formatTimeBasedOnSettingsToHTML(sunrise, true, false, getContext()) + "</i><br><b><i>" + getContext().getString(R.string.sunset) + "</i></b>: <i>" + TimeUtils.formatTimeBasedOnSettingsToHTML(sunset, true, false, getContext()) + "</i><br><b>" + getContext().getString(R.string.civil_sunset) + "</b>: " + TimeUtils.formatTimeBasedOnSettingsToHTML(civilSunsetDateTime, true, false, getContext()) + "<br><b>" + getContext().getString(R.string.nautical_sunset) + "</b>: " + TimeUtils.formatTimeBasedOnSettingsToHTML(nauticalSunsetDateTime, true, false, getContext()) + "<br><b>" + getContext().getString(R.string.astronomical_sunset) + "</b>: " + TimeUtils.formatTimeBasedOnSettingsToHTML(astronomicalSunsetDateTime, true, false, getContext()) + "<br><b>" + getContext().getString(R.string.daylight_time) + "</b>: " + dayTime + "<br><b>" + getContext().getString(R.string.night_time) + "</b>: " + nightTime
                + dstChangeHtml(date, oldCalendar);

        return sunAsString;
    }


    /**
     * Lets the caller draw the thumbnail view itself instead of using a drawable id or a URL.
     */
    public interface DrawableExternal {
        void setupInnerViewElements(ViewGroup parent, View viewImage);
    }

    /**
     * Fluent builder for the card. It is obtained only through DateInfoMaterialCard.with, because
     * its constructor is private. Each setter returns the builder, and build() creates, configures
     * and builds a new card.
     */
    public static final class SetupWizard {
        @DrawableRes
        private int drawableId;
        private String drawableUrl;
        private DrawableExternal drawableExternal;
        private CharSequence textOverImage;
        @StringRes
        private int textOverImageResId = 0;
        @LayoutRes
        private int innerLayoutId;
        private CharSequence title;
        private CharSequence subTitle;
        private ArrayList<BaseSupplementalAction> supplementalActions;
        private final Context context;
        /**
         * Stays 0 unless setupSupplementalActions receives a non-empty list.
         */
        private int supplementalActionsLayoutId;
        private DateInfoFragment fragment;
        private DateTime date;
        /**
         * Applied only together with a non-null date. Without a date, the card keeps its own
         * defaults of today and old calendar.
         */
        private boolean oldCalendar = true;

        public DateInfoMaterialCard build() {
            final DateInfoMaterialCard card;
            // A layout id of 0 means none was given, so the card's default inner layout is used.
            if (innerLayoutId != 0) {
                card = new DateInfoMaterialCard(context, innerLayoutId);
            } else{
                card = new DateInfoMaterialCard(context);

            }

            // An external drawable, if defined, takes precedence over id and url
            if (drawableExternal != null) {
                card.setExternalCardThumbnail(drawableExternal);
            } else {
                card.setDrawableIdCardThumbnail(drawableId);
                card.setUrlCardThumbnail(drawableUrl);
            }
            // Both text forms are always copied, even when they are null or 0.
            card.setTextOverImage(textOverImage);
            card.setTextOverImageResId(textOverImageResId);
            if (title != null) card.setTitle(title.toString());
            if (subTitle != null) card.setSubTitle(subTitle);
            if (supplementalActions != null) {
                for (BaseSupplementalAction locAction : supplementalActions)
                    card.addSupplementalAction(locAction);
            }
            if (fragment != null) card.setFragment(fragment);
            // Without a date, the card keeps the current instant it was created with.
            if (date != null) card.setDate(date, oldCalendar);

            card.setLayout_supplemental_actions_id(supplementalActionsLayoutId);
            // build() runs last, so the thumbnail is created using the values that were just
            // copied.
            card.build();
            return card;
        }

        public SetupWizard setDate(DateTime date, boolean oldCalendar) {
            this.date = date;
            this.oldCalendar = oldCalendar;
            return this;
        }

        public SetupWizard setFragment(DateInfoFragment fragment) {
            this.fragment = fragment;
            return this;
        }

        public SetupWizard setSubTitle(CharSequence subTitle) {
            this.subTitle = subTitle;
            return this;
        }

        public SetupWizard setTextOverImage(CharSequence textOverImage) {
            this.textOverImage = textOverImage;
            return this;
        }

        /**
         * Overload that takes a string resource id instead of text. It fills a separate field, and
         * build() passes both to the card.
         */
        public SetupWizard setTextOverImage(int textOverImageResId) {
            this.textOverImageResId = textOverImageResId;
            return this;
        }

        public SetupWizard setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * A null or empty list is ignored completely. Neither the layout id nor the actions
         * change, so the card gets a supplemental layout id of 0.
         */
        public SetupWizard setupSupplementalActions(@LayoutRes int supplementalActionsLayoutId, ArrayList<BaseSupplementalAction> supplementalActions) {
            if (supplementalActions != null && supplementalActions.size() > 0) {
                this.supplementalActionsLayoutId = supplementalActionsLayoutId;
                this.supplementalActions = supplementalActions;
            }
            return this;
        }

        /**
         * Takes precedence over useDrawableId and useDrawableUrl in build(). When it is set, those
         * values are never passed to the card.
         */
        public SetupWizard useDrawableExternal(DrawableExternal drawableExternal) {
            this.drawableExternal = drawableExternal;
            return this;
        }

        public SetupWizard useDrawableId(@DrawableRes int drawableId) {
            this.drawableId = drawableId;
            return this;
        }

        public SetupWizard useDrawableUrl(String drawableUrl) {
            this.drawableUrl = drawableUrl;
            return this;
        }

        public SetupWizard useInnerLayoutId(@LayoutRes int innerLayoutId) {
            this.innerLayoutId = innerLayoutId;
            return this;
        }

        private SetupWizard(Context context) {
            this.context = context;
        }
    }
}
