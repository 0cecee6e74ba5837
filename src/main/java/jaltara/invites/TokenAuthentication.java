/*
 * A contract for token-based access: authenticate with a token, then set or read a session token.
 */
package jaltara.invites;

public interface TokenAuthentication {
	public void authenticate(String authToken);
	public boolean setSessionToken(String sessionToken);
	public String getSessionToken();
}
