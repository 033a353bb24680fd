/*
 * Shows the flat list of prayer titles as cards inside a sectioned list and turns a tap into
 * opening that prayer. updateData fills the prayers and sections lists from the database through
 * ProseyxhtarioDataObject, and the fragment hands the sections to its header adapter. A tap maps
 * the clicked row back to an index into prayers, skipping header rows, and passes a new
 * RecentReading to the fragment, which loads it.
 */
package gr.dorvomex.athonitetime.ui.proseyxhtario;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.R;

import java.util.ArrayList;
import java.util.Iterator;

public class ProseyxhtarioAdapter extends RecyclerView.Adapter<ProseyxhtarioAdapter.ProseyxhtarioViewHolder> {

    /**
     * Titles in display order; indexes here do not count section header rows.
     */
    private ArrayList<ProseyxhtarioDataObject> prayers;
    private MainActivity mainActivity;
    private final Context context;
    /**
     * Start offsets of each group's titles; replaced by each updateData call, so callers that hold
     * the old list must fetch it again through getSections.
     */
    private ArrayList<ProseyxhtarioSectionedRecyclerViewAdapter.Section> sections;
    private ProseyxhtarioFragment fragment = null;
    // Provide a suitable constructor (depends on the kind of dataset)
    public ProseyxhtarioAdapter(Context context, MainActivity activity, ProseyxhtarioFragment fragment) {
        this.context = context;
        this.mainActivity = activity;
        this.fragment = fragment;
        prayers = new ArrayList<>();
        sections = new ArrayList<>();
        updateData();
    }

    /**
     * Maps a row position that counts header rows to an index into prayers. It subtracts one for
     * each section whose sectionedPosition is at or before the row. The loop stops at the first
     * later section, so sections must be in ascending order. Example: with sections at 0 and 4,
     * position 5 gives 5 - 2 = 3.
     */
    private int sectionedPositionToPosition(int sectionedPosition) {
        int offset = 0;
        for (Iterator it = sections.iterator(); it.hasNext(); ) {
            ProseyxhtarioSectionedRecyclerViewAdapter.Section section = (ProseyxhtarioSectionedRecyclerViewAdapter.Section)it.next();
            if(section.sectionedPosition <= sectionedPosition)
              offset = offset-1;
            else
              break;
        }
        return (sectionedPosition + offset);
    }

    public void add(ProseyxhtarioDataObject object, int position) {
        // A position of -1 appends at the end.
        position = position == -1 ? getItemCount() : position;
        prayers.add(position, object);
        notifyItemInserted(position);
    }


    @Override
    public int getItemCount() {
        return prayers.size();
    }

    public ArrayList<ProseyxhtarioSectionedRecyclerViewAdapter.Section> getSections() {
        return sections;
    }

    public void remove(int position)
    {
        if(position < getItemCount()) {
            prayers.remove(position);
            notifyItemRemoved(position);
        }
    }
    public void removeAll()
    {
        // Removes from the front one item at a time, so each removal is announced against the list
        // that is still shown.
        while(getItemCount() > 0) {
            prayers.remove(0);
            notifyItemRemoved(0);
        }
    }
    public void updateData() {
       // Clears first so removals are notified against the old list, then announces every new item
       // as inserted.
       removeAll();
       prayers = ProseyxhtarioDataObject.generatePrayersList(mainActivity);
       sections = ProseyxhtarioDataObject.generateSectionHeaders(mainActivity);
       for( int i=0; i<prayers.size(); ++i)
       {
           notifyItemInserted(i);
       }
    }


    @Override
    public void onBindViewHolder(final ProseyxhtarioViewHolder holder, int position) {
        // Escaped angle brackets are turned back into tags before Html.fromHtml, so markup stored
        // escaped in the title is rendered rather than shown as text.
        String prayerTitle = prayers.get(position).mPrayerTitle.replace("&lt;", "<").replace("&gt;", ">");
        holder.prayerTitle.setText(Html.fromHtml(prayerTitle));
        holder.photo.setImageResource(R.mipmap.ic_holy_cross);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.onClick();
            }
        });
    }

    @Override
    public ProseyxhtarioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater vi = LayoutInflater.from(context);
        View v = vi.inflate(R.layout.proseyxhtario_cardview, parent, false);
        ProseyxhtarioViewHolder pvh = new ProseyxhtarioViewHolder(v);
        return pvh;
    }

    public class ProseyxhtarioViewHolder extends RecyclerView.ViewHolder {

        public final View cardView;
        public final ImageView photo;
        public final TextView prayerTitle;

        public ProseyxhtarioViewHolder(View v) {
            super(v);
            cardView = v;
            photo = (ImageView) v.findViewById(R.id.proseyxhtarioentry_icon);
            prayerTitle = (TextView) v.findViewById(R.id.proseyxhtarioentry_title);
        }

        public void onClick() {
            final int position = getAdapterPosition();

            if (position != RecyclerView.NO_POSITION)
            {
                // The holder's position counts section header rows, so it is converted before
                // prayers is indexed.
                int readingPosition = sectionedPositionToPosition(position);
                ProseyxhtarioDataObject po = prayers.get(readingPosition);
                // The id starts at -1 and the read percentage at 0; the loader thread fills
                // readingID from the database by title.
                RecentReading reading = new RecentReading(-1, true, po.mPrayerTitle, 0.0);
                fragment.addReadingAndSetCurrent(reading);

            }
        } // onClick()
    } // class ProseyxhtarioViewHolder

}
