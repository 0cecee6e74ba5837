/*
 * Holds an imported contact as a name and email pair. Contacts are ordered and compared ignoring
 * case, by name first and then by email, and the hash is built from case-folded parts so it agrees
 * with that comparison.
 */
package jaltara.addressbook;

import java.io.Serializable;

public class Contact implements Comparable<Contact>, Serializable
{
	private static final long serialVersionUID = 1L;

	private String name;

	private String email;

	protected Contact()
	{
	}

	public Contact(String name, String email)
	{
		if (name == null || name.length() == 0)
			name = email;
		
		this.name = name == null? null: new String(name);
		this.email = email == null ? null : new String(email);
	}
	
	public String getEmail()
	{
		return email;
	}

	public String getName()
	{
		return name;
	}

	public String toString()
	{
		return getName() + " <" + getEmail() + ">";
	}

	public int compareTo(Contact o)
	{
		if (this == o)
			return 0;
		
		// A null argument sorts after this contact.
		if (o == null)
			return -1;
		
		// Name order decides and the email only breaks ties, so ("ann", "x@y") and ("Ann", "X@Y")
		// compare equal.
		int v = getName().compareToIgnoreCase(o.getName());
		if (v == 0)
			v = getEmail().compareToIgnoreCase(o.getEmail());
		
		return v;
	}

	public boolean equals(Object obj)
	{
		Contact c = (Contact)obj;
		return (compareTo(c) == 0);
	}

	public int hashCode()
	{
		int v = 0;
		String part = getName();
		// The folded hashes of the two parts are OR-combined, so contacts that compare equal also
		// hash equal.
		v |= part == null? 0: foldCase(part).hashCode();
		
		part = getEmail();
		v |= part == null? 0: foldCase(part).hashCode();
		
		return v;
	}

	/**
	 * Folds each character as compareToIgnoreCase does, so contacts that are equal hash alike.
	 */
	private static String foldCase(String s)
	{
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); )
		{
			int c = s.codePointAt(i);
			sb.appendCodePoint(Character.toLowerCase(Character.toUpperCase(c)));
			i += Character.charCount(c);
		}
		return sb.toString();
	}
	
	
}
