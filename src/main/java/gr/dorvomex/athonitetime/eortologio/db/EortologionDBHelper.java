package gr.dorvomex.athonitetime.eortologio.db;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import gr.dorvomex.athonitetime.MyApplication;
import gr.dorvomex.athonitetime.eortologio.Eortologion;
import gr.dorvomex.athonitetime.utils.Utilities;
import gr.dorvomex.athonitetime.utils.crypto.MyCryptography;
import gr.dorvomex.athonitetime.utils.time.TimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import android.database.sqlite.SQLiteDatabase;

/**
 * Class that controls the database containing eortologion data.
 * Singleton.
 */
public class EortologionDBHelper extends SQLiteAssetHelper {

	private static final String TAG = "EortologionDBHelper";

	private static EortologionDBHelper instance = null;

	private SQLiteDatabase mSqlDb = null;
	private Context mContext = null;
	private MyCryptography mCrypt = null;

	private EortologionDBHelper(Context context) {
		// Name and version of the database shipped as an asset. With forced upgrade set to the
		// same number, SQLiteAssetHelper replaces an installed copy older than this version with a
		// fresh copy from the asset instead of running upgrade scripts. Change both numbers
		// together whenever the bundled file changes.
		super(context, "eortologion.db", null, 145);
		setForcedUpgrade(145);

		mContext = context;

		// One readable handle is opened here and kept for the life of the singleton. Every query
		// below runs on it instead of calling getReadableDatabase again.
		mSqlDb = getReadableDatabase();

		try {
			// Blocks the calling thread until the shared cryptography object signals completion,
			// because every cursorTo* mapper except the plain ones passes mCrypt to decrypt().
			MyApplication.getMyCryptography().getSemaphore().waitUntilCompletionNoUI();
		} catch (InterruptedException e) {
			mCrypt = MyApplication.getMyCryptography();

			if(MyApplication.showDebugMessages) {
				Log.i(TAG, "MyCryptography initialized: " + mCrypt.getDecryptorStatus());
			}
		}
	}

