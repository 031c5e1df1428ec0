/*
 * Common product data shared by EBook and MP3: the ASIN, a like count and up to three image URLs,
 * plus the name-only text filter that subclasses widen.
 */
package at.lorvavik.gratizone.data;

import at.lorvavik.medialib.media.data.AbstractMedia;

/**
 * Represents a Book or Product. This Class is extended by {@link EBook} and {@link MP3}.
 */
public class Product extends AbstractMedia{

    public static final int LOW = 0;
    public static final int MEDIUM = 1;
    public static final int HIGH = 2;

    private String ASIN = "";
    private int likes = 0;

    /**
     * Holds one slot per quality, indexed by LOW, MEDIUM and HIGH; slots that are never set stay
     * null, and any other index throws ArrayIndexOutOfBoundsException.
     */
    private String[] img = new String[HIGH + 1];
    
    protected boolean containsText(String filter) {
        return getName().contains(filter);
    }

    public String getASIN() {
        return ASIN;
    }

    public void setASIN(String aSIN) {
        ASIN = aSIN;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public String getImg(int quality) {
        return img[quality];
    }

    public void setImg(int quality, String img) {
        this.img[quality] = img;
    }
}
