/*
 * Supplies the card rows of the feast search list from a list of EortessearchDataObject entries,
 * and rebuilds that list whenever a new search term arrives. The adapter also keeps the section
 * header list for the same term. The fragment hands that list to a sectioned adapter, which wraps
 * this one and puts a header row above the cards. Binding turns each entry into one of two things:
 * a single "no results" message, or a card with an HTML title, an optional type label, optional
 * dates and an icon loaded from the app assets. Tapping a card closes the search box and asks the
 * activity to show the chosen entry.
 */
package gr.dorvomex.athonitetime.ui.eortessearch;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.utils.Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class EortessearchAdapter extends RecyclerView.Adapter<EortessearchAdapter.EortessearchViewHolder> {

    // A reference to the fragment.
    private EortessearchFragment mFragment;

    // A reference to the activity that contains the fragment.
    private MainActivity mActivity;

    // The context in which etch item resides.
    private final Context mContext;

    // The data that will be used to fill in the items.
    private ArrayList<EortessearchDataObject> mDataObjects;

    /**
     * Section headers for the current term. generateSectionHeaders always builds this as a
     * one-element list, with the header at position 0.
     */
    private ArrayList<EortessearchSectionedRecyclerViewAdapter.Section> mSections;

    /**
     * Starts with an empty search term. The data list is therefore empty, and the single header
     * carries only the base title until updateDataForSearchTerms runs.
     */
    public EortessearchAdapter(Context context, MainActivity activity, EortessearchFragment fragment) {
        this.mContext = context;
        this.mActivity = activity;
        this.mFragment = fragment;
        mDataObjects = EortessearchDataObject.generateEortesSearchEntriesForSearchStr(activity, "");
        mSections = EortessearchDataObject.generateSectionHeaders(context, "");
    }

    /**
     * An index of -1 appends at the end. Any other index goes to ArrayList.add as it is, and must
     * lie between 0 and the current size.
     */
    public void add(EortessearchDataObject dataObj, int index) {
        if(index == -1) {
            index = this.getItemCount();
        }
        mDataObjects.add(index, dataObj);
        notifyItemInserted(index);
    }

    @Override
    public int getItemCount() {
        return mDataObjects.size();
    }

    public ArrayList<EortessearchSectionedRecyclerViewAdapter.Section> getSections() {
        return this.mSections;
    }

    /**
     * An index at or past the end is ignored rather than thrown on.
     */
    public void remove(int index) {
        if(index >= this.getItemCount()) {
            return;
        }
        mDataObjects.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * Removing from the front one row at a time sends one removal notice per row, so the item
     * animator sees each row leave.
     */
    public void removeAll() {
        while (getItemCount() > 0) {
            this.remove(0);
        }
    }

    /**
     * The old rows are removed first so their removals are announced. Then the list and header are
     * replaced, and each new row is announced as inserted at its index. The header title changes
     * with the term, which is why the sections are rebuilt here too; the caller must pass the new
     * sections on to the sectioned adapter.
     */
    public void updateDataForSearchTerms(String searchTerms) {
        this.removeAll();
        this.mDataObjects = EortessearchDataObject.generateEortesSearchEntriesForSearchStr(this.mActivity, searchTerms);
        this.mSections = EortessearchDataObject.generateSectionHeaders(this.mActivity, searchTerms);
        for (int i = 0; i < this.mDataObjects.size(); i++) {
            this.notifyItemInserted(i);
        }
    }

    @Override
    public void onBindViewHolder(EortessearchViewHolder eortessearchViewHolder, int i) {
        // The placeholder row made when a search finds nothing has no text fields set, so it has
        // to be caught before any field is read.
        if(this.mDataObjects.get(i).mNoResults) {
            // The "no results".
            String str = this.mActivity.getString(R.string.eortes_search_no_results);
            // The string resource keeps its markup escaped. Turning &lt; and &gt; back into angle
            // brackets lets Html.fromHtml render it as tags.
            str = str.replace("&lt;", "<").replace("&gt;", ">");
            eortessearchViewHolder.eorth.setText(Html.fromHtml(str));
            eortessearchViewHolder.eidosAgioyEorths.setText("");
            eortessearchViewHolder.eidosAgioyEorths.setVisibility(View.GONE);
            eortessearchViewHolder.divider.setVisibility(View.GONE);
            eortessearchViewHolder.date.setText("");
            eortessearchViewHolder.date.setVisibility(View.GONE);
            eortessearchViewHolder.photo.setVisibility(View.GONE);
        } else {
            // Holders are recycled, so a view hidden for a placeholder row must be made visible
            // again here.
            eortessearchViewHolder.photo.setVisibility(View.VISIBLE);
            String eortologioEntry = this.mDataObjects.get(i).mEorth;
            eortologioEntry = eortologioEntry.replace("&lt;", "<").replace("&gt;", ">");
            eortessearchViewHolder.eorth.setText(Html.fromHtml(eortologioEntry));
            // A blank type label hides the view so it takes no space. The text is also cleared so
            // a recycled holder shows nothing stale.
            if (!this.mDataObjects.get(i).mEidosAgioyEorths.trim().isEmpty()) {
                eortessearchViewHolder.eidosAgioyEorths.setText(this.mDataObjects.get(i).mEidosAgioyEorths);
                eortessearchViewHolder.eidosAgioyEorths.setVisibility(View.VISIBLE);
            } else {
                eortessearchViewHolder.eidosAgioyEorths.setText("");
                eortessearchViewHolder.eidosAgioyEorths.setVisibility(View.GONE);
            }

            // The divider belongs to the date line and is shown or hidden together with it.
            if (!this.mDataObjects.get(i).mDateString.trim().isEmpty()) {
                eortessearchViewHolder.date.setText(Html.fromHtml(this.mDataObjects.get(i).mDateString));
                eortessearchViewHolder.date.setVisibility(View.VISIBLE);
                eortessearchViewHolder.divider.setVisibility(View.VISIBLE);
            } else {
                eortessearchViewHolder.date.setText("");
                eortessearchViewHolder.date.setVisibility(View.GONE);
                eortessearchViewHolder.divider.setVisibility(View.GONE);
            }

            // Default icon, replaced below if there is a photo.
            eortessearchViewHolder.photo.setImageResource(R.mipmap.ic_holy_cross);
            // The default icon set just above stays if the name is null or empty, if the asset
            // cannot be opened, or if any step of the loading throws.
            String photo = this.mDataObjects.get(i).mPhoto;
            if ((photo != null) && !photo.isEmpty()) {
                try {
                    // Retrieve the photo.
                    String imagePath = "images/" + this.mDataObjects.get(i).mPhoto;
                    // Get the image size to start with.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decoding with inJustDecodeBounds reads only the image size into outWidth and
                    // outHeight, without building a bitmap.
                    options.inJustDecodeBounds = true;
                    try (InputStream imageStream = mActivity.getAssets().open(imagePath)) {
                        BitmapFactory.decodeStream(imageStream, null, options);
                    } catch (IOException ex) {
                        // A null path marks the asset as unreadable and skips the Glide load
                        // below.
                        imagePath = null;
                    }
                    if (imagePath != null) {
                        int imageWidth = options.outWidth;
                        int imageHeight = options.outHeight;
                        // Images wider than 40 dp are shrunk to that width, and the height is
                        // scaled by the same factor. For example, a 200 x 150 image with maxWidth
                        // 100 px becomes 100 x 75. Narrower images keep their own size.
                        int maxWidth = Utilities.dpToPixels(mContext, 40);
                        if (maxWidth < imageWidth) {
                            // Scale down to the maximum width keeping the aspect ratio.
                            double scaledHeight = imageHeight * maxWidth;
                            double origWidth = imageWidth;
                            imageHeight = (int) (scaledHeight * 1.0 / origWidth * 1.0);
                            imageWidth = maxWidth;
                        }
                        // Glide loads the same asset by its android_asset URI at the size worked
                        // out above, and replaces the default icon once loaded.
                        Glide.with(mActivity.getApplicationContext()).load("file:///android_asset/" + imagePath).override(imageWidth, imageHeight).into(eortessearchViewHolder.photo);
                    }
                } catch (Exception ex) {
                    // Keep the default icon.
                }
            }

            // Update the onClick listener
            eortessearchViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                // The listener is set again on each bind so that it calls the holder now showing
                // this row.
                @Override
                public void onClick(View v) {
                    eortessearchViewHolder.onClick();
                }
            });
        }
    }

    @Override
    public EortessearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // Every row uses the same card layout; viewType is not consulted.
        view = LayoutInflater.from(mContext).inflate(R.layout.eortes_search_cardview, parent, false);

        return new EortessearchViewHolder(view);
    }

    /**
     * Holds the views of one card, looked up once when the holder is created.
     */
    public class EortessearchViewHolder extends RecyclerView.ViewHolder {

        /** The card view. */
        public final View cardView;

        public final ImageView photo;
        public final TextView eorth;
        public final TextView eidosAgioyEorths;
        public final View divider;
        public final TextView date;

        public EortessearchViewHolder(View itemView) {
            super(itemView);
            this.cardView = itemView;
            this.photo = (ImageView) itemView.findViewById(R.id.eortes_search_icon);
            this.eorth = (TextView) itemView.findViewById(R.id.eortes_search_eorth);
            this.eidosAgioyEorths = (TextView) itemView.findViewById(R.id.eortes_search_typoseorths);
            this.divider = itemView.findViewById(R.id.eortes_search_divider);
            this.date = (TextView)itemView.findViewById(R.id.eortes_search_date);
        }

        /**
         * Closes the search box and opens the tapped entry in the activity.
         */
        public void onClick() {
            // The position counts the header row that the sectioned adapter puts at 0, so the data
            // index is position - 1. For example, the first card at position 1 maps to
            // mDataObjects index 0.
            int position = this.getAdapterPosition();
            // A holder that is being removed or is not yet bound has no position, and the tap is
            // dropped.
            if(position == RecyclerView.NO_POSITION) {
                return;
            }
            // This only toggles the box shut; the list keeps showing the current results.
            mFragment.closeSearchWithoutChangingResults();
            // Position - 1 to account for the section header.
            final EortessearchDataObject dataObj = mDataObjects.get(position - 1);

            // If this is a valid item then use it.
            if (!dataObj.isEmpty()) {
                // Entries whose biography and troparia are both blank are not opened.
                mActivity.showEortologioEntry(dataObj);
            }
        }
    }
}