	/**
	 * Uses the application context, so that an Activity's context is not leaked.
	 */
	public static synchronized EortologionDBHelper getInstance(Context context) {
		// Synchronized so that concurrent first calls build only one instance. Only the first
		// caller's context is used; contexts passed later are ignored.
		if (instance == null) {
			instance = new EortologionDBHelper(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Closes the database.
	 */
	public void closeDB() {
		// Safe to call more than once; an already closed or never opened handle is skipped.
		if(mSqlDb != null && mSqlDb.isOpen()) {
			mSqlDb.close();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// The handle held in mSqlDb is closed first, then the helper's own close() runs before the
		// superclass finalizer.
		closeDB();
		close();
		super.finalize();
	}

    /**
     * Retrieves Apostolos object from database.
     *
     * @param id Database ID of the reading.
     * @return Apostolos object, or null if not found.
     */
    public ApostolosModel getApostolos(long id) {
		// The id is a long, so concatenating it needs no quoting or escaping.
		String query = "SELECT * FROM tbl_apostolos WHERE id = " + id + ";";

		Cursor cursor = mSqlDb.rawQuery(query, null);
		
		ApostolosModel apostolos = null;
		
		// Only the first matching row is used; any further rows with the same id are ignored.
		if (cursor.moveToNext()) {
			apostolos = cursorToApostolos(cursor);
		}

		cursor.close();
		
		return apostolos;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * Retrieves the feasts whose list of names contains the given name.
	 *
	 * @param onoma Name to check for.
	 * @param isMonastic Match the name with the monastic prefix "1".
	 * @param checkGreeklish Match the name in greeklish also.
	 * @return Feasts matching the name.
	 */
	public ArrayList<EortiModel> getEortesForOnoma(String onoma, boolean isMonastic,
			boolean checkGreeklish, Eortologion eortologioOld, Eortologion eortologioNew,
			boolean isKinSynodikti) {
		ArrayList<EortiModel> eortes = new ArrayList<>();

		// Null or empty input returns an empty list, not null, and no query is run.
		if (onoma == null || onoma.isEmpty()) {
			return eortes;
		}

		// The year comes from the device's default time zone, so the year can differ from UTC
		// around New Year. It is kept as text and parsed back to an int for each row, for example
		// "2024" becomes 2024.
		String curYearString = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance()
				.getTimeZone())).getYear() + "";

		ArrayList<String> queryArgs = new ArrayList<>();

		String query = "SELECT * FROM tbl_eorti WHERE onomata";
		query += " LIKE ? ";
		// onomata holds names separated by ';'. Wrapping the name as "%;NAME;%" matches only a
		// whole entry, not a name that merely starts or ends with it. A name at the very start or
		// end of the list matches only if the stored list also begins and ends with ';'. With
		// isMonastic the "1" sits directly after the opening ';'. SQLite LIKE folds case only for
		// ASCII letters, so the Greek text must already be in the same upper-case form as the
		// column.
		queryArgs.add("%;" + (isMonastic ? "1" : "")
				+ Utilities.unaccentToUpper(onoma) + ";%");

		if(checkGreeklish) {
			// Only LIKE conditions are ORed here, so no parentheses are needed. Argument order
			// must follow the order of the '?' placeholders.
			query += " OR onomata LIKE ? ";
			queryArgs.add("%;" + (isMonastic ? "1" : "")
					+ Utilities.toGreeklish(onoma) + ";%");
		}

		Cursor cursor = mSqlDb.rawQuery(query, queryArgs.toArray(new String[0]));

		while (cursor.moveToNext()) {
			EortiModel eorti = cursorToEorti(cursor);

            // Every returned feast is instantiated for the current year before it is handed back.
            eorti.instantiateForYear(Integer.parseInt(curYearString), isKinSynodikti,
                    eortologioOld, eortologioNew);

			eortes.add(eorti);
		}

		cursor.close();

		return eortes;
	}

	/**
	 * Same as getEortesForOnoma, but matches the name both with and without
	 * the monastic prefix "1".
	 *
	 * @param onoma Name to check for.
	 * @param checkGreeklish Match the name in greeklish also.
	 * @return Feasts matching the name.
	 */
	public ArrayList<EortiModel> getEortesForOnomaAll(String onoma, boolean checkGreeklish,
			Eortologion eortologioOld, Eortologion eortologioNew, boolean epipleonEorti) {

		ArrayList<EortiModel> eortes = new ArrayList<>();

		if (onoma == null || onoma.isEmpty()) {
			return eortes;
		}

		String curYearString = DateTime.now(DateTimeZone.forTimeZone(Calendar.getInstance()
				.getTimeZone())).getYear() + "";

		ArrayList<String> queryArgs = new ArrayList<>();

		String query = "SELECT * FROM tbl_eorti WHERE onomata";
		// Without Greeklish this builds two ORed patterns, for example "%;NAME;%" and "%;1NAME;%".
		// With Greeklish there are four, and the arguments are added in the same order as the
		// placeholders.
		query += " LIKE ? OR ";
		queryArgs.add("%;" + Utilities.unaccentToUpper(onoma) + ";%");

		query += "onomata LIKE ?";
		queryArgs.add("%;" + "1" + Utilities.unaccentToUpper(onoma) + ";%");

		if (checkGreeklish) {
			query += " OR ";
			query += "onomata LIKE ? OR ";
			queryArgs.add("%;" + Utilities.toGreeklish(onoma) + ";%");

			query += "onomata LIKE ?";
			queryArgs.add("%;" + "1" + Utilities.toGreeklish(onoma) + ";%");

		}

		Cursor cursor = mSqlDb.rawQuery(query, queryArgs.toArray(new String[0]));

		while (cursor.moveToNext()) {
			EortiModel eorti = cursorToEorti(cursor);

			eorti.instantiateForYear(Integer.parseInt(curYearString), epipleonEorti,
							eortologioOld, eortologioNew);

			eortes.add(eorti);
		}

		cursor.close();

		return eortes;
	}

	/**
	 * Retrieves Eyaggelion objects from database.
     *
	 * @param periodos Liturgical period to retrieve for.
	 * @param dayInitEaster Day within the period.
	 * @param month Month of the special gospel.
	 * @param day Day of month of the special gospel.
	 * @param code Special code for retrieving gospel by code, always has priority vs others.
	 * @param eothinoDay Retrieve gospels with this eothinon.
	 * @param eortiType Retrieve gospels for this type of saint.
	 * @return Eyaggelion objects
	 */
	public ArrayList<EyaggelionModel> getEyaggelion(int periodos, int dayInitEaster,
													int month, int day, String code, int eothinoDay,
													int eortiType) {
		ArrayList<EyaggelionModel> eyaggelia = new ArrayList<>();

		String query = "SELECT * FROM tbl_eyaggelion WHERE ";
		String[] queryArgs = null;

		// Selection has a fixed priority: a non-blank code first, then month and day, then
		// eothinon, then saint type, and finally period plus day within the period. Later
		// parameters are ignored once an earlier one applies. Month and day must both be positive
		// to select by date. Only the code branch has a placeholder, so queryArgs stays null in
		// every other branch.
		if (code != null && !code.trim().isEmpty()) {
			// LIKE lets the caller's code contain '%' or '_' wildcards. Without them it matches
			// the code exactly, apart from ASCII case.
			query += "code LIKE ?;";
			queryArgs = new String[]{code};
		} else if (month > 0 && day > 0) {
			query += "month = " + month + " AND ";
			query += "day = " + day;
		} else if (eothinoDay > 0) {
			query += "eothinon = " + eothinoDay;
		} else if (eortiType > 0) {
			query += "typos_agiou = " + eortiType;
		} else {
			query += "periodos = " + periodos + " AND ";
			query += "day_periodoy = " + dayInitEaster;
		}

		Cursor cursor = mSqlDb.rawQuery(query, queryArgs);

		while (cursor.moveToNext()) {
			EyaggelionModel eyaggelion = cursorToEyaggelion(cursor);

			eyaggelia.add(eyaggelion);
		}

		cursor.close();

		return eyaggelia;
	}

    /**
     * Returns the fasting type stored for the day of the given date.
     * @param date The date to check for.
     * @return The fasting type, or -1 if none is found.
     */
    public int getFastTypeForDate(DateTime date) {
        // A null date gives the same -1 as a date with no row.
        if(date == null) {
            return -1;
        }
        String query = "SELECT * FROM tbl_nhsteiodromion" +
                " WHERE month = " + date.getMonthOfYear() +
                " AND day = " + date.getDayOfMonth();

        Cursor cursor = mSqlDb.rawQuery(query, null);

        int retVal = -1;

        // Only the first row for the month and day is used.
        if (cursor.moveToNext()) {
            NhsteiodromionModel nst = cursorToNhsteiodromion(cursor);
            retVal = nst.mType;
        }

        cursor.close();

        return retVal;
    }

    /**
     * Retrieves Psalm texts of a kathisma from database.
     *
     * @param numKathisma Number of the kathisma.
     * @return The psalms, ordered by ID.
     */
    public ArrayList<PsalthrionModel> getKathismaPsalthrioy(int numKathisma) {
        ArrayList<PsalthrionModel> psalmoi = new ArrayList<>();

        String query = "SELECT * FROM tbl_psalthrion" +
                " WHERE kathisma = " + numKathisma + " " +
                "ORDER BY ID ASC";

        Cursor cursor = mSqlDb.rawQuery(query, null);

        while (cursor.moveToNext()) {
            PsalthrionModel psalmos = cursorToPsalthrion(cursor);

            psalmoi.add(psalmos);
        }

        cursor.close();

        return psalmoi;
    }

    /**
	 * Retrieves the moveable feasts for a given number of days from Easter.
	 * During the week starting at Easter, monastic feasts other than Easter
	 * itself are marked with type 3.
     *
	 * @param daysFromEaster Days from Easter.
	 * @param checkTextContent Pick events with content only, omit the rest.
	 * @return List of matching events.
	 */
	public ArrayList<EortiModel> getKinitesEortesForDayFromEaster(int daysFromEaster, boolean checkTextContent) {
		ArrayList<EortiModel> eortes = new ArrayList<>();

		String query = "SELECT * FROM tbl_eorti" +
                " WHERE from_easter = " + daysFromEaster;

		// Choose events that have content only.
		if (checkTextContent) {
			query += " AND (";
			// Keeps rows where at least one of the two texts is non-empty. A NULL value makes its
			// comparison NULL, so rows whose texts are both NULL or empty are dropped.
			query += "bios NOT LIKE '' OR ";
			query += "troparia NOT LIKE ''";
			query += ") ";
		}

		query += " ORDER BY order_within_day ASC;";

		Cursor cursor = mSqlDb.rawQuery(query, null);

		while (cursor.moveToNext()) {
			EortiModel eorti = cursorToEorti(cursor);

			// Cases 0 to 6 deliberately fall through into default, which only breaks. Types 1 and
			// 2 become 3 for the seven days starting on Easter Sunday. The name check runs on the
			// decrypted name and is case-sensitive, so it relies on the upper-case form.
			switch(daysFromEaster) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					if(eorti.mMonasthriakiEorti == 1 || eorti.mMonasthriakiEorti == 2) {
						if(!eorti.mName.contains("ΠΑΣΧΑ")) {
							eorti.mMonasthriakiEorti = 3;
						}
					}
				default:
					break;
			}

			eortes.add(eorti);
		}

		cursor.close();

		return eortes;
	}

    /**
     * Retrieves all moveable feasts within 100 days from Easter.
     * @param checkTextContent Pick events with content only, omit the rest.
     * @return List of matching events.
     */
    public ArrayList<EortiModel> getKinitesEortesForYear(boolean checkTextContent) {
        ArrayList<EortiModel> eortes = new ArrayList<>();

        // Both bounds are inclusive, so from_easter values from -100 to 100 are returned.
        String query = "SELECT * FROM tbl_eorti" +
                " WHERE from_easter >=-100" + " AND " +
                "from_easter <=100" + " ";

        // Choose events that have content only.
        if (checkTextContent) {
            query += " AND (";
            query += "bios NOT LIKE '' OR ";
            query += "troparia NOT LIKE ''";
            query += ") ";
        }

        query += " ORDER BY from_easter ASC, " +
                "order_within_day ASC;";

        Cursor cursor = mSqlDb.rawQuery(query, null);

        while (cursor.moveToNext()) {
            EortiModel eorti = cursorToEorti(cursor);


            // Same rule as the day switch in getKinitesEortesForDayFromEaster, written as the
            // range 0 to 6 and applied per row from its own from_easter.
            if(eorti.mDaysFromEaster >= 0 && eorti.mDaysFromEaster < 7) {
                if(eorti.mMonasthriakiEorti == 1 || eorti.mMonasthriakiEorti == 2) {
                    if(!eorti.mName.contains("ΠΑΣΧΑ")) {
                        eorti.mMonasthriakiEorti = 3;
                    }
                }
            }

            eortes.add(eorti);
        }

        cursor.close();

        return eortes;
    }

    /**
     * Retrieves the common apolytikion for a type of saint.
     *
     * @param typosAgioy The type of the saint.
     * @return Apolytikion model, or null if not found.
     */
    public KoinaApolytikiaModel getKoinaApolytikia(int typosAgioy) {
		KoinaApolytikiaModel ka = null;

		String query = "SELECT * FROM tbl_koina_apolytikia" +
				" WHERE typos_agioy" +
				" = " + typosAgioy;

		Cursor cursor = mSqlDb.rawQuery(query, null);

		if (cursor.moveToNext()) {
			ka = cursorToKoinaApolytikia(cursor);
		}

		cursor.close();

		return ka;
	}

	/**
	 * Retrieve the events that match the words contained in searchText.
     *
	 * @param searchText Text contained in name(s).
	 * @return Matching sorted list, or null if nothing matches.
	 */
	public List<EortiModel> getMatchingEortes(String searchText, Eortologion eortologioOld,
			Eortologion eortologioNew) {
		// Unlike the name lookups, empty input returns null, not an empty list.
		if(searchText == null || searchText.isEmpty()) {
			return null;
		}

		// Remove accents from Greek characters.
        searchText = searchText.replace('Ά', 'Α');
        // Accents and diaeresis are removed before upper-casing so the search words take the same
        // unaccented upper-case form as the uname column. SQLite LIKE would not fold Greek case or
        // accents by itself.
        searchText = searchText.replace('Έ', 'Ε');
        searchText = searchText.replace('Ή', 'Η');
        searchText = searchText.replace('Ί', 'Ι');
        searchText = searchText.replace('Ό', 'Ο');
        searchText = searchText.replace('Ύ', 'Υ');
        searchText = searchText.replace('Ώ', 'Ω');

        searchText = searchText.replace('ά', 'α');
        searchText = searchText.replace('έ', 'ε');
        searchText = searchText.replace('ή', 'η');
        searchText = searchText.replace('ί', 'ι');
        searchText = searchText.replace('ϊ', 'ι');
        searchText = searchText.replace('ΐ', 'ι');
        searchText = searchText.replace('ό', 'ο');
        searchText = searchText.replace('ύ', 'υ');
        searchText = searchText.replace('ϋ', 'υ');
        searchText = searchText.replace('ΰ', 'υ');
        searchText = searchText.replace('ώ', 'ω');

        // Uses the default locale of the device.
        searchText = searchText.toUpperCase();

        // Split to different words.
        String[] strSearchWords = searchText.split("\\s+");
        // One argument slot per word. Leading whitespace produces an empty first word, whose
        // pattern "%%" matches any non-null uname.
        String[] queryArgs = new String[strSearchWords.length];

        //begin query statement
		String query = "SELECT * FROM tbl_eorti E ";
		query += "WHERE ";

		// Every word must be contained in the name.
		boolean firstTime = true;
		// Each word must appear somewhere in uname, in any order. For example "agios nik" gives
		// two conditions joined by AND, with arguments "%AGIOS%" and "%NIK%".
		for (int i = 0; i<strSearchWords.length; i++) {
			if (firstTime) {
				firstTime = false;
			} else {
				query += " AND ";
			}

			query += "uname LIKE ?";
			queryArgs[i] = "%" + strSearchWords[i] + "%";
		}

		// This SQL ordering is not kept: the results pass through a HashSet and are re-sorted
		// below.
		query += " ORDER BY month, " +
                "day, " +
				"from_easter ASC;";

		Cursor cursor = mSqlDb.rawQuery(query, queryArgs);

        Set<EortiModel> eortes = new HashSet<>();
        List<EortiModel> tempEortes = new ArrayList<>();

        DateTime currentTime = DateTime.now(DateTimeZone.forTimeZone(
                Calendar.getInstance().getTimeZone()));
        int currentYear = currentTime.getYear();

		while (cursor.moveToNext()) {
			EortiModel eorti = cursorToEorti(cursor);

            // Entry 3058 is excluded from the results.
            if(eorti.mId == 3058L) {
                continue;
            }

            // The flag is always true here, unlike the name lookups, which take it from the
            // caller.
            eorti.instantiateForYear(currentYear, true, eortologioOld, eortologioNew);

            tempEortes.add(eorti);
        }

        cursor.close();

        // Null is also returned when the only matches were the excluded entry.
        if(!tempEortes.isEmpty()) {

            // The HashSet drops entries that EortiModel's equals and hashCode treat as equal, and
            // it loses the query order.
            for(EortiModel eorti : tempEortes) {
                eortes.add(eorti);
            }

            List<EortiModel> eortesSorted = new ArrayList<>();
            Object[] objectArray = eortes.toArray();
            // Sorts by EortiModel's natural ordering. Arrays.sort on Object[] throws
            // ClassCastException unless the elements are Comparable.
            Arrays.sort(objectArray);

            for(int i = 0; i < objectArray.length; i++) {
                eortesSorted.add((EortiModel)objectArray[i]);
            }

            return eortesSorted;
        }

		return null;
	}

	/**
	 * Retrieves the feasts of monasteries that fall in a certain month.
     *
	 * @param monthDate Month requested.
	 * @return list of feasts.
	 */
	public ArrayList<PanhgyrisModel> getPanhgyreisForMonth(DateTime monthDate) {
		ArrayList<PanhgyrisModel> panhgyreis = new ArrayList<>();

		// Day 1 of the requested month in the device time zone. The last day is
		// plusMonths(1).minusDays(1); for a date in February 2024 that gives the 29th.
		DateTime monthBeginning = TimeUtils.newDateTimeObject(monthDate.getYear(), monthDate.getMonthOfYear(),
				1, 1, 1, 0, 0, DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));

		// Moveable feasts are matched by the inclusive range of days from Easter covered by the
		// first and last day of the month. Fixed feasts are matched by month and day. The
		// parentheses keep the two kinds as separate OR branches.
		int minDaysFromEaster = Eortologion.calculateNumDaysFromEaster(monthBeginning, false, true);
		int maxDaysFromEaster = Eortologion.calculateNumDaysFromEaster(monthBeginning.plusMonths(1).minusDays(1),
				false, true);

		String query = "SELECT * FROM tbl_agioreitikes_panhgyreis" +
				" WHERE (kiniti_eorti = 0 AND " +
				"month = " + monthBeginning.getMonthOfYear() + " AND " +
				"day >= 1 AND " +
				"day <= " + monthBeginning.plusMonths(1).minusDays
				(1).getDayOfMonth() +
				") OR " +
				"(kiniti_eorti = 1 AND " +
				"from_easter >= " + minDaysFromEaster  + " AND " +
				"from_easter <= " + maxDaysFromEaster  +
				");";

		Cursor cursor = mSqlDb.rawQuery(query, null);

		while (cursor.moveToNext()) {
			// Passing the month beginning makes each feast date fall in that month's year.
			PanhgyrisModel es = cursorToPanhgyris(cursor, monthBeginning);

			panhgyreis.add(es);
		}

		cursor.close();

		return panhgyreis;
	}

	/**
	 * Retrieves the feasts of the monastery with a certain code.
     *
	 * @param code Code to check the database for.
	 * @param dateFilter Date whose year is used for the feast dates.
	 * @return list of feasts.
	 */
	public ArrayList<PanhgyrisModel> getPanhgyris(String code, DateTime dateFilter) {
		ArrayList<PanhgyrisModel> panhgyreis = new ArrayList<>();

        String query = "SELECT * FROM tbl_agioreitikes_panhgyreis" +
                " WHERE code LIKE ?;";

		// Wildcards in code act as LIKE patterns.
		Cursor cursor = mSqlDb.rawQuery(query, new String[]{code});

		while (cursor.moveToNext()) {
			PanhgyrisModel es = cursorToPanhgyris(cursor, dateFilter);

			panhgyreis.add(es);
		}

		cursor.close();

		return panhgyreis;
	}

	/**
	 * Get a particular prayer group data from the DB.
	 * @param prayerGroupId ID of the group.
	 * @return The group, or null if not found.
	 */
	public PrayerGroupModel getPrayerGroup(long prayerGroupId) {
		String query = "SELECT * FROM tbl_prayer_group" +
				" WHERE id = " + prayerGroupId ;

		Cursor cursor = mSqlDb.rawQuery(query, null);

		PrayerGroupModel prayerGroup = null;

		if (cursor.moveToNext()) {
			prayerGroup = cursorToPrayerGroup(cursor);
		}

		cursor.close();

		return prayerGroup;
	}

	/**
	 * Get all prayer group data in the DB.
	 * @return The groups, ordered.
	 */
	public ArrayList<PrayerGroupModel> getPrayerGroups() {
		ArrayList<PrayerGroupModel> prayerGroupS = new ArrayList<>();

		String query = "SELECT * FROM tbl_prayer_group" +
				" ORDER BY ordercol ASC";

		Cursor cursor = mSqlDb.rawQuery(query, null);

		while (cursor.moveToNext()) {
			PrayerGroupModel prayerGroup = cursorToPrayerGroup(cursor);

			prayerGroupS.add(prayerGroup);
		}

		cursor.close();

		return prayerGroupS;
	}

	/**
	 * Get all prayer names for a given prayer group.
	 * @param prayerGroupId ID of the group.
	 * @return The names, ordered.
	 */
	public ArrayList<String> getPrayerNamesForGroup(long prayerGroupId) {
		ArrayList<String> prayerNames = new ArrayList<>();

		String query = "SELECT * FROM " +
				"tbl_prayer" +
				" WHERE prayer_group = " + prayerGroupId +
				" ORDER BY ordercol ASC";

		Cursor cursor = mSqlDb.rawQuery(query, null);

		while (cursor.moveToNext()) {
			PrayerModel prayer = cursorToPrayer(cursor);

			prayerNames.add(prayer.mName);
		}

		cursor.close();

		return prayerNames;
	}

	/**
	 * Get prayer with a given name.
	 * @param name Name of the prayer.
	 * @return The prayer, or null if not found.
	 */
	public PrayerModel getPrayerWithName(String name) {
		String query = "SELECT * FROM " +
				"tbl_prayer" +
				" WHERE name LIKE ?";

		// Only the first row whose name matches is returned. LIKE ignores ASCII case only.
		Cursor cursor = mSqlDb.rawQuery(query, new String[]{name});

		PrayerModel prayer = null;

		if (cursor.moveToNext()) {
			prayer = cursorToPrayer(cursor);
		}

		cursor.close();

		return prayer;
	}

	/**
	 * Retrieves Prokeimeno object from database.
	 *
	 * @return Prokeimeno, or null if not found.
	 */
	public ProkeimenoModel getProkeimeno(int day, int hxos) {
		ProkeimenoModel prokeimeno = null;

		String query = "SELECT * FROM tbl_prokeimeno" +
                " WHERE day = " + day +
                " AND hxos = " + hxos;

		Cursor cursor = mSqlDb.rawQuery(query, null);

		// Only the first row for the day and tone is used.
		if (cursor.moveToNext()) {
			prokeimeno = cursorToProkeimeno(cursor);
		}

		cursor.close();

		return prokeimeno;
	}

	/**
	 * Retrieves Psalm text of a special psalm from database.
	 *
	 * @param id Database ID-PK
	 * @return Psalm text
	 */
	public PsalthrionModel getPsalmosPsalthrioy(int id) {
		String query = "SELECT * FROM tbl_psalthrion WHERE ID = " + id;

		Cursor cursor = mSqlDb.rawQuery(query, null);

		PsalthrionModel psalthrion = null;

		if (cursor.moveToNext()) {
			psalthrion = cursorToPsalthrion(cursor);
		}

		cursor.close();

		return psalthrion;
	}

	/**
	 * Retrieves a special feast by its code.
     *
	 * @param code Code to check the database for.
	 * @param checkTextContent Pick events with content only, omit the rest.
	 * @return matching event
	 */
    public EortiModel getSpecialEorti(String code, boolean checkTextContent) {
        String query = "SELECT * FROM tbl_eorti" +
                " WHERE code LIKE ? ";

        // Choose events that have content only.
        if (checkTextContent) {
            query += " AND (";
            query += "bios NOT LIKE '' OR ";
            query += "troparia NOT LIKE ''";
            query += ") ";
        }

        query += " ORDER BY order_within_day ASC;";

        Cursor cursor = mSqlDb.rawQuery(query, new String[]{code});

        EortiModel eorti = null;

        // Only the first row by order_within_day is returned.
        if (cursor.moveToNext()) {
            eorti = cursorToEorti(cursor);
        }

        cursor.close();

        return eorti;
    }

    /**
     * Retrieves the eortes contained in a certain date.
     *
     * @param date Date to check for (uses Month of year and Day of month).
     * @param isMonasthriaki Whether the event should be monastic or not (pan-orthodox).
     * @param skipIsMonasthriaki If true events are returned regardless of the Monasthriaki tag.
     * @param checkTextContent Pick events with content only, omit the rest.
     * @return list of matching events.
     */
    public ArrayList<EortiModel> getSta8eresEortesForDate(DateTime date, boolean isMonasthriaki,
                                                          boolean skipIsMonasthriaki, boolean checkTextContent) {
        ArrayList<EortiModel> eortes = new ArrayList<>();
        String query = "SELECT * FROM tbl_eorti"
                + " WHERE month = " + date.getMonthOfYear()
                + " AND day = " + date.getDayOfMonth();

        // Choose events that have content only.
        if (checkTextContent) {
            query += " AND (";
            query += "bios <> ''" + " OR ";
            query += "troparia <> ''";
            query += ") ";
        }

        // When skipIsMonasthriaki is true, isMonasthriaki is ignored. Otherwise only rows with the
        // value 1 or 0 qualify, so rows stored with 2 or 3 are never returned by the filtered
        // query.
        if (skipIsMonasthriaki) {
            query += " ORDER BY order_within_day ASC;";
        } else {
            query += " AND monastiriaki_eorti = "
                    + (isMonasthriaki ? "1" : "0") + " ORDER BY order_within_day ASC;";
        }

        Cursor cursor = mSqlDb.rawQuery(query, null);

        while (cursor.moveToNext()) {
            EortiModel eorti = cursorToEorti(cursor);

            eortes.add(eorti);
        }

        cursor.close();

        return eortes;
    }

	/**
	 * Get the web info of a URL from db
	 * @param url URL to look for.
	 * @return WebInfoModel
	 */
    public WebInfoModel getWebInfo(String url) {
		String query = "SELECT * FROM tbl_webinfo WHERE " +
                "url LIKE ?";

		Cursor cursor = mSqlDb.rawQuery(query, new String[]{url});

		WebInfoModel wim = null;

		if (cursor.moveToNext()) {
			wim = cursorToWebInfo(cursor);
		}

		cursor.close();

		return wim;
	}

    /**
     * Retrieve apostle readings.
     *
     * @param periodos Liturgical period.
     * @param dayInitEaster Day of liturgical period.
     * @param month Month to look for.
     * @param day Day to look for.
     * @param code Special code, always has priority vs others.
     * @param prokeimenoDay Day of the prokeimeno used when a reading has no verse.
     * @param prokeimenoHxos Tone of the prokeimeno used when a reading has no verse.
     * @return List of readings.
     */
    public ArrayList<ApostolosModel> getApostolos(int periodos, int dayInitEaster, int month, int day,
                                                  String code, int prokeimenoDay, int prokeimenoHxos) {
        ArrayList<ApostolosModel> apostoloi = new ArrayList<>();

        String query = "SELECT * FROM tbl_apostolos WHERE ";
        String[] queryArgs = null;

        if (code != null && !code.trim().isEmpty()) {
            query += "code LIKE ?;";
            queryArgs = new String[]{code};
        } else if (month > 0 && day > 0) {
            query += "month = " + month + " AND ";
            query += "day = " + day;
        } else {
            query += "periodos = " + periodos + " AND ";
            query += "day_periodoy = " + dayInitEaster;
        }

        Cursor cursor = mSqlDb.rawQuery(query, queryArgs);

        while (cursor.moveToNext()) {
            ApostolosModel apostolos = cursorToApostolos(cursor);

			// A positive ptr means the text is kept in another row. Text and recipient are always
			// taken from that row; title and verse only when blank here. The referenced row is
			// read with getApostolos(long), which does not follow its own ptr, so only one hop is
			// resolved.
			if(apostolos.mPtr > 0) {
				// Read from referenced pointer.
				ApostolosModel actualApostolos = getApostolos(apostolos.mPtr);

				apostolos.mKeimeno = actualApostolos.mKeimeno;
				apostolos.mPros = actualApostolos.mPros;

				if(apostolos.mTitlosPeriodoy == null || apostolos.mTitlosPeriodoy.trim().isEmpty()) {
					apostolos.mTitlosPeriodoy = actualApostolos.mTitlosPeriodoy;
				}

				if(apostolos.mStixos == null || apostolos.mStixos.trim().isEmpty()) {
					apostolos.mStixos = actualApostolos.mStixos;
				}
			}

			// Runs after pointer resolution, so the prokeimeno verse is used only when both this
			// row and the referenced row lack one.
			if(apostolos.mStixos == null || apostolos.mStixos.trim().isEmpty()) {
				ProkeimenoModel prokeimenoModel = getProkeimeno(prokeimenoDay, prokeimenoHxos);

				apostolos.mStixos = prokeimenoModel.mStixos;
			}

            apostoloi.add(apostolos);
        }

        cursor.close();

		return apostoloi;
	}

    /**
     * Retrieves the eortes contained in a certain date.
     *
     * @param date Date to check for (uses Month of year and Day of month).
     * @param isMonasthriaki Whether the event should be monastic or not (pan-orthodox).
     * @param skipIsMonasthriaki If true events are returned regardless of the Monasthriaki tag.
     * @param checkTextContent Pick events with content only, omit the rest.
     * @param isKinSynodiki Passed on when calculating the days from Easter.
     * @return list of matching events.
     */
	public ArrayList<EortiModel> getSta8eresEortesForDate(DateTime date, boolean isMonasthriaki,
			boolean skipIsMonasthriaki, boolean checkTextContent, boolean isKinSynodiki) {
		ArrayList<EortiModel> eortes = new ArrayList<>();
		String query = "SELECT * FROM tbl_eorti"
				+ " WHERE month = " + date.getMonthOfYear()
				+ " AND day = " + date.getDayOfMonth();

		// Choose events that have content only.
		if (checkTextContent) {
			query += " AND (";
			query += "bios <> ''" + " OR ";
			query += "troparia <> ''";
			query += ") ";
		}

		if (skipIsMonasthriaki) {
			query += " ORDER BY order_within_day ASC;";
		} else {
			query += " AND monastiriaki_eorti = "
					+ (isMonasthriaki ? "1" : "0") + " ORDER BY order_within_day ASC;";
		}

		Cursor cursor = mSqlDb.rawQuery(query, null);

		while (cursor.moveToNext()) {
			EortiModel eorti = cursorToEorti(cursor);

			// Depends only on the date, so the value is the same for every row of this query.
			int daysFromEaster = Eortologion.calculateNumDaysFromEaster(date, false, isKinSynodiki);

			// During the week starting at Easter, monastic feasts other than Easter get type 3.
			switch(daysFromEaster) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					if(eorti.mMonasthriakiEorti == 1 || eorti.mMonasthriakiEorti == 2) {
						if(!eorti.mName.contains("ΠΑΣΧΑ")) {
							eorti.mMonasthriakiEorti = 3;
						}
					}
				default:
					break;
			}


			eortes.add(eorti);
		}

		cursor.close();

		return eortes;
	}

