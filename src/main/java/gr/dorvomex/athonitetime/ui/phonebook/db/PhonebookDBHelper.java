/*
 * Reads a prepackaged phonebook database of categories, contacts, phones and emails and turns its
 * rows into model objects. Callers share one helper obtained through getInstance. A query method
 * opens the database for reading, runs raw SQL, maps rows through the private fromCursor helpers
 * or by column alias, then closes the cursor and the database, so the next call reopens it.
 * Categories form a tree through pid, which getFullCategoryPath and getParentCategory walk upward;
 * contacts hang off categories through catid, and phones and emails hang off contacts through
 * contactid. Methods that return lists give null rather than an empty list, so callers must check
 * for null.
 */
package gr.dorvomex.athonitetime.ui.phonebook.db;

import android.content.Context;
import android.database.Cursor;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.List;

import android.database.sqlite.SQLiteDatabase;

public class PhonebookDBHelper extends SQLiteAssetHelper {

    /**
     * The shared helper, created on the first getInstance call; because getInstance is
     * synchronized, two threads cannot each create a helper.
     */
    private static PhonebookDBHelper instance;

    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 11;
    /**
     * Name of the database file on the device, which the asset helper also uses to find the
     * packaged copy it installs.
     */
    private static final String DATABASE_NAME = "phonebook.db";

    //this is a singleton class
    public static synchronized PhonebookDBHelper getInstance(Context context) {
        if(instance == null) {
            // Keeps the application context rather than the caller's, so the long-lived instance
            // holds no reference to a shorter-lived context such as an activity.
            instance = new PhonebookDBHelper(context.getApplicationContext());
        }
        return instance;
    }

