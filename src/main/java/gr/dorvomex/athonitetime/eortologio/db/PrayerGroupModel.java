/*
 * Plain holder for one prayer group row: id, display name and sort order.
 */
package gr.dorvomex.athonitetime.eortologio.db;

public class PrayerGroupModel {
	public long mId;
	public String mName;
	public int mOrder;
	
	public PrayerGroupModel() {
		
	}
	
	public PrayerGroupModel(long id, String name, int order) {
		this.mId = id;
		this.mName = name;
		this.mOrder = order;
	}
}
