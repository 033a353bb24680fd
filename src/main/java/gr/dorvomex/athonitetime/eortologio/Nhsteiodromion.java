/*
 * Works out, for one date, which kind of fasting is recommended and why, returning both as codes
 * in an inner Fast object whose getAitiologia turns them into localized text. getFastForDate
 * starts from a no-fast default and applies weekday, Easter-relative and fixed-date rules in
 * sequence, so a later matching rule overwrites an earlier one. It then merges a per-date fast
 * type from the database helper, and optionally a monastery feast rank, before final Saturday and
 * Sunday adjustments. Both methods read the "pref_use_monastic_calendar" preference (default true)
 * and honour it only with the old calendar, and both depend on the helper given to the constructor
 * for the Android context and database lookups.
 */
package gr.dorvomex.athonitetime.eortologio;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.eortologio.db.EortiModel;
import gr.dorvomex.athonitetime.eortologio.db.EortologionDBHelper;
import gr.dorvomex.athonitetime.utils.time.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;

/**
 * Κλάση η οποία εντοπίζει σε ποια μέρες υπάρχει αντιστοιχία ανάμεσα στις μέρες του 
 * Χριστιανικού Ημερολογίου από άποψη νηστείας, και στο τι είδους νηστεία 
 * προτείνεται να κάνει κανείς σε κάθε περίπτωση.
 *
 */
public class Nhsteiodromion {
	
		
	// Identifiers για τους τύπους νηστείας
	public static final int KATALYSH_EIS_PANTA = 1;
	/**
	 * getFastForDate compares these fast-type values numerically with < and >, so their numeric
	 * order decides which rule wins when the computed value is merged with the feast value;
	 * changing the numbers changes results.
	 */
	public static final int KATALYSH_OINOY_ELAIOY_GALAKTOKOMIKWN_IX8YOS = 2;
	public static final int KATALYSH_OINOY_ELAIOY_IX8YOS = 3;
	public static final int KATALYSH_OINOY_ELAIOY = 4;
	public static final int XHROFAGIA = 5;
	public static final int APOLYTH_NHSTEIA = 6;
	
	// Identifiers για περιόδους νηστείας
	public static final int NHSTEIA = 1;
	/**
	 * Reason codes only select the text in getAitiologia; KATALYSIMH_HMERA and DEN_EXW_IDEA have
	 * no case there and so produce no reason in parentheses.
	 */
	public static final int NHSTEIA_MEGALHS_TESSARAKOSTHS = 2;
	public static final int NHSTEIA_MEGALHS_EBDOMADOS = 3;
	public static final int NHSTEIA_AGIWN_APOSTOLWN = 4;
	public static final int NHSTEIA_DEKAPENTAYGOYSTOY = 5;
	public static final int NHSTEIA_XRISTOYGENNWN = 6;
	public static final int KATALYSH_DWDEKAHMEROY = 7;
	public static final int KATALYSH_A_EBDOMADOS_TRIWDIOY = 8;
	public static final int KATALYSH_TYROFAGOY = 9;
	public static final int KATALYSH_DIAKAINISIMOY = 10;
	public static final int KATALYSH_EBDOMADOS_AGIOY_PNEYMATOS = 11;
	public static final int KATALYSH_PENTHKOSTARIOY = 12;
	public static final int KATALYSIMH_HMERA = 13;
	public static final int AGRYPNIA = 14;
	public static final int KYRIAKATIKO = 15;
	public static final int BA8YS_OR8ROS = 16;
	public static final int APOSTOLOS = 17;
	public static final int TRIHMERO_KA8ARAS_DEYTERAS = 18;
	public static final int DEN_EXW_IDEA = 19;
	public static final int KATALYSH_PANHGYREWS = 20;
	public static final int NHSTEIA_MEGALHS_PARASKEYHS = 21;
	public static final int APODOSH_EORTHS = 22;
	
	// Για να μπορούμε να ανοίξουμε τη βάση δεδομένων
	private EortologionDBHelper dbHelper = null;
	
