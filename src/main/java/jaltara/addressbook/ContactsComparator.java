package jaltara.addressbook;

import java.util.Comparator;

/**
 * Orders contacts by name ignoring case, then by email, as Contact.compareTo does.
 */
public class ContactsComparator implements Comparator<Contact>
{
	public int compare(Contact c1, Contact c2)
	{
		return c1.compareTo(c2);
	}
}
