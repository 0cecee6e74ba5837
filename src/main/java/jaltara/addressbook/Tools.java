/*
 * Helpers on top of FileImporter's parsers that drop repeated addresses and sort contacts by name.
 * Both return a new list and leave the input list unchanged.
 */
package jaltara.addressbook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class Tools extends FileImporter
{
	public static List<Contact> deduplicateByEmail(List<Contact> list)
	{
		List<Contact> result = new ArrayList<Contact>(list.size());
		HashSet<String> set = new HashSet<String>();
		for (Contact c : list)
		{
			String email = c.getEmail().toLowerCase();
			if (!set.contains(email))
			{
				result.add(c);
				set.add(email);
			}
		}
		
		return result;
	}

	public static List<Contact> sortByName(List<Contact> contacts)
	{
		List<Contact> result = new ArrayList<Contact>(contacts);
		Collections.sort(result, new ContactsComparator());
		return result;
	}

}
