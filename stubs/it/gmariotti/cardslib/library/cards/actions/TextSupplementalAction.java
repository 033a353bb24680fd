package it.gmariotti.cardslib.library.cards.actions;

import android.content.Context;

/**
 * Stand-in for cardslib's TextSupplementalAction: an action whose view is a text button; its word
 * is the one the actions layout gives that view.
 */
public class TextSupplementalAction extends BaseSupplementalAction {

    public TextSupplementalAction(Context context, int actionId) {
        super(context, actionId);
    }
}
