/*
 * Turns a database contact into a display row for the phonebook list. It loads the contact's
 * category, phones and emails up front and picks an icon drawable name from its type. Static
 * factories build the row list for a category or a search, plus the matching single-section header
 * list. In search mode each row also carries its full category path, and a search with no matches
 * yields one placeholder row.
 */
package gr.dorvomex.athonitetime.ui.phonebook;

import android.content.Context;

import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.ui.phonebook.db.CategoryModel;
import gr.dorvomex.athonitetime.ui.phonebook.db.ContactModel;
import gr.dorvomex.athonitetime.ui.phonebook.db.EmailModel;
import gr.dorvomex.athonitetime.ui.phonebook.db.PhoneModel;
import gr.dorvomex.athonitetime.ui.phonebook.db.PhonebookDBHelper;

import java.util.ArrayList;
import java.util.List;

public class PhonebookDataObject {
    protected String mName;
    protected CategoryModel mCategoryModel;
    protected ContactModel mModel;
    protected String mElder = null;
    protected List<PhoneModel> mPhoneModels = null;
    protected List<EmailModel> mEmailModels = null;
    protected String mImageSrc;
    protected String mFullPath;

    private PhonebookDBHelper dbHelper;

    public PhonebookDataObject(PhonebookDBHelper dbh, ContactModel m) {
        dbHelper = dbh;
        mModel = m;
        mName = m.name;
        // Every lookup runs during construction, so each object makes several database queries.
        mCategoryModel = dbHelper.getCategory(m.catID);
        mElder = m.elder;
        // Type 0 marks a folder, which the adapter checks. The other types map to icon names, and
        // unknown types fall back to the folder icon.
        switch (m.typeID) {
            case 0:
                mImageSrc = "ic_action_folder";
                break;
            case 1:
                mImageSrc = "ic_action_church";
                break;
            case 2:
                mImageSrc = "ic_action_monastery";
                break;
            case 3:
                mImageSrc = "ic_action_user";
                break;
            case 4:
                mImageSrc = "ic_action_company";
                break;
            default:
                mImageSrc = "ic_action_folder";
                break;
        }
        mPhoneModels = dbHelper.getPhonesForContact(m.id);
        mEmailModels = dbHelper.getEmailsForContact(m.id);
    }
    public PhonebookDataObject(PhonebookDBHelper dbh, ContactModel m, boolean isSearch) {
        this(dbh, m);
        if (isSearch) {
            // Only search rows get a full path. Elsewhere mFullPath stays null and the adapter
            // hides that text.
            mFullPath = dbHelper.getFullCategoryPathStr(m.id);
        }
    }

    public static ArrayList<PhonebookSectionedRecyclerViewAdapter.Section> generateSectionHeaderForCategory(long catId, boolean isSearch, Context c) {
        ArrayList<PhonebookSectionedRecyclerViewAdapter.Section> result = new ArrayList<PhonebookSectionedRecyclerViewAdapter.Section>(1);
        PhonebookDBHelper dbHelper = PhonebookDBHelper.getInstance(c.getApplicationContext());
        String searchTxt = c.getString(R.string.phonebook_search);

        // A non-negative category gets one header at position 0, titled with the category name and
        // carrying its pid. Search gets one header titled with the search string. A negative
        // category outside search gives an empty list.
        if (!isSearch && catId >= 0) {
            CategoryModel currCategoryModel = dbHelper.getCategory(catId);
            String catName = currCategoryModel.name;
            result.add(new PhonebookSectionedRecyclerViewAdapter.Section(0, catName, currCategoryModel.pid));
        } else if (isSearch) {
            result.add(new PhonebookSectionedRecyclerViewAdapter.Section(0, searchTxt, 0));
        }
        return result;
    }
    public static ArrayList<PhonebookDataObject> generatePhonebookEntriesForCategory(long catId, Context c) {
        ArrayList<PhonebookDataObject> result = new ArrayList<PhonebookDataObject>();
        PhonebookDBHelper dbHelper = PhonebookDBHelper.getInstance(c.getApplicationContext());

        // A null result from the helper yields an empty list.
        List<ContactModel> entries = dbHelper.getContactsOfCategory(catId);
        if (entries != null) {
            for (ContactModel contact : entries) {
                result.add(new PhonebookDataObject(dbHelper, contact));
            }
        }
        return result;
    }

    public static ArrayList<PhonebookDataObject> generatePhonebookEntriesForSearchStr(String searchstr, Context c) {
        ArrayList<PhonebookDataObject> result = new ArrayList<PhonebookDataObject>();
        PhonebookDBHelper dbHelper = PhonebookDBHelper.getInstance(c.getApplicationContext());

        List<ContactModel> entries = dbHelper.getMatchingContacts(searchstr);
        if (entries != null) {
            for (ContactModel contact : entries) {
                result.add(new PhonebookDataObject(dbHelper, contact, true));
            }
        }
        // When the search finds nothing, one placeholder contact named with the no-results string
        // is added, so the result is never empty. The adapter recognises this row by that name.
        if (entries==null||(entries!=null && entries.isEmpty())) {
            ContactModel noSearchResults = new ContactModel(0, 0, 1, c.getString(R.string.phonebook_search_no_results), "", "", "", "", "");
            result.add(new PhonebookDataObject(dbHelper, noSearchResults, true));
        }
        return result;
    }
}
