/*
 * Carries one tbl_koina_apolytikia row: an id, a type code and a text that may be stored
 * encrypted.
 */
package gr.dorvomex.athonitetime.eortologio.db;

import gr.dorvomex.athonitetime.utils.crypto.MyCryptography;

public class KoinaApolytikiaModel {
	public long mId;
	public int mTyposAgioy;
	public String mApolytikio;
	
	public KoinaApolytikiaModel() {
		
	}
	
	/**
	 * Replaces mApolytikio with its decrypted form, but skips this when the decryptor status is
	 * false or the text is null or blank.
	 */
	public void decrypt(MyCryptography crypto){
		if(!crypto.getDecryptorStatus())
			return ;
		else{
			if(mApolytikio !=null && !mApolytikio.trim().isEmpty()){
				mApolytikio = crypto.decrypt(mApolytikio);
			}
		}
	}
	
	public KoinaApolytikiaModel(long id, int typos_agioy, String apolytikio) {
		this.mId = id;
		this.mTyposAgioy = typos_agioy;
		this.mApolytikio = apolytikio;
		
	}
}
