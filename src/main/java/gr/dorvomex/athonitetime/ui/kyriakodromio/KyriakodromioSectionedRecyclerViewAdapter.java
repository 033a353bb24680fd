/*
 * Wraps another RecyclerView adapter and inserts header rows between its items at positions given
 * by setSections. Each section's position is an index in the wrapped list, and its
 * sectionedPosition is that index plus the number of sections before it; the two mapping methods
 * convert between these index spaces. Headers use view type 0 and wrapped types are shifted up by
 * one, so onCreateViewHolder and onBindViewHolder can split the work. A header with an empty title
 * shows previous and next year buttons instead of the title, and those buttons step both fragments
 * of the tabs fragment.
 */
package gr.dorvomex.athonitetime.ui.kyriakodromio;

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

public class KyriakodromioSectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;

    private int headerLayoutId;
    private int titleViewId;
    private int nextButtonId;
    private int prevButtonId;

    private RecyclerView.Adapter wrappedAdapter;
    /**
     * Keyed by sectionedPosition and appended in ascending order by setSections, so valueAt walks
     * the headers from top to bottom.
     */
    private SparseArray<Section> sections = new SparseArray<>();
    private KyriakodromioTabsFragment tabsFragment;

    /**
     * Starts true and changes only in the data observer; when false the list shows no rows at all.
     */
    private boolean hasItems = true;

    public KyriakodromioSectionedRecyclerViewAdapter(Context context, int sectionHeaderResourceId, int sectionTitleTextResourceId, int nextBtn, int prevBtn, RecyclerView.Adapter baseAdapter, KyriakodromioTabsFragment tabsFragment) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        headerLayoutId = sectionHeaderResourceId;
        titleViewId = sectionTitleTextResourceId;
        nextButtonId = nextBtn;
        prevButtonId = prevBtn;

        wrappedAdapter = baseAdapter;
        this.context = context;
        this.tabsFragment = tabsFragment;

        // Keeps hasItems in step with the wrapped adapter and passes its changes on to this
        // adapter's observers.
        wrappedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                hasItems = wrappedAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                hasItems = wrappedAdapter.getItemCount() > 0;
                // KyriakodromioAdapter.updateNoteIconForItem notifies sectioned positions already.
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // Inserts and removals shift wrapped positions, so the whole list is redrawn
                // instead of mapping the range.
                hasItems = wrappedAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                hasItems = wrappedAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Headers are counted only when the wrapped adapter has items; an empty wrapped list shows
        // no headers either.
        return (hasItems ? wrappedAdapter.getItemCount() + sections.size() : 0);
    }

    @Override
    public long getItemId(int position) {
        // Header ids count down from Integer.MAX_VALUE by header index, so each header gets its
        // own id; items keep the wrapped adapter's ids.
        return isSectionHeaderPosition(position)
                ? Integer.MAX_VALUE - sections.indexOfKey(position)
                : wrappedAdapter.getItemId(sectionedPositionToPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is kept for headers, so a wrapped type 0 becomes 1 here and is shifted back in
        // onCreateViewHolder.
        return isSectionHeaderPosition(position)
                ? 0
                : wrappedAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    public boolean isSectionHeaderPosition(int position) {
        return sections.get(position) != null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isSectionHeaderPosition(position)) {
            SectionViewHolder sectionHolder = ((SectionViewHolder) holder);
            sectionHolder.title.setText(sections.get(position).title);
            // Both tabs step back a year, so the pair stays on the same year whichever tab's
            // header was pressed.
            sectionHolder.prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tabsFragment.getKyriakodromioNew().prevYear();
                    tabsFragment.getKyriakodromioOld().prevYear();
                }
            });
            // Both tabs take the button labels from the old-style fragment, so the two tabs show
            // the same years.
            sectionHolder.prevButton.setText(tabsFragment.getKyriakodromioOld().getPrevYear());
            sectionHolder.nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tabsFragment.getKyriakodromioNew().nextYear();
                    tabsFragment.getKyriakodromioOld().nextYear();
                }
            });
            sectionHolder.nextButton.setText(tabsFragment.getKyriakodromioOld().getNextYear());
            // A non-empty title shows the title alone; an empty one hides it and shows the two
            // year buttons.
            sectionHolder.title.setVisibility(sections.get(position).title.toString().isEmpty() ? View.GONE : View.VISIBLE);
            sectionHolder.prevButton.setVisibility(sections.get(position).title.toString().isEmpty() ? View.VISIBLE : View.GONE);
            sectionHolder.nextButton.setVisibility(sections.get(position).title.toString().isEmpty() ? View.VISIBLE : View.GONE);
        } else {
            wrappedAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int typeView) {
        if (typeView == 0) {
            final View view = LayoutInflater.from(context).inflate(headerLayoutId, parent, false);
            return new SectionViewHolder(view, titleViewId, nextButtonId, prevButtonId);
        } else {
            return wrappedAdapter.onCreateViewHolder(parent, typeView - 1);
        }
    }

    /**
     * Adds one for each section whose wrapped position is at or before the given one: with
     * sections at 0 and 5, position 7 becomes 9.
     */
    public int positionToSectionedPosition(int position) {
        int offset = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (sections.valueAt(i).position <= position) {
                offset++;
            } else {
                break;
            }
        }
        return position + offset;
    }

    /**
     * Subtracts one for each header at or before the given sectioned position: with headers at 0
     * and 6, sectioned position 9 becomes 7; a header position gives NO_POSITION.
     */
    public int sectionedPositionToPosition(int sectionedPosition) {
        if (isSectionHeaderPosition(sectionedPosition)) {
            return RecyclerView.NO_POSITION;
        }

        int offset = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (sections.valueAt(i).sectionedPosition <= sectionedPosition) {
                offset--;
            } else {
                break;
            }
        }
        return sectionedPosition + offset;
    }

    public void setSections(Section[] sections) {
        this.sections.clear();

        // Sorts the caller's array in place by wrapped position; the sort is stable, so sections
        // with equal positions keep their given order.
        Arrays.sort(sections, new Comparator<Section>() {
            @Override
            public int compare(Section o, Section o1) {
                return (o.position == o1.position
                        ? 0
                        : o.position < o1.position ? -1 : 1);
            }
        });

        int offset = 0;
        for (Section section : sections) {
            // Each earlier header pushes this one down a row: sections at 0, 5 and 5 get sectioned
            // positions 0, 6 and 7.
            section.sectionedPosition = section.position + offset;
            this.sections.append(section.sectionedPosition, section);
            ++offset;
        }

        notifyDataSetChanged();
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public Button prevButton;
        public Button nextButton;

        public SectionViewHolder(View view, int mTextViewResId, int nextBtnResId, int prevBtnResId) {
            super(view);

            title = (TextView) view.findViewById(mTextViewResId);
            prevButton = (Button) view.findViewById(prevBtnResId);
            nextButton = (Button) view.findViewById(nextBtnResId);
        }
    }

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
}
