/*
 * Checks the phonebook database helper against the data the app ships for tests. One test makes
 * its calls in a fixed sequence on the singleton: it resolves a folder contact to its category,
 * counts and lists that category's contacts, builds a category path, reads a contact's phones and
 * e-mails, and runs free-text searches. The two helpers join model fields into one bracketed
 * string, so a single comparison checks the order, the count and the values together.
 */
package gr.dorvomex.athonitetime.ui.phonebook.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import gr.dorvomex.athonitetime.AppTestRunner;

@RunWith(AppTestRunner.class)
public class PhonebookDBHelperTest {

    @Test
    public void lookupsFollowTheCategoryTreeAndTheSearchTerms() {
        PhonebookDBHelper db = PhonebookDBHelper.getInstance(RuntimeEnvironment.getApplication());

        // A folder contact leads to the category of its name under the folder's own category.
        assertEquals(3, db.getCategoryIDOfContactWhichIsCategory("Σκήτες και κελλιά", 1));
        assertEquals(2, db.getNumOfContactsInCategory(3));
        assertEquals("[Κυριακό Σκήτης Δείγματος, Κελλί Αγίου Παραδείγματος]", names(db.getContactsOfCategory(3)));
        assertEquals("Μονές > Σκήτες και κελλιά", db.getFullCategoryPathStr(7));
        assertEquals("[Γραφείο, Αρχονταρίκι, Φαξ, Κινητό]", phoneTypes(db.getPhonesForContact(4)));
        assertEquals("grafeio@example.org", db.getEmailsForContact(4).get(0).email);

        // The category with no contacts.
        assertEquals(0, db.getNumOfContactsInCategory(5));
        // An empty category gives null, not an empty list, even though its count above is 0.
        assertNull(db.getContactsOfCategory(5));

        // Accents and case fold away, every term must match, and e-mails count.
        assertEquals("[Σκήτες και κελλιά, Κελλί Αγίου Παραδείγματος]", names(db.getMatchingContacts("κελλί")));
        assertEquals("[Κελλί Αγίου Παραδείγματος]", names(db.getMatchingContacts("ΚΕΛΛΊ  μον. ")));
        // This Latin term can only match through an e-mail address, since the expected contact's
        // name has no Latin letters.
        assertEquals("[Ναυτιλιακή Δείγματος]", names(db.getMatchingContacts("kratiseis")));
        // A search with no match also gives null, not an empty list.
        assertNull(db.getMatchingContacts("ξενώνας"));
    }

    /**
     * List.toString gives "[a, b]", so the result depends on the order the helper returned; a null
     * list here would throw, so it is only called where a list is expected.
     */
    private static String names(List<ContactModel> contacts) {
        List<String> names = new ArrayList<>();
        for (ContactModel contact : contacts) {
            names.add(contact.name);
        }
        return names.toString();
    }

    private static String phoneTypes(List<PhoneModel> phones) {
        List<String> types = new ArrayList<>();
        for (PhoneModel phone : phones) {
            types.add(phone.typeName);
        }
        return types.toString();
    }
}
