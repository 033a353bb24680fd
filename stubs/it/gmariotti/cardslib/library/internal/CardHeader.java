package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.gmariotti.cardslib.library.R;

/**
 * Stand-in for cardslib's CardHeader: a card's header, inflated from the layout given, whose
 * title goes into that layout's card_header_inner_simple_title.
 */
public class CardHeader {

    protected Context mContext;
    final int mInnerLayout;
    protected String mTitle;

    public CardHeader(Context context, int innerLayout) {
        mContext = context;
        mInnerLayout = innerLayout;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setupInnerViewElements(ViewGroup parent, View view) {
        TextView title = (TextView) view.findViewById(R.id.card_header_inner_simple_title);
        if (title != null) {
            title.setText(mTitle);
        }
    }
}
