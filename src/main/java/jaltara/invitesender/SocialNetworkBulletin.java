/*
 * Adds posting a bulletin with a subject and a message to login, returning a boolean result.
 */
package jaltara.invitesender;

import java.io.IOException;

import jaltara.http.HttpException;

public interface SocialNetworkBulletin extends SocialNetwork {
	public boolean postBulletin(String subject, String message) throws HttpException, IOException;
}
