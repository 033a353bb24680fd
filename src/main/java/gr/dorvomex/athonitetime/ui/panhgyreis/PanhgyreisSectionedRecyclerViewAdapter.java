/*
 * Inserts header rows into another adapter's list at positions given by Section objects, and
 * converts positions between the inner list and the combined list. setSections sorts the sections
 * and records each header's combined position in a SparseArray. The converters, view types, ids
 * and binding all check that array: header positions are handled here, and every other row goes to
 * the inner adapter at the shifted position. An observer on the inner adapter turns its change
 * events into events on this adapter. A header with a title shows that title; a header with an
 * empty title shows previous/next year buttons that call back into PanhgyreisFragment.
 */
package gr.dorvomex.athonitetime.ui.panhgyreis;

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

public class PanhgyreisSectionedRecyclerViewAdapter extends RecyclerView.Adapter < RecyclerView.ViewHolder > {

    private final Context context;
    private RecyclerView.Adapter innerAdapter;
    private int headerLayoutId;
    private int titleId;
    private int nextButtonId;
    private int prevButtonId;
    private PanhgyreisFragment fragment;
    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public Button prevButton;
        public Button nextButton;
        public SectionViewHolder(View view, int titleId, int nextBtnId, int prevBtnId) {
            super(view);
            title = (TextView) view.findViewById(titleId);
            prevButton = (Button) view.findViewById(prevBtnId);
            nextButton = (Button) view.findViewById(nextBtnId);
        }
    }

    /**
     * firstPosition is the inner-adapter position of the first row under this header;
     * sectionedPosition is filled in by setSections.
     */
    public static class Section {
        int firstPosition;
        int sectionedPosition;
        CharSequence title;
        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }

        public CharSequence getTitle() {
            return title;
        }
    }

    public PanhgyreisSectionedRecyclerViewAdapter(Context context, int headerLayoutId,
                                                  int titleId, int nextButtonId, int prevButtonId,
                                                  RecyclerView.Adapter baseAdapter,
                                                  PanhgyreisFragment fragment) {

        //noinspection ResourceType
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.headerLayoutId = headerLayoutId;
        this.titleId = titleId;
        this.nextButtonId = nextButtonId;
        this.prevButtonId = prevButtonId;
        this.innerAdapter = baseAdapter;
        this.context = context;
        this.fragment = fragment;

        // Each callback first updates hasItems so that getItemCount matches the inner adapter's
        // new size.
        baseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                hasItems = innerAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                hasItems = innerAdapter.getItemCount() > 0;
                // Inner positions are moved past their headers; the range covers any header
                // between the first and the last changed row.
                int first = positionToSectionedPosition(positionStart);
                notifyItemRangeChanged(first, positionToSectionedPosition(positionStart + itemCount - 1) - first + 1);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                hasItems = innerAdapter.getItemCount() > 0;
                // The header positions shift with the rows, so everything is rebound.
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                hasItems = innerAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }
        });
    }


    /**
     * When the inner adapter is empty the whole list reports zero rows, headers included.
     */
    private boolean hasItems = true;
    /**
     * Keyed by each header's position in the combined list, so a non-null lookup identifies a
     * header row.
     */
    private SparseArray <Section> sections = new SparseArray < > ();

    @Override
    public int getItemCount() {
        return (hasItems ? innerAdapter.getItemCount() + sections.size() : 0);
    }

    @Override
    public long getItemId(int position) {
        // The header at index n in the sparse array gets the id Integer.MAX_VALUE - n.
        return isSectionHeaderPosition(position)
                ? Integer.MAX_VALUE - sections.indexOfKey(position)
                : innerAdapter.getItemId(sectionedPositionToPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        // View type 0 is kept for headers, so inner view types are shifted up by one here and
        // shifted back in onCreateViewHolder.
        return isSectionHeaderPosition(position)
                ?  0
                : innerAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    public boolean isSectionHeaderPosition(int position) {
        return sections.get(position) != null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isSectionHeaderPosition(position)) {
            SectionViewHolder view = (SectionViewHolder) holder;
            view.title.setText(sections.get(position).title);
            // Listeners and texts are set again on every bind because header holders are recycled.
            view.prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragment.prevYear();
                }
            });
            view.prevButton.setText(fragment.getPrevYear());
            view.nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragment.nextYear();
                }
            });
            view.nextButton.setText(fragment.getNextYear());
            // A header with a non-empty title shows the title and hides both buttons; an empty
            // title hides the title and shows both year buttons.
            view.title.setVisibility(!sections.get(position).title.toString().isEmpty() ? View.VISIBLE : View.GONE);
            view.prevButton.setVisibility(sections.get(position).title.toString().isEmpty() ? View.VISIBLE : View.GONE);
            view.nextButton.setVisibility(!sections.get(position).title.toString().isEmpty() ? View.GONE : View.VISIBLE);
        } else {
            innerAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int typeView) {
        if (typeView == 0) {
            final View view = LayoutInflater.from(context)
                    .inflate(headerLayoutId, parent, false);

            return new SectionViewHolder(view, titleId, nextButtonId, prevButtonId);
        } else {
            return innerAdapter.onCreateViewHolder(parent, typeView - 1);
        }
    }

    /**
     * sectionIndex is 1-based: index k reads the k-th header in key order and adds the k-1 headers
     * before it, which gives that header's combined position.
     */
    public int positionOfSection(int sectionIndex) {
        if (sectionIndex >= sections.size()) {
            return -1;
        }
        return sections.valueAt(sectionIndex - 1).firstPosition + (sectionIndex - 1);
    }

    /**
     * Adds one for each header whose first row is at or before the inner position; with headers at
     * inner positions 0 and 3, inner row 3 passes both and becomes combined position 5.
     */
    public int positionToSectionedPosition(int position) {
        int offset = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (sections.valueAt(i).firstPosition > position) {
                break;
            }
            ++offset;
        }
        return position + offset;
    }

    /**
     * Subtracts one for each header at or before the combined position; with headers at combined
     * positions 0 and 4, position 5 becomes inner row 3.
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

    public void setSections(Section[] sections) {
        this.sections.clear();

        // Sorts the caller's array in place by firstPosition, so keys come out in increasing order
        // as SparseArray.append expects.
        Arrays.sort(sections, new Comparator< Section>() {
            @Override
            public int compare(Section section, Section section1) {
                return (section.firstPosition == section1.firstPosition) ? 0 : ((section.firstPosition < section1.firstPosition) ? -1 : 1);
            }
        });

        int offset = 0; // offset positions for the headers we're adding
        for (Section section : sections) {
            // Each header is pushed down by the headers placed before it; first positions 0 and 3
            // give combined positions 0 and 4.
            section.sectionedPosition = section.firstPosition + offset;
            this.sections.append(section.sectionedPosition, section);
            ++offset;
        }

        notifyDataSetChanged();
    }
}