	/**
	 * Constructor
	 */
	public Nhsteiodromion(EortologionDBHelper dbHelper) {
		// Every method dereferences this helper for the context or database, so it must not be
		// null.
		this.dbHelper = dbHelper; 
	}	

	
	/**
	 * Eπιστρέφει ένα Fast object το οποίο περιγράφει το είδος 
	 * νηστείας που προτείνεται για τη συγκεκριμένη μέρα.
	 */
	public Fast getFastForDate(DateTime date, boolean oldCalendar){
		
		// Default for a day no rule matches; every check below writes straight into these two
		// fields, so the order of the checks is what gives precedence.
		Fast fast = new Fast(KATALYSH_EIS_PANTA, KATALYSIMH_HMERA);
				
		// Διαβάζουμε τις ρυθμίσεις
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(dbHelper.getContext());
		// The preference is read on every call, so a settings change takes effect on the next
		// computation without rebuilding this object.
		boolean isMonasticRules = prefs.getBoolean("pref_use_monastic_calendar", true);	
		// Monastic rules apply only with the old calendar. A missing preference counts as enabled.
		if (isMonasticRules && oldCalendar){
			isMonasticRules = true;
		}else{isMonasticRules = false;}
		
				
		// Offset of the date from Easter in days, 0 being Easter itself and negative values days
		// before it; all the ranges below are in this unit, for example -2 is treated as Great
		// Friday and -7 as Palm Sunday.
		int dayOfEaster = Eortologion.calculateNumDaysFromEaster(date, false, oldCalendar);
		
		// Σε κάθε περίπτωση η Τετάρτη και η Παρασκευή 
		if (TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.MONDAY) && isMonasticRules
				|| TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.WEDNESDAY)
				|| TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.FRIDAY) ){
			// && binds tighter than ||, so Monday counts only under monastic rules while Wednesday
			// and Friday always count; this weekly base is overwritten by any period matched
			// later.
			fast.mFastType = XHROFAGIA;			
			fast.mFastPeriod = NHSTEIA;
		}
		
		// Τριήμερο Καθαράς Δευτέρας
		if (dayOfEaster>= -48 && dayOfEaster<= -47){
			fast.mFastType = APOLYTH_NHSTEIA;			
			fast.mFastPeriod = TRIHMERO_KA8ARAS_DEYTERAS;
			
		}
		// Μεγ. Παρασκευή
		if (dayOfEaster == -2) {
			fast.mFastType = APOLYTH_NHSTEIA;			
			fast.mFastPeriod = NHSTEIA_MEGALHS_PARASKEYHS;
			
		}
		// Μεγάλη Τεσσαρακοστή
		if (dayOfEaster >= -46 && dayOfEaster <= -7) {
			// Covers offsets -46 to -7: weekdays get dry eating, Saturdays and Sundays wine and
			// oil; day -7 is caught here too but is overwritten a few lines below.
			fast.mFastType = XHROFAGIA;			
			if (TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.SATURDAY) || TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.SUNDAY)) {
				fast.mFastType = KATALYSH_OINOY_ELAIOY;
			}
			fast.mFastPeriod = NHSTEIA_MEGALHS_TESSARAKOSTHS;
		}		
		if (dayOfEaster == -17) {
			// Offset -17 gets wine and oil whatever its weekday, overriding the weekday rule just
			// above.
			fast.mFastType = KATALYSH_OINOY_ELAIOY;			
			fast.mFastPeriod = NHSTEIA_MEGALHS_TESSARAKOSTHS;
		}
		// Κυριακή των Βαΐων
		if (dayOfEaster == -7) {
			fast.mFastType = KATALYSH_OINOY_ELAIOY_IX8YOS;			
			fast.mFastPeriod = NHSTEIA_MEGALHS_TESSARAKOSTHS;
		}
		// Μεγάλη Εβδομάδα
		if (dayOfEaster >= -6 && dayOfEaster < -2) {
			// The range stops before -2, so the Great Friday value set earlier is not overwritten
			// here.
			fast.mFastType = XHROFAGIA;			
			fast.mFastPeriod = NHSTEIA_MEGALHS_EBDOMADOS;
		}

		// 29 Ιουνίου και Αποτομή της κεφαλής του Τιμίου Προδρόμου (29 Αυγούστου)
		
		DateTime iwannis1 = TimeUtils.newDateTimeObject(date.getYear(), DateTimeConstants.JUNE, 29, 9, 0, 0, 
				0, DateTimeZone.forTimeZone((Calendar.getInstance()).getTimeZone()) );
		// Both dates use the date's own year at 09:00 in the device's default zone; only
		// toLocalDate is compared, so the hour never affects the outcome.
		DateTime iwannis2 = TimeUtils.newDateTimeObject(date.getYear(), DateTimeConstants.AUGUST, 29, 9, 0, 0, 
				0, DateTimeZone.forTimeZone((Calendar.getInstance()).getTimeZone()) );			
		
		// Νηστεία των Αγίων Αποστόλων
		if (dayOfEaster >= 57 && date.toLocalDate().isBefore(iwannis1.toLocalDate())){
			// Applies from offset 57 up to 28 June, since isBefore excludes 29 June; in a year
			// where offset 57 already falls after 28 June no day matches. Inside it, other days
			// allow fish, Tuesday and monastic Thursday wine and oil, Wednesday, Friday and
			// monastic Monday dry eating.
			fast.mFastType = KATALYSH_OINOY_ELAIOY_IX8YOS;			
			fast.mFastPeriod = NHSTEIA_AGIWN_APOSTOLWN;
			
			if (TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.MONDAY) && isMonasticRules
					|| TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.WEDNESDAY)
					|| TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.FRIDAY) ){
				fast.mFastType = XHROFAGIA;
				
			}
			if (TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.TUESDAY)
					||(TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.THURSDAY) && isMonasticRules)){
				fast.mFastType = KATALYSH_OINOY_ELAIOY;
				
			}
			
		}			
				
		// Νηστεία του Δεκαπενταύγουστου (1-14 Αυγούστου)
		DateTime sofronios = TimeUtils.newDateTimeObject(date.getYear(), DateTimeConstants.AUGUST, 15, 9, 0, 0, 
				0, DateTimeZone.forTimeZone((Calendar.getInstance()).getTimeZone()) );			
		// sofronios.minusDays(15) is 31 July and both bounds are exclusive, so the window is 1 to
		// 14 August; minusDays(9) below is 6 August, which gets fish.
		if (date.toLocalDate().isAfter(sofronios.minusDays(15).toLocalDate())
				&& date.toLocalDate().isBefore(sofronios.toLocalDate())){
			fast.mFastType = XHROFAGIA;
			fast.mFastPeriod = NHSTEIA_DEKAPENTAYGOYSTOY;
			
			if (TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.SATURDAY) 
					|| TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.SUNDAY)){
				fast.mFastType = KATALYSH_OINOY_ELAIOY;
			}
			// 6 Αυγούστου
			if (date.toLocalDate().isEqual(sofronios.minusDays(9).toLocalDate())){
				fast.mFastType = KATALYSH_OINOY_ELAIOY_IX8YOS;
			}			
		}
		
		// Νηστεία Χριστουγέννων, από 15 Νοεμβρίου
		DateTime XristougennaObj = TimeUtils.newDateTimeObject(date.getYear(), DateTimeConstants.NOVEMBER, 14, 9, 0, 0, 
				0, DateTimeZone.forTimeZone((Calendar.getInstance()).getTimeZone()) );
		// XristougennaObj is 14 November and the check uses isAfter, so the Christmas period
		// starts on 15 November; NovIsodwn marks 21 November, the split inside that period.
		DateTime NovIsodwn = TimeUtils.newDateTimeObject(date.getYear(), DateTimeConstants.NOVEMBER, 21, 9, 0, 0, 
				0, DateTimeZone.forTimeZone((Calendar.getInstance()).getTimeZone()) );
		
		// 18 Δεκεμβρίου (του προηγούμενου έτους για τον Ιανουάριο)
		DateTime DeksisObj = TimeUtils.newDateTimeObject(date.getYear(), DateTimeConstants.DECEMBER, 18, 9, 0, 0, 
				0, DateTimeZone.forTimeZone((Calendar.getInstance()).getTimeZone()) );
		// For a January date the previous December's 18th is used, so the window from DeksisObj+7
		// to DeksisObj+19 still reaches 1 to 6 January; for December dates the same year is used.
		if (date.getMonthOfYear() == DateTimeConstants.JANUARY){
			DeksisObj = TimeUtils.newDateTimeObject(date.getYear() - 1, 
					DateTimeConstants.DECEMBER, 18, 9, 0, 0, 
					0, DateTimeZone.forTimeZone((Calendar.getInstance()).getTimeZone()) );
		}
		 	
		// Πανήγυρις της 5ης Ιουλίου
		DateTime anagennisis = TimeUtils.newDateTimeObject(date.getYear(), DateTimeConstants.JULY, 5, 9, 0, 0, 
				0, DateTimeZone.forTimeZone((Calendar.getInstance()).getTimeZone()) );
		// Από 15 Νοεμβρίου έως 17 Δεκεμβρίου
		if (date.toLocalDate().isAfter(XristougennaObj.toLocalDate())
				&& date.toLocalDate().isBefore(DeksisObj.toLocalDate())){
			// 15 to 20 November stay at wine and oil; after 21 November Saturdays and Sundays get
			// fish, the two branches giving the same result whatever the monastic setting; 21
			// November itself matches neither branch. The weekday check that follows turns
			// Wednesday, Friday and monastic Monday into dry eating, even before 21 November.
			fast.mFastType = KATALYSH_OINOY_ELAIOY;			
			fast.mFastPeriod = NHSTEIA_XRISTOYGENNWN;
			if (date.toLocalDate().isBefore(NovIsodwn.toLocalDate())){
				fast.mFastType = KATALYSH_OINOY_ELAIOY;
				fast.mFastPeriod = NHSTEIA_XRISTOYGENNWN;
			}
			else if ( (!isMonasticRules && date.toLocalDate().isAfter(NovIsodwn.toLocalDate()) 
						&& (TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.SATURDAY) 
						|| TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.SUNDAY))) ||					
					(isMonasticRules && date.toLocalDate().isAfter(NovIsodwn.toLocalDate()) 
						&& (TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.SATURDAY) 
							|| TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.SUNDAY)))
					) {					
						fast.mFastType = KATALYSH_OINOY_ELAIOY_IX8YOS;
						fast.mFastPeriod = NHSTEIA_XRISTOYGENNWN;
			}
			if (TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.MONDAY) && isMonasticRules
					|| TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.WEDNESDAY)
					|| TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.FRIDAY) ){
				fast.mFastType = XHROFAGIA;
				fast.mFastPeriod = NHSTEIA_XRISTOYGENNWN;
			}

		}
		
		// 18 έως 23 Δεκεμβρίου
		if ((date.toLocalDate().isEqual(DeksisObj.toLocalDate()) 
				|| date.toLocalDate().isAfter(DeksisObj.toLocalDate()))
				&& date.toLocalDate().isBefore(DeksisObj.plusDays(6).toLocalDate())){
			
			// Covers 18 to 23 December, because plusDays(6) is 24 December and the upper bound is
			// exclusive.
			fast.mFastType = KATALYSH_OINOY_ELAIOY;			
			fast.mFastPeriod = NHSTEIA_XRISTOYGENNWN;
			if (TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.MONDAY) && isMonasticRules
					|| TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.WEDNESDAY)
					|| TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.FRIDAY) ){
					fast.mFastType = XHROFAGIA;				
			}
		}
		
		// Παραμονή Χριστουγέννων
		if (date.toLocalDate().isEqual(DeksisObj.plusDays(6).toLocalDate())){
			// DeksisObj.plusDays(6) is 24 December: dry eating, relaxed to wine and oil on a
			// weekend.
			fast.mFastType = XHROFAGIA;			
			fast.mFastPeriod = NHSTEIA_XRISTOYGENNWN;
			// Εξαίρεση για Σάββατο ή Κυριακή
			if (TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.SATURDAY) 
					|| TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.SUNDAY)){
				fast.mFastType = KATALYSH_OINOY_ELAIOY;
			}

		}
		
		// Δωδεκαήμερο
		if ((date.toLocalDate().isEqual(DeksisObj.plusDays(7).toLocalDate()) 
				|| date.toLocalDate().isAfter(DeksisObj.plusDays(7).toLocalDate()))
				&& date.toLocalDate().isBefore(DeksisObj.plusDays(7).plusDays(13).toLocalDate())){
			
			// Runs from DeksisObj+7 (25 December) up to but not including DeksisObj+20 (7
			// January); DeksisObj+18 is 5 January, which alone gets dry eating.
			fast.mFastType = KATALYSH_EIS_PANTA;			
			fast.mFastPeriod = KATALYSH_DWDEKAHMEROY;
			
			// Παραμονή Θεοφανείων
			if (date.toLocalDate().isEqual(DeksisObj.plusDays(18).toLocalDate())){
				fast.mFastType = XHROFAGIA;				
			}
		}
		
		// Α' Εβδομάδα του Τριωδίου
		if (dayOfEaster >= -70 && dayOfEaster <= -63){

			// Placed after the weekday rules so that Wednesday and Friday in offsets -70 to -63
			// become fast-free as well.
			fast.mFastType = KATALYSH_EIS_PANTA;
			fast.mFastPeriod = KATALYSH_A_EBDOMADOS_TRIWDIOY;			
		}
		
		// Εβδομάδα της Τυρινής
		if (dayOfEaster >= -55 && dayOfEaster <= -49 ){

			// Offsets -55 to -49 overwrite any weekday fast with the dairy-and-fish allowance.
			fast.mFastType = KATALYSH_OINOY_ELAIOY_GALAKTOKOMIKWN_IX8YOS;			
			fast.mFastPeriod = KATALYSH_TYROFAGOY;			
		}
		
		
		// Διακαινήσιμος
		if (dayOfEaster >= 0 && dayOfEaster <= 7){        
			
			// Offsets 0 to 7 are fast-free every day, including Wednesday and Friday.
			fast.mFastType = KATALYSH_EIS_PANTA;			
			fast.mFastPeriod = KATALYSH_DIAKAINISIMOY;
		}
		
		
		// Εβδομάδα μετά την Πεντηκοστή
		if (dayOfEaster >= 49 && dayOfEaster <= 56 ){

			// Ends at 56 so it does not overlap the period that starts at offset 57.
			fast.mFastType = KATALYSH_EIS_PANTA;
			fast.mFastPeriod = KATALYSH_EBDOMADOS_AGIOY_PNEYMATOS;			
		}
		
		// Πανήγυρις της 5ης Ιουλίου, μόνο με μοναστηριακό κανόνα
		if (date.toLocalDate().isEqual(anagennisis.toLocalDate()) && oldCalendar && isMonasticRules){
			// isMonasticRules is already false unless oldCalendar is true, so this applies only
			// with the old calendar and monastic rules on.
			fast.mFastType = KATALYSH_EIS_PANTA;
			fast.mFastPeriod = KATALYSH_PANHGYREWS;
		}
		
		// Μεσοπεντηκοστή και Απόδοση του Πάσχα
		if ( dayOfEaster >= 8 && dayOfEaster <= 47 && ((TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.MONDAY) && isMonasticRules)
				|| TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.WEDNESDAY)
				|| TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.FRIDAY))){
			// Between offsets 8 and 47 only days 24 and 38 change, to fish; other matching days
			// keep the weekly dry value set at the start.
			if (dayOfEaster == 38 || dayOfEaster == 24){
				fast.mFastType = KATALYSH_OINOY_ELAIOY_IX8YOS;
			}						
			
		}
		
		// Τέλος, τροποποιήσεις στο ημερολόγιο νηστειών ανάλογα με την εορτή
		int fasttypefromFests = dbHelper.getFastTypeForDate(date); // Απο τα δεδομένα βάσης
		
		
		// fasttypefromFests holds the database fast type for the date; the checks below treat any
		// negative value as no feast-based fast.
		DateTime ypapantis = TimeUtils.newDateTimeObject(date.getYear(), DateTimeConstants.FEBRUARY, 2, 9, 0, 0, 
				0, DateTimeZone.forTimeZone((Calendar.getInstance()).getTimeZone()) );		
		DateTime maninthalassa = TimeUtils.newDateTimeObject(date.getYear(), DateTimeConstants.MARCH, 25, 9, 0, 0, 
				0, DateTimeZone.forTimeZone((Calendar.getInstance()).getTimeZone()) );			
		// In offsets -48 to -44, 2 February gives dry eating and any other date drops the database
		// value, so the seasonal result stands.
		if (dayOfEaster >= -48 && dayOfEaster <= -44){ // Υπαπαντή
			if (date.toLocalDate().isEqual(ypapantis.toLocalDate())){
				fasttypefromFests = XHROFAGIA;
			}
			else {fasttypefromFests = -1;} // Οποιαδήποτε μέρα άλλη την εβδομάδα αγνοούμε τη νηστεία
		}
		// In offsets -6 to -1, 25 March gives wine and oil up to -3 and dry eating on -2; on -1 or
		// any other date the database value is dropped.
		if (dayOfEaster >= -6 && dayOfEaster <= -1) { // Ευαγγελισμός
			if (dayOfEaster <= -3 && date.toLocalDate().isEqual(maninthalassa.toLocalDate())){
				fasttypefromFests = KATALYSH_OINOY_ELAIOY;
			}
			else if (dayOfEaster == -2 && date.toLocalDate().isEqual(maninthalassa.toLocalDate())){
				fasttypefromFests = XHROFAGIA;
			}
			else {fasttypefromFests = -1;} // Οποιαδήποτε μέρα άλλη την εβδομάδα αγνοούμε τη νηστεία
		}
		
		// Only when no feast fast is set: 23 and 25 April falling on or before Easter are moved
		// after it.
		if (fasttypefromFests < 0){ // Έλεγχος για άλλες εορτές		
		
			// 23 και 25 Απριλίου, μεταφέρονται μετά το Πάσχα
			DateTime easterForThisYear = Eortologion.getEasterForYear(date.getYear(), oldCalendar);
			DateTime meglApokria = TimeUtils.newDateTimeObject(date.getYear(), DateTimeConstants.APRIL, 23, 9, 0, 0, 
					0, DateTimeZone.forTimeZone((Calendar.getInstance()).getTimeZone()) );
			DateTime meglApokria2 = TimeUtils.newDateTimeObject(date.getYear(), DateTimeConstants.APRIL, 25, 9, 0, 0, 
					0, DateTimeZone.forTimeZone((Calendar.getInstance()).getTimeZone()) );
			
			// If 23 April is on or before Easter it becomes Easter+1, and 25 April is pushed to
			// the day after that if it is now earlier. Example: Easter on 28 April moves them to
			// 29 and 30 April; with Easter on 24 April they coincide on 25 April.
			if (meglApokria.toLocalDate().compareTo(easterForThisYear.toLocalDate()) <=0 ){meglApokria = easterForThisYear.plusDays(1);}
			if (meglApokria2.toLocalDate().isBefore(meglApokria.toLocalDate())){meglApokria2 = meglApokria.plusDays(1);}			
			if (meglApokria.toLocalDate().isEqual(date.toLocalDate()) 
					|| meglApokria2.toLocalDate().isEqual(date.toLocalDate())){
				fasttypefromFests = KATALYSH_OINOY_ELAIOY;
			}	
			
		}
		
		
		// Monastiakos kanonas
		int fastPeriodMonasthriakon = DEN_EXW_IDEA;
		// Under monastic rules the most important feast of the day is mapped to wine and oil with
		// a reason, but only on Monday, Wednesday or Friday outside the Lent, Holy Week and Great
		// Friday periods.
		if (isMonasticRules){
			Eortologion eortologio = new Eortologion(date.getYear(), oldCalendar, dbHelper);
			ArrayList<EortiModel> monasthriakiEorti = eortologio.getEortesForDate(
					date, oldCalendar, false);
			if (monasthriakiEorti.size() > 0){
	            EortiModel chosenEorti = eortologio.getMostImportantMonasthriakhEorth(monasthriakiEorti);
		        
	            int monasthriakigrammate = -1;
	            int eortiPeriod = -1;
				if (TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.MONDAY) 
						|| TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.WEDNESDAY)
						|| TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.FRIDAY) ){
					
					// Εκτός Μεγάλης Τεσσαρακοστής και Μεγάλης Εβδομάδος
					if (!(fast.mFastPeriod == NHSTEIA_MEGALHS_EBDOMADOS
						|| fast.mFastPeriod == NHSTEIA_MEGALHS_TESSARAKOSTHS
						|| fast.mFastPeriod == NHSTEIA_MEGALHS_PARASKEYHS						
					)){
						// Rank 0 leaves both values at -1; an unlisted non-zero rank gives wine
						// and oil with period -1, which getAitiologia shows without a reason.
						switch (chosenEorti.mMonasthriakiEorti){	
						case 0:
							break;
							
						case 5:
						case 6:
							monasthriakigrammate = KATALYSH_OINOY_ELAIOY;
							eortiPeriod = BA8YS_OR8ROS; break;
							
						case 3:
						case 4:
							monasthriakigrammate = KATALYSH_OINOY_ELAIOY;
							eortiPeriod = KYRIAKATIKO; break;
							
						case 1:
						case 2:
							monasthriakigrammate = KATALYSH_OINOY_ELAIOY;
							eortiPeriod = AGRYPNIA; break;
							
						default: monasthriakigrammate = KATALYSH_OINOY_ELAIOY;
						}
					}
				}
				
				// The monastic value is always KATALYSH_OINOY_ELAIOY (4), so it is taken when
				// there is no feast value or, in the second branch, only when the feast value is
				// APOLYTH_NHSTEIA (6), since dry eating (5) is excluded.
				if ( monasthriakigrammate > 0 && (fasttypefromFests < 0 
						|| 
						(fasttypefromFests > 0 &&
						monasthriakigrammate < fasttypefromFests 
						&& !(fasttypefromFests == XHROFAGIA)))) {
					fasttypefromFests = monasthriakigrammate;					
					fastPeriodMonasthriakon = eortiPeriod;
				}
					
				
			}					
			
		}		
		
		// The feast value replaces the computed one when it is numerically lower, or when it is
		// XHROFAGIA and the computed one is lower. Example: a Wednesday computed as dry (5) with a
		// feast value of fish (3) becomes fish. The period then becomes fastPeriodMonasthriakon,
		// which is DEN_EXW_IDEA unless a monastic rank set it.
		if (fasttypefromFests > 0 
				&& (fast.mFastType > fasttypefromFests  
					|| (fast.mFastType < fasttypefromFests && fasttypefromFests == XHROFAGIA))
				){
				fast.mFastType = fasttypefromFests;
				fast.mFastPeriod = fastPeriodMonasthriakon;
		}
		
		
		// Αποτομή Αγ. Ιωάννητου Προδρόμου
		if (date.toLocalDate().equals(iwannis2.toLocalDate())){
		
			// Runs after the feast merge, so 29 August always ends up with this result regardless
			// of the database.
			if (isMonasticRules){
			
				fast.mFastType = KATALYSH_OINOY_ELAIOY;
				fast.mFastPeriod = AGRYPNIA;
			}
			else {
				fast.mFastType = XHROFAGIA;
				fast.mFastPeriod = NHSTEIA;
			}

			
		}
		
		// Σάββατο εκτός του Μεγάλου Σαββάτου			
		if (TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.SATURDAY) 
				&& fast.mFastType == XHROFAGIA
				&& dayOfEaster != -1){ 
			// Any Saturday computed as dry eating is relaxed to wine and oil, except offset -1.
			fast.mFastType = KATALYSH_OINOY_ELAIOY;				
		}
		

		// Μεγάλο Σάββατο
		if (TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.SATURDAY) && dayOfEaster == -1){				
			// Offset -1 on a Saturday is dry eating whatever earlier rules produced, including
			// fast-free values.
			fast.mFastType = XHROFAGIA;				
		}
		
		// Την Κυριακή δεν γίνεται ξηροφαγία
		if (TimeUtils.isDayOfWeek(date, oldCalendar, TimeUtils.SUNDAY) ){
			// Only dry eating is relaxed on Sunday; APOLYTH_NHSTEIA or other values are left as
			// they are.
			if(fast.mFastType == XHROFAGIA) {fast.mFastType = KATALYSH_OINOY_ELAIOY;}
		
		}
		
		
		// A fasting day still carrying the default period gets DEN_EXW_IDEA, so its text shows no
		// reason instead of a fast-free one.
		if (fast.mFastType != KATALYSH_EIS_PANTA 
				&& fast.mFastPeriod == KATALYSIMH_HMERA){
			fast.mFastPeriod = DEN_EXW_IDEA;
		}
		
		return fast;

		
	}
	
	/**
	 * Aυτή είναι μία κλάση που αντιπροσωπεύει τα στοιχεία μιας 
	 * συγκεκριμένη μέρας. Ειδικότερα το είδος της νηστείας και την
	 * αιτιολογία.
	 */
	public class Fast {
		
		/**
		 * Public and mutable; getFastForDate writes them directly. Fast is a non-static inner
		 * class, so it reads the enclosing object's dbHelper.
		 */
		public int mFastType;
		public int mFastPeriod;
		
		/**
		 * Constructor
		 */
		public Fast(int fastType, int fastPeriod) {
			this.mFastType = fastType;
			this.mFastPeriod = fastPeriod;
		}
		
		/**
		 * Returns the full description of fasting period for this day
		 */
		public String getAitiologia(boolean oldCalendar) {
			// The preference is read again here, so the oldCalendar given should match the one
			// used to compute this object, or the NHSTEIA text may list Monday differently.
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(dbHelper.getContext());
			boolean isMonasticRules = prefs.getBoolean(
					"pref_use_monastic_calendar", true);
			if (isMonasticRules && oldCalendar) {
				isMonasticRules = true;
			} else {
				isMonasticRules = false;
			}
			String periodos = "";
			String katalysh = "";
			// A period with no case here, such as KATALYSIMH_HMERA or -1, leaves periodos empty.
			switch (this.mFastPeriod) {
			case KATALYSH_DWDEKAHMEROY:
				periodos = dbHelper.getContext().getString(R.string.KATALYSH_DWDEKAHMEROY);
				break;
			case KATALYSH_A_EBDOMADOS_TRIWDIOY:
				periodos = dbHelper.getContext().getString(R.string.KATALYSH_A_EBDOMADOS_TRIWDIOY);
				break;
			case KATALYSH_TYROFAGOY:
				periodos = dbHelper.getContext().getString(R.string.KATALYSH_TYROFAGOY);
				break;

			case KATALYSH_DIAKAINISIMOY:
				periodos = dbHelper.getContext().getString(R.string.KATALYSH_DIAKAINISIMOY);
				break;

			case NHSTEIA_MEGALHS_TESSARAKOSTHS:
				periodos = dbHelper.getContext().getString(R.string.NHSTEIA_MEGALHS_TESSARAKOSTHS);
				break;

			case NHSTEIA_MEGALHS_EBDOMADOS:
				periodos = dbHelper.getContext().getString(R.string.NHSTEIA_MEGALHS_EBDOMADOS);
				break;

			case KATALYSH_EBDOMADOS_AGIOY_PNEYMATOS:
				periodos = dbHelper.getContext().getString(R.string.KATALYSH_EBDOMADOS_AGIOY_PNEYMATOS);
				break;

			case KATALYSH_PENTHKOSTARIOY:
				periodos = dbHelper.getContext().getString(R.string.KATALYSH_PENTHKOSTARIOY);
				break;
			case NHSTEIA_XRISTOYGENNWN:
				periodos =  dbHelper.getContext().getString(R.string.NHSTEIA_XRISTOYGENNWN);
				break;
			case TRIHMERO_KA8ARAS_DEYTERAS:
				periodos = dbHelper.getContext().getString(R.string.TRIHMERO_KA8ARAS_DEYTERAS);
				break;
			case NHSTEIA_MEGALHS_PARASKEYHS:
				periodos = dbHelper.getContext().getString(R.string.NHSTEIA_MEGALHS_PARASKEYHS);
				break;
			case NHSTEIA:
				// The trailing space and " - " build a text such as NHSTEIA, Monday, then the
				// Wednesday/Friday string; the final trim removes the space when nothing follows.
				periodos = dbHelper.getContext().getString(R.string.NHSTEIA) + " ";
				if (isMonasticRules) {
					periodos += dbHelper.getContext().getString(R.string.monday)
							+ " - ";
				}
				periodos += dbHelper.getContext().getString(R.string.wedFri);
				break;
			case NHSTEIA_AGIWN_APOSTOLWN:
				periodos = dbHelper.getContext().getString(R.string.NHSTEIA_AGIWN_APOSTOLWN);
				break;
			case NHSTEIA_DEKAPENTAYGOYSTOY:
				periodos = dbHelper.getContext().getString(R.string.NHSTEIA_DEKAPENTAYGOYSTOY);
				break;
			case KATALYSH_PANHGYREWS:
				periodos = dbHelper.getContext().getString(R.string.NPANHGYRIS);
				break;
			case DEN_EXW_IDEA:
				periodos = "";
				break;
			case KYRIAKATIKO:
				periodos = dbHelper.getContext().getString(R.string.KYRIAKATIKO);
				break;
			case AGRYPNIA:
				periodos = dbHelper.getContext().getString(R.string.AGRYPNIA);
				break;
			case APODOSH_EORTHS:
				periodos = dbHelper.getContext().getString(R.string.APODOSH_EORTHS);
				break;
			case BA8YS_OR8ROS:
				periodos = dbHelper.getContext().getString(R.string.BA8YS_OR8ROS);
				break;
			case APOSTOLOS:
				periodos = dbHelper.getContext().getString(R.string.NAPOSTOLOS);
				break;
			}

			// Any unknown fast type falls back to the fast-free text.
			switch (this.mFastType) {
			case KATALYSH_EIS_PANTA:
				katalysh = dbHelper.getContext().getString(
						R.string.KATALYSH_EIS_PANTA);
				
				break;
			case KATALYSH_OINOY_ELAIOY:
				katalysh = dbHelper.getContext().getString(
						R.string.KATALYSH_OINOY_KAI_ELAIOY);
				break;
			case KATALYSH_OINOY_ELAIOY_GALAKTOKOMIKWN_IX8YOS:
				katalysh = dbHelper.getContext().getString(
						R.string.KATALYSH_GALAKTOKOMIKWN);
				break;
			case KATALYSH_OINOY_ELAIOY_IX8YOS:
				katalysh = dbHelper.getContext().getString(
						R.string.KATALYSH_IX8YOS);
				break;
			case XHROFAGIA:
				katalysh = dbHelper.getContext().getString(R.string.KSHROFAGIA);
				break;

			case APOLYTH_NHSTEIA:
				katalysh = dbHelper.getContext().getString(R.string.APOLYTH_NHSTEIA);
				break;
			default:						
				katalysh = dbHelper.getContext().getString(R.string.KATALYSH_EIS_PANTA);
				break;
			}

			// The fast text comes first, followed by the trimmed reason in parentheses only if it
			// is not blank; for example a dry day in the Christmas period gives the dry-eating
			// text followed by the Christmas fast text in parentheses.
			return (katalysh + (!periodos.trim().isEmpty() ? " ("
					+ periodos.trim() + ")" : ""));
		}

	
	}


		
}
