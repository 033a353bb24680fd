package gr.dorvomex.athonitetime.ui;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Wraps a list adapter and puts title-only header rows between its items. Headers use view
 * type 0 and the inner types are shifted up by one. Positions that count the headers are
 * "sectioned" positions; inner positions do not.
 */
public class TitleSectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private int headerLayoutId;
    private int titleId;
    private RecyclerView.Adapter innerAdapter;

    /**
     * False while the inner adapter is empty; the headers are then hidden too.
     */
    private boolean hasItems = true;

    /**
     * Keyed by sectioned position. setSections appends the keys in ascending order, so valueAt(i)
     * walks the headers from top to bottom.
     */
    private SparseArray<Section> sections = new SparseArray<>();

    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public SectionViewHolder(View view, int titleId) {
            super(view);
            title = (TextView) view.findViewById(titleId);
        }
    }

    /**
     * position is the inner index the header sits above; sectionedPosition is filled in by
     * setSections.
     */
    public static class Section {
        public int position;
        public int sectionedPosition;
        public CharSequence title;

        public Section(int position, CharSequence title) {
            this.position = position;
            this.title = title;
        }

        public CharSequence getTitle() {
            return title;
        }
    }

    public TitleSectionedRecyclerViewAdapter(Context context, int headerLayoutId, int titleId, RecyclerView.Adapter baseAdapter) {
        this.context = context;
        this.headerLayoutId = headerLayoutId;
        this.titleId = titleId;
        this.innerAdapter = baseAdapter;

        // Inner positions are moved past the headers before they are passed on. When the inner
        // list becomes empty or stops being empty the headers appear or vanish as well, so the
        // whole list is refreshed instead.
        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                hasItems = innerAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                if (!emptinessChanged()) {
                    notifyItemRangeChanged(positionToSectionedPosition(positionStart), itemCount);
                }
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                if (!emptinessChanged()) {
                    notifyItemRangeInserted(positionToSectionedPosition(positionStart), itemCount);
                }
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                if (!emptinessChanged()) {
                    notifyItemRangeRemoved(positionToSectionedPosition(positionStart), itemCount);
                }
            }
        });
    }

    /**
     * Recomputes hasItems and, when it flipped, refreshes the whole list and returns true.
     */
    private boolean emptinessChanged() {
        boolean had = hasItems;
        hasItems = innerAdapter.getItemCount() > 0;
        if (had != hasItems) {
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return hasItems ? innerAdapter.getItemCount() + sections.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Header ids count down from Integer.MAX_VALUE by header index.
        return isSectionHeaderPosition(position)
                ? Integer.MAX_VALUE - sections.indexOfKey(position)
                : innerAdapter.getItemId(sectionedPositionToPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position)
                ? 0
                : innerAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(headerLayoutId, parent, false);
            return new SectionViewHolder(view, titleId);
        }
        // Undo the +1 shift so the inner adapter sees its own view types.
        return innerAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isSectionHeaderPosition(position)) {
            ((SectionViewHolder) holder).title.setText(sections.get(position).title);
        } else {
            innerAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
        }
    }

    public boolean isSectionHeaderPosition(int position) {
        return sections.get(position) != null;
    }

    /**
     * Adds one for every header whose inner position is at or before this one. Headers at 0 and 3
     * put inner item 4 at row 6.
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
     * The inverse of positionToSectionedPosition; header rows give NO_POSITION. With headers at
     * rows 0 and 4, row 6 is inner item 4.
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
     * Sorts the given array in place by inner position and fills in each sectionedPosition: inner
     * positions 0 and 3 become rows 0 and 4. The Section objects are shared with the caller's list,
     * so the inner adapter sees the same sectioned positions.
     */
    public void setSections(Section[] sections) {
        this.sections.clear();

        Arrays.sort(sections, new Comparator<Section>() {
            @Override
            public int compare(Section o, Section o1) {
                return Integer.compare(o.position, o1.position);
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
