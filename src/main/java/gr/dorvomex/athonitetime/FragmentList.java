/*
 * Fills the list with fifty fixed strings, "Item 1" to "Item 50", and hands them to the
 * ListFragment through an ArrayAdapter that uses the platform's one-line row layout; the base
 * class builds the actual list view.
 */
package gr.dorvomex.athonitetime;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.fragment.app.ListFragment;

import java.util.ArrayList;

public class FragmentList extends ListFragment {

    ArrayList<String> items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        items = new ArrayList<String>();
        for (int i = 0; i < 50; i++) {
            items.add("Item " + (i + 1));
        }

        setListAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, items));

        // The adapter must be set first; the inherited view then shows these rows.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