    private ApostolosModel cursorToApostolos(Cursor c) {
        ApostolosModel apostolos = new ApostolosModel();

        // All mappers look columns up by name, so column order in the table does not matter, but
        // renaming a column breaks the matching line.
        apostolos.mId = c.getLong(c.getColumnIndex("id"));

		apostolos.mStixos = c.getString(c.getColumnIndex("stixos"));

        apostolos.mTitlosPeriodoy = c.getString(c.getColumnIndex("titlos_periodoy"));

        apostolos.mPros = c.getString(c.getColumnIndex("pros"));

        apostolos.mKeimeno = c.getString(c.getColumnIndex("keimeno"));

        apostolos.mPeriodos = c.getInt(c.getColumnIndex("periodos"));

        apostolos.mDayPeriodoy = c.getInt(c.getColumnIndex("day_periodoy"));

        apostolos.mMonth = c.getInt(c.getColumnIndex("month"));

        apostolos.mDay = c.getInt(c.getColumnIndex("day"));

        apostolos.mCode = c.getString(c.getColumnIndex("code"));

		apostolos.mPtr = c.getLong(c.getColumnIndex("ptr"));

		// Decrypt.
		apostolos.decrypt(mCrypt);

        return apostolos;
    }

	private EortiModel cursorToEorti(Cursor c) {
		EortiModel eorti = new EortiModel(mContext);

		eorti.mId = c.getLong(c.getColumnIndex("id"));

		eorti.mName = c.getString(c.getColumnIndex("name"));

		eorti.mNameGen = c.getString(c.getColumnIndex("name_gen"));

		eorti.mUName = c.getString(c.getColumnIndex("uname"));

		eorti.mType = c.getInt(c.getColumnIndex("type"));

		eorti.mOrderWithinDay = c.getInt(c.getColumnIndex("order_within_day"));

		eorti.mPhotoFName = c.getString(c.getColumnIndex("photo"));

        eorti.mTroparia = c.getString(c.getColumnIndex("troparia"));

        eorti.mBios = c.getString(c.getColumnIndex("bios"));

        eorti.mMonasthriakiEorti = c.getInt(c.getColumnIndex("monastiriaki_eorti"));

        // Only the stored value 1 counts as moveable; 0, NULL or any other value gives false.
        eorti.mIsKinitiEorti = c.getInt(c.getColumnIndex("kiniti_eorti")) == 1;

		eorti.mDaysFromEaster = c.getInt(c.getColumnIndex("from_easter"));

		eorti.mMonth = c.getInt(c.getColumnIndex("month"));

		eorti.mDay = c.getInt(c.getColumnIndex("day"));

        eorti.mCode = c.getString(c.getColumnIndex("code"));

		eorti.mAi = c.getInt(c.getColumnIndex("ai"));

		eorti.mOnomata = c.getString(c.getColumnIndex("onomata"));


		// Decrypt.
		eorti.decrypt(mCrypt);

		// Get koina apolytikia if needed.
		String apolytikia = eorti.mTroparia;
		// Runs after decrypt, so blankness is judged on the decrypted text. The common apolytikion
		// for the feast's type is fetched with a second query while the caller's cursor is still
		// open. If none exists, mTroparia stays as it was.
		if(apolytikia == null || apolytikia.trim().isEmpty()) {
			KoinaApolytikiaModel koinaApolytikiaModel = getKoinaApolytikia(eorti.mType);

			if(koinaApolytikiaModel != null) {
				eorti.mTroparia = koinaApolytikiaModel.mApolytikio;
			}
		}

		return eorti;
	}

