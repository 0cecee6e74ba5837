/*
 * The login contract that the bulletin, message, poster and shout-out interfaces extend.
 */
package jaltara.invitesender;

import java.io.IOException;

import jaltara.http.HttpException;

public interface SocialNetwork {
	public void login(String login, String password) throws HttpException, IOException;
}
