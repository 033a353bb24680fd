/*
 * Fills a RecyclerView with one card for each PanhgyreisDataObject in a year's list.
 * updateDataForDate builds that list, and the month section headers that go with it, through the
 * static generators of PanhgyreisDataObject. onCreateViewHolder inflates panhgyreis_cardview, and
 * onBindViewHolder fills each card from the item at the raw position it is given. A tap on a card
 * works differently: it treats the holder's position as a sectioned one, converts it with
 * sectionedPositionToPosition, and asks MainActivity to show a DateInfoFragment for that item's
 * date. Both lists are replaced as a whole on every update, so positions are only meaningful
 * against the current lists.
 */
package gr.dorvomex.athonitetime.ui.panhgyreis;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.auto_fit_textview.AutoResizeTextView;

import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.eortologio.Nhsteiodromion;
import gr.dorvomex.athonitetime.ui.dateInfo.DateInfoFragment;

import java.util.ArrayList;
import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.sufficientlysecure.htmltextview.HtmlResImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * The PanhgyreisAdapter class is a RecyclerView adapter for PanhgyreisDataObjects.
 * <p/>
 * This will handle positioning of the cards, as well as providing
 * views on demand for the RecyclerView.
 */
public class PanhgyreisAdapter extends RecyclerView.Adapter<PanhgyreisAdapter.PanhgyreisViewHolder> {

    /**
     * Items in display order. updateDataForDate replaces this list rather than editing it, so a
     * reference kept elsewhere goes stale after an update.
     */
    private ArrayList<PanhgyreisDataObject> dataObjects;
    /**
     * Month headers for the current items, expected in ascending sectionedPosition order, because
     * sectionedPositionToPosition stops at the first header past the requested position.
     */
    private ArrayList<PanhgyreisSectionedRecyclerViewAdapter.Section> sections;
    private final Context context;
    private MainActivity mainActivity;
    /**
     * When false, updateDataForDate removes and re-inserts items with a notification for each one;
     * when true, it swaps the lists without sending any notification.
     */
    private boolean notifyChanges;
    /**
     * Day whose card gets the selectedCard background. It is set once, at construction, to today
     * minus 13 days, the same 13-day shift PanhgyreisDataObject uses between mDate and the dates
     * it shows and checks for moon phase.
     */
    private DateTime selectedDate;

    /**
     * Provide a reference to the type of views you're using.
     * Here, each PanhgyreisViewHolder holds a CardView.
     */
    public class PanhgyreisViewHolder extends RecyclerView.ViewHolder {

        // ViewHolder to display each card's information in the view.
        public final AutoResizeTextView dayName, dayNum, dateOtherCalendar;
        /**
         * Both receive HTML strings from the item (mEorti and mKa8idryma) instead of plain text.
         */
        public final HtmlTextView eorti, ka8idryma;
        public final CardView card;

        public final ImageView moonPhaseImage, fastTypeImage;

        /**
         * The whole inflated item, used as the click target so that a tap anywhere on the card
         * reaches onClick.
         */
        public final View cardView;

        /**
         * Constructor for the PanhgyreisViewHolder. It initializes all the multiple views used
         * to show information.
         */
        public PanhgyreisViewHolder(View itemView) {
            super(itemView);

            // Get view.
            cardView = itemView;

            // Get views in the view.
            card = (CardView) itemView.findViewById(R.id.card_view);
            // Each lookup casts to the view type that panhgyreis_cardview must declare for that
            // id; a mismatch throws ClassCastException here, when the holder is created.
            dayName = (AutoResizeTextView) itemView.findViewById(R.id.panhgyreis_dayName);
            dayNum = (AutoResizeTextView) itemView.findViewById(R.id.panhgyreis_dayNum);
            dateOtherCalendar = (AutoResizeTextView) itemView.findViewById(R.id.panhgyreis_dateOtherCalendar);
            eorti = (HtmlTextView) itemView.findViewById(R.id.panhgyreis_eorti);
            ka8idryma = (HtmlTextView) itemView.findViewById(R.id.panhgyreis_ka8idryma);

            fastTypeImage = (ImageView) itemView.findViewById(R.id.fast_type);
            moonPhaseImage = (ImageView) itemView.findViewById(R.id.moon_phase);
        }

