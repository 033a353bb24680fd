package gr.dorvomex.athonitetime.ui.mhnologio;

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

public class MhnologioSectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	// Because RecyclerView.Adapter in its current form doesn't natively
	// support grouping items into sections, it's up to us to provide this behaviour.
	// Seeing as there is a common design pattern for grouping items in a list (e.g. A, B, C, ... Z),
	// we provide simple methods for turning a normal RecyclerView.Adapter into one that
	// displays its items in sections.

	// It wraps a given adapter, so as to be able to distinguish when a header or normal row is being requested

	/**
	 * Holds the views of a section header: its title and the month navigation buttons.
	 */
	public static class SectionViewHolder extends RecyclerView.ViewHolder {
		public TextView title;
		public Button prevButton;
		public Button nextButton;

		public SectionViewHolder(View view, int titleId, int nextButtonId, int prevButtonId) {
			super(view);
			title = (TextView) view.findViewById(titleId);
			prevButton = (Button) view.findViewById(prevButtonId);
			nextButton = (Button) view.findViewById(nextButtonId);
		}
	}

	/**
	 * position is the index in the wrapped adapter. sectionedPosition is filled in by setSections
	 * once headers ahead of it are counted.
	 */
	public static class Section {
		CharSequence title;
		int position;
		int sectionedPosition;

		public Section(int position, CharSequence title) {
			this.position = position;
			this.title = title;
		}

		public CharSequence getTitle() {
			return title;
		}
	}

	//Maps a sectioned position in the list to a section
	private SparseArray<Section> sections = new SparseArray<> ();

	/**
	 * Starts true, so headers count toward getItemCount before the first change notification
	 * arrives.
	 */
	private boolean hasItems = true;

	//The wrapped adapter and a proxy to get notified and acts upon changes to it (through the AdapterDataObserver)
	private RecyclerView.Adapter wrappedAdapter;
	private int headerLayoutId;
	private int titleId;
	private int nextButtonId;
	private int prevButtonId;
	private final Context context;
	private MhnologioTabsFragment tabsFragment;

	public MhnologioSectionedRecyclerViewAdapter(Context context, int headerLayoutId, int titleId, int nextButtonId, int prevButtonId,
			RecyclerView.Adapter baseAdapter, MhnologioTabsFragment fragment)
	{
		// We need to know what is the layout of sections and which of its views are the title and the buttons
		LayoutInflater inflater   = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.headerLayoutId       = headerLayoutId;
		this.titleId              = titleId;
		this.nextButtonId         = nextButtonId;
		this.prevButtonId         = prevButtonId;
		this.wrappedAdapter       = baseAdapter;
		this.context              = context;
		this.tabsFragment         = fragment;
		this.wrappedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				hasItems = wrappedAdapter.getItemCount() > 0;
				notifyDataSetChanged();
			}

			@Override
			public void onItemRangeChanged(int positionStart, int itemCount) {
				hasItems = wrappedAdapter.getItemCount() > 0;
				// MhnologioAdapter.updateNoteIconForItem notifies sectioned rows already.
				MhnologioSectionedRecyclerViewAdapter.this
						.notifyItemRangeChanged(positionStart, itemCount);
			}

			@Override
			public void onItemRangeInserted(int positionStart, int itemCount) {
				hasItems = wrappedAdapter.getItemCount() > 0;
				MhnologioSectionedRecyclerViewAdapter.this
						.notifyItemRangeInserted(positionToSectionedPosition(positionStart), itemCount);
			}

			@Override
			public void onItemRangeRemoved(int positionStart, int itemCount) {
				hasItems = wrappedAdapter.getItemCount() > 0;
				MhnologioSectionedRecyclerViewAdapter.this
						.notifyItemRangeRemoved(positionToSectionedPosition(positionStart), itemCount);
			}
		});
	}

	@Override
	public int getItemCount()
	{
		// The list is empty, headers included, whenever the wrapped adapter has no items.
		// Otherwise it holds one extra row for each section.
		return hasItems ? (wrappedAdapter.getItemCount() + sections.size()) : 0;
	}

	@Override
	public long getItemId(int position)
	{
		// Header ids count down from Integer.MAX_VALUE by section index, so the first header gets
		// MAX_VALUE and the second MAX_VALUE - 1.
		return isSectionHeaderPosition(position)
				? Integer.MAX_VALUE - sections.indexOfKey(position)
				: wrappedAdapter.getItemId(sectionedPositionToPosition(position));
	}

	@Override
	public int getItemViewType(int position)
	{
		// View type 0 is kept for headers, so wrapped types are shifted up by one.
		// onCreateViewHolder must undo the same shift.
		return this.isSectionHeaderPosition(position)
				? 0
				: wrappedAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
	}

	public boolean isSectionHeaderPosition(int position)
	{
		return this.sections.get(position) != null;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		if (isSectionHeaderPosition(position))
		{
			MhnologioSectionedRecyclerViewAdapter.SectionViewHolder sectionHolder    = (MhnologioSectionedRecyclerViewAdapter.SectionViewHolder) holder;
			sectionHolder.title.setText(sections.get(position).title);

			sectionHolder.prevButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Both calendars are moved together so the old and new tabs stay on matching
					// months.
					tabsFragment.getMhnologioNew().prevMonth();
					tabsFragment.getMhnologioOld().prevMonth();
				}
			});
			// The button labels come from whichever calendar style the wrapped adapter shows.
			if (((MhnologioAdapter) wrappedAdapter).mCalendarStyleOld)
			{
				sectionHolder.prevButton.setText(tabsFragment.getMhnologioOld().getPrevMonthTitle());
			}
			else
			{
				sectionHolder.prevButton.setText(tabsFragment.getMhnologioNew().getPrevMonthTitle());
			}

			sectionHolder.nextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					tabsFragment.getMhnologioNew().nextMonth();
					tabsFragment.getMhnologioOld().nextMonth();
				}
			});
			if (((MhnologioAdapter) wrappedAdapter).mCalendarStyleOld)
			{
				sectionHolder.nextButton.setText(tabsFragment.getMhnologioOld().getNextMonthTitle());
			}
			else
			{
				sectionHolder.nextButton.setText(tabsFragment.getMhnologioNew().getNextMonthTitle());
			}

			// A header shows either its title or the two month buttons: a non-empty title hides
			// both buttons, and an empty one hides the title.
			sectionHolder.title.setVisibility(!sections.get(
					position).title.toString().isEmpty() ? View.VISIBLE : View.GONE);
			sectionHolder.prevButton.setVisibility(sections.get(
					position).title.toString().isEmpty() ? View.VISIBLE : View.GONE);
			sectionHolder.nextButton.setVisibility((!sections.get(
					position).title.toString().isEmpty()) ? View.GONE : View.VISIBLE);
		}
		else
		{
			wrappedAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		if (viewType == 0)
		{
			View view = LayoutInflater
					.from(this.context).inflate(headerLayoutId, parent, false);
			return new MhnologioSectionedRecyclerViewAdapter.SectionViewHolder(
					view, titleId, nextButtonId, prevButtonId);
		}
		else
		{
			// Reverses the +1 shift from getItemViewType before asking the wrapped adapter.
			return wrappedAdapter.onCreateViewHolder(parent, viewType - 1);
		}
	}

	/**
	 * Adds one for each section starting at or before this wrapped position. This needs the
	 * sections sorted, which setSections does. With sections at 0 and 5, position 0 maps to 1 and
	 * position 5 maps to 7.
	 */
	public int positionToSectionedPosition(int position)
	{
		int offset = 0;
		for (int i = 0; i < sections.size(); i++)
		{
			if (sections.valueAt(i).position > position)
			{
				break;
			}
			++offset;
		}
		return position + offset;
	}

	/**
	 * Header rows have no wrapped position and return NO_POSITION. Other rows lose one for each
	 * header at or before them. With headers at 0 and 6, row 7 maps to 5.
	 */
	public int sectionedPositionToPosition(int sectionedPosition)
	{
		if (isSectionHeaderPosition(sectionedPosition))
		{
			return RecyclerView.NO_POSITION;
		}

		int offset = 0;
		for (int i = 0; i < sections.size(); i++)
		{
			if (sections.valueAt(i).sectionedPosition > sectionedPosition)
			{
				break;
			}
			--offset;
		}
		return sectionedPosition + offset;
	}

	public void setSections(Section[] sections)
	{
		this.sections.clear();

		// Sorting by wrapped position is required because the running offset below and
		// SparseArray.append both assume ascending order.
		Arrays.sort(sections, new Comparator<Section>() {

			@Override
			public int compare(Section o, Section o1) {
				return (o.position == o1.position)
						? 0
						: ((o.position < o1.position) ? -1 : 1);
			}
		});

		// Each header pushes later ones down by one row. Positions 0 and 5 become sectioned
		// positions 0 and 6.
		int offset = 0;                         //offset positions for the headers we're adding
		for (Section section : sections) {
			section.sectionedPosition = section.position + offset;
			this.sections.append(section.sectionedPosition, section);
			++offset;
		}

		notifyDataSetChanged();
	}
}
