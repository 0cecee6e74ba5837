package jaltara.addressbook.impl;

import java.util.Date;
import java.util.List;

import jaltara.addressbook.Contact;
import jaltara.addressbook.ListFilter;
import jaltara.tools.TD;

/**
 * The trial filter: once the trial date in TD has passed, every call refuses.
 */
public class TF implements ListFilter
{
	public List<Contact> filter(List<Contact> contacts)
	{
		checkT();
		return contacts;
	}

	public String filterMessage(String message)
	{
		checkT();
		return message;
	}

	public void checkT()
	{
		if (new Date().after(TD.expDate))
			throw new IllegalStateException("The trial period has expired");
	}
}
