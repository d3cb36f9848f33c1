/*
 * Sends security add and delete requests as hand-built SOAP envelopes and returns the text the
 * service replies with. Each public operation passes its own action name to execute, which builds
 * the request, posts it to targetEndpoint through transmitXml and cuts the result out of the
 * entity-decoded reply. The constructor prepares the SSL handler and provider, requires rds.env,
 * then reads the endpoint from the configuration cache; setTargetEndpoint can replace it before
 * later calls.
 */
package com.ralbenia.bberg.webservice.client;

import com.ralbenia.rds.client.config.ConfigurationCacheImpl;
import com.ralbenia.rds.client.util.SpringUtils;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.Security;

import org.apache.log4j.Logger;

/**
 * SOAP client for the BBAdmin web service: adds and deletes securities and
 * BO securities.
 */
public class BBAdminWSProxy {
	
	private final static Logger logger = Logger.getLogger(BBAdminWSProxy.class.getName());
	private String targetEndpoint = null;
	private static final String urlProperty = "bbwebservice.targetURL";

	/**
	 * init runs before the rds.env check, so its JVM-wide settings are already applied even when
	 * construction then throws.
	 */
	public BBAdminWSProxy() throws Exception {
		init();
		if (System.getProperty("rds.env") == null) {
			throw new Exception("System property rds.env must be set.");
		}
		targetEndpoint = getConfigProperty();
	}

	/**
	 * add security to BBAdmin system
	 * 
	 * @param appId
	 * @param appTitle
	 * @param regionCode
	 * @param idType
	 * @param idValues
	 * @return ---- successful description or error message
	 * @throws Exception
	 */
	public String addSecurity(String appId, String appTitle, String regionCode, String idType, String[] idValues) throws Exception {
		return execute("addSecurity", appId, appTitle, regionCode, idType, idValues);
	}
	
	/**
	 * delete security 
	 */
	public String delSecurity(String appId, String appTitle, String regionCode, String idType, String[] idValues) throws Exception {
		return execute("delSecurity", appId, appTitle, regionCode, idType, idValues);
	}
	
	public String addBOSecurity(String appId, String appTitle, String regionCode, String idType, String[] idValues) throws Exception {
		return execute("addBOSecurity", appId, appTitle, regionCode, idType, idValues);
	}
	
	/**
	 * delete BO security 
	 */
	public String delBOSecurity(String appId, String appTitle, String regionCode, String idType, String[] idValues) throws Exception {
		return execute("delBOSecurity", appId, appTitle, regionCode, idType, idValues);
	}
		
