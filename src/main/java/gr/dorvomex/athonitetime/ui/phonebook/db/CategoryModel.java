package gr.dorvomex.athonitetime.ui.phonebook.db;

/**
 * One row of tbl_category. pid is the id of the parent category; following it leads up to the
 * abstract top level with id 0.
 */
public class CategoryModel {
    public long id;
    public long pid;
    public String name;

    public CategoryModel() { }
}
