package at.lorvavik.medialib.media.view.search;

import at.lorvavik.medialib.media.AbstractMediaFragment;
import at.lorvavik.medialib.media.data.AbstractMedia;

/**
 * The search form, page 0 of the listing pager.
 */
public abstract class AbstractMediaFragmentSearch<MEDIA extends AbstractMedia> extends AbstractMediaFragment<MEDIA> {
}
