/*
 * Stand-in for the app's content server, which cannot be had here. It answers the URLs the app
 * builds (any host name) from the XML files of a data folder, computing every answer from them:
 *   events.xml    <channel> of <item>: node_type event is an ordinary event, any other a special one
 *   places.xml    <channel> of <location>, each filed under the term ids listed in <terms>
 *   taxonomy.xml  <channel> of <category> (tid, name, vid) with <subcategory> children
 *   alert.xml     <channel> with the current <alert> (nid, link, copy, node_type); none means no alert
 *   pictures/     files served by name to the URLs the feeds give
 * Subscribers to the newsletter are recorded in subscribers.txt.
 * Run alone: java stubs/java/feedserver/FeedServer.java PORT DATA_FOLDER
 */
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FeedServer implements HttpHandler {

	private final File dataDir;
	private final HttpServer server;

	public FeedServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
	}

	public static void main(String[] args) throws IOException {
		new FeedServer(Integer.parseInt(args[0]), new File(args[1])).start();
		System.out.println("Feed server on 127.0.0.1:" + args[0] + " serving " + args[1]);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getRawPath().substring(1).split("/");
		for (int i = 0; i < path.length; i++) {
			// each segment decoded on its own, so an encoded "/" stays inside its search term
			path[i] = URLDecoder.decode(path[i].replace("+", "%2B"), StandardCharsets.UTF_8);
		}
		try {
			String feed = path[0];
			if (feed.equals("event-timestamp")) {
				reply(exchange, 200, "text/plain", Long.toString(timestamp()));
			} else if (feed.equals("nyda_iphone_prep_events")) {
				replyXml(exchange, events(true, null));
			} else if (feed.equals("nyda_iphone_special_events")) {
				replyXml(exchange, events(false, null));
			} else if (feed.equals("nyda_iphone_location_taxonomy")) {
				replyXml(exchange, taxonomy());
			} else if (feed.equals("nyda_iphone_location_by_term")) {
				replyXml(exchange, places(path[1], null, null));
			} else if (feed.equals("nyda_iphone_location_by_term_comparison")) {
				replyXml(exchange, places(path[1], path[2], null));
			} else if (feed.equals("nyda_iphone_search") && path[1].equals("event")) {
				replyXml(exchange, events(null, path.length > 2 ? path[2] : ""));
			} else if (feed.equals("nyda_iphone_search") && path[1].equals("location")) {
				replyXml(exchange, places(null, null, path.length > 2 ? path[2] : ""));
			} else if (feed.equals("nyda_iphone_alerts")) {
				replyXml(exchange, alert());
			} else if (feed.equals("nyda_iphone_newsletter_subscription")) {
				reply(exchange, 200, "text/plain", subscribe(query(exchange.getRequestURI().getRawQuery())));
			} else {
				picture(exchange, path[path.length - 1]);
			}
		} catch (Exception e) {
			reply(exchange, 500, "text/plain", e.toString());
		}
	}

	/** The data's last change, in seconds. */
	private long timestamp() {
		long last = 0;
		for (String name : new String[] {"events.xml", "places.xml", "taxonomy.xml"}) {
			last = Math.max(last, new File(dataDir, name).lastModified());
		}
		return last / 1000;
	}

	/**
	 * ordinary true gives the ordinary events as item, false the special ones as event_node (whose
	 * link the feed names url); null gives every event whose title or description holds term.
	 */
	private Document events(Boolean ordinary, String term) throws Exception {
		Document out = channel();
		for (Element item : children(load("events.xml"), "item")) {
			boolean isOrdinary = "event".equals(text(item, "node_type"));
			if (ordinary == null ? matches(item, term) : ordinary == isOrdinary) {
				Element copy = (Element) out.importNode(item, true);
				if (Boolean.FALSE.equals(ordinary)) {
					out.renameNode(copy, null, "event_node");
					for (Element link : children(copy, "link")) {
						out.renameNode(link, null, "url");
					}
				}
				out.getDocumentElement().appendChild(copy);
			}
		}
		return out;
	}

	/** Categories and subcategories, each with the count of places filed under its tid. */
	private Document taxonomy() throws Exception {
		List<Element> places = children(load("places.xml"), "location");
		Document out = channel();
		for (Element category : children(load("taxonomy.xml"), "category")) {
			Element copy = (Element) out.importNode(category, true);
			addCount(copy, places);
			for (Element sub : children(copy, "subcategory")) {
				addCount(sub, places);
			}
			out.getDocumentElement().appendChild(copy);
		}
		return out;
	}

	private void addCount(Element term, List<Element> places) {
		int count = 0;
		for (Element place : places) {
			if (filedUnder(place, text(term, "tid"))) count++;
		}
		Element element = term.getOwnerDocument().createElement("count");
		element.setTextContent(Integer.toString(count));
		term.insertBefore(element, children(term, "tid").get(0).getNextSibling());
	}

	/** Places filed under first (and second, when given), or whose title or description holds term. */
	private Document places(String first, String second, String term) throws Exception {
		Document out = channel();
		for (Element place : children(load("places.xml"), "location")) {
			boolean wanted = term != null ? matches(place, term)
					: filedUnder(place, first) && (second == null || filedUnder(place, second));
			if (wanted) {
				Element copy = (Element) out.importNode(place, true);
				for (Element terms : children(copy, "terms")) {
					copy.removeChild(terms);
				}
				out.getDocumentElement().appendChild(copy);
			}
		}
		return out;
	}

	/** The current alert; with none in the data, one whose copy is empty. */
	private Document alert() throws Exception {
		Document out = channel();
		File file = new File(dataDir, "alert.xml");
		List<Element> alerts = file.exists() ? children(load("alert.xml"), "alert") : new ArrayList<Element>();
		if (alerts.isEmpty()) {
			Element alert = out.createElement("alert");
			for (String name : new String[] {"nid", "link", "copy", "node_type"}) {
				Element child = out.createElement(name);
				child.setTextContent(name.equals("nid") ? "0" : name.equals("node_type") ? "alert" : "");
				alert.appendChild(child);
			}
			out.getDocumentElement().appendChild(alert);
		} else {
			out.getDocumentElement().appendChild(out.importNode(alerts.get(0), true));
		}
		return out;
	}

	private String subscribe(Map<String, String> query) throws IOException {
		String email = query.get("email");
		File file = new File(dataDir, "subscribers.txt");
		if (file.exists()) {
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				if (line.split(",")[0].equalsIgnoreCase(email)) {
					return email + " is already subscribed.";
				}
			}
		}
		String line = email + "," + query.get("first") + "," + query.get("last") + "\n";
		Files.write(file.toPath(), line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		return "Thank you! " + email + " has been added to our newsletter.";
	}

	private void picture(HttpExchange exchange, String name) throws IOException {
		File file = new File(new File(dataDir, "pictures"), name);
		if (!name.isEmpty() && file.isFile()) {
			byte[] body = Files.readAllBytes(file.toPath());
			String type = Files.probeContentType(file.toPath());
			exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream os = exchange.getResponseBody();
			os.write(body);
			os.close();
		} else {
			reply(exchange, 404, "text/plain", "Not found");
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}

	private static boolean filedUnder(Element place, String tid) {
		for (String term : text(place, "terms").split(",")) {
			if (term.trim().equals(tid)) return true;
		}
		return false;
	}

	private static boolean matches(Element item, String term) {
		String wanted = term.toLowerCase();
		return text(item, "title").toLowerCase().contains(wanted) || text(item, "description").toLowerCase().contains(wanted);
	}

	private static String text(Element parent, String name) {
		List<Element> found = children(parent, name);
		return found.isEmpty() ? "" : found.get(0).getTextContent();
	}

	private static List<Element> children(Node parent, String name) {
		if (parent instanceof Document) parent = ((Document) parent).getDocumentElement();
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getTagName().equals(name)) list.add((Element) n);
		}
		return list;
	}

	private Document load(String name) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dataDir, name));
	}

	private static Document channel() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		doc.appendChild(doc.createElement("channel"));
		return doc;
	}

	private void replyXml(HttpExchange exchange, Document doc) throws Exception {
		StringWriter writer = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(writer));
		reply(exchange, 200, "text/xml; charset=utf-8", writer.toString());
	}

	private static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}
}
