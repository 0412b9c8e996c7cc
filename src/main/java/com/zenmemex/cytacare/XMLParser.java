package com.zenmemex.cytacare;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Fetches an XML feed, parses it into a DOM document and reads the text of a record's fields. The
 * parser keeps no state, so getValue works on elements of any document.
 */
public class XMLParser {

	public XMLParser() {
	}

	/**
	 * Blocking GET of the url; the body is read as UTF-8. Returns null when the request fails, so it
	 * must not run on the UI thread.
	 */
	public String getXmlFromUrl(String url) {
		String xml = null;
		HttpURLConnection urlc = null;
		try {
			urlc = (HttpURLConnection) (new URL(url).openConnection());
			urlc.setRequestMethod("GET");
			urlc.setRequestProperty("User-Agent", "Android Application");
			urlc.setConnectTimeout(10000);
			urlc.setReadTimeout(30000);

			// getInputStream throws IOException for error statuses, which lands in the catch
			// below.
			InputStream in = urlc.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			xml = new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			Log.e("logatag", "XMLParser getXmlFromUrl error for " + url + " : " + e.getMessage());
		} finally {
			if (urlc != null) {
				urlc.disconnect();
			}
		}
		return xml;
	}

	/**
	 * Parses the xml text into a DOM document. Returns null when the text is null or not well
	 * formed.
	 */
	public Document getDomElement(String xml) {
		Document doc = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();

			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));
			doc = db.parse(is);
		} catch (Exception e) {
			Log.e("logatag", "XMLParser getDomElement error: " + e.getMessage());
			return null;
		}
		return doc;
	}

	/**
	 * Text of the first child element of item named tag, for example "Title" of an <r> record.
	 * Returns "" when item has no such child.
	 */
	public String getValue(Element item, String tag) {
		for (Node child = item.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE && tag.equals(child.getNodeName())) {
				// getTextContent joins the text and CDATA below the element.
				String text = child.getTextContent();
				return (text == null) ? "" : text;
			}
		}
		return "";
	}
}
