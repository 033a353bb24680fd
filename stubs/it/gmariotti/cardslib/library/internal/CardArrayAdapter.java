package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.List;

/**
 * Stand-in for cardslib's CardArrayAdapter: an adapter of cards for a CardListView; each row is a
 * CardViewNative showing its card.
 */
public class CardArrayAdapter extends ArrayAdapter<Card> {

    public CardArrayAdapter(Context context, List<Card> cards) {
        super(context, 0, cards);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardViewNative cardView;
        if (convertView instanceof CardViewNative) {
            cardView = (CardViewNative) convertView;
        } else {
            cardView = new CardViewNative(getContext());
            cardView.setUseCompatPadding(true);
        }
        cardView.setCard(getItem(position));
        return cardView;
    }
}
