package gr.dorvomex.athonitetime.ui.mhnologio;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.auto_fit_textview.AutoResizeTextView;

import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.eortologio.Nhsteiodromion;
import gr.dorvomex.athonitetime.ui.dateInfo.DateInfoFragment;
import gr.dorvomex.athonitetime.utils.Utilities;
import gr.dorvomex.athonitetime.utils.time.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.sufficientlysecure.htmltextview.HtmlResImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * Lists the days of one month as cards for one calendar style. Items are one per day, and the
 * section headers are kept alongside and exposed through getSections.
 */
public class MhnologioAdapter extends RecyclerView.Adapter<MhnologioAdapter.MhnologioViewHolder> {

    /**
     * Adapter position of the last tapped card, not an index into items.
     */
    protected int mCurrentCardPos = 0;

    public class MhnologioViewHolder extends RecyclerView.ViewHolder {

        public final View cardView;
        public final CardView card;
        public final ImageView weekGroupingMarker;
        public final AutoResizeTextView dayName;
        public final AutoResizeTextView dayNum;
        public final AutoResizeTextView dateOtherCalendar;
        public final HtmlTextView agiologio;
        public final ImageView fastTypeImage;
        public final ImageView moonPhaseImage;
        public final ImageView notesIcon;

        public MhnologioViewHolder(View view) {
            super(view);
            cardView = view;

            card = view.findViewById(R.id.card_view);
            weekGroupingMarker = view.findViewById(R.id.week_grouping_marker);
            dayName = view.findViewById(R.id.mhnologio_dayName);
            dayNum = view.findViewById(R.id.mhnologio_dayNum);
            dateOtherCalendar = view.findViewById(R.id.mhnologio_dateOtherCalendar);
            agiologio = view.findViewById(R.id.mhnologio_agiologio);
            fastTypeImage = view.findViewById(R.id.fast_type);
            moonPhaseImage = view.findViewById(R.id.moon_phase);
            notesIcon = view.findViewById(R.id.mhnologio_notes_icon);
        }

        /**
         * Reads the position at tap time, so a recycled holder acts on its current position.
         * NO_POSITION comes back while the holder is being removed or a data change awaits layout.
         */
        public void onClick() {
            int position = this.getAdapterPosition();

            if (position != RecyclerView.NO_POSITION) {
                // Keep track of the card that the user tapped
                MhnologioAdapter.this.mCurrentCardPos = position;

                // Positions here count from 1: position - 1 is the item index, the same convention
                // as updateNoteIconForItem.
                MhnologioDataObject item = items.get(position - 1);

                // Show the date information fragment with the description for that date
                // Creates a new fragment instance
                DateInfoFragment newFragment = DateInfoFragment.newInstance(item.mDate.getMillis(), item.mCalStyleOld);
                activity.showDateInfoFragment(newFragment);
            }
        }
    }

