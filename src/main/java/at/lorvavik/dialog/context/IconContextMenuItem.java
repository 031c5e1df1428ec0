package at.lorvavik.dialog.context;

/**
 * A class to represent a row in the icon context menu dialog
 */
public class IconContextMenuItem {
	public final CharSequence text;
	public final int imageResourceId;

	/**
	 * Constructor
	 * 
	 * @param title
	 *            The text to show for the item
	 * @param imageResourceId
	 *            The icon resource for the item
	 */
	public IconContextMenuItem(String title, int imageResourceId) {
		// The title is stored as given, with no copy or null check, so the row shows exactly this
		// text.
		this.text = title;
		this.imageResourceId = imageResourceId;
	}
}
