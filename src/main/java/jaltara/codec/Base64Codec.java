package jaltara.codec;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import jaltara.lang.ByteArray;
import jaltara.tools.StringTools;

/**
 * A class that provides Base64 encoding and decoding. The low level methods
 * write into a caller supplied output object.
 */
public class Base64Codec {
	/**
	 * Default Base 64 lookup table according to RFC 4648.
	 */
	public static String DEFAULT_LOOKUP_TABLE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";
	// This is the Base 64 lookup table as mentioned in RFC 4648
	protected static byte[] _base64 = generateLookupTable(DEFAULT_LOOKUP_TABLE);
	/**
	 * Must stay below _base64, because static fields initialise in text order and this line reads
	 * that table.
	 */
	protected static int[] _reverseBase64 = generateReverseLookupTable(_base64);
	protected byte[] lookup;
	protected int[] revlookup;

	/**
	 * Checks if the byte is a whitespace character that we won't permit in
	 * base64.
	 * 
	 * @param b A byte value
	 * @return Returns true if it is a whitespace character
	 */
	public final static boolean isWhitespace(byte b) {
		return b == ' ' || b == '\t' || b == '\r' || b == '\n';
	}

	/**
	 * Generate the lookup table as used by this codec.
	 * @param characters Characters to use in the lookup table. Must be 65 characters.
	 * @return Returns a 65 character long byte array
	 */
	public static byte[] generateLookupTable(String characters) {
		// 64 digit characters plus the padding character at index 64, as DEFAULT_LOOKUP_TABLE ends
		// with '='.
		if (characters.length() != 65)
			throw new IllegalArgumentException(
					"Lookup table must be a 65 alphabets long");
		return StringTools.stringToAscii(characters);
	}

	/**
	 * Generate a reverse lookup table.
	 * @param lookupTable The source lookup table
	 * @return Returns a 256 entry long int array. The index is the byte value of the character and 
	 * the resulting entry in the array is the original reference value.
	 */
	public static int[] generateReverseLookupTable(byte[] lookupTable) {
		int[] reverseLookupTable = new int[256];
		int i;
		// fill with minus one for data validation which permits only base 64
		// characters
		for (i = 0; i < 256; i++)
			reverseLookupTable[i] = -1;
		// Leaves out the last entry, the padding character, so it maps to -1 and decode trims or
		// skips it like any other byte outside the alphabet.
		int n = lookupTable.length - 1;
		for (i = 0; i < n; i++) {
			int c = lookupTable[i];
			reverseLookupTable[c] = i;
		}
		return reverseLookupTable;
	}

	/**
	 * Encode the source byte array and append to the &output
	 * 
	 * @param width
	 *            If this value is zero, then a default of 72 is used
	 * @param source
	 *            The source byte array
	 * @param start
	 *            The starting index in the source array
	 * @param end
	 *            The end index in the soruce array
	 * @param output
	 *            The target byte array
	 * @param offset
	 *            The starting offset in the target array
	 * @return The number of bytes appended to the output
	 */
	public static int encode(int width, byte[] source, int start, int end,
			ByteArray output, int offset) {
		return encode(width, source, start, end, output, offset, false);
	}

	/**
	 * Encode the source byte array and append to the &output
	 * 
	 * @param width
	 *            If this value is zero, then a default of 72 is used
	 * @param source
	 *            The source byte array
	 * @param start
	 *            The starting index in the source array
	 * @param end
	 *            The end index in the soruce array
	 * @param output
	 *            The target byte array
	 * @param offset
	 *            The starting offset in the target array
	 * @param singleLine
	 *            A boolean flag indicating if this should be generated in a
	 *            single line (without a carriage return / newline sequence)
	 * @return The number of bytes appended to the output
	 */
	public static int encode(int width, byte[] source, int start, int end,
			ByteArray output, int offset, boolean singleLine) {
		return encode(width, source, start, end, output, offset, singleLine,
				_base64);
	}

	/**
	 * Encode the source byte array and append to the &output
	 * 
	 * @param width
	 *            If this value is zero, then a default of 72 is used
	 * @param source
	 *            The source byte array
	 * @param start
	 *            The starting index in the source array
	 * @param end
	 *            The end index in the soruce array
	 * @param output
	 *            The target byte array
	 * @param offset
	 *            The starting offset in the target array
	 * @param singleLine
	 *            A boolean flag indicating if this should be generated in a
	 *            single line (without a carriage return / newline sequence)
	 * @return The number of bytes appended to the output
	 */
	public static int encode(int width, byte[] source, int start, int end,
			ByteArray output, int offset, boolean singleLine,
			byte[] lookupTable) {
		return encode(width, source, start, end, output, offset, singleLine,
				true, lookupTable);
	}

