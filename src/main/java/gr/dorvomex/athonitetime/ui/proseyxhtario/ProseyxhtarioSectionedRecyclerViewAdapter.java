package gr.dorvomex.athonitetime.ui.proseyxhtario;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import gr.dorvomex.athonitetime.ui.TitleSectionedRecyclerViewAdapter;

/**
 * The prayer book list with title-only header rows between its items.
 */
public class ProseyxhtarioSectionedRecyclerViewAdapter extends TitleSectionedRecyclerViewAdapter {

    public ProseyxhtarioSectionedRecyclerViewAdapter(Context context, int headerLayoutId, int titleId, RecyclerView.Adapter baseAdapter) {
        super(context, headerLayoutId, titleId, baseAdapter);
    }
}