	private EyaggelionModel cursorToEyaggelion(Cursor c) {
        EyaggelionModel ea = new EyaggelionModel(mContext);

        ea.mId = c.getLong(c.getColumnIndex("ID"));

        ea.mTitlosXwrioy = c.getString(c.getColumnIndex("titlos_xwrioy"));

        ea.mTitlosPeriodoy = c.getString(c.getColumnIndex("titlos_periodoy"));

        ea.mTyposAgioy = c.getInt(c.getColumnIndex("typos_agiou"));

        ea.mKeimeno = c.getString(c.getColumnIndex("keimeno"));

        ea.mPeriodos = c.getInt(c.getColumnIndex("periodos"));

        ea.mDayPeriodoy = c.getInt(c.getColumnIndex("day_periodoy"));

        ea.mMonth = c.getInt(c.getColumnIndex("month"));

        ea.mDay = c.getInt(c.getColumnIndex("day"));

        ea.mCode = c.getString(c.getColumnIndex("code"));

        ea.mEothinon = c.getInt(c.getColumnIndex("eothinon"));

		// Decrypt.
		ea.decrypt(mCrypt);

        return ea;
    }

	private KoinaApolytikiaModel cursorToKoinaApolytikia(Cursor c) {
		KoinaApolytikiaModel ka = new KoinaApolytikiaModel();

		ka.mId = c.getLong(c.getColumnIndex("id"));

		ka.mTyposAgioy = c.getInt(c.getColumnIndex("typos_agioy"));

		ka.mApolytikio = c.getString(c.getColumnIndex("apolytikio"));

		// Decrypt.
		ka.decrypt(mCrypt);

		return ka;
	}

