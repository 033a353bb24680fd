/*
 * Stores alarms, dated notes, and two related tables of names and their categories in one SQLite
 * file, and converts between table rows and the model objects the rest of the program uses. One
 * shared instance comes from getInstance. Each public method opens the database through
 * SQLiteOpenHelper, runs one query or one write, and maps rows with the private FromCursor and
 * ToValues pairs. Those pairs must list the same columns as onCreate and onUpgrade. Failed writes
 * are rolled back and are logged only when MyApplication.showDebugMessages is set. The overloads
 * that take an SQLiteDatabase serve onCreate and onUpgrade, which already hold an open database.
 */
package gr.dorvomex.athonitetime.alarm.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.preference.PreferenceManager;

import gr.dorvomex.athonitetime.MyApplication;
import gr.dorvomex.athonitetime.R;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * SQLiteOpenHelper runs onCreate on the first open and onUpgrade when the stored version is below
 * DATABASE_VERSION. Both run from inside getReadableDatabase or getWritableDatabase, not from the
 * constructor.
 */
public class AlarmDBHelper extends SQLiteOpenHelper{
	
	/**
	 * Used to build AlarmModel objects and to read string resources in onCreate, which runs lazily
	 * on the first database access, after the constructor has returned.
	 */
	private Context context = null;
	
	/**
	 * Synchronized so that two threads racing on first use still get the same helper and share its
	 * connection. Storing the application context, not the caller's, keeps the singleton from
	 * holding on to an Activity.
	 */
	public static synchronized AlarmDBHelper getInstance(Context context) {
		if (instance == null) instance = new AlarmDBHelper(context.getApplicationContext());
		return instance;
	}
	
	private static AlarmDBHelper instance;
	public static final String DATABASE_NAME = "alarmclock.db";
	/**
	 * Raising this makes the helper call onUpgrade with the stored value. Each new version needs
	 * an oldVersion block there and the same schema change in onCreate, because fresh installs
	 * skip onUpgrade.
	 */
	public static final int DATABASE_VERSION = 5;
	
	/**
	 * The constructor appends a DEFAULT clause to this string. onUpgrade runs it to add the column
	 * to notes tables from databases older than version 5.
	 */
	private static String alterNotesCalendarSql = "ALTER TABLE notes ADD COLUMN noteoldcalendar BOOLEAN ";
	
	/**
	 * The constructor replaces this text with a version that carries a DEFAULT clause, and
	 * onCreate executes the replaced text.
	 */
	private static String createNotesSql = "CREATE TABLE notes (_id INTEGER PRIMARY KEY AUTOINCREMENT,noteyear INTEGER,notemonth INTEGER,noteday INTEGER,notecontents TEXT,noteoldcalendar BOOLEAN)";

	private AlarmDBHelper(Context context) { 
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The preference counts as true when unset, so a fresh install gets DEFAULT 1. When
		// onUpgrade adds the column, every existing note takes this default. New rows never use
		// it, because noteToValues always writes noteoldcalendar.
		alterNotesCalendarSql += " DEFAULT " + (prefs.getBoolean("pref_old_calendar_first", true) ? "1" : "0" );
		// the notes column default follows the user's preferred calendar
		createNotesSql = "CREATE TABLE notes (_id INTEGER PRIMARY KEY AUTOINCREMENT,noteyear INTEGER,notemonth INTEGER,noteday INTEGER,notecontents TEXT,noteoldcalendar BOOLEAN DEFAULT "
			+ (prefs.getBoolean("pref_old_calendar_first", true) ? "1" : "0" ) + " )";
	}

	/**
	 * Columns are looked up by name, so their order in the table does not matter. Every name read
	 * here must exist in the alarm table: getColumnIndex returns -1 for a missing name, the read
	 * then throws, and the caller catches and logs the exception.
	 */
	private AlarmModel alarmFromCursor(Cursor cursor) {
		AlarmModel alarm = new AlarmModel(context);
		alarm.id = cursor.getLong(cursor.getColumnIndex("_id"));
		alarm.name = cursor.getString(cursor.getColumnIndex("name"));
		alarm.timeHour = cursor.getInt(cursor.getColumnIndex("hour"));
		alarm.timeMinute = cursor.getInt(cursor.getColumnIndex("minute"));
		alarm.byzantineHour = cursor.getInt(cursor.getColumnIndex("byzhour"));
		alarm.byzantineMinute = cursor.getInt(cursor.getColumnIndex("byzminute"));
		// alarmToValues writes booleans through ContentValues as 1 or 0, so any non-zero value
		// reads back as true.
		alarm.repeatWeekly = cursor.getInt(cursor.getColumnIndex("weekly")) != 0;
		alarm.isByzantineTime = cursor.getInt(cursor.getColumnIndex("byzantine")) != 0;
		alarm.isEnabled = cursor.getInt(cursor.getColumnIndex("enabled")) != 0;
		alarm.comments = cursor.getString(cursor.getColumnIndex("comments"));
		alarm.lastFiredSeconds = cursor.getLong(cursor.getColumnIndex("lastfired"));
		alarm.ringtone = cursor.getInt(cursor.getColumnIndex("ringtone"));
		alarm.externalRingtoneURI = cursor.getString(cursor.getColumnIndex("ringtoneexternal"));
		alarm.ringtoneVolume = cursor.getInt(cursor.getColumnIndex("ringtonevolume"));
		// alarmToValues writes seven comma-terminated words, for example
		// "true,false,true,true,true,true,false,". split drops the trailing empty piece, which
		// leaves seven entries for days 0 to 6. Any entry other than the exact word "false" sets
		// that day. A null days column makes split throw, which ends the caller's read early.
		String days[] = cursor.getString(cursor.getColumnIndex("days")).split(",");
		for (int i = 0; i < days.length; i++) {
			alarm.setRepeatingDay(i, !days[i].equals("false"));
		}
		return alarm;
	}
	
