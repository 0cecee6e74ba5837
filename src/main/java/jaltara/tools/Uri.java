/*
 * Holds a URI split into scheme, host, port, path, query and fragment, either parsed from a string
 * with one regex or set directly. resolve builds a new Uri by joining a relative reference to this
 * object's scheme, host, port and path directory. toString reassembles the parts and skips any
 * that are null or empty. A port of -1 means no port.
 */
package jaltara.tools;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Uri implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * scheme:[//host:port]path[?query][#fragment]
	 */
	private static Pattern URI_REGEX = Pattern
			.compile(
					"(?:^(\\w+):(?://)?([^:/\\?&]+)(?::(\\d+))?)?([^\\?#]*)\\??([^#]*)(?:#(.*))?$",
					Pattern.DOTALL + Pattern.MULTILINE);

	private String scheme;
	private String host;
	private int port;
	private String path;
	private String query;
	private String fragment;

	public static Uri create(String uri) {
		return new Uri(uri);
	}

	public Uri() {
		scheme = null;
		host = null;
		port = -1;
		path = null;
		query = null;
		fragment = null;
	}

	public Uri(String scheme, String host, int port, String path, String query) {
		this.scheme = scheme;
		this.host = host;
		this.port = port;
		this.path = path;
		this.query = query;
		this.fragment = null;
	}

	public Uri(String scheme, String host, int port, String path, String query,
			String fragment) {
		this.scheme = scheme;
		this.host = host;
		this.port = port;
		this.path = path;
		this.query = query;
		this.fragment = fragment;
	}

	public Uri(String uri) {
		Matcher match = URI_REGEX.matcher(uri);
		if (match.find()) {
			scheme = match.group(1);
			host = match.group(2);
			String sport = match.group(3);
			path = match.group(4);
			query = match.group(5);
			fragment = match.group(6);
			if (StringTools.isNullOrEmpty(scheme))
				scheme = null;
			if (StringTools.isNullOrEmpty(host))
				host = null;
			if (StringTools.isNullOrEmpty(sport))
				port = -1;
			else
				port = Integer.parseInt(sport);
			if (StringTools.isNullOrEmpty(path))
				path = null;
			if (StringTools.isNullOrEmpty(query))
				query = null;
			if (StringTools.isNullOrEmpty(fragment))
				fragment = null;
		} else {
			scheme = null;
			host = null;
			port = -1;
			path = null;
			query = null;
			fragment = null;
		}
	}

	/**
	 * Absolute here means only that a scheme is present; a host alone does not count.
	 */
	public boolean isAbsolute() {
		return !StringTools.isNullOrEmpty(scheme);
	}

	/**
	 * An absolute argument is returned itself rather than a copy; otherwise the result takes
	 * scheme, host and port from this object and path, query and fragment from the relative
	 * reference.
	 */
	public Uri resolve(Uri relative) {
		if (relative.isAbsolute())
			return relative;

		Uri nuri = new Uri();
		nuri.scheme = this.scheme;
		nuri.host = this.host;
		nuri.port = this.port;

		String rpath = relative.getRawPath();
		// An empty relative path becomes "/", so it resolves to the root rather than to the
		// current document.
		if (rpath == null || rpath.length() == 0)
			rpath = "/";

		if (rpath == null || !rpath.startsWith("/")) {

			String p = this.path;
			if (p == null || p.length() == 0)
				p = "/";

			// i marks the last '/' of the base path, so everything up to and including it is the
			// base directory.
			int i = p.lastIndexOf('/');

			// strip leading "./" and "../" segments from the relative path
			int j = 0;
			int m = rpath.length();
			// Each leading "./" is skipped, and each "../" moves i back to the previous '/' of the
			// base, staying put at the first one; for base "/a/b/c" and "../d", i goes from 4 to
			// 2, which gives "/a/d".
			while (j < m && rpath.charAt(j) == '.' && j + 1 < m) {
				char c1 = rpath.charAt(j + 1);
				if (c1 == '/') {
					j += 2;
				} else if (c1 == '.' && (j + 2 < m) && rpath.charAt(j + 2) == '/') {
					int i1 = p.lastIndexOf('/', i - 1);
					if (i1 != -1)
						i = i1;
					j += 3;
				} else
					break;
			}

			String newp = p.substring(0, i + 1) + rpath.substring(j);

			nuri.path = newp;
		} else {
			nuri.path = rpath;
		}

		// Query and fragment always come from the relative reference, so a base query is dropped
		// even when the relative reference has none.
		nuri.query = relative.query;
		nuri.fragment = relative.fragment;

		return nuri;
	}

	public String getScheme() {
		return scheme;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getRawPath() {
		return path;
	}

	public void setRawPath(String path) {
		this.path = path;
	}

	public String getRawQuery() {
		return query;
	}

	public void setRawQuery(String query) {
		this.query = query;
	}

	public String getRawFragment() {
		return fragment;
	}

	public void setRawFragment(String fragment) {
		this.fragment = fragment;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// The scheme is always followed by "://", whether or not the parsed string contained the
		// slashes.
		if (!StringTools.isNullOrEmpty(scheme)) {
			sb.append(scheme);
			sb.append("://");
		}
		if (!StringTools.isNullOrEmpty(host))
			sb.append(host);
		if (port != -1) {
			sb.append(':');
			sb.append(Integer.toString(port));
		}
		if (!StringTools.isNullOrEmpty(path))
			sb.append(path);
		if (!StringTools.isNullOrEmpty(query)) {
			sb.append('?');
			sb.append(query);
		}
		if (!StringTools.isNullOrEmpty(fragment)) {
			sb.append('#');
			sb.append(fragment);
		}
		return sb.toString();
	}
}
