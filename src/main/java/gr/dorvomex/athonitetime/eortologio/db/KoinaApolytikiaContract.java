/*
 * Names the tbl_koina_apolytikia table and its id, apolytikio and typos_agioy columns, so SQL
 * built elsewhere spells them one way. The nested holder is abstract and has only constants.
 */
package gr.dorvomex.athonitetime.eortologio.db;

import android.provider.BaseColumns;

public class KoinaApolytikiaContract {

    public KoinaApolytikiaContract() {}

    /**
     * Also inherits BaseColumns' _ID ("_id") and _COUNT, which are separate from its own "id"
     * column.
     */
    public static abstract class KoinaApolytikia implements BaseColumns {
        public static final String TABLE_NAME = "tbl_koina_apolytikia";

        public static final String COLUMN_NAME_KOINA_APOLYTIKIA_ID = "id";
        public static final String COLUMN_NAME_KOINA_APOLYTIKIA_APOLYTIKIO = "apolytikio";
        public static final String COLUMN_NAME_KOINA_APOLYTIKIA_TYPOS_AGIOY = "typos_agioy";
    }
}
