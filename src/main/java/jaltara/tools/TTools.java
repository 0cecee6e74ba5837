/*
 * Chooses one contact filter on first use and routes contact-list filtering, a check call and
 * message filtering through it. Each public method calls load first, and the chosen filter stays
 * in the shared static field for later calls.
 */
package jaltara.tools;

import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import jaltara.addressbook.Contact;
import jaltara.addressbook.ListFilter;
import jaltara.addressbook.Tools;
import jaltara.addressbook.impl.BF;
import jaltara.addressbook.impl.TF;

public class TTools {
	private static ListFilter FILTER = null;

	public static void load() {
		if (FILTER == null) {
			Properties props = new Properties();
			try {
				InputStream is = Tools.class.getResourceAsStream("/META-INF/abimporter.properties");
				if (is != null) {
					props.load(is);
					is.close();
				}
			} catch (Exception e) {
				// Unreadable properties select the BF filter
				props.setProperty("filter", "BF");
			}
			String filterName = props.getProperty("filter", "");
			// Only the value BF selects BF. A missing file, a missing key or any other value
			// selects TF, but a failed read selects BF.
			if ("BF".equals(filterName)) {
				FILTER = new BF();
			} else {
				FILTER = new TF();
			}
		}
	}

	public static List<Contact> filter(List<Contact> list) {
		load();
		return FILTER.filter(list);
	}

	public static void checkExp() {
		load();
		FILTER.checkT();
	}

	public static String filterMsg(String msg) {
		load();
		return FILTER.filterMessage(msg);
	}
}
