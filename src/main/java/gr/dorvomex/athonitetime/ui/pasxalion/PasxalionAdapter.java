/*
 * Supplies one card per year of a century of Easter data to a RecyclerView, reading each row from
 * a PasxalionDataObject. updateDataForDate swaps in a newly generated list of years and its
 * matching section list; when silentUpdate is set it sends no per-item notifications, so the
 * caller must refresh the views. Binding fills in the year, a leap-year tag, two HTML date strings
 * and a moon icon, and tints the card whose year matches the date 13 days before now. A tap turns
 * the holder's position, which counts section rows, back into a list index and opens a
 * YearInfoFragment through MainActivity.
 */
package gr.dorvomex.athonitetime.ui.pasxalion;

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
import gr.dorvomex.athonitetime.ui.yearinfo.YearInfoFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.sufficientlysecure.htmltextview.HtmlResImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class PasxalionAdapter extends RecyclerView.Adapter<PasxalionAdapter.PasxalionViewHolder>{
    private ArrayList<PasxalionDataObject> pasxalia;
    /**
     * getSections returns this list itself, and each update assigns a new list here, so callers
     * must fetch it again after every update.
     */
    private ArrayList<PasxalionSectionedRecyclerViewAdapter.Section> sections;
    private final Context context;
    private DateTime currentDate;
    private MainActivity mainActivity;
    /**
     * When true, updates leave it to the caller to notify the RecyclerView.
     */
    private boolean silentUpdate;

    public PasxalionAdapter(Context context, DateTime date, MainActivity mainActivity, boolean silentUpdate){
        this.context = context;
        this.mainActivity = mainActivity;
        this.silentUpdate = silentUpdate;
        TimeZone timeZone = Calendar.getInstance().getTimeZone();
        // Now in the device time zone minus 13 days; only its year is used, to pick the
        // highlighted card.
        currentDate = DateTime.now(DateTimeZone.forTimeZone(timeZone)).minusDays(13);
        pasxalia = new ArrayList<>();
        sections = new ArrayList<>();
    }

    /**
     * Relies on sections being in ascending sectionedPosition order, since the loop stops at the
     * first later one. Example: with sections at 0 and 101, position 5 passes only the first and
     * maps to index 4.
     */
    private int sectionedPositionToPosition(int sectionedPosition) {
        int offset = 0;
        // subtract one for every section header at or before this position
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).sectionedPosition > sectionedPosition) {
                break;
            }
            --offset;
        }
        return sectionedPosition + offset;
    }

    /**
     * -1 appends; any other value is passed to ArrayList.add, which shifts later rows down.
     */
    public void add(PasxalionDataObject object, int position) {
        if (position == -1){
            position = getItemCount();
        }
        pasxalia.add(position, object);
        notifyItemInserted(position);
    }

    @Override public int getItemCount() {return pasxalia.size();}

    public ArrayList<PasxalionSectionedRecyclerViewAdapter.Section> getSections(){
        return sections;
    }

    public void remove(int position) {
        if (position < getItemCount() ) {
            pasxalia.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void removeAll() {
        // Removing from the front keeps each notifyItemRemoved(0) in step with the list.
        while ( getItemCount() > 0 ) {
            remove(0);
        }
    }

    public void updateDataForDate(DateTime date){
        if (!silentUpdate) {
            removeAll();
        }
        // Both lists are reassigned, not filled in place; in silent mode nothing here touches the
        // RecyclerView, which lets the fragment run this in a background task.
        pasxalia = PasxalionDataObject.generatePasxaliaForCentury(mainActivity, date);
        sections = PasxalionDataObject.generateSectionHeadersForCentury(date, pasxalia, context);
        if (!silentUpdate) {
            for (int i = 0; i < pasxalia.size(); i++) {
                notifyItemInserted(i);
            }
        }
    }


    @Override
    public void onBindViewHolder(final PasxalionViewHolder holder,
                                 final int position) {
        holder.pasxalionYear.setText(pasxalia.get(position).mYear + "");
        holder.pasxalionLeapYear.setText(context.getString(R.string.disekto));
        holder.pasxalionLeapYear.setVisibility(pasxalia.get(position).mIsDisektoEtos ? View.VISIBLE : View.GONE);
        holder.pasxalionDateOld.setHtml(pasxalia.get(position).mEasterDateStingOld, new HtmlResImageGetter(holder.pasxalionDateOld));
        holder.pasxalionDateNew.setHtml(pasxalia.get(position).mEasterDateStingNew, new HtmlResImageGetter(holder.pasxalionDateNew));
        // Clears any image left from a recycled holder before the phase is applied.
        holder.moonPhaseImage.setImageBitmap(null);

        // Only the year is compared, so in a century that does not contain that year no card is
        // highlighted.
        if (pasxalia.get(position).mDate.getYear() == currentDate.getYear()){
            holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.selectedCard));
        }
        else{
            holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.bpWhite));
        }

        // Codes 1 to 8 each select one icon; any other value hides the view with INVISIBLE, which
        // keeps its space in the layout.
        switch (pasxalia.get(position).mMoonPhase){
            case 1:
                holder.moonPhaseImage.setVisibility(View.VISIBLE);
                holder.moonPhaseImage.setImageResource(R.drawable.ic_action_moon_new);
                break;
            case 4:
                holder.moonPhaseImage.setVisibility(View.VISIBLE);
                holder.moonPhaseImage.setImageResource(R.drawable.ic_action_moon_full);
                break;
            case 2:
                holder.moonPhaseImage.setVisibility(View.VISIBLE);
                holder.moonPhaseImage.setImageResource(R.drawable.ic_action_moon_waxing_crescent);
                break;
            case 3:
                holder.moonPhaseImage.setVisibility(View.VISIBLE);
                holder.moonPhaseImage.setImageResource(R.drawable.ic_action_moon_waning_crescent);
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
        // SRC_ATOP tints only the opaque pixels of whichever icon was chosen.
        holder.moonPhaseImage.setColorFilter(ContextCompat.getColor(context, R.color.textColorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
        // The listener goes through the holder, which reads the position at click time rather than
        // the one captured here.
        holder.cardView.setOnClickListener(new View.OnClickListener(){ @Override public void onClick(View v){ holder.onClick(); }});
    }

    @Override
    public PasxalionViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.pasxalion_cardview, viewGroup, false);
        PasxalionViewHolder holder = new PasxalionViewHolder(view);
        return holder;
    }

    public class PasxalionViewHolder extends RecyclerView.ViewHolder{
        public final View cardView;
        public final CardView card;
        public final AutoResizeTextView pasxalionYear, pasxalionLeapYear;
        public final HtmlTextView pasxalionDateOld, pasxalionDateNew;
        public final ImageView moonPhaseImage;

        public PasxalionViewHolder(View itemView) {
            super(itemView);
            cardView = itemView;
            card = (CardView) itemView.findViewById(R.id.card_view);
            pasxalionYear = (AutoResizeTextView) itemView.findViewById(R.id.pasxalion_year);
            pasxalionLeapYear = (AutoResizeTextView) itemView.findViewById(R.id.pasxalion_leap_year);
            pasxalionDateOld = (HtmlTextView) itemView.findViewById(R.id.pasxalion_date_old);
            pasxalionDateNew = (HtmlTextView) itemView.findViewById(R.id.pasxalion_date_new);
            moonPhaseImage = (ImageView) itemView.findViewById(R.id.moon_phase);
        }

        public void onClick(){
            // The position is treated as counting section rows, hence the conversion; NO_POSITION,
            // given while the holder has no valid position, makes the tap do nothing.
            int pos = getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                YearInfoFragment yearInfoFragment = YearInfoFragment.newInstance(pasxalia.get(sectionedPositionToPosition(pos)).mDate.getMillis(), true);
                mainActivity.showYearInfoFragment(yearInfoFragment);
            }
        }
    }
}
