/*
 * Base exception for address book import failures. Because it extends HttpException, callers that
 * catch HttpException also catch the authentication and unsupported-webmail cases.
 */
package jaltara.addressbook;

import jaltara.http.HttpException;

public class AddressBookException extends HttpException
{
	private static final long serialVersionUID = 1L;

    public AddressBookException(String message)
    {
        super(message);
    }

    public AddressBookException(Throwable cause)
    {
        super(cause);
    }

    public AddressBookException(String message, Throwable cause)
    {
        super(message, cause);
    }

}