	/**
	 * Encode the source byte array and append to the &output
	 * 
	 * @param width
	 *            If this value is zero, then a default of 72 is used
	 * @param source
	 *            The source byte array
	 * @param start
	 *            The starting index in the source array
	 * @param end
	 *            The end index in the soruce array
	 * @param output
	 *            The target byte array
	 * @param offset
	 *            The starting offset in the target array
	 * @param singleLine
	 *            A boolean flag indicating if this should be generated in a
	 *            single line (without a carriage return / newline sequence)
	 * @return The number of bytes appended to the output
	 */
	public static int encode(int width, byte[] source, int start, int end,
			ByteArray output, int offset, boolean singleLine,
			boolean usePadding, byte[] lookupTable) {
		// An empty or reversed range returns 0 without touching output's length.
		if (start >= end)
			return 0;
		int len = end - start;

		int tripletCount = len / 3; // bits divisible by 3
		int remainderBytes = len % 3; // these should be in padded 4 character
										// chunk

		int destSize = (tripletCount + (remainderBytes == 0 ? 0 : 1)) * 4;
		// For 10 input bytes: 3 triplets plus one padded quartet give 16 characters.
		if (width <= 0)
			width = 72;
		// Rounded down to a multiple of 4, but not below 4, so line breaks fall between whole
		// quartets; 75 becomes 72.
		if (width % 4 != 0)
			width = Math.max(4, width - width % 4);
		// room for a CRLF after every row
		int totalRows = (destSize + width - 1) / width;
		// Two bytes per row for CRLF; 16 characters at width 72 make one row, so 18 bytes are
		// reserved. This is reserved even for single-line output, so it is an upper bound.
		destSize += totalRows * 2;
		output.ensureCapacity(offset + destSize);
		// Read after ensureCapacity so writes go to the array sized for destSize.
		byte[] dst = output.getData();

		int col = 0;
		int i, j = offset;
		for (i = 0; i < tripletCount; i++) {
			byte b1 = source[start++];
			byte b2 = source[start++];
			byte b3 = source[start++];
			// (b1 >>> 2) & 0x3F remove sign bit and extend lower 6 bits of b1
			dst[j++] = lookupTable[(b1 >>> 2) & 0x3F];
			// two lower bits of b1 and upper 4 bits of b2
			dst[j++] = lookupTable[((b1 & 0x03) << 4)
					| ((b2 >>> 4) & 0x0f)];
			// 4 lower bits of b2 and upper two bits of b3
			dst[j++] = lookupTable[((b2 & 0x0F) << 2)
					| ((b3 >>> 6) & 0x03)];
			// lower 6 bits of b3
			dst[j++] = lookupTable[b3 & 0x3F];
			col += 4;
			// Breaks only after whole quartets, and col restarts so the next row counts from zero.
			if (col >= width && !singleLine) {
				dst[j++] = 0x0D;
				dst[j++] = 0x0A;
				col = 0;
			}
		}
		if (remainderBytes == 1) {
			byte b1 = source[start++];
			dst[j++] = lookupTable[(b1 >>> 2) & 0x3F];
			dst[j++] = lookupTable[(b1 & 0x03) << 4];
			if (usePadding) {
				// Index 64 is the padding character; one leftover byte gives two data characters
				// and two pads.
				dst[j++] = lookupTable[64];
				dst[j++] = lookupTable[64];
			}
		} else if (remainderBytes == 2) {
			byte b1 = source[start++];
			byte b2 = source[start++];
			dst[j++] = lookupTable[(b1 >>> 2) & 0x3F];
			dst[j++] = lookupTable[((b1 & 0x03) << 4)
					| ((b2 >> 4) & 0x0F)];
			// The two lowest bits of this character are always zero.
			dst[j++] = lookupTable[(b2 & 0x0F) << 2];
			if (usePadding) {
				dst[j++] = lookupTable[64];
			}
		}
		// carriage returns at end if anything left
		if (remainderBytes > 0 && !singleLine) {
			dst[j++] = 0x0D;
			dst[j++] = 0x0A;
		}
		// Output's length becomes offset plus the bytes written here.
		output.setLength(j);
		return j - offset;
	}

	/**
	 * Decode the source byte array and append into output
	 * 
	 * @param source
	 *            The source byte array
	 * @param start
	 *            The start index of the source byte array
	 * @param end
	 *            The end index of the source byte array
	 * @param output
	 *            The output byte array
	 * @param offset
	 *            The offset to start writing to the output array
	 * @return The number of decoded bytes
	 */
	public static int decode(byte[] source, int start, int end,
			ByteArray output, int offset) {
		return decode(source, start, end, output, offset, _reverseBase64);
	}

