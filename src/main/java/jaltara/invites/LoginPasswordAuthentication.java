/*
 * A contract for logging in to a service with a login and a password.
 */
package jaltara.invites;

public interface LoginPasswordAuthentication {
	public void login(String login, String password);
}
