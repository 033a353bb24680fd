/*
 * Holds one psalm row and renders it as HTML. decrypt replaces the three text fields in place, and
 * formatPsalmosInHTML then numbers the paragraphs of mKeimeno and puts a heading above them. The
 * Context is used only for the heading label.
 */
package gr.dorvomex.athonitetime.eortologio.db;

import android.content.Context;

import gr.dorvomex.athonitetime.R;
import gr.dorvomex.athonitetime.utils.Utilities;
import gr.dorvomex.athonitetime.utils.crypto.MyCryptography;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PsalthrionModel {
	
	private Context context=null;
	
	public long mId;
	public int mKathisma;
	public String mStixos;
	public String mKeimeno;
	public String mSxolia;
	
	public PsalthrionModel(Context context) {
	     this.context = context;
	    }
	
	/**
	 * Decrypts each of the three text fields on its own, skipping any that is null or blank.
	 * Nothing changes when the decryptor status is false.
	 */
	public void decrypt(MyCryptography crypto){
		if(!crypto.getDecryptorStatus())
			return ;
		else{
		
			if(mStixos !=null && !mStixos.trim().isEmpty()){
				mStixos = crypto.decrypt(mStixos);
			}
			if(mKeimeno !=null && !mKeimeno.trim().isEmpty()){
				mKeimeno = crypto.decrypt(mKeimeno);
			}
			if(mSxolia !=null && !mSxolia.trim().isEmpty()){
				mSxolia = crypto.decrypt(mSxolia);
			}
		}
	}
	
	 /**
	  * This constructor leaves context null, and formatPsalmosInHTML then omits the psalm label
	  * from its heading.
	  */
	 public PsalthrionModel(long id, int kathisma, String stixos, String keimeno, String sxolia) {     
		 this.mId = id;
		 this.mKathisma = kathisma;
		 this.mStixos = stixos;
		 this.mKeimeno =  keimeno;
		 this.mSxolia = sxolia;
	    }
	 
	 /**
	  * Returns "" when mKeimeno is null or empty. The check does not trim, so whitespace-only text
	  * is still formatted with a heading.
	  */
	 public String formatPsalmosInHTML() {

			String text = "";
			if (mKeimeno != null && !mKeimeno.isEmpty()) {
				// count verses					 
				// first replace the doxology which may have "</p><p>" in it creating incorrect numbering of verses
				String originalText = mKeimeno.replaceAll("<p><center>Δόξα. Καὶ νῦν. Ἀλληλούϊα.</center></p>", "foobar");
				// Each paragraph break is replaced by a numbered span. Because the counter starts
				// at 1, the first paragraph gets no number: "<p>A</p><p>B</p><p>C</p>" becomes
				// "<p>A <span class="ss">2</span> B <span class="ss">3</span> C</p>".
				Pattern p = Pattern.compile("</p>\\s*<p>");
				Matcher m = p.matcher(originalText);
				StringBuffer sb = new StringBuffer("");
				int counter = 1; //this number does not correspond precisely to the number of verses
				while (m.find()) {
					counter++;
					m.appendReplacement(sb, " <span class=\"ss\">" + counter + "</span> ");
				}
				m.appendTail(sb);
				// Puts the doxology back, now bold and with the center and p tags swapped in
				// order. This happens after numbering, so its own paragraph tags add no markers.
				String realText = sb.toString().replaceAll("foobar","<center><p><b>Δόξα. Καὶ νῦν. Ἀλληλούϊα.</b></p></center>");
				
				// The heading joins an optional label, the Greek numeral of mId with an
				// apostrophe, the plain mId in parentheses, a line break and mStixos. mId is cast
				// to int, and a null mStixos prints as "null".
				text =	"<h2>" +
						(context != null ? context.getString(R.string.PSALT_PSALMOS) + " " : "") + Utilities.toGreekNumeral((int) mId) + "'" +
						" (" + mId + ")" +
						"<br>" +
						mStixos +
						"</h2>" +
						realText;
			}
			return text;
		}
	 
}
