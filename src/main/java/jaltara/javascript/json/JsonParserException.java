package jaltara.javascript.json;

/**
 * Thrown by JsonParser when the text does not follow the expected syntax.
 */
public class JsonParserException extends Exception {
	private static final long serialVersionUID = 1L;

	public JsonParserException(String message) {
		super(message);
	}
}
