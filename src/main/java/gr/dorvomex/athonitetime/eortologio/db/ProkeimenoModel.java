/*
 * Carries one tbl_prokeimeno row: two text fields that may be encrypted, plus the hxos and day
 * numbers.
 */
package gr.dorvomex.athonitetime.eortologio.db;

import gr.dorvomex.athonitetime.utils.crypto.MyCryptography;

public class ProkeimenoModel {
	
	public long mId;
	public String mStixos;
	public String mAllhlouia;
	public int mHxos;
	public int mDay;
	
	public ProkeimenoModel() {
	    	
	    }
	
	/**
	 * Decrypts each text field on its own: if one is null or blank it is skipped and the other is
	 * still decrypted. Neither is touched when the decryptor status is false.
	 */
	public void decrypt(MyCryptography crypto){
		if(!crypto.getDecryptorStatus())
			return ;
		else{
		
			if(mStixos !=null && !mStixos.trim().isEmpty()){
				mStixos = crypto.decrypt(mStixos);
			}
			if(mAllhlouia !=null && !mAllhlouia.trim().isEmpty()){
				mAllhlouia = crypto.decrypt(mAllhlouia);
			}
		}
	}
	
	 /**
	  * Parameters take day before hxos, the reverse of the field order, so the fourth argument
	  * must be the day.
	  */
	 public ProkeimenoModel(long id, String stixos, String allhlouia, int day, int hxos) {     
		 this.mId = id;
		 this.mStixos =  stixos;
		 this.mAllhlouia = allhlouia;
		 this.mHxos = hxos;
		 this.mDay = day;
	    }
	 
}
