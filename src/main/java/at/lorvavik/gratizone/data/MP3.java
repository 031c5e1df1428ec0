/*
 * Product for MP3s that adds an artist and a runtime; the artist joins the name in text filtering.
 */
package at.lorvavik.gratizone.data;

/**
 * {@link Product} for solely MP3s.
 */
public class MP3 extends Product{
    
    private String artist = "";
    private int runtime = 0;

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    /**
     * Treats runtime as seconds: 3725 gives h=1, m=2, s=5 and "01:02:05", while 125 stays under an
     * hour and gives "02:05".
     */
    public String getRuntime() {
        int s = runtime % 60;
        int m = (runtime / 60) % 60;
        int h = runtime / (60 * 60);
        
        return runtime >= 3600 ? String.format("%02d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s);
    }

    public void setRuntime(int runtime) {
        this.runtime = runtime;
    }
    
    protected boolean containsText(String filter) {
        return getName().contains(filter)||getArtist().contains(filter);
    }
}
