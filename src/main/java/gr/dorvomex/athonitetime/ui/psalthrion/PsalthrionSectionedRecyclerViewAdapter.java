/*
 * Nothing is added to TitleSectionedRecyclerViewAdapter; the constructor forwards the header
 * layout id, the id of the title view in it and the wrapped item adapter unchanged.
 */
package gr.dorvomex.athonitetime.ui.psalthrion;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import gr.dorvomex.athonitetime.ui.TitleSectionedRecyclerViewAdapter;

/**
 * The psalter list with title-only header rows between its items.
 */
public class PsalthrionSectionedRecyclerViewAdapter extends TitleSectionedRecyclerViewAdapter {

    public PsalthrionSectionedRecyclerViewAdapter(Context context, int headerLayoutId, int titleId, RecyclerView.Adapter baseAdapter) {
        super(context, headerLayoutId, titleId, baseAdapter);
    }
}
