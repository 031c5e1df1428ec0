/*
 * Fetches a random selection of products as XML from the server's random script and fills the
 * public list with one Product per Book element. parse builds the URL from the db and product
 * preferences, opens the stream and hands it to a BookHandler. The handler tracks which element is
 * open through boolean flags, collects text into string fields, and builds a Product at each Book
 * end tag. It gathers the products in its own list: startDocument clears the outer list and
 * endDocument copies the results in.
 */
package at.lorvavik.gratizone.widget;

import android.content.SharedPreferences;
import android.util.Log;
import android.util.Xml;

import at.lorvavik.connection.WebConnection;
import at.lorvavik.gratizone.data.Product;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class URLWidget {
    private static final String main = "http://www.freebies.example/blog/functions/random.php?";
    public List<Product> list = new ArrayList<Product>();
    public SharedPreferences prefs;
    
    public URLWidget(SharedPreferences p) {
        prefs = p;
    }
    
    private String getURL() {
        // Without stored preferences this requests db=com and product=ebook.
        return main + "db=" + prefs.getString("db", "com") + "&product=" + prefs.getString("product", "ebook");
    }
    
    public void parse() {
        try {
            BookHandler  bookHandler = new BookHandler(); 
            InputStream in = WebConnection.getDirectInputStream(getURL());
            try {
                Xml.parse(in, Xml.Encoding.UTF_8, bookHandler);
            } finally {
                // The finally block closes the stream whether or not parsing throws.
                in.close();
            }
        } catch (Exception e) {
            // Errors are only logged. If opening the stream fails, list keeps the previous
            // products, but a parse that reached startDocument has already cleared them.
            Log.e("XML", "Could not parse xml");
        }
    }
    
    /**
     * Parse Book XML.
     */
    public class BookHandler extends DefaultHandler {
        /**
         * There is one flag per recognised element. startElement sets a flag and endElement clears
         * them all, so characters knows where the current text belongs.
         */
        private boolean    isASIN = false;
        private String asin = "";
        private boolean    isAuthor = false;
        private boolean    isTitle = false;
        private boolean    isPages = false;
        private boolean    isLangs = false;
        private String small = "";
        private boolean isSmall = false;
        private String medium = "";
        private boolean isMedium = false;
        private String large = "";
        private boolean isLarge = false;
        
        private List<Product> list = new ArrayList<Product>();
        
        public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
            // Only the local name is compared, case-sensitively. Unlisted elements such as Book
            // set no flag.
            if (localName.equals("ASIN"))
                isASIN = true;
            else if (localName.equals("Author"))
                isAuthor = true;
            else if (localName.equals("Title"))
                isTitle = true;
            else if (localName.equals("Pages"))
                isPages = true;
            else if (localName.equals("Langs"))
                isLangs = true;
            else if (localName.equals("Small"))
                isSmall = true;
            else if (localName.equals("Medium"))
                isMedium = true;
            else if (localName.equals("Large"))
                isLarge = true;
        }
 
        public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
            // Each Book end tag turns the collected text into a Product. The ASIN, the title and
            // three image URLs are kept; author, pages and languages are not.
            if (localName.equals("Book")) {
                Product b = new Product();
                b.setASIN(asin);
                b.setName(title);
                // The widget reads the medium image.
                b.setImg(Product.LOW, small);
                b.setImg(Product.MEDIUM, medium);
                b.setImg(Product.HIGH, large);
                
                list.add(b);
                
                // Clearing the buffers keeps one book's text from being appended to the next
                // book's fields.
                asin= "";
                title= "";
                small= "";
                medium= "";
                large= "";
            }
            
            // Every end tag clears every flag, including the end tag of a nested element, so text
            // that follows a closed child is not collected.
            isASIN = false;
            isAuthor = false;
            isTitle = false;
            isPages = false;
            isLangs = false;
            isSmall = false;
            isMedium = false;
            isLarge = false;
        }
 
        private String  title = "";
        /**
         * SAX may split one text node over several calls, so each call appends its chunk.
         */
        public void characters(char[] c, int start, int length) throws SAXException {
            String txt = new String(c, start, length);
            
            // The flags are tested in this order. Text inside Author, Pages and Langs falls into
            // empty branches and is dropped.
            if (isASIN) {
                asin += txt;
            } else if (isAuthor) { 
            } else if (isTitle) { 
                title += txt;
            } else if (isPages) { 
            } else if (isLangs) { 
            } else if (isSmall) { 
                small += txt;
            } else if (isMedium) { 
                medium += txt;
            } else if (isLarge) { 
                large += txt;
            } 
        } 
        
        public void startDocument() {
           // Clearing here means list is emptied only once an XML document has actually started.
           URLWidget.this.list.clear();
        }
        
        public void endDocument() {
            // BookHandler is created anew in each parse, so this copies only the books of the
            // current document.
            for (Product p : list)
                URLWidget.this.list.add(p);
        }
    }
}
