/*
 * Holds a command name and its parameters joined into a form-style string.
 */
package at.lorvavik.connection;

import java.util.Map;

public class PostCommand {
	
	protected String cmd = "";
	protected String postParams = "";
	protected String CONTENT_TYPE = "";
	
	public PostCommand() {
		
	}
	
	public PostCommand(String cmd, Map<String, String> params) {
		this.cmd = cmd;
		StringBuffer sb = new StringBuffer();
		int count = 0;
		for(String key : params.keySet()) {
			String val = params.get(key);
			sb.append(key);
			sb.append("=");
			sb.append(val);
			// For params a=1 and b=2 this builds "a=1&b=2": the count check puts an ampersand
			// after each pair but the last, in the map's key order; an empty map gives an empty
			// string.
			if(count < (params.size() -1)) {
				sb.append("&");
			}
			count++;
		}
		postParams = sb.toString();
	}
	
	public String getCommand() {
		return cmd;
	}
	
	public String getPostParams() {
		return postParams;
	}
	
	public String getContentType() {
		return CONTENT_TYPE;
	}
}
