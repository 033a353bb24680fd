package gr.dorvomex.athonitetime.ui.eortessearch;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import gr.dorvomex.athonitetime.ui.TitleSectionedRecyclerViewAdapter;

/**
 * The search results with title-only header rows between them.
 */
public class EortessearchSectionedRecyclerViewAdapter extends TitleSectionedRecyclerViewAdapter {

    private EortessearchFragment fragment;

    public EortessearchSectionedRecyclerViewAdapter(Context context, int headerLayoutId, int titleId, RecyclerView.Adapter baseAdapter, EortessearchFragment fragment) {
        super(context, headerLayoutId, titleId, baseAdapter);
        this.fragment = fragment;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (isSectionHeaderPosition(position)) {
            // The header names the current search, so tapping it opens the search box to change
            // the terms (or closes it when it is already open).
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragment.openSearch();
                }
            });
        }
    }
}
