package at.lorvavik.gratizone.data;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAXHandler for reading and storing NameId-files.
 */
public class NameIdHandler extends DefaultHandler{

	
	private String id;
	private String content;
	private boolean selected = false;
	
	private List<NameId> list = new ArrayList<NameId>();
	
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		// id and selected are taken from every start tag, so a Name element uses the values of the
		// last opened element before it ends; its text starts anew.
		id = atts.getValue("id");
		content = "";
		
		// A missing id becomes "" before decoding; a failed decode keeps the raw value.
		id = id == null ? "" : id;
		try {
            id = URLDecoder.decode(id, "UTF-8");
        } catch (Exception e) {
        }
        
        String selectS = atts.getValue("selected");
        
        if(selectS != null && selectS.equals("true")){
        	selected = true;
        }else{
        	selected = false;
        }
	}
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		
		// Only closing Name tags create entries; every other closing tag is ignored.
		if(localName.equals("Name")){
			String c = content;
			try {
                // If the decode fails, the name is kept undecoded as c.
                c = URLDecoder.decode(content, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            NameId ni = new NameId(c);
            ni.selected = selected;
            ni.id = id;
            list.add(ni);
		}
	}
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
        // Text may come in several pieces; they are joined here and decoded once the Name closes.
        content += new String(ch, start, length);
	}
	
	public List<NameId> getList(){
		return list;
	}

}
