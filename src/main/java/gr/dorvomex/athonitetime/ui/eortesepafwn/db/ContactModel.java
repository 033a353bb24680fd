/*
 * Holds one contact's row: the raw first name and surname, their search-token strings, a
 * ';'-separated id list with its parsed long array, and two notify flags. setOnoma, setEpwnymo and
 * the token-building constructors split a name on space, dot, hyphen, comma and semicolon,
 * normalize each piece with Utilities and store the pieces as ';A;B;'. matchName normalizes a
 * query the same way and looks for ';X;' inside those strings, and the get...Tokens methods turn
 * the strings back into lists. Assigning the public fields directly skips both the tokenizing and
 * the id parsing.
 */
package gr.dorvomex.athonitetime.ui.eortesepafwn.db;

import gr.dorvomex.athonitetime.utils.Utilities;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class ContactModel {
	/**
	 * -1 until set from a stored row's _ID; the helper's update methods pick the row by this
	 * value.
	 */
	public long id;
	public long contactID;
	public String eortesIDs;
	public String onoma;
	public String epwnymo;
	public String onoma_tok;
	public String epwnymo_tok;
	public boolean notifyOld;
	public boolean notifyNew;
	
	/**
	 * Parsed form of eortesIDs. It is null unless the last value given to setEortesIDs held ids,
	 * so callers of getEortesIDs must handle null.
	 */
	private long[] eortesIdValues = null;

	public ContactModel() {
		super();
		this.id = -1;
	}
	

	public long[] getEortesIDs()
	{
		return this.eortesIdValues;
	}

	/**
	 * Splits the stored surname token string on ';' and drops empty pieces, so ';AB;CD;' yields
	 * [AB, CD]. A null or empty string gives an empty list, never null.
	 */
	public ArrayList<String> getEpwnymoTokens()
	{
		ArrayList<String> tokens = new ArrayList<String>();
		if (this.epwnymo_tok!=null && !this.epwnymo_tok.isEmpty())
		{
			StringTokenizer st = new StringTokenizer(this.epwnymo_tok, ";");
			while (st.hasMoreTokens()) {
				String tok = st.nextToken();
				if (!tok.isEmpty() && tok.compareToIgnoreCase(";")!=0)
				{
					tokens.add(tok);
				}
			}
		}
		return tokens;
	}
	
	/**
	 * Works like getEpwnymoTokens, over the first-name token string.
	 */
	public ArrayList<String> getOnomaTokens()
	{
		ArrayList<String> tokens = new ArrayList<String>();
		if (this.onoma_tok!=null && !this.onoma_tok.isEmpty())
		{
			StringTokenizer st = new StringTokenizer(this.onoma_tok, ";");
			while (st.hasMoreTokens()) {
				String tok = st.nextToken();
				if (!tok.isEmpty() && tok.compareToIgnoreCase(";")!=0)
				{
					tokens.add(tok);
				}
			}
		}
		
		return tokens;
	}
	
	/**
	 * First-name tokens come before surname tokens, and a token found in both lists appears twice.
	 */
	public ArrayList<String> getFullNameTokens()
	{
		ArrayList<String> tokens = new ArrayList<String>();
		ArrayList<String> otokens;
		ArrayList<String> etokens;
		
		otokens = this.getOnomaTokens();
		etokens = this.getEpwnymoTokens();
		
		tokens.addAll(otokens);
		tokens.addAll(etokens);
		
		return tokens;
	}
	
	/**
	 * Returns true only when the normalized query equals one whole stored token. It searches the
	 * first-name tokens only, or the first-name and surname tokens together when matchSurname is
	 * set.
	 */
	public boolean matchName(String ts, boolean matchSurname)
	{
		boolean bRes = false;
		String tok;
		String matchingTokens;
		
		if (matchSurname)
		{
			// Joining ';A;' and ';B;' gives ';A;;B;', so each token keeps its own delimiters and
			// the ';X;' search below still lines up with one whole token.
			matchingTokens = this.onoma_tok + this.epwnymo_tok;
			if (matchingTokens!=null && matchingTokens.length()>0)
			{
				// The query goes through unaccentToUpper and then poly2mono, the same order the
				// setters use, so it has the same form as the stored tokens. Wrapping it in ';'
				// keeps contains() from matching part of a token: 'AN' is not found in ';ANNA;'.
				tok = ";"+ Utilities.poly2mono(Utilities.unaccentToUpper(ts)) + ";"; 
				bRes = matchingTokens.contains(tok);
			}
		}
		else
		{
			if (this.onoma_tok!=null && this.onoma_tok.length()>0)
			{
				tok = ";"+ Utilities.poly2mono(Utilities.unaccentToUpper(ts)) + ";"; 
				bRes = this.onoma_tok.contains(tok);
			}
		}

		return bRes;
	}
	
	/**
	 * Keeps the raw string and its parsed array in step, clearing the array first so that a null
	 * or empty value leaves it null rather than stale. split drops trailing empty pieces, so
	 * '3;17;' gives {3,17}. An empty inner piece such as '3;;17', or non-digit text, makes
	 * Long.parseLong throw NumberFormatException.
	 */
	public void setEortesIDs(String value) {
		eortesIDs = value;
		eortesIdValues = null;
		
		if (value==null || value.isEmpty())
		{
			return;
		}
		
		String[] strValues;
		strValues = value.split(";");
		if (strValues==null || strValues.length<=0)
		{
			return;
		}
		
		eortesIdValues = new long[strValues.length];
		for (int i=0; i<strValues.length; i++)
		{
			eortesIdValues[i] = Long.parseLong(strValues[i]);
		}
	}

	/**
	 * A null or empty value stores the raw value but leaves epwnymo_tok as it was. Otherwise each
	 * piece is appended as ';' + piece, so two pieces A and B give ';A;B;'. Input made only of
	 * delimiters leaves epwnymo_tok as just ';'.
	 */
	public void setEpwnymo(String value) {
		epwnymo = value;
		
		if (value==null || value.isEmpty())
		{
			return;
		}
		
		StringTokenizer st = new StringTokenizer(value, " .-,;");
		
		epwnymo_tok=";";
		
		while (st.hasMoreTokens()) {
			String tok = st.nextToken();
			tok = Utilities.unaccentToUpper(tok);
			tok = Utilities.poly2mono(tok);
			tok = ";" + tok;
			epwnymo_tok = epwnymo_tok.concat(tok);
		}
		
		// The closing ';' is added only after at least one piece was appended, so every token, the
		// last one too, sits between two ';'.
		if (epwnymo_tok.length()>1)
		{
			epwnymo_tok = epwnymo_tok.concat(";");
		}
	}

	/**
	 * Builds onoma_tok the same way setEpwnymo builds epwnymo_tok, including leaving it unchanged
	 * for a null or empty value.
	 */
	public void setOnoma(String value) {
		onoma = value;
		
		if (value==null || value.isEmpty())
		{
			return;
		}
		
		StringTokenizer st = new StringTokenizer(value, " .-,;");
		
		onoma_tok=";";
		
		while (st.hasMoreTokens()) {
			String tok = st.nextToken();
			tok = Utilities.unaccentToUpper(tok);
			tok = Utilities.poly2mono(tok);
			tok = ";" + tok;
			onoma_tok = onoma_tok.concat(tok);
		}
		if (onoma_tok.length()>1)
		{
			onoma_tok = onoma_tok.concat(";");
		}
	}
	
	/**
	 * Takes both token strings as given, without rebuilding them from the names, and parses
	 * eortesIDs the way setEortesIDs does. id stays -1.
	 */
	public ContactModel(long contactID, String onoma, String onoma_tok, String epwnymo, String epwnymo_tok, String eortesIDs, boolean notifyOld, boolean notifyNew) {
		super();
		this.id = -1;
		this.contactID = contactID;
		this.eortesIDs = eortesIDs;
		this.onoma = onoma;
		this.onoma_tok = onoma_tok;
		this.epwnymo = epwnymo;
		this.epwnymo_tok = epwnymo_tok;
		this.notifyOld = notifyOld;
		this.notifyNew = notifyNew;
		
		if (eortesIDs==null || eortesIDs.isEmpty())
		{
			return;
		}
		
		String[] strValues;
		strValues = eortesIDs.split(";");
		if (strValues==null || strValues.length<=0)
		{
			return;
		}
		
		this.eortesIdValues = new long[strValues.length];
		for (int i=0; i<strValues.length; i++)
		{
			this.eortesIdValues[i] = Long.parseLong(strValues[i]);
		}
	}
	
	/**
	 * Derives onoma_tok and epwnymo_tok from the names with the same steps as setOnoma and
	 * setEpwnymo. A null or empty name leaves its token field null, and id stays -1.
	 */
	public ContactModel(long contactID, String onoma, String epwnymo, String eortesIDs, boolean notifyOld, boolean notifyNew) {
		super();
		this.id = -1;
		this.contactID = contactID;
		this.eortesIDs = eortesIDs;
		this.onoma = onoma;
		this.epwnymo = epwnymo;
		this.notifyOld = notifyOld;
		this.notifyNew = notifyNew;
		
		if (eortesIDs!=null && !eortesIDs.isEmpty())
		{
			String[] strValues;
			strValues = eortesIDs.split(";");
			if (strValues!=null && strValues.length>0)
			{
				this.eortesIdValues = new long[strValues.length];
				for (int i=0; i<strValues.length; i++)
				{
					this.eortesIdValues[i] = Long.parseLong(strValues[i]);
				}
			}
		}
		
		String tok;
		if (onoma==null || onoma.isEmpty())
		{
			;
		}
		else
		{
			StringTokenizer st = new StringTokenizer(onoma, " .-,;");
			
			this.onoma_tok=";";
			
			while (st.hasMoreTokens()) {
				tok = st.nextToken();
				tok = Utilities.unaccentToUpper(tok);
				tok = Utilities.poly2mono(tok);
				tok = ";" + tok;
				this.onoma_tok = this.onoma_tok.concat(tok);
			}
			if (this.onoma_tok.length()>1)
			{
				this.onoma_tok = this.onoma_tok.concat(";");
			}
			
		}

		if (epwnymo==null || epwnymo.isEmpty())
		{
			;
		}
		else
		{
			StringTokenizer st = new StringTokenizer(epwnymo, " .-,;");
			
			this.epwnymo_tok=";";
			
			while (st.hasMoreTokens()) {
				tok = st.nextToken();
				tok = Utilities.unaccentToUpper(tok);
				tok = Utilities.poly2mono(tok);
				tok = ";" + tok;
				this.epwnymo_tok = this.epwnymo_tok.concat(tok);
			}
			if (this.epwnymo_tok.length()>1)
			{
				this.epwnymo_tok = this.epwnymo_tok.concat(";");
			}
			
		}
	}

	/**
	 * Like the eight-argument constructor but with an explicit id, which the update methods use to
	 * pick the row.
	 */
	public ContactModel(long id, long contactID, String onoma, String onoma_tok, String epwnymo, String epwnymo_tok, String eortesIDs, boolean notifyOld, boolean notifyNew) {
		super();
		this.id = id;
		this.contactID = contactID;
		this.eortesIDs = eortesIDs;
		this.onoma = onoma;
		this.onoma_tok = onoma_tok;
		this.epwnymo = epwnymo;
		this.epwnymo_tok = epwnymo_tok;
		this.notifyOld = notifyOld;
		this.notifyNew = notifyNew;
		
		if (eortesIDs==null || eortesIDs.isEmpty())
		{
			return;
		}
		
		String[] strValues;
		strValues = eortesIDs.split(";");
		if (strValues==null || strValues.length<=0)
		{
			return;
		}
		
		this.eortesIdValues = new long[strValues.length];
		for (int i=0; i<strValues.length; i++)
		{
			this.eortesIdValues[i] = Long.parseLong(strValues[i]);
		}
	}
	
	/**
	 * Like the six-argument constructor, deriving both token strings from the names, but with an
	 * explicit id.
	 */
	public ContactModel(long id, long contactID, String onoma, String epwnymo, String eortesIDs, boolean notifyOld, boolean notifyNew) {
		super();
		this.id = id;
		this.contactID = contactID;
		this.eortesIDs = eortesIDs;
		this.onoma = onoma;
		this.epwnymo = epwnymo;
		this.notifyOld = notifyOld;
		this.notifyNew = notifyNew;
		
		if (eortesIDs!=null && !eortesIDs.isEmpty())
		{
			String[] strValues;
			strValues = eortesIDs.split(";");
			if (strValues!=null && strValues.length>0)
			{
				this.eortesIdValues = new long[strValues.length];
				for (int i=0; i<strValues.length; i++)
				{
					this.eortesIdValues[i] = Long.parseLong(strValues[i]);
				}
			}
		}
		
		String tok;
		if (onoma==null || onoma.isEmpty())
		{
			;
		}
		else
		{
			StringTokenizer st = new StringTokenizer(onoma, " .-,;");
			
			this.onoma_tok=";";
			
			while (st.hasMoreTokens()) {
				tok = st.nextToken();
				tok = Utilities.unaccentToUpper(tok);
				tok = Utilities.poly2mono(tok);
				tok = ";" + tok;
				this.onoma_tok = this.onoma_tok.concat(tok);
			}
			if (this.onoma_tok.length()>1)
			{
				this.onoma_tok = this.onoma_tok.concat(";");
			}
			
		}

		if (epwnymo==null || epwnymo.isEmpty())
		{
			;
		}
		else
		{
			StringTokenizer st = new StringTokenizer(epwnymo, " .-,;");
			
			this.epwnymo_tok=";";
			
			while (st.hasMoreTokens()) {
				tok = st.nextToken();
				tok = Utilities.unaccentToUpper(tok);
				tok = Utilities.poly2mono(tok);
				tok = ";" + tok;
				this.epwnymo_tok = this.epwnymo_tok.concat(tok);
			}
			if (this.epwnymo_tok.length()>1)
			{
				this.epwnymo_tok = this.epwnymo_tok.concat(";");
			}
			
		}
	}
}
