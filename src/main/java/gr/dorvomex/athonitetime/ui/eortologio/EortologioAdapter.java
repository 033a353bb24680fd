package gr.dorvomex.athonitetime.ui.eortologio;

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
import gr.dorvomex.athonitetime.eortologio.db.EortiModel;
import gr.dorvomex.athonitetime.utils.Utilities;

import java.io.InputStream;
import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * Adapter χρησιμοποιούμενος από το {@link EortologioFragment} για την εμφάνιση των εορτών της ημέρας.
 */

public class EortologioAdapter extends RecyclerView.Adapter<EortologioAdapter.EortologioViewHolder>  {

   private final Context context;
   /**
    * Always overwritten by the constructor.
    */
   private boolean useOldCalendar = true;
   private MainActivity mainActivity;

    private ArrayList<EortologioDataObject> items;
    private ArrayList<EortologioSectionedRecyclerViewAdapter.Section> sections;

    /**
     * Κατασκευαστής
     * @param context Αναφορά στο context της εφαρμογής
     * @param date Τρέχουσα ημερομηνία του Ημερολογίου
     * @param mainActivity Αναφορά στο Main Activity για εμφάνιση modal παραθύρων κ.λπ.
     * @param eortes Eορτές που εμφανίζονται από τον adapter
     */
   public EortologioAdapter(Context context, DateTime date, boolean returnOldCalendar, MainActivity mainActivity, ArrayList<EortiModel> eortes) {
       super();
       this.context = context;
       this.mainActivity = mainActivity;
       this.useOldCalendar = returnOldCalendar;
       this.items = new ArrayList<>();
       this.sections = new ArrayList<>();
       // This is the same path that later refreshes use. Notifications sent before the adapter is
       // attached reach no observer.
       updateDataForDate(date, this.useOldCalendar,  eortes);
    }

