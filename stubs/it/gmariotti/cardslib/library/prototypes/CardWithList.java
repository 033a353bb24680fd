/*
 * init asks the subclass for card setup, an optional header and the row objects, then wraps a copy
 * of that row list in an ArrayAdapter. Its getView inflates getChildLayoutId only when no view is
 * recycled and leaves the filling to setupChildView. createInnerView later passes that adapter to
 * a LinearListView and adds the empty layout only for a non-zero id, so init runs first.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for cardslib's CardWithList: a card whose inner part is a list, one row per object of
 * initChildren, each inflated from getChildLayoutId and filled by setupChildView; a click on a
 * row reaches that object's OnItemClickListener. With no rows it shows the empty layout given.
 */
public abstract class CardWithList extends Card {

    public interface ListObject {
        OnItemClickListener getOnItemClickListener();
    }

    public interface OnItemClickListener {
        void onItemClick(LinearListView parent, View view, int position, ListObject object);
    }

    public static class DefaultListObject implements ListObject {

        protected Card mParentCard;
        private OnItemClickListener mOnItemClickListener;

        public DefaultListObject(Card parentCard) {
            mParentCard = parentCard;
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
        }

        @Override
        public OnItemClickListener getOnItemClickListener() {
            return mOnItemClickListener;
        }
    }

    private ArrayAdapter<ListObject> mLinearListAdapter;
    private int mEmptyViewLayoutId;

    public CardWithList(Context context) {
        super(context);
    }

    /** Sets the card up: initCard, then its header, then its rows. */
    public void init() {
        initCard();
        CardHeader header = initCardHeader();
        if (header != null) {
            addCardHeader(header);
        }
        mLinearListAdapter = new ArrayAdapter<ListObject>(mContext, 0, new ArrayList<>(initChildren())) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(getChildLayoutId(), parent, false);
                }
                return setupChildView(position, getItem(position), convertView, parent);
            }
        };
    }

    protected abstract void initCard();

    protected abstract CardHeader initCardHeader();

    protected abstract List<ListObject> initChildren();

    public abstract View setupChildView(int childPosition, ListObject object, View convertView, ViewGroup parent);

    public abstract int getChildLayoutId();

    public void setEmptyViewViewStubLayoutId(int layoutId) {
        mEmptyViewLayoutId = layoutId;
    }

    public ArrayAdapter<ListObject> getLinearListAdapter() {
        return mLinearListAdapter;
    }

    @Override
    protected View createInnerView(ViewGroup parent) {
        LinearLayout box = new LinearLayout(mContext);
        box.setOrientation(LinearLayout.VERTICAL);
        LinearListView list = new LinearListView(mContext);
        box.addView(list);
        if (mEmptyViewLayoutId != 0) {
            View empty = LayoutInflater.from(mContext).inflate(mEmptyViewLayoutId, box, false);
            box.addView(empty);
            list.setEmptyView(empty);
        }
        list.setAdapter(mLinearListAdapter);
        return box;
    }
}
