/*
 * The constructor only hands the header layout, the title view id inside that layout and the
 * wrapped item adapter to TitleSectionedRecyclerViewAdapter, which does all the work.
 */
package gr.dorvomex.athonitetime.ui.eortologio;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import gr.dorvomex.athonitetime.ui.TitleSectionedRecyclerViewAdapter;

/**
 * The feast list with title-only header rows between its items.
 */
public class EortologioSectionedRecyclerViewAdapter extends TitleSectionedRecyclerViewAdapter {

    public EortologioSectionedRecyclerViewAdapter(Context context, int headerLayoutId, int titleId, RecyclerView.Adapter baseAdapter) {
        super(context, headerLayoutId, titleId, baseAdapter);
    }
}