    @Override
    public void onBindViewHolder(MhnologioViewHolder holder, int position) {
        // Every property below is set in every branch because holders are recycled; a branch that
        // skipped one would keep the value of the day bound before.
        holder.dayName.setText(items.get(position).mDayName);
        holder.dayNum.setText(items.get(position).mDayNum + "/" + items.get(position).mMonthNum);
        holder.dateOtherCalendar.setText(items.get(position).mOtherCalDate);

        // The HTML has to be set first; the trim then replaces the rendered text.
        holder.agiologio.setHtml(items.get(position).mEortologion, new HtmlResImageGetter(holder.agiologio));

        // Remove trailing empty rows of text
        holder.agiologio.setText(Utilities.noTrailingwhiteLines(holder.agiologio.getText()));

        // Set the selected item to a different color
        if (items.get(position).mDate.toLocalDate().isEqual(selectedDate.toLocalDate())) {
            holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.selectedCard));
        } else {
            holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.bpWhite));
        }

        //Remove previous image from recycler view already occupied, otherwise you might get images in the wrong places
        // TODO: Check if this can be removed
        holder.moonPhaseImage.setImageBitmap(null);
        holder.fastTypeImage.setImageBitmap(null);

        // Set the moon phase of the day
        switch (items.get(position).mMoonPhase) {
            case 1:
                holder.moonPhaseImage.setVisibility(View.VISIBLE);
                holder.moonPhaseImage.setImageResource(R.drawable.ic_action_moon_new);
                break;
            case 2:
                holder.moonPhaseImage.setVisibility(View.VISIBLE);
                holder.moonPhaseImage.setImageResource(R.drawable.ic_action_moon_waxing_crescent);
                break;
            case 3:
                holder.moonPhaseImage.setVisibility(View.VISIBLE);
                holder.moonPhaseImage.setImageResource(R.drawable.ic_action_moon_waning_crescent);
                break;
            case 4:
                holder.moonPhaseImage.setVisibility(View.VISIBLE);
                holder.moonPhaseImage.setImageResource(R.drawable.ic_action_moon_full);
                break;
            case 5:
                holder.moonPhaseImage.setVisibility(View.VISIBLE);
                holder.moonPhaseImage.setImageResource(R.drawable.ic_action_moon_waxing_gibbous);
                break;
            case 6:
                holder.moonPhaseImage.setVisibility(View.VISIBLE);
                holder.moonPhaseImage.setImageResource(R.drawable.ic_action_moon_waning_gibbous);
                break;
            case 7:
                holder.moonPhaseImage.setVisibility(View.VISIBLE);
                holder.moonPhaseImage.setImageResource(R.drawable.ic_action_moon_first_quarter);
                break;
            case 8:
                holder.moonPhaseImage.setVisibility(View.VISIBLE);
                holder.moonPhaseImage.setImageResource(R.drawable.ic_action_moon_third_quarter);
                break;
            default:
                holder.moonPhaseImage.setVisibility(View.INVISIBLE);
                break;
        }
        // Set the color of the image
        holder.moonPhaseImage.setColorFilter(ContextCompat.getColor(context, R.color.textColorPrimaryDark), PorterDuff.Mode.SRC_ATOP);

        // Set the type of fast the day is in
        switch (items.get(position).mFastType) {
            case Nhsteiodromion.KATALYSH_EIS_PANTA:
                holder.fastTypeImage.setVisibility(View.VISIBLE);
                holder.fastTypeImage.setImageResource(R.drawable.ic_action_fast_allfood);
                break;
            case Nhsteiodromion.KATALYSH_OINOY_ELAIOY_GALAKTOKOMIKWN_IX8YOS:
                holder.fastTypeImage.setVisibility(View.VISIBLE);
                holder.fastTypeImage.setImageResource(R.drawable.ic_action_fast_eggs);
                break;
            case Nhsteiodromion.KATALYSH_OINOY_ELAIOY_IX8YOS:
                holder.fastTypeImage.setVisibility(View.VISIBLE);
                holder.fastTypeImage.setImageResource(R.drawable.ic_action_fast_fish);
                break;
            case Nhsteiodromion.KATALYSH_OINOY_ELAIOY:
                holder.fastTypeImage.setVisibility(View.VISIBLE);
                holder.fastTypeImage.setImageResource(R.drawable.ic_action_fast_oil);
                break;
            case Nhsteiodromion.XHROFAGIA:
                holder.fastTypeImage.setVisibility(View.VISIBLE);
                holder.fastTypeImage.setImageResource(R.drawable.ic_action_fast_bread);
                break;
            case Nhsteiodromion.APOLYTH_NHSTEIA:
                holder.fastTypeImage.setVisibility(View.VISIBLE);
                holder.fastTypeImage.setImageResource(R.drawable.ic_action_fast_no_food);
                break;
            // As with the moon phase, an unknown fast code hides the image but keeps its space.
            default:
                holder.fastTypeImage.setVisibility(View.INVISIBLE);
                break;
        }
        holder.fastTypeImage.setColorFilter(ContextCompat.getColor(context, R.color.textColorPrimaryDark), PorterDuff.Mode.SRC_ATOP);

        // Change the date color if the day is a Sunday
        MhnologioDataObject data = items.get(position);
        if (data.isSunday()) {
            holder.dayName.setTextColor(context.getResources().getColor(R.color.red));
            holder.dayNum.setTextColor(context.getResources().getColor(R.color.red));
            holder.dateOtherCalendar.setTextColor(context.getResources().getColor(R.color.lightRed));
        } else {
            holder.dayName.setTextColor(context.getResources().getColor(R.color.textColorPrimaryDark));
            holder.dayNum.setTextColor(context.getResources().getColor(R.color.textColorPrimaryDark));
            holder.dateOtherCalendar.setTextColor(context.getResources().getColor(R.color.textColorPrimaryDark));
        }

        holder.dateOtherCalendar.setMinTextSize(5);

        // Replaces the listener on each bind, so a recycled holder never keeps the handler of an
        // earlier day.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.onClick();
            }
        });

        // Valid values are 1..10 as set by the week grouping dialog; 0 would divide by zero in the
        // % below.
        int weekGrouping = PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_general_month_color_sections", 1);
        // Shift the week count by one for Sundays, depending on the chosen first day of the week and the calendar style
        int adjustWeek = 0;
        // The two branches give getString different defaults. While pref_calendar_first_week_day
        // is unset, it counts as the first option on the old calendar and as the second on the new
        // calendar. Only Sundays are adjusted: +1 moves a Sunday back into the previous week
        // count, -1 forward into the next.
        if (PreferenceManager.getDefaultSharedPreferences(context).getString("pref_calendar_first_week_day",
                context.getResources().getStringArray(R.array.pref_calendar_first_week_day_entries_values)[0])
                .equalsIgnoreCase(context.getResources().getStringArray(R.array.pref_calendar_first_week_day_entries_values)[0]) // if the first option is chosen
                && (TimeUtils.getDayOfWeek(data.mDate, mCalendarStyleOld) == TimeUtils.SUNDAY) // and the day is actually a Sunday
                && mCalendarStyleOld) { // and for old calendar
            adjustWeek = 1;
        } else if (PreferenceManager.getDefaultSharedPreferences(context).getString("pref_calendar_first_week_day",
                context.getResources().getStringArray(R.array.pref_calendar_first_week_day_entries_values)[1])
                .equalsIgnoreCase(context.getResources().getStringArray(R.array.pref_calendar_first_week_day_entries_values)[1]) // if the second option is chosen
                && (TimeUtils.getDayOfWeek(data.mDate, mCalendarStyleOld) == TimeUtils.SUNDAY) // and the day is actually a Sunday
                && !mCalendarStyleOld) { // and for new calendar
            adjustWeek = -1;
        }
        // Calculate the week number counted from the base date
        int currentWeek = Days.daysBetween(baseDate.toLocalDate(), data.mDate.toLocalDate()).getDays() / 7 - adjustWeek + 1;
        // Cycles through 1..weekGrouping while currentWeek is not negative. Example: week 101 with
        // grouping 3 gives 101 % 3 + 1 = 3, so color week3; with grouping 1 it is always 1.
        int weekColor = currentWeek % weekGrouping + 1;
        String rPackage = activity.getPackageName();
        // Colors week1 to week10 have to exist: getIdentifier returns 0 for a missing name, and
        // getColor(0) then throws.
        int rId = activity.getResources().getIdentifier("week" + weekColor, "color", rPackage);

        // Update the week marker with the correct color
        holder.weekGroupingMarker.setBackgroundColor(activity.getResources().getColor(rId));
        // Hide marker if only 1 color is used i.e. all days on different week are in the same color
        if (weekGrouping == 1) {
            holder.weekGroupingMarker.setVisibility(View.INVISIBLE);
        } else {
            holder.weekGroupingMarker.setVisibility(View.VISIBLE);
        }
        // Display the notes marker
        holder.notesIcon.setVisibility(data.mHasNotes ? View.VISIBLE : View.GONE);
    }

    @Override
    public MhnologioViewHolder onCreateViewHolder(ViewGroup parent,
                                                  int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.mhnologio_cardview, parent, false);
        MhnologioViewHolder viewHolder = new MhnologioViewHolder(v);
        return viewHolder;
    }

    private ArrayList<MhnologioDataObject> items;
    // Base date from which the week numbers are counted
    private DateTime baseDate;
    private DateTime selectedDate;
    private ArrayList<MhnologioSectionedRecyclerViewAdapter.Section> sections;

    private final Context context;
    public boolean mCalendarStyleOld;
    private MainActivity activity;
    private boolean suppressNotify;

    /**
     *
     * MhnologioAdapter
     *
     *      Constructor that initializes various fields used by the adapter and prepares the empty lists
     *      for the section headers and the items of the RecyclerView.
     *
     * @param context Needed to access layouts resources, colors and other values
     * @param calendarDate The date the adapter is created for
     * @param oldCalendarStyle The calendar type ie false = new calendar, true = old calendar
     * @param activity Needed to access the activity from within the adapter, ie for the resources, themes, other activity only function
     * @param suppressNotify When true, updateDataForDate does not notify the adapter of changes
     */
    public MhnologioAdapter(Context context, DateTime calendarDate, boolean oldCalendarStyle, MainActivity activity, boolean suppressNotify) {
        // Items and sections start empty until add or updateDataForDate fills them.
        this.context = context;
        this.activity = activity;
        this.mCalendarStyleOld = oldCalendarStyle;
        this.suppressNotify = suppressNotify;
        // The current date is highlighted; the old calendar runs 13 days behind
        this.selectedDate = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        if (oldCalendarStyle) {
            this.selectedDate = this.selectedDate.minusDays(13);

        }
        // Base date from which the week numbers are counted
        baseDate = TimeUtils.newDateTimeObject(1900, 1, 1, 0, 0, 0, 0, DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        items = new ArrayList<>();
        sections = new ArrayList<>();
    }

    /**
     * An insertAt of -1 appends at the end.
     */
    public void add(MhnologioDataObject item, int insertAt) {
        if (insertAt == -1) {
            insertAt = getItemCount();
        }
        items.add(insertAt, item);
        notifyItemInserted(insertAt);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ArrayList<MhnologioSectionedRecyclerViewAdapter.Section> getSections() {
        return sections;
    }

    /**
     * Positions at or past the end are ignored.
     */
    public void remove(int pos) {
        if (pos < getItemCount()) {
            items.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    /**
     * Removes from the front one at a time, so each removal is notified against the current count.
     */
    public void removeAll() {
        while (getItemCount() > 0) {
            remove(0);
        }
    }

    /**
     * With suppressNotify the lists are swapped without any notification, and the owner must
     * refresh the view itself. Otherwise the removals are notified before items is replaced, so
     * the RecyclerView's count follows the old list down to zero and then the new one up.
     */
    public void updateDataForDate(DateTime calendarDate, boolean oldCalendarStyle) {
        this.mCalendarStyleOld = oldCalendarStyle;
        if (!suppressNotify) {
            // Clear any previous data
            removeAll();
        }
        // Get the new data for the all the days for a month
        this.items = MhnologioDataObject.generateDaysForMonth(activity, calendarDate, this.mCalendarStyleOld);
        // Update the sections headers
        this.sections = MhnologioDataObject.generateSectionHeadersForMonthOfYear(calendarDate, this.mCalendarStyleOld, this.context);
        if (!suppressNotify) {
            // Notify the adapter after the sections headers have been updated
            // This notification is needed to apply the changes. Don't delete it
            for (int i = 0; i < items.size(); i++) {
                notifyItemInserted(i);
            }
        }
    }

    /**
     * pos is 1-based: 1..size maps to items 0..size-1, and the change is notified at pos itself. 0
     * and values past the end are ignored.
     */
    public void updateNoteIconForItem(int pos) {
        if (pos > 0 && pos <= items.size()) {
            items.get(pos - 1).updateNotesIndicator();
            notifyItemChanged(pos);
        }
    }
}
