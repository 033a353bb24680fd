/*
 * Shows recently opened readings in a material dialog, one card per reading, each with its name, a
 * progress bar and a close icon. newInstance stores the list and a start position as arguments.
 * onCreateDialog reads them, saves the scroll position of the reading on screen, builds the dialog
 * and list, and fills the list after a short delay. Tapping a row or any button passes a position
 * and the removals so far to the prayer-book fragment through openReading. The close icon goes
 * through removeReadingAt, which keeps position on a remaining row or dismisses the dialog once
 * none are left.
 */
package gr.dorvomex.athonitetime.ui.proseyxhtario;

import android.app.DialogFragment;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.adapters.ItemAdapter;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.mikepenz.fastadapter.listeners.ClickEventHook;
import com.mikepenz.fastadapter.listeners.OnClickListener;
import com.mikepenz.itemanimators.ScaleYAnimator;

import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.ui.FragmentHtmlTextView;
import gr.dorvomex.athonitetime.utils.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecentReadingsDialog extends DialogFragment {

    private RecyclerView recyclerView;
    private MaterialDialog dialog;
    private FastAdapter<RecentReadingsItem> fastAdapter;
    private ItemAdapter<RecentReadingsItem> itemAdapter;
    /**
     * Index of the current entry, which the dialog buttons open; removeReadingAt shifts it as rows
     * disappear.
     */
    private int position = 0;
    private int selectedPosition = 0; //selected reading's position
    private ArrayList<RecentReading> readings= null;
    /**
     * Each index is recorded against the list as it stood when that row was removed, not against
     * the original list.
     */
    private ArrayList<Integer> removedPositions = new ArrayList<>();


    /**
     * Removes one row and moves the current position so it still points at a remaining row.
     * Example with 4 rows and position 2: removing row 0 gives 1; removing row 2 keeps 2, which is
     * now the former row 3; with position 3, removing row 3 gives 2.
     */
    private void removeReadingAt(int position2) {

        // Out-of-range indexes are ignored and leave removedPositions unchanged.
        if (position2 < 0 || position2 >= itemAdapter.getAdapterItemCount()) {
            return;
        }

        removedPositions.add(position2);

        boolean removingSelectedPosition = false;
        if (this.position==position2) {
            removingSelectedPosition = true;
        }

        // Rows before the current one shift it down by one. Removing the current row when it is
        // the last one moves position to the new last row; otherwise the row that slides into its
        // index becomes current.
        if (this.position>position2 || (this.position==position2 && position2==itemAdapter.getAdapterItemCount()-1)) {
            this.position--;
        }
        itemAdapter.remove(position2);

        // Removing the only row drives position below zero, and the check below treats that as
        // nothing left to open.
        if (itemAdapter.getAdapterItemCount()==0) {
            this.position--;
        }

        // With no rows left, the dialog closes and the fragment receives -1 along with every
        // removal made.
        if (this.position<0) {
            dialog.dismiss();
            ProseyxhtarioFragment proseyxhtarioFragment = ((MainActivity) getActivity()).getProseyxhtarionFragment();
            if (proseyxhtarioFragment != null) {
                proseyxhtarioFragment.loadRecentReading(-1, removedPositions);
            }
        } else {
            RecentReadingsItem item = itemAdapter.getAdapterItem(this.position);
            int readingID = item.readingID;

            // Only when the current entry was removed does the next current entry get highlighted.
            if (removingSelectedPosition) {
                this.selectedPosition = this.position;
                item.selected = true;
                // Rebinding the row repaints its card in the selected color.
                fastAdapter.notifyAdapterItemChanged(this.selectedPosition);
            }
        }

    }

    /**
     * The dialog must be hosted by MainActivity for this cast to work; if the fragment is null,
     * nothing happens.
     */
    private void openReading(int position, ArrayList<Integer> removedPositions) {
        ProseyxhtarioFragment proseyxhtarioFragment = ((MainActivity)getActivity()).getProseyxhtarionFragment();
        if (proseyxhtarioFragment != null) {
            proseyxhtarioFragment.loadRecentReading(position, removedPositions);
        }
    }

    /**
     * A null list becomes an empty one, and a position outside the list becomes 0. For example, 3
     * items with position 5 store 0, and an empty list always stores 0.
     */
    public static RecentReadingsDialog newInstance(ArrayList<RecentReading> items, int position) {
        RecentReadingsDialog fragment = new RecentReadingsDialog();
        Bundle args = new Bundle();

        if (items==null) {
            items = new ArrayList<>();
        }

        int position2 = position;

        if (position2 <0 || position>=items.size()) {
            position2 = 0;
        }

        args.putSerializable("items", items);
        args.putInt("pos", position2);

        fragment.setArguments(args);
        return fragment;
    }

    public RecentReadingsDialog() {
        // Required empty public constructor
    }

    public void setActivity(MainActivity a) {
    }



    @Override
    public MaterialDialog onCreateDialog(final Bundle savedInstanceState) {

        // Without arguments, readings stays null and position stays 0.
        if (getArguments() != null) {
            readings = (ArrayList<RecentReading>) getArguments().getSerializable("items");
            position = getArguments().getInt("pos");
        }


        // Saves the scroll position of the reading currently shown before the dialog covers it.
        ProseyxhtarioFragment proseyxhtarionFragment = ((MainActivity) getActivity()).getProseyxhtarionFragment();
        if (proseyxhtarionFragment != null) {
            FragmentHtmlTextView fh = proseyxhtarionFragment.getFragmentHTMLTextView();
            if (fh != null) {
                fh.saveScrollbarPercentage(); //Save scrollbar position for current reading
            }
        }

        dialog = new MaterialDialog.Builder(getActivity())
                .customView(R.layout.fragment_recent_readings, false)
                .positiveText(R.string.about_ok)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Any button opens the current entry and passes every removal made while
                        // the dialog was open.
                        openReading(position, removedPositions);
                        RecentReadingsDialog.this.dialog.dismiss();
                    }
                })
                .autoDismiss(true)
                .canceledOnTouchOutside(true)
                .build();

        dialog.getCustomView().setPadding(0, 0, 0, 0);

        itemAdapter = new ItemAdapter<>();
        // A single ItemAdapter is wrapped, so adapter positions match the item indexes that
        // removeReadingAt works with.
        fastAdapter = FastAdapter.with(Arrays.asList(itemAdapter));

        // Listeners
        fastAdapter.withOnClickListener(new OnClickListener<RecentReadingsItem>() {
            @Override

            public boolean onClick(View v, IAdapter<RecentReadingsItem> adapter, RecentReadingsItem item, int position) {
                // A row tap opens the tapped position, not the current one, and passes along all
                // removals so far.
                openReading(position, removedPositions);
                if (dialog != null) {
                    dialog.dismiss();
                }
                return true;
            }
        });

        //Close button
        fastAdapter.withEventHook(new ClickEventHook<RecentReadingsItem>() {
            @Override
            public void onClick(View v, int position, FastAdapter<RecentReadingsItem> fastAdapter, RecentReadingsItem recentReadingItem) {
                removeReadingAt(position);
            }

            @Nullable
            @Override
            public View onBind(@NonNull RecyclerView.ViewHolder viewHolder) {
                if (viewHolder instanceof RecentReadingsItem.ViewHolder) {
                    return ((RecentReadingsItem.ViewHolder) viewHolder).closeBtn;
                }
                return null;
            }
        });

        recyclerView = (RecyclerView) dialog.getCustomView().findViewById(R.id.recent_readings_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerView.setAdapter(fastAdapter);
        // Rows scale in and out vertically over 50 ms when added or removed.
        recyclerView.setItemAnimator(new ScaleYAnimator());
        recyclerView.getItemAnimator().setAddDuration(50);
        recyclerView.getItemAnimator().setRemoveDuration(50);
        recyclerView.setNestedScrollingEnabled(false);

        // Delayed load of the items
        Handler handler = new Handler();
        // Handler() posts to the thread that creates it, here the one running onCreateDialog. The
        // rows are added 20 ms later.
        handler.postDelayed(new Runnable() {
            public void run() {
                List<RecentReadingsItem> res = new ArrayList<>(readings.size());
                int i =0;
                for (RecentReading reading : readings) {
                    // Inserting at the running index i is the same as appending.
                    res.add(i++, new RecentReadingsItem(reading));
                }
                itemAdapter.add(res);

                // Saved adapter state is applied only after the rows exist, so it has items to
                // refer to.
                fastAdapter.withSavedInstanceState(savedInstanceState);
            }
        }, 20);

        dialog.show();
        Utilities.resizeDialog(getActivity(), dialog);

        return dialog;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////// RecentReadingsItem class
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public class RecentReadingsItem extends AbstractItem<RecentReadingsItem, RecentReadingsItem.ViewHolder> {

        public int readingID;
        /**
         * When true, bindView paints the card in the selected color instead of white.
         */
        public boolean selected;
        public String readingName;
        /**
         * A fraction of the reading completed: bindView multiplies it by 100 to fill a 0–100 bar,
         * so 0.37 shows 37.
         */
        public double percentageRead;

        public RecentReadingsItem(int readingID, boolean selected, String readingName, double percentageRead) {
            this.selected = false;
            this.percentageRead = 0;

            this.readingID = readingID;
            this.selected = selected;
            this.readingName = readingName;
            this.percentageRead = percentageRead;
        }
        /**
         * Copies id, selected flag, name and fraction from a RecentReading.
         */
        public RecentReadingsItem(RecentReading reading) {
            this.selected = false;
            this.percentageRead = 0;

            this.readingID = reading.readingID;
            this.selected = reading.selected;
            this.readingName = reading.readingName;
            this.percentageRead = reading.percentageRead;
        }


        //The unique ID for this type of item
        @Override
        public int getType() {
            // This id tells FastAdapter which holder and layout belong to this item type.
            return R.id.fastadapter_recentreadingsitem_id;
        }

        @Override
        public ViewHolder getViewHolder(@NonNull View view) {
            return new ViewHolder(view);
        }

        //The layout to be used for this type of item
        @Override
        public int getLayoutRes() {
            return R.layout.item_recent_readings;
        }



        //Binding to the item
        protected class ViewHolder extends FastAdapter.ViewHolder<RecentReadingsItem> {
            @BindView(R.id.card_view_item) CardView card;
            @BindView(R.id.item_recent_readings_text) TextView nameTV;
            @BindView(R.id.item_recent_readings_progressBar) ProgressBar progressBar;
            @BindView(R.id.item_recent_readings_close_icon) ImageView closeBtn;
            @BindView(R.id.item_recent_readings_icon) ImageView icon;

            /**
             * ButterKnife.bind fills the annotated fields through the matching binding class.
             */
            public ViewHolder(View v) {
                super(v);

                ButterKnife.bind(this, v);
            }

            @Override
            public void bindView(RecentReadingsItem item, List<Object> list) {
                nameTV.setText(item.readingName);
                progressBar.setIndeterminate(false);
                progressBar.setMax(100);
                // The cast truncates, so 0.999 shows 99 rather than 100.
                progressBar.setProgress((int) (item.percentageRead * 100));
                //textColorPrimaryDark
                icon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.textColorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
                // Both colors come from getActivity(), so the dialog must still be attached when a
                // row binds.
                card.setCardBackgroundColor(ContextCompat.getColor(getActivity(), (item.selected? R.color.selectedCard : R.color.bpWhite)));
            }
            @Override
            public void unbindView(RecentReadingsItem item) {
                // Only text and progress are reset; bindView sets the icon tint and card color
                // again on every bind.
                nameTV.setText(null);
                progressBar.setProgress(0);
            }
        }
    }

}
