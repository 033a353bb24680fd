/*
 * Holds the EortologionDBHelper given to its constructor as its only field and has no other state
 * or methods.
 */
package gr.dorvomex.athonitetime.ui.eortesepafwn;

import gr.dorvomex.athonitetime.eortologio.db.EortologionDBHelper;
import gr.dorvomex.athonitetime.ui.eortesepafwn.db.OnomastikesEortesDBHelper;

public class OnomastikonEortologion {

    private EortologionDBHelper eortologionDbHelper;

    public OnomastikonEortologion(final OnomastikesEortesDBHelper onomastikesEortesDBHelper, final EortologionDBHelper eortologionDbHelper,
                                  boolean syncDataBases) {
        this.eortologionDbHelper = eortologionDbHelper;
    }
}
