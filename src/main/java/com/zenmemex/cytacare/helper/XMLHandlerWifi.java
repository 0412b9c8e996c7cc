package com.zenmemex.cytacare.helper;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the hotspot list:
 * <markers><marker><name/><address/><city/><telephone/><url/><logo/><category/><lat/><lng/></marker>...</markers>
 * Each parse starts a fresh data object. At the end of every marker all nine setters are called
 * once, with "" for a missing field, so the lists stay index-aligned.
 */
public class XMLHandlerWifi extends DefaultHandler {

	/**
	 * Read by InitDataBase after the parse. It is static, so it holds the last parse's hotspots.
	 */
	public static XMLGettersSettersWifi data = null;

	private boolean inMarker = false;
	private String field = null;
	private final StringBuilder text = new StringBuilder();
	private String name, address, city, telephone, url, logo, category, lat, lng;

	@Override
	public void startDocument() throws SAXException {
		data = new XMLGettersSettersWifi();
		inMarker = false;
		field = null;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		String tag = elementName(localName, qName);
		if (tag.equals("marker")) {
			inMarker = true;
			name = address = city = telephone = url = logo = category = lat = lng = "";
		} else if (inMarker) {
			field = tag;
			text.setLength(0);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (field != null) {
			text.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String tag = elementName(localName, qName);
		if (tag.equals("marker")) {
			data.setName(name);
			data.setAddress(address);
			data.setCity(city);
			data.setTelephone(telephone);
			data.setUrl(url);
			data.setLogo(logo);
			data.setCategory(category);
			data.setLat(lat);
			data.setLng(lng);
			inMarker = false;
		} else if (inMarker && tag.equals(field)) {
			String value = text.toString().trim();
			if (tag.equals("name")) name = value;
			else if (tag.equals("address")) address = value;
			else if (tag.equals("city")) city = value;
			else if (tag.equals("telephone")) telephone = value;
			else if (tag.equals("url")) url = value;
			else if (tag.equals("logo")) logo = value;
			else if (tag.equals("category")) category = value;
			else if (tag.equals("lat")) lat = value;
			else if (tag.equals("lng")) lng = value;
			field = null;
		}
	}

	/** Parsers that are not namespace aware leave localName empty and give the name in qName. */
	private String elementName(String localName, String qName) {
		return (localName == null || localName.length() == 0) ? qName : localName;
	}
}
