/*
 * Checks that XMLParser returns an element's first matching child text, or an empty string.
 */
package com.zenmemex.cytacare;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayInputStream;

public class XMLParserTest {

	@Test
	public void valueIsTheFirstChildTextOrEmpty() throws Exception {
		XMLParser parser = new XMLParser();
		// With two Name children, the first one's text is expected.
		Document doc = parser.getDomElement("<x><r><Name>Sport 1</Name><Name>second</Name><Empty/></r></x>");
		Element r = (Element) doc.getElementsByTagName("r").item(0);
		assertEquals("Sport 1", parser.getValue(r, "Name"));
		assertEquals("", parser.getValue(r, "Empty"));
		// A missing tag also gives an empty string rather than an error.
		assertEquals("", parser.getValue(r, "Missing"));

		// Elements of a document that another parser built (InitDataBase pairs two parsers' records).
		Document other = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream("<x><r><Title>Ειδήσεις</Title></r></x>".getBytes("UTF-8")));
		assertEquals("Ειδήσεις", parser.getValue((Element) other.getElementsByTagName("r").item(0), "Title"));
	}
}
