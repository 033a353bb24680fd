package it.gmariotti.cardslib.library.cards.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.cards.actions.BaseSupplementalAction;
import it.gmariotti.cardslib.library.internal.Card;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for cardslib's BaseMaterialCard: a card with a large image (its thumbnail, made by
 * build()) and, below the rest, a row of supplemental actions inflated from the layout id given;
 * each action is tied to the view with its id in that row.
 */
public abstract class BaseMaterialCard extends Card {

    protected final List<BaseSupplementalAction> mSupplementalActions = new ArrayList<>();
    protected int mSupplementalActionsLayoutId;

    public BaseMaterialCard(Context context, int innerLayout) {
        super(context, innerLayout);
    }

    /** Makes the card's parts, above all its thumbnail; builders call it once the card is set. */
    public abstract void build();

    public void addSupplementalAction(BaseSupplementalAction action) {
        mSupplementalActions.add(action);
    }

    public void setLayout_supplemental_actions_id(int layoutId) {
        mSupplementalActionsLayoutId = layoutId;
    }

    @Override
    protected View createActionsView(ViewGroup parent) {
        if (mSupplementalActionsLayoutId == 0) {
            return null;
        }
        View actions = LayoutInflater.from(mContext).inflate(mSupplementalActionsLayoutId, parent, false);
        for (BaseSupplementalAction action : mSupplementalActions) {
            action.bind(this, actions);
        }
        return actions;
    }
}
