/*
 * Keeps an ordered list of mail header name/value pairs. The list can be filled by parsing a
 * stream, buffer or string, and is written back as "Name: value" lines ending in CRLF. Lookups,
 * replacement and removal match names case-insensitively, and duplicate names stay in insertion
 * order. Helpers for subject, addresses, date and priority are built on getFirstHeader, getHeader,
 * setHeader and removeHeader. Every use of the shared static date formatter is inside a block
 * synchronized on it.
 */
package jaltara.mime;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import jaltara.io.ByteBufferInputStream;
import jaltara.io.LineInputStream;
import jaltara.lang.ByteArray;
import jaltara.tools.StringTools;
import jaltara.util.SequencedComparator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Headers implements Serializable {

	private static Log logger = LogFactory.getLog(Headers.class);
	
	static final long serialVersionUID = 0x01;
	
	/**
	 * Headers in insertion or parse order; the same name may appear more than once, and every
	 * method keeps the relative order of the headers it doesn't touch.
	 */
	private ArrayList<Header> headers = new ArrayList<Header>(16);
	
	private transient boolean modified;
	
	/**
	 * getPriority returns one of these four values, and setPriority clears all priority headers
	 * for any value other than LOW, NORMAL or HIGH.
	 */
	public static final int PRIORITY_UNDEFINED = -1;
	
	public static final int PRIORITY_LOW = 0;
	
	public static final int PRIORITY_NORMAL = 1;
	
	public static final int PRIORITY_HIGH = 2;
	
	/**
	 * Shared by all instances; getSentDate, setSentDate and formatDate each lock on it before
	 * calling parse or format.
	 */
	private static MailDateFormat mailDateFormat = new MailDateFormat();
	
	/**
	 * Default ordering for sortHeaders(); SequencedComparator ranks header names by their place in
	 * this list.
	 */
	private static Comparator<Header> comp = new Comparator<Header>() {
		private SequencedComparator<String> hseq =
			new SequencedComparator<String>(
				new String[] {
					"Return-Path",
					"Received",
					"From",
					"To",
					"Reply-To",
					"Subject",
					"Date",
					"Message-ID",
					"MIME-Version",
					"Content-Type",
					"Content-Transfer-Encoding",
					"Content-Disposition",
					"X-Priority",
					"X-MSMail-Priority",
					"X-Mailer",
					"X-MimeOLE"
				}
			);
		public int compare(Header o1, Header o2) {
			// Only the names are compared, so two headers with the same name rank equal whatever
			// their values.
			return hseq.compare(o1.getName(), o2.getName());
		}
	};

	// Utility for finding non-whitespace index
	private static final int nonWhitespaceIndex(String str, int startIndex) {
		// Returns the first index at or after startIndex whose char is not space, tab, CR or LF,
		// or str.length() if there is none; e.g. ("To:  x", 3) returns 5.
		int n = str.length();
		for (; startIndex < n; startIndex++) {
			char c = str.charAt(startIndex);
			if (c != ' ' && c != '\t'
					&& c != '\r' && c != '\n') {
				break;
			}
		}
		return startIndex;
	}

	public Headers() {
	}

	public Headers(InputStream in, boolean unfoldHeaders) throws IOException {
		// Parsing appends to the list, which is empty here, so the result holds only what the
		// stream yields.
		parse(in, unfoldHeaders);
	}
	
	public Headers(InputStream in) throws IOException {
		this(in, true);
	}

	public Headers(String in, boolean unfoldHeaders) {
		// Unlike the stream constructor, this one throws nothing on read failure: parse(String,
		// boolean) logs the error and keeps whatever was parsed before it.
		parse(in, unfoldHeaders);
	}
	
	public Headers(String in) throws IOException {
		this(in, true);
	}
	
	public Headers(Headers src) {
		// New Header objects are created, so a later setValue on either instance leaves the other
		// unchanged.
		for(Header hdr: src.getAllHeaders()) {
			addHeader(hdr.getName(), hdr.getValue());
		}
	}

	/**
	 * Reads lines until end of input, an empty line, or a column-0 line with no colon. A header is
	 * held as pending until the next header line or the end, so its continuation lines can still
	 * be added to it. Results are appended to any headers already present.
	 */
	public void parse(InputStream in, boolean unfoldHeaders) throws IOException {
		String headerName = null;
		String headerValue = null;
		LineInputStream lis = new LineInputStream(in);
		for (;;) {
			String line = lis.readLine();
			if (line == null || line.length() == 0) {
				break;
			}
			int x = nonWhitespaceIndex(line, 0);
			// Text in column 0 starts a new header, so the previous pending header is stored
			// first, and is then no longer pending.
			if (x == 0) {
				if (headerName != null) {
					headers.add(new Header(headerName, headerValue));
					headerName = null;
				}
				int k = line.indexOf(':');
				// A line in column 0 with no colon ends parsing; the pending header was already
				// stored just above, and this line is dropped.
				if (k == -1) {
					break;
				}
				headerName = line.substring(0, k).trim();
				// The name is trimmed, and the value starts at the first non-whitespace char after
				// the colon, so "Subject:   Hi" gives name "Subject" and value "Hi".
				headerValue = line.substring(nonWhitespaceIndex(line, k + 1));
			} else if (headerValue != null) {
				// continuation line of a folded header
				char c = line.charAt(0);
				if (unfoldHeaders) {
					// Unfolding drops only one leading tab; a space-led line is kept whole. For
					// "Subject: a" followed by "\tb" the value is "ab", and followed by " b" it is
					// "a b".
					if (c == '\t') {
						headerValue += line.substring(1);
					} else {
						headerValue += line;
					}
				} else {
					// Without unfolding, the fold is kept as CRLF plus the original line, e.g.
					// "a\r\n\tb".
					headerValue += "\r\n" + line;
				}
			}
		}
		// The last header is still pending when the loop ends, so it is stored here.
		if (headerName != null) {
			headers.add(new Header(headerName, headerValue));
		}
	}
	
	public void parse(ByteBuffer in, boolean unfoldHeaders) {
		try {
			parse(new ByteBufferInputStream(in), unfoldHeaders);
		} catch (IOException e) {
			// An IOException from the wrapped buffer is rethrown unchecked, so callers need no
			// throws clause.
			throw new RuntimeException("Failed to parse Header", e);
		}
	}

	public void parse(String in, boolean unfoldHeaders) {
		try {
			// With US-ASCII, String.getBytes replaces each char it can't map with '?', so
			// non-ASCII text is parsed in that altered form.
			byte[] ba = in.getBytes("US-ASCII");
			parse(new ByteArrayInputStream(ba), unfoldHeaders);
		} catch (UnsupportedEncodingException e) {
			logger.error("Unexpected error", e);
		} catch (IOException e) {
			logger.error("Unexpected error", e);
		}
	}

	/**
	 * Returns null, not an empty array, when no header matches; otherwise all matching values in
	 * list order.
	 */
	public String[] getHeader(String name) {
		ArrayList<String> matches = null;
		int n = headers.size();
		for (int i = 0; i < n; i++) {
			Header hdr = headers.get(i);
			if (hdr.getName().equalsIgnoreCase(name)) {
				if (matches == null) {
					matches = new ArrayList<String>();
				}
				matches.add(hdr.getValue());
			}
		}
		if (matches == null) {
			return null;
		}
		n = matches.size();
		String[] sa = new String[n];
		for(int i = 0; i < n; i++) { 
			sa[i] = matches.get(i);
		}
		return sa;
	}

	/**
	 * Joins the matching values with delim, e.g. two Received headers "a" and "b" with ", " give
	 * "a, b"; returns null when none match.
	 */
	public String getHeader(String name, String delim) {
		StringBuilder sb = null;
		int n = headers.size();
		for (int i = 0; i < n; i++) {
			Header hdr = headers.get(i);
			if (hdr.getName().equalsIgnoreCase(name)) {
				if (sb == null) {
					sb = new StringBuilder(hdr.getValue());
				} else {
					sb.append(delim);
					sb.append(hdr.getValue());
				}
			}
		}
		if (sb == null) {
			return null;
		}
		return sb.toString();
	}

	public String getFirstHeader(String name) {
		for (Header hdr : headers) {
			if (hdr.getName().equalsIgnoreCase(name)) {
				return hdr.getValue();
			}
		}
		return null;
	}

	public Header getFirstHeaderObject(String name) {
		for (Header hdr : headers) {
			if (hdr.getName().equalsIgnoreCase(name)) {
				return hdr;
			}
		}
		return null;
	}

	public void removeHeader(String name) {
		int n = headers.size();
		for (int i = 0; i < n; i++) {
			Header hdr = headers.get(i);
			if (hdr.getName().equalsIgnoreCase(name)) {
				// After a removal the next element shifts down into slot i, so i and n are both
				// reduced to check that slot again.
				headers.remove(i);
				i--;
				n--;
			}
		}
	}
	
	public void clear() {
		headers.clear();
	}

	public Collection<Header> getAllHeaders() {
		// This is the live list: adding, removing or sorting through the returned collection
		// changes this object.
		return headers;
	}
	
	public void sortHeaders(Comparator<Header> comp) {
		// Collections.sort is stable, so headers the comparator ranks equal, such as repeated
		// Received lines, keep their relative order.
		Collections.sort(headers, comp);
	}

	public void sortHeaders() {
		sortHeaders(comp);
	}

	public void addHeader(String name, String value) {
		headers.add(new Header(name, value));
	}

	/**
	 * The first match keeps its place and its name's case and gets the new value, later matches
	 * are removed, and the header is appended if none matched. Example: To:a, Cc:x, To:b with
	 * setHeader("to", "c") gives To:c, Cc:x.
	 */
	public void setHeader(String name, String value) {
		boolean first = true;
		int n = headers.size();
		for(int i = 0; i < n; i++) {
			Header hdr = headers.get(i);
			if (hdr.getName().equalsIgnoreCase(name)) {
				if (first) {
					hdr.setValue(value);
					first = false;
				} else {
					headers.remove(i);
					i--;
					n--;
				}
			}
		}
		if (first) {
			headers.add(new Header(name, value));
		}
	}

	/**
	 * Inserts in front of the first header named before, or appends when there is none.
	 */
	public void addHeaderBefore(String name, String value, String before) {
		int n = headers.size();
		int i = 0;
		for (; i < n; i++) {
			Header hdr = headers.get(i);
			if (hdr.getName().equalsIgnoreCase(before)) {
				hdr = new Header(name, value);
				headers.add(i, hdr);
				break;
			}
		}
		if (i == n) {
			headers.add(new Header(name, value));
		}
	}

	/**
	 * Searches backwards, so the new header goes right after the last header named after, or at
	 * the end when there is none.
	 */
	public void addHeaderAfter(String name, String value, String after) {
		int n = headers.size();
		int i = n-1;
		for (; i >= 0; i--) {
			Header hdr = headers.get(i);
			if (hdr.getName().equalsIgnoreCase(after)) {
				hdr = new Header(name, value);
				headers.add(i+1, hdr);
				break;
			}
		}
		if (i < 0) {
			headers.add(new Header(name, value));
		}
	}

	public void setHeaderBefore(String name, String value, String before) {
		// All existing headers with this name are removed first, so exactly one remains after the
		// insert.
		removeHeader(name);
		addHeaderBefore(name, value, before );
	}

	public void setHeaderAfter(String name, String value, String after) {
		removeHeader(name);
		addHeaderAfter(name, value, after );
	}

	/**
	 * Each source header goes through setHeader, so repeated names in the source collapse to one
	 * header: source Received:a, Received:b leaves the target with one Received header whose value
	 * is "b".
	 */
	public void merge(Headers source) {
		int n = source.headers.size();
		for (int i = 0; i < n; i++) {
			Header header = source.headers.get(i);
			setHeader(header.getName(), header.getValue());
		}
	}

	public void writeTo(OutputStream out) throws IOException {
		int n = headers.size();
		for (int i = 0; i < n; i++) {
			Header hdr = headers.get(i);
        	// Each header is written as name, colon, space, value, then CRLF.
        	out.write(StringTools.stringToAscii(hdr.getName()));
        	out.write(':');
        	out.write(' ');
        	out.write(StringTools.stringToAscii(hdr.getValue()));
        	out.write('\r');
        	out.write('\n');
		}
	}
	
	public void writeTo(ByteArray output) {
		int n = headers.size();
		for (int i = 0; i < n; i++) {
			Header hdr = headers.get(i);
        	String sname = hdr.getName();
        	String svalue = hdr.getValue();
        	// A null value is written as an empty value, giving "Name: " plus CRLF.
        	if (svalue == null) {
        		svalue = "";
        	}
        	output.add(sname);
        	output.add(Constants.COLON_SPACE);
        	output.add(svalue);
        	output.add(Constants.CRLF);
		}
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		int n = headers.size();
		for (int i = 0; i < n; i++) {
			Header hdr = headers.get(i);
			sb.append(hdr.getName());
			sb.append(": ");
			// StringBuilder.append writes "null" for a null value.
			sb.append(hdr.getValue());
			sb.append("\r\n");
		}
		return sb.toString();
	}
	
	public void setSubject(String subject) {
		// A null subject removes every Subject header instead of storing a null value.
		if (subject == null) {
			removeHeader("Subject");
		} else {
			setHeader("Subject", subject);
		}
	}
	
	public String getSubject() {
		return getFirstHeader("Subject");
	}

	public void setEncodeSubject(String subject, String mimeCharset, char encoding) throws UnsupportedEncodingException {
		setSubject(encodeSubject(subject, mimeCharset, encoding));
	}
	
	public void setEncodeSubject(String subject) {
		setSubject(encodeSubject(subject));
	}
	
	public String getDecodedSubject() {
		String subject = getSubject();
		try {
			// The subject is decoded first and then unfolded; when its charset is not supported,
			// the raw header value is returned.
			return subject == null ? null :
				MimeUtility.unfold(
					MimeUtility.decodeString(subject)
				);
		} catch(UnsupportedEncodingException ex) {
			logger.error("Unsupported subject decoding : " + subject);
			return subject;
		}
	}
	
	public static final String encodeSubject(String subject, String mimeCharset, char encoding) throws UnsupportedEncodingException {
	    // The subject is encoded only when MimeUtility.isEncodingRequired reports it; otherwise it
	    // is only folded.
	    if (MimeUtility.isEncodingRequired(subject)) {
	    	return MimeUtility.encodeString(subject, mimeCharset, encoding, true);
	    }
	    return MimeUtility.fold(subject);
	}
	
	public static final String encodeSubject(String subject) {
	    if (MimeUtility.isEncodingRequired(subject)) {
	    	return MimeUtility.encodeString(subject);
	    }
	    return MimeUtility.fold(subject);
	}
	
	public static final String decodeSubject(String subject) {
		try {
			return subject == null ? null :
				MimeUtility.unfold(
					MimeUtility.decodeString(subject)
				);
		} catch(UnsupportedEncodingException e) {
			logger.error("Unsupported subject decoding : " + subject);
			return subject;
		}
	}
	
	/**
	 * Returns null when the header is absent. A single header value returns Address.parse's result
	 * as it is, while several values are parsed one by one into one array, skipping any that parse
	 * to null.
	 */
	public Address[] getAddress(String header, boolean strict) {
		String[] values = getHeader(header);
		if (values == null) {
			return null;
		}
		if (values.length == 0) {
			return new Address[0];
		}
		if (values.length == 1) {
			return Address.parse(values[0], strict);
		}
		ArrayList<Address> al = new ArrayList<Address>();
		for (int i = 0; i < values.length; i++) {
			Address[] aa = Address.parse(values[i], strict);
			if (aa != null) {
				for(int j = 0; j < aa.length; j++) {
					al.add(aa[j]);
				}
			}
		}
		int n = al.size();
		Address[] aa = new Address[n];
		for(int i = 0; i < n; i++) {
			aa[i] = al.get(i);
		}
		return aa;
	}
	
	public Address[] getAddress(String header) {
		return getAddress(header, false);
	}
	
	public Address[] getFrom() {
		return getAddress("From");
	}

	public String buildAddressString(Address[] addresses) {
		return Address.toString(addresses);
	}
	
	public Address[] getTo() {
		return getAddress("To");
	}

	public Address[] getCc() {
		return getAddress("Cc");
	}

	public Address[] getBcc() {
		return getAddress("Bcc");
	}

	public void setFrom(Address address) {
		// Replaces every From header with one holding this single address.
		setHeader(
			"From",
			address.toAddressString()
		);
	}

	public void setTo(Address[] addresses) {
		setHeader(
			"To",
			buildAddressString(addresses)
		);
	}

	public void setCc(Address[] addresses) {
		setHeader(
			"Cc",
			buildAddressString(addresses)
		);
	}

	public void setBcc(Address[] addresses) {
		setHeader(
			"Bcc",
			buildAddressString(addresses)
		);
	}

	public Address getSender() {
		// Uses the first address of the combined From values, or null when there is none.
		Address[] aa = getAddress("From");
		if (aa == null || aa.length == 0) {
			return null;
		}
		return aa[0];
	}

	public Date getSentDate() {
		// Only the first Date header is read; a value that fails to parse is logged and gives
		// null.
		String s = getFirstHeader("Date");
		if (s == null) {
			return null;
		}
		try {
			synchronized(mailDateFormat) {
				return mailDateFormat.parse(s);
			}
		} catch(ParseException e) {
			logger.error("Failed to parse date", e);
			return null;
		}
	}

	public void setSentDate(Date date) {
		if (date == null) {
			removeHeader("Date");
		} else {
			synchronized(mailDateFormat) {
				setHeader(
					"Date",
					mailDateFormat.format(date)
				);
			}
		}
	}

	public static String formatDate(Date date) {
		synchronized(mailDateFormat) {
			return mailDateFormat.format(date);
		}
	}
	
	/**
	 * Only the first of Importance, Priority, X-Priority and X-MSMail-Priority that is present is
	 * consulted. An unknown word in it gives PRIORITY_UNDEFINED even when a later header holds a
	 * valid value, e.g. Importance "urgent" together with X-Priority "1".
	 */
	public int getPriority() {
		String imp = getFirstHeader("Importance");
		String prio = getFirstHeader("Priority");
		String xprio = getFirstHeader("X-Priority");
		String msmail = getFirstHeader("X-MSMail-Priority");
		if (imp != null) {
			imp = imp.toLowerCase().trim();
			if (imp.equals("low")) {
				return PRIORITY_LOW;
			} else if (imp.equals("high")) {
				return PRIORITY_HIGH;
			} else if (imp.equals("normal")) {
				return PRIORITY_NORMAL;
			}
		} else if (prio != null) {
			prio = prio.toLowerCase().trim();
			if (prio.equals("non-urgent")) {
				return PRIORITY_LOW;
			} else if (prio.equals("urgent")) {
				return PRIORITY_HIGH;
			} else if (prio.equals("normal")) {
				return PRIORITY_NORMAL;
			}
		} else if (xprio != null) {
			try {
				// The value is not trimmed. 1 and 2 map to high, 3 to normal and 4 or more to low;
				// "2 (High)" or " 1" fail parseInt and give PRIORITY_NORMAL.
				int v = Integer.parseInt(xprio);
				if (v < 3) {
					return PRIORITY_HIGH;
				} else if (v > 3) {
					return PRIORITY_LOW;
				} else if (v == 3) {
					return PRIORITY_NORMAL;
				}
    		} catch (NumberFormatException ex) {
    			return PRIORITY_NORMAL;
    		}
		} else if (msmail != null) {
			msmail = msmail.toLowerCase().trim();
			if (msmail.equals("low")) {
				return PRIORITY_LOW;
			} else if (msmail.equals("high")) {
				return PRIORITY_HIGH;
			} else if (msmail.equals("normal")) {
				return PRIORITY_NORMAL;
			}
		}
		return PRIORITY_UNDEFINED;
	}

	/**
	 * Priority and Importance are always written; the X- pair is written only when nonstandard is
	 * true and is otherwise left as it was, which still reads back correctly because getPriority
	 * checks Importance first.
	 */
	public void setPriority(int priority, boolean nonstandard) {
		if (priority == PRIORITY_HIGH) {
			setHeader("Priority", "urgent");
			setHeader("Importance", "High");
			if (nonstandard) {
				setHeader("X-MSMail-Priority", "High");
				setHeader("X-Priority", "1");
			}
		} else if (priority == PRIORITY_LOW) {
			setHeader("Priority", "non-urgent");
			setHeader("Importance", "Low");
			if (nonstandard) {
				setHeader("X-MSMail-Priority", "Low");
				setHeader("X-Priority", "5");
			}
		} else if (priority == PRIORITY_NORMAL) {
			setHeader("Priority", "normal");
			setHeader("Importance", "Normal");
			if (nonstandard) {
				setHeader("X-MSMail-Priority", "Normal");
				setHeader("X-Priority", "3");
			}
		} else {
			removeHeader("Priority");
			removeHeader("Importance");
			removeHeader("X-Priority");
			removeHeader("X-MSMail-Priority");
		}
	}

}
