/*
 * Holds one contact's id, name, avatar color and image URI, and derives avatar initials from the
 * name. The first constructor picks a color resource at random from ten numbered names and falls
 * back to 0. The second constructor takes the color as given. getInitials splits the name into
 * words and takes the first letter of each word that is not on a fixed exclusion list. Excluded
 * words are kept whole as a fallback.
 */
package gr.dorvomex.athonitetime.ui.eortesepafwn;

import android.content.Context;
import android.content.res.Resources;

import gr.dorvomex.athonitetime.utils.Utilities;

import java.util.Random;
import java.util.StringTokenizer;

public class EortiEpafis {

    /**
     * Used only by the first constructor, to look up the color resource.
     */
    private Context context = null;

    public int contactID;
    public String contactName;
    public int backgroundColor;
    public String imageURI;
    /**
     * Both constructors set this to null, so getInitials returns null for a null or blank name.
     */
    public String initials = "";

    public EortiEpafis(final int contactID, final String contactName, final String imageURI, final Context context) {
        this.context = context;

        this.contactID = contactID;
        this.contactName = contactName;

        //random color between 1 and 10
        this.backgroundColor = 0;
        this.imageURI = imageURI;
        this.initials = null;

        // Gives 1 to 10; for example, 7 selects the color resource named
        // avatarView_backgroundColor7.
        int backgroundColorAvatar = new Random().nextInt(10) + 1;


        // Any failure here, including a null context, leaves backgroundColor at 0.
        try {
            String package_name = this.context.getPackageName();
            Resources res = this.context.getResources();
            // getIdentifier returns 0 when no such color exists, and the check below then keeps
            // the 0 default.
            int id = res.getIdentifier("avatarView_backgroundColor" + backgroundColorAvatar, "color", package_name);
            if (id != 0) {
                this.backgroundColor = res.getColor(id);
            }
        } catch (Exception ex) {
            // keep the default background color
        }

    }


    /**
     * Takes the color as given, with no resource lookup and no randomness.
     */
    public EortiEpafis(final int contactID, final String contactName, final String imageURI, final int backgroundColor, final Context context) {
        this.context = context;

        this.contactID = contactID;
        this.contactName = contactName;
        this.backgroundColor = backgroundColor;
        this.imageURI = imageURI;
        this.initials = null;
    }

    public String getInitials() {
        if (contactName == null || contactName.trim().isEmpty()) return initials;
        //else compose the initials of the contactName
        StringTokenizer st = new StringTokenizer(contactName, " .-,");
        String backup_initials = "";
        initials = "";
        while (st.hasMoreTokens()) {
            // Each word passes through both Utilities conversions before it is compared with the
            // exclusion list.
            String nextWord = Utilities.poly2mono(Utilities.unaccentToUpper(st.nextToken()));
            // A word not on the list adds its first character to initials; a listed word falls
            // through and is appended whole to backup_initials.
            if (nextWord.compareToIgnoreCase("ΙΕΡΟΜ") != 0)
                if (nextWord.compareToIgnoreCase("ΙΕΡ") != 0)
                    if (nextWord.compareToIgnoreCase("ΠΡΟΗΓ") != 0)
                        if (nextWord.compareToIgnoreCase("ΜΟΝ") != 0)
                            if (nextWord.compareToIgnoreCase("Π") != 0)
                                if (nextWord.compareToIgnoreCase("ΑΡΧΙΜΑΝΔΡΙΤΗΣ") != 0)
                                    if (nextWord.compareToIgnoreCase("ΠΑΤΕΡ") != 0)
                                        if (nextWord.compareToIgnoreCase("ΠΑΠΑ") != 0)
                                            if (nextWord.compareToIgnoreCase("ΑΡΧΙΜ") != 0)
                                                if (nextWord.compareToIgnoreCase("ΙΕΡΟΔΙΑΚ") != 0)
                                                    if (nextWord.compareToIgnoreCase("ΔΙΑΚΟ") != 0)
                                                        if (nextWord.compareToIgnoreCase("ΙΕΡΟΔ") != 0)
                                                            if (nextWord.compareToIgnoreCase("ΙΕΡΟΔΙΑΚΟΝΟΣ") != 0)
                                                                if (nextWord.compareToIgnoreCase("ΠΑΠΑ") != 0)
                                                                    if (nextWord.compareToIgnoreCase("ΠΡΟΗΓΟΥΜΕΝΟΣ") != 0)
                                                                        if (nextWord.compareToIgnoreCase("ΔΙΑΚΟΝΟΣ") != 0)
                                                                            if (nextWord.compareToIgnoreCase("ΠΑΠΑ") != 0)
                                                                                if (nextWord.compareToIgnoreCase("ΙΕΡΟΜΟΝΑΧΟΣ") != 0)
                                                                                    if (nextWord.compareToIgnoreCase("ΓΕΡ") != 0)
                                                                                        if (nextWord.compareToIgnoreCase("ΓΕΡΩΝ") != 0)
                                                                                            if (nextWord.compareToIgnoreCase("ΓΕΡΟ") != 0)
                                                                                                if (nextWord.compareToIgnoreCase("ΓΕΡΟΝΤΑΣ") != 0)
                                                                                                    if (nextWord.compareToIgnoreCase("ΜΟΝΑΧΟΣ") != 0) {
                                                                                                        // There is no limit on length, so a name with three
                                                                                                        // kept words gives three letters.
                                                                                                        initials = initials.concat(nextWord.substring(0, 1));
                                                                                                        continue;
                                                                                                    }

            backup_initials = backup_initials.concat(nextWord);

        }
        // With only excluded words, the result is those words joined in full; for example, two
        // listed words A and B give "AB".
        if (initials.length() == 0)
            initials = backup_initials;
        else if (initials.length() == 1 && backup_initials.length() >= 1) {
            // With exactly one kept word W and at least one excluded word X, the result is X's
            // first character followed by W's first character.
            initials = backup_initials.charAt(0) + initials;
        }

        return initials;
    }
}
