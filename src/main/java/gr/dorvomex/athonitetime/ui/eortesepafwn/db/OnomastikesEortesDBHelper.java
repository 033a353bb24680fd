/*
 * Opens a local SQLite database with two tables, contact and onomastiki_eorti, whose column names
 * come from ContactContract and OnomastikiEortiContract. One private converter pair per table
 * turns models into ContentValues for insert and update, and turns cursor rows back into models.
 * Each public read and write method gets the database, runs one statement, then closes both the
 * database and the helper, so every call reopens it. The create overloads that take an
 * SQLiteDatabase leave opening and closing to the caller, so many rows can be inserted on one
 * connection.
 */
package gr.dorvomex.athonitetime.ui.eortesepafwn.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class OnomastikesEortesDBHelper extends SQLiteOpenHelper {

	// If you change the database schema, you must increment the
	// database version.
	public static final int DATABASE_VERSION = 1;
	/**
	 * File name passed to SQLiteOpenHelper. Changing it points the helper at a different file,
	 * which starts empty and goes through onCreate.
	 */
	public static final String DATABASE_NAME = "onomastikeseortes.db";

	/**
	 * Each type string starts with a space because it is appended straight after a column name.
	 */
	private static final String TEXT_TYPE = " TEXT";
	private static final String INTEGER_TYPE = " INTEGER";
	private static final String BOOLEAN_TYPE = " BOOLEAN";
    
	/**
	 * _ID is an AUTOINCREMENT primary key that SQLite assigns. contact_id is a separate integer
	 * column, and it is the one getContactWithAndroidID searches.
	 */
	private static final String SQL_CREATE_CONTACT_ENTRIES =
			"CREATE TABLE " + ContactContract.Contact.TABLE_NAME + " (" +
					ContactContract.Contact._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"+
					ContactContract.Contact.COLUMN_NAME_CONTACT_CONTACT_ID + INTEGER_TYPE + "," +
					ContactContract.Contact.COLUMN_NAME_CONTACT_NAME + TEXT_TYPE + "," +
					ContactContract.Contact.COLUMN_NAME_CONTACT_NAME_TOK + TEXT_TYPE + "," +
					ContactContract.Contact.COLUMN_NAME_CONTACT_SURNAME + TEXT_TYPE + "," +
					ContactContract.Contact.COLUMN_NAME_CONTACT_SURNAME_TOK + TEXT_TYPE + "," +
					ContactContract.Contact.COLUMN_NAME_CONTACT_EORTES_IDS + TEXT_TYPE +"," +
					ContactContract.Contact.COLUMN_NAME_CONTACT_NOTIFY_OLD + BOOLEAN_TYPE+ "," +
					ContactContract.Contact.COLUMN_NAME_CONTACT_NOTIFY_NEW + BOOLEAN_TYPE+
					" )";

	/**
	 * Has the same id, contact_id, eortes_ids and notify columns as the contact table, without the
	 * name and token columns.
	 */
	private static final String SQL_CREATE_ONOMASTIKI_EORTI_ENTRIES =
			"CREATE TABLE " + OnomastikiEortiContract.OnomastikiEorti.TABLE_NAME + " (" +
					OnomastikiEortiContract.OnomastikiEorti._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"+
					OnomastikiEortiContract.OnomastikiEorti.COLUMN_NAME_ONOMASTIKI_EORTI_CONTACT_ID + INTEGER_TYPE + "," +
					OnomastikiEortiContract.OnomastikiEorti.COLUMN_NAME_ONOMASTIKI_EORTI_EORTES_IDS + TEXT_TYPE + "," +
					OnomastikiEortiContract.OnomastikiEorti.COLUMN_NAME_ONOMASTIKI_EORTI_NOTIFY_OLD + BOOLEAN_TYPE +"," +
					OnomastikiEortiContract.OnomastikiEorti.COLUMN_NAME_ONOMASTIKI_EORTI_NOTIFY_NEW + BOOLEAN_TYPE +
					" )";
	
	/**
	 * IF EXISTS lets onUpgrade and deleteAllContacts run even when the table is absent.
	 */
	private static final String SQL_DELETE_CONTACT_ENTRIES =
			"DROP TABLE IF EXISTS " + ContactContract.Contact.TABLE_NAME;

	private static final String SQL_DELETE_ONOMASTIKI_EORTI_ENTRIES =
			"DROP TABLE IF EXISTS " + OnomastikiEortiContract.OnomastikiEorti.TABLE_NAME;

    public OnomastikesEortesDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    /**
     * SQLiteOpenHelper calls this once, when the database file has no tables yet; both tables are
     * created here.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_CONTACT_ENTRIES);
        db.execSQL(SQL_CREATE_ONOMASTIKI_EORTI_ENTRIES);
    }
    /**
     * Any version increase drops both tables and recreates them empty, so every stored row of both
     * tables is lost.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DELETE_CONTACT_ENTRIES);
        db.execSQL(SQL_DELETE_ONOMASTIKI_EORTI_ENTRIES);
        onCreate(db);
    }
    
    /**
     * Empties only the contact table, by dropping and recreating it; onomastiki_eorti rows are
     * kept.
     */
    public void deleteAllContacts() {
    	SQLiteDatabase db = this.getWritableDatabase();
    	
    	db.execSQL(SQL_DELETE_CONTACT_ENTRIES);
    	db.execSQL(SQL_CREATE_CONTACT_ENTRIES);
    	
    	db.close();
        close();
    }

    
    /**
     * _ID is not put, so insert lets SQLite assign it and update leaves it unchanged. The boolean
     * flags go in through ContentValues and are read back by cursorToContact as getInt != 0.
     */
    private ContentValues contactToValues(ContactModel contactmodel)
    {
    	ContentValues values = new ContentValues();
		values.put(ContactContract.Contact.COLUMN_NAME_CONTACT_CONTACT_ID, contactmodel.contactID);
		values.put(ContactContract.Contact.COLUMN_NAME_CONTACT_EORTES_IDS, contactmodel.eortesIDs);
		values.put(ContactContract.Contact.COLUMN_NAME_CONTACT_NOTIFY_OLD, contactmodel.notifyOld);
		values.put(ContactContract.Contact.COLUMN_NAME_CONTACT_NOTIFY_NEW, contactmodel.notifyNew);
		values.put(ContactContract.Contact.COLUMN_NAME_CONTACT_NAME, contactmodel.onoma);
		values.put(ContactContract.Contact.COLUMN_NAME_CONTACT_NAME_TOK, contactmodel.onoma_tok);
		values.put(ContactContract.Contact.COLUMN_NAME_CONTACT_SURNAME, contactmodel.epwnymo);
		values.put(ContactContract.Contact.COLUMN_NAME_CONTACT_SURNAME_TOK, contactmodel.epwnymo_tok);

		return values;
    }
    
    private ContentValues onomastikiEortiToValues(OnomastikiEortiModel onomastikieortimodel)
    {
    	ContentValues values = new ContentValues();
		values.put(OnomastikiEortiContract.OnomastikiEorti.COLUMN_NAME_ONOMASTIKI_EORTI_CONTACT_ID, onomastikieortimodel.contactID);
		values.put(OnomastikiEortiContract.OnomastikiEorti.COLUMN_NAME_ONOMASTIKI_EORTI_EORTES_IDS, onomastikieortimodel.eortesIDs);
		values.put(OnomastikiEortiContract.OnomastikiEorti.COLUMN_NAME_ONOMASTIKI_EORTI_NOTIFY_OLD, onomastikieortimodel.notifyOld);
		values.put(OnomastikiEortiContract.OnomastikiEorti.COLUMN_NAME_ONOMASTIKI_EORTI_NOTIFY_NEW, onomastikieortimodel.notifyNew);

		return values;
    }

    /**
     * Reads every column by name, so the column order in the table does not matter. The token
     * strings are copied as stored, not rebuilt from the names.
     */
    private ContactModel cursorToContact(Cursor cursor) {
    	ContactModel rval;
    	long id;
    	long contact_id;
    	String eorteIDs;
    	boolean notifyoldvalue;
    	boolean notifynewvalue;
    	String onoma;
    	String onoma_tok;
    	String epwnym;
    	String epwnym_tok;

    	id = cursor.getLong(cursor.
				getColumnIndex(ContactContract.Contact._ID));
    	contact_id = cursor.getLong(cursor.
				getColumnIndex(ContactContract.Contact.COLUMN_NAME_CONTACT_CONTACT_ID));
    	eorteIDs = cursor.getString(cursor.
				getColumnIndex(ContactContract.Contact.COLUMN_NAME_CONTACT_EORTES_IDS));
    	notifyoldvalue = cursor.getInt(cursor.
				getColumnIndex(ContactContract.Contact.COLUMN_NAME_CONTACT_NOTIFY_OLD))!=0;
    	notifynewvalue = cursor.getInt(cursor.
				getColumnIndex(ContactContract.Contact.COLUMN_NAME_CONTACT_NOTIFY_NEW))!=0;
    	onoma = cursor.getString(cursor.
				getColumnIndex(ContactContract.Contact.COLUMN_NAME_CONTACT_NAME));
    	onoma_tok = cursor.getString(cursor.
				getColumnIndex(ContactContract.Contact.COLUMN_NAME_CONTACT_NAME_TOK));
    	epwnym = cursor.getString(cursor.
				getColumnIndex(ContactContract.Contact.COLUMN_NAME_CONTACT_SURNAME));
    	epwnym_tok = cursor.getString(cursor.
				getColumnIndex(ContactContract.Contact.COLUMN_NAME_CONTACT_SURNAME_TOK));

    	rval = new ContactModel();
    	rval.id = id;
    	rval.contactID = contact_id;
    	rval.eortesIDs = eorteIDs;
    	rval.notifyOld = notifyoldvalue;
    	rval.notifyNew = notifynewvalue;
    	rval.onoma = onoma;
    	rval.onoma_tok = onoma_tok;
    	rval.epwnymo = epwnym;
    	rval.epwnymo_tok = epwnym_tok;
    	
    	// Assigning eortesIDs alone leaves the parsed array null, and this call fills it. It
    	// throws NumberFormatException if the stored string has a non-numeric piece.
    	rval.setEortesIDs(eorteIDs);
    	
    	return rval;
	}
    
    
    /**
     * Unlike cursorToContact, this only assigns the eortesIDs field, so getEortesIDs() on the
     * returned model returns null.
     */
    private OnomastikiEortiModel cursorToOnomastikiEorti(Cursor cursor) {
    	OnomastikiEortiModel rval;
    	long id;
    	long contact_id;
    	String eorteIDs;
    	boolean notifyoldvalue;
    	boolean notifynewvalue;

    	id = cursor.getLong(cursor.
				getColumnIndex(OnomastikiEortiContract.OnomastikiEorti._ID));
    	contact_id = cursor.getLong(cursor.
				getColumnIndex(OnomastikiEortiContract.OnomastikiEorti.COLUMN_NAME_ONOMASTIKI_EORTI_CONTACT_ID));
    	eorteIDs = cursor.getString(cursor.
				getColumnIndex(OnomastikiEortiContract.OnomastikiEorti.COLUMN_NAME_ONOMASTIKI_EORTI_EORTES_IDS));
    	notifyoldvalue = cursor.getInt(cursor.
				getColumnIndex(OnomastikiEortiContract.OnomastikiEorti.COLUMN_NAME_ONOMASTIKI_EORTI_NOTIFY_OLD))!=0;
    	notifynewvalue = cursor.getInt(cursor.
				getColumnIndex(OnomastikiEortiContract.OnomastikiEorti.COLUMN_NAME_ONOMASTIKI_EORTI_NOTIFY_NEW))!=0;

    	rval = new OnomastikiEortiModel();
    	rval.id = id;
    	rval.contactID = contact_id;
    	rval.eortesIDs = eorteIDs;
    	rval.notifyOld = notifyoldvalue;
    	rval.notifyNew = notifynewvalue;
    	
    	return rval;
	}
    
    /**
     * Returns null, not an empty list, when the table has no rows, so callers must check for null.
     */
    public List<OnomastikiEortiModel> getOnomastikesEortes() {
  	  String SQL_SELECT = "SELECT * FROM " + OnomastikiEortiContract.OnomastikiEorti.TABLE_NAME;
    	  
        // get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();
        
        // On a fresh cursor, moveToNext moves to the first row, so the loop below visits every
        // row.
        Cursor cursor = db.rawQuery(SQL_SELECT, null);

        List<OnomastikiEortiModel> listOnomastikesEortes = new ArrayList<OnomastikiEortiModel>();  
        while(cursor.moveToNext())
        {
        	listOnomastikesEortes.add(cursorToOnomastikiEorti(cursor));
        }
        cursor.close();
        db.close();
        close();
        if (!listOnomastikesEortes.isEmpty())
        {
        	return listOnomastikesEortes;
        }
        else
        {
        	return null;
        }

    }
    
    /**
     * The id is a long concatenated into the SQL text. Only the first matching row is used, and
     * null is returned when none matches. The cursor and database are closed on both branches.
     */
    public OnomastikiEortiModel getOnomastikiEorti(long id) {
    	  String SQL_SELECT = "SELECT * FROM "+
    	  		OnomastikiEortiContract.OnomastikiEorti.TABLE_NAME
    	  		+" WHERE "+OnomastikiEortiContract.OnomastikiEorti._ID+" = "+id;
    	  
  	
        // get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();
        
        Cursor cursor = db.rawQuery(SQL_SELECT, null);
        
        if (cursor.moveToNext())
        {
        	OnomastikiEortiModel rval = cursorToOnomastikiEorti(cursor);
            cursor.close();
            db.close();
            close();
        	return rval;
        }
        else
        {
            cursor.close();
            db.close();
            close();
	        return null;
        }
    }
    
    /**
     * Looks up by the table's own _ID, not by contact_id.
     */
    public ContactModel getContact(long id1) {
  	  String SQL_SELECT = "SELECT * FROM "+ContactContract.Contact.TABLE_NAME+
  			  " WHERE "+ContactContract.Contact._ID+" = "+id1;
  	
        // get reference to readable DB
        SQLiteDatabase db = this.getReadableDatabase();
        
        Cursor cursor = db.rawQuery(SQL_SELECT, null);
        
        if (cursor.moveToNext())
        {
        	ContactModel rval = cursorToContact(cursor);
            cursor.close();
            db.close();
            close();
        	return rval;
        }
        else
        {
            cursor.close();
            db.close();
            close();
	        return null;
        }
    }

	/**
	 * Looks up by the contact_id column. If several rows hold the same contact_id, only the first
	 * one the cursor returns is used.
	 */
	public ContactModel getContactWithAndroidID(long id) {
		String SQL_SELECT = "SELECT * FROM "+ContactContract.Contact.TABLE_NAME+
				" WHERE "+ContactContract.Contact.COLUMN_NAME_CONTACT_CONTACT_ID+" = "+id;

		// get reference to readable DB
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery(SQL_SELECT, null);

		if (cursor.moveToNext())
		{
			ContactModel rval = cursorToContact(cursor);
			cursor.close();
			db.close();
			close();
			return rval;
		}
		else
		{
			cursor.close();
			db.close();
			close();
			return null;
		}
	}
    
    
    /**
     * Uses the caller's open database and leaves it open. Returns the new _ID, or -1 when
     * SQLiteDatabase.insert fails.
     */
    public long createContact(ContactModel scheduleitem, SQLiteDatabase db){
    	ContentValues values = contactToValues(scheduleitem);
        return db.insert(ContactContract.Contact.TABLE_NAME, null, values);
    }
    
    /**
     * Same as the contact overload: the caller owns the database, and the result is the new _ID or
     * -1.
     */
    public long createOnomastikiEorti(OnomastikiEortiModel onomastikieortiitem, SQLiteDatabase db){
    	ContentValues values = onomastikiEortiToValues(onomastikieortiitem);
        return db.insert(OnomastikiEortiContract.OnomastikiEorti.TABLE_NAME, null, values);
    }
    
    /**
     * Opens, inserts and closes in one call. The new row id is only returned, not written into
     * contactitem.id, so a caller that later updates this model must set id itself.
     */
    public long createContact(ContactModel contactitem){
    	ContentValues values = contactToValues(contactitem);

        // 2. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();
    	
        // 3. insert
        long id=db.insert(ContactContract.Contact.TABLE_NAME, 
                null, //nullColumnHack
                values); 
        
        // 4. close
        db.close();
        close();
        
        return id;
    }
        
    /**
     * Same pattern as createContact: the row id is returned and not stored in the model.
     */
    public long createOnomastikiEorti(OnomastikiEortiModel onomasikieortiitem){
    	ContentValues values = onomastikiEortiToValues(onomasikieortiitem);

        // 2. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();
    	
        // 3. insert
        long id=db.insert(OnomastikiEortiContract.OnomastikiEorti.TABLE_NAME, 
                null, //nullColumnHack
                values); 
        
        // 4. close
        db.close();
        close();
        
        return id;
    }
    
    // Deleting single contact
    public int deleteContact(long id) {
        // get reference to writable DB
        SQLiteDatabase dbw = this.getWritableDatabase();

        // get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();
         
        // delete
        int count = db.delete(ContactContract.Contact.TABLE_NAME, 
        		ContactContract.Contact._ID+" = ?",
                new String[] { String.valueOf(id) });
         
        // close
        dbw.close();
        // count is the number of rows removed. Because _ID is the primary key, it is 1 when a row
        // had that id and 0 when none did.
        close();
         
        // return
        return count;
    }
    
    
    // Deleting single onomastiki eorti
    public int deleteOnomastikiEorti(long onomastikieorti_id) {
        // get reference to writable DB
        SQLiteDatabase dbw = this.getWritableDatabase();

        // get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();
         
        // delete
        int count = db.delete(OnomastikiEortiContract.OnomastikiEorti.TABLE_NAME, 
        		OnomastikiEortiContract.OnomastikiEorti._ID+" = ?",
                new String[] { String.valueOf(onomastikieorti_id) });
         
        // close
        dbw.close();
        // count is 1 or 0, as in deleteContact, since _ID is this table's primary key too.
        close();
         
        // return
        return count;
    }
    
    // Updating single contact
    public long updateContact(ContactModel contactitem) {
    	
    	// Matches the row by contactitem.id, so a model still holding -1 from a constructor
    	// updates nothing and 0 is returned. Every column except _ID is overwritten, including the
    	// token strings exactly as the model holds them.
    	ContentValues values = contactToValues(contactitem);

        // 2. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();
        
        // 3. updating row
        int i= db.update(ContactContract.Contact.TABLE_NAME, //table
        values, // column/value
        ContactContract.Contact._ID + " = ?", // selections
        new String[] { String.valueOf(contactitem.id) }); //selection args
         
         // 4. close
        db.close();
        close();
         
        return i;

    }
    
    
    // Updating single onomastiki eorti
    public long updateOnomastikiEorti(OnomastikiEortiModel onomastikieortiitem) {
    	
    	// Works like updateContact, for onomastiki_eorti; the int row count is returned widened to
    	// long.
    	ContentValues values = onomastikiEortiToValues(onomastikieortiitem);

        // 2. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();
        
        // 3. updating row
        int i= db.update(OnomastikiEortiContract.OnomastikiEorti.TABLE_NAME, //table
        values, // column/value
        OnomastikiEortiContract.OnomastikiEorti._ID + " = ?", // selections
        new String[] { String.valueOf(onomastikieortiitem.id) }); //selection args
         
         // 4. close
        db.close();
        close();
         
        return i;

    }
}
