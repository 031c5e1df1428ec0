package at.lorvavik.medialib.media.data;

/**
 * Base of every media item: an id and a name.
 */
public abstract class AbstractMedia {
	private int id = 0;
	/**
	 * Until it is set, the name is empty rather than null.
	 */
	private String name = "";

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
