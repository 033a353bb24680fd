/*
 * Holds one feast or saint record from the Eorti table and turns it into what calendar screens
 * show. instantiateForYear must run first to fill mDateOld and mDateNew for a year, from fixed
 * month and day, an Easter offset, or dates precomputed by two Eortologion objects; compareTo and
 * equals depend on mDateOld. The description methods build HTML from names, ranks read from string
 * resources and a shared preference, so they need the Context given to the one-argument
 * constructor. Photo file names and a contacts selection string are derived from the stored
 * fields.
 */
package gr.dorvomex.athonitetime.eortologio.db;

import android.content.Context;
import android.provider.ContactsContract;

import androidx.preference.PreferenceManager;

import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.eortologio.Eortologion;
import gr.dorvomex.athonitetime.utils.crypto.MyCryptography;
import gr.dorvomex.athonitetime.utils.time.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.base.AbstractPartial;

/**
 * Holds the Saint or Holiday data
 */
@SuppressWarnings({"DanglingJavadoc", "WeakerAccess"})
public class EortiModel implements Comparable {
    // These public fields mirror the Eorti columns in order and are set by the long constructor or
    // by direct assignment.
    public long mId;
    public String mName;
    public String mNameGen;
    public String mUName;
    public int mType;
    public int mOrderWithinDay;
    public String mPhotoFName;
    public String mTroparia;
    public String mBios;
    // One of the MON_TYPOS values; values 1 to 6 index the rank name arrays at value minus one,
    // and 0 or below shows no rank.
    public int mMonasthriakiEorti;
    public boolean mIsKinitiEorti;
    public int mDaysFromEaster;
    public int mMonth;
    public int mDay;
    public String mCode;
    // Values 1, 2 and 3 select a grey, plain or red dagger mark in the descriptions; any other
    // value adds nothing.
    public int mAi;
    public String mOnomata;

    // holds additional useful data
    public int mYear = 2016;
    // Recorded by instantiateForYear; both dates are computed whatever this flag holds, and it
    // only feeds the Saint George week check.
    public boolean mIsOldCalendar = true;
    public DateTime mDateOld = null; // the date of this eorti on old calendar
    public DateTime mDateNew = null; // the date of this eorti on new calendar
    // Set only by the one-argument constructor; the description methods and getEortiTypeStr read
    // resources and preferences through it.
    private Context context = null;

    // day types
    public static final int MON_TYPOS_AGRYPNIA = 1;
    public static final int MON_TYPOS_AGRYPNIA_META_MNHMOSYNOY = 2;
    public static final int MON_TYPOS_KYRIAKATIKO_ME_BA8Y_OR8RO = 3;
    public static final int MON_TYPOS_KYRIAKATIKO = 4;
    public static final int MON_TYPOS_BA8YS_OR8ROS = 5;
    public static final int MON_TYPOS_BA8YS_OR8ROS_META_MNHMOSYNOY = 6;
    // Lies outside the 1 to 6 range that the description methods treat as a rank forcing bold
    // text.
    public static final int MON_TYPOS_KAMIA_EORTH = 7;

    /** Constructor */
    public EortiModel(Context _context) {
        context = _context;
    }

    // Zero-pads for photo file names, e.g. 7 gives "07" and 12 gives "12".
    private String padTwoDigits(int _num) {
        if (_num < 10)
            return ("0" + _num);
        return ("" + _num);
    }

    @Override
    public int compareTo(Object _object) {
        // Orders by the calendar day of mDateOld only, ignoring time and name; a null argument or
        // a missing date on either side compares as equal, and a non-EortiModel argument fails on
        // the cast.
        if (_object != null && mDateOld != null && ((EortiModel) _object).mDateOld != null) {
            if (mDateOld.toLocalDate().isBefore(((EortiModel) _object).mDateOld.toLocalDate()))
                return -1;
            else if (mDateOld.toLocalDate().isAfter(((EortiModel) _object).mDateOld.toLocalDate()))
                return 1;
            else
                return 0;
        } else
            return 0;
    }

    // Decrypts troparia and bios in place only when the helper reports its decryptor ready; null
    // or blank values are skipped.
    public void decrypt(MyCryptography cryptography) {
        if (!cryptography.getDecryptorStatus()) return;

        if (mTroparia != null && !mTroparia.trim().isEmpty())  mTroparia = cryptography.decrypt(mTroparia);
        if (mBios != null && !mBios.trim().isEmpty()) mBios = cryptography.decrypt(mBios);
    }