    private NhsteiodromionModel cursorToNhsteiodromion(Cursor c) {
        NhsteiodromionModel ea = new NhsteiodromionModel();

        ea.mId = c.getLong(c.getColumnIndex("id"));

        ea.mMonth = c.getInt(c.getColumnIndex("month"));

        ea.mDay = c.getInt(c.getColumnIndex("day"));

        ea.mType = c.getInt(c.getColumnIndex("type"));

        return ea;
    }

    private PanhgyrisModel cursorToPanhgyris(Cursor c, DateTime dateFilter) {
        PanhgyrisModel es = new PanhgyrisModel();

        es.mId = c.getLong(c.getColumnIndex("id"));

        es.mEorti = c.getString(c.getColumnIndex("eorti"));

        es.mKa8idryma = c.getString(c.getColumnIndex("ka8idryma"));

        es.mIsKinitiEorti = c.getInt(c.getColumnIndex("kiniti_eorti")) == 1;

        es.mDaysFromEaster = c.getInt(c.getColumnIndex("from_easter"));

        es.mMonth = c.getInt(c.getColumnIndex("month"));

        es.mDay = c.getInt(c.getColumnIndex("day"));

        es.mCode = c.getString(c.getColumnIndex("code"));

        // Now get the dates.
        es.mDate = new DateTime(dateFilter, DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));