        /**
         * Code to run when clicking on the card.
         */
        public void onClick() {
            // getAdapterPosition returns NO_POSITION when the holder's item has been removed or
            // its position is not yet known, and such taps are ignored.
            int position = getAdapterPosition();

            if (position != RecyclerView.NO_POSITION) {
                // The holder position counts header rows, so it is converted to an item index
                // first; the item date is passed to DateInfoFragment.newInstance as epoch
                // milliseconds.
                DateInfoFragment dateInfoFragment = DateInfoFragment.newInstance(dataObjects.get(sectionedPositionToPosition(position)).mDate.getMillis(), true);
                mainActivity.showDateInfoFragment(dateInfoFragment);
            }
        }
    }

    /**
     * Constructor for PanhgyreisAdapter.
     *
     * @param context      - Context.
     * @param mainActivity - Main activity.
     */
    public PanhgyreisAdapter(Context context, DateTime passedDateTime, MainActivity mainActivity, boolean notifyChanges) {
        // Both lists start empty, so the adapter reports zero items until add or updateDataForDate
        // fills them.
        this.context = context;
        this.mainActivity = mainActivity;
        this.notifyChanges = notifyChanges;

        selectedDate = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone())).minusDays(13);
        dataObjects = new ArrayList<>();
        sections = new ArrayList<>();
    }

    /**
     * Inserts at position, or appends when position is -1; any other position outside 0..size
     * makes ArrayList throw IndexOutOfBoundsException.
     */
    public void add(PanhgyreisDataObject object, int position) {
        if (position == -1) {
            position = getItemCount();
        }
        dataObjects.add(position, object);
        notifyItemInserted(position);
    }

    @Override
    public int getItemCount() {
        return dataObjects.size();
    }

    /**
     * Returns the live field, so after updateDataForDate a caller must call again to see the new
     * list.
     */
    public ArrayList<PanhgyreisSectionedRecyclerViewAdapter.Section> getSections() {
        return sections;
    }

    /**
     * Positions at or past the item count are ignored instead of throwing.
     */
    public void remove(int position) {
        if (position < getItemCount()) {
            dataObjects.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Removes from the front one item at a time, so each removal sends its own
     * notifyItemRemoved(0); with 3 items that makes three notifications, all at index 0.
     */
    public void removeAll() {
        while (getItemCount() > 0) {
            remove(0);
        }
    }

    /**
     * Rebuilds the whole year that contains newDate. The headers are derived from the freshly
     * built item list, so they must be generated after the items.
     */
    public void updateDataForDate(DateTime newDate) {
        if (!notifyChanges) {
            // Old items are removed while dataObjects still holds them, so the removal
            // notifications match what the RecyclerView was showing.
            removeAll();
        }

        dataObjects = PanhgyreisDataObject.generatePanhgyreisForYear(mainActivity, newDate);
        sections = PanhgyreisDataObject.generateSectionHeadersForYear(newDate, dataObjects, context);

        // New items are announced one index at a time, from 0 to size-1; with notifyChanges true
        // this method sends no notification at all.
        if (!notifyChanges) {
            for (int i = 0; i < dataObjects.size(); i++) {
                notifyItemInserted(i);
            }
        }
    }

    /**
     * Creates PanhgyreisViewHolder instances for RecyclerView.
     */
    @Override
    public PanhgyreisAdapter.PanhgyreisViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflate card view and get view holder.
        View view = LayoutInflater.from(context).inflate(R.layout.panhgyreis_cardview, parent, false);
        // The card was inflated with attachToRoot false, so it takes its layout params from the
        // parent but is left for RecyclerView to attach.
        PanhgyreisViewHolder vh = new PanhgyreisViewHolder(view);

        return vh;
    }

    /**
     * Function to convert from a sectioned position in the list to a regular position.
     */
    private int sectionedPositionToPosition(int sectionedPosition) {
        // Every header at or before sectionedPosition takes one off the result. For example, with
        // headers at sectioned positions 0 and 4, input 5 passes both, offset ends at -2 and the
        // result is 3; input 3 passes only the first and gives 2.
        int offset = 0;

        // Go through sections.
        for (int i = 0; i < sections.size(); i++) {

            // Check if we have reached past the current sectioned position.
            if (sections.get(i).sectionedPosition > sectionedPosition) {
                break;
            }

            // We have not, so subtract 1 from the offset, to reduce the position.
            --offset;
        }

        return sectionedPosition + offset;
    }

    /**
     * Replace the contents of a PanhgyreisViewHolder (invoked by the layout manager)
     */
    @Override
    public void onBindViewHolder(final PanhgyreisAdapter.PanhgyreisViewHolder holder, int position) {

        // Get and set texts.
        holder.dayName.setText(dataObjects.get(position).mDayName);
        // Shown as day/month; for example, the strings 6 and 8 give 6/8.
        holder.dayNum.setText(dataObjects.get(position).mDayNum + "/" + dataObjects.get(position).mMonthNum);
        holder.dateOtherCalendar.setText(dataObjects.get(position).mOtherCalDate);
        // HtmlResImageGetter bound to each view resolves image tags in the HTML against the app's
        // drawable resources.
        holder.eorti.setHtml(dataObjects.get(position).mEorti, new HtmlResImageGetter(holder.eorti));
        holder.ka8idryma.setHtml(dataObjects.get(position).mKa8idryma, new HtmlResImageGetter(holder.ka8idryma));

        // Set to null initially, to avoid mishaps.
        holder.moonPhaseImage.setImageBitmap(null);
        // Holders are recycled, so the previous item's icons are cleared before the switches below
        // set new ones.
        holder.fastTypeImage.setImageBitmap(null);

        // Set selected card.
        if (dataObjects.get(position).mDate.toLocalDate().isEqual(selectedDate.toLocalDate())) {
            // Compared as local dates, so the time of day in mDate and in selectedDate does not
            // matter. Both branches set a colour because a recycled card may still carry the
            // selected one.
            holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.selectedCard));
        } else {
            holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.bpWhite));
        }

        // Set moon phase.
        switch (dataObjects.get(position).mMoonPhase) {
            // Values 1 to 8 each pick one moon drawable; any other value hides the icon with
            // INVISIBLE, which keeps its space so the row layout does not shift.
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
        // The tint is applied after the switch on every bind, so it colours whichever drawable was
        // chosen.
        holder.moonPhaseImage.setColorFilter(ContextCompat.getColor(context, R.color.textColorPrimaryDark), PorterDuff.Mode.SRC_ATOP);

        // Set fast type.
        switch (dataObjects.get(position).mFastType) {
            // Each listed Nhsteiodromion constant maps to one icon; an mFastType matching none of
            // them hides the icon but keeps its space.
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
            default:
                holder.fastTypeImage.setVisibility(View.INVISIBLE);
                break;
        }
        holder.fastTypeImage.setColorFilter(ContextCompat.getColor(context, R.color.textColorPrimaryDark), PorterDuff.Mode.SRC_ATOP);

        // Sunday cards get red day texts and a light red other-calendar date. The else branch
        // restores the default colour, which is needed because the recycled holder may have shown
        // a Sunday before.
        if (dataObjects.get(position).isSunday()) {
            holder.dayName.setTextColor(context.getResources().getColor(R.color.red));
            holder.dayNum.setTextColor(context.getResources().getColor(R.color.red));
            holder.dateOtherCalendar.setTextColor(context.getResources().getColor(R.color.lightRed));
        } else {
            holder.dayName.setTextColor(context.getResources().getColor(R.color.textColorPrimaryDark));
            holder.dayNum.setTextColor(context.getResources().getColor(R.color.textColorPrimaryDark));
            holder.dateOtherCalendar.setTextColor(context.getResources().getColor(R.color.textColorPrimaryDark));
        }

        // Sets the smallest size, 5, that the auto-resizing date text may shrink to when fitting
        // its bounds.
        holder.dateOtherCalendar.setMinTextSize(5);

        // Each bind replaces the previous listener. It calls holder.onClick, which reads the
        // position at tap time rather than the position passed to this bind.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.onClick();
            }
        });
    }
}
