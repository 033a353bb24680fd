/*
 * Lists the kathismata of the psalter as cards and, on a tap, opens the chosen one as themed HTML.
 * updateData fills dataObjects and the section-header list from PsalthrionDataObject. A tap
 * converts the adapter position through sectionedPositionToPosition and starts a
 * PsalthrionLoadThread. That thread waits for decryption and then posts ShowPsalthrionRunnable,
 * which calls back into buildKathismaHtml and toThemedHtml. These helpers all read mainActivity,
 * which must be set before updateData runs; the constructor does this.
 */
package gr.dorvomex.athonitetime.ui.psalthrion;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.eortologio.db.EortologionDBHelper;
import gr.dorvomex.athonitetime.eortologio.db.PsalthrionModel;
import gr.dorvomex.athonitetime.utils.Utilities;

import java.util.ArrayList;

public class PsalthrionAdapter extends RecyclerView.Adapter<PsalthrionAdapter.PsalthrionViewHolder> {

    private ArrayList<PsalthrionDataObject> dataObjects;
    private ArrayList<PsalthrionSectionedRecyclerViewAdapter.Section> sections;
    private final Context context;
    MainActivity mainActivity;

    //Concatenates the HTML of all given psalms
    private String formatPsalmos(ArrayList<PsalthrionModel> psalmoi) {
        String psalmosOutput = "";

        // A null or empty list yields an empty string.
        if (psalmoi!=null && !psalmoi.isEmpty()) {
            for (PsalthrionModel p: psalmoi) {
                psalmosOutput += p.formatPsalmosInHTML();
            }
        }
        return psalmosOutput;
    }

    //HTML for section
    final String toThemedHtml(String html2) {
        // The theme must be 0, 1 or 2, because it indexes the three-entry color arrays.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mainActivity);
        int readingsTheme = preferences.getInt("pref_general_readings_theme", 0);

        // Themes 0 and 1 share colors; theme 2 uses white for both body and headings.
        String[] detailColor = new String[] {"black", "black", "#ffffff"};
        String[] headingColor = new String[] {"red", "red", "#ffffff"};

        // Adds a centered, randomly picked ornament image in front, then colors paragraphs and h1
        // headings. Because <p> is rewritten before <h1>, the <p> inserted for headings gets only
        // the heading color.
        String html = ("<center><br><img src=\"" + Utilities.randromlyPickDrawableResourceName("kosm") + "\"/><br></center>" + html2)
                .replace("<p>", "<p><font color='" + detailColor[readingsTheme] + "'>")
                .replace("</p>", "</font></p>")
                .replace("<h1>", "<center><p><b><font color='" + headingColor[readingsTheme] + "'>")
                .replace("</h1>", "</font></b></p></center>");

        if (readingsTheme == 2) {
            //Theme 2 - use bold and italic headings
            html = html.replace("<h2>", "<center><p><b><font color='" + headingColor[readingsTheme] + "'>")
                    .replace("</h2>", "</font></b></p></center>")
                    .replace("<red>", "<i><font color='" + headingColor[readingsTheme] + "'>")
                    .replace("</red>", "</font></i>");

        } else {
            //Other themes - use red
            html = html.replace("<h2>", "<center><p><font color='" + headingColor[readingsTheme] + "'>")
                    .replace("</h2>", "</font></p></center>")
                    .replace("<red>", "<font color='" + headingColor[readingsTheme] + "'>")
                    .replace("</red>", "</font>");
        }

        // Verse-number spans become small colored superscripts, each <hr> becomes an ornament
        // image, and tabs and newlines become spaces.
        html = html.replace("<span class=\"ss\">", "<sup><small><font color='#6dc7fc'>")
                .replace("</span>", "</font></small></sup>")
                .replace("<hr>", "<center><br><img src=\"kosm5\"/><br></center>")
                .replaceAll("\t", " ")
                .replaceAll("\n", " ");

        // Adds blank space after the last line of text.
        html = html + "<center>&nbsp;<br><br></center>";
        return html;
    }


