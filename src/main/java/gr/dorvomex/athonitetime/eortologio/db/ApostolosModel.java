/*
 * Holds one row of the Apostolos table: callers fill the public fields through the full
 * constructor, call decrypt with a cryptography helper, then read getReading for display.
 */
package gr.dorvomex.athonitetime.eortologio.db;

import gr.dorvomex.athonitetime.utils.crypto.MyCryptography;

@SuppressWarnings({"DanglingJavadoc", "WeakerAccess"})
public class ApostolosModel {
    public long mId;
    public String mStixos;
    public String mTitlosPeriodoy;
    public String mPros;
    public String mKeimeno;
    public int mPeriodos;
    public int mDayPeriodoy;
    public long mPtr;
    public int mMonth;
    public int mDay;
    public String mCode;

    /** Constructor */
    public ApostolosModel() {
    }

    // Does nothing unless the helper reports its decryptor ready; only stixos and keimeno are
    // decrypted, in place, and null or blank values are skipped.
    public void decrypt(MyCryptography cryptography) {
        if (!cryptography.getDecryptorStatus()) return;

        if (mStixos != null && !mStixos.trim().isEmpty())  mStixos = cryptography.decrypt(mStixos);
        if (mKeimeno != null && !mKeimeno.trim().isEmpty()) mKeimeno = cryptography.decrypt(mKeimeno);
    }

    /**
     * Returns a readable string for this reading, constucted by concatenating
     * all elemets of the reading.
     *
     * @return the concatenated reading
     */
    public String getReading() {
        // Parts are trimmed and appended with no separator, in the order period title, stixos,
        // pros, keimeno; null or blank parts are skipped, so a row with all four blank yields an
        // empty string.
        String _reading = "";

        if (mTitlosPeriodoy != null && !mTitlosPeriodoy.trim().isEmpty())
            _reading += mTitlosPeriodoy.trim();

        if (mStixos != null && !mStixos.trim().isEmpty())
            _reading += mStixos.trim();

        if (mPros != null && !mPros.trim().isEmpty())
            _reading += mPros.trim();

        if (mKeimeno != null && !mKeimeno.trim().isEmpty())
            _reading += mKeimeno.trim();

        return _reading;
    }


    // The period title is the third argument, before pros, so callers must match this order rather
    // than the field declaration order.
    public ApostolosModel(long _id, String _stixos, String _title_per, String _pros, String _keimeno,
                          int _periodos, int _day_periodoy, long _ptr, int _month, int _day, String _code) {
        mId = _id;

        mStixos = _stixos;
        mPros = _pros;
        mTitlosPeriodoy = _title_per;
        mKeimeno = _keimeno;
        mPeriodos = _periodos;
        mDayPeriodoy = _day_periodoy;
        mPtr = _ptr;

        mMonth = _month;
        mDay = _day;

        mCode = _code;
    }
}
