/*
 * Plain holder for one tbl_onoma row, keeping the Greek, unaccented and Latin spellings in
 * separate public fields next to the id.
 */
package gr.dorvomex.athonitetime.eortologio.db;

public class OnomaModel {
	public long mId;
	public String mGreek;
	public String mUnaccented;
	public String mLatin;
	
	public OnomaModel() {
		
	}
	
	public OnomaModel(long id, String greek, String unaccented, String latin) {
		this.mId = id;
		this.mGreek = greek;
		this.mUnaccented = unaccented;
		this.mLatin = latin;
	}
}
