/*
 * Builds a cookie from a Set-Cookie style string: the first name=value pair gives the cookie's
 * name and value, and later attributes adjust domain, path and expiry. init sets defaults from the
 * request URI first, then overrides them per attribute. domainMatches limits which domain
 * attributes are accepted. Expiry is an absolute time in milliseconds, taken from the first date
 * pattern that parses.
 */
package jaltara.http;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jaltara.tools.StringTools;
import jaltara.tools.Uri;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Cookie implements Serializable {
	
	private static Log log = LogFactory.getLog(Cookie.class);
	private static final long serialVersionUID = 1L;

	private String name, value, domain, path;
	/**
	 * Absolute expiry in epoch milliseconds; HttpState compares it with the current time.
	 */
	private long expires;
	
	/**
	 * These patterns are tried in this order, and the first one that parses sets the expiry. A
	 * SimpleDateFormat is not thread-safe, so each is locked while it parses.
	 */
	private static SimpleDateFormat[] SDF = { 
		new SimpleDateFormat("EEE, d MMM yy HH:mm:ss zzz", Locale.US),
		new SimpleDateFormat("EEE, d-MMM-yy HH:mm:ss zzz", Locale.US),
		new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss zzz", Locale.US),	
		new SimpleDateFormat("EEE, d-MMM-yyyy HH:mm:ss zzz", Locale.US),
		new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss", Locale.US),
		new SimpleDateFormat("EEE, d-MMM-yyyy HH:mm:ss", Locale.US),	
		new SimpleDateFormat("EEE, d M y HH:mm:ss zzz", Locale.US),
		new SimpleDateFormat("EEE, d-M-y HH:mm:ss zzz", Locale.US),
		new SimpleDateFormat("EEE, d M y HH:mm:ss", Locale.US),	
		new SimpleDateFormat("EEE, d-M-y HH:mm:ss", Locale.US),
		new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.US),
		new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy zzz", Locale.US),
		new SimpleDateFormat("EEE,dd-MMM-yyyy HH:mm:ss zzz", Locale.US)
	};

	/** default lifespan - 20 days */
	private static long DEFAULT_LIFESPAN = 20 * 24l * 60l * 60l * 1000l; 
	
	/**
	 * Sets only the default expiry; name, value, domain and path stay null until set.
	 */
	public Cookie() {
		expires = System.currentTimeMillis() + DEFAULT_LIFESPAN;
	}
	
	public Cookie(String cookieString, Uri uri) {
		init(cookieString, uri);
	}
	
	public Cookie(String cookieString, String uri) {
		init(cookieString, new Uri(uri));
	}
	
	private void init(String cookieString, Uri uri) {

		expires = System.currentTimeMillis() + DEFAULT_LIFESPAN;
		domain = '.' + uri.getHost();
		path = "/";

		String[] pairs = StringTools.split(cookieString, ";");
		for (int c = 0; c < pairs.length; c++) {
			String s = pairs[c];
			String name, value;
			int x = s.indexOf('=');
			if (x == -1) {
				name = s;
				value = "";
			} else {
				name = s.substring(0, x).trim();
				value = s.substring(x + 1).trim();
			}
			String lname = name.toLowerCase();
			// Only the first pair is the cookie itself; later pairs are attributes whose names are
			// matched through lname.
			if (c == 0) {
				this.name = name;
				this.value = value;
			} else if ("domain".equals(lname)) {
				String d = value.trim();
				// A domain that does not cover the request host leaves the default domain in
				// place.
				if (domainMatches(uri.getHost(), d)) {
					domain = d;
				} else {
					log.warn("Ignoring cookie domain not matching host : " + d);
				}
			} else if ("path".equals(lname)) {
				path = value.trim();
			} else if ("expires".equals(lname)) {
				value = value.trim();
				if (value.length()>0) {
					int i, n;
					for (i = 0, n = SDF.length; i < n; i++) {
						try {
							Date dt;
							synchronized (SDF[i]) {
								dt = SDF[i].parse(value);
							}
							expires = dt.getTime();
							break;
						} catch (Exception ex) {
						}
					}
					// i reaches n only when every pattern threw, so expires keeps its earlier
					// value.
					if (i >= n) {
						log.warn("Failed to parse expires date : " + value);
					}
					// This runs whether or not parsing succeeded, so an unparsed date gives the
					// default lifespan plus 23 hours.
					expires += 23l*60l*60l*1000l; 
				}
			} else if ("secure".equalsIgnoreCase(name)) {
			}
		}
	}    

	private static boolean domainMatches(String host, String cookieDomain) {
		if (host == null || cookieDomain.length() == 0) {
			return false;
		}
		String d = cookieDomain.toLowerCase();
		if (!d.startsWith(".")) {
			d = "." + d;
		}
		return d.length() > 1 && ("." + host.toLowerCase()).endsWith(d);
	}
	
	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public long getExpires() {
		return expires;
	}
	
	public String ToString() {
		return "domain=" + domain + ", path=" + path + ", " + name + "=" + value;
	}
}
