/*
 * Orders media as a Comparator and also reports two int values.
 */
package at.lorvavik.medialib.media.data;

import java.util.Comparator;

public interface AbstractComparator<MEDIA extends AbstractMedia> extends Comparator<MEDIA> {
	public int getName();

	public int getImage();
}