    // Indents paragraphs by putting three non-breaking spaces after every <p> tag; null or empty
    // text is returned unchanged.
    public String getBios() {
        if (mBios == null || mBios.isEmpty())
            return (mBios);
        return (mBios.replace("<p>", "<p>&nbsp;&nbsp;&nbsp;"));
    }


    @Override
    public int hashCode() {
        // A constant keeps hashCode consistent with equals, which compares dates and names, so
        // every model has the same hash.
        return (0);
    }

    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean equals(Object _object) {
        // Equal when both have the same calendar day in mDateOld and the same name; both need
        // mDateOld set and this one needs mName, or the calls below throw NullPointerException.
        if (_object == null || !(_object instanceof EortiModel))
            return false;

        AbstractPartial _localDate1 = mDateOld.toLocalDate();
        AbstractPartial _localDate2 = ((EortiModel) _object).mDateOld.toLocalDate();

        if (_localDate1.isEqual(_localDate2) && mName.equals(((EortiModel) _object).mName))
            return true;

        return false;
    }


    /** Constructor */
    public EortiModel(long _id, String _name, String _name_gen, String _uname, int _type,
                      int _order_within_day, String _photo, String _troparia, String _bios,
                      int _monasthriaki_eorti, boolean _kiniti_eorti, int _days_from_easter, int _month, int _day,
                      String _code, int _ai, String _onomata) {
        // Fills every column field but leaves context null, so a model made this way cannot use
        // the resource-based description methods.
        mId = _id;
        mName = _name;
        mNameGen = _name_gen;
        mUName = _uname;
        mType = _type;
        mOrderWithinDay = _order_within_day;
        mPhotoFName = _photo;
        mTroparia = _troparia;
        mBios = _bios;
        mMonasthriakiEorti = _monasthriaki_eorti;
        mIsKinitiEorti = _kiniti_eorti;
        mDaysFromEaster = _days_from_easter;
        mMonth = _month;
        mDay = _day;
        mCode = _code;
        mAi = _ai;
        mOnomata = _onomata;
    }

