/*
 * Parses an XML feed with SAX into a list of AppOfDay objects. characters appends each text chunk
 * to content, and startElement opens a fresh AppOfDay at each AppOfDay tag. endElement trims the
 * collected text, stores it in the matching field of the current object and then clears content.
 * Tag names are matched on their local name, ignoring case. When an AppOfDay element closes, the
 * current object is added to the list that getProducts returns.
 */
package at.lorvavik.appofday;

import android.util.Log;

import at.lorvavik.gratizone.data.Product;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AppOfDayHandler extends DefaultHandler {
	// =========================================================== 
	// Final Fields of type CONSTANT
	// ===========================================================	
	private static final String APP_OF_DAY 		= "AppOfDay";
	private static final String ASIN			= "ASIN";
	private static final String PUBLISHER		= "Publisher";
	private static final String TITLE			= "Title";
	private static final String SMALL			= "Small";
	/**
	 * Matched with equalsIgnoreCase, so this upper-case value still matches a Medium tag.
	 */
	private static final String MEDIUM 			= "MEDIUM";
	private static final String LARGE			= "Large";
	private static final String FORMATTED_PRICE	= "FormattedPrice";
	private static final String COUNTRY			= "Country";
	private static final String AMOUNT			= "Amount";
	
	// =========================================================== 
	// Fields
	// ===========================================================	
	private String content 			= "";
	/**
	 * Gets one AppOfDay for each closed AppOfDay element, in document order; getProducts returns
	 * this same list, not a copy.
	 */
	private List<AppOfDay> list 	= new ArrayList<AppOfDay>();
	private AppOfDay product;
	private final String TAG		= "APP_OF_DAY_HANDLER";

	// =========================================================== 
	// Constructors
	// ===========================================================
	public AppOfDayHandler() {
		super();
	} //end Constructor
	
	// =========================================================== 
	// Public/Protected methods
	// ===========================================================
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may deliver one element's text in several chunks, so they are appended here and only
		// read in endElement.
		this.content += new String(ch, start, length);
	} //end characters

	// =========================================================== 
	// Getter/Setter
	// ===========================================================	
	public List<AppOfDay> getProducts() {
		return list;
	} //end getProducts
	
	// =========================================================== 
	// Methods from SuperClass/Interfaces
	// ===========================================================	
	public void startElement(String namespaceURI, String localName,	String qName, Attributes atts) throws SAXException {
		if (localName.equalsIgnoreCase(APP_OF_DAY)){
			// reset here
			product = new AppOfDay();
		} // end if
	} //end startElement

	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Trimming drops the indentation whitespace around the text before it is stored.
		content = content.trim();
		if (localName.equalsIgnoreCase(APP_OF_DAY)){
			list.add(product);
		} else if (localName.equalsIgnoreCase(ASIN)) {
			product.setASIN(content);
		} else if (localName.equalsIgnoreCase(PUBLISHER)) {
			product.setPublisher(content);
		} else if (localName.equalsIgnoreCase(TITLE)) {
			product.setName(content);
		} else if (localName.equalsIgnoreCase(SMALL)) {
			// Small, Medium and Large map to the LOW, MEDIUM and HIGH image slots of Product.
			product.setImg(Product.LOW, content);
		}
		else if (localName.equalsIgnoreCase(MEDIUM)) {
			product.setImg(Product.MEDIUM, content);
		}
		else if (localName.equalsIgnoreCase(LARGE)) {
			product.setImg(Product.HIGH, content);
		} else if (localName.equalsIgnoreCase(FORMATTED_PRICE)) {
			product.setFormattedPrice(content);
		} else if (localName.equalsIgnoreCase(COUNTRY)) {
			product.setCountry(content);
		} else if (localName.equalsIgnoreCase(AMOUNT)) {
			// A non-numeric amount, such as an empty one, is logged and leaves the earlier amount
			// in place.
			try {
				product.setAmount(Integer.parseInt(content));
			} catch (Exception e) {
				Log.e(TAG, "Could not parse amount to int");
			} //end try
		} //end if
		// Clearing after every closing tag, not only the handled ones, keeps text from one element
		// out of the next.
		content = "";
	} //end endElement
	
} //end Class
