package at.lorvavik.gratizone.data;

import android.content.Context;

/**
 * {@link Enum} to save the applicable Amazon-DB-Site.
 */
public enum Database {
    COM("com"),
    UK("uk"),
    DE("de"),
    FR("fr"),
    IT("it"),
    ES("es"),
    JP("jp"),
    /**
     * DEFAULT has mode 0, so hasProduct returns false for every product on it.
     */
    DEFAULT("default", 0);
    
    public static final int HAS_EBOOK = 1;
    public static final int HAS_MP3 = 2;
    
    /**
     * Bit flags combined with OR, so each mode can be tested on its own through hasProduct.
     */
    private int HAS_ALL = Database.HAS_EBOOK|Database.HAS_MP3;
    
    private int MODES = HAS_ALL;
    
    private String suffix = "";
    
    /**
     * Initializes this db to the suffix with default mode (HAS_EBOOK|HAS_MP3).
     * @param suffix the suffix for this db
     */
    Database(String suffix){
        this.suffix = suffix;
        // Resets to both modes; the two-argument constructor overrides this right after.
        MODES = HAS_ALL;
    }
    
    /**
     * Initializes this db to the suffix with the modes.
     * @param suffix the suffix for this db
     */
    Database(String suffix, int modes){
        this(suffix);
        this.MODES = modes;
    }
    
    /**
     * Returns the suffix of this DB.
     * @return the suffix of this DB.
     */
    public String toString(){
        return suffix;
    }
    
    /**
     * Returns the DB with the corresponding name. If there ist none the default Database will be returned.
     * @param db the name of the DB
     * @return the DB with the corresponding name
     */
    public static Database getDBByName(String db){
        // Matching ignores case, and any unknown name falls back to DEFAULT rather than null; a
        // null name throws.
        return db.equalsIgnoreCase("com") ? COM : db.equalsIgnoreCase("uk") ? UK: db.equalsIgnoreCase("de") ? DE 
                : db.equalsIgnoreCase("fr") ? FR : db.equalsIgnoreCase("it") ? IT : db.equalsIgnoreCase("es") ? ES : db.equalsIgnoreCase("jp") ? JP : DEFAULT; 
    }
    
    /**
     * Returns the corresponding DB to the country. If there is none the function will try to identify the DB by the language.
     * If the language == [EUROPEAN_LANGUAGE] return the suitable European DB. If this is not the case return COM.
     * @param country the country-code of the country
     * @param lang the language-code of the country
     * @return the corresponding DB
     */
    public static Database getDBByCountry(String country,String lang){
        // Both codes are lower-cased first, so "GB" and "gb" match alike; a null country or
        // language throws.
        country = country.toLowerCase();
        lang = lang.toLowerCase();
        
        // Checked in order: exact country matches first, then the listed countries go through the
        // language, JP, and everything else falls to COM.
        return country.equals("gb") ||
               country.equals("dk") ||
               country.equals("ie") ||
               country.equals("nl") ||
               country.equals("nz") ? UK 
             : country.equals("de") ||
               country.equals("at") ||
               country.equals("ch") ? DE
             : country.equals("fr") ||
               country.equals("be") ? FR
             : country.equals("es") ? ES
             : country.equals("it") ? IT
              
             : country.equals("am") || country.equals("az") || country.equals("ba") || country.equals("bg") || country.equals("cz") ||
               country.equals("fi") || country.equals("ge") || country.equals("gf") || country.equals("gg") || country.equals("gl") ||
               country.equals("gr") || country.equals("gs") || country.equals("hr") || country.equals("hu") || country.equals("im") ||
               country.equals("gg") || country.equals("io") || country.equals("is") || country.equals("je") || country.equals("li") ||
               country.equals("lt") || country.equals("lu") || country.equals("lv") || country.equals("md") || country.equals("me") ||
               country.equals("no") || country.equals("pl") || country.equals("ro") || country.equals("rs") || country.equals("rw") ||
               country.equals("si") || country.equals("sk") || country.equals("sh") || country.equals("tf") || country.equals("ua") ||
               country.equals("vg") ? getEUDatabase(lang) 
             : country.equals("jp") ? JP
              
             : COM;
    }

    /**
     * Returns the corresponding EUROPEAN DB to the language. If there is no corresponding one it will return UK.
     * @param lang the language of the EUROPEAN DB
     * @return the corresponding EUROPEAN DB to the language
     */
    private static Database getEUDatabase(String lang) {
        // The language must already be lower-case; anything that is not de, fr, it or es maps to
        // UK.
        return lang.equals("de") ? DE : lang.equals("fr") ? FR : lang.equals("it") ? IT : lang.equals("es") ? ES : UK; 
    }

    /**
     * Returns the Title of the DB with the suffix and the "Amazon." prefix.
     * @param ctx the context of this activity
     * @return the Title
     */
    public String getTitle(Context ctx) {
        String title = "Amazon.";
               // UK and JP get "co.", e.g. UK gives "Amazon.co.uk" and DE gives "Amazon.de".
               title += equals(UK)||equals(JP) ? "co." : "";
        
        return title+suffix;
    }
    
    /**
     * Returns if this DB has the product. The producs are identifyed by static ints.
     * @param product the product to have
     * @return if the Database has the product
     */
    public boolean hasProduct(int product){
        // True when any bit of product is set in MODES; passing 0 always returns false.
        return (MODES & product) > 0;
    }
    
    /**
     * Returns if this DB has the Excerpt button.
     * Only DE Database.
     * @return if this DB has the Excerpt button
     */
    public boolean hasExcerpt() {
        // Compares suffixes ignoring case, so only DE (suffix "de") returns true.
        return suffix.equalsIgnoreCase(Database.DE.toString());
    }
}
