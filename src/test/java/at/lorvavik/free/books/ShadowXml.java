package at.lorvavik.free.books;

import android.util.Xml;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Host part: Robolectric has no native Expat for android.util.Xml.parse, so the JVM's
 * namespace-aware SAX parser does the same parse (registered in robolectric.properties).
 */
@Implements(Xml.class)
public class ShadowXml {

	@Implementation
	public static void parse(InputStream in, Xml.Encoding encoding, ContentHandler contentHandler) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace-aware so that the handler's startElement receives the uri and localName filled
		// in.
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setContentHandler(contentHandler);
		InputSource source = new InputSource(in);
		// Maps the enum's name to a Java charset name, for example UTF_8 to "UTF-8" and ISO_8859_1
		// to "ISO-8859-1".
		source.setEncoding(encoding.name().replace('_', '-'));
		reader.parse(source);
	}
}
