/*
 * Shows one card per Sunday of a year, filling each card with the date, the date in the other
 * calendar, the readings and tone, a highlight for the current Sunday, a week colour stripe and a
 * notes icon. updateDataForDate replaces both the Sunday items and the month sections built by
 * KyriakodromioDataObject, and getSections hands out the section list. Click and note-update
 * positions are sectioned positions. They are mapped back to item indexes through
 * sectionedPositionToPosition, which needs the section list in ascending order.
 */
package gr.dorvomex.athonitetime.ui.kyriakodromio;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.auto_fit_textview.AutoResizeTextView;

import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.ui.dateInfo.DateInfoFragment;
import gr.dorvomex.athonitetime.utils.time.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;

public class KyriakodromioAdapter extends RecyclerView.Adapter<KyriakodromioAdapter.KyriakodromioViewHolder> {
	private final Context context;
	/**
	 * Sectioned position of the last clicked card, set in the view holder's onClick.
	 */
	protected int mCurrentCardPos = 0;
	private MainActivity activity;
	private boolean oldCalStyle;
	private boolean keepDataOnUpdate;
	/**
	 * Sunday whose card gets the highlight colour, worked out in the constructor from the current
	 * date.
	 */
	private DateTime selectedDate;
	/**
	 * Fixed reference of 1 January 1900 at midnight, from which whole weeks are counted to pick
	 * the stripe colour.
	 */
	private DateTime baseDate;
	private ArrayList<KyriakodromioDataObject> items;
	private ArrayList<KyriakodromioSectionedRecyclerViewAdapter.Section> sections;

