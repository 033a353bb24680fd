/*
 * Builds a card showing facts about one year: the year's title, leap-year and counting stats, the
 * movable feasts, the four equinox and solstice moments, and optionally the two clock changes of
 * the device time zone. The SetupWizard builder collects settings and creates the card; build()
 * then attaches the thumbnail, and setupInnerViewElements binds the views and renders everything
 * through updateContent. The date and the old/new calendar flag are the shared state: every
 * renderer reads them, and refreshCard, updateCalendarType and the next/previous year methods
 * change them and render again. Content may only be rendered after the inner views are bound.
 */
package gr.dorvomex.athonitetime.ui.yearinfo;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;

import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.eortologio.Eortologion;
import gr.dorvomex.athonitetime.ui.GlideRoundedTransformation;
import gr.dorvomex.athonitetime.utils.Utilities;
import gr.dorvomex.athonitetime.utils.time.Astronomy;
import gr.dorvomex.athonitetime.utils.time.TimeUtils;

import it.gmariotti.cardslib.library.cards.actions.BaseSupplementalAction;
import it.gmariotti.cardslib.library.cards.base.BaseMaterialCard;
import it.gmariotti.cardslib.library.internal.Card;

import java.util.ArrayList;
import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.base.BaseDateTime;
import org.sufficientlysecure.htmltextview.HtmlResImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class YearInfoMaterialCard extends BaseMaterialCard {
    /**
     * When set, this thumbnail source wins over the drawable id and the URL in build().
     */
    protected DrawableExternal mExternalCardThumbnail;
    @DrawableRes
    protected int mDrawableIdCardThumbnail;
    protected String mUrlCardThumbnail;
    protected CharSequence mSubTitle;
    protected CharSequence mTextOverImage;
    @StringRes
    protected int mTextOverImageResId;

    private TextView statsView;
    private HtmlTextView feastsView;
    private HtmlTextView sunStatsView;
    private HtmlTextView dstStatsView;
    private ImageView calendarIcon;
    private ImageView saintIcon;
    private ImageView sunriseIcon;
    private ImageView clockIcon;
    private YearInfoFragment fragment;
    /**
     * Defaults to the current moment in the device's default time zone, so a card built without a
     * date shows the current year.
     */
    private DateTime date = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
    /**
     * True unless a caller changes it; each renderer chooses the old or new calendar date format
     * and the matching short label from this flag.
     */
    private boolean oldCalendar = true;
    /**
     * Picked at random in updateCalendarType and shown when the new calendar is active.
     */
    private int cityscapeDrawable;
    /**
     * Picked at random from "agionoros" in updateCalendarType and shown when the old calendar is
     * active.
     */
    private int athosDrawable;

    /**
     * Read from preferences only in the constructors, so toggling the preference affects only
     * cards created afterwards.
     */
    private boolean dstEnabled;

    public YearInfoMaterialCard(Context context) {
        this(context, R.layout.native_material_largeimage_inner_base_main);
        dstEnabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_dst_enabled", true);
    }

    /**
     * Used by the wizard when it has a custom inner layout id; the one-argument constructor falls
     * back to the default large-image layout.
     */
    public YearInfoMaterialCard(Context context, @LayoutRes int innerLayout) {
        super(context, innerLayout);
        dstEnabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_dst_enabled", true);
    }

    /**
     * Returns HTML for the first two time-zone transitions in the year after January 1 of the
     * date's year. Each transition is printed as a date, the time it happens and a minute count
     * with direction. It also tints the clock icon, so the views must already be bound.
     */
    private String buildDstChangesHtml(DateTime date, boolean oldCalendar) {
        // The year is taken from the shifted date, so an old-calendar Dec 20 becomes Jan 2 and the
        // following year's changes are listed.
        if (oldCalendar) date = date.plusDays(13);
        DateTimeZone timeZone = DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone());
        // Builds January 1 of that year with the date's time of day, as the starting point for the
        // transition search.
        BaseDateTime yearStart = TimeUtils.newDateTimeObject(date.getYear(), 1, 1, date.getHourOfDay(), date.getMinuteOfHour(), date.getSecondOfMinute(), date.getMillisOfSecond(), timeZone);
        DateTime firstChange = new DateTime(timeZone.nextTransition(yearStart.getMillis()));
        // The offset just after the change minus the offset just before it gives the jump. For
        // example, 10800000 - 7200000 = 3600000 ms, which becomes 60 minutes and a positive value
        // selecting the forward wording. For a zone with no transitions, Joda returns the input
        // instant, so the difference is 0 and the backward wording is used.
        int firstOffset = timeZone.getOffset(firstChange.plusMinutes(1)) - timeZone.getOffset(firstChange.minusMinutes(1));
        firstOffset /= 60000;
        String result = "<b>" + getContext().getString(R.string.dst_change) + "</b><br><ul>";
        result += "<li><b>" + (oldCalendar ? TimeUtils.printOldCalendarDateFromNewShort(firstChange, null, null) : TimeUtils.printNewCalendarDateShort(firstChange, null, null)) + ", " + (this.oldCalendar ? getContext().getString(R.string.old_calendar_short) : getContext().getString(R.string.new_calendar_short)) + "</b> (" + getContext().getString(R.string.stis) + " " + TimeUtils.formatTimeBasedOnSettingsToHTML(firstChange.minusDays(1).minusMinutes(firstOffset), true, getContext()) + " " + getContext().getString(R.string.phgainoyme) + " " + (firstOffset > 0 ? firstOffset + " " + getContext().getString(R.string.lepta) + " <i>" + getContext().getString(R.string.mprosta) + "</i>" : Math.abs(firstOffset) + " " + getContext().getString(R.string.lepta) + " <i>" + getContext().getString(R.string.pisw)) + "</i>)</li>";
        // Searching onward from the first change finds the next transition, normally the reverse
        // jump later in the same year.
        DateTime secondChange = new DateTime(timeZone.nextTransition(firstChange.getMillis()));
        int secondOffset = timeZone.getOffset(secondChange.plusMinutes(1)) - timeZone.getOffset(secondChange.minusMinutes(1));
        secondOffset /= 60000;
        result += "<li><b>" + (oldCalendar ? TimeUtils.printOldCalendarDateFromNewShort(secondChange, null, null) : TimeUtils.printNewCalendarDateShort(secondChange, null, null)) + ", " + (this.oldCalendar ? getContext().getString(R.string.old_calendar_short) : getContext().getString(R.string.new_calendar_short)) + "</b> (" + getContext().getString(R.string.stis) + " " + TimeUtils.formatTimeBasedOnSettingsToHTML(secondChange.minusDays(1).plusMinutes(Math.abs(secondOffset)), true, getContext()) + " " + getContext().getString(R.string.phgainoyme) + " " + (secondOffset > 0 ? secondOffset + " " + getContext().getString(R.string.lepta) + " <i>" + getContext().getString(R.string.mprosta) + "</i>" : Math.abs(secondOffset) + " " + getContext().getString(R.string.lepta) + " <i>" + getContext().getString(R.string.pisw)) + "</i>)</li>";
        result += "</ul>";
        clockIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.textColorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
        return result;
    }

    /**
     * Heading plus the movable feasts that Eortologion returns for the date's year; an empty
     * result is replaced by fixed text so the section is never blank.
     */
    private String buildFeastsHtml(DateTime date, boolean oldCalendar, Eortologion eortologion) {
        String result = "<b>" + getContext().getString(R.string.kinitesEortes) + "</b><br>";
        String feastsHtml = eortologion.getKinitesEortesForYear(date, oldCalendar, false);
        result += feastsHtml.isEmpty() ? "Αγίου 1, Αγίου 2 και Αγίου 3" : feastsHtml;
        return result;
    }

    /**
     * Returns an HTML list with the moment of each equinox and solstice for the year. The year is
     * taken after the same 13-day shift used for clock changes, and each date is printed in the
     * active calendar style.
     */
    private String buildSolsticesHtml(DateTime date, boolean oldCalendar) {
        DateTime newDate = date;
        if (oldCalendar) newDate = newDate.plusDays(13);
        // A new Astronomy calculator is created on every render; each calcEquiSol call takes an
        // event constant and the year.
        Astronomy appCalcu = new Astronomy(getContext());
        DateTime marEqu = appCalcu.calcEquiSol(Astronomy.MARCH_EQUINOX, newDate.getYear());
        DateTime junSol = appCalcu.calcEquiSol(Astronomy.JUNE_SOLSTICE, newDate.getYear());
        DateTime sepEqu = appCalcu.calcEquiSol(Astronomy.SEPT_EQUINOX, newDate.getYear());
        DateTime decSol = appCalcu.calcEquiSol(Astronomy.DEC_SOLSTICE, newDate.getYear());
        String result = "<ul>";
        result += "<li><b>" + getContext().getString(R.string.spring_equinox) + "</b>: " + (oldCalendar ? TimeUtils.printOldCalendarDateFromNewShort(marEqu, null, null) : TimeUtils.printNewCalendarDateShort(marEqu, null, null)) + " (" + (this.oldCalendar ? getContext().getString(R.string.old_calendar_short) : getContext().getString(R.string.new_calendar_short)) + "), " + TimeUtils.formatTimeBasedOnSettings(marEqu, getContext()) + "</li>";
        result += "<li><b>" + getContext().getString(R.string.summer_solstice) + "</b>: " + (oldCalendar ? TimeUtils.printOldCalendarDateFromNewShort(junSol, null, null) : TimeUtils.printNewCalendarDateShort(junSol, null, null)) + " (" + (this.oldCalendar ? getContext().getString(R.string.old_calendar_short) : getContext().getString(R.string.new_calendar_short)) + "), " + TimeUtils.formatTimeBasedOnSettings(junSol, getContext()) + "</li>";
        result += "<li><b>" + getContext().getString(R.string.automn_equinox) + "</b>: " + (oldCalendar ? TimeUtils.printOldCalendarDateFromNewShort(sepEqu, null, null) : TimeUtils.printNewCalendarDateShort(sepEqu, null, null)) + " (" + (this.oldCalendar ? getContext().getString(R.string.old_calendar_short) : getContext().getString(R.string.new_calendar_short)) + "), " + TimeUtils.formatTimeBasedOnSettings(sepEqu, getContext()) + "</li>";
        result += "<li><b>" + getContext().getString(R.string.winter_solstice) + "</b>: " + (oldCalendar ? TimeUtils.printOldCalendarDateFromNewShort(decSol, null, null) : TimeUtils.printNewCalendarDateShort(decSol, null, null)) + " (" + (this.oldCalendar ? getContext().getString(R.string.old_calendar_short) : getContext().getString(R.string.new_calendar_short)) + "), " + TimeUtils.formatTimeBasedOnSettings(decSol, getContext()) + "</ul>";
        return result;
    }

    /**
     * Central renderer. A null date keeps the current one, and the calendar flag is always
     * overwritten. It then fills the title, stats, feasts, solstices and clock changes in order.
     * It dereferences the bound views, so it must run after setupInnerViewElements.
     */
    private void updateContent(DateTime date, boolean olcCalendar) {
        if (date != null) this.date = date;
        this.oldCalendar = olcCalendar;
        // Tints the three section icons with the dark primary text colour each time content is
        // rendered.
        calendarIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.textColorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
        saintIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.textColorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
        sunriseIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.textColorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
        // Title such as the year label, the year number and the short calendar label in
        // parentheses. It is stored here and also pushed straight into the thumbnail, because
        // build() may have run already.
        setTextOverImage(getContext().getString(R.string.etos) + " " + this.date.getYear() + " (" + (this.oldCalendar ? getContext().getString(R.string.old_calendar_short) : getContext().getString(R.string.new_calendar_short)) + ")");
        ((YearInfoMaterialCardThumbnail) mCardThumbnail).setTextOverImage(mTextOverImage);
        // The leap-year line appears only for leap years. Below it come the year since the
        // beginning of the world, which depends on the calendar flag, and the indiction of the
        // year.
        String statsHtml = (TimeUtils.isLeapYear(this.date.getYear()) ? "<i>" + getContext().getString(R.string.disekto_no_parenthesis) + "</i><br>" : "") +
                TimeUtils.getYearSinceTheBeginningOfTheWorld(this.date, isOldCalendar()) + getContext().getString(R.string.year_since_the_beginning) +
                "<br>" + TimeUtils.getIndiction(this.date.getYear()) + getContext().getString(R.string.indiction);

        // Turns escaped angle brackets back into real tags so that any markup in the resource
        // strings is rendered instead of shown as text.
        statsHtml = statsHtml.replace("&lt;", "<").replace("&gt;", ">");
        statsView.setText(Html.fromHtml(statsHtml));
        // The context must be a MainActivity, because the feast database helper comes from it; any
        // other context throws ClassCastException here.
        Eortologion eortologion = new Eortologion(this.date.getYear(), this.oldCalendar, ((MainActivity) getContext()).getEortologionDBHelper());
        String feastsHtml = buildFeastsHtml(this.date, this.oldCalendar, eortologion);
        feastsView.setHtml(feastsHtml, new HtmlResImageGetter(feastsView));
        // Removes blank lines left at the end of the rendered feast HTML.
        feastsView.setText(Utilities.noTrailingwhiteLines(feastsView.getText()));
        String sunStatsHtml = buildSolsticesHtml(this.date, this.oldCalendar);
        sunStatsHtml = sunStatsHtml.replace("&lt;", "<").replace("&gt;", ">");
        sunStatsView.setHtml(sunStatsHtml, new HtmlResImageGetter(sunStatsView));
        // With the preference off, the clock-change view and its icon are hidden and
        // buildDstChangesHtml is never called. No shown code makes them visible again.
        if (dstEnabled) {
            String dstStatsHtml = buildDstChangesHtml(this.date, this.oldCalendar);
            dstStatsHtml = dstStatsHtml.replace("&lt;", "<").replace("&gt;", ">");
            dstStatsView.setHtml(dstStatsHtml, new HtmlResImageGetter(dstStatsView));
        } else {
            dstStatsView.setVisibility(View.GONE);
            clockIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Entry point for the builder; callers chain setters and finish with SetupWizard.build().
     */
    public static SetupWizard with(Context context) {
        return new SetupWizard(context);
    }

    @Override
    public void build() {
        // The thumbnail is created only once. Its source is chosen in order: external source, then
        // a non-zero drawable id, then a non-null URL. If none is set, the thumbnail has no image.
        if (mCardThumbnail == null) {
            mCardThumbnail = new YearInfoMaterialCardThumbnail(mContext);
            if (mExternalCardThumbnail != null) {
                mCardThumbnail.setExternalUsage(true);
                ((YearInfoMaterialCardThumbnail) mCardThumbnail).setExternalCardThumbnail(mExternalCardThumbnail);
            } else if (mDrawableIdCardThumbnail != 0) {
                mCardThumbnail.setDrawableResource(mDrawableIdCardThumbnail);
            } else {
                if (mUrlCardThumbnail != null) mCardThumbnail.setUrlResource(mUrlCardThumbnail);
            }
            // Add thumbnail to a card
            addCardThumbnail(mCardThumbnail);
        }
        ((YearInfoMaterialCardThumbnail) mCardThumbnail).setTextOverImage(mTextOverImage);
        ((YearInfoMaterialCardThumbnail) mCardThumbnail).setTextOverImageResId(mTextOverImageResId);
    }

    public DateTime getDate() {
        return date;
    }

    @DrawableRes
    public int getDrawableIdCardThumbnail() {
        return mDrawableIdCardThumbnail;
    }

    public YearInfoFragment getFragment() {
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
     * Renders again with the stored date and flag, for example after preferences that the
     * renderers read have changed.
     */
    public void refreshCard() {
        updateContent(date, oldCalendar);
    }

    /**
     * Only stores the values; nothing is re-rendered until setupInnerViewElements or refreshCard
     * runs.
     */
    public void setDate(DateTime date, boolean oldCalendar) {
        this.date = date;
        this.oldCalendar = oldCalendar;
    }

    public void setDrawableIdCardThumbnail(@DrawableRes int drawableIdCardThumbnail) {
        this.mDrawableIdCardThumbnail = drawableIdCardThumbnail;
    }

    public void setExternalCardThumbnail(DrawableExternal mExternalCardThumbnail) {
        this.mExternalCardThumbnail = mExternalCardThumbnail;
    }

    public void setFragment(YearInfoFragment fragment) {
        this.fragment = fragment;
    }

    public void setIsOldCalendar(boolean oldCalendar) {
        this.oldCalendar = oldCalendar;
    }

    @Override
    public void setOnClickListener(Card.OnCardClickListener onCardClickListener) {
        // The listener is registered through addPartialOnClickListener with area id 9 rather than
        // through the base card-wide setter.
        addPartialOnClickListener(9, onCardClickListener);

    }

    public void setSubTitle(CharSequence subTitle) {
        mSubTitle = subTitle;
    }

    public void setTextOverImage(CharSequence textOverImage) {
        mTextOverImage = textOverImage;
    }

    public void setTextOverImageResId(@StringRes int textOverImageResId) {
        this.mTextOverImageResId = textOverImageResId;
    }

    public void setUrlCardThumbnail(String urlCardThumbnail) {
        this.mUrlCardThumbnail = urlCardThumbnail;
    }

    /**
     * Called when the card's inner view is inflated. The view references are looked up again each
     * time before content is rendered.
     */
    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        super.setupInnerViewElements(parent, view);
        // The date can be null here after setDate(null, ...), so it falls back to the current
        // moment.
        if (date == null)
            date = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        statsView = view.findViewById(R.id.year_info_stats);
        feastsView = view.findViewById(R.id.year_info_kinites_eortes);
        sunStatsView = view.findViewById(R.id.year_info_sun_stats);
        dstStatsView = view.findViewById(R.id.year_info_dst_stats);
        calendarIcon = view.findViewById(R.id.year_info_calendar_icon);
        saintIcon = view.findViewById(R.id.year_info_saint_icon);
        sunriseIcon = view.findViewById(R.id.year_info_sunrise_icon);
        clockIcon = view.findViewById(R.id.year_info_clock_icon);
        updateContent(date, oldCalendar);
    }

    /**
     * Switches calendars and renders again, then picks new random images. The preference decides
     * whether the new-calendar image comes from "agionoros" or "cityscape". The old-calendar image
     * is always from "agionoros" and is picked with cityscapeDrawable passed as the third
     * argument. build() must have run, because the thumbnail is cast to obtain its ImageView.
     */
    public void updateCalendarType(boolean oldCalendar) {
        this.oldCalendar = oldCalendar;
        updateContent(date, oldCalendar);

        boolean newCalendarAthosImages = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("pref_athos_images_for_new_calendar", false);
        String athosImagesFolder = newCalendarAthosImages ? "agionoros" : "cityscape";
        cityscapeDrawable = Utilities.randromlyPickDrawableResource(getContext(), athosImagesFolder);
        athosDrawable = Utilities.randromlyPickDrawableResource(getContext(), "agionoros", cityscapeDrawable);

        ImageView imageView = ((YearInfoMaterialCardThumbnail) mCardThumbnail).getImageView();
        // Glide loads with the application context, applies rounded corners with arguments 12 and
        // 0 plus a flag that is true below Lollipop, and center-crops into the thumbnail.
        Glide.with(getContext().getApplicationContext()).load(this.oldCalendar ? athosDrawable : cityscapeDrawable).bitmapTransform(new GlideRoundedTransformation(getContext(), 12, 0, Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)).centerCrop().into(imageView);
    }

    /**
     * Stores and shows the next year. Joda clamps Feb 29 to Feb 28 when the target year is not a
     * leap year.
     */
    public void updateForNextYear() {
        updateContent(date.plusYears(1), oldCalendar);
    }

    /**
     * Same as the next-year step but one year back; for example 2024-02-29 becomes 2023-02-28.
     */
    public void updateForPrevYear() {
        updateContent(date.minusYears(1), oldCalendar);
    }

    /**
     * Lets a caller supply its own thumbnail setup; build() marks the thumbnail for external usage
     * when this is present.
     */
    public interface DrawableExternal {
        void setupInnerViewElements(ViewGroup parent, View view);
    }

    /**
     * Collects card options and applies them in SetupWizard.build(). Unset numeric ids stay 0 and
     * unset references stay null, and each default is handled there.
     */
    public static final class SetupWizard {
        private final Context context;
        private CharSequence title;
        private CharSequence subTitle;
        private CharSequence textOverImage;
        @StringRes
        private int textOverImageResId = 0;
        @LayoutRes
        private int layoutId;
        @DrawableRes
        private int drawableId;
        private DrawableExternal drawableExternal;
        private String drawableUrl;
        private int supplementalLayoutId;
        private ArrayList<BaseSupplementalAction> supplementalActions;
        private YearInfoFragment fragment;
        private DateTime date;
        private boolean oldCalendar = true;

        private SetupWizard(Context context) {
            this.context = context;
        }

        /**
         * A layout id of 0 selects the default layout constructor. All other values are copied
         * onto the card, then card.build() runs, so the thumbnail exists before the card is
         * returned.
         */
        public YearInfoMaterialCard build() {
            YearInfoMaterialCard card;

            // Create a Card
            if (layoutId != 0) {
                card = new YearInfoMaterialCard(context, layoutId);
            } else {
                card = new YearInfoMaterialCard(context);
            }

            // Set Thumbnail
            if (drawableExternal != null) {
                card.setExternalCardThumbnail(drawableExternal);
            } else {
                // Both the id and the URL are copied, and the card's build() gives the non-zero id
                // priority over the URL.
                card.setDrawableIdCardThumbnail(drawableId);
                card.setUrlCardThumbnail(drawableUrl);
            }

            card.setTextOverImage(textOverImage);
            card.setTextOverImageResId(textOverImageResId);

            // Set Title
            if (title != null) card.setTitle(title.toString());
            if (subTitle != null) card.setSubTitle(subTitle);

            if (supplementalActions != null) {
                for (BaseSupplementalAction supplementalAction : supplementalActions) {
                    card.addSupplementalAction(supplementalAction);
                }
            }
            if (fragment != null) card.setFragment(fragment);
            // Without a date, the card keeps its field default, the current moment with the old
            // calendar.
            if (date != null) card.setDate(date, oldCalendar);
            // Always set; it stays 0 when setupSupplementalActions was never called or received an
            // empty list.
            card.setLayout_supplemental_actions_id(supplementalLayoutId);
            card.build();
            return card;
        }

        public SetupWizard setDate(DateTime date, boolean oldCalendar) {
            this.date = date;
            this.oldCalendar = oldCalendar;
            return this;
        }

        public SetupWizard setFragment(YearInfoFragment fragment) {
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

        public SetupWizard setTextOverImage(@StringRes int textOverImageResId) {
            this.textOverImageResId = textOverImageResId;
            return this;
        }

        public SetupWizard setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public SetupWizard setupSupplementalActions(@LayoutRes int layout_supplemental_actions_id, ArrayList<BaseSupplementalAction> supplementalActions) {
            // A null or empty list leaves both the layout id and the action list unchanged, so no
            // supplemental actions are added.
            if (supplementalActions != null && supplementalActions.size() > 0) {
                this.supplementalLayoutId = layout_supplemental_actions_id;
                this.supplementalActions = supplementalActions;
            }
            return this;
        }

        public SetupWizard useDrawableExternal(DrawableExternal drawableExternal) {
            this.drawableExternal = drawableExternal;
            return this;
        }

        public SetupWizard useDrawableId(@DrawableRes int idDrawable) {
            this.drawableId = idDrawable;
            return this;
        }

        public SetupWizard useDrawableUrl(String url) {
            this.drawableUrl = url;
            return this;
        }

        public SetupWizard useInnerLayoutId(@LayoutRes int layout_id) {
            this.layoutId = layout_id;
            return this;
        }
    }
}