	/**
	 * Decode the source byte array and append into output
	 * 
	 * @param source
	 *            The source byte array
	 * @param start
	 *            The start index of the source byte array
	 * @param end
	 *            The end index of the source byte array
	 * @param output
	 *            The output byte array
	 * @param offset
	 *            The offset to start writing to the output array
	 * @return The number of decoded bytes
	 */
	public static int decode(byte[] source, int start, int end,
			ByteArray output, int offset, int[] reverseLookupTable) {
		// Skip beginning and trailing characters outside the lookup table
		while (start < end && reverseLookupTable[(source[start] & 0xff)] == -1)
			start++;
		// Trimming both ends also removes trailing padding and line breaks, since none of them map
		// into the table.
		while (start < end && reverseLookupTable[(source[end - 1] & 0xff)] == -1)
			end--;
		if (start >= end)
			return 0;

		// Upper bound on output; len 8 reserves (24+3)/4 = 6 bytes.
		int len = end - start;
		// calculate maximum capacity requirement
		output.ensureCapacity(offset + ((len * 3) + 3) / 4);
		byte[] dst = output.getData();
		int k = start, j = offset;
		// Only whole groups of four are decoded here; bytes outside the alphabet are skipped
		// between groups, not inside one.
		while ((k + 4) <= end) {
			// Valid characters map to 0..63, so the byte cast keeps the value intact.
			byte b1 = (byte) reverseLookupTable[source[k++] & 0xff];
			byte b2 = (byte) reverseLookupTable[source[k++] & 0xff];
			byte b3 = (byte) reverseLookupTable[source[k++] & 0xff];
			byte b4 = (byte) reverseLookupTable[source[k++] & 0xff];
			// skip whitespace characters before we end
			while (k < end && reverseLookupTable[(source[k] & 0xff)] == -1)
				k++;

			// got four bytes
			// drop b1 first two bits, move to byte begin
			// drop b2 first four bits
			dst[j++] = (byte) ((b1 << 2) | ((b2 >>> 4) & 0x03));
			// bits 5 & 6 from b2 and 2 & 3 from b3
			dst[j++] = (byte) (((b2 & 0x0F) << 4) | ((b3 >>> 2) & 0x0F));
			// 1 & 2 from b3 and 6 bits from b4
			dst[j++] = (byte) (((b3 & 0x03) << 6) | b4);
		}
		// After the last full group, 3 characters yield 2 bytes, 2 yield 1, and a single one
		// yields nothing.
		int remainder = end - k;
		if (remainder == 3) {
			byte b1 = (byte) reverseLookupTable[source[k++] & 0xff];
			byte b2 = (byte) reverseLookupTable[source[k++] & 0xff];
			byte b3 = (byte) reverseLookupTable[source[k++] & 0xff];
			dst[j++] = (byte) ((b1 << 2) | ((b2 >>> 4) & 0x03));
			dst[j++] = (byte) (((b2 & 0x0F) << 4) | ((b3 >>> 2) & 0x0F));
		} else if (remainder == 2) {
			byte b1 = (byte) reverseLookupTable[source[k++] & 0xff];
			byte b2 = (byte) reverseLookupTable[source[k++] & 0xff];
			dst[j++] = (byte) ((b1 << 2) | ((b2 >>> 4) & 0x03));
		}
		output.setLength(j);
		return j - offset;
	}

