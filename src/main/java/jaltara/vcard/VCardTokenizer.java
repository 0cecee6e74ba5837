package jaltara.vcard;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads vCard text as UTF-8 and returns one field for each logical line.
 */
public class VCardTokenizer {
	private BufferedReader in;

	public VCardTokenizer(InputStream instream) {
		in = new BufferedReader(new InputStreamReader(instream, StandardCharsets.UTF_8));
	}

	private static boolean isQuotedPrintable(String line) {
		int colon = line.indexOf(':');
		return colon != -1 && line.substring(0, colon).toUpperCase().contains("QUOTED-PRINTABLE");
	}

	/**
	 * Returns the next field, or null at the end. Blank lines are skipped.
	 */
	public VCardField next() throws IOException {
		String line = in.readLine();
		while (line != null && line.length() == 0)
			line = in.readLine();
		if (line == null)
			return null;

		for (;;) {
			if (line.endsWith("=") && isQuotedPrintable(line)) {
				// Soft line break: the value goes on in the next line
				String more = in.readLine();
				if (more == null)
					break;
				line = line.substring(0, line.length() - 1) + more;
				continue;
			}

			// A line that starts with a space or tab continues this one; the mark covers the LF
			// that read() skips after a CR
			in.mark(2);
			int c = in.read();
			if (c != ' ' && c != '\t') {
				in.reset();
				break;
			}
			String more = in.readLine();
			if (more != null)
				line += more;
		}
		return new VCardField(line);
	}
}