    // Sets both dates for the given year by one of three paths: a non-blank mCode picks
    // precomputed Eortologion dates or parses a NewSaint code, a fixed feast uses mMonth and mDay,
    // and a movable feast offsets each calendar's Easter. The Eortologion arguments are read only
    // on the code path.
    public void instantiateForYear(int _year, boolean _is_old_calendar, Eortologion _eortologio_old, Eortologion _eortologio_new) {
        mYear = _year;
        mIsOldCalendar = _is_old_calendar;

        // A non-blank code that matches none of the branches below leaves both dates as they were,
        // null on a fresh model.
        if (mCode != null && !mCode.trim().isEmpty()) {
            if (mCode.trim().equalsIgnoreCase("SaintGeorge")) {
                mDateOld = _eortologio_old.saintGeorge;
                // The rank change below is written to the field, so a later call for a year where
                // the feast falls outside that week does not restore the vigil rank.
                int _days = Eortologion.calculateNumDaysFromEaster(mDateOld, false, _is_old_calendar);
                if (_days >= 0 && _days < 7 && (mMonasthriakiEorti == EortiModel.MON_TYPOS_AGRYPNIA
                        || mMonasthriakiEorti == EortiModel.MON_TYPOS_AGRYPNIA_META_MNHMOSYNOY)) {
                    // If the Saint George's day falls within the week after Easter, its type
                    // is assigned as EortiModel.MON_TYPOS_KYRIAKATIKO_ME_BA8Y_OR8RO
                    // instead of EortiModel.MON_TYPOS_AGRYPNIA, unless its name contains
                    // "\u03a0\u0391\u03a3\u03a7\u0391".
                    if (!mName.contains("\u03a0\u0391\u03a3\u03a7\u0391")) {
                        mMonasthriakiEorti = MON_TYPOS_KYRIAKATIKO_ME_BA8Y_OR8RO;
                    }
                }
                mDateNew = _eortologio_new.saintGeorge;
            } else if (mCode.trim().equalsIgnoreCase("SaintMark")) {
                mDateOld = _eortologio_old.saintMark;
                mDateNew = _eortologio_new.saintMark;
            } else if (mCode.trim().equalsIgnoreCase("SaintsRafahlNikolaosEirini")) {
                mDateOld = _eortologio_old.saintsRafahlNikolaosEirini;
                mDateNew = _eortologio_new.saintsRafahlNikolaosEirini;
            } else if (mCode.trim().equalsIgnoreCase("LayriwtwnPaterwn")) {
                // Exactly 1 week after sunAgiwnPaterwn07_13to19
                mDateOld = _eortologio_old.sunAgiwnPaterwn07_13to19.plusDays(7);
                mDateNew = _eortologio_new.sunAgiwnPaterwn07_13to19.plusDays(7);
            } else if (mCode.trim().equalsIgnoreCase("KyriakhAgioyGrhgorioyPalamaNov")) {
                // Here the old and new dates come from differently named fields of the two
                // Eortologion objects.
                mDateOld = _eortologio_old.sundayAgGrhgorioyPalamaNovOld;
                mDateNew = _eortologio_new.agGrhgorioyPalamaNov;
            } else if (mCode.trim().equalsIgnoreCase("SunBeforeCross")) {
                mDateOld = _eortologio_old.sunBeforeCross;
                mDateNew = _eortologio_new.sunBeforeCross;
            } else if (mCode.trim().equalsIgnoreCase("SunAfterCross")) {
                mDateOld = _eortologio_old.sunAfterCross;
                mDateNew = _eortologio_new.sunAfterCross;
            } else if (mCode.trim().equalsIgnoreCase("SunAgiwnPaterwn10_11to17")) {
                mDateOld = _eortologio_old.sunAgiwnPaterwn10_11to17;
                mDateNew = _eortologio_new.sunAgiwnPaterwn10_11to17;
            } else if (mCode.trim().equalsIgnoreCase("SunAgiwnPropatorwn12_11to17")) {
                mDateOld = _eortologio_old.sunAgiwnPropatorwn12_11to17;
                mDateNew = _eortologio_new.sunAgiwnPropatorwn12_11to17;
            } else if (mCode.trim().equalsIgnoreCase("SunAgiwnPaterwn07_13to19")) {
                mDateOld = _eortologio_old.sunAgiwnPaterwn07_13to19;
                mDateNew = _eortologio_new.sunAgiwnPaterwn07_13to19;
            } else if (mCode.trim().equalsIgnoreCase("SunBeforeXmas1225")) {
                mDateOld = _eortologio_old.sunBeforeXmas1225;
                mDateNew = _eortologio_new.sunBeforeXmas1225;
            } else if (mCode.trim().equalsIgnoreCase("SunAfterXmas1225")) {
                mDateOld = _eortologio_old.sunAfterXmas1225;
                mDateNew = _eortologio_new.sunAfterXmas1225;
            } else if (mCode.trim().equalsIgnoreCase("SunBeforeFota0106")) {
                mDateOld = _eortologio_old.sunBeforeFota0106;
                mDateNew = _eortologio_new.sunBeforeFota0106;
            } else if (mCode.trim().equalsIgnoreCase("SunAfterFota0106")) {
                mDateOld = _eortologio_old.sunAfterFota0106;
                mDateNew = _eortologio_new.sunAfterFota0106;
            } else if (mCode.trim().startsWith("NewSaint-")) {
                //code format: NewSaint-month.day-month.day
                String _monthDay = mCode.trim().substring((mCode.trim().indexOf("-") + 1), mCode.trim().lastIndexOf("-"));
                // Example: "NewSaint-11.3-11.16" yields "11.3" here, so the old date is 3 November
                // of mYear, and "11.16" below gives 16 November for the new date.
                String[] _monthDayParts = _monthDay.split("\\.");
                mDateOld = TimeUtils.newDateTimeObject(mYear, Integer.parseInt(_monthDayParts[0]), Integer.parseInt(_monthDayParts[1]), 1, 1, 1, 0,
                        DateTimeZone.forTimeZone((Calendar.getInstance().getTimeZone())));

                _monthDay = mCode.trim().substring((mCode.trim().lastIndexOf("-") + 1));
                _monthDayParts = _monthDay.split("\\.");

                mDateNew = TimeUtils.newDateTimeObject(mYear, Integer.parseInt(_monthDayParts[0]), Integer.parseInt(_monthDayParts[1]), 1, 1, 1, 0,
                        DateTimeZone.forTimeZone((Calendar.getInstance().getTimeZone())));

                // E.g. "NewSaint-12.25-1.7": the old date is 25 December and the new would be 7
                // January of the same year, which is earlier, so it moves to January of the
                // following year.
                if (mDateNew.toLocalDate().isBefore(mDateOld.toLocalDate())) {
                    // this means that the new calendar date falls in the next year
                    mDateNew = mDateNew.plusYears(1);
                }
            }
        } else if (!mIsKinitiEorti) {
            // For 29 February mYear is advanced to the next leap year and stays changed, e.g. 2017
            // becomes 2020, so both dates land in that later year.
            if (mMonth == 2 && mDay == 29) {
                // make sure that mYear corresponds to a leap year!
                while (!TimeUtils.isLeapYear(mYear)) mYear++;
            }
            // Both calendars get the same month and day on this path; only coded and movable
            // feasts can differ between them.
            mDateOld = TimeUtils.newDateTimeObject(mYear, mMonth, mDay, 1, 1, 1, 0,
                    DateTimeZone.forTimeZone((Calendar.getInstance().getTimeZone())));
            mDateNew = TimeUtils.newDateTimeObject(mYear, mMonth, mDay, 1, 1, 1, 0,
                    DateTimeZone.forTimeZone((Calendar.getInstance().getTimeZone())));
        } else {
            // Easter is computed per calendar through the boolean flag and shifted by
            // mDaysFromEaster, e.g. an offset of 50 lands fifty days after each Easter.
            mDateOld = Eortologion.getEasterForYear(_year, true).plusDays(mDaysFromEaster);
            mDateNew = Eortologion.getEasterForYear(_year, false).plusDays(mDaysFromEaster);
        }
    }

