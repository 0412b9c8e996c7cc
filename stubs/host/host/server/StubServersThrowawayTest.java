package host.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClients;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class StubServersThrowawayTest {

	@Before
	public void start() throws Exception {
		StubServers.start(new File("stubs/host/sample-data.json"));
	}

	@After
	public void stop() {
		StubServers.stop();
	}

	private static String get(String url, int expect) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(url, expect, c.getResponseCode());
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return new String(out.toByteArray(), "UTF-8");
	}

	@Test
	public void feedsThroughHostsFileAndTls() throws Exception {
		String xml = get("http://data.tvprovider.example/xmldataout/channels_xml.php?cat_id=1&lang=el", 200);
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		NodeList records = doc.getElementsByTagName("r");
		assertEquals(2, records.getLength());
		assertEquals("Νορθγουίντ Ένα", ((org.w3c.dom.Element) records.item(0)).getElementsByTagName("Name").item(0).getTextContent());
		System.out.println(xml);

		for (String check : new String[] { "http://data.tvprovider.example/", "http://www.cytavision.com.cy/xmldataout/sport_events_live_xml.php",
				"http://www.media-portal.example/xmldataout/movie_carousel_xml.php", "http://data.cytavision.com.cy/xmldataout/channel_program_now_next_xml.php",
				"https://hotspots.netprovider.example/" }) {
			get(check, 200);
		}
		assertTrue(get("https://hotspots.netprovider.example/index.php/gr/map.xml", 200).contains("<city>Λευκωσία</city>"));

		org.jsoup.nodes.Document page = org.jsoup.Jsoup.connect("https://www.northwind.example/faq-internet/en").get();
		assertEquals(4, page.getElementsByClass("acc").get(0).children().size());
		System.out.println(page.getElementsByClass("accheader").get(0).text());

		HttpResponse response = HttpClients.createDefault().execute(new HttpGet("http://hotspots.netprovider.example/logo.php?f=cafe1.png"));
		assertEquals(200, response.getStatusLine().getStatusCode());
		assertEquals("image/png", response.getFirstHeader("Content-Type").getValue());
		android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeStream(response.getEntity().getContent());
		System.out.println("bitmap " + (bitmap == null ? null : bitmap.getWidth() + "x" + bitmap.getHeight()));

		try {
			new URL("http://api.twitter.com/").openConnection().getInputStream();
			fail("api.twitter.com resolved");
		} catch (UnknownHostException expected) {
		}
	}

	@Test
	public void restartsWithOtherData() throws Exception {
		StubServers.start("{\"categories\":[{\"start\":5,\"end\":9,\"name\":\"Test\"}]}");
		assertTrue(get("http://data.tvguide.example/xmldataout/channel_categories_xml.php?lang=el", 200).contains("<CategoryName>Test (5-9)</CategoryName>"));
		get("http://data.tvprovider.example/logos/ch1.png", 404);
	}
}
