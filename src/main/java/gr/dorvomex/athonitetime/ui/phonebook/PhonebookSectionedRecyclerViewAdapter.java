/*
 * Wraps another RecyclerView adapter and inserts header rows at chosen positions, translating
 * between list positions (headers included) and inner positions. setSections sorts the sections
 * and stores each one in a SparseArray keyed by its row in the combined list; the other methods
 * use that map to tell header rows from inner rows. An observer on the inner adapter updates
 * hasItems and re-notifies this adapter, so inner changes reach the list. Header back buttons call
 * into PhonebookFragment to close search and load the section's pid.
 */
package gr.dorvomex.athonitetime.ui.phonebook;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import gr.dorvomex.athonitetime.R;

import java.util.Arrays;
import java.util.Comparator;

public class PhonebookSectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private int headerLayoutId;
    private int titleViewId;
    private int backButtonId;
    private final Context context;
    /**
     * Becomes false when the inner adapter reports zero items after a change. getItemCount then
     * returns 0, so the headers disappear too.
     */
    private boolean hasItems = true;
    private RecyclerView.Adapter innerAdapter;
    private PhonebookFragment fragment;

    /**
     * position is the inner index that the header sits before. sectionedPosition is its row in the
     * combined list, assigned by setSections.
     */
    public static class Section {
        CharSequence title;
        int sectionedPosition;
        int position;
        long pid;

        public Section(int position, CharSequence title, long pid) {
            this.position = position;
            this.title = title;
            this.pid = pid;
        }

        public long getPid() {
            return pid;
        }

        public CharSequence getTitle() {
            return title;
        }
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public Button backButton;

        public SectionViewHolder(View itemView, int titleId, int backButtonId) {
            super(itemView);
            title = (TextView)itemView.findViewById(titleId);
            backButton = (Button)itemView.findViewById(backButtonId);
        }
    }

    /**
     * Keys are rows in the combined list; a present key marks that row as a header.
     */
    private SparseArray<Section> sections = new SparseArray<>();

    public PhonebookSectionedRecyclerViewAdapter(Context context, int sectionHeaderLayoutId,
                                         int titleViewId, int backButtonId, RecyclerView.Adapter innerAdapter, PhonebookFragment fragment) {
        this.headerLayoutId = sectionHeaderLayoutId;
        this.titleViewId = titleViewId;
        this.backButtonId = backButtonId;
        this.innerAdapter = innerAdapter;
        this.context = context;
        this.fragment = fragment;

        // Each change event, whatever its range, is answered with a full refresh, because headers
        // shift every position after them.
        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

            @Override
            public void onChanged() {
                hasItems = PhonebookSectionedRecyclerViewAdapter.this.innerAdapter.getItemCount() > 0;
                PhonebookSectionedRecyclerViewAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                hasItems = PhonebookSectionedRecyclerViewAdapter.this.innerAdapter.getItemCount() > 0;
                PhonebookSectionedRecyclerViewAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                hasItems = PhonebookSectionedRecyclerViewAdapter.this.innerAdapter.getItemCount() > 0;
                PhonebookSectionedRecyclerViewAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                hasItems = PhonebookSectionedRecyclerViewAdapter.this.innerAdapter.getItemCount() > 0;
                PhonebookSectionedRecyclerViewAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return (hasItems) ? innerAdapter.getItemCount() + sections.size(): 0;
    }

    @Override
    public long getItemId(int position) {
        // Header ids count down from Integer.MAX_VALUE by the header's index in the map. Other
        // rows keep the inner adapter's id for the mapped position.
        return isSectionHeaderPosition(position)
                ? Integer.MAX_VALUE - sections.indexOfKey(position)
                : innerAdapter.getItemId(sectionedPositionToPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is reserved for headers. Inner types are shifted up by one here and shifted back
        // in onCreateViewHolder.
        return isSectionHeaderPosition(position)
                ? 0
                : innerAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    public boolean isSectionHeaderPosition(int position) {
        return sections.get(position) != null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (isSectionHeaderPosition(position)) {
            SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
            sectionViewHolder.title.setText(sections.get(position).title);
            // The click handler looks up sections.get(position) at click time, so it uses whatever
            // section sits at that row then.
            sectionViewHolder.backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragment.closeSearchWithoutChangingResults();
                    fragment.updateRecyclerView(sections.get(position).pid);
                }
            });
            // The back button is hidden when the title equals the phonebook_root string, ignoring
            // case.
            if (sections.get(position).title.toString().equalsIgnoreCase(context.getString(R.string.phonebook_root))) {
                sectionViewHolder.backButton.setVisibility(View.GONE);
            } else {
                sectionViewHolder.backButton.setVisibility(View.VISIBLE);
            }
        } else {
            innerAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(context)
                    .inflate(headerLayoutId, parent, false);
            return new SectionViewHolder(view, titleViewId, backButtonId);
        } else {
            return innerAdapter.onCreateViewHolder(parent, viewType - 1);
        }
    }

    /**
     * Adds one row for each section whose inner position is at or before position. Example: with
     * sections at 0 and 3 (rows 0 and 4), inner 3 passes both, so offset 2 gives row 5.
     */
    public int positionToSectionedPosition(int position) {
        int offset = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (sections.valueAt(i).position > position) {
                break;
            }
            ++offset;
        }
        return position + offset;
    }

    /**
     * The inverse mapping; header rows give NO_POSITION. Example with headers at rows 0 and 4: row
     * 5 passes both, so offset -2 gives inner 3.
     */
    public int sectionedPositionToPosition(int sectionedPosition) {
        if (isSectionHeaderPosition(sectionedPosition)) {
            return RecyclerView.NO_POSITION;
        }

        int offset = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (sections.valueAt(i).sectionedPosition > sectionedPosition) {
                break;
            }
            --offset;
        }
        return sectionedPosition + offset;
    }

    /**
     * Sorts the caller's array in place by position. Each sectionedPosition is then set to its
     * position plus the number of headers before it. Example: positions 0 and 3 become rows 0 and
     * 4, and duplicate positions 0 and 0 become rows 0 and 1.
     */
    public void setSections(Section[] sections) {
        this.sections.clear();

        Arrays.sort(sections, new Comparator<Section>() {
            @Override
            public int compare(Section section1, Section section2) {
                return (section1.position == section2.position)
                        ? 0
                        : ((section1.position < section2.position) ? -1 : 1);
            }
        });

        int offset = 0; // offset positions for the headers we're adding
        for (Section section : sections) {
            section.sectionedPosition = section.position + offset;
            this.sections.append(section.sectionedPosition, section);
            ++offset;
        }

        notifyDataSetChanged();
    }
}
