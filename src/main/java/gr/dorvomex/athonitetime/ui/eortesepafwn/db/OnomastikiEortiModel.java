/*
 * Holds one onomastiki_eorti row: its id, contact_id, the ';'-separated eortes_ids text with a
 * parsed long array, and two notify flags. Both constructors and setEortesIDs parse the text in
 * the same way. Assigning the public eortesIDs field directly leaves the array unchanged.
 */
package gr.dorvomex.athonitetime.ui.eortesepafwn.db;

public class OnomastikiEortiModel {
	public long id;
	public long contactID;
	public String eortesIDs;
	public boolean notifyOld;
	public boolean notifyNew;

	/**
	 * Null until a non-empty id string has been parsed, and getEortesIDs returns it as is.
	 */
	private long[] eortesIdValues = null;
	
	public OnomastikiEortiModel() {
		super();
		this.id = -1;
	}
	

	public long[] getEortesIDs()
	{
		return this.eortesIdValues;
	}
	
	/**
	 * "3;17;" gives {3,17}, while "3;;17" or a non-numeric piece throws NumberFormatException. A
	 * null or empty value clears the parsed array.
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
	 * Takes an explicit id, which updateOnomastikiEorti uses to pick the row. A null or empty
	 * eortesIDs leaves the array null.
	 */
	public OnomastikiEortiModel(long id, long contactID, String eortesIDs, boolean notifyOld, boolean notifyNew) {
		super();
		this.id = id;
		this.contactID = contactID;
		this.eortesIDs = eortesIDs;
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
	 * id is -1 here, so updateOnomastikiEorti matches no row until id is set.
	 */
	public OnomastikiEortiModel(long contactID, String eortesIDs, boolean notifyOld, boolean notifyNew) {
		super();
		this.id = -1;
		this.contactID = contactID;
		this.eortesIDs = eortesIDs;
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
}
