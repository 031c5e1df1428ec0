/*
 * Subclasses map a full media list to the filtered list they return, and supply their own clear.
 */
package at.lorvavik.medialib.media.data;

import java.util.List;

public abstract class AbstractMediaFilter<MEDIA extends AbstractMedia> {

	/**
	 * filtert die daten
	 * 
	 * @param media
	 */
	public abstract List<MEDIA> filter(List<MEDIA> media);

	public abstract void clear();

}
