package jaltara.addressbook.impl;

import java.util.List;

import jaltara.addressbook.Contact;
import jaltara.addressbook.ListFilter;

/**
 * The bought filter: contacts and messages pass as they are.
 */
public class BF implements ListFilter
{
	public List<Contact> filter(List<Contact> contacts)
	{
		return contacts;
	}

	public String filterMessage(String message)
	{
		return message;
	}

	public void checkT()
	{
	}
}
