/*
 * Plain holder for one contact row, filled by PhonebookDBHelper from the contact table by column
 * name; catID points at a category id, and the u-prefixed fields carry the searchable forms of
 * name, elder and full name.
 */
package gr.dorvomex.athonitetime.ui.phonebook.db;

public class ContactModel {
    public long id;
    public long catID;
    public int typeID;
    public String name;
    public String elder;
    public String fullName;
    public String uName;
    public String uElder;
    public String uFullName;

    public ContactModel() { }
    public ContactModel(long id, long catID, int typeID, String name, String elder, String fullName, String uName, String uElder, String uFullName) {
        this.id = id;
        this.catID = catID;
        this.typeID = typeID;
        this.name = name;
        this.elder = elder;
        this.fullName = fullName;
        this.uName = uName;
        this.uElder = uElder;
        this.uFullName = uFullName;
    }
}