        // mDate first defaults to dateFilter in the device time zone. It is replaced by Easter of
        // dateFilter's year plus mDaysFromEaster for moveable feasts, where negative values fall
        // before Easter. For fixed feasts it is replaced only when month and day are both
        // positive; otherwise the default is kept.
        if (es.mIsKinitiEorti) {
            es.mDate = Eortologion.getEasterForYear(dateFilter.getYear(),
                    true).plusDays(es.mDaysFromEaster);
        } else {
            if (es.mMonth > 0 && es.mDay > 0) {
                es.mDate = TimeUtils.newDateTimeObject(dateFilter.getYear(),
                        es.mMonth, es.mDay,
                        1, 1, 0, 0,
                        DateTimeZone.forTimeZone(Calendar.getInstance().getTimeZone()));
            }
        }

        return es;
    }

	private PrayerGroupModel cursorToPrayerGroup(Cursor c) {
		PrayerGroupModel pg = new PrayerGroupModel();

		pg.mId = c.getLong(c.getColumnIndex("id"));

		pg.mName = c.getString(c.getColumnIndex("name"));

		pg.mOrder = c.getInt(c.getColumnIndex("ordercol"));

		return pg;
	}

	private PrayerModel cursorToPrayer(Cursor c) {
		PrayerModel p = new PrayerModel();

		p.mId = c.getLong(c.getColumnIndex("id"));

		p.mName = c.getString(c.getColumnIndex("name"));

		p.mContent = c.getString(c.getColumnIndex("content"));

		p.mOrder = c.getInt(c.getColumnIndex("ordercol"));

		p.mPrayerGroup = c.getInt(c.getColumnIndex("prayer_group"));

		// Stored as a float, read with getFloat.
		p.mLeftAt = c.getFloat(c.getColumnIndex("left_at"));

		// Decrypt.
		p.decrypt(mCrypt);

		return p;
	}

	private ProkeimenoModel cursorToProkeimeno(Cursor c) {
		ProkeimenoModel p = new ProkeimenoModel();

		p.mId = c.getLong(c.getColumnIndex("id"));

		p.mStixos = c.getString(c.getColumnIndex("stixos"));

		p.mAllhlouia = c.getString(c.getColumnIndex("allhlouia"));

		p.mDay = c.getInt(c.getColumnIndex("day"));

		p.mHxos = c.getInt(c.getColumnIndex("hxos"));

		// Decrypt.
		p.decrypt(mCrypt);

		return p;
	}

	private PsalthrionModel cursorToPsalthrion(Cursor c) {
		PsalthrionModel psalm = new PsalthrionModel(mContext);

        psalm.mId = c.getLong(c.getColumnIndex("ID"));

        psalm.mKathisma = c.getInt(c.getColumnIndex("kathisma"));

		psalm.mStixos = c.getString(c.getColumnIndex("stixos"));

		psalm.mKeimeno = c.getString(c.getColumnIndex("keimeno"));

		psalm.mSxolia = c.getString(c.getColumnIndex("sxolia"));

		// Decrypt.
		psalm.decrypt(mCrypt);

		return psalm;
	}

	private WebInfoModel cursorToWebInfo(Cursor c) {
		WebInfoModel wim = new WebInfoModel();

		wim.mId = c.getLong(c.getColumnIndex("id"));

		wim.mUrl = c.getString(c.getColumnIndex("url"));

		wim.mContent = c.getString(c.getColumnIndex("content"));

		// Decrypt.
		wim.decrypt(mCrypt);

		return wim;
	}
}
