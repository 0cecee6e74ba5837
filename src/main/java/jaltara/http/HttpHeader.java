package jaltara.http;

import java.io.Serializable;

/**
 * One header line; the name is fixed, the value can be replaced.
 */
public class HttpHeader implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String value;

	public HttpHeader(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