    // Builds the genitive name as HTML. The rank is shown only when both the argument and the
    // "pref_use_monastic_calendar" preference are true, and a shown rank of 1 to 6 also makes the
    // name bold.
    public String getDescriptionGenitive(boolean _abbreviated, boolean _meno_typikon, boolean _with_ai) {
        String _description;

        boolean _use_monasthriako_typiko = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_use_monastic_calendar", false);
        if (!_use_monasthriako_typiko || !_meno_typikon) {
            _meno_typikon = false;
        }

        // Major, movable or coded feasts are shown in bold
        if (mType < 1 || mType > 3) {
            if (!_meno_typikon || mMonasthriakiEorti < 1 || mMonasthriakiEorti > 6) {
                if (!mIsKinitiEorti && (mCode == null || mCode.isEmpty())) {
                    _description = mNameGen;
                } else {
                    _description = "<b>" + mNameGen + "</b>";
                }
            } else {
                _description = "<b>" + mNameGen + "</b>";
            }
        } else {
            _description = "<b>" + mNameGen + "</b>";
        }

        // Appends the rank name from the resource array at index rank minus one, e.g. rank 2 reads
        // the second entry; only the full form is wrapped in a red font tag.
        if (_meno_typikon && mMonasthriakiEorti > 0) {
            if (_abbreviated) {
                _description += (" (<i>" +
                        context.getResources().getStringArray(R.array.typoi_eortis_monasthriakoy_typikoy_abbr)[mMonasthriakiEorti - 1] +
                        "</i>)");
            } else {
                _description += (" (<i>" + "<font color='red'>" +
                        context.getResources().getStringArray(R.array.typoi_eortis_monasthriakoy_typikoy)[mMonasthriakiEorti - 1] +
                        "</font>" + "</i>)");
            }
        }

        // Adds a dagger entity after a space: grey for 1, default colour for 2, red for 3.
        if (_with_ai && mAi > 0) {
            switch (mAi) {
                case 1:
                    _description += (" " + "<b><font color='grey'>&#8224;</font></b>");
                    break;
                case 2:
                    _description += (" " + "<b>&#8224;</b>");
                    break;
                case 3:
                    _description += (" " + "<b><font color='red'>&#8224;</font></b>");
                    break;
            }
        }
        return (_description);

    }

