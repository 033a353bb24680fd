/*
 * Pairs a name string with a flag that marks it as the default.
 */
package gr.dorvomex.athonitetime.eortologio.db;

public class Onoma {
    public String mOnoma;
    public boolean isDefault = false;

    public Onoma(String _greek, boolean _isDefault){
        mOnoma = _greek;
        isDefault = _isDefault;
    }

    /**
     * Sets isDefault only when the first character is '1', as in "1X", and stores the string
     * unchanged, marker included. Null or empty input leaves the flag false.
     */
    public Onoma(String _greek){
        mOnoma = _greek;
        if(_greek != null && !_greek.isEmpty()) {
            if (_greek.charAt(0) == '1')
                isDefault = true;
        }
    }
}
