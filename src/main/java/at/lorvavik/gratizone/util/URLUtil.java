/*
 * Builds the URLs the app sends to the blog server. Each method starts from HOST, appends one
 * script path constant, and adds query parameters taken from the Database and product kind. The
 * product kind comes either from a ProductEnum argument or, for product-based links, from the
 * product itself: MP3 for an MP3 instance and EBOOK for anything else.
 */
package at.lorvavik.gratizone.util;

import at.lorvavik.gratizone.data.Database;
import at.lorvavik.gratizone.data.MP3;
import at.lorvavik.gratizone.data.Product;
import at.lorvavik.gratizone.data.ProductEnum;

public class URLUtil {
    /**
     * Static URLs.
     */
    public static final String HOST = "http://www.freebies.example/blog/";
    public static final String WEBSITE = "http://www.freebies.example/";
    public static final String GET = "functions/get.php?";
    public static final String RANDOM = "functions/random.php?";
    public static final String REDIRECT = "functions/redirect.php?os=android&";
    public static final String LIKE = "functions/like.php?";
    public static final String GET_GENRE = "functions/get_genre.php?";
    public static final String GET_LANG = "functions/get_lang.php?";
     
    /**
     * Return URL for genres.
     */
    public static String getGenreLink(Database db, ProductEnum pe) {
        // Example result: HOST + "functions/get_genre.php?db=<db>&product=<pe>", where each value
        // is the enum's toString.
        return new StringBuilder(HOST).append(GET_GENRE).append(String.format("db=%s&product=%s", db.toString(), pe.toString())).toString();
    }
    
    /**
     * Return URL for languages.
     */
    public static String getLanguageLink(Database db, ProductEnum pe) {
        return new StringBuilder(HOST).append(GET_LANG).append(String.format("db=%s&product=%s", db.toString(), pe.toString())).toString();
    }
    
    /**
     * Return parser URL. 
     */
    public static String getResultLink(Database db, ProductEnum pe, String search, String sort, String genre, String lang, int type, 
            int page, int minrun, boolean extract, boolean excerpt) {
        // extract is written as "true" or "false" through String.valueOf, while excerpt becomes
        // "1" or "0", and page fills the minpage parameter. For example, page 2 with extract false
        // and excerpt true gives "...&minpage=2&minrun=...&extract=false&excerpt=1".
        StringBuilder b = new StringBuilder(HOST).append(GET).append(String.format("db=%s&product=%s&sort=%s&search=%s&genre=%s&lang=%s&type=%d&minpage=%d&minrun=%d&extract=%s&excerpt=%s", 
               db.toString(), pe.toString(), sort, search, genre, lang, type, page, minrun, String.valueOf(extract), excerpt?"1":"0"));
        
        return b.toString();
    }
    
    /**
     * Return web redirector URL.
     */
    public static String getLink(Database DB, Product product) {
        // Any Product that is not an MP3 is sent as an ebook.
        ProductEnum pe = ProductEnum.EBOOK;
        if (product instanceof MP3)
            pe = ProductEnum.MP3;
        
        StringBuilder b = new StringBuilder(HOST).append(REDIRECT);
        // REDIRECT already ends with "&" after os=android, so db follows it directly.
        b.append("db=").append(DB).append("&");
        b.append("asin=").append(product.getASIN()).append("&");
        b.append("product=").append(pe.toString());
        
        return b.toString();
    }
    
    /**
     * Return web redirector URL.
     */
    public static String getShareLink(Database DB, Product product) {
        ProductEnum pe = ProductEnum.EBOOK;
        if (product instanceof MP3)
            pe = ProductEnum.MP3;
        
        // For the same arguments this builds exactly the same URL as getLink.
        StringBuilder b = new StringBuilder(HOST).append(REDIRECT);
        b.append("db=").append(DB).append("&");
        b.append("asin=").append(product.getASIN()).append("&");
        b.append("product=").append(pe.toString());
        
        return b.toString();
    }
    
    /**
     * Return like server call.
     */
    public static String getLikeUrl(int val, Database DB, Product p) {
        ProductEnum pe = ProductEnum.EBOOK;
        if (p instanceof MP3)
            pe = ProductEnum.MP3;
        
        StringBuilder b = new StringBuilder(HOST).append(LIKE);
        b.append("&mobile=").append("");
        b.append("&").append("db=").append(DB.toString());
        b.append("&").append("product=").append(pe);
        b.append("&").append("asin=").append(p.getASIN());
        // val is written as a decimal int, so a call with -1 ends in "&like=-1".
        b.append("&").append("like=").append(val);
        
        return b.toString();
    }
}