    // Same rules as getDescriptionGenitive but uses mName, and the full rank name is italic
    // without the red font.
    public String getDescription(boolean _abbreviated, boolean _meno_typikon, boolean _with_ai) {
        String _description;

        boolean _use_monasthriako_typiko = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_use_monastic_calendar", false);
        if (!_use_monasthriako_typiko || !_meno_typikon) {
            _meno_typikon = false;
        }

        // Major, movable or coded feasts are shown in bold
        if (mType < 1 || mType > 3) {
            if (!_meno_typikon || mMonasthriakiEorti < 1 || mMonasthriakiEorti > 6) {
                if (!mIsKinitiEorti && (mCode == null || mCode.isEmpty())) {
                    _description = mName;
                } else {
                    _description = "<b>" + mName + "</b>";
                }
            } else {
                _description = "<b>" + mName + "</b>";
            }
        } else {
            _description = "<b>" + mName + "</b>";
        }

        if (_meno_typikon && mMonasthriakiEorti > 0) {
            if (_abbreviated) {
                _description += (" (<i>" +
                        context.getResources().getStringArray(R.array.typoi_eortis_monasthriakoy_typikoy_abbr)[mMonasthriakiEorti - 1] +
                        "</i>)");
            } else {
                _description += (" (<i>" +
                        context.getResources().getStringArray(R.array.typoi_eortis_monasthriakoy_typikoy)[mMonasthriakiEorti - 1] +
                        "</i>)");
            }
        }

        if (_with_ai && mAi > 0) {
            switch (mAi) {
                case 1:
                    _description += (" " + "<b><font color='grey'>&#8224;</font></b>");
                    break;
                case 2:
                    _description += (" " + "<b>&#8224;</b>");
                    break;
                case 3:
                    _description += (" " + "<b><font color='red'>&#8224;</font></b>");
                    break;
            }
        }

        return (_description);
    }

    // mType 1 reads the first entry of the type array; zero or negative types give an empty
    // string.
    public String getEortiTypeStr() {
        if (mType >= 1)
            return (context.getResources().getStringArray(R.array.typoi_eortis_array)[mType - 1]);
        return ("");
    }

    // A stored file name wins. Otherwise month, day and order form the name, e.g. month 1, day 6,
    // order 2 give "010602.jpg"; a movable feast lacking those uses its Easter offset, e.g. -7
    // gives "k-7.jpg". If neither applies, the stored null or empty value is returned.
    public String getPhoto() {
        if (mPhotoFName == null || mPhotoFName.isEmpty()) {
            if (mDay > 0 && mMonth > 0 && mOrderWithinDay > 0)
                return (padTwoDigits(mMonth) + padTwoDigits(mDay) + padTwoDigits(mOrderWithinDay) + ".jpg");
            else if (mIsKinitiEorti)
                return ("k" + (mDaysFromEaster) + ".jpg");
        }
        return (mPhotoFName);
    }

    // Splits mOnomata on semicolons; StringTokenizer drops empty tokens, so "A;;B" yields two
    // entries, and null or empty input yields an empty list.
    public ArrayList<Onoma> getOnomataPoyGiortazoyn() {
        ArrayList<Onoma> _list = new ArrayList<>();
        if (mOnomata != null && mOnomata.length() > 0) {
            StringTokenizer autos = new StringTokenizer(mOnomata, ";");
            while (autos.hasMoreTokens()) {
                String _onoma = autos.nextToken();
                _list.add(new Onoma(_onoma));
            }
        }
        return (_list);
    }

    // Builds a contacts selection matching any default name as a substring of given, family or
    // display name: one default name X gives three LIKE '%X%' tests joined by OR, and each further
    // default name adds " OR " and three more. Non-default names are skipped, and with none the
    // result is empty.
    public String getOnomataPoyGiortazoynQueryString() {
        String _where_clause = "";
        ArrayList<Onoma> _onomata_list = getOnomataPoyGiortazoyn();
        if (_onomata_list.size() > 0) {
            boolean _first_onoma = true;
            for (Onoma _onoma : _onomata_list) {
                if (_onoma.isDefault) {
                    _where_clause = _where_clause +
                            (_first_onoma ? "" : " OR ") +
                            ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME +
                            " LIKE '%" + _onoma.mOnoma + "%'";

                    _where_clause = _where_clause +
                            " OR " +
                            ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME +
                            " LIKE '%" + _onoma.mOnoma + "%'";

                    _where_clause = _where_clause +
                            " OR " +
                            ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME +
                            " LIKE '%" + _onoma.mOnoma + "%'";

                    _first_onoma = false;
                }
            }
        }
        return (_where_clause);
    }

}
