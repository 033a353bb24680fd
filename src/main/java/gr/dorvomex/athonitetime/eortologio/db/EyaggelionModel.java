/*
 * Holds one reading record as public fields and builds display HTML from it. Callers fill the
 * fields, either through the eleven-argument constructor or directly. They may then call decrypt
 * to replace the stored text in place, and finally call getReading, which joins the titles and
 * text into one string. getReading looks up string resources, so some of its paths need the
 * Context that only the one-argument constructor sets.
 */
package gr.dorvomex.athonitetime.eortologio.db;

import android.content.Context;

import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.utils.crypto.MyCryptography;

public class EyaggelionModel {
	
	/**
	 * Set only by the one-argument constructor; the eleven-argument constructor leaves it null.
	 * getReading reads it when mPeriodos is 1, 2 or 3 and the period title is not blank.
	 */
	private Context context = null;
	
	public long mId;
	public String mTitlosXwrioy;
	public String mTitlosPeriodoy;
	public int mEothinon;
	public String mKeimeno;
	public int mPeriodos;
	public int mDayPeriodoy;
	public int mTyposAgioy;
	public int mMonth;
	public int mDay;
	public String mCode;
	
	public EyaggelionModel(Context context) {
		this.context = context;
	}
	
	/**
	 * Only mKeimeno is decrypted, and the result replaces it. Nothing happens when the decryptor
	 * status is false or when the text is null or blank.
	 */
	public void decrypt(MyCryptography crypto){
		if(!crypto.getDecryptorStatus())
			return ;
		else{
			if(mKeimeno !=null && !mKeimeno.trim().isEmpty()){
				mKeimeno = crypto.decrypt(mKeimeno);
			}
		}
	}
	
	/**
	 * Appends the period title, place title and text in that order, each trimmed and skipped when
	 * null or blank. For mPeriodos 1 to 3, the period title must contain "</h2>". The part before
	 * its last "</h2>" is kept, then a space, a resource string and a new "</h2>" are added, so
	 * "<h2>T</h2>" becomes "<h2>T X</h2>". Without "</h2>", lastIndexOf gives -1 and substring
	 * throws StringIndexOutOfBoundsException.
	 */
	public String getReading(){
		String text="";
		if(mTitlosPeriodoy != null && !mTitlosPeriodoy.trim().isEmpty()){
			if(mPeriodos==1)
				text = mTitlosPeriodoy.trim().substring(0, mTitlosPeriodoy.trim().lastIndexOf("</h2>"))+" "+ context.getString(R.string.IWANNOY) + "</h2>";
			else if(mPeriodos==2)
				text = mTitlosPeriodoy.trim().substring(0, mTitlosPeriodoy.trim().lastIndexOf("</h2>"))+" "+ context.getString(R.string.MAT8AIOY) + "</h2>";
			else if(mPeriodos==3)
				text = mTitlosPeriodoy.trim().substring(0, mTitlosPeriodoy.trim().lastIndexOf("</h2>"))+" "+ context.getString(R.string.LOYKA) + "</h2>";
			else
				text = mTitlosPeriodoy.trim();
		}
		
		if(mTitlosXwrioy != null && !mTitlosXwrioy.trim().isEmpty())
			text = text + mTitlosXwrioy.trim();
		
		if(mKeimeno != null && !mKeimeno.trim().isEmpty())
			text = text + mKeimeno.trim();
		
		return text;
	}

	/**
	 * Parameters list typos_agioy before periodos, so callers must pass arguments in this order,
	 * not in field order.
	 */
	public EyaggelionModel(long id, String titlos_xwrioy, String titlos_periodoy, int eothinon, String keimeno, int typos_agioy, int periodos, int day_periodoy, int month, int day, String code) {
		this.mId = id;
		this.mTitlosXwrioy = titlos_xwrioy;
		this.mTitlosPeriodoy = titlos_periodoy;
		this.mEothinon = eothinon;
		this.mKeimeno = keimeno;
		this.mPeriodos = periodos;
		this.mDayPeriodoy = day_periodoy;
		this.mTyposAgioy = typos_agioy;
		this.mMonth = month;
		this.mDay = day;
		this.mCode = code;
	}
}