    private PhonebookDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Asks the asset helper to replace an older database on the device with the packaged copy
        // instead of running upgrade scripts, so raising DATABASE_VERSION is how new phonebook
        // data reaches installed apps.
        setForcedUpgrade(DATABASE_VERSION);
    }

    /**
     * Reads the cursor's current row by real column name, so it only fits queries such as SELECT *
     * that keep those names; queries that alias columns (CAID, CAPID, CANAME) fill CategoryModel
     * by hand instead. The cursor must already sit on a row.
     */
    private CategoryModel categoryFromCursor(Cursor cursor){
        CategoryModel category = new CategoryModel();
        category.id = cursor.getLong(cursor.getColumnIndex(CategoryContract.Category.COLUMN_NAME_CATEGORY_ID));
        category.pid = cursor.getLong(cursor.getColumnIndex(CategoryContract.Category.COLUMN_NAME_CATEGORY_PID));
        category.name = cursor.getString(cursor.getColumnIndex(CategoryContract.Category.COLUMN_NAME_CATEGORY_NAME));
        return category;
    }

    /**
     * Same mapping by column name as categoryFromCursor, for the nine contact columns; the cursor
     * must come from a SELECT * on the contact table.
     */
    private ContactModel contactFromCursor(Cursor cursor){
        ContactModel contact = new ContactModel();
        contact.id = cursor.getLong(cursor.getColumnIndex(ContactContract.Contact.COLUMN_NAME_CONTACT_ID));
        contact.catID = cursor.getLong(cursor.getColumnIndex(ContactContract.Contact.COLUMN_NAME_CONTACT_CATEGORYID));
        contact.typeID = cursor.getInt(cursor.getColumnIndex(ContactContract.Contact.COLUMN_NAME_CONTACT_TYPEID));
        contact.name = cursor.getString(cursor.getColumnIndex(ContactContract.Contact.COLUMN_NAME_CONTACT_NAME));
        contact.elder = cursor.getString(cursor.getColumnIndex(ContactContract.Contact.COLUMN_NAME_CONTACT_ELDER));
        contact.fullName = cursor.getString(cursor.getColumnIndex(ContactContract.Contact.COLUMN_NAME_CONTACT_FULLNAME));
        contact.uName = cursor.getString(cursor.getColumnIndex(ContactContract.Contact.COLUMN_NAME_CONTACT_UNAME));
        contact.uElder = cursor.getString(cursor.getColumnIndex(ContactContract.Contact.COLUMN_NAME_CONTACT_UELDER));
        contact.uFullName = cursor.getString(cursor.getColumnIndex(ContactContract.Contact.COLUMN_NAME_CONTACT_UFULLNAME));
        return contact;
    }

    /**
     * Maps a phone row by column name; the cursor must already sit on that row.
     */
    private PhoneModel phoneFromCursor(Cursor cursor){
        PhoneModel phone = new PhoneModel();
        phone.id = cursor.getLong(cursor.getColumnIndex(PhoneContract.Phone.COLUMN_NAME_PHONE_ID));
        phone.contactID = cursor.getLong(cursor.getColumnIndex(PhoneContract.Phone.COLUMN_NAME_PHONE_CONTACTID));
        phone.typeName = cursor.getString(cursor.getColumnIndex(PhoneContract.Phone.COLUMN_NAME_PHONE_TYPENAME));
        phone.phoneNumber = cursor.getString(cursor.getColumnIndex(PhoneContract.Phone.COLUMN_NAME_PHONE_PHONE));
        return phone;
    }

    /**
     * Maps an email row by column name; the cursor must already sit on that row.
     */
    private EmailModel emailFromCursor(Cursor cursor){
        EmailModel email = new EmailModel();
        email.id = cursor.getLong(cursor.getColumnIndex(EmailContract.Email.COLUMN_NAME_EMAIL_ID));
        email.contactID = cursor.getLong(cursor.getColumnIndex(EmailContract.Email.COLUMN_NAME_EMAIL_CONTACTID));
        email.email = cursor.getString(cursor.getColumnIndex(EmailContract.Email.COLUMN_NAME_EMAIL_EMAIL));
        return email;
    }

    // **************** Queries *****************

    public CategoryModel getCategory(long categoryID){
        // Looks up a single category by id and returns null when no row has that id.
        SQLiteDatabase db = getReadableDatabase();
        String query = "SELECT * " +
                       "FROM " + CategoryContract.Category.TABLE_NAME + " " +
                       "WHERE " + CategoryContract.Category.COLUMN_NAME_CATEGORY_ID + " = " + categoryID;
        Cursor cursor = db.rawQuery(query, null);
        CategoryModel category = null;
        if (cursor.moveToNext()) {
            category = categoryFromCursor(cursor);
            cursor.close();
            // The database is closed after each read, so a later call to any query method reopens
            // it through getReadableDatabase.
            close();
            return category;
        }
        cursor.close();
        close();
        return null;
    }

    //Returns the row id of the category/contact which matches the provided name
    public long getCategoryIDOfContactWhichIsCategory(String contactName, long parentID){
        SQLiteDatabase db = getReadableDatabase();
        long categoryID = 0;
        // Finds the category that mirrors a type 0 contact. The contact's name must equal a
        // category name, both must sit under parentID (the contact through catid, the category
        // through pid), and the contact name must match the given pattern. Because LIKE is used, %
        // and _ in contactName act as wildcards.
        String query = "SELECT " +
                       "CA.ID AS CAID " +
                       "FROM " + CategoryContract.Category.TABLE_NAME + " CA, " + ContactContract.Contact.TABLE_NAME + " CO " +
                       "WHERE CA." + CategoryContract.Category.COLUMN_NAME_CATEGORY_NAME +
                       " = CO." + ContactContract.Contact.COLUMN_NAME_CONTACT_NAME +
                       " AND CO." + ContactContract.Contact.COLUMN_NAME_CONTACT_TYPEID + " = 0" +
                       " AND CO." + ContactContract.Contact.COLUMN_NAME_CONTACT_NAME + " LIKE ?" +
                       " AND CO." + ContactContract.Contact.COLUMN_NAME_CONTACT_CATEGORYID + " = " + parentID +
                       " AND CA." + CategoryContract.Category.COLUMN_NAME_CATEGORY_PID + " = " + parentID;
        // String.valueOf turns a null name into the text "null", so a null argument searches for
        // that literal text.
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(contactName)});
        if (cursor.moveToNext()) {
            // Takes only the first matching row; with no match, the result stays 0, the id used
            // for the abstract top level.
            categoryID = cursor.getLong(cursor.getColumnIndex("CAID"));
        }
        cursor.close();
        close();
        return categoryID;
    }

    //Returns the category which holds a specified contact
    public CategoryModel getCategoryOfContact(long contactID){
        SQLiteDatabase db = getReadableDatabase();
        CategoryModel category = null;
        // Joins the contact to its category through catid and renames the category columns, which
        // is why the row is mapped by hand below and not through categoryFromCursor. The result is
        // null when the contact is missing or its catid matches no category.
        String query = "SELECT " +
                "CA." + CategoryContract.Category.COLUMN_NAME_CATEGORY_ID + " AS CAID, " +
                "CA." + CategoryContract.Category.COLUMN_NAME_CATEGORY_PID + " AS CAPID, " +
                "CA." + CategoryContract.Category.COLUMN_NAME_CATEGORY_NAME + " AS CANAME " +
                "FROM " + CategoryContract.Category.TABLE_NAME + " CA, " + ContactContract.Contact.TABLE_NAME + " CO " +
                "WHERE CO." + ContactContract.Contact.COLUMN_NAME_CONTACT_ID + " = " + contactID + " " +
                "AND CO." + ContactContract.Contact.COLUMN_NAME_CONTACT_CATEGORYID + " = CA." + CategoryContract.Category.COLUMN_NAME_CATEGORY_ID;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToNext()) {
            category = new CategoryModel();
            category.id = cursor.getLong(cursor.getColumnIndex("CAID"));
            category.pid = cursor.getLong(cursor.getColumnIndex("CAPID"));
            category.name = cursor.getString(cursor.getColumnIndex("CANAME"));
            cursor.close();
            close();
            return category;
        }
        cursor.close();
        close();
        return null;
    }

    public List<CategoryModel> getChildCategoriesOfParentWithID(long parentId){
        SQLiteDatabase db = getReadableDatabase();
        // Lists the direct children of parentId in ascending id order; the list holds a single
        // level of the tree, not grandchildren.
        String query = "SELECT * " +
                       "FROM " + CategoryContract.Category.TABLE_NAME + " " +
                       "WHERE " + CategoryContract.Category.COLUMN_NAME_CATEGORY_PID + " = " + parentId + " " +
                       "ORDER BY " + CategoryContract.Category.COLUMN_NAME_CATEGORY_ID + " ASC";
        Cursor cursor = db.rawQuery(query, null);
        List<CategoryModel> categories = new ArrayList<>();
        while (cursor.moveToNext()) {
            categories.add(categoryFromCursor(cursor));
        }
        cursor.close();
        close();
        // Returns null when there are no children, which callers can use to tell a leaf category.
        if(!categories.isEmpty()) {
            return categories;
        }
        return null;
    }

    public List<ContactModel> getContactsOfCategory(long categoryId){
        SQLiteDatabase db = getReadableDatabase();
        // Returns the contacts whose catid equals categoryId in ascending id order, or null when
        // the category has none.
        String query = "SELECT * " +
                       "FROM " + ContactContract.Contact.TABLE_NAME + " " +
                       "WHERE " + ContactContract.Contact.COLUMN_NAME_CONTACT_CATEGORYID + " = " + categoryId + " " +
                       "ORDER BY " + ContactContract.Contact.COLUMN_NAME_CONTACT_ID + " ASC";
        Cursor cursor = db.rawQuery(query, null);
        List<ContactModel> contacts = new ArrayList<>();
        while (cursor.moveToNext()) {
            contacts.add(contactFromCursor(cursor));
        }
        cursor.close();
        close();
        if(!contacts.isEmpty()) {
            return contacts;
        }
        return null;
    }

    public List<EmailModel> getEmailsForContact(long contactId){
        SQLiteDatabase db = getReadableDatabase();
        // Returns the emails linked to contactId in ascending id order, or null when the contact
        // has none.
        String query = "SELECT * " +
                       "FROM " + EmailContract.Email.TABLE_NAME + " " +
                       "WHERE " + EmailContract.Email.COLUMN_NAME_EMAIL_CONTACTID + " = " + contactId + " " +
                       "ORDER BY " + EmailContract.Email.COLUMN_NAME_EMAIL_ID + " ASC";
        Cursor cursor = db.rawQuery(query, null);
        List<EmailModel> emails = new ArrayList<>();
        while (cursor.moveToNext()) {
            emails.add(emailFromCursor(cursor));
        }
        cursor.close();
        close();
        if(!emails.isEmpty()) {
            return emails;
        }
        return null;
    }

    //Returns the category of a contact and all its ancestors (root first) in a list of CategoryModel
    public List<CategoryModel> getFullCategoryPath(long contactID){
        SQLiteDatabase db = getReadableDatabase();
        // The first step finds the contact's own category; if the contact or that category is
        // missing, the path stays empty and the method returns null.
        String query = "SELECT " +
                "CA." + CategoryContract.Category.COLUMN_NAME_CATEGORY_ID + " AS CAID, " +
                "CA." + CategoryContract.Category.COLUMN_NAME_CATEGORY_PID + " AS CAPID, " +
                "CA." + CategoryContract.Category.COLUMN_NAME_CATEGORY_NAME + " AS CANAME " +
                "FROM " + CategoryContract.Category.TABLE_NAME + " CA, " + ContactContract.Contact.TABLE_NAME + " CO " +
                "WHERE CO." + ContactContract.Contact.COLUMN_NAME_CONTACT_ID + " = " + contactID + " " +
                "AND CO." + ContactContract.Contact.COLUMN_NAME_CONTACT_CATEGORYID + " = CA." + CategoryContract.Category.COLUMN_NAME_CATEGORY_ID;
        Cursor cursor = db.rawQuery(query, null);
        List<CategoryModel> path = new ArrayList<>();
        if (cursor.moveToNext()) {
            CategoryModel category = new CategoryModel();
            category.id = cursor.getLong(cursor.getColumnIndex("CAID"));
            category.pid = cursor.getLong(cursor.getColumnIndex("CAPID"));
            category.name = cursor.getString(cursor.getColumnIndex("CANAME"));
            path.add(category);

            long parentID = category.pid;
            // Climbs one parent per query while the parent id is above 0, so the category with id
            // 0 is never added. For example, a contact in category 12 whose parent is 5, whose
            // parent is 2, whose parent is 0, yields the list 2, 5, 12.
            while(parentID > 0){
                query = "SELECT * " +
                        "FROM " + CategoryContract.Category.TABLE_NAME + " " +
                        "WHERE " + CategoryContract.Category.COLUMN_NAME_CATEGORY_ID + " = " + parentID;
                Cursor cursor1 = db.rawQuery(query, null);
                if (cursor1.moveToNext()){
                    category = categoryFromCursor(cursor1);
                    // Inserting at index 0 puts each ancestor in front of its child, so the list
                    // reads from root to leaf.
                    path.add(0, category);
                    parentID = category.pid;
                }else {
                    cursor1.close();
                    break;
                }
                cursor1.close();
            }
        }
        cursor.close();
        close();
        if(!path.isEmpty())
            return path;
        return null;
    }

    //Returns the category path of a contact in a string using " > " as delimiter
    public String getFullCategoryPathStr(long contactID){
        // A null path, meaning an unknown contact, gives an empty string.
        List<CategoryModel> path = getFullCategoryPath(contactID);

        String fullCategoryPathStr = "";

        if(path != null) {
            boolean first = true;
            int level = 0;
            //limit to 3 levels only + abstract root (eg 'Τόποι', 'Άλλα ενδιαφέροντα', 'Έκδοτες')
            for (CategoryModel model : path) {
                // level counts entries before checking them, so only the first three entries are
                // used and deeper ones are dropped from the end. For example, a path A, B, C, D
                // gives "A > B > C".
                if (level++ >= 3)
                    break;
                // Leaves out a category with id 0; it can only appear as the first entry, when the
                // contact's catid is 0.
                if (model.id > 0)
                    if (!first) {
                        fullCategoryPathStr += " > " + model.name;
                    } else {
                        fullCategoryPathStr = model.name;
                        first = false;
                    }
            }
        }
        return fullCategoryPathStr;
    }

    //return all contacts matching the search terms
    public List<ContactModel> getMatchingContacts(String searchTerms){
        SQLiteDatabase db = getReadableDatabase();

        String _searchTerms = searchTerms;                                  //clean and process search terms
        // A null or empty search returns null before any query runs; the readable database opened
        // above is left as it is.
        if(_searchTerms == null || _searchTerms.isEmpty()) return null;

        // Maps accented and dialytika Greek vowels, lower and upper case, to their plain letters
        // so the terms match the accent-free u-columns.
        _searchTerms = _searchTerms.replace('ά','α').replace('Ά','\u0391');
        _searchTerms = _searchTerms.replace('έ','ε').replace('Έ','Ε');
        _searchTerms = _searchTerms.replace('ή','η').replace('Ή','Η');
        _searchTerms = _searchTerms.replace('ί','ι').replace('Ί','Ι');
        _searchTerms = _searchTerms.replace('ό','ο').replace('Ό','Ο');
        _searchTerms = _searchTerms.replace('ύ','υ').replace('Ύ','Υ');
        _searchTerms = _searchTerms.replace('ώ','ω').replace('Ώ','Ω');
        _searchTerms = _searchTerms.replace('ϊ','ι').replace('ΐ','ι');
        _searchTerms = _searchTerms.replace('ϋ','υ').replace('ΰ','υ');
        // SQLite's built-in LIKE ignores case only for ASCII letters, so the Greek terms match
        // only where the stored search columns hold the same uppercase form. For example, "Άγιος"
        // becomes "ΑΓΙΟΣ".
        _searchTerms = _searchTerms.toUpperCase();
        // Splits on runs of whitespace; a leading space leaves an empty first term, whose pattern
        // %% matches any non-null value.
        String[] arguments = _searchTerms.split("\\s+");

        String query = "SELECT * " +
                "FROM " + ContactContract.Contact.TABLE_NAME + " C WHERE ";
        //every search term is bound to four LIKE placeholders
        List<String> likeArgs = new ArrayList<>();
        boolean first=true;
        // Each term adds a group in brackets that matches the term in ufullname or uelder, or in
        // any phone number or email of the contact. Groups are joined with AND, so a contact must
        // match every term, each term in at least one of the four places.
        for(int i=0;i<arguments.length;i++){
            if(!first) {
                query+= " AND ";
            } else {
                first = false;
            }
            query += "(" +
                        ContactContract.Contact.COLUMN_NAME_CONTACT_UFULLNAME +
                        " LIKE ?" +
                        " OR " +
                        ContactContract.Contact.COLUMN_NAME_CONTACT_UELDER +
                        " LIKE ?" +
                        " OR EXISTS (" +
                            "SELECT * " +
                            "FROM " + PhoneContract.Phone.TABLE_NAME + " " +
                            "WHERE " + PhoneContract.Phone.COLUMN_NAME_PHONE_PHONE + " LIKE ?" +
                            " AND " + PhoneContract.Phone.COLUMN_NAME_PHONE_CONTACTID + " = C." + ContactContract.Contact.COLUMN_NAME_CONTACT_ID +
                        ")" +
                        " OR EXISTS (" +
                            "SELECT * " +
                            "FROM " + EmailContract.Email.TABLE_NAME + " " +
                            "WHERE " + EmailContract.Email.COLUMN_NAME_EMAIL_EMAIL + " LIKE ?" +
                            " AND " + EmailContract.Email.COLUMN_NAME_EMAIL_CONTACTID + " = C." + ContactContract.Contact.COLUMN_NAME_CONTACT_ID +
                        ")" +
                     ")";
            // Wraps the term in % so it matches anywhere in the value; the same pattern is added
            // four times, in the order of the four placeholders in the group, because each term's
            // group contains four ? slots.
            String likeArg = "%" + arguments[i] + "%";
            likeArgs.add(likeArg);
            likeArgs.add(likeArg);
            likeArgs.add(likeArg);
            likeArgs.add(likeArg);
        }
        // Results come back in ascending contact id order, not ranked by how well they match.
        query += " ORDER BY " + ContactContract.Contact.COLUMN_NAME_CONTACT_ID + " ASC;";
        Cursor cursor = db.rawQuery(query, likeArgs.toArray(new String[0]));
        List<ContactModel> contacts = new ArrayList<>();
        while (cursor.moveToNext()) {
            contacts.add(contactFromCursor(cursor));
        }
        cursor.close();
        close();
        if(!contacts.isEmpty()) {
            return contacts;
        }
        return null;
    }

    public int getNumOfContactsInCategory(long categoryId){
        SQLiteDatabase db = getReadableDatabase();
        int numOfContacts = 0;
        // COUNT always returns one row, so the result is 0 for an empty or unknown category.
        String query = "SELECT COUNT( " + ContactContract.Contact.COLUMN_NAME_CONTACT_ID + ") " +
                       "AS CNT " +
                       "FROM " + ContactContract.Contact.TABLE_NAME + " " +
                       "WHERE " + ContactContract.Contact.COLUMN_NAME_CONTACT_CATEGORYID + " = " + categoryId;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToNext()) {
            numOfContacts = cursor.getInt(cursor.getColumnIndex("CNT"));
        }
        cursor.close();
        close();
        return numOfContacts;
    }

    public CategoryModel getParentCategory(long categoryID){
        SQLiteDatabase db = getReadableDatabase();
        String query = "SELECT * " +
                       "FROM " + CategoryContract.Category.TABLE_NAME + " " +
                       "WHERE " + CategoryContract.Category.COLUMN_NAME_CATEGORY_ID + " = " + categoryID;
        Cursor cursor = db.rawQuery(query, null);
        CategoryModel parentCategory = null;
        if (cursor.moveToNext()) {
            CategoryModel category = categoryFromCursor(cursor);
            // The category with id 0 is the abstract top level and has no parent, so it returns
            // null.
            if(category.id == 0){
                cursor.close();
                close();
                return null;
            }
            // The parent is found through a second query on pid; the first cursor stays open until
            // that query has been read.
            long parentID = category.pid;
            query = "SELECT * " +
                    "FROM " + CategoryContract.Category.TABLE_NAME + " " +
                    "WHERE " + CategoryContract.Category.COLUMN_NAME_CATEGORY_ID + " = " + parentID;
            Cursor cursor1 = db.rawQuery(query, null);
            if (cursor1.moveToNext()) {
                parentCategory = categoryFromCursor(cursor1);
                cursor1.close();
                cursor.close();
                close();
                return parentCategory;
            }
            // Returns null when the category is missing or its pid points to no row.
            cursor1.close();
        }
        cursor.close();
        close();
        return null;
    }

    public PhoneModel getPhone(long phoneID){
        SQLiteDatabase db = getReadableDatabase();
        // Fetches one phone by its own id, returning null when no row matches.
        String query = "SELECT * " +
                       "FROM " + PhoneContract.Phone.TABLE_NAME + " " +
                       "WHERE " + PhoneContract.Phone.COLUMN_NAME_PHONE_ID + " = " + phoneID;
        Cursor cursor = db.rawQuery(query, null);
        PhoneModel phone = null;
        if (cursor.moveToNext()) {
            phone = phoneFromCursor(cursor);
            cursor.close();
            close();
            return phone;
        }
        cursor.close();
        close();
        return null;
    }

    public List<PhoneModel> getPhonesForContact(long contactId){
        SQLiteDatabase db = getReadableDatabase();
        // Returns the phones linked to contactId in ascending id order, or null when the contact
        // has none.
        String query = "SELECT * " +
                       "FROM " + PhoneContract.Phone.TABLE_NAME + " " +
                       "WHERE " + PhoneContract.Phone.COLUMN_NAME_PHONE_CONTACTID + " = " + contactId + " " +
                       "ORDER BY " + PhoneContract.Phone.COLUMN_NAME_PHONE_ID + " ASC";
        Cursor cursor = db.rawQuery(query, null);
        List<PhoneModel> phones = new ArrayList<>();
        while (cursor.moveToNext()) {
            phones.add(phoneFromCursor(cursor));
        }
        cursor.close();
        close();
        if(!phones.isEmpty()) {
            return phones;
        }
        return null;
    }
}
