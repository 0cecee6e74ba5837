package jaltara.tools;

import java.util.regex.Pattern;

public class EmailTools {
	/**
	 * One '@', no whitespace, and a dot inside the domain.
	 */
	private static Pattern EMAIL_REGEX = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

	public static boolean isValidEmailAddress(String email) {
		if (email == null)
			return false;
		return EMAIL_REGEX.matcher(email).matches();
	}
}
