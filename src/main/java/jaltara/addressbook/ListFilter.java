/*
 * Filters a contact list and message text, with a checkT hook.
 */
package jaltara.addressbook;

import java.util.List;

public interface ListFilter
{
	public List<Contact> filter(List<Contact> contacts);
	public String filterMessage(String message);
	public void checkT();
}
