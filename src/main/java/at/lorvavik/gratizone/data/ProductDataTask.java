/*
 * Downloads a product list as XML from one URL and turns it into EBook and MP3 objects.
 * doInBackground retries the download until it gets a non-empty list, then passes the highest
 * absolute like count, capped at 100, to HitView. ProductHandler is the SAX handler: a Book or MP3
 * start tag creates the current product, and each field's end tag writes the collected text into
 * it. Nothing is cached, and loading the cache reads from the network too.
 */
package at.lorvavik.gratizone.data;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import at.lorvavik.connection.WebConnection;
import at.lorvavik.gratizone.view.HitView;
import at.lorvavik.medialib.media.data.AbstractMediaData;
import at.lorvavik.medialib.media.data.AbstractMediaTask;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ProductDataTask extends AbstractMediaTask<Product> {

    private String url = "";

    public ProductDataTask(Context context, AbstractMediaData<Product> adapter, boolean service, String url) {
        super(context, adapter, true);
        this.url = url;
    }

    @Override
    protected List<Product> loadCache() {
        return loadData();
    }

    @Override
    protected void saveCache(List<Product> list) {

    }

    @Override
    protected List<Product> loadData() {
        InputStream in = null;
        List<Product> list = null;

        ProductHandler handler = new ProductHandler();
        try {
            in = WebConnection.getDirectInputStream(url);
            Xml.parse(in, Xml.Encoding.UTF_8, handler);
            close(in);

            list = handler.getProducts();
        } catch (Exception e) {
            e.printStackTrace();
            // On any error the stream is closed and null is returned, even if the handler had
            // already collected some products.
            close(in);
        }
        return list;

    }

    @Override
    public List<Product> doInBackground(Void... voids) {
        List<Product> list = null;

        // Retries immediately with no pause. A null or empty result triggers another try, so after
        // five failures the result may still be null or empty.
        for (int tries = 0; tries < 5; tries++) {
            list = loadData();
            if (list != null && list.size() > 0) {
                break;
            }
        }

        int max = 0;
        if (list != null) {
            for (Product p : list) {
                // Takes the absolute value so heavy dislikes count too, and stops scanning once a
                // value above 100 appears, because the cap is reached: likes of 5, -40 and 250
                // give 5, then 40, then 100.
                int likes = Math.abs(p.getLikes());
                if (likes > max) {
                    max = likes;
                    if (max > 100) {
                        max = 100;
                        break;
                    }
                }
            }
        }
        // Set even when no list was loaded, in which case the maximum is 0.
        HitView.setMax(max);

        return list;
    }

    private void close(InputStream in) {
        try {
            in.close();
        } catch (Exception e) {
        }
    }

    public class ProductHandler extends DefaultHandler {

        private static final String BOOK = "Book";
        private static final String MP3 = "MP3";
        private static final String ASIN = "ASIN";
        private static final String AUTHOR = "Author";
        private static final String TITLE = "Title";
        private static final String RUNTIME = "RunningTime";

        private static final String SMALL = "Small";
        private static final String MEDIUM = "MEDIUM";
        private static final String LARGE = "Large";

        private static final String LIKES = "Likes";
        private static final String PAGES = "Pages";

        private Product product;
        private List<Product> list = new ArrayList<Product>();

        /**
         * Text of the element being read; characters can arrive in pieces, so they are appended
         * here and cleared after each closing tag.
         */
        private String content = "";

        /**
         * Appends the characters to the String content.
         */
        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            content += new String(ch, start, length);
        }

        public List<Product> getProducts() {
            return list;
        }

        /**
         * Creates a new product for opening book or mp3 tags.
         */
        @Override
        public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
            // Only these two tags start a product; the field tags that follow write into this
            // current product until the next one starts.
            if (localName.equalsIgnoreCase(BOOK)) {
                product = new EBook();
            } else if (localName.equalsIgnoreCase(MP3)) {
                product = new MP3();
            }
        }

        /**
         * Gets be called on closing tags like: </tag>
         */
        public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

            // Trimmed so that whitespace and line breaks around the value in the XML do not end up
            // in fields or break integer parsing.
            content = content.trim();

            if (localName.equalsIgnoreCase(BOOK) || localName.equalsIgnoreCase(MP3)) {
                list.add(product);
            } else if (localName.equalsIgnoreCase(ASIN)) {
                product.setASIN(content);
            }

            else if (localName.equalsIgnoreCase(AUTHOR)) {
                // The same Author tag fills the author of an e-book and the artist of an MP3.
                if (product instanceof EBook) {
                    ((EBook) product).setAuthor(content);
                } else if (product instanceof MP3) {
                    ((MP3) product).setArtist(content);
                }
            }

            else if (localName.equalsIgnoreCase(TITLE)) {
                product.setName(content);
            }

            else if (localName.equalsIgnoreCase(SMALL)) {
                product.setImg(Product.LOW, content);
            } else if (localName.equalsIgnoreCase(MEDIUM)) {
                product.setImg(Product.MEDIUM, content);
            } else if (localName.equalsIgnoreCase(LARGE)) {
                product.setImg(Product.HIGH, content);
            }

            else if (localName.equalsIgnoreCase(LIKES)) {
                try {
                    // A like count that is not an integer is logged and leaves the earlier value,
                    // 0 by default.
                    product.setLikes(Integer.parseInt(content));
                } catch (Exception e) {
                    Log.e("PRODUCT_HANDLER", "Could not parse likes to int");
                }
            }

            else if (localName.equalsIgnoreCase(PAGES)) {
                try {
                    // Pages apply only to e-books and RunningTime only to MP3s; a mismatched or
                    // non-numeric value is skipped.
                    if (product instanceof EBook) {
                        ((EBook) product).setPages(Integer.parseInt(content));
                    }
                } catch (Exception e) {
                    Log.e("PRODUCT_HANDLER", "Could not parse id page int");
                }
            }

            else if (localName.equalsIgnoreCase(RUNTIME)) {
                try {
                    if (product instanceof MP3) {
                        ((MP3) product).setRuntime(Integer.parseInt(content));
                    }
                } catch (Exception e) {
                    Log.e("PRODUCT_HANDLER", "Could not parse id runtime int");
                }
            }

            // Reset after every closing tag so text from one field never leaks into the next.
            content = "";

        }
    }
}
