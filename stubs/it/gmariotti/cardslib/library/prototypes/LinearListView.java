package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Stand-in for cardslib's LinearListView: a vertical LinearLayout showing every row of a
 * CardWithList's adapter, rebuilt whenever the adapter changes (no scrolling of its own). A click
 * on a row reaches its object's OnItemClickListener; with no rows the empty view shows instead.
 */
public class LinearListView extends LinearLayout {

    private ListAdapter mAdapter;
    private View mEmptyView;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRows();
        }

        @Override
        public void onInvalidated() {
            fillRows();
        }
    };

    public LinearListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mObserver);
        fillRows();
    }

    private void fillRows() {
        removeAllViews();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final int position = i;
            final CardWithList.ListObject object = (CardWithList.ListObject) mAdapter.getItem(i);
            View row = mAdapter.getView(i, null, this);
            row.setOnClickListener(v -> {
                if (object.getOnItemClickListener() != null) {
                    object.getOnItemClickListener().onItemClick(this, v, position, object);
                }
            });
            addView(row);
        }
        boolean empty = mAdapter.getCount() == 0;
        setVisibility(empty ? GONE : VISIBLE);
        if (mEmptyView != null) {
            mEmptyView.setVisibility(empty ? VISIBLE : GONE);
        }
    }
}