	/**
	 * _id is left out, so the same values serve both insert, where SQLite assigns the id, and
	 * update, where the row is matched on alarm.id.
	 */
	private ContentValues alarmToValues(AlarmModel alarm) {
		ContentValues values = new ContentValues();
		values.put("name", alarm.name);
		values.put("hour", alarm.timeHour);
		values.put("minute", alarm.timeMinute);
		values.put("byzhour", alarm.byzantineHour);
		values.put("byzminute", alarm.byzantineMinute);
		values.put("weekly", alarm.repeatWeekly);
		values.put("byzantine", alarm.isByzantineTime);
		values.put("enabled", alarm.isEnabled);
		values.put("comments", alarm.comments);
		values.put("lastfired", alarm.lastFiredSeconds);
		values.put("ringtone", alarm.ringtone);
		values.put("ringtoneexternal", alarm.externalRingtoneURI);
		values.put("ringtonevolume", alarm.ringtoneVolume);
		// The string always holds seven entries with a trailing comma. For example, an alarm set
		// for every day gives "true,true,true,true,true,true,true,".
		String daysStr = "";
		for (int i = 0; i < 7; i++) {
			daysStr += alarm.getRepeatingDay(i) + ",";
		}
		values.put("days", daysStr);
		return values;
	}
	
	/**
	 * is_dead is written as an explicit 1 or 0 because categoryFromCursor treats only exactly 1 as
	 * true.
	 */
	private ContentValues categoryToValues(MnhmoneyshCategoryModel mM) {
		ContentValues values = new ContentValues();
		values.put("name", mM.name);
		values.put("comments", mM.comments);
		values.put("is_dead", mM.isDead ? 1 : 0);
		values.put("ordercol", mM.ordercol);
		return values;
	}

	/**
	 * The two boolean fields go in as 1 or 0 so that they match the == 1 checks in nameFromCursor
	 * and the is_dead and sleit_active filters in the list getters.
	 */
	private ContentValues nameToValues(MnhmoneyshNameModel mM) {
		ContentValues values = new ContentValues();
		values.put("name", mM.name);
		values.put("comments", mM.comments);
		values.put("type", mM.type);
		values.put("category", mM.category);
		values.put("is_dead", mM.isDead ? 1 : 0);
		values.put("sleit_active", mM.sleitActive ? 1 : 0);
		values.put("sleit_num_total", mM.sleitNumTotal);
		values.put("sleit_start_date", mM.sleitStartDate);
		values.put("sleit_so_far", mM.sleitNumSoFar);
		values.put("ordercol", mM.ordercol);
		return values;
	}
	
	private ContentValues noteToValues(NoteModel note) {
		ContentValues values = new ContentValues();
		values.put("notecontents", note.noteContents);
		values.put("noteyear", note.year);
		values.put("notemonth", note.month);
		values.put("noteday", note.day);
		values.put("noteoldcalendar", note.oldCalendar ? 1 : 0);
		return values;
	}

	private MnhmoneyshCategoryModel categoryFromCursor(Cursor cursor) {
		MnhmoneyshCategoryModel category = new MnhmoneyshCategoryModel();
		category.id = cursor.getLong(cursor.getColumnIndex("_id"));
		category.name = cursor.getString(cursor.getColumnIndex("name"));
		category.comments = cursor.getString(cursor.getColumnIndex("comments"));
		// A NULL column reads back as 0 here, so a category whose is_dead was never set counts as
		// not dead.
		category.isDead = cursor.getInt(cursor.getColumnIndex("is_dead")) == 1 ? true : false;
		category.ordercol = cursor.getLong(cursor.getColumnIndex("ordercol"));
		return category;
	}
	
