/*
 * Adds posting a shout-out message to login, returning a boolean result.
 */
package jaltara.invitesender;

import java.io.IOException;

import jaltara.http.HttpException;

public interface SocialNetworkShoutOut extends SocialNetwork {
	public boolean postShoutOut(String message) throws HttpException, IOException;
}
