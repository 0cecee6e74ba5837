/*
 * Contract for a webmail importer that signs in with an email address and password and returns its
 * contacts.
 */
package jaltara.addressbook;

import java.io.IOException;
import java.util.List;

import jaltara.http.HttpException;

public interface AddressBookImporter
{
	public List<Contact> fetchContacts(String email, String password)
	throws HttpException, IOException;
}
