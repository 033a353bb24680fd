/*
 * Wraps an inner RecyclerView adapter and inserts header rows into its list, so the RecyclerView
 * sees the inner items plus one row per section. Headers sit in a SparseArray keyed by their row
 * in the combined list, and each lookup converts between combined rows and inner positions by
 * walking those sections in order. setSections defines the headers. An observer on the inner
 * adapter keeps header rows and the empty state in step with inner changes. Header rows hold a
 * title and previous/next buttons that call back into the fragment to change century.
 */
package gr.dorvomex.athonitetime.ui.pasxalion;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Comparator;

public class PasxalionSectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private int sectionLayoutRes;
    private int titleId;
    private int nextButtonId;
    private int prevButtonId;
    private RecyclerView.Adapter innerAdapter;
    private PasxalionFragment fragment;

    /**
     * SparseArray keeps its keys in ascending order, which lets the valueAt loops below stop at
     * the first later section.
     */
    private SparseArray<Section> sections = new SparseArray<>();
    public static class SectionViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public Button prevButton;
        public Button nextButton;

        public SectionViewHolder(View view,int textViewId, int nextButtonViewId, int prevButtonViewId) {
            super(view);

            title = (TextView) view.findViewById(textViewId);
            prevButton = (Button) view.findViewById(prevButtonViewId);
            nextButton = (Button) view.findViewById(nextButtonViewId);

        }
    }


    /**
     * A header placed just before inner item position; setSections fills in sectionedPosition, the
     * header's own row in the combined list.
     */
    public static class Section {
        int sectionedPosition;
        int position;
        CharSequence title;

        public Section(int position, CharSequence title) {
            this.position = position;
            this.title = title;
        }

        public CharSequence getTitle() {
            return title;
        }
    }

    /**
     * Becomes false when the inner adapter reports zero items, and getItemCount then returns zero
     * so headers are not shown over an empty list.
     */
    private boolean hasItems = true;



    public PasxalionSectionedRecyclerViewAdapter(Context context, int sectionLayoutResourceId, int textViewId,int nextButtonId,int prevButtonId, RecyclerView.Adapter baseAdapter, PasxalionFragment fragment) {
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.sectionLayoutRes = sectionLayoutResourceId;
        this.titleId = textViewId;
        this.nextButtonId = nextButtonId;
        this.prevButtonId = prevButtonId;
        this.innerAdapter = baseAdapter;
        this.context = context;
        this.fragment = fragment;

        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                hasItems = innerAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                hasItems = innerAdapter.getItemCount() > 0;
                // Both ends of the changed inner range are mapped, so headers inside the range
                // widen the notified count. Example: with headers at inner 0 and 3 (rows 0 and 4),
                // a change to inner 2..3 maps to rows 3..5, a count of 3.
                int sectionedStart = positionToSectionedPosition(positionStart);
                notifyItemRangeChanged(sectionedStart,
                        positionToSectionedPosition(positionStart + itemCount - 1) - sectionedStart + 1);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                hasItems = innerAdapter.getItemCount() > 0;
                // Nothing is notified here, because shiftSections ends in setSections, which calls
                // notifyDataSetChanged.
                shiftSections(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                hasItems = innerAdapter.getItemCount() > 0;
                shiftSections(positionStart, -itemCount);
            }
        });
    }

    @Override
    public int getItemCount() {
        return (hasItems ? innerAdapter.getItemCount() + sections.size() : 0);
    }

    @Override
    public long getItemId(int position) {
        // Header ids count down from Integer.MAX_VALUE by section index. Item ids come from the
        // inner adapter at the translated position.
        return isSectionHeaderPosition(position)
                ? Integer.MAX_VALUE - sections.indexOfKey(position)
                : innerAdapter.getItemId(sectionedPositionToPosition(position));
    }

    // View type 0 is the section header; inner adapter types are shifted by one
    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position)
                ? 0
                : innerAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            final View view = LayoutInflater.from(context)
                    .inflate(sectionLayoutRes, parent, false);

            return new SectionViewHolder(view,titleId, nextButtonId, prevButtonId);
        } else {
            return innerAdapter.onCreateViewHolder(parent, viewType - 1);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isSectionHeaderPosition(position)) {
            SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;

            sectionViewHolder.title.setText(sections.get(position).title);
            sectionViewHolder.prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragment.prevCentury();
                }
            });
            sectionViewHolder.prevButton.setText(fragment.getPrevCentury());

            sectionViewHolder.nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragment.nextCentury();
                }
            });
            sectionViewHolder.nextButton.setText(fragment.getNextCentury());

            // A header with a title shows only the title. A header with an empty title hides it
            // and shows the next button, plus the previous button when the fragment's
            // previous-century text is non-empty.
            sectionViewHolder.title.setVisibility(!sections.get(position).title.toString().isEmpty()?View.VISIBLE:View.GONE);
            sectionViewHolder.prevButton.setVisibility(sections.get(position).title.toString().isEmpty()&&!fragment.getPrevCentury().isEmpty()?View.VISIBLE:View.GONE);
            sectionViewHolder.nextButton.setVisibility(!sections.get(position).title.toString().isEmpty()?View.GONE:View.VISIBLE);

        } else {
            // Inner holders get the inner position, which is the row minus the headers above it.
            innerAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
        }
    }

    public boolean isSectionHeaderPosition(int position) {
        return sections.get(position) != null;
    }

    public int positionOfSection(int sectionIndex) {
        if (sectionIndex >= sections.size())
            return -1;
        // sectionIndex counts from 1, as in PanhgyreisSectionedRecyclerViewAdapter. Returns -1
        // for any index not below the number of sections.
        return sections.valueAt(sectionIndex - 1).position + (sectionIndex - 1);
    }

    /**
     * Adds the number of sections whose inner position is at or below the given one. Example: with
     * headers at inner 0 and 3, inner 2 becomes row 3, and inner 3 becomes row 5 because its own
     * header comes first.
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
     * Inverse of positionToSectionedPosition: subtracts one for each header row at or above the
     * given row. Header rows have no inner position and return -1. Example: with headers at rows 0
     * and 4, row 5 maps to inner 3.
     */
    public int sectionedPositionToPosition(int sectionedPosition) {
        if (isSectionHeaderPosition(sectionedPosition)) {
            return -1;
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

    public void setSections(Section[] sections) {
        this.sections.clear();

        // Sorts the caller's array in place by inner position, so the running offset below counts
        // the headers already placed before each one.
        Arrays.sort(sections, new Comparator<Section>() {
            @Override
            public int compare(Section o, Section o1) {
                return (o.position == o1.position ? 0 : (o.position < o1.position ? -1 : 1));
            }
        });

        int offset = 0; // offset positions for the headers we're adding
        for (Section section : sections) {
            // Example: headers at inner 0 and 3 get rows 0 and 4, because one header comes before
            // the second.
            section.sectionedPosition = section.position + offset;
            this.sections.append(section.sectionedPosition, section);
            ++offset;
        }

        notifyDataSetChanged();
    }

    /**
     * Moves headers at or after positionStart by delta, mutating the Section objects. For removals
     * the result is clamped at positionStart. Example: removing 3 items at inner 2 moves a header
     * at 3 to 2 and one at 6 to 3. All rows are then rebuilt through setSections.
     */
    private void shiftSections(int positionStart, int delta) {
        Section[] shifted = new Section[sections.size()];
        for (int i = 0; i < shifted.length; i++) {
            Section section = sections.valueAt(i);
            if (section.position >= positionStart) {
                section.position = Math.max(positionStart, section.position + delta);
            }
            shifted[i] = section;
        }
        setSections(shifted);
    }
}