    /**
     * Προσθέτει ένα αντικείμενο σε μια συγκεκριμένη θέση στα δεδομένα του Adapter (items).
     * Προκαλεί επανασχεδίαση της απεικόνισης της καταχώρησης. Αν έχει οριστεί {@code position==-1}, τότε προστίθεται στο τέλος.
     */
    public void add(EortologioDataObject item, int position) {
         // Only -1 means append. Any other position outside 0..size throws from ArrayList.add.
         if (position==-1) { position = getItemCount(); }
        items.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Μέθοδος που επιστρέφει το μέγεθος των στοιχείων {@link #items}
     */
    @Override
    public int getItemCount() {
         return items.size();
    }

    /**
     * Επιστρέφει τα sections που αφορούν την εμφάνιση των δεδομένων. Για τώρα μόνο μία κατηγορία, για τη συγκεκριμένη ημέρα
     */
    public ArrayList<EortologioSectionedRecyclerViewAdapter.Section> getSections() {
         return this.sections;
    }

    /**
     * Αφαίρεση του στοιχείου από την καθορισμένη θέση {@code position}. Αν υπάρξει, ενημερώνει ότι η καταχώρηση έχει αφαιρεθεί.
     * @param position Θέση από την οποία αφαιρείτε η καταχώρηση
     */
    public void remove(int position) {
        // Positions at or past the end are ignored without notice. A negative position throws.
        if (position < getItemCount()) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Αφαίρεση όλων των στοιχείων {@link #items}. Κλήση της {@link #remove(int)}.
     */
    public void removeAll() {
        // Items are removed from the front one at a time, so that each removal is notified
        // separately.
        while (getItemCount() > 0) {
            remove(0);
        }
    }

    /**
     * Μέθοδος που ενημερώνει τα δεδομένα που εμφανίζονται στο Adapter για υποστήριξη της νέας ημερομηνίας
     * @param date Η νέα ημερομηνία στην οποία επαναφορτίζονται τα δεδομένα
     */
    public void updateDataForDate(DateTime date, boolean useOldCalendar, ArrayList<EortiModel> eortes) {
        // The flag is stored as passed and forwarded unchanged to both generators.
        this.useOldCalendar = useOldCalendar;
        // The old entries are removed, with notifications, before the list is replaced. This keeps
        // the removal and insertion notices consistent with the old and new lists.
        this.removeAll();
        // items is replaced by a new list rather than filled in place.
        items = EortologioDataObject.generateEortologioForDay(this.context, date, this.useOldCalendar, eortes);
        sections = EortologioDataObject.generateSectionHeadersForDay(date, this.useOldCalendar, this.context);
        for (int i = 0; i < items.size(); i++) {
            notifyItemInserted(i);
        }
    }

    /**
     * ViewHolder που κατασκευάζεται για το κάθε στοιχείο της προβολής
     */
    public class EortologioViewHolder extends RecyclerView.ViewHolder {

       public final ImageView photo;
       public final TextView eorth;
       public final TextView eidosAgioyEorths;
       public final View cardView;

        /**
         * Κατασκευαστής για το ViewHolder
         * @param view Αναφορά στο στοιχείο (view) της εμφάνισης που διαχειρίζεται το ViewHolder
         */
       public EortologioViewHolder(View view) {
            super(view);
            cardView = view;
            photo = (ImageView) view.findViewById(R.id.eortologioentry_icon);
            eorth = (TextView) view.findViewById(R.id.eortologioentry_eorth);
            eidosAgioyEorths = (TextView) view.findViewById(R.id.eortologioentry_typoseorths);
       }

        /**
         * Εμφανίζει το dialog για την καταχώρηση αυτή.
         */
       public void onClick() {
          // NO_POSITION appears while the holder is being removed or the data changed and no new
          // layout has run yet; the click is then dropped.
          if (this.getAdapterPosition() != RecyclerView.NO_POSITION) {
             // getAdapterPosition counts the section header that the wrapping adapter puts at
             // position 0, so item k of items sits at adapter position k + 1.
             final EortologioDataObject elem = EortologioAdapter.this.items.get(this.getAdapterPosition() - 1);      //αφαιρούμε ένα επειδή υπάρχει το header
             // Entries whose life and troparion are both present but blank open no dialog.
             if (elem.isEmpty()) return;
             EortologioAdapter.this.mainActivity.showEortologioEntry(elem);
          }
       }
    }

    /**
     * Μέθοδος που κάνει bind τα στοιχεία από το dataset στο ViewHolder.
     * @param holder Η τρέχουσα instance του ViewHolder
     * @param position Η θέση της εγγραφής στη πηγή αντικειμένων
     */
   @Override
   public void onBindViewHolder(final EortologioViewHolder holder, int position) {
      String eorthAsHTML = this.items.get(position).mEorth;
      // Stored text can hold escaped tags; turning them back into real tags lets Html.fromHtml
      // render them as markup. Other entities are left for fromHtml to decode.
      eorthAsHTML = eorthAsHTML.replace("&lt;", "<");
      eorthAsHTML = eorthAsHTML.replace("&gt;", ">");
      holder.eorth.setText(Html.fromHtml(eorthAsHTML));

      // mEidosAgioyEorths must not be null here. Whitespace-only text counts as empty and hides
      // the row.
      if (!this.items.get(position).mEidosAgioyEorths.trim().isEmpty()) {
         holder.eidosAgioyEorths.setText(this.items.get(position).mEidosAgioyEorths);
         holder.eidosAgioyEorths.setVisibility(View.VISIBLE);
      }
      else {
         // Holders are recycled, so the text is cleared and the view set to GONE. Without this, an
         // earlier item's type would show through and still take up space.
         holder.eidosAgioyEorths.setText("");
         holder.eidosAgioyEorths.setVisibility(View.GONE);
      }

      // The default cross is set first so that a recycled holder never keeps the previous item's
      // photo. It also stays as the fallback if any step below fails.
      holder.photo.setImageResource(R.mipmap.ic_holy_cross);

      if (this.items.get(position).mPhoto != null) {
         if (!this.items.get(position).mPhoto.isEmpty()) {
            String photoPath = "images/" + this.items.get(position).mPhoto;
            int photoWidth = 0;
            int photoHeight = 0;
            try {
               BitmapFactory.Options options = new BitmapFactory.Options();
               // With inJustDecodeBounds, only the size is read into outWidth/outHeight. No bitmap
               // is allocated.
               options.inJustDecodeBounds = true;
               try (InputStream photoStream = mainActivity.getAssets().open(photoPath)) {
                  BitmapFactory.decodeStream(photoStream, null, options);
               }
               photoWidth = options.outWidth;
               photoHeight = options.outHeight;

               // Only images wider than 40dp are scaled down, keeping the aspect ratio. For
               // example, at 120 px for 40dp, a 300x450 image becomes 120x180. Narrower images
               // keep their own size.
               int desiredWidth = Utilities.dpToPixels(this.context, 40);
               if (desiredWidth < photoWidth) {
                  photoHeight = (int) ((double) (photoHeight * desiredWidth) * 1.0 / photoWidth * 1.0);
                  photoWidth = desiredWidth;
               }

               try {
                  Glide.with(mainActivity.getApplicationContext())
                          .load("file:///android_asset/" + photoPath)
                          .override(photoWidth, photoHeight)
                          .into(holder.photo);
               }
               catch (Exception exGlide) {
                  // παραμένει το προεπιλεγμένο εικονίδιο
               }
            }
            catch (Exception ex) {
               // η εικόνα δεν διαβάστηκε, παραμένει το προεπιλεγμένο εικονίδιο
            }
         }
      }

      // The listener is set again on every bind. holder.onClick reads the position at click time,
      // so a recycled holder opens its current item.
      holder.cardView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            holder.onClick();
         }
      });
   }

    /**
     * Μέθοδος που επιστρέφει ένα view holder για το κάθε στοιχείο
     */
    @Override
    public EortologioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         final View view = LayoutInflater.from(this.context).inflate(R.layout.eortologio_cardview, parent, false);
         return new EortologioViewHolder(view);
    }

}
