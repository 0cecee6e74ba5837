/*
 * Holds one vCard entry as an ordered list of fields, and finds every field with a given name.
 */
package jaltara.vcard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VCardRecord implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<VCardField> fields;

	public VCardRecord() {
		fields = new ArrayList<VCardField>();
	}

	public void add(VCardField f) {
		fields.add(f);
	}

	public void clear() {
		fields.clear();
	}

	/**
	 * Returns the live list, so changes to it change this record.
	 */
	public List<VCardField> getFields() {
		return fields;
	}

	/**
	 * The match ignores case, so "tel" also finds "TEL". A new list is returned, empty when
	 * nothing matches.
	 */
	public List<VCardField> getFieldsByName(String name) {
		List<VCardField> ret = new ArrayList<VCardField>();
		for (VCardField f : fields) {
			if (f.getName().equalsIgnoreCase(name)) {
				ret.add(f);
			}
		}
		return ret;
	}
}
