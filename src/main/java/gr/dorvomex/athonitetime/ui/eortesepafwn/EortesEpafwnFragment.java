/*
 * Shows a scrolling list of EortiEpafis entries as cards with an avatar and a name. newInstance
 * stores the list in the fragment arguments, onCreate reads it back and builds an ItemAdapter
 * wrapped by a FastAdapter, and onCreateView attaches that adapter to a RecyclerView. The view
 * then fills the list shortly after it is created, wrapping each entry in an EortiEpafisItem row
 * whose ViewHolder draws the contact's name, color, initials and optional image.
 */
package gr.dorvomex.athonitetime.ui.eortesepafwn;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.adapters.ItemAdapter;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.mikepenz.fastadapter.listeners.OnClickListener;
import com.mikepenz.itemanimators.ScaleYAnimator;

import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.ui.AvatarView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EortesEpafwnFragment extends Fragment {

    private OnFragmentInteractionListener fragmentListener;
    private FastAdapter<EortiEpafisItem> fastAdapter;
    private ItemAdapter<EortiEpafisItem> itemAdapter;
    private RecyclerView recyclerView;

    /**
     * Stays null until onCreate copies it from the arguments; the delayed fill in onCreateView
     * iterates it.
     */
    private ArrayList<EortiEpafis> epafes = null;

    public static EortesEpafwnFragment newInstance(final ArrayList<EortiEpafis> epafes) {
        EortesEpafwnFragment fragment = new EortesEpafwnFragment();
        Bundle args = new Bundle();
        // A null list is replaced by an empty one, so the delayed fill then produces zero rows.
        args.putSerializable("epafes", (epafes == null) ? new ArrayList<EortiEpafis>() : epafes);
        fragment.setArguments(args);
        return fragment;
    }

    public EortesEpafwnFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Does nothing while no listener is set.
     */
    public void onButtonPressed(Uri uri) {
        if (fragmentListener != null) {
            fragmentListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Unchecked cast of the list that newInstance stored under the same key.
            this.epafes = (ArrayList<EortiEpafis>) getArguments().getSerializable("epafes");
        }

        //configure our fastAdapter
        // create the adapter
        itemAdapter = new ItemAdapter<>();
        // create the managing FastAdapter, by passing in the itemAdapter
        fastAdapter = FastAdapter.with(Arrays.asList(itemAdapter));

        // Reports every row click as consumed and does nothing else with it.
        fastAdapter.withOnClickListener(new OnClickListener<EortiEpafisItem>() {
            @Override
            public boolean onClick(View v, IAdapter<EortiEpafisItem> adapter, EortiEpafisItem item, int position) {
                return true;
            }
        });


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_eortes_epafwn_framgnet, container, false);

        // The adapter was already built in onCreate, so it can be attached here as soon as the
        // view exists.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.eortes_epafwn_recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(fastAdapter);
        recyclerView.setItemAnimator(new ScaleYAnimator());
        // Row add and remove animations each last 50 ms.
        recyclerView.getItemAnimator().setAddDuration(50);
        recyclerView.getItemAnimator().setRemoveDuration(50);
        recyclerView.setNestedScrollingEnabled(false);

        // fill the list after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Rows keep the order of epafes: with three contacts, index takes the values 0, 1
                // and 2, so each item is appended at the end.
                List<EortiEpafisItem> items = new ArrayList<>(epafes.size());
                int index = 0;
                for (EortiEpafis epafi : epafes) {
                    items.add(index++, new EortiEpafisItem(epafi));
                }
                itemAdapter.set(items);
                // Adapter state is restored only after the items are set, so the restored state
                // has rows to apply to; the runnable captures the savedInstanceState passed to
                // onCreateView.
                fastAdapter.withSavedInstanceState(savedInstanceState);
            }
        }, 20);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    /**
     * One list row per EortiEpafis. The layout and the type id tell the FastAdapter how to inflate
     * the row and which rows can share views.
     */
    public class EortiEpafisItem extends AbstractItem<EortiEpafisItem, EortiEpafisItem.ViewHolder> {

        public EortiEpafis contact;

        public EortiEpafisItem(EortiEpafis contact) {
            this.contact = contact;
        }

        @NonNull
        @Override
        public ViewHolder getViewHolder(@NonNull final View v) {
            return new ViewHolder(v);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.item_eorti_epafis;
        }

        @Override
        public int getType() {
            return R.id.fastadapter_eortiepafisitem_id;
        }

        /**
         * The three view fields are filled by ButterKnife.bind in the constructor from the ids in
         * the annotations.
         */
        protected class ViewHolder extends FastAdapter.ViewHolder<EortiEpafisItem> {

            @BindView(R.id.card_view_eorti_epafis_item)
            CardView card;

            @BindView(R.id.eorti_epafis_avatar)
            AvatarView avatarView;

            @BindView(R.id.eorti_epafis_details)
            TextView epafiDetails;

            public ViewHolder(final View view) {
                super(view);
                ButterKnife.bind(this, view);
            }

            @Override
            public void bindView(EortiEpafisItem item, @NonNull final List<Object> payloads) {
                // Runs on every bind, including for recycled holders, so the initials are computed
                // again each time.
                epafiDetails.setText(item.contact.contactName);
                avatarView.setBackgroundColor(item.contact.backgroundColor);
                avatarView.setInitials(item.contact.getInitials());
                // Without an image URI the avatar is left with only its color and initials.
                if (item.contact.imageURI != null) {
                    avatarView.setAvatarImageURI(item.contact.imageURI);
                }
            }

            @Override
            public void unbindView(@NonNull final EortiEpafisItem item) {
                // Only the text is cleared when a row leaves the screen.
                epafiDetails.setText(null);
            }
        }
    }

}
