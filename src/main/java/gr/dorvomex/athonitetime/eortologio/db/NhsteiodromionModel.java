/*
 * Plain holder for one tbl_nhsteiodromion row (id, month, day and type), filled by the constructor
 * or field by field.
 */
package gr.dorvomex.athonitetime.eortologio.db;

public class NhsteiodromionModel {
	public long mId;
	public int mMonth;
	public int mDay;
	public int mType;
	
	public NhsteiodromionModel() {
		
	}
	
	public NhsteiodromionModel(long id, int month, int day, int type) {
		this.mId = id;
		this.mMonth = month;
		this.mDay = day;
		this.mType = type;
	}
}
