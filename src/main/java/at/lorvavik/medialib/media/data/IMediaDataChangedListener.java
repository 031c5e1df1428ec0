package at.lorvavik.medialib.media.data;

/**
 * Receives a callback whenever the held media list changes.
 */
public interface IMediaDataChangedListener<MEDIA extends AbstractMedia> {
	/**
	 * das interface wird informiert, wenn sich daten geändert haben
	 */
	void onMediaDataChanged();
}
