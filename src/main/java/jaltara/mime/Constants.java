package jaltara.mime;

/**
 * Mime constants.
 */
class Constants {

	/** Line ending. */
	public static byte[] CRLF = { '\r', '\n' };

	/** A MIME boundary. */
	public static byte[] CRLFDASHDASH = { '\r', '\n', '-', '-' };
	
	/** A MIME boundary. */
	public static byte[] DASHDASHCRLF = { '-', '-', '\r', '\n' };

	/** A MIME boundary followed by an empty line. */
	public static byte[] DASHDASHCRLFCRLF = { '-', '-', '\r', '\n', '\r', '\n' };

    /** Header name/value separator. */
    public static byte[] COLON_SPACE = { ':', ' ' };

    
}
