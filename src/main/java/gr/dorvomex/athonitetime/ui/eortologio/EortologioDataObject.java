package gr.dorvomex.athonitetime.ui.eortologio;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import gr.dorvomex.athonitetime.eortologio.db.EortiModel;
import gr.dorvomex.athonitetime.utils.time.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Κλάση που περιέχει τα δεδομένα μιας καταχώρησης του εορτολογίου για μια συγκεκριμένη ημέρα.
 */
public class EortologioDataObject {

    public DateTime mDate;
    public boolean mCalStyleOld;
    public String mEidosAgioyEorths; //το είδος της εορτής
    public String mEorth; //η περιγραφή της εορτής/περίστασης της ημέρας
    public String mBios; //ο βίος του Αγίου
    public String mTropario; //το τροπάριο του Αγίου
    public String mPhoto; //η εικόνα του Αγίου
    protected boolean mShowAI; //αν είναι ενεργοποιημένες οι προηγμένες λειτουργίες

    /**
     * EortologioDataObject Constructor
     * @param date Ημερομηνία αυτής της πληροφορίας
     * @param calendarStyleOld Αν το ημερολόγιο που χρησιμοποιήθηκε είναι το παλαιό
     * @param eorth Το όνομα της εορτής
     * @param eidosAgioyEorths Είδος εορτής, καθένα από τα τυχόν πολλά, μαζί σε μια συμβολοσειρά
     * @param bios Ο βίος του Αγίου, αν υπάρχει
     * @param tropario Το τροπάριο, αν υπάρχει
     */
    public EortologioDataObject(DateTime date, boolean calendarStyleOld, String eorth, String eidosAgioyEorths, String bios, String tropario, String photo, boolean aiEnabled) {
        this.mCalStyleOld = calendarStyleOld;

        this.mDate = date;
        // A null date falls back to now in the device's default zone. On the old calendar it is
        // shifted back 13 days; for example, 14 January becomes 1 January.
        if (this.mDate == null) {
            this.mDate = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
            if (this.mCalStyleOld) { this.mDate = this.mDate.minusDays(13); } // προσαρμογή σε παλαιό ημερολόγιο
        }
        this.mEorth = eorth;
        this.mEidosAgioyEorths = eidosAgioyEorths;
        this.mBios = bios;
        this.mTropario = tropario;
        this.mPhoto = photo;
        this.mShowAI = aiEnabled;
    }

    /**
     * Μέθοδος που δημιουργεί το εορτολόγιο της ημέρας από τις δοσμένες εορτές
     * @param c Το context της εφαρμογής
     * @param date Η ημερομηνία που ζητείται το εορτολόγιο
     * @return Array με τα δεδομένα για κάθε εορτή. Κενό αν δεν υπάρχουν εορτές.
     */
    public static ArrayList<EortologioDataObject> generateEortologioForDay(Context c, DateTime date, boolean useOldCalendar, ArrayList<EortiModel> eortes) {
        ArrayList<EortologioDataObject> data = new ArrayList<>();

        // The date given to each entry is never null, so the constructor's fallback and its 13-day
        // shift never apply to entries built here. A missing date becomes now without any shift.
        DateTime selectedDate = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
        if (date != null) { selectedDate = date; }
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        // One preference, false when unset, chooses the description variant and also sets mShowAI.
        final boolean agioritikesGiortes = prefs.getBoolean("pref_advanced_functions_enabled", false);

        // Entries keep the order of eortes, and an empty list yields an empty result. eortes
        // itself must not be null.
        for (EortiModel eorth : eortes) {
            data.add(new EortologioDataObject(selectedDate, useOldCalendar, eorth.getDescription(false, useOldCalendar, agioritikesGiortes), eorth.getEortiTypeStr(), eorth.getBios(), eorth.mTroparia, eorth.getPhoto(), agioritikesGiortes));
        }
        return data;
    }

    /**
     * Μέθοδος που επιστρέφει τις επικεφαλίδες των sections - εδώ μία, με την ημερομηνία
     * όπως τη μορφοποιεί η {@link gr.dorvomex.athonitetime.utils.time.TimeUtils#printFullDate printFullDate}
     * @param date Η ημερομηνία που ζητούνται οι επικεφαλίδες
     * @return Array Section με την εμφάνιση η οποία είναι η ημερομηνία
     */
    public static ArrayList<EortologioSectionedRecyclerViewAdapter.Section> generateSectionHeadersForDay(DateTime date, boolean useOldCalendar, Context context) {
        ArrayList<EortologioSectionedRecyclerViewAdapter.Section> sections = new ArrayList<>(1);
        // A single header at position 0 comes before every entry.
        sections.add(new EortologioSectionedRecyclerViewAdapter.Section(0, TimeUtils.printFullDate(date, null, null, useOldCalendar, context)));
        return sections;
    }

    /**
     * Μέθοδος που υποδεικνύει αν πρέπει ή όχι να ανοίξει το modal παράθυρο για τη συγκεκριμένη καταχώρηση.
     * @return true αν ο βίος και το τροπάριο υπάρχουν αλλά είναι κενά
     */
    public boolean isEmpty() {
       // This returns true only when both fields are non-null and blank. A null life or troparion
       // gives false, and the dialog opens.
       if (this.mBios != null) {
          if (this.mBios.trim().isEmpty()) {
             if (this.mTropario != null) {
                if (this.mTropario.trim().isEmpty()) {
                   return true;
                }
             }
          }
       }
       return false;
    }
}
