/*
 * Tests the phonebook screen, reached through drawer item 9. The screen lists categories with
 * contact counts, and tapping rows opens nested categories and contacts. A touched phone number
 * either starts a call or first asks for the call permission, and a touched email starts a mail.
 * The tests read rows as the list of texts on screen, tap rows by their text, and search from the
 * toolbar box. Permission answers are given by calling onRequestPermissionsResult with request
 * code 100, and the dialogs that follow are read by their second text. Each test begins with
 * openPhonebook, because every helper reads the main field it sets.
 */
package gr.dorvomex.athonitetime.ui.phonebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import gr.dorvomex.athonitetime.AppTestRunner;
import gr.dorvomex.athonitetime.Launcher;
import gr.dorvomex.athonitetime.MainActivity;
import gr.dorvomex.athonitetime.R;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h760dp")
public class PhonebookFragmentTest {

    /**
     * Passed as the permissions array when the tests answer the permission request themselves.
     */
    private static final String[] CALL_PHONE = {Manifest.permission.CALL_PHONE};

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Test
    public void categoriesLeadToContactsWhosePhonesCallOnceAllowedAndWhoseEmailsMail() throws Exception {
        openPhonebook();
        // A category row shows its contact count in brackets. The first row is the list's title.
        assertEquals("[Τηλεφωνικός κατάλογος, Μονές (3), Υπηρεσίες (4)]", shownRows());
        tapRow("Μονές (3)");
        tapRow("Σκήτες και κελλιά (2)");
        assertEquals("[‹ Πίσω, Σκήτες και κελλιά, Κυριακό Σκήτης Δείγματος, Γέρων Ενδεικτικός,"
                + " Κελλί Αγίου Παραδείγματος, Μον. Δοκιμαστής]", shownRows());
        View contact = tapRow("Κελλί Αγίου Παραδείγματος");
        View phone = contact.findViewById(R.id.phonebookentry_phone_phone1);
        View email = contact.findViewById(R.id.phonebookentry_email_email1);
        // Once the contact is tapped, its row shows the phone and email fields that are checked
        // here.
        assertEquals("6900000031", ((TextView) phone).getText().toString());
        assertEquals("keli@example.org", ((TextView) email).getText().toString());

        // Not allowed yet: the permission is asked for and nothing is dialled.
        touch(phone);
        // With no permission granted yet, touching the phone starts the system permission request
        // and no call.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // The grant is reported with the same code 100 the screen used when it asked.
        main.onRequestPermissionsResult(100, CALL_PHONE, new int[]{PackageManager.PERMISSION_GRANTED});
        Launcher.idle(300);
        assertEquals("Δόθηκε άδεια για κλήσεις.", dialogText());
        touch(phone);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:6900000031", call.getDataString());

        touch(email);
        // The started activity carries the mail intent in EXTRA_INTENT, as a chooser intent does,
        // so the SENDTO intent is read from there.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:keli@example.org", mail.getDataString());

        main.findViewById(R.id.phonebookcategory_back_btn).performClick();
        Launcher.idle(300);
        // Going back from the contact returns to the parent category, Μονές.
        assertEquals("Μονές", ((TextView) main.findViewById(R.id.phonebookcategory_text)).getText().toString());
    }

    @Test
    public void aRefusedPermissionDialsNothing() throws Exception {
        openPhonebook();
        tapRow("Υπηρεσίες (4)");
        View phone = tapRow("Ιατρείο").findViewById(R.id.phonebookentry_phone_phone1);
        // Telling the screen to show a rationale makes it open the explanation dialog before any
        // request is made.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        touch(phone);
        assertEquals("Η εφαρμογή χρειάζεται άδεια για να πραγματοποιεί κλήσεις στα τηλέφωνα του καταλόγου.", dialogText());
        // While the explanation is shown, no permission has been requested yet.
        assertNull(shadowOf(main).getLastRequestedPermission());

        // Only pressing OK leads to the actual permission request.
        clickOk();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(100, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(100, CALL_PHONE, new int[]{PackageManager.PERMISSION_DENIED});
        Launcher.idle(300);
        assertEquals("Δεν δόθηκε άδεια για κλήσεις.", dialogText());
        touch(phone);
        // After the refusal, touching the phone starts no activity at all.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theSearchBarFindsContactsOrSaysThereAreNone() throws Exception {
        openPhonebook();
        search("μονή αγίου");
        // A search result is followed by the category where it was found.
        assertEquals("[‹ Πίσω, Αποτελέσματα αναζήτησης, Μονή Αγίου Δείγματος, Αρχιμ. Δοκίμιος, Μονές]", shownRows());
        search("6900000071");
        // Searching by a phone number finds its contact, and the result gives the nested category
        // path "Υπηρεσίες > Μεταφορές".
        assertEquals("[‹ Πίσω, Αποτελέσματα αναζήτησης, Ταξί Δείγματος, Υπηρεσίες > Μεταφορές]", shownRows());

        search("Κελλί Ξενώνας");
        assertEquals("[‹ Πίσω, Αποτελέσματα αναζήτησης, Δεν βρέθηκαν αποτελέσματα]", shownRows());
        main.findViewById(R.id.phonebookcategory_back_btn).performClick();
        Launcher.idle(300);
        // The back button on the results returns to the top list of categories.
        assertEquals("[Τηλεφωνικός κατάλογος, Μονές (3), Υπηρεσίες (4)]", shownRows());
    }

    @Test
    public void aCategoryWithoutContactsHasNoCountAndOpensEmpty() throws Exception {
        openPhonebook();
        tapRow("Υπηρεσίες (4)");
        // Καταλύματα is the only category here with no count shown.
        assertEquals("[‹ Πίσω, Υπηρεσίες, Μεταφορές (2), Γραφείο Πληροφοριών, Ιατρείο, Καταλύματα]", shownRows());
        tapRow("Καταλύματα");
        // The sectioned list shows no header over an empty list.
        assertEquals("[]", shownRows());
    }

    private void openPhonebook() throws Exception {
        main = (MainActivity) Launcher.launch();
        Launcher.openDrawerItem(main, 9);
    }

    private String shownRows() {
        return Launcher.shownTexts(main.findViewById(R.id.phonebook_recycler_view)).toString();
    }

    /** Taps the list row that shows the text, as a user would, and returns the row. */
    private View tapRow(String text) {
        View view = Launcher.findByText(main.findViewById(R.id.phonebook_recycler_view), text);
        // The text lies inside the row's view tree, so the loop climbs its parents to the direct
        // child of the RecyclerView. That child is the view the row's click goes to.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
        Launcher.idle(500);
        return view;
    }

    /** Types the terms in the search bar opened from the toolbar and presses its search key. */
    private void search(String terms) {
        main.findViewById(R.id.toolbar_menu_search).performClick();
        Launcher.idle(300);
        EditText box = Launcher.findEditText(main.getSearchBox());
        box.setText(terms);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Launcher.idle(500);
    }

    private static void touch(View view) {
        // A down and then an up event 10 ms apart at (1,1) make up one tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        Launcher.idle(300);
    }

    private static String dialogText() {
        List<String> texts = Launcher.shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Index 1 is the second text shown in the latest dialog, which leaves out the first.
        return texts.get(1);
    }

    private static void clickOk() {
        // Finds the dialog's button by its label and presses it.
        Launcher.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Εντάξει").performClick();
        Launcher.idle(300);
    }
}
