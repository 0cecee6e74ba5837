/*
 * Collects contacts from a webmail Inbox or Sent folder into a list the caller supplies, taking a
 * limit argument.
 */
package jaltara.addressbook;

import java.io.IOException;
import java.util.List;

import jaltara.http.HttpException;

public interface MailContactsImporter
{
	public enum MailFolder { Inbox, Sent }
	
	public void fetchMailContacts(MailFolder folder, List<Contact> contacts, int limit)
	throws HttpException, IOException;
}
