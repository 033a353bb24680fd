/*
 * Holds one phone row read from the phone table; typeName labels the number and contactID holds
 * the id of the contact it belongs to.
 */
package gr.dorvomex.athonitetime.ui.phonebook.db;

public class PhoneModel {
    public long id;
    public long contactID;
    public String typeName;
    public String phoneNumber;

    public PhoneModel() { }
    public PhoneModel(long id, long contactID, String typeName, String phoneNumber) {
        this.id = id;
        this.contactID = contactID;
        this.typeName = typeName;
        this.phoneNumber = phoneNumber;
    }
}
