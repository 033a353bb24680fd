package gr.dorvomex.athonitetime.ui;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * LinearLayoutManager for the lists that wrap their adapter in a sectioned adapter and refill it
 * from a background load. Predictive item animations are turned off: they lay out the old and
 * new positions together, and while a sectioned list is being refilled the two can disagree,
 * which makes RecyclerView stop with "Inconsistency detected".
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