	public KyriakodromioAdapter(Context context, DateTime selectedDate, boolean oldCalStyle, MainActivity activity, boolean keepDataOnUpdate) {
		this.context = context;
		this.activity = activity;
		this.oldCalStyle = oldCalStyle;
		this.keepDataOnUpdate = keepDataOnUpdate;
		
		// Today in the device time zone. For the old calendar it is moved back 13 days, then
		// shifted to a Sunday on or after it.
		this.selectedDate = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
		if (this.oldCalStyle) {
			this.selectedDate = this.selectedDate.minusDays(13);
		}
		
		this.selectedDate = TimeUtils.getDayEqualOrAfterDate(this.selectedDate, TimeUtils.SUNDAY, this.oldCalStyle);
		
		this.baseDate = TimeUtils.newDateTimeObject(1900, 1, 1, 0, 0, 0, 0, DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
		
		items = new ArrayList<>();
		sections = new ArrayList<>();
	}

	/**
	 * Subtracts one for each section at or before the given position. The loop stops at the first
	 * later section, so sections must be sorted ascending. Example: sections at 0 and 5 with
	 * sectioned position 7 give 7 - 2 = 5.
	 */
	private int sectionedPositionToPosition(int sectionedPosition) {
		int sectionsBefore = 0;
		for (int i = 0; i < sections.size(); i++) {
			if (sections.get(i).sectionedPosition <= sectionedPosition) {
				sectionsBefore--;
			} else {
				break;
			}
		}
		return sectionedPosition + sectionsBefore;
	}

	/**
	 * -1 appends at the end. Any other value goes to ArrayList.add and must lie in 0..size.
	 */
	public void add(KyriakodromioDataObject dataObj, int position) {
		position = position == -1
			? getItemCount()
			: position;
		items.add(position, dataObj);
		notifyItemInserted(position);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
	
	public ArrayList<KyriakodromioSectionedRecyclerViewAdapter.Section> getSections() {
		return sections;
	}
	
	public void remove(int position) {
		if (position < getItemCount()) {
			items.remove(position);
			notifyItemRemoved(position);
		}
	}
	
	/**
	 * Removes from the front one row at a time and reports each removal.
	 */
	public void removeAll() {
		while (getItemCount() > 0) {
			items.remove(0);
			notifyItemRemoved(0);
		}
	}
	
	/**
	 * Both generators walk the same Sundays of date's year, so section positions match item
	 * indexes. With keepDataOnUpdate set, the lists are swapped without any removal or insertion
	 * notification.
	 */
	public void updateDataForDate(DateTime date, boolean oldCalStyle) {
		this.oldCalStyle = oldCalStyle;
		
		if (!keepDataOnUpdate) {
			removeAll();
		}
		items = KyriakodromioDataObject.generateSundaysForYear(activity, date, this.oldCalStyle);
		sections = KyriakodromioDataObject.generateSectionHeadersForMonthOfYear(date, this.oldCalStyle, context);
		
		
		if (!keepDataOnUpdate) {
			for (int i = 0; i < items.size(); i++) {
				notifyItemInserted(i);
			}
		}
	}
	
	/**
	 * The sectioned position is converted for the range check and lookup. notifyItemChanged gets
	 * it unconverted. The notes flag is re-read from the database before the row is redrawn.
	 */
	public void updateNoteIconForItem(int position) {
		if (sectionedPositionToPosition(position) >= 0 && sectionedPositionToPosition(position) < items.size()) {
			items.get(sectionedPositionToPosition(position)).updateNotesIndicator();
			notifyItemChanged(position);
		}
	}
	
	@Override
	public void onBindViewHolder(final KyriakodromioViewHolder holder, final int position) {
		holder.dayName.setText(items.get(position).mDayName);
		holder.dayNum.setText(items.get(position).mDayNum + "/" + items.get(position).mMonthNum);
		holder.dateOtherCalendar.setText(items.get(position).mOtherCalDate);
		
		// The fields hold bold-labelled HTML from KyriakodromioDataObject, so they are parsed
		// instead of set as plain text.
		holder.eyaggelio.setText(Html.fromHtml(items.get(position).mEyaggelio));
		holder.apostolos.setText(Html.fromHtml(items.get(position).mApostolos));
		holder.ew8ino.setText(Html.fromHtml(items.get(position).mEw8ino));
		holder.hxos.setText(Html.fromHtml(items.get(position).mHxos));
		
		// Check selected date
		if (items.get(position).mDate.toLocalDate().isEqual(this.selectedDate.toLocalDate())) {
			holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.selectedCard));
		} else {
			holder.card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.bpWhite));
		}
		
		// An empty string means there is nothing to show, so the row is hidden. Visibility is set
		// both ways because recycled holders keep the previous card's state.
		if (items.get(position).mApostolos.isEmpty()) {
			holder.apostolos.setVisibility(View.GONE);
		} else {
			holder.apostolos.setVisibility(View.VISIBLE);
		}
		if (items.get(position).mEw8ino.isEmpty()) {
			holder.ew8ino.setVisibility(View.GONE);
		} else {
			holder.ew8ino.setVisibility(View.VISIBLE);
		}
		if (items.get(position).mHxos.isEmpty()) {
			holder.hxos.setVisibility(View.GONE);
		} else {
			holder.hxos.setVisibility(View.VISIBLE);
		}
		
		holder.dateOtherCalendar.setMinTextSize(5f);
		
		// The listener reads the holder's adapter position at click time and does not capture
		// position.
		holder.cardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.onClick();
			}
		});
		
		KyriakodromioDataObject item = items.get(position);
		
		/*
		 * Week divider
		 * */
		int numOfColors = PreferenceManager.getDefaultSharedPreferences(context).getInt("pref_general_month_color_sections", 1);
		
		// numOfColors defaults to 1 and must be at least 1, since it is the modulus below. When
		// the first-week-day preference is unset, each branch's own default makes its comparison
		// true. The result then depends only on Sunday and the calendar style.
		int adjustmentForFirstWeekDay = 0;
		if (PreferenceManager.getDefaultSharedPreferences(context).getString("pref_calendar_first_week_day", context.getResources().getStringArray(R.array.pref_calendar_first_week_day_entries_values)[0]).equalsIgnoreCase(context.getResources().getStringArray(R.array.pref_calendar_first_week_day_entries_values)[0]) && TimeUtils.getDayOfWeek(item.mDate, oldCalStyle) == TimeUtils.SUNDAY && oldCalStyle) {
			//first week day is the first preference value, the day is Sunday and the old calendar is used: shift back one week
			adjustmentForFirstWeekDay = 1;
		} else if (PreferenceManager.getDefaultSharedPreferences(context).getString("pref_calendar_first_week_day", context.getResources().getStringArray(R.array.pref_calendar_first_week_day_entries_values)[1]).equalsIgnoreCase(context.getResources().getStringArray(R.array.pref_calendar_first_week_day_entries_values)[1]) && TimeUtils.getDayOfWeek(item.mDate, oldCalStyle) == TimeUtils.SUNDAY && !(oldCalStyle)) {
			//first week day is the second preference value, the day is Sunday and the new calendar is used: shift forward one week
			adjustmentForFirstWeekDay = -1;
		}
		// Example: 45000 days, 4 colours, no adjustment: 45000/7 = 6428, plus 1 is 6429, 6429 % 4
		// = 1, plus 1 gives 2, so colour week2.
		int weeksSinceBase = (Days.daysBetween(this.baseDate.toLocalDate(), item.mDate.toLocalDate()).getDays()/7 - adjustmentForFirstWeekDay + 1) % numOfColors + 1; //on [1, numOfColors]
		String packageName = activity.getPackageName();
		// Colours week1 up to the largest numOfColors must exist as resources. getIdentifier
		// returns 0 for a missing name, and getColor then throws.
		int colorId = activity.getResources().getIdentifier("week" + weeksSinceBase, "color", packageName);
		holder.weekGroupingMarker.setBackgroundColor(activity.getResources().getColor(colorId));
		if (numOfColors == 1) {
			holder.weekGroupingMarker.setVisibility(View.GONE);
		} else {
			holder.weekGroupingMarker.setVisibility(View.VISIBLE);
		}
		
		
		holder.notesIcon.setVisibility(item.mHasNotes ? View.VISIBLE : View.GONE);
		
	}
	
	@Override
	public KyriakodromioViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		View itemView = LayoutInflater.from(context).inflate(R.layout.kyriakodromio_cardview, parent, false);
		return new KyriakodromioViewHolder(itemView);
	}
	
	/**
	 * Inner class, so onClick can reach the adapter's items, activity and mCurrentCardPos.
	 */
	public class KyriakodromioViewHolder extends RecyclerView.ViewHolder {
		public final View cardView;
		public final CardView card;
		public final ImageView weekGroupingMarker;
		public final AutoResizeTextView dayName;
		public final AutoResizeTextView dayNum;
		public final AutoResizeTextView dateOtherCalendar;
		public final TextView eyaggelio;
		public final TextView apostolos;
		public final TextView ew8ino;
		public final TextView hxos;
		public final ImageView notesIcon;

		public KyriakodromioViewHolder(final View v) {
			super(v);
			cardView = v;
			
			card = (CardView) v.findViewById(R.id.card_view);
			weekGroupingMarker = (ImageView) v.findViewById(R.id.week_grouping_marker);
			dayName = (AutoResizeTextView) v.findViewById(R.id.kyriakodromio_dayName);
			dayNum = (AutoResizeTextView) v.findViewById(R.id.kyriakodromio_dayNum);
			dateOtherCalendar = (AutoResizeTextView) v.findViewById(R.id.kyriakodromio_dateOtherCalendar);
			eyaggelio = (TextView) v.findViewById(R.id.kyriakodromio_eyaggelio);
			apostolos = (TextView) v.findViewById(R.id.kyriakodromio_apostolos);
			ew8ino = (TextView) v.findViewById(R.id.kyriakodromio_ew8ino);
			hxos = (TextView) v.findViewById(R.id.kyriakodromio_hxos);
			notesIcon = (ImageView) v.findViewById(R.id.kyriakodromio_notes_icon);
		}
		
		/**
		 * NO_POSITION means the holder has no current position, and the click is ignored.
		 * Otherwise the position is stored and mapped to its item. A DateInfoFragment for that
		 * date and calendar style is then handed to the activity.
		 */
		public void onClick() {
			 int position = getAdapterPosition();
			 if (position != RecyclerView.NO_POSITION) {
				 mCurrentCardPos = position;
				 KyriakodromioDataObject info = items.get(sectionedPositionToPosition(position));
				 DateInfoFragment dateInfoFrag = DateInfoFragment.newInstance(info.mDate.getMillis(), info.mCalStyleOld);
				 activity.showDateInfoFragment(dateInfoFrag);
			 }
		}
	}

}
