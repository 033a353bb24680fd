package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.cardview.widget.CardView;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * Stand-in for cardslib's CardViewNative: a CardView that shows a Card. setCard puts the card's
 * views beneath the children the layout declares inside it, which stay on top (e.g. over the
 * image). When a list marks it activated (a checked row) it is shaded.
 */
public class CardViewNative extends CardView {

    private Card mCard;
    private View mCardContent;

    public CardViewNative(Context context) {
        this(context, null);
    }

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        StateListDrawable checked = new StateListDrawable();
        checked.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(0x33000000));
        setForeground(checked);
    }

    public void setCard(Card card) {
        if (mCardContent != null) {
            removeView(mCardContent);
        }
        mCard = card;
        mCardContent = card.createView(this);
        addView(mCardContent, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public Card getCard() {
        return mCard;
    }
}
