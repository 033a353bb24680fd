package it.gmariotti.cardslib.library.cards.actions;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * Stand-in for cardslib's BaseSupplementalAction: one action of a material card's actions row,
 * found there by its view id; a click on that view calls the listener with the card.
 */
public abstract class BaseSupplementalAction {

    public interface OnActionClickListener {
        void onClick(Card card, View view);
    }

    protected Context mContext;
    protected int mActionId;
    protected OnActionClickListener mOnActionClickListener;

    public BaseSupplementalAction(Context context, int actionId) {
        mContext = context;
        mActionId = actionId;
    }

    public void setOnActionClickListener(OnActionClickListener onActionClickListener) {
        mOnActionClickListener = onActionClickListener;
    }

    /** Ties this action to its view in the card's actions row. */
    public void bind(Card card, View actionsView) {
        View view = actionsView.findViewById(mActionId);
        if (view != null) {
            view.setOnClickListener(v -> {
                if (mOnActionClickListener != null) {
                    mOnActionClickListener.onClick(card, v);
                }
            });
        }
    }
}