    /**
     * Returns a kathisma's h1 title, with the Greek numeral and the Arabic number in parentheses,
     * followed by the HTML of every psalm in it. The result is not yet themed; toThemedHtml later
     * rewrites the h1.
     */
    final String buildKathismaHtml(int kathisma, EortologionDBHelper eortologionDBHelper) {
        String psalthrioTitle = "<h1>" + mainActivity.getString(R.string.PSALT_KATHISMA) + " " + Utilities.toGreekNumeral(kathisma) + " (" + kathisma + ")</h1>";

        String psaltirionText = formatPsalmos(eortologionDBHelper.getKathismaPsalthrioy(kathisma));

        return psalthrioTitle + psaltirionText + "<br>";
    }

    /**
     * Converts a position that counts section headers into an index into dataObjects. Every
     * section whose sectionedPosition is at or below the position lowers it by one. The loop stops
     * at the first larger one, so sections must be in ascending order. Example: with one section
     * at 0, position 5 maps to 4.
     */
    private int sectionedPositionToPosition(int sectionedPosition) {
        int offset = 0; // offset caused by the sections
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).sectionedPosition <= sectionedPosition) {
                offset--;
            } else {
                break;
            }
        }

        return sectionedPosition + offset;
    }

    /**
     * The list is filled at once, so the adapter has items before it is attached.
     */
    public PsalthrionAdapter(Context context, MainActivity mainActivity) {
        this.context = context;
        this.mainActivity = mainActivity;
        this.dataObjects = new ArrayList<>();
        this.sections = new ArrayList<>();

        updateData();
    }


    public class PsalthrionViewHolder extends RecyclerView.ViewHolder {

        public final View cardView;
        public final ImageView photo;
        public final TextView kathismaTitle;

        public PsalthrionViewHolder(View view) {
            super(view);

            this.cardView = view;
            this.photo = (ImageView) view.findViewById(R.id.psalthrionentry_icon);
            this.kathismaTitle = (TextView) view.findViewById(R.id.psalthrionentry_title);
        }

        /**
         * Loading runs on a separate thread, so waiting for decryption does not hold up the UI
         * thread.
         */
        public void onClick() {

            int adapterPosition = getAdapterPosition();
            // A holder being removed or rebound has no position, and the tap is then ignored.
            if (adapterPosition != RecyclerView.NO_POSITION) {

                PsalthrionDataObject psalthrioKathisma = dataObjects.get(sectionedPositionToPosition(adapterPosition));

                new PsalthrionLoadThread(PsalthrionAdapter.this, psalthrioKathisma).start();
            }
        }
    }

    public void add(PsalthrionDataObject kathisma, int position) {
        // -1 appends; any other position must lie between 0 and the current count.
        if (position == -1) position = getItemCount();

        dataObjects.add(position, kathisma);
        notifyItemInserted(position);
    }

    @Override
    public PsalthrionAdapter.PsalthrionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.psalthrion_cardview, viewGroup, false);
        PsalthrionViewHolder viewHolder = new PsalthrionViewHolder(view);

        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return dataObjects.size();
    }

    public ArrayList<PsalthrionSectionedRecyclerViewAdapter.Section> getSections() { return sections; }

    public void remove(int position) {
        // Positions at or beyond the count are ignored.
        if (position < getItemCount()) {
            dataObjects.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Removes from the front one row at a time and notifies each removal separately.
     */
    public void removeAll() {
       while (getItemCount()>0) {
            dataObjects.remove(0);
            notifyItemRemoved(0);
        }
    }

    /**
     * Clears the old rows with notifications, then replaces both lists and notifies each insertion
     * in order.
     */
    public void updateData() {
        removeAll();
        dataObjects = PsalthrionDataObject.generateKathismataList(mainActivity);
        sections = PsalthrionDataObject.generateSectionHeaders(mainActivity);

        for (int i = 0; i < dataObjects.size(); ++i) {
            notifyItemInserted(i);
        }

    }

    @Override
    public void onBindViewHolder(final PsalthrionAdapter.PsalthrionViewHolder psalthrionViewHolder, int i) {
        // Escaped angle brackets in the title are turned back into tags before Html.fromHtml
        // parses it.
        psalthrionViewHolder.kathismaTitle.setText(Html.fromHtml(dataObjects.get(i).mKathismaTitle.replace("&lt;", "<").replace("&gt;", ">")));
        psalthrionViewHolder.photo.setImageResource(R.drawable.ic_action_lyre);
        // Each bind sets a new listener. It reads the holder's current position only when tapped,
        // so a recycled card opens the right entry.
        psalthrionViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                psalthrionViewHolder.onClick();
            }
        });
    }


}