	/**
	 * Each body element carries xmlns="" so it is unqualified, while the action element sits in
	 * the service namespace.
	 */
	private String execute(String action, String appId, String appTitle, String regionCode, String idType, String[] idValues) throws Exception {
		StringBuffer sb = new StringBuffer(genSoapHeader());
		sb.append("<");
		sb.append(action);
		sb.append(" xmlns=\"http://webservice.bberg.ralbenia.com/xsd\">");
		
		sb.append("<arg0 xmlns=\"\">");
		// escapeXml keeps null as null, and StringBuffer appends null as the text "null"; only
		// regionCode is turned into an empty string first.
		sb.append(escapeXml(appId));
		sb.append("</arg0>");

		sb.append("<arg1 xmlns=\"\">");
		sb.append(escapeXml(appTitle));
		sb.append("</arg1>");

		if (regionCode == null){
			regionCode = "";
		}
		sb.append("<arg2 xmlns=\"\">");
		sb.append(escapeXml(regionCode));
		sb.append("</arg2>");	

		sb.append("<arg3 xmlns=\"\">");
		sb.append(escapeXml(idType));
		sb.append("</arg3>");
		
		// idValues must not be null; an empty array sends no item4 elements, and {"A","B"} sends
		// two, in array order.
		for (int i = 0; i < idValues.length; i++) {
			sb.append("<item4 xmlns=\"\">");
			sb.append(escapeXml(idValues[i]));
			sb.append("</item4>");
		}
		
		sb.append("</");
		sb.append(action);
		sb.append(">");
		
		sb.append(genSoapTailer());
		
		log("HttpPost: send soap request: " + sb.toString());

		String response = "";
		try {
			response = transmitXml(sb.toString(), targetEndpoint);
			
			// The reply is already entity-decoded, so escaped tags are found too. For
			// "<x><ns:return>OK</ns:return></x>" the text after the opening tag is
			// "OK</ns:return></x>" and the cut at the closing tag gives "OK". If the closing tag
			// is missing, everything after the opening tag is kept. If there is no opening tag,
			// the whole reply is returned, trimmed.
			int pos1 = response.indexOf("<ns:return>");
			if (pos1 >= 0) {
				response = response.substring(pos1 + "<ns:return>".length());
				pos1 = response.indexOf("</ns:return>");
				if (pos1 >= 0) {
					response = response.substring(0, pos1);
				}
			} else {
				response = response.trim();
			}

			return response;
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	private String getConfigProperty() throws Exception {
		ConfigurationCacheImpl propertyCache = SpringUtils
				.getPropertyCacheManager().getConfigurationCache();
		// The configuration key is bbwebservice.targetURL; the value is used as the endpoint
		// without any check.
		String url = propertyCache.getStringPropertyValue(urlProperty);
		log("found TargetEndPointURL: " + url);
		return url;
	}

	private String genSoapHeader() {
		StringBuffer sb = new StringBuffer("<?xml version='1.0' encoding='UTF-8'?>");
		
		sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">");
		sb.append("<soapenv:Header/>");
		sb.append("<soapenv:Body>");

		return sb.toString();
	}

	private String genSoapTailer() {
		StringBuffer sb = new StringBuffer("</soapenv:Body>");
		sb.append("</soapenv:Envelope>");

		return sb.toString();
	}

	private String transmitXml(String xmlString, String extUrl)
			throws Exception {
		log("Transmitting xml [" + xmlString +"] to external site [" + extUrl + "]");
		String message = null;
        StringBuffer sb = new StringBuffer("");
        
		try {
			URL url = new URL(extUrl);
			URLConnection conn = url.openConnection();
			
			// post to targetEndpoint
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setAllowUserInteraction(true);
			// The SOAPAction value is sent with its own double quotes around the URI.
			conn.setRequestProperty("SOAPAction", "\"urn:anonOutInOp\"");
			conn.setRequestProperty("User-Agent", "Axis2");
			conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");

			OutputStream ostream = conn.getOutputStream();
			
			// The body is encoded as UTF-8 to match the charset in the Content-Type header and the
			// XML declaration.
			ostream.write(xmlString.getBytes("UTF-8"));
			ostream.close();
			
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String line = null;
			// readLine drops line breaks, so a reply spread over several lines is joined into one
			// string.
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			in.close();
		} catch (Exception e) {			
			message = "Error transmitting xml [" + xmlString +"] to external site [" + extUrl + "]: "
					+ e.toString();
			log(message);
			throw e;
		}

		return decodeHtmlSpecialChar(sb.toString());
	}
	
	/**
	 * Escapes XML special characters; null stays null.
	 */
	private String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		StringBuffer out = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&apos;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
	
	/**
	 * Null gives an empty string. "&amp;" is decoded last, so "&amp;lt;" becomes "&lt;" rather
	 * than "<".
	 */
	private String decodeHtmlSpecialChar(String source){
		if (source == null){
			return "";
		}
		
		// Decoding turns &quot;, &gt;, &lt; and &amp; back into characters; &apos;, which
		// escapeXml produces, is left as it is.
		source = replaceString(source, "&quot;", "\"");
		source = replaceString(source, "&gt;", ">");
		source = replaceString(source, "&lt;", "<");
		source = replaceString(source, "&amp;", "&");
		
		return source;
	}
	
	private String replaceString(String source, String oldStr, String newStr){
		int pos = 0;
		String text = "";
		
		if (source == null || oldStr == null){
			return source;
		}
		
		// Each pass searches on from the point after the last replacement, so the replacement
		// text itself is not read again.
		while((pos = source.indexOf(oldStr, pos)) >= 0){
			text = source.substring(0, pos);
			if (source.length() > (pos + oldStr.length())){
				source = source.substring(pos + oldStr.length());
			}else {
				source = "";
			}
			source = text + newStr + source;
			// Example: for "a&lt;b" with "&lt;" to "<", pos is 1, text is "a" and the rest is "b",
			// giving "a<b"; pos becomes 2, and the next search from there finds nothing.
			pos = pos + newStr.length();
		}
		
		return source;
	}

	private void log(String msg) {
		logger.debug(msg);
	}

	/**
	 * This changes JVM-wide state. Security.addProvider returns -1 without adding anything when a
	 * provider of the same name is already installed, so building more proxies does not stack
	 * providers.
	 */
	public void init() throws Exception {
		System.setProperty("java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol");
		Security.addProvider(new Provider());
	}

	/**
	 * @return Returns the targetEndpoint.
	 */
	public String getTargetEndpoint() {
		return targetEndpoint;
	}

	/**
	 * @param targetEndpoint
	 *            The targetEndpoint to set.
	 */
	public void setTargetEndpoint(String targetEndpoint) {
		// The new value is used by every later execute call on this instance; the configured value
		// is not read again.
		this.targetEndpoint = targetEndpoint;
	}
}
