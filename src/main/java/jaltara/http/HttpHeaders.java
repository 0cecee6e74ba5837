/*
 * Keeps HTTP headers as an ordered list that allows duplicate names; lookups by name ignore case.
 */
package jaltara.http;

import java.util.ArrayList;

public class HttpHeaders extends ArrayList<HttpHeader> {

	private static final long serialVersionUID = 1L;
	
	public HttpHeaders() {
		super();
	}
	
	public void add(String name, String value) {
		add(new HttpHeader(name, value));
	}

	/**
	 * After a removal the next header shifts into slot i, so i and n step back to check it again;
	 * e.g. [X, X, Y] with X removed leaves [Y].
	 */
	public void remove(String name) {
		int n = size();
		for (int i = 0; i < n; i++) {
			HttpHeader hdr = get(i);
			if (hdr.getName().equalsIgnoreCase(name)) {
				remove(i);
				--i;
				--n;
			}
		}
	}
	
	/**
	 * Replaces only the first header with that name and leaves later duplicates; appends a new
	 * header if none exists.
	 */
	public void set(String name, String value) {
		int n = size();
		for (int i = 0; i < n; i++) {
			HttpHeader hdr = get(i);
			if (hdr.getName().equalsIgnoreCase(name)) {
				hdr.setValue(value);
				return;
			}
		}
		add(new HttpHeader(name, value));
	}
	
	public boolean contains(String name) {
		int n = size();
		for (int i = 0; i < n; i++) {
			HttpHeader hdr = get(i);
			if (hdr.getName().equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}
	
	public String getFirst(String name) {
		int n = size();
		for (int i = 0; i < n; i++) {
			HttpHeader hdr = get(i);
			if (hdr.getName().equalsIgnoreCase(name)) {
				return hdr.getValue();
			}
		}
		return null;
	}
	

}