	private MnhmoneyshNameModel nameFromCursor(Cursor cursor) {
		MnhmoneyshNameModel name = new MnhmoneyshNameModel();
		name.id = cursor.getLong(cursor.getColumnIndex("_id"));
		name.type = cursor.getInt(cursor.getColumnIndex("type"));
		name.category = cursor.getInt(cursor.getColumnIndex("category"));
		name.isDead = cursor.getInt(cursor.getColumnIndex("is_dead")) == 1 ? true : false;
		name.comments = cursor.getString(cursor.getColumnIndex("comments"));
		name.name = cursor.getString(cursor.getColumnIndex("name"));
		name.sleitActive = cursor.getInt(cursor.getColumnIndex("sleit_active")) == 1 ? true : false;
		name.sleitNumTotal = cursor.getInt(cursor.getColumnIndex("sleit_num_total"));
		name.sleitNumSoFar = cursor.getInt(cursor.getColumnIndex("sleit_so_far"));
		name.sleitStartDate = cursor.getLong(cursor.getColumnIndex("sleit_start_date"));
		name.ordercol = cursor.getLong(cursor.getColumnIndex("ordercol"));
		return name;
	}
	
	/**
	 * noteoldcalendar is read as non-zero for true, unlike the == 1 checks used for categories and
	 * names.
	 */
	private NoteModel noteFromCursor(Cursor c) {
		NoteModel note = new NoteModel();
		note.id = c.getLong(c.getColumnIndex("_id"));
		note.year = c.getInt(c.getColumnIndex("noteyear"));
		note.month = c.getInt(c.getColumnIndex("notemonth"));
		note.day = c.getInt(c.getColumnIndex("noteday"));
		note.noteContents = c.getString(c.getColumnIndex("notecontents"));
		note.oldCalendar = c.getInt(c.getColumnIndex("noteoldcalendar")) != 0;
		
		note.buildDate();
		return note;
	}
	
	public Context getContext() { return this.context; }
	
	/**
	 * The insert runs in its own transaction. If anything throws, setTransactionSuccessful is
	 * skipped, endTransaction rolls the insert back, and the caller is not told. The row id that
	 * insert returns is discarded, so alarm.id is left unchanged.
	 */
	public void createAlarm(AlarmModel alarm) {
		ContentValues values = alarmToValues(alarm);
		SQLiteDatabase database = getWritableDatabase();
		database.beginTransaction();
		try {
			database.insert("alarm", null, values);
			database.setTransactionSuccessful();
		} catch (Exception e) { 
			if (MyApplication.showDebugMessages) {
				Log.d("AlarmDBHelper", "Error while trying to execute createAlarm");
			}
		} finally {
			database.endTransaction();
		}
	}
	
	/**
	 * Same transaction pattern as createAlarm. A failure leaves no row and is reported only to the
	 * debug log.
	 */
	public void createMnhmoneyshCategory(MnhmoneyshCategoryModel category) {
		ContentValues values = categoryToValues(category);
		SQLiteDatabase database = getWritableDatabase();
		database.beginTransaction();
		try {
			database.insert("tbl_mnhmoneysh_category", null, values);
			database.setTransactionSuccessful();
		} catch (Exception e) { 
			if (MyApplication.showDebugMessages) {
				Log.d("AlarmDBHelper", "Error while trying to execute createMnhmoneyshCategory");
			}
		} finally {
			database.endTransaction();
		}
	}
	
	/**
	 * Same pattern as createAlarm, writing the columns built by nameToValues.
	 */
	public void createMnhmoneyshName(MnhmoneyshNameModel name) {
		ContentValues values = nameToValues(name);
		SQLiteDatabase database = getWritableDatabase();
		database.beginTransaction();
		try {
			database.insert("tbl_mnhmoneysh_name", null, values);
			database.setTransactionSuccessful();
		} catch (Exception e) { 
			if (MyApplication.showDebugMessages) {
				Log.d("AlarmDBHelper", "Error while trying to execute createMnhmoneyshName");
			}
		} finally {
			database.endTransaction();
		}
	}
	
	/**
	 * Same pattern as createAlarm. The note's id is not filled in from the new row.
	 */
	public void createNote(NoteModel note) {
		ContentValues values = noteToValues(note);
		SQLiteDatabase database = getWritableDatabase();
		database.beginTransaction();
		try {
			database.insert("notes", null, values);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			if (MyApplication.showDebugMessages) {
				Log.d("AlarmDBHelper", "Error while trying to execute createNote");
			}
		} finally {
			database.endTransaction();
		}
	}
	
	/**
	 * Deleting an id that matches no row removes nothing and reports nothing.
	 */
	public void deleteAlarm(long id) {
		SQLiteDatabase database = getWritableDatabase();
		database.beginTransaction();
		try {
			database.delete("alarm", "_id = ?", new String[]{ String.valueOf(id) });
			database.setTransactionSuccessful();
		} catch (Exception e) { 
			if (MyApplication.showDebugMessages) {
				Log.d("AlarmDBHelper", "Error while trying to execute deleteAlarm");
			}
		} finally {
			database.endTransaction();
		}
	}
	