	/**
	 * Encode an array of bytes into its string equivalent
	 * 
	 * @param source
	 *            The source byte array
	 * @param singleLine
	 *            A boolean flag indicated if the output should be a single line
	 * @return A String containing the Base 64 encoded byte array
	 */
	public static String encode(byte[] source, boolean singleLine,
			boolean usePadding, byte[] lookupTable) {
		ByteArray output = new ByteArray();
		// Multi-line output always uses width 72.
		int n = encode(72, source, 0, source.length, output, 0, singleLine,
				usePadding, lookupTable);
		try {
			// US-ASCII is a charset every Java platform must support, so this catch is not
			// expected to run.
			return new String(output.getData(), 0, n, "US-ASCII");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/**
	 * Decode a base 64 formatted String. Any characters other than those
	 * used in the Base64 lookup table will be skipped.
	 * 
	 * @param base64Encoded
	 *            A base 64 formatted String
	 * @param reverseLookupTable
	 *            256 entry integer array
	 * @return The decoded base 64 byte array
	 */
	public static byte[] decode(String base64Encoded, int[] reverseLookupTable) {
		try {
			byte[] ba = base64Encoded.getBytes("US-ASCII");
			ByteArray output = new ByteArray();
			// length() works as the end index because US-ASCII encodes one byte per character.
			decode(ba, 0, base64Encoded.length(), output, 0, reverseLookupTable);
			// Capacity was reserved from an upper bound, so the array is trimmed before it is
			// returned.
			output.trimToSize();
			return output.getData();
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/**
	 * Create an instance with the default Base 64 lookup table
	 */
	public Base64Codec() {
		// Shares the static default tables rather than building new ones.
		super();
		lookup = _base64;
		revlookup = _reverseBase64;
	}

	/**
	 * Create an instance with the given 65 character lookup String. The
	 * substitute lookup table for Base 64 lookup encoding. The last character
	 * is for 0 byte padding (normally set to '=' by the standard)
	 * 
	 * @param chars
	 *            The 65 character long String
	 */
	public Base64Codec(String chars) {
		super();
		// Throws IllegalArgumentException unless chars is exactly 65 long.
		lookup = generateLookupTable(chars);
		revlookup = generateReverseLookupTable(lookup);
	}

	/**
	 * Encode the byte array into base 64 with this instance's lookup table into
	 * a String. The output is single lined.
	 * 
	 * @param source
	 *            The byte array
	 * @return A String containing the Base 64 encoded byte array
	 */
	public String encode(byte[] source) {
		// Single line, with padding.
		return encode(source, true, true, lookup);
	}

	/**
	 * Encode the byte array into base 64 with this instance's lookup table into
	 * a String.
	 * 
	 * @param source
	 *            The byte array
	 * @param singleLine
	 *            Indicate whether the output is a single line
	 * @return A String containing the Base 64 encoded byte array
	 */
	public String encode(byte[] source, boolean singleLine) {
		return encode(source, singleLine, true, lookup);
	}

	/**
	 * Decode a String in Base 64 format into a byte array using this object's
	 * reverse lookup table.
	 * 
	 * @param encoded
	 *            The base 64 encoded String
	 * @return A byte array containing the decoded byte values
	 */
	public byte[] decode(String encoded) {
		return decode(encoded, revlookup);
	}
	
	public static int decode(ByteBuffer source, int start, int end, ByteArray output, int offset) {
		return decode(source,start,end,output,offset,_reverseBase64);
	}
	
	public static int decode(ByteBuffer source, int start, int end, ByteArray output, int offset, int[] reverseLookupTable) {
		// start and end are buffer indices, so arrayOffset shifts them into the backing array.
		if (source.hasArray()) {
			byte[] ba = source.array();
			int aoffset = source.arrayOffset();
			return decode(ba, aoffset+start, aoffset+end, output, offset, reverseLookupTable);
		}
		// Skip beginning and trailing characters outside the lookup table
		while (start < end && reverseLookupTable[(source.get(start) & 0xff)] == -1)
			start++;
		// Absolute get(int) is used throughout, so the buffer's position is left unchanged.
		while (start < end && reverseLookupTable[(source.get(end - 1) & 0xff)] == -1)
			end--;
		if (start >= end)
			return 0;

		int len = end - start;
		// calculate maximum capacity requirement
		output.ensureCapacity(offset + ((len * 3) + 3) / 4);
		byte[] dst = output.getData();
		int k = start, j = offset;
		while ((k + 4) <= end) {
			byte b1 = (byte) reverseLookupTable[source.get(k++) & 0xff];
			byte b2 = (byte) reverseLookupTable[source.get(k++) & 0xff];
			byte b3 = (byte) reverseLookupTable[source.get(k++) & 0xff];
			byte b4 = (byte) reverseLookupTable[source.get(k++) & 0xff];
			// skip whitespace characters before we end
			while (k < end && reverseLookupTable[(source.get(k) & 0xff)] == -1)
				k++;

			// got four bytes
			// drop b1 first two bits, move to byte begin
			// drop b2 first four bits
			dst[j++] = (byte) ((b1 << 2) | ((b2 >>> 4) & 0x03));
			// bits 5 & 6 from b2 and 2 & 3 from b3
			dst[j++] = (byte) (((b2 & 0x0F) << 4) | ((b3 >>> 2) & 0x0F));
			// 1 & 2 from b3 and 6 bits from b4
			dst[j++] = (byte) (((b3 & 0x03) << 6) | b4);
		}
		int remainder = end - k;
		if (remainder == 3) {
			byte b1 = (byte) reverseLookupTable[source.get(k++) & 0xff];
			byte b2 = (byte) reverseLookupTable[source.get(k++) & 0xff];
			byte b3 = (byte) reverseLookupTable[source.get(k++) & 0xff];
			dst[j++] = (byte) ((b1 << 2) | ((b2 >>> 4) & 0x03));
			dst[j++] = (byte) (((b2 & 0x0F) << 4) | ((b3 >>> 2) & 0x0F));
		} else if (remainder == 2) {
			byte b1 = (byte) reverseLookupTable[source.get(k++) & 0xff];
			byte b2 = (byte) reverseLookupTable[source.get(k++) & 0xff];
			dst[j++] = (byte) ((b1 << 2) | ((b2 >>> 4) & 0x03));
		}
		output.setLength(j);
		return j - offset;
	}
}
