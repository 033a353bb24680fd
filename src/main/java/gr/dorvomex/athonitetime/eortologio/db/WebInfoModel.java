/*
 * Carries one tbl_webinfo row. decrypt replaces mContent with its decrypted form and leaves mUrl
 * as stored, and it does nothing when the decryptor status is false or the content is null or
 * blank.
 */
package gr.dorvomex.athonitetime.eortologio.db;

import gr.dorvomex.athonitetime.utils.crypto.MyCryptography;

public class WebInfoModel {
	public long mId;
	public String mUrl;
	public String mContent;
	
	public WebInfoModel() {
		
	}
	
	public void decrypt(MyCryptography crypto){
		if(!crypto.getDecryptorStatus())
			return ;
		else{
			if(mContent !=null && !mContent.trim().isEmpty()){
				mContent = crypto.decrypt(mContent);
			}
		}
	}
	
	public WebInfoModel(long id, String url, String content) {     
		this.mId = id;
		this.mUrl =  url;
		this.mContent = content;
	}
}