	/**
	 * Only the category row is removed. Rows in tbl_mnhmoneysh_name keep their old category value.
	 */
	public void deleteMnhmoneyshCategory(long id) {
		SQLiteDatabase database = getWritableDatabase();
		database.beginTransaction();
		try {
			database.delete("tbl_mnhmoneysh_category", "_id = ?", new String[]{ String.valueOf(id) });
			database.setTransactionSuccessful();
		} catch (Exception e) {
			if (MyApplication.showDebugMessages) {
				Log.d("AlarmDBHelper", "Error while trying to execute deleteMnhmoneyshCategory");
			}
		} finally {
			database.endTransaction();
		}
	}
	
	public void deleteMnhmoneyshName(long id) {
		SQLiteDatabase database = getWritableDatabase();
		database.beginTransaction();
		try {
			database.delete("tbl_mnhmoneysh_name", "_id = ?", new String[]{ String.valueOf(id) });
			database.setTransactionSuccessful();
		} catch (Exception e) {
			if (MyApplication.showDebugMessages) {
				Log.d("AlarmDBHelper", "Error while trying to execute deleteMnhmoneyshName");
			}
		} finally {
			database.endTransaction();
		}
	}
	
	public void deleteNote(long id) {
		SQLiteDatabase database = getWritableDatabase();
		database.beginTransaction();
		try {
			database.delete("notes", "_id = ?", new String[]{ String.valueOf(id) });
			database.setTransactionSuccessful();
		} catch (Exception e) {
			if (MyApplication.showDebugMessages) {
				Log.d("AlarmDBHelper", "Error while trying to execute deleteNote");
			}
		} finally {
			database.endTransaction();
		}
	}
	
