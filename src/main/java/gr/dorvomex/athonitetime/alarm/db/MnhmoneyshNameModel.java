/*
 * Holds one name row in public fields that mirror the name table's columns, with int codes for
 * type and sleit filters. The full constructor sets every field and starts id and ordercol at -1.
 * The no-argument one sets only id, leaving strings null and numbers at zero.
 */
package gr.dorvomex.athonitetime.alarm.db;

public class MnhmoneyshNameModel {
	/**
	 * TYPE_ values run from 3 to 10 and SLEIT_ values are 1 and 2. Nothing in this class checks
	 * that type holds one of them.
	 */
	public static final int TYPE_ALL = 10;
	public static final int TYPE_LAIKOS = 9;
	public static final int TYPE_MONAXH = 8;
	public static final int TYPE_MONAXOS = 7;
	public static final int TYPE_IERODIAKONOS = 6;
	public static final int TYPE_IEREYS = 5;
	public static final int TYPE_IEROMONAXOS = 4;
	public static final int TYPE_ARXIEREYS = 3;
	public static final int SLEIT_ALL = 2;
	public static final int SLEIT_ACTIVE = 1;

	public long id;
	public String name;
	public String comments;
	public int category;
	public int type;
	public boolean isDead;

	public boolean sleitActive;
	public long sleitStartDate;
	public int sleitNumTotal;
	public int sleitNumSoFar;

	public long ordercol;

	public MnhmoneyshNameModel(String pName, String pComments, int pCategory,
			int pType, boolean pIsDead, boolean pSleitActive,
			long pSleitStartDate, int pSleitNumTotal, int pSleitNumSoFar) {
		super();
		this.id = -1;
		this.name = pName;
		this.comments = pComments;
		this.type = pType;
		this.isDead = pIsDead;
		this.sleitActive = pSleitActive;
		this.sleitStartDate = pSleitStartDate;
		this.sleitNumTotal = pSleitNumTotal;
		this.sleitNumSoFar = pSleitNumSoFar;
		this.ordercol = -1;
		this.category = pCategory;
	}
	
	public MnhmoneyshNameModel(){
		super();
		this.id = -1;
	}
}
