/*
 * Stand-in for the web services the app calls, which cannot be had here: the maker's Mashup SOAP
 * service (portal.example), its service-status check (status.example) and Twitter's REST API as
 * twitter4j 2.1.12 calls it (api.twitter.com). Plain JDK only. It listens on 127.0.0.1 and the app
 * reaches it as its HTTP proxy (http.proxyHost/http.proxyPort), so it answers by host and path.
 * Everything it answers is computed from what it was sent and kept in memory.
 *
 * The app calls the Mashup service over HTTPS and twitter4j always asks for its xAuth token over
 * HTTPS, which a plain proxy cannot answer: httpsAsHttp() has the JVM send https requests as plain
 * http, so that they reach it too.
 *
 * Run on its own: java stubs/server/WebServiceStandIn.java PORT [Unusable]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class WebServiceStandIn {

	/** A Mashup account as JoinMember stored it; the password is the MD5 the app sends. */
	public static class Account {
		public String id, passwordMd5, email, question, answer;
	}

	/** A ride upload: its header fields, its point rows and, once closed, its key. */
	public static class Ride {
		public String user, key;
		public final Map<String, String> header = new LinkedHashMap<>();
		public final List<String> points = new ArrayList<>();
	}

	/** An uploaded photo: its title, comment, position and the MD5 of its data. */
	public static class Photo {
		public String user, title, comment, latitude, longitude, md5;
		public int size;
	}

	/** A status posted to Twitter. */
	public static class Status {
		public String user, text;
	}

	public final Map<String, Account> accounts = Collections.synchronizedMap(new LinkedHashMap<>());
	public final Map<String, Ride> rides = Collections.synchronizedMap(new LinkedHashMap<>());
	public final List<Photo> photos = Collections.synchronizedList(new ArrayList<>());
	public final List<Status> statuses = Collections.synchronizedList(new ArrayList<>());
	private final Map<String, String> twitterTokens = Collections.synchronizedMap(new LinkedHashMap<>());
	private volatile String serviceState = "Usable";
	private final HttpServer server;

	public WebServiceStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	public static void main(String[] args) throws IOException {
		WebServiceStandIn standIn = new WebServiceStandIn(Integer.parseInt(args[0]));
		if (args.length > 1)
			standIn.setServiceState(args[1]);
		standIn.start();
		System.out.println("web-service stand-in on 127.0.0.1:" + standIn.getPort());
	}

	/** Sends the JVM's https requests as plain http, through the proxy like the others. */
	public static void httpsAsHttp() {
		try {
			URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL url) throws IOException {
					return new URL("http", url.getHost(), url.getPort(), url.getFile()).openConnection();
				}

				@Override
				protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
					return new URL("http", url.getHost(), url.getPort(), url.getFile()).openConnection(proxy);
				}
			});
		} catch (Error alreadySet) {
			// The JVM takes one factory only; an earlier call set it.
		}
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** "Usable", or "Unusable" to have the status check ask the app to show its notice. */
	public void setServiceState(String state) {
		serviceState = state;
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		int code = 200;
		String answer;
		try {
			if ("api.twitter.com".equals(host)) {
				answer = twitter(uri.getPath(), form(body), exchange.getRequestHeaders().getFirst("Authorization"));
			} else if ("portal.example".equals(host) || "status.example".equals(host)) {
				answer = soap(body);
			} else {
				code = 404;
				answer = "unknown host " + host;
			}
		} catch (SecurityException e) {
			code = 401;
			answer = e.getMessage();
		} catch (Exception e) {
			code = 500;
			answer = String.valueOf(e);
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String soap(String body) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element envelope = factory.newDocumentBuilder()
				.parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		Element request = firstElement(firstElement(envelope));
		Map<String, String> p = new LinkedHashMap<>();
		for (Node n = request.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				p.put(n.getLocalName(), n.getTextContent());
		String op = request.getLocalName();
		String result = op.equals("GetServiceActivity") ? serviceActivity() : escape(answer(op, p));
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><" + op + "Response xmlns=\"" + request.getNamespaceURI() + "\"><" + op + "Result>" + result
				+ "</" + op + "Result></" + op + "Response></soap:Body></soap:Envelope>";
	}

	private String serviceActivity() {
		return "<State>" + serviceState + "</State><Notice><ko>서비스 점검 중입니다.</ko><ja>サービスはメンテナンス中です。</ja>"
				+ "<es>El servicio está en mantenimiento.</es><en>The service is under maintenance.</en></Notice>";
	}

	private String answer(String op, Map<String, String> p) {
		switch (op) {
		case "ExistCheckLoginID":
			return yesNo(accounts.containsKey(p.get("loginID")));
		case "ExistCheckEmail":
		case "EmailCheck":
			return yesNo(byEmail(p.get("email")) != null);
		case "JoinMember": {
			if (accounts.containsKey(p.get("loginID")))
				return "N";
			Account account = new Account();
			account.id = p.get("loginID");
			account.passwordMd5 = p.get("loginPWD");
			account.email = p.get("email");
			account.question = p.get("question");
			account.answer = p.get("answer");
			accounts.put(account.id, account);
			return "Y";
		}
		case "Login":
			return yesNo(authorized(p.get("loginID"), p.get("password")));
		case "AndroidFindMiaID": {
			Account account = byEmail(p.get("email"));
			return account == null ? "" : account.id;
		}
		case "CheckPasswordQnA":
			return yesNo(qnaMatches(p));
		case "ChangePassword":
			if (!qnaMatches(p))
				return "N";
			accounts.get(p.get("miaID")).passwordMd5 = p.get("pwd");
			return "Y";
		case "FindQuestion": {
			Account account = byEmail(p.get("email"));
			return account == null ? "" : account.question;
		}
		case "AnswerConfirm": {
			Account account = byEmail(p.get("email"));
			return yesNo(account != null && account.answer.equals(p.get("answer")));
		}
		case "ExistsRouteCheck":
			synchronized (rides) {
				for (Ride ride : rides.values())
					if (ride.key != null && ride.user.equals(p.get("loginID"))
							&& ride.header.get("starttime").equals(p.get("startTime"))
							&& ride.header.get("endtime").equals(p.get("endTime"))
							&& lastPosition(ride).equals(p.get("lastLatitude") + "," + p.get("lastLongitude")))
						return ride.key;
			}
			return "[[none]]";
		case "PhotoUpload": {
			if (!authorized(p.get("loginID"), md5(p.get("loginPWD"))))
				return "N";
			byte[] data = Base64.getDecoder().decode(p.get("base64Data"));
			Photo photo = new Photo();
			photo.user = p.get("loginID");
			photo.title = p.get("title");
			photo.comment = p.get("comment");
			photo.latitude = p.get("latitude");
			photo.longitude = p.get("longitude");
			photo.size = data.length;
			photo.md5 = md5(data);
			photos.add(photo);
			return "md5:" + photo.md5;
		}
		case "RouteDataUploadStep1": {
			if (!authorized(p.get("miaID"), p.get("miaPWD")))
				return "N";
			Ride ride = new Ride();
			ride.user = p.get("miaID");
			ride.header.putAll(p);
			ride.header.remove("miaPWD");
			rides.put(p.get("routekey"), ride);
			return "Y";
		}
		case "RouteDataUploadStep2": {
			Ride ride = rides.get(p.get("routekey"));
			if (ride == null || ride.key != null || !authorized(p.get("miaID"), p.get("miaPWD")))
				return "N";
			for (String row : p.get("routedata").split("\\|"))
				ride.points.add(row);
			return "Y";
		}
		case "AndroidRouteDataUploadStep3_appInfoVer": {
			Ride ride = rides.get(p.get("routekey"));
			if (ride == null || ride.key != null || !authorized(p.get("miaID"), p.get("miaPWD")))
				return "N";
			ride.key = md5(p.get("routekey"));
			return ride.key;
		}
		case "GetRouteInfo2":
			synchronized (rides) {
				for (Ride ride : rides.values())
					if (p.get("routeIDXmd5").equals(ride.key))
						return String.join("::", ride.header.get("routename"), ride.header.get("description"),
								ride.header.get("starttime"), ride.header.get("endtime"), ride.header.get("elapsedtime"),
								ride.header.get("totaldistance"), ride.header.get("maxspeed"), ride.header.get("avgspeed"));
			}
			return "";
		default:
			throw new IllegalArgumentException("no operation " + op);
		}
	}

	/** "latitude,longitude" of a ride's last point row (altitude,latitude,longitude,...). */
	private static String lastPosition(Ride ride) {
		if (ride.points.isEmpty())
			return "0.0,0.0";
		String[] row = ride.points.get(ride.points.size() - 1).split(",");
		return row[1] + "," + row[2];
	}

	private boolean authorized(String id, String passwordMd5) {
		Account account = accounts.get(id);
		return account != null && account.passwordMd5.equals(passwordMd5);
	}

	private boolean qnaMatches(Map<String, String> p) {
		Account account = accounts.get(p.get("miaID"));
		return account != null && account.email.equals(p.get("email")) && account.question.equals(p.get("question"))
				&& account.answer.equals(p.get("answer"));
	}

	private Account byEmail(String email) {
		synchronized (accounts) {
			for (Account account : accounts.values())
				if (account.email.equalsIgnoreCase(email))
					return account;
		}
		return null;
	}

	/** xAuth access token for any non-empty user and password, then status updates with it. */
	private String twitter(String path, Map<String, String> params, String authorization) {
		if (path.endsWith("/oauth/access_token")) {
			String user = params.get("x_auth_username");
			String password = params.get("x_auth_password");
			if (user == null || user.isEmpty() || password == null || password.isEmpty())
				throw new SecurityException("Invalid user name or password");
			String token = md5(user + ":" + password + ":" + twitterTokens.size());
			twitterTokens.put(token, user);
			// Unlike Twitter's user ids, user_id here is just the count of tokens handed out so
			// far.
			return "oauth_token=" + token + "&oauth_token_secret=" + md5(token) + "&user_id=" + (twitterTokens.size())
					+ "&screen_name=" + user;
		}
		if (path.endsWith("/statuses/update.json")) {
			// Only the oauth_token in the Authorization header is read; unlike Twitter, the OAuth
			// signature, nonce and timestamp are never checked.
			String user = authorization == null ? null
					: twitterTokens.get(authorization.replaceAll(".*oauth_token=\"([^\"]*)\".*", "$1"));
			if (user == null)
				throw new SecurityException("Could not authenticate you.");
			Status status = new Status();
			status.user = user;
			status.text = params.get("status");
			// Unlike Twitter, which refuses a status that repeats the user's last one, every text
			// is taken here, repeats included.
			statuses.add(status);
			String created = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH).format(new Date());
			// The answer holds only a few of the fields Twitter returns for a status: ids count up
			// from 1 in order of posting, and the user id is always 1.
			return "{\"id\":" + statuses.size() + ",\"text\":\"" + status.text.replace("\\", "\\\\").replace("\"", "\\\"")
					+ "\",\"created_at\":\"" + created + "\",\"source\":\"web\",\"truncated\":false,\"favorited\":false,"
					+ "\"user\":{\"id\":1,\"name\":\"" + user + "\",\"screen_name\":\"" + user + "\",\"created_at\":\""
					+ created + "\"}}";
		}
		throw new IllegalArgumentException("no Twitter call " + path);
	}

	private static Map<String, String> form(String body) {
		Map<String, String> params = new LinkedHashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return params;
	}

	private static Element firstElement(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		throw new IllegalArgumentException("no element in " + parent.getLocalName());
	}

	private static String yesNo(boolean yes) {
		return yes ? "Y" : "N";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String md5(String s) {
		return md5(s.getBytes(StandardCharsets.UTF_8));
	}

	static String md5(byte[] data) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
