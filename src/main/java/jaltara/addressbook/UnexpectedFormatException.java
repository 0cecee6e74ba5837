package jaltara.addressbook;

/**
 * Has the same simple name as the jaltara.http class it extends, so using both needs a fully
 * qualified name.
 */
public class UnexpectedFormatException extends jaltara.http.UnexpectedFormatException
{
	private static final long serialVersionUID = 1L;

    public UnexpectedFormatException(String message)
    {
        super(message);
    }

    public UnexpectedFormatException(Throwable cause)
    {
        super(cause);
    }

    public UnexpectedFormatException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
