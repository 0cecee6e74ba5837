/*
 * Keeps a growable byte buffer whose backing array can be longer than the logical length len, with
 * only the first len bytes meaningful. Appends, inserts and the DataOutput writes all reserve room
 * through ensureCapacity or allocate, which grow to the exact size needed or at least double,
 * depending on strategy. DataOutput values are stored big-endian, and the Externalizable form
 * writes a small versioned header before the bytes. getData, getByteBuffer and subSequence expose
 * the backing array itself, so a later growth leaves them pointing at the old array.
 */
package jaltara.lang;

import java.io.DataOutput;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UTFDataFormatException;
import java.nio.ByteBuffer;

import jaltara.io.OutputStreamWritable;

/***
 * A byte array that grows and shrinks as needed.
 */
public final class ByteArray implements Serializable, ByteSequence, DataOutput, Externalizable, OutputStreamWritable {
	private static final long serialVersionUID = 1L;
	private static final byte[] BLANK_BYTEARRAY = new byte[0];

	/**
	 * Growth strategies: LINEAR grows to exactly the required size, EXPONENTIAL to at least double
	 * the current capacity.
	 */
	public static int LINEAR = 0;
	public static int EXPONENTIAL = 1;

	private byte[] byteArray;
	/**
	 * Count of meaningful bytes at the front of byteArray; positions from len up to
	 * byteArray.length are spare capacity.
	 */
	private int len;
	private int strategy;

	public ByteArray() {
		byteArray = new byte[0];
		len = 0;
		strategy = EXPONENTIAL;
	}

	/**
	 * Wraps the given array directly rather than copying it, so changes made through either side
	 * are visible to the other until a growth reallocates.
	 */
	public ByteArray(byte[] array) {
		byteArray = array;
		len = array.length;
		strategy = EXPONENTIAL;
	}

	public ByteArray(byte[] array, int len) {
		byteArray = array;
		this.len = len;
		strategy = EXPONENTIAL;
	}

	/**
	 * Starting from the empty array makes allocate return exactly capacity bytes, because it only
	 * doubles when the existing capacity is non-zero.
	 */
	public ByteArray(int capacity) {
		byteArray = BLANK_BYTEARRAY;
		len = 0;
		strategy = EXPONENTIAL;
		ensureCapacity(capacity);
	}

	public ByteArray(int capacity, int strategy) {
		byteArray = new byte[capacity];
		len = 0;
		this.strategy = strategy;
	}

	public void ensureCapacity(int capacity) {

		// Only the first len bytes are copied into the new array; spare bytes beyond len are not
		// carried over.
		if (capacity > byteArray.length) {
			byte[] byteArray2 = allocate(capacity, byteArray.length, strategy);
			System.arraycopy(byteArray, 0, byteArray2, 0, len);
			this.byteArray = byteArray2;
		}
	}

	/**
	 * Returns a new, unfilled array of at least length bytes. With existingCapacity 16 and length
	 * 20, EXPONENTIAL gives max(32, 20) = 32 and LINEAR gives 20; with existingCapacity 0 either
	 * strategy gives exactly 20.
	 */
	private static byte[] allocate(int length, int existingCapacity, int strategy) {
		if (length > existingCapacity && existingCapacity != 0) {
			byte[] byteArray2;
			if (strategy == LINEAR) {
				byteArray2 = new byte[length];
			} else {
				existingCapacity = Math.max(existingCapacity << 1, length);
				byteArray2 = new byte[existingCapacity];
			}
			return byteArray2;
		}
		return new byte[length];
	}

	public void add(byte[] ba) {
		insert(len, ba, 0, ba.length);
	}

	public void add(CharSequence cs) {
		insert(len, cs);
	}

	public void add(byte value) {
		ensureCapacity(len + 1);
		byteArray[len++] = value;
	}

	public void add(byte[] ba, int start, int end) {
		insert(len, ba, start, end);
	}

	public void insert(int index, byte[] ba) {
		insert(index, ba, 0, ba.length);
	}

