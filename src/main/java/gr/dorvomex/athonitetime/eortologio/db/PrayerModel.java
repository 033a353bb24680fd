/*
 * Carries one tbl_prayer row. mContent may be stored encrypted, and decrypt replaces it in place.
 * mLeftAt is a float that comes straight from the left_at column.
 */
package gr.dorvomex.athonitetime.eortologio.db;

import gr.dorvomex.athonitetime.utils.crypto.MyCryptography;

public class PrayerModel {
	
	public long mId;
	public String mName;
	public int  mOrder;
	public String mContent;
	public int mPrayerGroup;
	public float mLeftAt;
	
	public PrayerModel() {
	    	
	    }
	
	/**
	 * Only mContent is decrypted; mName stays as stored. Nothing happens when the decryptor status
	 * is false or the content is null or blank.
	 */
	public void decrypt(MyCryptography crypto){
		if(!crypto.getDecryptorStatus())
			return ;
		else{
			if(mContent !=null && !mContent.trim().isEmpty()){
				mContent = crypto.decrypt(mContent);
			}
		}
	}
	
	 public PrayerModel(long id, String name, int order, String content, int group, float left_at) {     
		 this.mId = id;
		 this.mName =  name;
		 this.mOrder = order;
		 this.mContent = content;
		 this.mPrayerGroup = group;
		 this.mLeftAt = left_at;
	    }

}
