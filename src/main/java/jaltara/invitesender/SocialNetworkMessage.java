/*
 * Adds messaging to login: fetchContacts filters by integer service-type and contact-status codes,
 * sendMessage sends to one contact by its two ids with optional throttling, and sendMessages sends
 * a subject and message to an array of contacts.
 */
package jaltara.invitesender;

import java.io.IOException;
import java.util.List;

import jaltara.http.HttpException;

public interface SocialNetworkMessage extends SocialNetwork {
	public List<SocialContact> fetchContacts(int servicetypes, int contactstatuses) throws HttpException, IOException;
	public boolean sendMessage(String addressbookserviceuid, String serviceuid, String message, boolean throttle)
			throws HttpException, IOException;
	public boolean sendMessages(SocialContact[] contacts, String subject, String message) throws HttpException,
			IOException;
}
