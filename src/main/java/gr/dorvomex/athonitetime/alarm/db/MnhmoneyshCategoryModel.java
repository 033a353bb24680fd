/*
 * Holds one category row in public fields. The no-argument constructor leaves name and comments
 * null and ordercol at 0; the other fills them in and sets ordercol to -1.
 */
package gr.dorvomex.athonitetime.alarm.db;

public class MnhmoneyshCategoryModel {
	public static final int ALL = 2;
	public static final int ALIVE = 1;
	public static final int DEAD = 0;
	public long id;
	public String name;
	public String comments;
	public boolean isDead;
	public long ordercol;
	
	public MnhmoneyshCategoryModel(){
		super();
		this.id = -1;
	}
	
	public MnhmoneyshCategoryModel(String pName, String pComments, boolean pIsDead){
		super();
		this.id = -1;
		this.name = pName;
		this.comments = pComments;
		this.isDead = pIsDead;
		this.ordercol = -1;
	}

}
