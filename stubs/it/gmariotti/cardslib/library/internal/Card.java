package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.gmariotti.cardslib.library.R;
import it.gmariotti.cardslib.library.view.CardViewNative;

/**
 * Stand-in for cardslib's Card: the model of one card. For a CardViewNative it builds, top to
 * bottom, the thumbnail (a large image), the header, the inner layout and what a subclass adds
 * below (supplemental actions); it binds them through the setupInnerViewElements methods, again
 * on every notifyDataSetChanged, and routes clicks and long clicks to its listeners. Partial click
 * areas: 1 the thumbnail, 2 the header, any other id the whole upper part (all but the actions).
 */
public class Card {

    public interface OnCardClickListener {
        void onClick(Card card, View view);
    }

    public interface OnLongCardClickListener {
        boolean onLongClick(Card card, View view);
    }

    protected Context mContext;
    protected int mInnerLayout;
    protected String mTitle;
    protected CardHeader mCardHeader;
    protected CardThumbnail mCardThumbnail;
    /** Cards cannot be swiped away here; the flag only keeps the caller's choice. */
    protected boolean mIsSwipeable;

    private OnCardClickListener mOnClickListener;
    private OnLongCardClickListener mOnLongClickListener;
    private final SparseArray<OnCardClickListener> mPartialListeners = new SparseArray<>();
    private CardViewNative mCardView;
    private ViewGroup mThumbnailFrame;
    private ImageView mImageView;
    private ViewGroup mHeaderFrame;
    private View mHeaderView;
    private ViewGroup mInnerFrame;
    private View mInnerView;

    public Card(Context context) {
        this(context, 0);
    }

    public Card(Context context, int innerLayout) {
        mContext = context;
        mInnerLayout = innerLayout;
    }

    public Context getContext() {
        return mContext;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setSwipeable(boolean swipeable) {
        mIsSwipeable = swipeable;
    }

    public void addCardHeader(CardHeader cardHeader) {
        mCardHeader = cardHeader;
    }

    public void addCardThumbnail(CardThumbnail cardThumbnail) {
        mCardThumbnail = cardThumbnail;
    }

    public void setOnClickListener(OnCardClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public void setOnLongClickListener(OnLongCardClickListener onLongClickListener) {
        mOnLongClickListener = onLongClickListener;
    }

    public void addPartialOnClickListener(int area, OnCardClickListener onClickListener) {
        mPartialListeners.put(area, onClickListener);
    }

    /**
     * Binds the inner layout; here only the title, into card_main_inner_simple_title if the layout
     * has one.
     */
    public void setupInnerViewElements(ViewGroup parent, View view) {
        TextView title = view == null ? null : (TextView) view.findViewById(R.id.card_main_inner_simple_title);
        if (title != null && mTitle != null) {
            title.setText(mTitle);
        }
    }

    /** Binds the card's views again with its current data, while a card view still shows it. */
    public void notifyDataSetChanged() {
        if (mCardView != null && mCardView.getCard() == this) {
            bindViews();
        }
    }

    /** Builds and binds the card's views for the given card view (called by its setCard). */
    public View createView(CardViewNative cardView) {
        mCardView = cardView;
        LinearLayout box = new LinearLayout(mContext);
        box.setOrientation(LinearLayout.VERTICAL);
        LinearLayout upper = new LinearLayout(mContext);
        upper.setOrientation(LinearLayout.VERTICAL);
        box.addView(upper);
        if (mCardThumbnail != null) {
            mThumbnailFrame = new FrameLayout(mContext);
            mImageView = new ImageView(mContext);
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mThumbnailFrame.addView(mImageView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(180)));
            upper.addView(mThumbnailFrame);
        }
        if (mCardHeader != null) {
            mHeaderFrame = new FrameLayout(mContext);
            mHeaderView = LayoutInflater.from(mContext).inflate(mCardHeader.mInnerLayout, mHeaderFrame, false);
            mHeaderFrame.addView(mHeaderView);
            upper.addView(mHeaderFrame);
        }
        mInnerFrame = new FrameLayout(mContext);
        mInnerView = createInnerView(mInnerFrame);
        if (mInnerView != null) {
            mInnerFrame.addView(mInnerView);
        }
        upper.addView(mInnerFrame);
        View actions = createActionsView(box);
        if (actions != null) {
            box.addView(actions);
        }

        if (mOnClickListener != null) {
            box.setOnClickListener(v -> mOnClickListener.onClick(this, v));
        }
        if (mOnLongClickListener != null) {
            box.setOnLongClickListener(v -> mOnLongClickListener.onLongClick(this, v));
        }
        for (int i = 0; i < mPartialListeners.size(); i++) {
            int area = mPartialListeners.keyAt(i);
            OnCardClickListener listener = mPartialListeners.valueAt(i);
            View target = area == 1 ? mThumbnailFrame : area == 2 ? mHeaderFrame : upper;
            if (target != null) {
                target.setOnClickListener(v -> listener.onClick(this, v));
            }
        }
        bindViews();
        return box;
    }

    /** The inner view, inflated from the inner layout; subclasses may build their own. */
    protected View createInnerView(ViewGroup parent) {
        return mInnerLayout == 0 ? null : LayoutInflater.from(mContext).inflate(mInnerLayout, parent, false);
    }

    /** A row shown below the card's upper part; none here. */
    protected View createActionsView(ViewGroup parent) {
        return null;
    }

    protected int dp(int dp) {
        return Math.round(dp * mContext.getResources().getDisplayMetrics().density);
    }

    private void bindViews() {
        if (mCardThumbnail != null) {
            mCardThumbnail.setupInnerViewElements(mThumbnailFrame, mImageView);
        }
        if (mCardHeader != null) {
            mCardHeader.setupInnerViewElements(mHeaderFrame, mHeaderView);
        }
        setupInnerViewElements(mInnerFrame, mInnerView);
    }
}
