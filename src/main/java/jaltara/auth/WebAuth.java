/*
 * Contract for authenticating against a given URL; HTTP and I/O failures propagate.
 */
package jaltara.auth;

import java.io.IOException;

import jaltara.http.HttpException;

public interface WebAuth {
	public void auth(String authUrl) throws HttpException, IOException;
}
