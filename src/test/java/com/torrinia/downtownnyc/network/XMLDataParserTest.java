/*
 * Checks that XMLDataParser picks, for each dataset code, only the feed element meant for it and
 * maps its children onto DataItem fields. It also checks that one bad nid or a wrong root element
 * turns the whole result into null, that dates are rewritten or dropped, and that taxonomy terms
 * are flattened with parent links. The last test checks that LocationData survives a round trip
 * through its serial string.
 */
package com.torrinia.downtownnyc.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XMLDataParserTest {

	/**
	 * Builds a fresh FeedManager task on each call, passes an empty string as the third argument,
	 * and encodes the XML as UTF-8 bytes.
	 */
	static List<DataItem> parse(int dataset, String xml) throws Exception {
		return new XMLDataParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), dataset, "",
				new FeedManager().new DownloadXmlTask());
	}

	/**
	 * Holds one element of each kind so that every dataset can be shown to ignore the other three;
	 * the nested unknown element inside the item must not break parsing.
	 */
	private static final String FEED = "<channel>"
			+ "<item><nid>1</nid><title>Jazz</title><link>http://l/1</link><unknown><a>x</a></unknown></item>"
			+ "<event_node><nid>2</nid><title>Tree</title><url>http://l/2</url></event_node>"
			+ "<location><nid>3</nid><title>Grill</title><location_street>5 Pier</location_street><category>Dining</category></location>"
			+ "<alert><nid>4</nid><copy>Closed</copy><link>http://l/4</link></alert></channel>";

	@Test
	public void eachDatasetReadsOnlyItsOwnElement() throws Exception {
		for (int dataset : new int[] {FeedManager.WHAT_TO_DO, FeedManager.SEARCH_WHAT_TO_DO}) {
			List<DataItem> events = parse(dataset, FEED);
			assertEquals(1, events.size());
			assertEquals(1, events.get(0).nid);
			assertEquals("http://l/1", ((EventData) events.get(0)).link);
			assertEquals(0, events.get(0).special);
		}
		List<DataItem> special = parse(FeedManager.SPECIAL_EVENT, FEED);
		assertEquals(1, special.size());
		assertEquals("http://l/2", ((EventData) special.get(0)).link);
		assertEquals(1, special.get(0).special);
		for (int dataset : new int[] {FeedManager.LOCATIONS_SUB, FeedManager.SEARCH_WHERE_TO_GO}) {
			LocationData place = (LocationData) parse(dataset, FEED).get(0);
			assertEquals("5 Pier", place.street);
			assertEquals("Dining", place.categoryName);
			// node_type is filled in as "location" even though the XML has no node_type child.
			assertEquals("location", place.node_type);
		}
		List<DataItem> alerts = parse(FeedManager.ALERT, FEED);
		assertEquals(1, alerts.size());
		assertEquals("Closed", ((AlertData) alerts.get(0)).copy);
	}

	@Test
	public void aBadNidMakesTheWholeParseNull() throws Exception {
		// A single non-numeric nid gives null rather than a list holding only the good item; a
		// root other than channel also gives null.
		assertNull(parse(FeedManager.WHAT_TO_DO, "<channel><item><nid>1</nid></item><item><nid>x</nid></item></channel>"));
		assertNull(parse(FeedManager.WHAT_TO_DO, "<rss><item><nid>1</nid></item></rss>"));
	}

	@Test
	public void datesTurnToSqlFormOrNull() throws Exception {
		EventData event = (EventData) parse(FeedManager.WHAT_TO_DO,
				"<channel><item><nid>1</nid><from_date>2027-01-15T19:30:00</from_date><to_date>tomorrow</to_date></item></channel>").get(0);
		// "2027-01-15T19:30:00" loses its T and becomes "2027-01-15 19:30:00"; the unparseable
		// "tomorrow" becomes null.
		assertEquals("2027-01-15 19:30:00", event.from_date);
		assertNull(event.to_date);
	}

	@Test
	public void taxonomyLinksSubcategoriesToTheirParent() throws Exception {
		List<DataItem> terms = parse(FeedManager.LOCATIONS, "<channel><category><tid>10</tid><count>3</count><name>Dining</name><vid>2</vid>"
				+ "<subcategory><tid>11</tid><count>2</count><name>Restaurants</name></subcategory>"
				+ "<subcategory><tid>12</tid><count>1</count><name>Cafes</name></subcategory></category>"
				+ "<category><tid>20</tid><count>1</count><name>Museums</name></category></channel>");
		// Subcategories follow their parent in document order (Dining, Restaurants, Cafes,
		// Museums), so the list has 4 entries and Cafes sits at index 2.
		assertEquals(4, terms.size());
		EventData dining = (EventData) terms.get(0);
		assertEquals(10, dining.nid);
		assertEquals(3, dining.count);
		assertEquals("Dining", dining.title);
		assertEquals(0, dining.parentID);
		EventData cafes = (EventData) terms.get(2);
		assertEquals("Cafes", cafes.title);
		assertEquals(10, cafes.parentID);
		assertEquals(1, cafes.count);
		assertEquals(0, ((EventData) terms.get(3)).parentID);
	}

	@Test
	public void locationDataSurvivesItsSerialString() {
		LocationData place = new LocationData();
		place.nid = 501;
		place.title = "Harbor Grill";
		place.tid = "11";
		place.monday = "11am|10pm";
		place.street = "5 Pier Road";
		place.url = "";
		place.categoryName = "Dining";
		place.special = 1;
		LocationData back = LocationData.fromSerialString(LocationData.toSerialString(place));
		assertEquals(501, back.nid);
		assertEquals("Harbor Grill", back.title);
		assertEquals("11", back.tid);
		assertEquals("11am|10pm", back.monday);
		assertEquals("5 Pier Road", back.street);
		assertEquals("Dining", back.categoryName);
		assertEquals(1, back.special);
		// phone was never set, and it comes back as the text "null" rather than as null.
		assertEquals("null", back.phone);
		assertNull(LocationData.fromSerialString(""));
	}
}
