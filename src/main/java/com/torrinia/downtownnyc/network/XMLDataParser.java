/*
 * Parses an XML pull stream into a flat list of DataItem records, using the dataset code passed to
 * parse to decide which element names count as records. parse configures the parser, stores the
 * dataset code and the download task in fields, then hands off to readFeed. readFeed walks the
 * children of the root "channel" element and sends each matching element to one reader for events,
 * special events, categories, locations or alerts; it skips every other element whole. Each reader
 * loops to its own end tag, fills fields from leaf elements through getText and skips unknown
 * children, so the parser is left on the element's end tag for the next sibling.
 */
package com.torrinia.downtownnyc.network;

import android.util.Xml;

import com.torrinia.downtownnyc.utils.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XMLDataParser {

	/**
	 * Set by parse and polled on every pass of readFeed's loop; it is null until parse has run.
	 */
	FeedManager.DownloadXmlTask downLoadTask;
	/**
	 * A null namespace makes every require call match on event type and name only.
	 */
	private static final String ns = null;
	/**
	 * Dataset code for the current parse; readFeed compares it with the FeedManager constants to
	 * choose which element name is read as a record.
	 */
	private int dataset;

	/**
	 * Any exception from setup or reading is caught and only logged, so a caller gets null rather
	 * than an exception; for example, a root element other than "channel" fails the require in
	 * readFeed and the result is null. Only an IOException from closing the stream reaches the
	 * caller.
	 */
	public List<DataItem> parse(InputStream in, int dataset, String extra, FeedManager.DownloadXmlTask downloadTask) throws XmlPullParserException, IOException {
		List<DataItem> entries = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			// A null encoding leaves the parser to detect the encoding from the stream itself.
			parser.setInput(in, null);
			// Moves to the first start tag, which readFeed then requires to be "channel".
			parser.nextTag();
			// Both fields must be set before readFeed, because it and the loop condition read
			// them.
			this.dataset = dataset;
			downLoadTask = downloadTask;
			entries = readFeed(parser);
		} catch (Exception e) {
			Debug.print(e.toString());

		} finally {
			// Closing in finally closes the stream whether parsing succeeded or failed.
			in.close();
		}
		// Null after any failure; otherwise a list, which is empty when nothing matched.
		return entries;
	}

	/**
	 * Collects records from the direct children of "channel" and returns them in document order.
	 */
	private List<DataItem> readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
		List<DataItem> entries = new ArrayList<DataItem>();
		parser.require(XmlPullParser.START_TAG, ns, "channel");
		EventData entry;

		// The cancel check runs before next(), so no more input is read once the task is
		// cancelled, and the records gathered so far are returned. The first END_TAG reached at
		// this level is the closing "channel" tag, because every child start tag is consumed
		// through to its end tag by a reader or by skip; text events fall through the check below.
		while (!downLoadTask.isCancelled() && parser.next() != XmlPullParser.END_TAG) {
			if(parser.getEventType() == XmlPullParser.START_TAG) {
				String name = parser.getName();
	
				// Each dataset accepts exactly one element name. A record element under the wrong
				// dataset, such as "item" while reading LOCATIONS, falls to the final branch and
				// is skipped.
				if ((dataset == FeedManager.WHAT_TO_DO || dataset == FeedManager.SEARCH_WHAT_TO_DO) && name.equals("item")) {
					entry = readEvent(parser);
					entries.add(entry);
	
				} 
				else if ((dataset == FeedManager.LOCATIONS) && name.equals("category")) {
					/* parse categories dataset */
					List<EventData> list = readCategory(parser);
					// The category comes first in the returned list, followed by its
					// subcategories, and they are appended in that order.
					entries.addAll(list);
	
				} 
				else if ((dataset == FeedManager.LOCATIONS_SUB || dataset == FeedManager.SEARCH_WHERE_TO_GO) && name.equals("location")) {
					LocationData location = readLocation(parser);
					entries.add(location);
				}
				else if ((dataset == FeedManager.ALERT && name.equals("alert"))) {
					AlertData alertData = readAlert(parser);
					entries.add(alertData);
				}
				else if ((dataset == FeedManager.SPECIAL_EVENT && name.equals("event_node"))) {
					entry = readSpecialEvent(parser);
					entries.add(entry);
				}
				else {
					skip(parser);
				}
			}
		}
		return entries;
	}

	/**
	 * Any child tag not listed is skipped. A non-numeric or empty nid makes Long.parseLong throw,
	 * which ends the whole parse and makes parse return null.
	 */
	private EventData readEvent(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "item");
		EventData entry = new EventData();
		while (parser.next() != XmlPullParser.END_TAG) {
			if(parser.getEventType() != XmlPullParser.START_TAG) {
				 continue;
			}
			String name = parser.getName();
			if (name.equals("nid")) {
				entry.nid = Long.parseLong(getText(parser,"nid"));
			} else if (name.equals("title")) {
				entry.title = getText(parser,"title");
			} else if (name.equals("description")) {
				entry.description = getText(parser,"description");
			} else if (name.equals("node_revisions_format")) {
				entry.node_revisions_format = getText(parser,"node_revisions_format");
			} else if (name.equals("from_date")) {
				// Dates arrive with a 'T' between date and time and are stored with a space there
				// instead; an unparseable value is stored as null.
				String fromDate = getText(parser,"from_date");
				fromDate = convertToSQLDataString(fromDate);
				entry.from_date = fromDate;
			} else if (name.equals("to_date")) {
				String toDate = getText(parser,"to_date");
				toDate = convertToSQLDataString(toDate);
				entry.to_date = toDate;
			} else if (name.equals("node_type")) {
				entry.node_type = getText(parser,"node_type");
			} else if (name.equals("node_vid")) {
				entry.node_vid = getText(parser,"node_vid");
			} else if (name.equals("location_nid")) {
				entry.location_nid = getText(parser,"location_nid");
			} else if (name.equals("phone")) {
				entry.phone = getText(parser,"phone");
			} else if (name.equals("link")) {
				entry.link = getText(parser,"link");
			} else if (name.equals("fee")) {
				entry.fee = getText(parser,"fee");
			} else if (name.equals("featured")) {
				entry.featured = getText(parser,"featured");
			}else if (name.equals("image_location")) {
				entry.image_location = getText(parser,"image_location");
			} else if (name.equals("city")) {
				entry.city = getText(parser,"city");
			} else if (name.equals("postal_code")) {
				entry.postal_code = getText(parser,"postal_code");
			} else if (name.equals("province")) {
				entry.province = getText(parser,"province");
			} else if (name.equals("country")) {
				entry.country = getText(parser,"country");
			} else if (name.equals("street")) {
				entry.street = getText(parser,"street");
			} else if (name.equals("additional")) {
				entry.additional = getText(parser,"additional");
			} else if (name.equals("image")) {
				entry.image = getText(parser,"image");
			} else if (name.equals("fid")) {
				entry.fid = getText(parser,"fid");
			} else if (name.equals("latitude")) {
				entry.latitude = getText(parser,"latitude");
			} else if (name.equals("longitude")) {
				entry.longitude = getText(parser,"longitude");
			} else if (name.equals("category")) {
				entry.category = getText(parser,"category");
			} else if (name.equals("tid")) {
				entry.tid = getText(parser,"tid");				
			} else {
				skip(parser);
			}
		}
		return entry;
	}

	/**
	 * Reads the same fields as readEvent. The link comes from "url", and special is set to 1.
	 */
	private EventData readSpecialEvent(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "event_node");
		EventData entry = new EventData();
		// Marks entries that came from event_node, dataset SPECIAL_EVENT.
		entry.special = 1;
			
		while (parser.next() != XmlPullParser.END_TAG) {
			if(parser.getEventType() != XmlPullParser.START_TAG) {
				 continue;
			}
			String name = parser.getName();
			if (name.equals("nid")) {
				entry.nid = Long.parseLong(getText(parser,"nid"));
			} else if (name.equals("title")) {
				entry.title = getText(parser,"title");
			} else if (name.equals("description")) {
				entry.description = getText(parser,"description");
			} else if (name.equals("node_revisions_format")) {
				entry.node_revisions_format = getText(parser,"node_revisions_format");
			} else if (name.equals("from_date")) {
				String fromDate = getText(parser,"from_date");
				fromDate = convertToSQLDataString(fromDate);				
				entry.from_date = fromDate;
			} else if (name.equals("to_date")) {
				String toDate = getText(parser,"to_date");
				toDate = convertToSQLDataString(toDate);
				entry.to_date = toDate;
			} else if (name.equals("node_type")) {
				entry.node_type = getText(parser,"node_type");
			} else if (name.equals("node_vid")) {
				entry.node_vid = getText(parser,"node_vid");
			} else if (name.equals("location_nid")) {
				entry.location_nid = getText(parser,"location_nid");
			} else if (name.equals("phone")) {
				entry.phone = getText(parser,"phone");
			} else if (name.equals("url")) {
				// This feed names the link "url", but it is stored in the same link field as
				// readEvent uses.
				entry.link = getText(parser,"url");
			} else if (name.equals("fee")) {
				entry.fee = getText(parser,"fee");
			} else if (name.equals("featured")) {
				entry.featured = getText(parser,"featured");
			}else if (name.equals("image_location")) {
				entry.image_location = getText(parser,"image_location");
			} else if (name.equals("city")) {
				entry.city = getText(parser,"city");
			} else if (name.equals("postal_code")) {
				entry.postal_code = getText(parser,"postal_code");
			} else if (name.equals("province")) {
				entry.province = getText(parser,"province");
			} else if (name.equals("country")) {
				entry.country = getText(parser,"country");
			} else if (name.equals("street")) {
				entry.street = getText(parser,"street");
			} else if (name.equals("additional")) {
				entry.additional = getText(parser,"additional");
			} else if (name.equals("image")) {
				entry.image = getText(parser,"image");
			} else if (name.equals("fid")) {
				entry.fid = getText(parser,"fid");
			} else if (name.equals("latitude")) {
				entry.latitude = getText(parser,"latitude");
			} else if (name.equals("longitude")) {
				entry.longitude = getText(parser,"longitude");
			} else if (name.equals("category")) {
				entry.category = getText(parser,"category");
			} else if (name.equals("tid")) {
				entry.tid = getText(parser,"tid");				
			} else {
				skip(parser);
			}
		}
		return entry;
	}
	
	/**
	 * Parses the yyyy-MM-dd'T'HH:mm:ss form and reformats it as yyyy-MM-dd HH:mm:ss, both in the
	 * default time zone, so only the separator changes. DateFormat.parse reads from the start of
	 * the text and can stop before its end, so any text after the seconds is ignored. A
	 * ParseException is printed, and the method then returns null.
	 */
	private String convertToSQLDataString(String dataString) {
		SimpleDateFormat parserSDF=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		SimpleDateFormat outputSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String resultString = null;
		try {
			Date caldate = parserSDF.parse(dataString);
			resultString = outputSDF.format(caldate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return resultString;
	}

	/**
	 * Returns the category as the first element, with node_type "location", followed by one
	 * EventData for each subcategory. For example, a category with tid 5 and two subcategories
	 * gives a list of three, in which both subcategories carry parentID 5.
	 */
	private List<EventData> readCategory(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "category");
		// parentID is taken from tid as that tag is read, so a subcategory that comes before tid
		// in the document gets 0.
		long parentID = 0;
		ArrayList<EventData> list = new ArrayList<EventData>();
		EventData entry = new EventData();
		entry.node_type = "location";
		// The entry is added before its fields are read; later assignments still show in the list
		// because the list holds the same object.
		list.add(entry);
		while (parser.next() != XmlPullParser.END_TAG) {
			if(parser.getEventType() != XmlPullParser.START_TAG) {
				 continue;
			}
			String name = parser.getName();
			if (name.equals("tid")) {
				entry.nid = Long.parseLong(getText(parser,"tid"));
				parentID = entry.nid;
			} else if (name.equals("count")) {
				entry.count = Integer.parseInt(getText(parser,"count"));
			} else if (name.equals("name")) {
				entry.title = getText(parser, "name");
			} else if (name.equals("vid")) {
				entry.node_vid = getText(parser, "vid");
			} else if (name.equals("subcategory")) {
				// each subcategory becomes its own item linked to the parent category
				EventData entry_sub = new EventData();
				parser.require(XmlPullParser.START_TAG, ns, "subcategory");
				// Consumes every child of the subcategory up to its end tag. readSubEntry either
				// reads each child or skips it.
				while(parser.next() != XmlPullParser.END_TAG) {
					if(parser.getEventType() != XmlPullParser.START_TAG) {
						 continue;
					}
					readSubEntry(parser, entry_sub);
					// Assigned once per child element, so a subcategory with no child elements
					// never receives a parentID here.
					entry_sub.parentID = parentID;
				}
				list.add(entry_sub);
			} else {
				 skip(parser);
			}
		}
		return list;

	}
	
	/**
	 * Expects the parser on a child start tag. It fills one field or skips the element and returns
	 * the same entry it was given.
	 */
	private EventData readSubEntry(XmlPullParser parser, EventData entry) throws XmlPullParserException, IOException {
		String name = parser.getName();
		if (name.equals("tid")) {
			entry.nid = Long.parseLong(getText(parser,"tid"));
		} else if (name.equals("count")) {
			entry.count = Integer.parseInt(getText(parser,"count"));
		} else if (name.equals("name")) {
			entry.title = getText(parser, "name");
		} else if (name.equals("vid")) {
			entry.node_vid = getText(parser, "vid");
		} else {
			 skip(parser);
		}
		return entry;
	}
	
	/**
	 * The location_* tags fill the same address fields that events use. "category" goes to
	 * categoryName rather than category.
	 */
	private LocationData readLocation(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "location");
		LocationData entry = new LocationData();
		entry.node_type = "location";
		while (parser.next() != XmlPullParser.END_TAG) {
			if(parser.getEventType() != XmlPullParser.START_TAG) {
				 continue;
			}
			String name = parser.getName();
			if (name.equals("nid")) {
				entry.nid = Long.parseLong(getText(parser, "nid"));
			} else if (name.equals("changed")) {
				entry.changed = getText(parser, "changed");
			} else if (name.equals("title")) {
				entry.title = getText(parser, "title");
			} else if (name.equals("tid")) {
				entry.tid = getText(parser, "tid");
			} else if (name.equals("twitter")) {
				entry.twitter = getText(parser, "twitter");
			} else if (name.equals("cross_street")) {
				entry.cross_street = getText(parser, "cross_street");
			} else if (name.equals("facebook")) {
				entry.facebook = getText(parser, "facebook");
			} else if (name.equals("sunday")) {
				entry.sunday = getText(parser, "sunday");
			} else if (name.equals("monday")) {
				entry.monday = getText(parser, "monday");
			} else if (name.equals("tuesday")) {
				entry.tuesday = getText(parser, "tuesday");
			} else if (name.equals("wednesday")) {
				entry.wednesday = getText(parser, "wednesday");
			} else if (name.equals("thursday")) {
				entry.thursday = getText(parser, "thursday");
			} else if (name.equals("friday")) {
				entry.friday = getText(parser, "friday");
			} else if (name.equals("saturday")) {
				entry.saturday = getText(parser, "saturday");
			} else if (name.equals("meeting_space")) {
				entry.meeting_space = getText(parser, "meeting_space");
			} else if (name.equals("open_table_url")) {
				entry.open_table_url = getText(parser, "open_table_url");
			} else if (name.equals("description")) {
				entry.description = getText(parser, "description");
			} else if (name.equals("culturepass")) {
				entry.culturepass = getText(parser, "culturepass");
			} else if (name.equals("constituent_id")) {
				entry.constituent_id = getText(parser, "constituent_id");
			} else if (name.equals("phone")) {
				entry.phone = getText(parser, "phone");
			} else if (name.equals("url")) {
				entry.url = getText(parser, "url");
			} else if (name.equals("image")) {
				entry.image = getText(parser, "image");
			} else if (name.equals("fax")) {
				entry.fax = getText(parser, "fax");
			} else if (name.equals("email")) {
				entry.email = getText(parser, "email");
			} else if (name.equals("location_city")) {
				entry.city = getText(parser, "location_city");
			} else if (name.equals("location_zip")) {
				entry.postal_code = getText(parser, "location_zip");
			} else if (name.equals("location_province")) {
				entry.province = getText(parser, "location_province");
			} else if (name.equals("location_country")) {
				entry.country = getText(parser, "location_country");
			} else if (name.equals("location_street")) {
				entry.street = getText(parser, "location_street");
			} else if (name.equals("location_additional")) {
				entry.additional = getText(parser, "location_additional");
			} else if (name.equals("location_latitude")) {
				entry.latitude = getText(parser, "location_latitude");				
			}
			else if (name.equals("location_longitude")) {
				entry.longitude = getText(parser, "location_longitude");
			}
			else if (name.equals("category")){
				entry.categoryName = getText(parser,"category");
			}
			else {
				skip(parser);
			}
		}
		return entry;
	}

	/**
	 * Reads nid, link, copy and node_type; it skips every other child.
	 */
	private AlertData readAlert(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "alert");
		AlertData entry = new AlertData();
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("nid")) {
				entry.nid = Long.parseLong(getText(parser, "nid"));
			} else if (name.equals("link")) {
				entry.link = getText(parser, "link");
			} else if (name.equals("copy")) {
				entry.copy  = getText(parser, "copy");
			} else if (name.equals("node_type")) {
				entry.node_type = getText(parser, "node_type");
			} else {
				skip(parser);
			}
		}
		return entry;
	}
	
	/**
	 * The second require ensures that the element held only text. If the element has a child
	 * element, readText leaves the parser on the child's start tag and this require throws.
	 */
	private String getText(XmlPullParser parser,String tag) throws IOException, XmlPullParserException{
		parser.require(XmlPullParser.START_TAG, ns, tag);
		String title = readText(parser);
		parser.require(XmlPullParser.END_TAG, ns, tag);
		return title;
		
	}

	/**
	 * For an empty element, next() returns the END_TAG straight away, so "" is returned with the
	 * parser already on that end tag. When there is text, nextTag moves the parser past the text
	 * to the end tag.
	 */
	private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		String text = "";
		if (parser.next() == XmlPullParser.TEXT) {
			text = parser.getText();
			parser.nextTag();
		}
		return text;
	}

	/**
	 * Consumes the current element and all of its descendants, leaving the parser on the matching
	 * end tag so the caller's next() continues with the following sibling. For example, on
	 * <a><b/><c>x</c></a> the depth goes 1, 2, 1, 2, 1, 0 and stops at </a>. Calling it anywhere
	 * but on a start tag throws IllegalStateException.
	 */
	private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}
}