	/**
	 * Returns null when no row has this id, or when building the model from the row throws.
	 */
	public AlarmModel getAlarm(long id) {
		AlarmModel alarm = null;
		SQLiteDatabase database = getReadableDatabase();
		String sqlQuery = "SELECT * FROM alarm WHERE _id = " + id;
		Cursor cursor = database.rawQuery(sqlQuery, null);
		try {
			if (cursor.moveToFirst()) {
				alarm = alarmFromCursor(cursor);
			}
		} catch (Exception e) {
			if (MyApplication.showDebugMessages) {
				Log.d("AlarmDBHelper", "Error while trying to get alarm from database");
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return alarm;
	}
	
	/**
	 * Returns null rather than an empty list when nothing is read, so callers must check for null.
	 * If alarmFromCursor throws part way through, the alarms read before the failure are returned.
	 */
	public List<AlarmModel> getAlarms() {
		List<AlarmModel> alarms = new ArrayList<>();
		SQLiteDatabase database = getReadableDatabase();
		Cursor cursor = database.rawQuery("SELECT * FROM alarm", null);
		try {
			if (cursor.moveToFirst()) {
				do {
					alarms.add(alarmFromCursor(cursor));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			if (MyApplication.showDebugMessages) {
				Log.d("AlarmDBHelper", "Error while trying to get alarms from database");
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		if (!alarms.isEmpty()) return alarms;
		else return null;
	}
	
	/**
	 * The base condition _id > -1 matches every AUTOINCREMENT row and lets each optional clause
	 * begin with AND. For example, activeonly true with showbools 0 adds no filter at all and
	 * ignores showdeadfinished. By contrast, activeonly false, showbools 1 and showdeadfinished
	 * true keeps only categories that have a name row with is_dead = 0 and sleit_active = 1.
	 */
	public List<MnhmoneyshCategoryModel> getMnhmoneyshCategories(boolean activeonly, boolean showdeadfinished, int showbools) {
		List<MnhmoneyshCategoryModel> mnhMovels = new ArrayList<>();
		SQLiteDatabase database = getReadableDatabase();
		String str = "SELECT * FROM tbl_mnhmoneysh_category WHERE _id > -1";
				
		// The EXISTS subquery is correlated on tbl_mnhmoneysh_category._id. Whenever this branch
		// is taken, a category with no name rows at all is dropped, even when no further condition
		// is added.
		if (showbools == 1 || !activeonly) {
			str += " AND EXISTS (SELECT * FROM tbl_mnhmoneysh_name WHERE category = tbl_mnhmoneysh_category._id";
			if (showbools == 1)
				str += " AND is_dead = 0";
			if (showdeadfinished)
				str += " AND sleit_active = 1";
			str += ")";
		}
		
		// Rows with equal ordercol values have no defined order relative to each other.
		str += " ORDER BY ordercol ASC";
				
		Cursor cursor = database.rawQuery(str, null);
		try {
			if (cursor.moveToFirst()) {
				do {
					mnhMovels.add(categoryFromCursor(cursor));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			if (MyApplication.showDebugMessages) {
				Log.d("AlarmDBHelper", "Error while trying to get MnhmoneyshCategoryModels from database");
			}
		} finally
		{
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		// An empty result becomes null, as in getAlarms.
		if (!mnhMovels.isEmpty()) return mnhMovels;
		else return null;
	}
	
	/**
	 * Returns null when no row has this id, or when categoryFromCursor throws.
	 */
	public MnhmoneyshCategoryModel getMnhmoneyshCategory(long id) {
		MnhmoneyshCategoryModel cat = null;
		SQLiteDatabase database = getReadableDatabase();
		String str = "SELECT * FROM tbl_mnhmoneysh_category WHERE _id = " + id;
		Cursor cursor = database.rawQuery(str, null);
		try {
			if (cursor.moveToFirst()) {
				cat = categoryFromCursor(cursor);
			}
		} catch (Exception e) { 
			if (MyApplication.showDebugMessages) {
				Log.d("AlarmDBHelper", "Error while trying to get MnhmoneyshCategory from database");
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return cat;
	}
	
	/**
	 * Returns null when no row has this id, or when nameFromCursor throws.
	 */
	public MnhmoneyshNameModel getMnhmoneyshName(long id) {
		MnhmoneyshNameModel name = null;
		SQLiteDatabase database = getReadableDatabase();
		String str = "SELECT * FROM tbl_mnhmoneysh_name WHERE _id = " + id;
		Cursor cursor = database.rawQuery(str, null);
		try {
			if (cursor.moveToFirst()) {
				name = nameFromCursor(cursor);
			}
		} catch (Exception e) { 
			if (MyApplication.showDebugMessages) {
				Log.d("AlarmDBHelper", "Error while trying to get MnhmoneyshName from database");
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return name;
	}
	
	/**
	 * The category filter is always applied. showAll true selects rows with is_dead = 0 and false
	 * selects is_dead = 1. For example, category 3 with showAll true, TYPE_ALL and SLEIT_ALL gives
	 * "WHERE _id > -1 AND category = 3 AND is_dead = 0 ORDER BY ordercol ASC". An empty result
	 * comes back as null.
	 */
	public List<MnhmoneyshNameModel> getMnhmoneyshNames(long category, int showbools, int type, boolean showAll) {
		List<MnhmoneyshNameModel> mnhMovels = new ArrayList<>();
		SQLiteDatabase database = getReadableDatabase();
		String str = "SELECT * FROM tbl_mnhmoneysh_name WHERE _id > -1";
		
		str += " AND category = " + category;
		str += " AND is_dead = " +(showAll ? 0 : 1);
		// TYPE_ALL turns the type filter off. Any other value must match exactly.
		if (type != MnhmoneyshNameModel.TYPE_ALL)
			str += " AND type = " + type;
		// Only SLEIT_ALL includes rows whose sleit_active is not 1.
		if (showbools != MnhmoneyshNameModel.SLEIT_ALL)
			str += " AND sleit_active = 1";
			
		str += " ORDER BY ordercol ASC";
		
		Cursor cursor = database.rawQuery(str, null);
		try {
			if (cursor.moveToFirst()) {
				do {
					mnhMovels.add(nameFromCursor(cursor));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) { 
			if (MyApplication.showDebugMessages) {
				Log.d("AlarmDBHelper", "Error while trying to get MnhmoneyshNameModel from database");
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		if (!mnhMovels.isEmpty()) return mnhMovels;
		else return null;
	}
	
	/**
	 * Returns null when no note has this id, or when reading it throws.
	 */
	public NoteModel getNote(long id) {
		NoteModel note = null;
		SQLiteDatabase database = getReadableDatabase();
		String str = "SELECT * FROM notes WHERE _id = " + id;
		Cursor cursor = database.rawQuery(str, null);
		try {
			if (cursor.moveToFirst()) {
				note = noteFromCursor(cursor);
			}
		} catch (Exception e) {
			if (MyApplication.showDebugMessages) {
				Log.d("AlarmDBHelper", "Error while trying to get note from database");
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return note;
	}
	
	public List<NoteModel> getNotes(DateTime date, int daysFromEaster, boolean oldCalendar) {
		SQLiteDatabase database = getReadableDatabase();
		// Offsets from -70 to 70 also select the Easter-tied notes stored under that noteyear. The
		// first query only matches noteyear above 1900, so the two result sets never overlap and
		// the per-calendar rows come first.
		boolean extraNoteYears = (daysFromEaster <= 70  && daysFromEaster >= -70);
		List<NoteModel> notes = new ArrayList<NoteModel>();
		// When oldCalendar is set, the date is moved 13 days forward before its month and day are
		// taken. For example, 1 January looks up notemonth 1 and noteday 14, and 20 December looks
		// up notemonth 1 and noteday 2. The year of date is never compared, so a matching note
		// shows up every year.
		int month = date.plusDays(oldCalendar ? 13 : 0).getMonthOfYear();
		int day = date.plusDays(oldCalendar ? 13 : 0).getDayOfMonth();
		// The calendar flag must also match, so a note stored with noteoldcalendar 0 is never
		// returned when oldCalendar is true, even on the same month and day.
		int oldCalendarInt = oldCalendar ? 1 : 0;
		
		// per calendar type notes
		String str = "SELECT * FROM notes WHERE "
				+ "noteyear > 1900 AND "
				+ "notemonth = " + month + " AND "
				+ "noteday = " + day + " AND "
				+ "noteoldcalendar = " + oldCalendarInt;
		
		Cursor cursor = database.rawQuery(str, null);
		try {
			if (cursor.moveToFirst()) {
				do {
					notes.add(noteFromCursor(cursor));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			if (MyApplication.showDebugMessages) {
				Log.d("AlarmDBHelper", "Error while trying to get notes from database");
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		
		if (extraNoteYears) {
			// extra notes tied to Easter, regardless of calendar type
			String str2 = "SELECT * FROM notes WHERE "
					+ "noteyear = " + daysFromEaster;

			Cursor cursor2 = database.rawQuery(str2, null);
			try {
				if (cursor2.moveToFirst()) {
					do {
						notes.add(noteFromCursor(cursor2));
					} while (cursor2.moveToNext());
				}
			} catch (Exception e) {
				if (MyApplication.showDebugMessages) {
					Log.d("AlarmDBHelper", "Error while trying to get notes from database");
				}
			} finally {
				if (cursor2 != null && !cursor2.isClosed()) {
					cursor2.close();
				}
			}
		}
		// Unlike the other list getters, this returns an empty list, not null, when nothing
		// matches.
		return notes;
	}

	/**
	 * onCreate runs inside the transaction that SQLiteOpenHelper opens for it, so it must use the
	 * database passed in. Calling getWritableDatabase here would re-enter the helper, which is why
	 * the overloads taking an SQLiteDatabase exist. Their beginTransaction calls nest inside that
	 * outer transaction, so a failed insert rolls back the whole of onCreate.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		// ringtonevolume DEFAULT 80 matches the column that onUpgrade adds for version 3, so both
		// paths give old and new databases the same schema.
		String sql = "CREATE TABLE alarm (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,hour INTEGER,minute INTEGER,byzhour INTEGER,byzminute INTEGER,days TEXT,weekly BOOLEAN,byzantine BOOLEAN,enabled BOOLEAN,comments TEXT,lastfired INTEGER,ringtone INTEGER,ringtoneexternal TEXT,ringtonevolume INTEGER DEFAULT 80 )";
		database.execSQL(sql);
		
		// Executes the text the constructor finished, with the DEFAULT clause taken from the
		// preference.
		database.execSQL(createNotesSql);
		
		sql = "CREATE TABLE tbl_mnhmoneysh_category (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,comments TEXT,is_dead INTEGER,ordercol INTEGER )";
				database.execSQL(sql);
				
		sql = "CREATE TABLE tbl_mnhmoneysh_name (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,type INTEGER,category INTEGER,is_dead INTEGER,sleit_active INTEGER,sleit_start_date INTEGER,sleit_num_total INTEGER,sleit_so_far INTEGER,comments TEXT,ordercol INTEGER )";
				database.execSQL(sql);

		// Insert default alarm.
		AlarmModel allAlarm = new AlarmModel(AlarmModel.MAINTENANCE_ALARM_NAME, true, true, false, context);
		allAlarm.setRepeatingDay(0, true);
		allAlarm.setRepeatingDay(1, true);
		allAlarm.setRepeatingDay(2, true);
		allAlarm.setRepeatingDay(3, true);
		allAlarm.setRepeatingDay(4, true);
		allAlarm.setRepeatingDay(5, true);
		allAlarm.setRepeatingDay(6, true);
		allAlarm.setWorldTimeLocal(0, 0);
		createAlarm(allAlarm, database);
		
		AlarmModel orthrosAlarm = new AlarmModel(context.getString(R.string.alarm_orthros), true, false, true, context);
		orthrosAlarm.setRepeatingDay(0, true);
		orthrosAlarm.setRepeatingDay(1, true);
		orthrosAlarm.setRepeatingDay(2, true);
		orthrosAlarm.setRepeatingDay(3, true);
		orthrosAlarm.setRepeatingDay(4, true);
		orthrosAlarm.setRepeatingDay(5, true);
		orthrosAlarm.setRepeatingDay(6, true);
		orthrosAlarm.setByzantineTime(8, 0);
		createAlarm(orthrosAlarm, database);

		AlarmModel esperinosAlarm = new AlarmModel(context.getString(R.string.alarm_esperinos), true, false, true, context);
		esperinosAlarm.setRepeatingDay(0, true);
		esperinosAlarm.setRepeatingDay(1, true);
		esperinosAlarm.setRepeatingDay(2, true);
		esperinosAlarm.setRepeatingDay(3, true);
		esperinosAlarm.setRepeatingDay(4, true);
		esperinosAlarm.setRepeatingDay(5, true);
		esperinosAlarm.setRepeatingDay(6, true);
		esperinosAlarm.setByzantineTime(21, 0);
		createAlarm(esperinosAlarm, database);

		// All seven days are cleared here, unlike the two alarms above, which repeat every day.
		AlarmModel agrypniaAlarm = new AlarmModel(context.getString(R.string.alarm_agrypnia), false, false, true, context);
		agrypniaAlarm.setRepeatingDay(0, false);
		agrypniaAlarm.setRepeatingDay(1, false);
		agrypniaAlarm.setRepeatingDay(2, false);
		agrypniaAlarm.setRepeatingDay(3, false);
		agrypniaAlarm.setRepeatingDay(4, false);
		agrypniaAlarm.setRepeatingDay(5, false);
		agrypniaAlarm.setRepeatingDay(6, false);
		agrypniaAlarm.setByzantineTime(1, 0);
		createAlarm(agrypniaAlarm, database);
		
		// Insert default categories.
		MnhmoneyshCategoryModel other1Category = new MnhmoneyshCategoryModel("Λοιποί", "Μη ταξινομημένα ονόματα πρός μνημόνευση", false);
		createMnhmoneyshCategory(other1Category, database);
		MnhmoneyshCategoryModel other2Category = new MnhmoneyshCategoryModel("Λοιποί", "Μη ταξινομημένα ονόματα πρός μνημόνευση", true);
		createMnhmoneyshCategory(other2Category, database);
	}

	/**
	 * The blocks are not exclusive, so an old database passes through every later block in turn.
	 * An upgrade from version 2 runs all three blocks, and one from version 4 runs only the last.
	 * The first block drops both name tables with their rows, recreates them as onCreate does, and
	 * reinserts the two default categories.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		if (oldVersion <= 2) {
			database.execSQL("DROP TABLE IF EXISTS tbl_mnhmoneysh_category");
			database.execSQL("DROP TABLE IF EXISTS tbl_mnhmoneysh_name");
			String sql = "CREATE TABLE tbl_mnhmoneysh_category (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,comments TEXT,is_dead INTEGER,ordercol INTEGER )";
			database.execSQL(sql);

			sql = "CREATE TABLE tbl_mnhmoneysh_name (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,type INTEGER,category INTEGER,is_dead INTEGER,sleit_active INTEGER,sleit_start_date INTEGER,sleit_num_total INTEGER,sleit_so_far INTEGER,comments TEXT,ordercol INTEGER )";
			database.execSQL(sql);

			// Insert default categories
			MnhmoneyshCategoryModel other1Category = new MnhmoneyshCategoryModel("Λοιποί", "Μη ταξινομημένα ονόματα πρός μνημόνευση", false);
			createMnhmoneyshCategory(other1Category, database);
			MnhmoneyshCategoryModel other2Category = new MnhmoneyshCategoryModel("Λοιποί", "Μη ταξινομημένα ονόματα πρός μνημόνευση", true);
			createMnhmoneyshCategory(other2Category, database);
		}
		if (oldVersion <= 3) {
			// There is no catch here, so an exception escapes onUpgrade. The helper's own
			// transaction then rolls back and the stored version stays as it was.
			database.beginTransaction();
			try {
				database.execSQL("ALTER TABLE alarm ADD COLUMN ringtoneexternal TEXT");
				database.execSQL("ALTER TABLE alarm ADD COLUMN ringtonevolume INTEGER DEFAULT 80");
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		}
		if (oldVersion <= 4) {
			database.beginTransaction();
			try {
				// After this statement, existing notes take noteoldcalendar from the default
				// chosen in the constructor.
				database.execSQL(alterNotesCalendarSql);
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		}
	}
	
	/**
	 * Rows are matched on alarm.id. If no row has that id, nothing changes and nothing is
	 * reported.
	 */
	public void updateAlarm(AlarmModel alarm) {
		ContentValues values = alarmToValues(alarm);
		SQLiteDatabase database = getWritableDatabase();
		database.beginTransaction();
		try {
			database.update("alarm", values, "_id = ?", new String[]{ String.valueOf(alarm.id) });
			database.setTransactionSuccessful();
		} catch (Exception e) {
			if (MyApplication.showDebugMessages) {
				Log.d("AlarmDBHelper", "Error while trying to execute updateAlarm");
			}
		} finally {
			database.endTransaction();
		}
	}
	
	/**
	 * Matched on category.id. As with inserts, a failure is rolled back and only logged.
	 */
	public void updateMnhmoneyshCategory(MnhmoneyshCategoryModel category) {
		ContentValues values = categoryToValues(category);
		SQLiteDatabase database = getWritableDatabase();
		database.beginTransaction();
		try {
			database.update("tbl_mnhmoneysh_category", values, "_id = ?", new String[]{ String.valueOf(category.id) });
			database.setTransactionSuccessful();
		} catch (Exception e) {
			if (MyApplication.showDebugMessages) {
				Log.d("AlarmDBHelper", "Error while trying to execute updateMnhmoneyshCategory");
			}
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Matched on name.id. All columns from nameToValues are rewritten, not only the changed ones.
	 */
	public void updateMnhmoneyshName(MnhmoneyshNameModel name) {
		ContentValues values = nameToValues(name);
		SQLiteDatabase database = getWritableDatabase();
		database.beginTransaction();
		try {
			database.update("tbl_mnhmoneysh_name", values, "_id = ?", new String[]{ String.valueOf(name.id) });
			database.setTransactionSuccessful();
		} catch (Exception e) {
			if (MyApplication.showDebugMessages) {
				Log.d("AlarmDBHelper", "Error while trying to execute updateMnhmoneyshName");
			}
		} finally {
			database.endTransaction();
		}
	}
	
	/**
	 * Matched on note.id. The note's calendar flag is rewritten along with its date and contents.
	 */
	public void updateNote(NoteModel note) {
		ContentValues values = noteToValues(note);
		SQLiteDatabase database = getWritableDatabase();
		database.beginTransaction();
		try {
			database.update("notes", values, "_id = ?", new String[]{ String.valueOf(note.id) });
			database.setTransactionSuccessful();
		} catch (Exception e) {
			if (MyApplication.showDebugMessages) {
				Log.d("AlarmDBHelper", "Error while trying to execute updateNote");
			}
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Writes through the database that onCreate or onUpgrade passes in, instead of calling
	 * getWritableDatabase. The exception is caught here, so the nested transaction ends without
	 * success, and that makes the outer transaction roll back.
	 */
	public void createAlarm(AlarmModel alarm, SQLiteDatabase database) {
		ContentValues values = alarmToValues(alarm);
		database.beginTransaction();
		try {
			database.insert("alarm", null, values);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			if (MyApplication.showDebugMessages) {
				Log.d("AlarmDBHelper", "Error while trying to execute createAlarm");
			}
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Used by onCreate and by the version 2 upgrade block for the two default categories.
	 */
	public void createMnhmoneyshCategory(MnhmoneyshCategoryModel category,
	                                     SQLiteDatabase database) {
		ContentValues values = categoryToValues(category);
		database.beginTransaction();
		try {
			database.insert("tbl_mnhmoneysh_category", null, values);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			if (MyApplication.showDebugMessages) {
				Log.d("AlarmDBHelper", "Error while trying to execute createMnhmoneyshCategory");
			}
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Same pattern as the other database-taking overloads, for name rows.
	 */
	public void createMnhmoneyshName(MnhmoneyshNameModel name, SQLiteDatabase database) {
		ContentValues values = nameToValues(name);
		database.beginTransaction();
		try {
			database.insert("tbl_mnhmoneysh_name", null, values);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			if (MyApplication.showDebugMessages) {
				Log.d("AlarmDBHelper", "Error while trying to execute createMnhmoneyshName");
			}
		} finally {
			database.endTransaction();
		}
	}

	public void createNote(NoteModel name, SQLiteDatabase database) {
		ContentValues values = noteToValues(name);
		database.beginTransaction();
		try {
			database.insert("notes", null, values);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			if (MyApplication.showDebugMessages) {
				Log.d("AlarmDBHelper", "Error while trying to execute createNote");
			}
		} finally {
			database.endTransaction();
		}
	}
	
	/**
	 * Matches the same month, day and calendar flag as the first query in getNotes, but returns
	 * only the first matching row, or null. Easter-tied notes are never considered. With no ORDER
	 * BY, which row comes first when several match is left to SQLite.
	 */
	public NoteModel getNote(DateTime date, boolean oldCalendar) {
		SQLiteDatabase database = getReadableDatabase();
		NoteModel note = null;
		int month = date.plusDays(oldCalendar ? 13 : 0).getMonthOfYear();
		int day = date.plusDays(oldCalendar ? 13 : 0).getDayOfMonth();
		int oldCalendarInt = oldCalendar ? 1 : 0;

		String str = "SELECT * FROM notes WHERE "
				+ "noteyear > 1900 AND "
				+ "notemonth = " + month + " AND "
				+ "noteday = " + day + " AND "
				+ "noteoldcalendar = " + oldCalendarInt;

		Cursor cursor = database.rawQuery(str, null);
		try {
			if (cursor.moveToFirst()) {
				note = noteFromCursor(cursor);
			}
		} catch (Exception e) {
			if (MyApplication.showDebugMessages) {
				Log.d("AlarmDBHelper", "Error while trying to get note from database");
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return note;
	}

}
