/*
 * Holds one email row read by PhonebookDBHelper; contactID holds the owning contact's id.
 */
package gr.dorvomex.athonitetime.ui.phonebook.db;

public class EmailModel {
    public long id;
    public long contactID;
    public String email;

    public EmailModel() { }
    public EmailModel(long id, long contactID, String email) {
        this.id = id;
        this.contactID = contactID;
        this.email = email;
    }
}