	/**
	 * end is an exclusive index into ba, so addlen is end - start. On growth, prefix, new bytes
	 * and tail go straight into the new array in one pass; otherwise the tail is shifted right
	 * first so it is not overwritten. Example: len 5, insert(2, ba, 0, 3) moves bytes 2..4 to 5..7
	 * and puts ba[0..2] at 2..4.
	 */
	public void insert(int index, byte[] ba, int start, int end) {
		int addlen = end - start;
		if (len + addlen > byteArray.length) {
			byte[] byteArray2 = allocate(len + addlen, byteArray.length, strategy);
			if (index > 0) {
				System.arraycopy(byteArray, 0, byteArray2, 0, index);
			}
			System.arraycopy(ba, start, byteArray2, index, addlen);
			if (len != index) {
				System.arraycopy(byteArray, index, byteArray2, index + addlen, len - index);
			}
			this.byteArray = byteArray2;
		} else {
			int shiftBack = len - index;
			if (shiftBack > 0) {
				// System.arraycopy copies overlapping ranges as if through a temporary array, so
				// this rightward shift within one array is correct.
				System.arraycopy(byteArray, index, byteArray, index + addlen, len - index);
			}
			System.arraycopy(ba, start, byteArray, index, addlen);
		}
		len += addlen;
	}

	/**
	 * Same layout as the byte[] insert, but each char is narrowed to its low 8 bits, so characters
	 * above 0xFF keep only that byte.
	 */
	public void insert(int index, CharSequence cs) {
		int addlen = cs.length();
		if (len + addlen > byteArray.length) {
			byte[] byteArray2 = allocate(len + addlen, byteArray.length, strategy);
			if (index > 0) {
				System.arraycopy(byteArray, 0, byteArray2, 0, index);
			}
			for (int i = 0; i < addlen; i++) {
				byteArray2[index + i] = (byte) cs.charAt(i);
			}
			if (len != index) {
				System.arraycopy(byteArray, index, byteArray2, index + addlen, len - index);
			}
			this.byteArray = byteArray2;
		} else {
			int shiftBack = len - index;
			if (shiftBack > 0) {
				System.arraycopy(byteArray, index, byteArray, index + addlen, len - index);
			}
			for (int i = 0; i < addlen; i++) {
				byteArray[index + i] = (byte) cs.charAt(i);
			}
		}
		len += addlen;
	}

	/**
	 * Moves the bytes after the removed range left over it and shortens len by length. Example:
	 * len 10, delete(2, 3) moves bytes 5..9 to 2..6 and leaves len 7; capacity is unchanged.
	 */
	public void delete(int index, int length) {
		int shift = len - length;
		System.arraycopy(byteArray, index + length, byteArray, index, len - index - length);
		len = shift;
	}

	public void trimToSize() {
		if (len != byteArray.length) {
			byte[] ba = new byte[len];
			System.arraycopy(byteArray, 0, ba, 0, len);
			byteArray = ba;
		}
	}

	/**
	 * Growing past capacity reallocates, so the new positions read as zero; growing within
	 * capacity exposes whatever bytes were left there, such as ones dropped by delete or an
	 * earlier shorter setLength.
	 */
	public void setLength(int length) {
		if (length > byteArray.length) {
			byte[] byteArray2 = allocate(length, byteArray.length, strategy);
			System.arraycopy(byteArray, 0, byteArray2, 0, len);
			this.byteArray = byteArray2;
		}
		this.len = length;
	}

	/**
	 * Returns the backing array itself, which may be longer than length().
	 */
	public byte[] getData() {
		return byteArray;
	}

	public int length() {
		return len;
	}

	public ByteBuffer getByteBuffer() {
		// The buffer shares byteArray, with position 0 and limit len.
		return ByteBuffer.wrap(byteArray, 0, len);
	}

	public byte get(int index) throws IndexOutOfBoundsException {
		if (index < 0 || index >= len) {
			throw new IndexOutOfBoundsException();
		}

		return byteArray[index];
	}

	public ByteSequence subSequence(int start, int end) {
		// Shares byteArray without copying or checking bounds; the view keeps the indices given
		// and does not follow later changes to len.
		return new ByteArrayByteSequence(byteArray, start, end - start);
	}

	public int getStartIndex() {
		return 0;
	}

	public byte[] toByteArray() {
		byte[] ba = new byte[len];
		System.arraycopy(byteArray, 0, ba, 0, len);
		return ba;
	}

	//////////////////////
	// Externalizable
	//////////////////////
	public void writeExternal(ObjectOutput out) throws IOException {
		// Version 0, then the growth strategy, the length and exactly len bytes; readExternal
		// reads them back in this order.
		out.writeShort(0);
		out.writeShort(strategy);
		out.writeInt(len);
		out.write(byteArray, 0, len);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		short ver = in.readShort();
		if (ver != 0) {
			throw new IOException("Unsupported ByteArray version " + ver);
		}
		
		short strat = in.readShort();
		// Any strategy value other than LINEAR is restored as EXPONENTIAL.
		if (strat == LINEAR) {
			strategy = LINEAR;
		} else {
			strategy = EXPONENTIAL;
		}

		len = in.readInt();
		// The restored array is sized exactly to len, leaving no spare capacity.
		byteArray = new byte[len];
		in.readFully(byteArray);
	}
	
