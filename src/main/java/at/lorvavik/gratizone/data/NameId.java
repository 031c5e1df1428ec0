package at.lorvavik.gratizone.data;

/**
 * Holds the Id to the name of the resource.
 */
public class NameId{
	
	/**
	 * Both strings start empty so that toString and id never return null.
	 */
	public String id = "";
	public String name = "";
	public boolean selected = false;
	
	/**
	 * Category
	 * 
	 * @param name  the categories name
	 */
	public NameId(String name) {
		this.name = name;
	}
	
	/**
	 * The categories name.
	 * 
	 * @return the categories name
	 */
	@Override
	public String toString(){
		return name;
	}
}
