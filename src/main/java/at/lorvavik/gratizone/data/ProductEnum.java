/*
 * Two product kinds whose toString gives a lowercase name.
 */
package at.lorvavik.gratizone.data;

public enum ProductEnum{
    
    EBOOK("ebook"), MP3("mp3");
    
    private String value = "";

	ProductEnum(String value){
        this.value = value;
    }
    
    public String toString(){
        return value;
    }
    
    public static ProductEnum getProductByName(String p){
        // Matches only the exact lowercase "mp3"; every other name, including "MP3", falls back to
        // EBOOK.
        return p.equals(MP3.toString()) ? MP3 : EBOOK;
    }
}
