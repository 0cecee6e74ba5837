package jaltara.http.stream;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Decodes a gzip response body.
 */
public class GZIPInputStream2 extends GZIPInputStream {

	public GZIPInputStream2(InputStream in) throws IOException {
		super(in);
	}
}