	//////////////////////
	// DataOutput
	//////////////////////
	public void write(int b) throws IOException {
		ensureCapacity(len + 1);
		byteArray[len++] = (byte)b;
	}

	public void write(byte[] b) throws IOException {
		insert(len, b, 0, b.length);		
	}

	public void write(byte[] b, int off, int len) throws IOException {
		// The parameter len hides the field, so this.len is the append position; insert takes an
		// end index, hence off + len.
		insert(this.len, b, off, off + len);
	}

	public void writeBoolean(boolean v) throws IOException {
		ensureCapacity(len + 1);
		byteArray[len++] = (v ? (byte)1 : (byte)0);
	}

	public void writeByte(int v) throws IOException {
		ensureCapacity(len + 1);
		byteArray[len++] = (byte)v;		
	}

	public void writeShort(int v) throws IOException {
		ensureCapacity(len + 2);
		// Big-endian: 0x1234 is stored as 0x12 then 0x34.
		byteArray[len] = (byte)(0xFF & (v >> 8));
		byteArray[len+1] = (byte)(0xFF & v);
		len += 2;
	}

	public void writeChar(int v) throws IOException {
		ensureCapacity(len + 2);
		byteArray[len] = (byte)(0xFF & (v >> 8));
		byteArray[len+1] = (byte)(0xFF & v);
		len += 2;
	}

	public void writeInt(int v) throws IOException {
		ensureCapacity(len + 4);
		byteArray[len] = (byte)(0xFF & (v >> 24));
		byteArray[len+1] = (byte)(0xFF & (v >> 16));
		byteArray[len+2] = (byte)(0xFF & (v >> 8));
		byteArray[len+3] = (byte)(0xFF & v);
		len += 4;
	}

	public void writeLong(long v) throws IOException {
		ensureCapacity(len + 8);
		byteArray[len] = (byte)(0xFF & (v >> 56));
		byteArray[len+1] = (byte)(0xFF & (v >> 48));
		byteArray[len+2] = (byte)(0xFF & (v >> 40));
		byteArray[len+3] = (byte)(0xFF & (v >> 32));
		byteArray[len+4] = (byte)(0xFF & (v >> 24));
		byteArray[len+5] = (byte)(0xFF & (v >> 16));
		byteArray[len+6] = (byte)(0xFF & (v >> 8));
		byteArray[len+7] = (byte)(0xFF & v);
		len += 8;
	}

	public void writeFloat(float v) throws IOException {
		writeInt(Float.floatToIntBits(v));
	}

	public void writeDouble(double v) throws IOException {
		writeLong(Double.doubleToLongBits(v));
	}

	public void writeBytes(String s) throws IOException {
		// As in DataOutput.writeBytes, only the low byte of each char is kept, through the
		// CharSequence insert.
		add(s);
	}

	public void writeChars(String s) throws IOException {
		int n = s.length();
		ensureCapacity(len + n*2);
		for (int i=0; i<n; i++) {
			int v = s.charAt(i);
			// Each char becomes two bytes, high byte first.
			byteArray[len++] = (byte)(0xFF & (v >> 8));
			byteArray[len++] = (byte)(0xFF & v);			
		}
	}

	public void writeUTF(String str) throws IOException {
        byte[] ba = str.getBytes("UTF-8");
        // the length prefix counts encoded bytes, not chars
        int n = ba.length;
        // The length is written as an unsigned 16-bit short, so more than 65535 encoded bytes
        // cannot be prefixed.
        if (n > 65535) {
            throw new UTFDataFormatException("UTF string too long");
        }
        writeShort(n);
        write(ba);
	}
	
	//////////////////////
	// more...
	//////////////////////
	public void write(OutputStream os) throws IOException {
		// Writes only the first length() bytes, not the spare capacity.
		os.write(getData(), 0, length());
	}
	
	//////////////////////
	// Unique ops
	//////////////////////
	public int indexOf(byte v, int startIndex) {
		int n = len;
		byte[] ba = byteArray;
		// Linear scan of the logical content; a startIndex at or past len returns -1 at once.
		for(int i=startIndex; i<n; i++) {
			if (ba[i] == v)
				return i;
		}
		return -1;
	}

	public int indexOf(byte v) {
		return indexOf(v, 0);
	}
}
